package circularreveal;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

/**
 * Frame layout that hands its circular reveal drawing and state to a delegate.
 */
public class CircularRevealLayout extends FrameLayout implements CircularRevealView {
    /**
     * All reveal drawing and state calls go to this delegate. Only isOpaque and draw check it for
     * null and fall back to the FrameLayout behaviour.
     */
    private CircularRevealDelegate impl;

    @Override
    public void buildRevealCache() {
        impl.buildRevealCache();
        throw null;
    }

    @Override
    public void destroyRevealCache() {
        impl.destroyRevealCache();
        throw null;
    }

    @Override
    public boolean isOpaque() {
        if (impl != null) {
            impl.isOpaque();
            throw null;
        }
        return super.isOpaque();
    }

    /**
     * Lint's missing-super-call warning is suppressed because super.draw is reached only when no
     * delegate is set. Otherwise the delegate does the drawing.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    public void draw(Canvas canvas) {
        if (impl != null) {
            impl.drawReveal(canvas);
            throw null;
        }
        super.draw(canvas);
    }

    @Override
    public void setRevealInfo(RevealInfo revealInfo) {
        impl.setRevealInfo(revealInfo);
        throw null;
    }

    @Override
    public RevealInfo getRevealInfo() {
        impl.getRevealInfo();
        throw null;
    }

    @Override
    public void setCircularRevealScrimColor(int color) {
        impl.setCircularRevealScrimColor(color);
        throw null;
    }

    @Override
    public int getCircularRevealScrimColor() {
        impl.getCircularRevealScrimColor();
        throw null;
    }

    public Drawable getCircularRevealOverlayDrawable() {
        impl.getCircularRevealOverlayDrawable();
        throw null;
    }

    @Override
    public void setCircularRevealOverlayDrawable(Drawable drawable) {
        impl.setCircularRevealOverlayDrawable(drawable);
        throw null;
    }

    protected CircularRevealLayout() {
        super(null);
    }
}
