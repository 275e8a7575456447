/*
 * Prefills the stored recovery address, checks the trimmed input against Android's e-mail pattern,
 * and commits it before returning. An invalid entry keeps the screen open with a message and
 * stores nothing.
 */
package teltaza.timerlock.secretphotovideolocker;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/** Takes the password recovery e-mail ("regEmail") and returns RESULT_OK once it is saved. */
public class SetEmailActivity extends Activity implements View.OnClickListener {

    private SharedPreferences prefs;
    private EditText emailField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vault_set_email);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        emailField = findViewById(R.id.vault_email);
        emailField.setText(prefs.getString("regEmail", ""));
        findViewById(R.id.vault_email_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String email = emailField.getText().toString().trim();
        // Patterns.EMAIL_ADDRESS does not match an empty string, so blank input counts as invalid.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Toast.makeText(this, R.string.vault_email_invalid, Toast.LENGTH_SHORT).show();
            return;
        }
        prefs.edit().putString("regEmail", email).commit();
        // A result is set only here; leaving with Back gives the default RESULT_CANCELED.
        setResult(RESULT_OK);
        finish();
    }
}
