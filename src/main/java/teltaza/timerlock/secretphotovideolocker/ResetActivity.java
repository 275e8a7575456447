/*
 * Checks the entered security answer against the stored one, then stores a confirmed new password.
 * The answer comparison trims both sides and ignores case. The new password must be non-empty and
 * equal to the repeat field, compared exactly with no trimming. On success the value is committed
 * synchronously before the next screen starts.
 */
package teltaza.timerlock.secretphotovideolocker;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Sets a new calculator password ("mpass") after the security question is answered. Opened from
 * a lock screen ("isFromReset") it just closes; from the calculator it opens the calculator again.
 */
public class ResetActivity extends Activity implements View.OnClickListener {

    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vault_reset);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        ((TextView) findViewById(R.id.vault_question)).setText(prefs.getString("seq_question", ""));
        findViewById(R.id.vault_reset_save).setOnClickListener(this);
    }

    private String text(int id) {
        return ((EditText) findViewById(id)).getText().toString();
    }

    @Override
    public void onClick(View v) {
        String answer = text(R.id.vault_answer).trim();
        String password = text(R.id.vault_new_pass);
        // A stored " Blue " matches an entered "blue" after trimming and case folding. An empty
        // entry never matches, even when no answer is stored.
        if (answer.length() < 1 || !answer.equalsIgnoreCase(prefs.getString("seq_answer", "").trim())) {
            Toast.makeText(this, R.string.vault_wrong_answer, Toast.LENGTH_SHORT).show();
        } else if (password.length() < 1 || !password.equals(text(R.id.vault_repeat_pass))) {
            Toast.makeText(this, R.string.vault_pass_mismatch, Toast.LENGTH_SHORT).show();
        } else {
            // commit writes synchronously, so the screen opened next reads the new value.
            prefs.edit().putString("mpass", password).commit();
            Toast.makeText(this, R.string.vault_pass_saved, Toast.LENGTH_SHORT).show();
            // Defaults to false when the extra is missing, in which case the calculator opens.
            if (!getIntent().getBooleanExtra("isFromReset", false))
                startActivity(new Intent(this, Calculator_Activity.class));
            finish();
        }
    }
}
