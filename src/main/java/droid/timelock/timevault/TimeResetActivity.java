/*
 * Lets someone who knows the security answer set a new hour and minute code, driven by two taps on
 * one button. The first tap checks the typed answer against the stored one and reveals the
 * pickers. The second tap saves the picked pair through TimeLockApplication.generateAndStoreKey
 * and the "hour" and "minute" preferences, then closes the screen.
 */
package droid.timelock.timevault;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import teltaza.timerlock.secretphotovideolocker.R;

/**
 * Resets the clock code: the right answer to the security question shows the current code
 * (extras "intent_cache_passcode1"/"2") on two pickers, and saving stores the chosen one.
 */
public class TimeResetActivity extends Activity implements View.OnClickListener {

    private SharedPreferences prefs;
    private EditText answerField;
    private View codeRow;
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.droid_time_reset);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        ((TextView) findViewById(R.id.droid_question)).setText(prefs.getString("seq_question", ""));
        answerField = findViewById(R.id.droid_answer);
        codeRow = findViewById(R.id.droid_code_row);
        // Hours run 0 to 11 and minutes 0 to 59. When an extra is absent, its picker starts at 0.
        hourPicker = picker(R.id.droid_hour, 11, "intent_cache_passcode1");
        minutePicker = picker(R.id.droid_minute, 59, "intent_cache_passcode2");
        findViewById(R.id.droid_reset_ok).setOnClickListener(this);
    }

    private NumberPicker picker(int id, int max, String extra) {
        NumberPicker picker = findViewById(id);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setValue(getIntent().getIntExtra(extra, 0));
        return picker;
    }

    @Override
    public void onClick(View view) {
        // A hidden code row marks the question step. Once the answer is accepted the row stays
        // visible, so every later tap saves.
        if (codeRow.getVisibility() != View.VISIBLE) {
            String answer = answerField.getText().toString().trim();
            // Both sides are trimmed and compared without case. An empty answer is always refused,
            // so a missing stored answer (default "") can never be matched.
            if (answer.length() > 0 && answer.equalsIgnoreCase(prefs.getString("seq_answer", "").trim())) {
                answerField.setEnabled(false);
                codeRow.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(this, R.string.vault_wrong_answer, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        int hour = hourPicker.getValue();
        int minute = minutePicker.getValue();
        ((TimeLockApplication) getApplication()).generateAndStoreKey(hour, minute);
        prefs.edit().putInt("hour", hour).putInt("minute", minute).commit();
        Toast.makeText(this, R.string.droid_code_changed, Toast.LENGTH_SHORT).show();
        finish();
    }
}
