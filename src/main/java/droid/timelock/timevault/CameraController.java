package droid.timelock.timevault;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.File;

/**
 * Holds the front camera while the lock screen is shown and takes one JPEG shot through a preview
 * surface on request.
 */
public class CameraController {

    public interface PictureCallback {
        void onPictureTaken(byte[] jpeg);

        void onPictureFailed();

        void onPictureSaved(File file);
    }

    private Camera camera;

    public void attach(Activity activity) {
        open();
    }

    public void resume(Activity activity) {
        open();
    }

    public synchronized void stop() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    public void detach() {
        stop();
    }

    /** Previews on holder and takes one picture; the JPEG bytes go to callback.onPictureTaken. */
    public synchronized void start(Activity activity, SurfaceHolder holder,
            final PictureCallback callback) {
        try {
            open();
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] jpeg, Camera shot) {
                    callback.onPictureTaken(jpeg);
                }
            });
        } catch (Exception e) {
            stop();
            callback.onPictureFailed();
        }
    }

    private synchronized void open() {
        if (camera != null) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                try {
                    camera = Camera.open(id);
                } catch (RuntimeException e) {
                    // in use or not allowed
                }
                return;
            }
        }
    }
}
