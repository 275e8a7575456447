/*
 * Collects a four-digit passcode twice on an on-screen keypad and stores it once both entries
 * match. Each digit key appends to enteredText and enteredDigits, copies the text into the
 * disabled passwordField, redraws the four dots through updateDots, and then calls verifyPasscode,
 * which acts only when the field holds four characters. The first entry is held in passcode and
 * the second is compared with it. A match writes the "password" preference and hands the code back
 * with RESULT_OK; a mismatch clears the entry and shakes the dots, and the shake listener redraws
 * them. Each pause schedules LockCheckTask, which closes this and other app screens when the user
 * leaves the app, a call rings or the screen turns off.
 */
package calculator.applock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import teltaza.timerlock.secretphotovideolocker.Calculator_Activity;
import teltaza.timerlock.secretphotovideolocker.MainActivity;
import teltaza.timerlock.secretphotovideolocker.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import teltaza.timerlock.secretphotovideolocker.LockerUtils;

public class SetAppPwdActivity extends Activity {
    /**
     * Editor for the default shared preferences, created once in onCreate; verifyPasscode writes
     * the confirmed code through it and commits.
     */
    SharedPreferences.Editor editor;
    /**
     * First of the four toggles that show how many digits are typed. A checked toggle is a filled
     * dot, and onCreate gives each toggle its own checked and unchecked drawables.
     */
    ToggleButton dotView1;
    ToggleButton dotView2;
    ToggleButton dotView3;
    ToggleButton dotView4;
    /**
     * Container of the four dots; it is the view that shakes on a mismatch.
     */
    LinearLayout dotsLayout;

    public void onClick(View v) {
        v.getId();
    }

    /**
     * Runs when the mismatch shake ends. By then verifyPasscode has already emptied enteredText,
     * so updateDots clears all four dots and the prompt goes back to the confirmation step.
     */
    class ShakeAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationEnd(Animation animation) {
            updateDots();
            messageText.setText("Confirm Passcode");
            // This undoes the red set for "Wrong Match".
            messageText.setTextColor(Color.WHITE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }

    /**
     * Turns the length of enteredText into filled dots from left to right. For example, length 2
     * checks dots 1 and 2 and unchecks 3 and 4. verifyPasscode resets the entry as soon as it
     * reaches four, so digit keys never grow it past four.
     */
    public void updateDots() {
        switch (enteredText.length()) {
            case 0:
                dotView1.setChecked(false);
                dotView2.setChecked(false);
                dotView3.setChecked(false);
                dotView4.setChecked(false);
                return;
            case 1:
                dotView1.setChecked(true);
                dotView2.setChecked(false);
                dotView3.setChecked(false);
                dotView4.setChecked(false);
                return;
            case 2:
                dotView1.setChecked(true);
                dotView2.setChecked(true);
                dotView3.setChecked(false);
                dotView4.setChecked(false);
                return;
            case 3:
                dotView1.setChecked(true);
                dotView2.setChecked(true);
                dotView3.setChecked(true);
                dotView4.setChecked(false);
                return;
            case 4:
                dotView1.setChecked(true);
                dotView2.setChecked(true);
                dotView3.setChecked(true);
                dotView4.setChecked(true);
                return;
            // A length above four falls here and leaves the dots unchanged.
            default:
                return;
        }
    }

    /**
     * Used only by LockCheckTask to test whether the screen is on.
     */
    PowerManager powerManager;
    /**
     * Set in onCreate and read by LockCheckTask for the call state. onPause schedules the check
     * only when this is non-null.
     */
    TelephonyManager telephonyManager;
    /**
     * One-shot timer from the most recent onPause. It is replaced on each pause and cancelled in
     * onDestroy.
     */
    Timer lockCheckTimer;

