package calculator.applock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import teltaza.timerlock.secretphotovideolocker.AppIntruderActivity;
import teltaza.timerlock.secretphotovideolocker.LockerUtils;
import teltaza.timerlock.secretphotovideolocker.R;

/** The rules under the intruder list and the colour grid. */
@RunWith(RobolectricTestRunner.class)
public class IntruderRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static String title(RecyclerView rows, int child) {
        return ((TextView) rows.getChildAt(child).findViewById(R.id.tvTitle)).getText().toString();
    }

    @Test
    public void newestFirstDeleteByPathAndTheEmptyList() {
        IntruderLoader loader = new IntruderLoader(app);
        loader.addIntruder("/x/1.jpg", "t1", "Mail");
        loader.addIntruder("/x/2.jpg", "t2", "Chat");
        loader.addIntruder("/x/3.jpg", "t3", "Maps");
        loader.deleteByPath("/x/2.jpg");
        assertEquals(2, new IntruderLoader(app).loadIntruders().size());

        // Not new: no header, newest on top.
        AppIntruderActivity list = Robolectric.buildActivity(AppIntruderActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerview);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("This guy is trying to break in your Maps security. we catch him.", title(rows, 0));
        assertEquals(View.GONE, list.findViewById(R.id.llDemo).getVisibility());

        // New: the header comes first; removing the last entry shows the empty view without it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isNew", true).commit();
        AppIntruderActivity fresh = Robolectric.buildActivity(AppIntruderActivity.class).setup().get();
        RecyclerView freshRows = fresh.findViewById(R.id.recyclerview);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, freshRows.getAdapter().getItemCount());
        assertEquals("This guy is trying to break in your Maps security. we catch him.", title(freshRows, 1));
        fresh.removeIntruder(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("This guy is trying to break in your Mail security. we catch him.", title(freshRows, 1));
        fresh.removeIntruder(0);
        assertEquals(0, freshRows.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, fresh.findViewById(R.id.llDemo).getVisibility());
    }

    @Test
    public void eachColourCircleKeepsItsColourAndOnlyThePickedOneIsMarked() {
        int[] colours = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF};
        LockerUtils.selectedColorIndex = 1;
        ColorCircleAdapter adapter = new ColorCircleAdapter(app, colours);
        ViewGroup[] cells = new ViewGroup[3];
        for (int i = 0; i < 3; i++) {
            cells[i] = (ViewGroup) adapter.getView(i, null, null);
        }
        for (int i = 0; i < 3; i++) {
            GradientDrawable circle = (GradientDrawable) cells[i].getChildAt(0).getBackground();
            assertEquals(colours[i], circle.getColor().getDefaultColor());
            assertEquals(i == 1 ? View.VISIBLE : View.GONE, cells[i].getChildAt(1).getVisibility());
        }
        LockerUtils.selectedColorIndex = -1;
    }
}
