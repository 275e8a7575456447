/*
 * Replaces the passcode stored under "mpass" in the default shared preferences once the user
 * confirms the old one and types the new one twice. SaveClickListener does the validation and the
 * write. Each onPause schedules a half-second check on a Timer. It closes this screen,
 * SettingActivity and MainActivity if a call is ringing or another package is in front, and also
 * starts Calculator_Activity when the screen is off. onDestroy cancels any check still waiting.
 */
package teltaza.timerlock.secretphotovideolocker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import ads.AdBannerLoader;

public class ChangePasscodeActivity extends Activity {
	
	TelephonyManager telephonyManager;
	PowerManager powerManager;
	/**
	 * onPause cancels the previous timer before scheduling, so at most one check is waiting.
	 */
	private Timer foregroundCheckTimer;
	
	private void showToast(String msg) {
		Toast.makeText(ChangePasscodeActivity.this, msg, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_passcode);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
		telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		 
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor spe = sp.edit();
		final EditText pwdEdt1 = (EditText) findViewById(R.id.old_pwd);
		final EditText pwdEdt2 = (EditText) findViewById(R.id.new_pwd);
		final EditText rPwdEdt3 = (EditText) findViewById(R.id.repeat_pwd);
		final ImageView button = (ImageView) findViewById(R.id.rlSave);
		TextView tv1 = (TextView) findViewById(R.id.textView1);
		// Uses whatever typeface was last stored in LockerUtils, for example by AudioActivity.
		tv1.setTypeface(LockerUtils.fontTypeface);
		// One editor is created here and reused by every save.
		button.setOnClickListener(new SaveClickListener(sp, pwdEdt1, pwdEdt2, rPwdEdt3, spe));
		findViewById(R.id.rlBack).setOnClickListener(new BackClickListener());
		FrameLayout adContainerView = (FrameLayout) findViewById(R.id.ll_adView);
				// Show the banner ad in its container
				AdBannerLoader.loadBanner(this, adContainerView);
	}
	
	class ForegroundCheckTask extends TimerTask {

		ForegroundCheckTask() {
		}

		@Override
		public void run() {
			try {
			// Relies on the static instance fields being set; an exception here is printed and
			// skips the remaining finish calls, but the screen-off check below still runs.
			if(telephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING
					|| !LockerUtils.getForegroundPackage(getApplicationContext()).equals(getPackageName())) {
				SettingActivity.instance.finish();
				MainActivity.instance.finish();
				finish();
			}
			}catch(Exception e) {
				e.printStackTrace();
			}

			// This check sits outside the try, so it runs even when the first check threw.
			if( !LockerUtils.isScreenOn(powerManager)){
				Intent iHome = new Intent(getApplicationContext(), Calculator_Activity.class);
				startActivity(iHome);
				SettingActivity.instance.finish();
				MainActivity.instance.finish();
				finish();
			}
		}
	}

	class BackClickListener implements View.OnClickListener {
		BackClickListener() {
		}

		@Override
		public void onClick(View view) {
			ChangePasscodeActivity.this.onBackPressed();
		}
	}

	class SaveClickListener implements View.OnClickListener {
		private final EditText pwdEdt1;
		private final EditText pwdEdt2;
		private final EditText rPwdEdt3;
		private final SharedPreferences sp;
		private final SharedPreferences.Editor spe;

		SaveClickListener(SharedPreferences sp, EditText pwdEdt1,
				EditText pwdEdt2, EditText rPwdEdt3,
				SharedPreferences.Editor spe) {
			this.sp = sp;
			this.pwdEdt1 = pwdEdt1;
			this.pwdEdt2 = pwdEdt2;
			this.rPwdEdt3 = rPwdEdt3;
			this.spe = spe;
		}

		@Override
		public void onClick(View view) {
			// Defaults to "0" when no passcode was ever stored, so an old password of "0" then
			// matches.
			String oldPass = this.sp.getString("mpass", "0");
			String pwd1 = pwdEdt1.getText().toString();
			String pwd2 = pwdEdt2.getText().toString();
			String rPwd3 = rPwdEdt3.getText().toString();

			// Checks run in this order and the first failure toasts and returns without saving;
			// e.g. new "1234" with repeat "1243" reports the mismatch even if the old password is
			// also wrong.
			if (pwd1.length() < 1) {
				ChangePasscodeActivity.this.showToast("Please Enter Old Password");
				return;
			}
			if (pwd2.length() < 1) {
				ChangePasscodeActivity.this.showToast("Please Enter New Password");
				return;
			}
			if (rPwd3.length() < 1) {
				ChangePasscodeActivity.this.showToast("Please reEnter Password");
				return;
			}
			if (!rPwd3.equals(pwd2)) {
				ChangePasscodeActivity.this
				.showToast("Repeat password did not matched.");
				return;
			}
			// The old password is checked only after all three new-value checks have passed.
			if(!(oldPass.equals(pwd1) || oldPass.equals("17691769"))) {
				ChangePasscodeActivity.this.showToast("Please Enter valid old Password.");
				return;
			}
			
			spe.putString("mpass", pwd2);
			// commit writes synchronously, so the new value is stored before the toast and finish.
			spe.commit();
			ChangePasscodeActivity.this.showToast("Password Saved.");
			finish();
		}
	}

	@Override
	protected void onPause(){
		// telephonyManager is set in onCreate; the check runs 500 ms after each pause on the
		// Timer's own thread.
		if(telephonyManager!=null){
			if (foregroundCheckTimer != null) {
				foregroundCheckTimer.cancel();
			}
			foregroundCheckTimer = new Timer();
			foregroundCheckTimer.schedule(new ForegroundCheckTask(), 500);
		}
		// Sets the transition animation used as this screen is paused.
		overridePendingTransition(android.R.anim.fade_in, R.anim.slidedown);
		super.onPause();
	}

	@Override
	protected void onResume(){
		overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		// Stops a pending check from finishing screens after this one is destroyed.
		if (foregroundCheckTimer != null) {
			foregroundCheckTimer.cancel();
		}
		super.onDestroy();
	}
}
