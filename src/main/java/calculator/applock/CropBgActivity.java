/*
 * Loads the image at extra "path" scaled near screen size and hands it to CropView, which fits it
 * and lets the user drag a screen-shaped frame over it. On Done the framed region, rescaled to the
 * screen's pixel size, is written as a JPEG. Every button press finishes the activity, and
 * RESULT_OK is set only after a successful write. CropView's image rectangle and scale come from
 * placeFrame, and both onTouchEvent and crop depend on them, so setImage must run before crop.
 */
package calculator.applock;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import teltaza.timerlock.secretphotovideolocker.LockerUtils;
import teltaza.timerlock.secretphotovideolocker.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the gallery image at extra "path" to the screen's shape: the user drags a frame over the
 * image, and the framed part, scaled to the screen, is saved as files/lock_bg.jpg (the lock
 * background) with RESULT_OK for BackGroundsActivity (request 5565).
 */
public class CropBgActivity extends Activity implements View.OnClickListener {

    private CropView cropView;
    private int screenWidth, screenHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pin_crop_bg);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        String path = getIntent().getStringExtra("path");
        // A missing extra or an undecodable file gives null, and the screen closes with a toast
        // before cropView is ever set.
        Bitmap bitmap = path == null ? null : LockerUtils.loadFileBitmap(path, screenWidth, screenHeight);
        if (bitmap == null) {
            Toast.makeText(this, R.string.pin_crop_failed, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        cropView = findViewById(R.id.crop_view);
        // The aspect is width over height; for example, 1080x1920 gives 0.5625.
        cropView.setImage(bitmap, (float) screenWidth / screenHeight);
        findViewById(R.id.crop_cancel).setOnClickListener(this);
        findViewById(R.id.crop_done).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.crop_done) {
            try {
                FileOutputStream out = new FileOutputStream(new File(getFilesDir(), "lock_bg.jpg"));
                // On an IOException a toast is shown and no result is set, so the caller sees the
                // default RESULT_CANCELED.
                cropView.crop(screenWidth, screenHeight).compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
                setResult(RESULT_OK);
            } catch (IOException e) {
                Toast.makeText(this, R.string.pin_crop_failed, Toast.LENGTH_LONG).show();
            }
        }
        // Cancel and Done both close the screen.
        finish();
    }

    /** Shows the image fitted to the view and a frame of the screen's shape that a drag moves. */
    public static class CropView extends View {
        private final Paint paint = new Paint();
        private final RectF image = new RectF(), frame = new RectF();
        private Bitmap bitmap;
        private float aspect, scale, lastX, lastY;

        public CropView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        void setImage(Bitmap bitmap, float aspect) {
            this.bitmap = bitmap;
            this.aspect = aspect;
            placeFrame();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // setImage may run before layout, while the width is still 0. This call places the
            // frame once the size is known.
            placeFrame();
        }

        /** Fits the image in the view and puts the largest frame that fits in its middle. */
        private void placeFrame() {
            if (bitmap == null || getWidth() == 0) {
                return;
            }
            // This is the fit scale. For example, a 2000x1000 bitmap in a 1000x1500 view gives
            // min(0.5, 1.5) = 0.5, so the image is shown at 1000x500, centred.
            scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
            float w = bitmap.getWidth() * scale, h = bitmap.getHeight() * scale;
            image.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
            // The frame takes the full image width unless that would make it taller than the
            // image. For example, with w=1000, h=500 and aspect 0.5625, fw = min(1000, 281.25) =
            // 281.25 and fh = 500.
            float fw = Math.min(w, h * aspect), fh = fw / aspect;
            frame.set(image.centerX() - fw / 2, image.centerY() - fh / 2, image.centerX() + fw / 2, image.centerY() + fh / 2);
            invalidate();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                // The move is clamped so the frame stays inside the image rectangle: dx lies
                // between the negative room on the left and the room on the right.
                float dx = Math.max(image.left - frame.left, Math.min(image.right - frame.right, event.getX() - lastX));
                float dy = Math.max(image.top - frame.top, Math.min(image.bottom - frame.bottom, event.getY() - lastY));
                frame.offset(dx, dy);
                invalidate();
            }
            // Every event, including ACTION_DOWN, records the position, so the first move is
            // measured from where the finger touched down.
            lastX = event.getX();
            lastY = event.getY();
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (bitmap == null) {
                return;
            }
            canvas.drawBitmap(bitmap, null, image, null);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x99000000);
            // Four rectangles dim the image around the frame without covering the framed part.
            canvas.drawRect(image.left, image.top, image.right, frame.top, paint);
            canvas.drawRect(image.left, frame.bottom, image.right, image.bottom, paint);
            canvas.drawRect(image.left, frame.top, frame.left, frame.bottom, paint);
            canvas.drawRect(frame.right, frame.top, image.right, frame.bottom, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4);
            paint.setColor(Color.WHITE);
            canvas.drawRect(frame, paint);
        }

        /** The framed part of the image, scaled to width x height. */
        Bitmap crop(int width, int height) {
            // View coordinates are mapped back to bitmap pixels by dividing by scale. Width and
            // height are clamped to at least 1 and to the bitmap's edge, which absorbs rounding.
            int x = Math.max(0, Math.round((frame.left - image.left) / scale));
            int y = Math.max(0, Math.round((frame.top - image.top) / scale));
            int w = Math.max(1, Math.min(bitmap.getWidth() - x, Math.round(frame.width() / scale)));
            int h = Math.max(1, Math.min(bitmap.getHeight() - y, Math.round(frame.height() / scale)));
            return Bitmap.createScaledBitmap(Bitmap.createBitmap(bitmap, x, y, w, h), width, height, true);
        }
    }
}
