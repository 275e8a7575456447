/*
 * Draws a view that is revealed through a circle. When the circle covers the whole view, the
 * content is drawn as usual with the scrim over all of it. Otherwise the content is painted as a
 * circle from a cached bitmap, or drawn through a circular clip, and the scrim is drawn as a
 * circle. The overlay drawable is then centred on the circle. The view passes in its own draw and
 * opacity checks for its content, and each setter invalidates the view so the next draw uses the
 * new value.
 */
package circularreveal;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Draws a view clipped to its reveal circle, with a scrim colour and an overlay drawable over it,
 * and tells whether the view is opaque and how far it is revealed. The view hands in its own
 * (super) draw and isOpaque, which this class calls for the view's content.
 */
public class CircularRevealDelegate {
    private final View view;
    private final Consumer<Canvas> drawContent;
    private final BooleanSupplier contentOpaque;
    private final Paint scrimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();
    /**
     * A private copy; null means the view is fully revealed.
     */
    private CircularRevealView.RevealInfo revealInfo;
    private Drawable overlayDrawable;
    /**
     * Set only while a cache exists; its shader holds the snapshot of the content.
     */
    private Paint cachePaint;

    public CircularRevealDelegate(View view, Consumer<Canvas> drawContent, BooleanSupplier contentOpaque) {
        this.view = view;
        this.drawContent = drawContent;
        this.contentOpaque = contentOpaque;
        scrimPaint.setColor(Color.TRANSPARENT);
    }

    /** Draws the view's content once into a bitmap, which drawReveal then paints as a circle. */
    public void buildCircularRevealCache() {
        // Before layout the view has no size, so no bitmap can be made and drawReveal keeps
        // clipping.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // The content is frozen as it is now: later changes to the view show in the cached path
        // only after the cache is rebuilt.
        drawContent.accept(new Canvas(bitmap));
        cachePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The bitmap shader paints the bitmap's pixels at their own coordinates, so drawing a
        // circle with this paint shows the content inside the circle.
        cachePaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    }

    public void destroyCircularRevealCache() {
        cachePaint = null;
    }

    public void drawReveal(Canvas canvas) {
        if (isFullyRevealed()) {
            drawContent.accept(canvas);
            // The circle reaches past every corner here, so a full rectangle draws the same scrim
            // more simply.
            if (scrimPaint.getAlpha() != 0) {
                canvas.drawRect(0, 0, view.getWidth(), view.getHeight(), scrimPaint);
            }
        } else if (cachePaint != null) {
            canvas.drawCircle(revealInfo.centerX, revealInfo.centerY, revealInfo.radius, cachePaint);
            drawScrim(canvas);
        } else {
            // Save and restore keep the circular clip from affecting the overlay and whatever the
            // view draws next.
            int save = canvas.save();
            clip.reset();
            clip.addCircle(revealInfo.centerX, revealInfo.centerY, revealInfo.radius, Path.Direction.CW);
            canvas.clipPath(clip);
            drawContent.accept(canvas);
            drawScrim(canvas);
            canvas.restoreToCount(save);
        }
        drawOverlay(canvas);
    }

    private void drawScrim(Canvas canvas) {
        if (scrimPaint.getAlpha() != 0) {
            canvas.drawCircle(revealInfo.centerX, revealInfo.centerY, revealInfo.radius, scrimPaint);
        }
    }

    private void drawOverlay(Canvas canvas) {
        // A null reveal means fully revealed, and then no overlay is drawn.
        if (overlayDrawable == null || revealInfo == null) {
            return;
        }
        int save = canvas.save();
        // Shifting by half the bounds' size centres a drawable whose bounds start at the origin on
        // the circle's centre.
        canvas.translate(revealInfo.centerX - overlayDrawable.getBounds().width() / 2f,
                revealInfo.centerY - overlayDrawable.getBounds().height() / 2f);
        overlayDrawable.draw(canvas);
        canvas.restoreToCount(save);
    }

    /** Opaque only when the content is and the circle covers the whole view. */
    public boolean isOpaque() {
        return contentOpaque.getAsBoolean() && isFullyRevealed();
    }

    private boolean isFullyRevealed() {
        if (revealInfo == null) {
            return true;
        }
        // Measures from the centre to the farthest corner. For a 100 by 200 view with centre (30,
        // 50), dx is 70 and dy is 150, so the radius must be at least the square root of 27400,
        // about 165.5. Comparing squares avoids the square root.
        float dx = Math.max(revealInfo.centerX, view.getWidth() - revealInfo.centerX);
        float dy = Math.max(revealInfo.centerY, view.getHeight() - revealInfo.centerY);
        return revealInfo.radius * revealInfo.radius >= dx * dx + dy * dy;
    }

    /** Null reveals the whole view. */
    public void setRevealInfo(CircularRevealView.RevealInfo revealInfo) {
        // Copying the info means a later change to the caller's object cannot move the circle
        // without an invalidate.
        this.revealInfo = revealInfo == null ? null : new CircularRevealView.RevealInfo(revealInfo);
        view.invalidate();
    }

    public CircularRevealView.RevealInfo getRevealInfo() {
        return revealInfo == null ? null : new CircularRevealView.RevealInfo(revealInfo);
    }

    public void setCircularRevealScrimColor(int color) {
        // The default colour is transparent, whose alpha is 0, so no scrim is drawn until a colour
        // is set.
        scrimPaint.setColor(color);
        view.invalidate();
    }

    public int getCircularRevealScrimColor() {
        return scrimPaint.getColor();
    }

    public void setCircularRevealOverlayDrawable(Drawable drawable) {
        overlayDrawable = drawable;
        view.invalidate();
    }

    public Drawable getCircularRevealOverlayDrawable() {
        return overlayDrawable;
    }
}
