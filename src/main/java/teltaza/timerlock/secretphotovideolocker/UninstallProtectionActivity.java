/*
 * Provides a screen with an uninstall-protection toggle. Switching it on opens the system
 * device-admin dialog for MyAdmin; switching it off removes that admin. The "uninstall" preference
 * mirrors the toggle, and onActivityResult unchecks it if admin is refused. When the "faceDown"
 * preference is set, an accelerometer listener acts once when the phone lies face down: it goes
 * home, opens a saved app or opens a saved URL, depending on "selectedPos". On stop, a one-shot
 * timer task finishes this and other screens if a call is active or another app is in front,
 * unless the admin dialog is pending. It also starts Calculator_Activity if the screen is off.
 */
package teltaza.timerlock.secretphotovideolocker;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.Timer;
import java.util.TimerTask;

import ads.AdBannerLoader;

public class UninstallProtectionActivity extends Activity implements
		CompoundButton.OnCheckedChangeListener {

	DevicePolicyManager devicePolicyManager;
	ComponentName adminComponent;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	ToggleButton uninstallToggle;
	PowerManager powerManager;
	TelephonyManager telephonyManager;
	/**
	 * True from requestDeviceAdmin until onActivityResult or onStart. It stops SecurityCheckTask
	 * from closing screens while the system admin dialog is in front.
	 */
	boolean adminRequestPending;
	
	public int selectedPos;
	SensorManager sensorManager;
	Sensor faceSensor;
	String url;
	/**
	 * Set on the first handled face-down event and never reset here, so the gesture acts at most
	 * once per activity instance.
	 */
	boolean gestureHandled;
	private Timer securityCheckTimer;

	private void requestDeviceAdmin() {
		adminRequestPending = true;
		Intent intent = new Intent(
				DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
		intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
				adminComponent);
		intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
				"Admin Permissions need to Prevent application from Uninstallation and disable Applock.");
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		adminRequestPending = false;
		// Unchecking fires onCheckedChanged, which stores false and calls removeActiveAdmin.
		if (requestCode == 1 && resultCode != RESULT_OK) {
			Toast.makeText(
					UninstallProtectionActivity.this,
					"Without permission Protection will not work",
					Toast.LENGTH_LONG).show();
			uninstallToggle.setChecked(false);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getId() == R.id.uninstall_toggle) {
			prefsEditor.putBoolean("uninstall", isChecked);
			if (!isChecked) {
				devicePolicyManager
						.removeActiveAdmin(adminComponent);
			} else {
				requestDeviceAdmin();
			}
		}
		// This runs for any button id, so it commits even when nothing was put.
		prefsEditor.commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uninstall_protection);
		AdBannerLoader.showNativeAd(this, (FrameLayout) findViewById(R.id.native_ad_container));
		getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,LayoutParams.FLAG_FULLSCREEN);
		LockerUtils.applyVisibility(findViewById(R.id.viewNightMode));
		findViewById(R.id.rlstart).setOnClickListener(
				new ToggleClickListener());
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefsEditor = prefs.edit();
		devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
		adminComponent = new ComponentName(this,
				MyAdmin.class);
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		uninstallToggle = (ToggleButton) findViewById(R.id.uninstall_toggle);
		// The saved state is restored before the listener is attached, so opening the screen does
		// not trigger an admin request.
		uninstallToggle.setChecked(prefs.getBoolean("uninstall", false));
		uninstallToggle.setOnCheckedChangeListener(this);

		findViewById(R.id.rlBack).setOnClickListener(
				new BackClickListener());
		((TextView)findViewById(R.id.textView1)).setTypeface(LockerUtils.fontTypeface);

		try {
			boolean isFaceDownEnable = prefs
					.getBoolean("faceDown", false);
			if (isFaceDownEnable) {

				selectedPos = prefs.getInt(
						"selectedPos", 0);
				sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
				// With no accelerometer, get(0) throws. The catch below swallows it and the
				// face-down feature stays off.
				faceSensor = sensorManager.getSensorList(
						Sensor.TYPE_ACCELEROMETER).get(0);
				sensorManager.registerListener(sensorListener,
						faceSensor, SensorManager.SENSOR_DELAY_NORMAL);
			}
		} catch (Exception e) {
		}
	}

	class ToggleClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The whole row flips the toggle, which then goes through onCheckedChanged like a
			// direct tap.
			uninstallToggle.setChecked(!uninstallToggle
					.isChecked());
		}
	}

	class BackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		if (securityCheckTimer != null) {
			securityCheckTimer.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		overridePendingTransition(0, R.anim.exit);

		super.onPause();
	}

	@Override
	protected void onResume() {
		try {
			if (sensorManager != null) {
				sensorManager.registerListener(sensorListener, faceSensor,
						SensorManager.SENSOR_DELAY_NORMAL);
			}
		} catch (Exception e) {
		}
		super.onResume();

	}
	@Override
	public void onStart() {
		super.onStart();
		adminRequestPending = false;
	}

	@Override
	protected void onStop() {
		try {
			if (sensorManager != null) {
				sensorManager.unregisterListener(sensorListener);
			}
		} catch (Exception e) {
		}
		if (telephonyManager != null) {
			if (securityCheckTimer != null) {
				securityCheckTimer.cancel();
			}
			// Any earlier timer is cancelled, so only one check is pending. It runs once, one
			// second after stop, on the Timer's own thread.
			securityCheckTimer = new Timer();
			securityCheckTimer.schedule(new SecurityCheckTask(), 1000);
		}

		super.onStop();
	}

	private SensorEventListener sensorListener = new FaceDownSensorListener();

	class FaceDownSensorListener implements SensorEventListener {

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			try {
				float z = event.values[2];
				// values[2] is the z acceleration in m/s². Face up, about +9.8, hits the first
				// empty branch. The second empty branch takes every z ≤ -10 or ≥ -9, so the action
				// runs only for -10 < z < -9, for example -9.8 when lying face down.
				if (z > 9 && z < 10) {

				} else if (z <= -10 || z >= -9) {

				} else if (!gestureHandled) {
						gestureHandled = true;
						// selectedPos 0 sends the user home, 1 launches the stored "Package_Name"
						// and 2 opens "URL_Name". These are separate ifs, and each value matches
						// only one of them.
						if (selectedPos == 1) {
							LockerUtils.launchApp(
									getApplicationContext(),
									getPackageManager(), prefs.getString(
											"Package_Name", null));



						}
						if (selectedPos == 2) {

							url = prefs.getString("URL_Name",null);
							startActivity(new Intent(Intent.ACTION_VIEW, Uri
									.parse(url)));
						}if (selectedPos == 0) {

							Intent i = new Intent(Intent.ACTION_MAIN);
							i.addCategory(Intent.CATEGORY_HOME);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(i);


						}
				}
			} catch (Exception e) {
			}
		}
	}

	class SecurityCheckTask extends TimerTask {
		@Override
		public void run() {
			try {
				// Finishes the screens when a call is active or the foreground package is not this
				// app, unless the admin dialog is pending. Any exception ends the check without a
				// message.
				if ((LockerUtils.isInCall(telephonyManager) || !LockerUtils.getForegroundPackage(getApplicationContext()).equals(
						getPackageName()))&&!adminRequestPending) {
					MainActivity.instance.finish();
					SettingActivity.instance.finish();
					UninstallProtectionActivity.this.finish();
				}
				// This check is independent of the one above. With the screen off, it starts
				// Calculator_Activity and finishes the same three screens.
				if (!LockerUtils.isScreenOn(powerManager)) {
					startActivity(new Intent(getApplicationContext(),
							Calculator_Activity.class));
					MainActivity.instance.finish();
					SettingActivity.instance.finish();
					UninstallProtectionActivity.this.finish();

				}

			} catch (Exception e) {
			}
		}
	};
}
