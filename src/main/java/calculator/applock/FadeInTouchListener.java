/*
 * Plays a fade-in animation on the view it is attached to each time that view is touched.
 */
package calculator.applock;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;

import teltaza.timerlock.secretphotovideolocker.R;

public class FadeInTouchListener implements View.OnTouchListener {

    Context context;

    public FadeInTouchListener(Context context) {
        this.context = context;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        v.startAnimation(AnimationUtils.loadAnimation(this.context, R.anim.abc_fade_in));
        // Returning false leaves the touch unconsumed, so the view's own click handling still
        // runs.
        return false;
    }
}
