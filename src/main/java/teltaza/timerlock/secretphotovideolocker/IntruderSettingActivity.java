/*
 * Edits two default-preference values read by the touch lock. A check box writes "isMute", and a
 * group of three radio buttons writes "tryCount". Each change is committed at once, so there is no
 * save step.
 */
package teltaza.timerlock.secretphotovideolocker;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

/**
 * Intruder selfie settings read by the touch lock (PaintView): "isMute" (a silent photo) and
 * "tryCount" (wrong attempts before the photo, 1 to 3).
 */
public class IntruderSettingActivity extends Activity implements CompoundButton.OnCheckedChangeListener,
        RadioGroup.OnCheckedChangeListener {

    private static final int[] TRY_IDS = {R.id.vault_tries_1, R.id.vault_tries_2, R.id.vault_tries_3};
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vault_intruder_setting);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        CheckBox mute = findViewById(R.id.vault_intruder_mute);
        mute.setChecked(prefs.getBoolean("isMute", true));
        mute.setOnCheckedChangeListener(this);
        RadioGroup tries = findViewById(R.id.vault_intruder_tries);
        // A stored count outside 1 to 3 is clamped before indexing: 0 shows the first button and 7
        // the third. With nothing stored, the count defaults to 1 and mute to true.
        tries.check(TRY_IDS[Math.max(1, Math.min(3, prefs.getInt("tryCount", 1))) - 1]);
        tries.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        prefs.edit().putBoolean("isMute", checked).commit();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The position of the checked button plus one is stored, so the second button writes 2. An
        // id not in TRY_IDS writes nothing.
        for (int i = 0; i < TRY_IDS.length; i++)
            if (TRY_IDS[i] == checkedId)
                prefs.edit().putInt("tryCount", i + 1).commit();
    }
}
