/*
 * Builds its layout in code: a black frame centers a VideoView sized to the video, and a
 * MediaController attached to it gives play, pause and seek. The path comes from the "videoPath"
 * extra, and playback is requested at once.
 */
package teltaza.timerlock.secretphotovideolocker;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

/** Plays the video "videoPath" with the standard playback controls. */
public class VideoViewNEWActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frame = new FrameLayout(this);
        frame.setBackgroundColor(Color.BLACK);
        VideoView videoView = new VideoView(this);
        frame.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(frame);
        MediaController controller = new MediaController(this);
        // Anchoring positions the controller relative to the video view.
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setVideoPath(getIntent().getStringExtra("videoPath"));
        // start may be called before the video is prepared; VideoView holds the request until
        // preparation is done.
        videoView.start();
    }
}
