package calculator.applock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import teltaza.timerlock.secretphotovideolocker.R;

/**
 * The fake cover: a fake crash message whose OK closes it (the way an intruder leaves), while a
 * long press on OK is the way through, the only way that returns RESULT_OK. CoverActivity has it
 * tried before turning it on (request 131); with it on, the lock screens show it first.
 */
public class CoverTrialActivity extends Activity implements View.OnClickListener, View.OnLongClickListener {

    /**
     * With the fake cover on ("isFakeCover"), shows it over a lock screen for request 131; the
     * lock screen goes home unless the result is RESULT_OK.
     */
    static void showOver(Activity lockScreen) {
        if (PreferenceManager.getDefaultSharedPreferences(lockScreen).getBoolean("isFakeCover", false)) {
            lockScreen.startActivityForResult(new Intent(lockScreen, CoverTrialActivity.class), 131);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pin_cover_trial);
        ((TextView) findViewById(R.id.cover_message)).setText(getString(R.string.pin_cover_message, getString(R.string.app_name)));
        View ok = findViewById(R.id.cover_ok);
        ok.setOnClickListener(this);
        ok.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public boolean onLongClick(View view) {
        setResult(RESULT_OK);
        finish();
        return true;
    }
}
