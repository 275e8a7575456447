/*
 * Draws a thick coloured bar up to the current progress, writes the percentage right after it, and
 * draws a thinner grey track from the end of the text to the right edge. setMax and setProgress
 * clamp their input and redraw, and the view's height follows the text size.
 */
package calculator.applock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal progress bar with the percentage written at the end of the filled part.
 */
public class NumberProgressBar extends View {
    private int max = 100;
    private int progress;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setMax(int max) {
        // A max of zero or less becomes 1, so the divisions by max in onDraw never divide by zero.
        this.max = max > 0 ? max : 1;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
                (int) (paint.getTextSize() * 1.6f) + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Integer percentage, rounded down: progress 33 of max 200 gives 3300 / 200 = 16%.
        String text = progress * 100 / max + "%";
        float textWidth = paint.measureText(text);
        // The bar shares the view's width with the text and 4 pixels of space on each side of it.
        float width = getWidth() - textWidth - 8;
        // With 300 pixels left and progress 50 of 100, the filled part ends at 150 and the text
        // starts at 154.
        float reached = width * progress / max;
        float middle = getHeight() / 2f;
        paint.setColor(Color.rgb(0x00, 0x89, 0x7B));
        canvas.drawRect(0, middle - 3, reached, middle + 3, paint);
        // Putting the baseline a third of the text size below the centre roughly centres the
        // digits on the bar.
        canvas.drawText(text, reached + 4, middle + paint.getTextSize() / 3, paint);
        paint.setColor(Color.rgb(0xCF, 0xD8, 0xDC));
        canvas.drawRect(reached + textWidth + 8, middle - 2, getWidth(), middle + 2, paint);
    }
}
