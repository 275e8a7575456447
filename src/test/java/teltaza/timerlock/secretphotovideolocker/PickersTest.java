/*
 * Drives the vault's import pickers and the first-run password screen under Robolectric against a
 * media provider defined here. setUp registers Media under the "media" authority so the picker
 * activities' queries get its fixed rows. It also makes paused AsyncTasks run inline, so lists are
 * filled before a test counts them. Each test builds an activity, clicks views by id, and reads
 * back toasts, texts, started intents, activity results and the default shared preferences.
 */
package teltaza.timerlock.secretphotovideolocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import app.gallery.VideoAlbumAdapter;

import com.bumptech.glide.Glide;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The vault import's pickers (an album's pictures, the device's audio) and the calculator's first password. */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {

    /** The device's media store: two pictures in "Camera" (newest first) and three songs. */
    public static class Media extends ContentProvider {
        /**
         * Returning true tells the framework the provider loaded, so Robolectric will route
         * queries to it.
         */
        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Image queries are told apart only by "images" in the URI path. Every other URI, the
            // audio table included, falls through to the song rows.
            if (uri.getPath().contains("images")) {
                // All columns, the path not second, as the provider does not promise an order.
                String[] columns = {"_id", "bucket_display_name", "_data"};
                // With a projection, only those columns exist, in the caller's order.
                // RowBuilder.add by column name skips any column the cursor lacks. With no
                // projection, all three columns are returned.
                MatrixCursor images = new MatrixCursor(projection == null ? columns : projection);
                // The first selection argument works as the album filter. With no arguments, or
                // with "Camera", both pictures come back; any other album gets an empty cursor.
                if (args == null || "Camera".equals(args[0])) {
                    // "b" is added before "a", which gives the newest-first row order promised
                    // above.
                    for (String name : new String[]{"b", "a"}) {
                        MatrixCursor.RowBuilder row = images.newRow();
                        // The id is just the name's hash, distinct for the two rows.
                        row.add("_id", name.hashCode()).add("bucket_display_name", "Camera").add("_data", "/sdcard/DCIM/" + name + ".jpg");
                    }
                }
                return images;
            }
            // Audio rows are positional: addRow fills columns in projection order and throws if
            // the projection does not have exactly four columns. The values are id, path, title
            // and mime type.
            MatrixCursor audio = new MatrixCursor(projection);
            for (String name : new String[]{"one", "two", "three"}) {
                // The path is what the audio test expects back, for example
                // "/sdcard/Music/two.mp3" for "two".
                audio.addRow(new Object[]{name.length(), "/sdcard/Music/" + name + ".mp3", name, "audio/mpeg"});
            }
            return audio;
        }

        /**
         * The provider is read-only: type lookups give null and every write changes nothing.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() {
        // "media" is the MediaStore authority, so the app's MediaStore queries reach Media instead
        // of the empty default provider.
        Robolectric.setupContentProvider(Media.class, "media");
        // Running each AsyncTask on the calling thread makes its background work and result happen
        // inside the click or lifecycle call that started it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void picturesOfAnAlbumAreSelectedAndDeselected() {
        // Clicking row 0 of the album list opens the Camera album for a result, with the name
        // passed as "albumName".
        Activity albums = Robolectric.buildActivity(NewImageAlbumActivity.class).setup().get();
        ((ListView) albums.findViewById(R.id.vault_list)).performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult open = shadowOf(albums).getNextStartedActivityForResult();
        assertEquals("Camera", open.intent.getStringExtra("albumName"));

        // Glide's placeholder and error images need androidx.appcompat on the JVM (ART loads it
        // lazily and Glide falls back), which the build does not have: no image loads here, and
        // the grid is not laid out.
        Glide.with(RuntimeEnvironment.getApplication()).pauseRequests();
        // The album screen is built from the list's own started intent, so it gets exactly the
        // extras the list sends.
        Activity album = Robolectric.buildActivity(NewImagePhotoActivity.class, open.intent).create().start().resume().get();
        // Idling the main looper lets posted work finish before the name and count are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Camera", ((TextView) album.findViewById(R.id.tv_albumName)).getText().toString());
        // The count of 2 matches the two Camera rows in Media.
        assertEquals("2 Picture(s)", ((TextView) album.findViewById(R.id.tv_count)).getText().toString());
        TextView selected = album.findViewById(R.id.tv_selected_count);
        assertEquals("0 items(s) selected", selected.getText().toString());
        // With nothing selected, the import button refuses with a toast instead of returning.
        album.findViewById(R.id.rlGetSelected).performClick();
        assertEquals("must select atleast One Image", ShadowToast.getTextOfLatestToast());

        // Select all marks both pictures and deselect all clears them; the counter text follows
        // each click.
        album.findViewById(R.id.rlSelectAll).performClick();
        assertEquals("2 items(s) selected", selected.getText().toString());
        album.findViewById(R.id.rlDeselectAll).performClick();
        assertEquals("0 items(s) selected", selected.getText().toString());
    }

    @Test
    public void aRecycledVideoCellBoundToAPictureShowsNoThumbnail() {
        // A video's cell needs Glide's placeholder by id, which wants androidx.appcompat here (see
        // above): the cell is made by a picture and given a video's thumbnail, as loaded before.
        Activity context = Robolectric.buildActivity(Activity.class).setup().get();
        VideoAlbumAdapter adapter = new VideoAlbumAdapter(context, Arrays.asList(
                new MediaItem("/sdcard/a.jpg", true, "a", false), new MediaItem("/sdcard/b.jpg", true, "b", false)), null);
        // Cell 0 is inflated fresh. The red drawable then acts as a video thumbnail left over from
        // an earlier bind.
        View cell = adapter.getView(0, null, null);
        ImageView image = cell.findViewById(R.id.imageButton1);
        image.setImageDrawable(new ColorDrawable(Color.RED));
        // Handing the cell back as convertView must reuse it. Binding a picture to it must also
        // clear the old drawable.
        assertSame(cell, adapter.getView(1, cell, null));
        assertNull(image.getDrawable());
    }

    @Test
    public void audioIsPickedSeveralAtATime() {
        // setup() runs the whole lifecycle, so the song query has finished and the list holds
        // Media's three rows.
        Activity picker = Robolectric.buildActivity(AudioActivity.class).setup().get();
        ListView songs = picker.findViewById(R.id.PhoneMusicList);
        assertEquals(3, songs.getCount());
        // Locking with no song checked is refused by a toast.
        picker.findViewById(R.id.fllock).performClick();
        assertEquals("must select atleast One Audio", ShadowToast.getTextOfLatestToast());

        picker.findViewById(R.id.flmulti).performClick();
        picker.findViewById(R.id.flcancel).performClick();
        // Rows 0, 2 and 1 are checked, then row 0 again. A second click on a row unchecks it,
        // which leaves "three" and "two" checked.
        songs.performItemClick(null, 0, 0);
        songs.performItemClick(null, 2, 2);
        songs.performItemClick(null, 1, 1);
        songs.performItemClick(null, 0, 0); // unchecks "one"
        picker.findViewById(R.id.fllock).performClick();
        // Lock finishes the picker and returns the checked paths under "paths" in list order, not
        // click order. Row 2 was checked before row 1, yet two.mp3 comes first.
        assertTrue(picker.isFinishing());
        assertEquals(Arrays.asList("/sdcard/Music/two.mp3", "/sdcard/Music/three.mp3"),
                shadowOf(picker).getResultIntent().getStringArrayListExtra("paths"));
    }

    @Test
    public void firstRunPasswordThenSecurityQuestion() {
        // The screen saves into the default preferences, which are read after the final save.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        Activity start = Robolectric.buildActivity(StartSetPasswordActivity.class).setup().get();
        ((EditText) start.findViewById(R.id.new_pwd)).setText("2468");
        ((EditText) start.findViewById(R.id.repeat_pwd)).setText("2469");
        // A repeat that differs ("2469" against "2468") only shows a toast; the panel does not
        // change.
        start.findViewById(R.id.create_btn).performClick();
        assertEquals("Please reEnter Correct Password", ShadowToast.getTextOfLatestToast());
        ((EditText) start.findViewById(R.id.repeat_pwd)).setText("2468");
        start.findViewById(R.id.create_btn).performClick();
        // Matching passwords hide the password panel (llOp1) and show the security-question panel
        // (llOp2).
        assertEquals(View.VISIBLE, start.findViewById(R.id.llOp2).getVisibility());
        assertEquals(View.GONE, start.findViewById(R.id.llOp1).getVisibility());

        ((EditText) start.findViewById(R.id.et_que)).setText("  ");
        start.findViewById(R.id.save_btn).performClick();
        assertEquals("Please Enter Question", ShadowToast.getTextOfLatestToast());
        ((EditText) start.findViewById(R.id.et_que)).setText("First pet?");
        ((EditText) start.findViewById(R.id.et_ans)).setText("Rex");
        // A valid save stores question, answer and password, then returns RESULT_OK with the
        // password under "pass".
        start.findViewById(R.id.save_btn).performClick();
        assertEquals("First pet?", prefs.getString("seq_question", null));
        assertEquals("Rex", prefs.getString("seq_answer", null));
        assertEquals("2468", prefs.getString("mpass", null));
        assertEquals(Activity.RESULT_OK, shadowOf(start).getResultCode());
        assertEquals("2468", shadowOf(start).getResultIntent().getStringExtra("pass"));
    }
}
