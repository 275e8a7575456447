/*
 * Forwards every reveal call to a CircularRevealDelegate built in the constructor. The delegate
 * gets two callbacks that reach FrameLayout's own draw and isOpaque. Only draw and isOpaque check
 * for a null impl and fall back to FrameLayout; every other method dereferences impl directly.
 */
package circularreveal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Frame layout that hands its circular reveal drawing and state to a delegate.
 */
public class CircularRevealLayout extends FrameLayout implements CircularRevealView {
    private CircularRevealDelegate impl;

    @Override
    public void buildCircularRevealCache() {
        impl.buildCircularRevealCache();
    }

    @Override
    public void destroyCircularRevealCache() {
        impl.destroyCircularRevealCache();
    }

    @Override
    public boolean isOpaque() {
        if (impl != null) {
            return impl.isOpaque();
        }
        return super.isOpaque();
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void draw(Canvas canvas) {
        if (impl != null) {
            impl.drawReveal(canvas);
            return;
        }
        super.draw(canvas);
    }

    @Override
    public void setRevealInfo(RevealInfo revealInfo) {
        impl.setRevealInfo(revealInfo);
    }

    @Override
    public RevealInfo getRevealInfo() {
        return impl.getRevealInfo();
    }

    @Override
    public void setCircularRevealScrimColor(int color) {
        impl.setCircularRevealScrimColor(color);
    }

    @Override
    public int getCircularRevealScrimColor() {
        return impl.getCircularRevealScrimColor();
    }

    public Drawable getCircularRevealOverlayDrawable() {
        return impl.getCircularRevealOverlayDrawable();
    }

    @Override
    public void setCircularRevealOverlayDrawable(Drawable drawable) {
        impl.setCircularRevealOverlayDrawable(drawable);
    }

    protected CircularRevealLayout(Context context) {
        super(context);
        // The callbacks use CircularRevealLayout.super so the delegate reaches FrameLayout's draw
        // and isOpaque rather than these overrides, which would route straight back into the
        // delegate.
        impl = new CircularRevealDelegate(this, new Consumer<Canvas>() {
            @Override
            public void accept(Canvas canvas) {
                CircularRevealLayout.super.draw(canvas);
            }
        }, new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return CircularRevealLayout.super.isOpaque();
            }
        });
    }
}
