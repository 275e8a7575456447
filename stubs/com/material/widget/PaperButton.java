// Stand-in for the MaterialWidget library's PaperButton: a plain button (no registry serves it).
package com.material.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class PaperButton extends Button {
    public PaperButton(Context context) {
        super(context);
    }

    public PaperButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Redraws the button. */
    public void a() {
        invalidate();
    }

    public void setOnLongTouchListener(Object listener) {
    }
}
