/*
 * Extends the clock lock screen so that, when a feature flag and the spy camera setting are both
 * on, it takes a photo through a hidden SurfaceView after a lockout ends. onLockoutEnd takes the
 * photo at once if the preview holder exists; otherwise it sets awaitingSurface, and
 * surfaceCreated takes the photo instead. CameraController hands the bytes to onPictureTaken,
 * which starts an IntruderPhotoSaver thread. That thread writes a file in internal storage and
 * calls onPictureSaved to record it. The lifecycle and surface callbacks share surfaceHolder and
 * awaitingSurface under surfaceLock. onCreate also sets the LockerUtils folder paths, schedules a
 * repeating alarm that starts MyAppLockService, and requests storage permissions on API 23 and up.
 */
package teltaza.timerlock.secretphotovideolocker;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.WindowManager.LayoutParams;
import android.widget.Toast;

import calculator.applock.IntruderLoader;
import calculator.applock.MyAppLockService;

import droid.timelock.timevault.CameraController;
import droid.timelock.timevault.PreferenceKeys;
import droid.timelock.timevault.TimeLockApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


public class TimeClockActivity6 extends ClockLockActivity implements
		CameraController.PictureCallback {

	/**
	 * Null until surfaceCreated and again after surfaceDestroyed. It is written under surfaceLock
	 * together with awaitingSurface.
	 */
	SurfaceHolder surfaceHolder;
	/**
	 * True only while a lockout has ended before the surface existed. surfaceCreated consumes it
	 * and onPause clears it.
	 */
	boolean awaitingSurface = false;
	final Object surfaceLock = new Object();

	private final Callback surfaceCallback = new SurfaceStateCallback(this);

	/**
	 * Always adds a missing permission to `missing`, but returns false only on API 23+ when it is
	 * not granted and no rationale is due. For example, if write access is not granted and there
	 * is no rationale, it is added and false is returned, so "Write Storage" goes into deniedList.
	 */
	private boolean addMissingPermission(List<String> missing, String permissionName) {
		final boolean ok;
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M &&
				checkSelfPermission(permissionName) != PackageManager.PERMISSION_GRANTED) {
			missing.add(permissionName);
			if (shouldShowRequestPermissionRationale(permissionName)) {
				ok = true;
			} else {
				ok = false;
			}
		} else {
			ok = true;
		}
		return ok;
	}

	private void saveIntruderPhoto(byte[] imageData) {
		if(imageData != null){
			// The file is written off the calling thread. Null data is ignored, so no file is
			// created.
			new Thread(new IntruderPhotoSaver(this, imageData)).start();
		}
	}

	private void requestStoragePermissions() {
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			List<String> deniedList = new ArrayList<String>();
			List<String> missingList = new ArrayList<String>();
			if (!addMissingPermission(missingList, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				deniedList.add("Write Storage");
			}
			if (!addMissingPermission(missingList, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
				deniedList.add("Read Storage");
			}

			// Requests only the permissions not yet granted. Request code 1 is the case handled in
			// onRequestPermissionsResult.
			if(missingList.size() > 0){

				String[] requestList = missingList.toArray(new String[missingList.size()]);
				requestPermissions(requestList, 1);
			}
		}
	}

	@Override
	public void onPictureFailed() {
		/* Nothing to do */
	}

	/**
	 * Runs on the IntruderPhotoSaver thread. Adds the photo to the intruder list that
	 * AppIntruderActivity shows (IntruderLoader), with the time and this app's name as PaintView
	 * does, and sets the new-intruder mark "isNew". Any error drops the entry.
	 */
	@Override
	public void onPictureSaved(File file) {
		try {
			new IntruderLoader(getApplicationContext()).addIntruder(file.getAbsolutePath(),
					new SimpleDateFormat("yyyy-MM-dd HH_mm_ss").format(Calendar.getInstance().getTime()),
					getString(R.string.app_name));
			PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("isNew", true).commit();
		} catch (Exception ex) {

		}
	}

	@Override
	public void onPictureTaken(byte[] imageData) {
		saveIntruderPhoto(imageData);
	}

	@Override
	protected void onLockoutEnd() {
		if (((TimeLockApplication) getApplication()).isFeatureEnabled(PreferenceKeys.keys[4]) &&
				((TimeLockApplication) getApplication()).isSpyCameraEnabled()) {
			// The spy camera needs the preview surface. If it is not available yet,
			// surfaceCreated takes the photo once it is.
			boolean ready;
			synchronized (surfaceLock) {
				ready = surfaceHolder != null;
				if (!ready) {
					awaitingSurface = true;
				}
			}
			if (ready) {
				takeIntruderPhoto();
			}
		}
	}

	protected void takeIntruderPhoto() {
		// Goes through the single controller from getCameraController and hands it the current
		// preview holder.
		getCameraController().start(this, surfaceHolder, this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settingsPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		settingsPrefs.edit();

		Calendar calendar = Calendar.getInstance();
		// The first trigger is ten seconds from now, and RTC_WAKEUP wakes the device. Each firing
		// starts MyAppLockService through a service PendingIntent with request code 0; the
		// interval argument 30 is in milliseconds.
		calendar.add(Calendar.SECOND, 10);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 30,
				PendingIntent.getService(getApplicationContext(), 0, new Intent(getApplicationContext(), MyAppLockService.class), 0));

		getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
				LayoutParams.FLAG_FULLSCREEN);
		// These static paths are shared through LockerUtils. The vault root is under the
		// app-private files directory, and the restore folder is on external storage, named after
		// the app.
		LockerUtils.currentFolder = getFilesDir()+"/locker1762";
		LockerUtils.vaultRoot = LockerUtils.currentFolder;
		LockerUtils.restoreFolder = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name);
		// Both are reset before the callback is registered, so surfaceCreated and onLockoutEnd
		// start from "no surface, nothing pending".
		surfaceHolder = null;
		awaitingSurface = false;
		((SurfaceView) findViewById(R.id.hiddenSurface)).getHolder()
				//Once the surface callback is called with surfaceCreated, the camera is ready to take pictures
				//if needed
				.addCallback(surfaceCallback);
		// The same flag pair guards attach here and resume, stop and detach in the other lifecycle
		// methods, so the controller gets those calls only while the feature is on.
		if (((TimeLockApplication) getApplication()).isFeatureEnabled(PreferenceKeys.keys[4]) &&
				((TimeLockApplication) getApplication()).isSpyCameraEnabled()) {
			// attach, resume, stop and detach all go through getCameraController, so every lifecycle
			// call reaches the same controller.
			getCameraController().attach(this);
		}
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			requestStoragePermissions();
		}
	}

	@Override
	protected void onDestroy() {
		if (((TimeLockApplication) getApplication()).isFeatureEnabled(PreferenceKeys.keys[4]) &&
				((TimeLockApplication) getApplication()).isSpyCameraEnabled()) {
			getCameraController().detach();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if (((TimeLockApplication) getApplication()).isFeatureEnabled(PreferenceKeys.keys[4]) &&
				((TimeLockApplication) getApplication()).isSpyCameraEnabled()) {
			getCameraController().stop();
		}
		super.onPause();
		// Cleared after pausing so a surface created later does not take the photo for a
		// lockout that ended before the pause.
		synchronized (surfaceLock) {
			awaitingSurface = false;
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		switch (requestCode) {
			case 1: {
				// Both defaults start as granted, so a permission that was not requested because
				// it was already granted counts as granted. For example, if only READ was
				// requested and granted, WRITE stays at its default and denied is false.
				final Map<String, Integer> perms = new HashMap<>();
				// Initial
				perms.put(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
				perms.put(android.Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
				// Fill with results
				for (int i = 0; i < permissions.length; i++) {
					perms.put(permissions[i], grantResults[i]);
				}
				final boolean denied = perms.get(android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
						perms.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
				if (denied) {
					if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
						Toast.makeText(getApplicationContext(), "My App cannot run without Storage Permissions.\nRelaunch My App or allow permissions in Applications Settings", Toast.LENGTH_LONG).show();
						finish();
					}
				}
				break;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	@Override
	protected void onResume() {

		if (((TimeLockApplication) getApplication()).isFeatureEnabled(PreferenceKeys.keys[4]) &&
				((TimeLockApplication) getApplication()).isSpyCameraEnabled()) {
			getCameraController().resume(this);

		}
		super.onResume();
	}

	CameraController cameraController;

	/**
	 * Created lazily on first use and kept for the life of the activity.
	 */
	CameraController getCameraController() {
		if (cameraController == null) {
			cameraController = new CameraController();
		}
		return cameraController;
	}

	class IntruderPhotoSaver implements Runnable {
		final byte[] photoData;
		final TimeClockActivity6 activity;

		IntruderPhotoSaver(TimeClockActivity6 activity, byte[] photoData) {
			this.activity = activity;
			this.photoData = photoData;
		}

		@Override
		public void run() {
			String intruderFile = null;
			try {
				// The file name is the current millisecond count in decimal, inside the app's
				// files directory.
				File file = new File(activity.getApplicationContext().getFilesDir(),
						Long.toString(System.currentTimeMillis()));
				if(file.exists()){
					file.createNewFile();
				}
				// Opening the stream creates or truncates the file. The finally block closes it
				// even if the write throws.
				FileOutputStream fos = new FileOutputStream(file);
				try {
					fos.write(photoData);
					fos.flush();
				} finally {
					fos.close();
				}
				// The path is set only after the write and close succeed. Any exception leaves it
				// null, so onPictureSaved is skipped.
				intruderFile = file.getAbsolutePath();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			if (intruderFile != null) {
				// This callback runs on the saver thread, not the UI thread.
				activity.onPictureSaved(new File(intruderFile));
			}
		}
	}

	class SurfaceStateCallback implements Callback {
		final TimeClockActivity6 activity;

		SurfaceStateCallback(TimeClockActivity6 activity) {
			this.activity = activity;
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// Decided under the lock, but takeIntruderPhoto runs after the lock is released, so
			// starting the camera does not hold surfaceLock.
			Integer begin = null;
			synchronized (activity.surfaceLock) {
				activity.surfaceHolder = holder;
				// This pairs with the check in onLockoutEnd: whichever side runs second under the
				// lock sees either the holder or the flag, so the photo is started by exactly one
				// of them.
				if (activity.awaitingSurface) {
					activity.awaitingSurface = false;
					begin = 1;
				}
			}
			activity.surfaceHolder = holder;
			if (begin != null) {
				//Take the photo now
				activity.takeIntruderPhoto();
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			synchronized (activity.surfaceLock) {
				// Once this is cleared, a later onLockoutEnd waits for the next surfaceCreated
				// instead of starting the camera.
				activity.surfaceHolder = null;
			}
		}
	}
}
