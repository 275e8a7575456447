/*
 * Plays one audio file from its path with a MediaPlayer created in onCreate and released in
 * onDestroy. The button toggles between pause and start, and its label follows the state. On
 * completion the label resets to play, and a later press calls start again.
 */
package teltaza.timerlock.secretphotovideolocker;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

/** Plays the audio file "videoPath" with MediaPlayer; one button pauses and resumes it. */
public class Play_Audio extends Activity implements View.OnClickListener, MediaPlayer.OnCompletionListener {

    private MediaPlayer player;
    private Button toggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vault_play_audio);
        String path = getIntent().getStringExtra("videoPath");
        ((TextView) findViewById(R.id.vault_audio_name)).setText(new File(path).getName());
        toggle = findViewById(R.id.vault_audio_toggle);
        toggle.setOnClickListener(this);
        player = new MediaPlayer();
        // prepare runs synchronously. A failure in setting the source or preparing shows a message
        // and closes the screen before the completion listener or playback is set up.
        try {
            player.setDataSource(path);
            player.prepare();
        } catch (Exception e) {
            Toast.makeText(this, R.string.vault_cannot_open, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        player.setOnCompletionListener(this);
        player.start();
    }

    @Override
    public void onClick(View v) {
        // isPlaying is false both when paused and after completion; start then resumes, or plays
        // again from the beginning.
        if (player.isPlaying()) {
            player.pause();
            toggle.setText(R.string.vault_play);
        } else {
            player.start();
            toggle.setText(R.string.vault_pause);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        toggle.setText(R.string.vault_play);
    }

    @Override
    protected void onDestroy() {
        // Also runs after a failed prepare, releasing the player created in onCreate.
        player.release();
        super.onDestroy();
    }
}
