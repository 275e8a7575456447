package calculator.applock;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import teltaza.timerlock.secretphotovideolocker.R;

/**
 * A try of the fake cover before CoverActivity turns it on (request 131): a fake crash message
 * whose OK closes it (the way an intruder leaves), while a long press on OK is the way through.
 * Only that completed try returns RESULT_OK.
 */
public class CoverTrialActivity extends Activity implements View.OnClickListener, View.OnLongClickListener {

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
