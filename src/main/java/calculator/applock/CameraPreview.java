/*
 * Lays out a camera preview surface centered at the camera's aspect ratio. The view registers as
 * the callback of the given SurfaceView's holder. setCamera reads the supported picture sizes and
 * asks for layout; onMeasure picks the largest of them as previewSize; onLayout fits the first
 * child to that size's ratio. The camera draws into the surface once it is created, gets its
 * picture size and starts preview when it changes, and stops preview when it is destroyed. Camera
 * and layout errors are caught and ignored.
 */
package calculator.applock;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class CameraPreview extends ViewGroup implements SurfaceHolder.Callback {
    Camera camera;
    SurfaceHolder holder;
    Camera.Size previewSize;
    List<Camera.Size> supportedSizes;
    SurfaceView surfaceView;

    public CameraPreview(Context context, SurfaceView surfaceView) {
        super(context);
        new NoOpAutoFocusCallback();
        this.surfaceView = surfaceView;
        this.holder = this.surfaceView.getHolder();
        this.holder.addCallback(this);
        // Needed for the camera preview on older releases and ignored on newer ones.
        this.holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

     /**
      * Compares areas and keeps the first size on a tie; e.g. 1920x1080 (2,073,600) beats
      * 1600x1200 (1,920,000). supportedSizes must be non-null and non-empty, or get(0) throws.
      */
     public Camera.Size findLargestPictureSize() {
        Camera.Size result = this.supportedSizes.get(0);
        for (Camera.Size size : this.supportedSizes) {
            if (size.height * size.width > result.width * result.height) {
                result = size;
            }
        }
        return result;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        try {
            if (changed && getChildCount() > 0) {
                View child = getChildAt(0);
                int height2 = b - t;
                int width2 = r - l;
                int width;
                int height;
                int newWidth;
                if (this.previewSize != null) {
                    width = this.previewSize.width;
                    height = this.previewSize.height;
                } else {
                    width = width2;
                    height = height2;
                }
                // Cross-multiplying compares the view's width to height ratio with the chosen
                // size's without dividing. The view is relatively wider when width2*height exceeds
                // height2*width.
                int scaledChildWidth = width2 * height;
                int scaledChildHeight = height2 * width;
                if (scaledChildWidth > scaledChildHeight) {
                    // A wider view gives the child full height and a centered width; e.g. a
                    // 1600x900 view with an 800x600 size gives 960,000 > 720,000, so the width is
                    // 720,000/600 = 1200, placed from 200 to 1400.
                    newWidth = scaledChildHeight / height;
                    child.layout((width2 - newWidth) / 2, 0, (width2 + newWidth) / 2, height2);
                    return;
                }
                // Otherwise the child gets full width and a centered height held in newWidth; e.g.
                // a 1000x1000 view with 800x600 gives 600,000/800 = 750, placed from 125 to 875.
                newWidth = scaledChildWidth / width;
                child.layout(0, (height2 - newWidth) / 2, width2, (height2 + newWidth) / 2);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes whatever size the parent allows above the minimum; previewSize is picked again on
        // every measure once sizes are known.
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        if (this.supportedSizes != null) {
            this.previewSize = findLargestPictureSize();
        }
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
        if (this.camera != null) {
            try {
                // These are picture sizes, and onMeasure picks previewSize from them.
                this.supportedSizes = this.camera.getParameters().getSupportedPictureSizes();
                requestLayout();
                Camera.Parameters parameters = this.camera.getParameters();
                // Auto focus is set only when the camera lists it.
                if (parameters.getSupportedFocusModes().contains("auto")) {
                    parameters.setFocusMode("auto");
                    this.camera.setParameters(parameters);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (this.camera != null) {
            try {
                Camera.Parameters parameters = this.camera.getParameters();
                // previewSize comes from onMeasure after setCamera; while it is null this line
                // throws, and the catch leaves preview unstarted.
                parameters.setPictureSize(this.previewSize.width, this.previewSize.height);
                requestLayout();
                this.camera.setParameters(parameters);
                this.camera.startPreview();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if (this.camera != null) {
                // The camera draws its preview into this surface; the preview itself starts in
                // surfaceChanged.
                this.camera.setPreviewDisplay(holder);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (this.camera != null) {
            try {
                this.camera.stopPreview();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Takes focus results and does nothing with them.
     */
    class NoOpAutoFocusCallback implements Camera.AutoFocusCallback {
        NoOpAutoFocusCallback() {
        }

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
        }
    }
}
