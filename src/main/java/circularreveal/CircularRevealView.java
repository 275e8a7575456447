package circularreveal;

import android.graphics.drawable.Drawable;

/**
 * A view that can be drawn clipped to a circle, for a circular reveal.
 */
public interface CircularRevealView {
    void buildCircularRevealCache();

    void destroyCircularRevealCache();

    void setRevealInfo(RevealInfo revealInfo);

    RevealInfo getRevealInfo();

    void setCircularRevealScrimColor(int color);

    int getCircularRevealScrimColor();

    void setCircularRevealOverlayDrawable(Drawable drawable);

    /**
     * The reveal circle: its centre and radius, in the view's own coordinates.
     */
    class RevealInfo {
        public float centerX;
        public float centerY;
        public float radius;

        public RevealInfo(float centerX, float centerY, float radius) {
            this.centerX = centerX;
            this.centerY = centerY;
            this.radius = radius;
        }

        public RevealInfo(RevealInfo other) {
            this(other.centerX, other.centerY, other.radius);
        }
    }
}