    // Closes the app's screens when a call rings, another app comes to the front, or the screen turns off.
    class LockCheckTask extends TimerTask {
        /**
         * The first check is inside try, so if getCallState or getForegroundPackage throws, the
         * error is printed and the screen-off check below still runs.
         */
        @Override
        public void run() {
            try {
                // Leaving the app, or an incoming call, closes the list
                // screen, the main screen and this one.
                if (SetAppPwdActivity.this.telephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING
                        || !LockerUtils.getForegroundPackage(SetAppPwdActivity.this.getApplicationContext()).equals(SetAppPwdActivity.this.getPackageName())) {
                    if (ListApplicationActivity.instance != null) {
                        ListApplicationActivity.instance.finish();
                    }
                    if (MainActivity.instance != null) {
                        MainActivity.instance.finish();
                    }
                    SetAppPwdActivity.this.finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // When the screen is off, Calculator_Activity is started before the app's screens are
            // closed, so the calculator screen takes their place.
            if (!LockerUtils.isScreenOn(SetAppPwdActivity.this.powerManager)) {
                SetAppPwdActivity.this.startActivity(new Intent(SetAppPwdActivity.this.getApplicationContext(), Calculator_Activity.class));
                if (ListApplicationActivity.instance != null) {
                    ListApplicationActivity.instance.finish();
                }
                if (MainActivity.instance != null) {
                    MainActivity.instance.finish();
                }
                SetAppPwdActivity.this.finish();
            }
        }
    }

    /**
     * Binds the views, gives each dot its checked and unchecked drawables, loads the shake
     * animation, and wires the close, delete and digit keys. No entry is checked until a digit key
     * calls verifyPasscode.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_app_pwd);
        // Keeps the screen on and hides the status bar while this screen is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        this.telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        this.dotsLayout = (LinearLayout) findViewById(R.id.ll_dots);
        this.vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        this.editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        this.passwordField = (EditText) findViewById(R.id.lock_editText1);
        // Disabled so that only the keypad changes it. Its text length is what verifyPasscode
        // tests.
        this.passwordField.setEnabled(false);
        this.messageText = (TextView) findViewById(R.id.lock_textView1);
        this.dotView1 = (ToggleButton) findViewById(R.id.imageView11);
        this.dotView2= (ToggleButton) findViewById(R.id.imageView22);
        this.dotView3= (ToggleButton) findViewById(R.id.imageView33);
        this.dotView4 = (ToggleButton) findViewById(R.id.imageView44);
        ((TextView) findViewById(R.id.lock_textView1)).setTypeface(LockerUtils.fontTypeface);
        ((TextView) findViewById(R.id.textView1)).setTypeface(LockerUtils.fontTypeface);
        ((TextView) findViewById(R.id.textView2)).setTypeface(LockerUtils.fontTypeface);
        ((TextView) findViewById(R.id.textView3)).setTypeface(LockerUtils.fontTypeface);
        ((TextView) findViewById(R.id.textView4)).setTypeface(LockerUtils.fontTypeface);
        ((TextView) findViewById(R.id.textView5)).setTypeface(LockerUtils.fontTypeface);
        ((TextView) findViewById(R.id.textView6)).setTypeface(LockerUtils.fontTypeface);
        ((TextView) findViewById(R.id.textView7)).setTypeface(LockerUtils.fontTypeface);
        ((TextView) findViewById(R.id.textView8)).setTypeface(LockerUtils.fontTypeface);
        ((TextView) findViewById(R.id.textView9)).setTypeface(LockerUtils.fontTypeface);
        ((TextView) findViewById(R.id.textView0)).setTypeface(LockerUtils.fontTypeface);
        this.digitButton0 = (RelativeLayout) findViewById(R.id.r00);
        this.digitButton1 = (RelativeLayout) findViewById(R.id.r11);
        this.digitButton2 = (RelativeLayout) findViewById(R.id.r22);
        this.digitButton3 = (RelativeLayout) findViewById(R.id.r33);
        this.digitButton4 = (RelativeLayout) findViewById(R.id.r44);
        this.digitButton5 = (RelativeLayout) findViewById(R.id.r55);
        this.digitButton6 = (RelativeLayout) findViewById(R.id.r66);
        this.digitButton7 = (RelativeLayout) findViewById(R.id.r77);
        this.digitButton8 = (RelativeLayout) findViewById(R.id.r88);
        this.digitButton9 = (RelativeLayout) findViewById(R.id.r99);
        this.deleteButton = (RelativeLayout) findViewById(R.id.rDelete);
        this.closeButton = (RelativeLayout) findViewById(R.id.rClose);
        // Both bitmaps are decoded once here. Each dot then gets new BitmapDrawable wrappers
        // around the same two bitmaps inside its own StateListDrawable.
        Bitmap pressedDot = BitmapFactory.decodeResource(getResources(), R.drawable.dot_presed);
        Bitmap unpressedDot = BitmapFactory.decodeResource(getResources(), R.drawable.dot_unpresed);

                    StateListDrawable stateListDrawable1 = new StateListDrawable();


            // A checked toggle shows the pressed dot. The
            // negated value matches the unchecked state.
            stateListDrawable1.addState(new int[]{android.R.attr.state_checked}, new BitmapDrawable(getResources(), pressedDot));
            stateListDrawable1.addState(new int[]{-android.R.attr.state_checked}, new BitmapDrawable(getResources(), unpressedDot));
            this.dotView1.setBackgroundDrawable(stateListDrawable1);

        //DOTS2
            StateListDrawable stateListDrawable2= new StateListDrawable();


        stateListDrawable2.addState(new int[]{android.R.attr.state_checked}, new BitmapDrawable(getResources(), pressedDot));
        stateListDrawable2.addState(new int[]{-android.R.attr.state_checked}, new BitmapDrawable(getResources(), unpressedDot));
        this.dotView2.setBackgroundDrawable(stateListDrawable2);

//DOTs3
        StateListDrawable stateListDrawable3 = new StateListDrawable();


        stateListDrawable3.addState(new int[]{android.R.attr.state_checked}, new BitmapDrawable(getResources(), pressedDot));
        stateListDrawable3.addState(new int[]{-android.R.attr.state_checked}, new BitmapDrawable(getResources(), unpressedDot));
        this.dotView3.setBackgroundDrawable(stateListDrawable3);

        //DOT4
        StateListDrawable stateListDrawable4 = new StateListDrawable();


        stateListDrawable4.addState(new int[]{android.R.attr.state_checked}, new BitmapDrawable(getResources(), pressedDot));
        stateListDrawable4.addState(new int[]{-android.R.attr.state_checked}, new BitmapDrawable(getResources(), unpressedDot));
        this.dotView4.setBackgroundDrawable(stateListDrawable4);
        this.messageText.setTypeface(LockerUtils.fontTypeface);
         // The listener is attached here, so every run of the shake ends in
         // ShakeAnimationListener.
         shakeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
       shakeAnimation.setAnimationListener(new ShakeAnimationListener());
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling stores nothing and returns no passcode to the caller.
                SetAppPwdActivity.this.setResult(RESULT_CANCELED);
                SetAppPwdActivity.this.finish();
            }
        });
        this.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete on an empty entry does nothing, which keeps remove(size - 1) from asking
                // for index -1. The regex ".$" drops the last character, so "123" becomes "12".
                // passwordField keeps its old text until the next digit key rewrites it from
                // enteredText.
                if (!SetAppPwdActivity.this.enteredDigits.isEmpty()) {
                    SetAppPwdActivity.this.enteredText = SetAppPwdActivity.this.enteredText.replaceFirst(".$", "");
                    SetAppPwdActivity.this.enteredDigits.remove(SetAppPwdActivity.this.enteredDigits.size() - 1);
                    SetAppPwdActivity.this.updateDots();
                }
            }
        });
        // verifyPasscode has to run last, because it reads passwordField and may clear the whole
        // entry. For example, the entry "123" plus this key becomes "1230", updateDots fills all
        // four dots, and verifyPasscode then sees length 4.
        this.digitButton0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetAppPwdActivity.this.enteredText = SetAppPwdActivity.this.enteredText + "0";
                SetAppPwdActivity.this.enteredDigits.add("0");
                SetAppPwdActivity.this.passwordField.setText(SetAppPwdActivity.this.enteredText);
                SetAppPwdActivity.this.updateDots();
                SetAppPwdActivity.this.verifyPasscode();
            }
        });
        // Follows the same steps as key 0, except that the list is updated before the text. Both
        // are updated before passwordField is set and before verifyPasscode clears them.
        this.digitButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetAppPwdActivity.this.enteredDigits.add("1");
                SetAppPwdActivity.this.enteredText = SetAppPwdActivity.this.enteredText + "1";
                SetAppPwdActivity.this.passwordField.setText(SetAppPwdActivity.this.enteredText);
                SetAppPwdActivity.this.updateDots();
                SetAppPwdActivity.this.verifyPasscode();
            }
        });
        this.digitButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetAppPwdActivity.this.enteredDigits.add("2");
                SetAppPwdActivity.this.enteredText = SetAppPwdActivity.this.enteredText + "2";
                SetAppPwdActivity.this.passwordField.setText(SetAppPwdActivity.this.enteredText);
                SetAppPwdActivity.this.updateDots();
                SetAppPwdActivity.this.verifyPasscode();
            }
        });
        this.digitButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetAppPwdActivity.this.enteredDigits.add("3");
                SetAppPwdActivity.this.enteredText = SetAppPwdActivity.this.enteredText + "3";
                SetAppPwdActivity.this.passwordField.setText(SetAppPwdActivity.this.enteredText);
                SetAppPwdActivity.this.updateDots();
                SetAppPwdActivity.this.verifyPasscode();
            }
        });
        this.digitButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetAppPwdActivity.this.enteredDigits.add("4");
                SetAppPwdActivity.this.enteredText = SetAppPwdActivity.this.enteredText + "4";
                SetAppPwdActivity.this.passwordField.setText(SetAppPwdActivity.this.enteredText);
                SetAppPwdActivity.this.updateDots();
                SetAppPwdActivity.this.verifyPasscode();
            }
        });
        this.digitButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetAppPwdActivity.this.enteredDigits.add("5");
                SetAppPwdActivity.this.enteredText = SetAppPwdActivity.this.enteredText + "5";
                SetAppPwdActivity.this.passwordField.setText(SetAppPwdActivity.this.enteredText);
                SetAppPwdActivity.this.updateDots();
                SetAppPwdActivity.this.verifyPasscode();
            }
        });
        this.digitButton6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetAppPwdActivity.this.enteredDigits.add("6");
                SetAppPwdActivity.this.enteredText = SetAppPwdActivity.this.enteredText + "6";
                SetAppPwdActivity.this.passwordField.setText(SetAppPwdActivity.this.enteredText);
                SetAppPwdActivity.this.updateDots();
                SetAppPwdActivity.this.verifyPasscode();
            }
        });
        this.digitButton7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetAppPwdActivity.this.enteredDigits.add("7");
                SetAppPwdActivity.this.enteredText = SetAppPwdActivity.this.enteredText + "7";
                SetAppPwdActivity.this.passwordField.setText(SetAppPwdActivity.this.enteredText);
                SetAppPwdActivity.this.updateDots();
                SetAppPwdActivity.this.verifyPasscode();
            }
        });
        this.digitButton8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetAppPwdActivity.this.enteredDigits.add("8");
                SetAppPwdActivity.this.enteredText = SetAppPwdActivity.this.enteredText + "8";
                SetAppPwdActivity.this.passwordField.setText(SetAppPwdActivity.this.enteredText);
                SetAppPwdActivity.this.updateDots();
                SetAppPwdActivity.this.verifyPasscode();
            }
        });
        this.digitButton9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetAppPwdActivity.this.enteredDigits.add("9");
                SetAppPwdActivity.this.enteredText = SetAppPwdActivity.this.enteredText + "9";
                SetAppPwdActivity.this.passwordField.setText(SetAppPwdActivity.this.enteredText);
                SetAppPwdActivity.this.updateDots();
                SetAppPwdActivity.this.verifyPasscode();
            }
        });
        // Each key, close and delete included, also gets its own FadeInTouchListener alongside its
        // click listener.
        findViewById(R.id.r00).setOnTouchListener(new FadeInTouchListener(getApplicationContext()));
        findViewById(R.id.r11).setOnTouchListener(new FadeInTouchListener(getApplicationContext()));
        findViewById(R.id.r22).setOnTouchListener(new FadeInTouchListener(getApplicationContext()));
        findViewById(R.id.r33).setOnTouchListener(new FadeInTouchListener(getApplicationContext()));
       findViewById(R.id.r44).setOnTouchListener(new FadeInTouchListener(getApplicationContext()));
        findViewById(R.id.r55).setOnTouchListener(new FadeInTouchListener(getApplicationContext()));
        findViewById(R.id.r66).setOnTouchListener(new FadeInTouchListener(getApplicationContext()));
        findViewById(R.id.r77).setOnTouchListener(new FadeInTouchListener(getApplicationContext()));
        findViewById(R.id.r88).setOnTouchListener(new FadeInTouchListener(getApplicationContext()));
        findViewById(R.id.r99).setOnTouchListener(new FadeInTouchListener(getApplicationContext()));
        findViewById(R.id.rClose).setOnTouchListener(new FadeInTouchListener(getApplicationContext()));
        findViewById(R.id.rDelete).setOnTouchListener(new FadeInTouchListener(getApplicationContext()));
    }

    @Override
    protected void onPause() {
        // Each pause starts a fresh Timer in place of the previous one. The 500 ms delay lets the
        // next screen come to the front before LockCheckTask checks which package is in the
        // foreground.
        if (this.telephonyManager != null) {
            // Cancelling the previous timer means at most one check is pending, even when the
            // screen pauses several times in a row.
            if (this.lockCheckTimer != null) {
                this.lockCheckTimer.cancel();
            }
            this.lockCheckTimer = new Timer();
            this.lockCheckTimer.schedule(new LockCheckTask(), 500);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Drops a check still pending from the last pause, so LockCheckTask does not run after
        // this screen is destroyed.
        if (this.lockCheckTimer != null) {
            this.lockCheckTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Sets the enter and exit animations for the transition into this screen on each resume.
        overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);
        super.onResume();
    }
    /**
     * Typed digits as one string. It has the same length as enteredDigits, and updateDots reads
     * its length.
     */
    String enteredText = "";
    private EditText passwordField;
    /**
     * Null until the first four-digit entry is captured. After that it holds the code the
     * confirmation must equal.
     */
    String passcode;
    /**
     * One string per typed digit, in the same order as enteredText. The delete key checks whether
     * it is empty before removing the last item.
     */
    ArrayList<String> enteredDigits;
    TextView messageText;
    RelativeLayout deleteButton;
    Vibrator vibrator;
    Animation shakeAnimation;
    RelativeLayout digitButton0;
    RelativeLayout digitButton1;
    RelativeLayout digitButton2;
    RelativeLayout digitButton3;
    RelativeLayout digitButton4;
    RelativeLayout digitButton5;
    RelativeLayout digitButton6;
    RelativeLayout digitButton7;
    RelativeLayout digitButton8;
    RelativeLayout digitButton9;
    RelativeLayout closeButton;

    /**
     * Posted 200 ms after the first entry is captured. The fourth dot therefore shows filled for a
     * moment, and then this run sees the cleared entry and empties all four dots.
     */
    class DotsUpdateTask implements Runnable {
        @Override
        public void run() {
            SetAppPwdActivity.this.updateDots();
        }
    }

    /**
     * Creates the digit list before onCreate, so key handlers never find it null.
     */
    public SetAppPwdActivity() {
        this.enteredText = "";
        this.enteredDigits = new ArrayList<>();
    }

    private void verifyPasscode() {
        // Does nothing below four characters. Digit keys call this after every press, so it acts
        // exactly when the fourth digit arrives.
        if (this.passwordField.getText().length() == 4) {
            // First pass: the four digits become passcode, the entry is cleared, and the prompt
            // changes to confirmation.
            if (this.passcode == null) {
                this.messageText.setText("Confirm Passcode");
                this.passcode = this.passwordField.getText().toString();
                this.passwordField.setText("");
                this.enteredText = "";
                this.enteredDigits.clear();
                new Handler().postDelayed(new DotsUpdateTask(), 200);
            } else if (this.passwordField.getText().toString().equals(this.passcode)) {
                // Only a confirmed code reaches storage, saved under the "password" key with
                // commit.
                this.editor.putString("password", this.passcode);
                this.editor.commit();
                Toast.makeText(this, "Applock Password Set", Toast.LENGTH_LONG).show();
                Intent data = new Intent();
                // The confirmed code also goes back to the caller in the "pass" extra of the
                // result.
                data.putExtra("pass", this.passcode);
                setResult(RESULT_OK,data);
                finish();
            } else {
                // On a mismatch the first code is kept, so only the confirmation is retried.
                // The dots reset when the shake ends.
                this.messageText.setText("Wrong Match");
                this.messageText.setTextColor(Color.RED);
                this.passwordField.setText("");
                this.enteredText = "";
                this.enteredDigits.clear();
                this.dotsLayout.startAnimation(this.shakeAnimation);
                // Vibrates for 100 ms together with the shake.
                this.vibrator.vibrate(100);
            }
        }
    }
}
