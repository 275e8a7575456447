/*
 * First-run screen that collects a new password, then a security question and answer, in two steps
 * on one layout. The create listener checks that both password fields are filled and equal, stores
 * them on the activity, and then fades the password panel out and the question panel in. The save
 * listener checks the question and answer and writes them, together with the stored password, to
 * the default shared preferences. It then finishes with RESULT_OK and the password in the "pass"
 * extra. A shared static typeface is loaded on first use and applied to the text views.
 */
package droid.timelock.timevault;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import teltaza.timerlock.secretphotovideolocker.R;
import teltaza.timerlock.secretphotovideolocker.LockerUtils;

public class TimeStartSetPasswordActivity extends Activity {
    /**
     * Filled in by the create listener and read later by the save listener, which persists
     * password as "mpass".
     */
    String confirmPassword;
    String password;

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start1);

        // One editor is created here and handed to the save listener, which writes and commits
        // through it.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();

        EditText passwordField = findViewById(R.id.new_pwd);
        EditText confirmField = findViewById(R.id.repeat_pwd);
        EditText questionField = findViewById(R.id.et_que);
        EditText answerField = findViewById(R.id.et_ans);
        LinearLayout passwordLayout = findViewById(R.id.llOp1);
        LinearLayout questionLayout = findViewById(R.id.llOp2);
        Button createButton = findViewById(R.id.create_btn);
        // The typeface field is static and shared, so the asset is loaded once and reused by every
        // later onCreate.
        if (LockerUtils.fontTypeface == null) {
            LockerUtils.fontTypeface = Typeface.createFromAsset(getAssets(), "tf.ttf");
        }
        createButton.setOnClickListener(new CreateButtonListener(this, passwordField, confirmField, passwordLayout, questionLayout));
        Button saveButton = findViewById(R.id.save_btn);

        saveButton.setOnClickListener(new SaveQuestionListener(this, questionField, answerField, editor));

        ((TextView) findViewById(R.id.textView1)).setTypeface(LockerUtils.fontTypeface);
        ((TextView) findViewById(R.id.textView2)).setTypeface(LockerUtils.fontTypeface);
        ((TextView) findViewById(R.id.textView3)).setTypeface(LockerUtils.fontTypeface);
        // This typeface is loaded on each onCreate and applied to textView1 after the shared font,
        // so textView1 ends up with this one.
        Typeface headerTypeface = Typeface.createFromAsset(getAssets(), "style.otf");
        ((TextView) findViewById(R.id.header_text)).setTypeface(headerTypeface);
        ((TextView) findViewById(R.id.textView1)).setTypeface(headerTypeface);
        ((TextView) findViewById(R.id.tvOption1)).setTypeface(LockerUtils.fontTypeface);
        ((TextView) findViewById(R.id.tvOption2)).setTypeface(LockerUtils.fontTypeface);
        // The buttons and input fields get the shared font only when it is set.
        if (LockerUtils.fontTypeface != null) {
            saveButton.setTypeface(LockerUtils.fontTypeface);
            createButton.setTypeface(LockerUtils.fontTypeface);
            passwordField.setTypeface(LockerUtils.fontTypeface);
            confirmField.setTypeface(LockerUtils.fontTypeface);
            answerField.setTypeface(LockerUtils.fontTypeface);
            questionField.setTypeface(LockerUtils.fontTypeface);
        }
    }

    /**
     * The transition overrides run before the super call on every pause and resume, giving custom
     * exit and entry animations.
     */
    @Override
    protected void onPause() {
        overridePendingTransition(0, R.anim.exit);
        super.onPause();
    }

    @Override
    protected void onResume() {
        overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);
        super.onResume();
    }

    class CreateButtonListener implements View.OnClickListener {
        final TimeStartSetPasswordActivity activity;
        private final EditText passwordField;
        private final EditText confirmField;
        private final LinearLayout hideLayout;
        private final LinearLayout showLayout;

        CreateButtonListener(TimeStartSetPasswordActivity activity, EditText passwordField, EditText confirmField, LinearLayout hideLayout, LinearLayout showLayout) {
            this.activity = activity;
            this.passwordField = passwordField;
            this.confirmField = confirmField;
            this.hideLayout = hideLayout;
            this.showLayout = showLayout;
        }

        @Override
        public void onClick(View view) {
            // The values are stored on the activity before validation, so even a rejected attempt
            // overwrites them.
            this.activity.password = passwordField.getText().toString();
            this.activity.confirmPassword = confirmField.getText().toString();
            // These length checks do not trim, so a password of only spaces passes; an empty
            // password is reported before an empty confirmation.
            if (this.activity.password.length() < 1) {
                this.activity.showToast("Please Enter New Password");
            } else if (this.activity.confirmPassword.length() < 1) {
                this.activity.showToast("Please reEnter Password");
            } else {
                // Equal fields start the panel swap and return; unequal ones show the mismatch
                // message and leave the panels as they are.
                if (this.activity.confirmPassword.equals(this.activity.password)) {
                    Animation loadAnimation = AnimationUtils.loadAnimation(this.activity.getApplicationContext(), R.anim.fade_out);
                    // The fade-out animation gets the listener; the fade-in is built now and
                    // passed along so it can run on the panel being shown.
                    loadAnimation.setAnimationListener(new SwapLayoutsListener(this, hideLayout, showLayout, AnimationUtils.loadAnimation(this.activity.getApplicationContext(), R.anim.fade_in)));
                    hideLayout.startAnimation(loadAnimation);
                    return;
                }
                this.activity.showToast("Please reEnter Correct Password");
            }
        }

        /**
         * Once the fade-out ends, hides one panel, reveals the other and plays the stored fade-in
         * on it.
         */
        class SwapLayoutsListener implements Animation.AnimationListener {
            private final LinearLayout hideLayout;
            private final LinearLayout showLayout;
            private final Animation animation;

            SwapLayoutsListener(CreateButtonListener createButtonListener, LinearLayout hideLayout, LinearLayout showLayout, Animation animation) {
                this.hideLayout = hideLayout;
                this.showLayout = showLayout;
                this.animation = animation;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                hideLayout.setVisibility(View.GONE);
                showLayout.setVisibility(View.VISIBLE);
                // this.animation is the fade-in passed at construction, not the finished fade-out
                // that the method parameter refers to.
                showLayout.startAnimation(this.animation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        }
    }

    /**
     * Second step: validates and saves the recovery question and answer along with the password
     * from the first step.
     */
    class SaveQuestionListener implements View.OnClickListener {
        final TimeStartSetPasswordActivity activity;
        private final EditText questionField;
        private final EditText answerField;
        private final SharedPreferences.Editor editor;

        SaveQuestionListener(TimeStartSetPasswordActivity activity, EditText questionField, EditText answerField, SharedPreferences.Editor editor) {
            this.activity = activity;
            this.questionField = questionField;
            this.answerField = answerField;
            this.editor = editor;
        }

        @Override
        public void onClick(View view) {
            String question = questionField.getText().toString();
            String answer = answerField.getText().toString();
            // Unlike the password checks, these trim, so a whitespace-only question or answer is
            // rejected; the question is checked first.
            if (question.trim().length() < 1) {
                this.activity.showToast("Please Enter Question");
            } else if (answer.trim().length() < 1) {
                this.activity.showToast("Please Enter Answer");
            } else {
                // The untrimmed texts are stored, and the password kept on the activity is saved
                // under "mpass".
                editor.putString("seq_question", question);
                editor.putString("seq_answer", answer);
                editor.putString("mpass", this.activity.password);
                // commit writes synchronously, so the values are persisted before the result is
                // set and the activity finishes.
                editor.commit();
                Intent intent = new Intent();
                // The caller receives the new password in the "pass" extra along with RESULT_OK.
                intent.putExtra("pass", this.activity.password);
                this.activity.setResult(RESULT_OK, intent);
                this.activity.finish();
            }
        }
    }
}
