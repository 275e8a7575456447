/*
 * Shows the policy string in a padded TextView inside a ScrollView built in code, so long text
 * scrolls.
 */
package teltaza.timerlock.secretphotovideolocker.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import teltaza.timerlock.secretphotovideolocker.R;

/** Shows the privacy policy text. */
public class PolicyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.vault_policy_title);
        TextView text = new TextView(this);
        // Converts 16dp to pixels: density 2.0 gives 32px, and the cast truncates, so density 1.33
        // gives 21px.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setText(R.string.vault_policy_text);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
