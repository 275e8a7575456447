/*
 * Renders a CircularRevealLayout and a CircularRevealCardView into 100×100 bitmaps and reads
 * single pixels. The checks cover three things: drawing is clipped to the reveal circle, a scrim
 * colour paints over it, and clearing the reveal brings back full, opaque drawing.
 */
package circularreveal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import reveal.cardview.CircularRevealCardView;

/**
 * Native graphics mode makes Canvas put real pixels into the bitmap, and every getPixel check here
 * depends on that.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircularRevealTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Measures exactly 100×100, lays out at the origin and draws into a fresh ARGB_8888 bitmap, so
     * bitmap coordinates equal view coordinates.
     */
    private static Bitmap render(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 100);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void layoutDrawsOnlyInsideTheRevealCircle() {
        CircularRevealLayout layout = new CircularRevealLayout(context) { };
        layout.setBackgroundColor(Color.RED);
        layout.setRevealInfo(new CircularRevealView.RevealInfo(20, 20, 10));
        Bitmap clipped = render(layout);
        assertEquals(Color.RED, clipped.getPixel(20, 20));
        // The point (80,80) is about 85 px from the centre (20,20), far outside radius 10, so
        // nothing is drawn there.
        assertEquals(Color.TRANSPARENT, clipped.getPixel(80, 80));
        assertFalse(layout.isOpaque());

        layout.setCircularRevealScrimColor(Color.BLUE);
        // An opaque scrim drawn over the red leaves pure blue inside the circle.
        assertEquals(Color.BLUE, render(layout).getPixel(20, 20));

        layout.setRevealInfo(null);
        layout.setCircularRevealScrimColor(Color.TRANSPARENT);
        assertEquals(Color.RED, render(layout).getPixel(80, 80));
        assertTrue(layout.isOpaque());
    }

    @Test
    public void cardDrawsItsCachedContentAsACircle() {
        CircularRevealCardView card = new CircularRevealCardView(context) { };
        card.setCardBackgroundColor(Color.GREEN);
        // Zero corner radius and zero elevation keep rounded corners and shadow out of the sampled
        // pixels.
        card.setRadius(0);
        card.setCardElevation(0);
        card.setRevealInfo(new CircularRevealView.RevealInfo(50, 50, 20));
        // The card is rendered once so that it is measured and laid out before its cache is built;
        // the second render then draws with the cache in place.
        render(card);
        card.buildCircularRevealCache();
        Bitmap bitmap = render(card);
        assertEquals(Color.GREEN, bitmap.getPixel(50, 50));
        // The point (5,5) is about 64 px from (50,50), outside radius 20.
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(5, 5));
        assertEquals(20f, card.getRevealInfo().radius, 0f);
    }
}
