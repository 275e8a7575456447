/*
 * Turns taps into a position-based lock. In setup mode it saves one, two or three tap points, each
 * with radius 20, into the default shared preferences and then closes the activity. In check mode
 * it measures how far each tap is from the saved points and either unlocks the current app or
 * calls TouchActivity.startSelfieMode. Each ACTION_DOWN re-reads six preference flags to pick the
 * mode, and multi-tap entry keeps its progress in string stage fields between taps. The camera
 * callbacks defined here save a taken picture into a selfieVault folder, record it through
 * IntruderLoader with a label, and set the "isNew" flag.
 */
package calculator.applock;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import teltaza.timerlock.secretphotovideolocker.LockerUtils;
import teltaza.timerlock.secretphotovideolocker.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The view listens to its own touches. Setup stages and check stages are separate fields, so
 * entering points and checking them never share progress. Every cast of context to Activity means
 * this view must be created inside an Activity.
 */
public class PaintView extends View implements View.OnTouchListener {

	/**
	 * Reassigned from prefs.edit() on every setup tap, then used to write one point's x, y and
	 * radius.
	 */
	SharedPreferences.Editor pointEditor;
	/**
	 * Reused on each draw to paint the yellow marker.
	 */
	Paint paint = new Paint();
	/**
	 * Starts at -100 so the radius-20 marker covers only -120 to -80 on both axes and stays off
	 * screen until a setup tap moves it.
	 */
	float touchX = -100, touchY = -100;

	/**
	 * Boxed flags that stay null until the first ACTION_DOWN fills them from preferences. The
	 * first three select setup modes and the last three select check modes.
	 */
	Boolean setFirstPoint, setSecondPoint, setThreePoints, singlePointLock,
			twoPointLock, threePointLock;

	/**
	 * Reads everything that must stay fixed while the activity lives: prefs, the vault path, the
	 * mute setting and three intent extras. It also builds the camera callbacks that the capture
	 * path uses.
	 */
	public PaintView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;	
		// This instance is used only for the finish() calls that end two- and three-point setup.
		touchActivity = new TouchActivity();
		
		// The same default preferences file holds both the saved points and the mode flags, so
		// setup and checking see the same data.
		prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		lockEditor = prefs.edit();
		
		prefs.getInt("tryCount", 1);
		// The path ends in a slash, so a timestamped file name can be appended directly to build
		// the JPEG path.
		vaultFolder = this.context.getFilesDir() + "/selfieVault/";
		// Defaults to true. onPostExecute unmutes the system stream only when this is false.
		muted = prefs.getBoolean("isMute", true);		

		// Set when the lock guards WiFi rather than an app. It decides what an unlock re-enables
		// and makes the saved capture label "Wifi".
		wifiLock = ((Activity) this.context).getIntent().getBooleanExtra(
				"wifiLock", false);
		// Same as wifiLock but for Bluetooth. If both extras are true, the WiFi branches are
		// checked first and win.
		bluetoothLock = ((Activity) this.context).getIntent().getBooleanExtra(
				"btLock", false);

		// Decides whether the capture label is looked up from WindowChangeDetectingService's or
		// MyAppLockService's current package.
		fromAccess = ((Activity) this.context).getIntent().getBooleanExtra(
				"fromAccess", false);

		new AutoFocusTakePicture();
		// Both callbacks are kept in fields so AutoFocusTakePicture can pass them to
		// Camera.takePicture.
		shutterCallback = new SilentShutterCallback();
		pictureCallback = new PictureSaver();
	}

	/**
	 * Draws the marker at the last recorded setup point. invalidate() then asks for another draw,
	 * so the marker follows new values of touchX and touchY without any other trigger.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		paint.setColor(Color.YELLOW);
		canvas.drawCircle(touchX, touchY, 20, paint);

		invalidate();
	}

	/**
	 * Handles only ACTION_DOWN, and returns true for every event so the view consumes the whole
	 * gesture. The mode blocks are separate ifs, not else-ifs, so one tap runs every block whose
	 * flag is set.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

			// Preferences are read again on every tap so a mode change made elsewhere takes effect
			// on the next touch.
			prefs = PreferenceManager.getDefaultSharedPreferences(context);

			// Keys "one", "two" and "three" turn on setup for that many points.
			setFirstPoint = prefs.getBoolean("one", false);
			setSecondPoint = prefs.getBoolean("two", false);
			setThreePoints = prefs.getBoolean("three", false);

			// Keys "one2", "two2" and "three2" turn on checking for that many points. Checking
			// also requires LockerUtils.isBusy.
			singlePointLock = prefs.getBoolean("one2", false);

			twoPointLock = prefs.getBoolean("two2", false);

			threePointLock = prefs.getBoolean("three2", false);

			/* For One point lock mode in app locker. */

			if (LockerUtils.isBusy && singlePointLock) {

				prefs = PreferenceManager.getDefaultSharedPreferences(context);

				// Without a saved point, the target is (0, 0) with radius 20.
				float x1 = prefs.getFloat("x1", 0), y1 = prefs.getFloat("y1",
						0), r1 = prefs.getFloat("r1", 20);

				// Straight-line distance from the tap to point 1. For example, a saved point (100,
				// 200) and a tap at (112, 209) give sqrt(144 + 81) = 15, which is inside radius
				// 20.
				distance1 = (float) Math.sqrt(Math.pow(
						(motionEvent.getX() - x1), 2)
						+ Math.pow((motionEvent.getY() - y1), 2));

				// Uses a strict comparison. A tap exactly r1 away does not unlock and falls into
				// the selfie branch below, which uses >=.
				if (distance1 < r1) {

					try {
						
					   // Drops the current package from MyAppLockService.lockedPackages. Any
					   // exception is swallowed so the activity still finishes.
					   MyAppLockService.lockedPackages.remove(MyAppLockService.currentPackage);
					
					} catch (Exception e) {
					}
					
					((Activity) context).finish();
					((Activity) context).overridePendingTransition(0,
							R.anim.lock_fade_out);

					// Clears the matching "wifiDisabled" or "btDisabled" flag first, then turns
					// the radio back on. A failure only shows a toast naming the radio.
					try {
						if (wifiLock) {
							lockEditor.putBoolean("wifiDisabled", false);
							lockEditor.commit();
							((WifiManager) context
									.getSystemService(Context.WIFI_SERVICE))
									.setWifiEnabled(true);
						} else if (bluetoothLock) {
							lockEditor.putBoolean("btDisabled", false);
							lockEditor.commit();
							BluetoothAdapter.getDefaultAdapter().enable();
						}
					} catch (Exception e) {
						Toast.makeText(
								context,
								"not able to start "
										+ ((wifiLock) ? "WiFi" : "Bluetooth"),
								Toast.LENGTH_SHORT).show();
					} // end of catch

					if (wifiLock || bluetoothLock) {
						((Activity) context).finish();
						((Activity) context).overridePendingTransition(0,
								R.anim.lock_fade_out);
					}

				}

				/* Touch outside the stored point. */

				if (distance1 >= r1) {

					// Any tap outside point 1's radius starts the capture path.
					TouchActivity.startSelfieMode();

				}

			}

			/* For Two point lock mode in app locker. */

			if (LockerUtils.isBusy && twoPointLock) {

				prefs = PreferenceManager.getDefaultSharedPreferences(context);

				// Point 2 gets the same defaults as point 1: (0, 0) with radius 20.
				float x1 = prefs.getFloat("x1", 0), y1 = prefs.getFloat("y1",
						0), r1 = prefs.getFloat("r1", 20), x2, y2, r2;

				x2 = prefs.getFloat("x2", 0);
				y2 = prefs.getFloat("y2", 0);
				r2 = prefs.getFloat("r2", 20);

				// Stage "one" means the previous tap hit point 1, so this tap is measured against
				// point 2. The stage then resets whether or not this tap hits.
				if (twoPointLockStage.equalsIgnoreCase("one")) {
					distance2 = (float) Math.sqrt(Math.pow(
							(motionEvent.getX() - x2), 2)
							+ Math.pow((motionEvent.getY() - y2), 2));
					twoPointLockStage = "";
				}

				else {
					// With no stage in progress, the tap is measured against point 1, and
					// distance2 keeps its earlier value.
					distance1 = (float) Math.sqrt(Math.pow(
							(motionEvent.getX() - x1), 2)
							+ Math.pow((motionEvent.getY() - y1), 2));

					/*
					 * If first point was right, then move to check for second
					 * point
					 */
					if (distance1 < r1) {
						Toast.makeText(context, "Draw second point...",
								Toast.LENGTH_SHORT).show();
						// Makes the next tap count as the second point.
						twoPointLockStage = "one";
					}
				}// end of else

				// Tested after every tap with <=. For example, a first tap at distance1 = 10
				// leaves distance2 at its starting 25 and nothing happens. A second tap at
				// distance2 = 5 then unlocks, because distance1 is still 10.
				if (distance1 <= r1 && distance2 <= r2) {

					try {
						MyAppLockService.lockedPackages
								.remove(MyAppLockService.currentPackage);
					} catch (Exception e) {
					}

					((Activity) context).finish();
					((Activity) context).overridePendingTransition(0,
							R.anim.lock_fade_out);

					try {
						if (wifiLock) {
							lockEditor.putBoolean("wifiDisabled", false);
							lockEditor.commit();
							((WifiManager) context
									.getSystemService(Context.WIFI_SERVICE))
									.setWifiEnabled(true);
						} else if (bluetoothLock) {
							lockEditor.putBoolean("btDisabled", false);
							lockEditor.commit();
							BluetoothAdapter.getDefaultAdapter().enable();
						}
					} catch (Exception e) {
						Toast.makeText(
								context,
								"not able to start "
										+ ((wifiLock) ? "WiFi" : "Bluetooth"),
								Toast.LENGTH_SHORT).show();
					} // end of catch

					if (wifiLock || bluetoothLock) {
						((Activity) context).finish();
						((Activity) context).overridePendingTransition(0,
								R.anim.lock_fade_out);
					}

				}

				/* Touch outside the stored points. */

				if (distance1 > r1 && distance2 > r2) {

					// Runs only when both stored distances are outside their radii. For example, a
					// first tap that misses point 1 while distance2 is still 25 starts the
					// capture.
					TouchActivity.startSelfieMode();

				}

			}

			/* For Three point lock mode in app locker. */

			if (LockerUtils.isBusy && threePointLock) {

				// Point 3 is read the same way as the others, with defaults (0, 0) and radius 20.
				prefs = PreferenceManager.getDefaultSharedPreferences(context);

				float x1 = prefs.getFloat("x1", 0), y1 = prefs.getFloat("y1",
						0), r1 = prefs.getFloat("r1", 20), x2, y2, r2, x3, y3, r3;

				x2 = prefs.getFloat("x2", 0);
				y2 = prefs.getFloat("y2", 0);
				r2 = prefs.getFloat("r2", 20);

				x3 = prefs.getFloat("x3", 0);
				y3 = prefs.getFloat("y3", 0);
				r3 = prefs.getFloat("r3", 20);

				// Stage "one" measures point 2 and advances to "two" on a match. Stage "two"
				// measures point 3. Any other stage measures point 1. A miss of point 2, or the tap
				// on point 3, resets the stage, so the tap after that is checked as a first point.
				if (threePointStage.equalsIgnoreCase("one")) {
					distance2 = (float) Math.sqrt(Math.pow(
							(motionEvent.getX() - x2), 2)
							+ Math.pow((motionEvent.getY() - y2), 2));
					threePointStage = "";
					if (distance2 < r2) {
						Toast.makeText(context, "Draw third point...",
								Toast.LENGTH_SHORT).show();
						threePointStage = "two";
					}
				} else if (threePointStage.equalsIgnoreCase("two")) {
					distance3 = (float) Math.sqrt(Math.pow(
							(motionEvent.getX() - x3), 2)
							+ Math.pow((motionEvent.getY() - y3), 2));
					threePointStage = "";
				}

				else {
					distance1 = (float) Math.sqrt(Math.pow(
							(motionEvent.getX() - x1), 2)
							+ Math.pow((motionEvent.getY() - y1), 2));
					// A new try: points 2 and 3 count as untouched until they are measured again.
					distance2 = distance3 = 25;

					/*
					 * If first point was correct, then move to check for second
					 * point.
					 */
					if (distance1 < r1) {
						Toast.makeText(context, "Draw second point...",
								Toast.LENGTH_SHORT).show();
						threePointStage = "one";
					}
				}// end of else

				// All three distances are compared together, each holding the value from its own
				// tap in this try.
				if (distance1 <= r1 && distance2 <= r2 && distance3 <= r3) {
					// Unlocking in this mode takes the same steps as the one- and two-point modes.
					try {
						MyAppLockService.lockedPackages
								.remove(MyAppLockService.currentPackage);
					} catch (Exception e) {
					}

					((Activity) context).finish();
					((Activity) context).overridePendingTransition(0,
							R.anim.lock_fade_out);

					try {
						if (wifiLock) {
							lockEditor.putBoolean("wifiDisabled", false);
							lockEditor.commit();
							((WifiManager) context
									.getSystemService(Context.WIFI_SERVICE))
									.setWifiEnabled(true);
						} else if (bluetoothLock) {
							lockEditor.putBoolean("btDisabled", false);
							lockEditor.commit();
							BluetoothAdapter.getDefaultAdapter().enable();
						}
					} catch (Exception e) {
						Toast.makeText(
								context,
								"not able to start "
										+ ((wifiLock) ? "WiFi" : "Bluetooth"),
								Toast.LENGTH_SHORT).show();
					} // end of catch

					if (wifiLock || bluetoothLock) {
						((Activity) context).finish();
						((Activity) context).overridePendingTransition(0,
								R.anim.lock_fade_out);
					}

				}

				/* Touch outside the stored points. */

				if (distance1 > r1 && distance2 > r2 && distance3 > r3) {

					// A miss of point 2 or 3 leaves distance1 inside r1, so only a tap that misses
					// point 1 on a new try reaches this branch and starts the capture.
					TouchActivity.startSelfieMode();

				}

			}

			/* Set one point for locking on each application. */

			if (setFirstPoint) {

				// One tap is enough: it is saved as point 1 with radius 20, the marker moves to
				// it, and the activity returns RESULT_OK.
				touchX = motionEvent.getX();
				touchY = motionEvent.getY();

				prefs = PreferenceManager.getDefaultSharedPreferences(context);

				pointEditor = prefs.edit();
				pointEditor.putFloat("x1", touchX);
				pointEditor.putFloat("y1", touchY);
				pointEditor.putFloat("r1", 20);
				pointEditor.commit();

				((Activity) context).setResult(Activity.RESULT_OK,
						new Intent());
				((Activity) context).finish();
			}

			/* Set two points for locking each application. */

			if (setSecondPoint) {

				// Stage "one" means point 1 was saved on the previous tap, so this tap becomes
				// point 2 and setup ends. The stage is a field of this view, so a newly inflated
				// view starts again at point 1.
				if (twoPointStage.equalsIgnoreCase("one")) {
					touchX = motionEvent.getX();
					touchY = motionEvent.getY();

					prefs = PreferenceManager
							.getDefaultSharedPreferences(context);

					pointEditor = prefs.edit();
					pointEditor.putFloat("x2", touchX);
					pointEditor.putFloat("y2", touchY);
					pointEditor.putFloat("r2", 20);
					pointEditor.commit();

					((Activity) context).setResult(Activity.RESULT_OK,
							new Intent());
					((Activity) context).finish();
					touchActivity.finish();
				} else {
					// The first tap is saved as point 1 and the activity stays open for the second
					// tap.
					touchX = motionEvent.getX();
					touchY = motionEvent.getY();

					prefs = PreferenceManager
							.getDefaultSharedPreferences(context);

					pointEditor = prefs.edit();
					pointEditor.putFloat("x1", touchX);
					pointEditor.putFloat("y1", touchY);
					pointEditor.putFloat("r1", 20);
					pointEditor.commit();

					twoPointStage = "one";
				}

			}

			/* Set three points for locking each application. */

			if (setThreePoints) {

				// Setup moves through the stages "", then "one", then "two". The toast shown on
				// each tap asks for the next point, not the one being saved.
				if (setThreePointStage.equalsIgnoreCase("one")) {
					Toast.makeText(context, "Choose third point...",
							Toast.LENGTH_SHORT).show();
					touchX = motionEvent.getX();
					touchY = motionEvent.getY();

					prefs = PreferenceManager
							.getDefaultSharedPreferences(context);

					pointEditor = prefs.edit();
					pointEditor.putFloat("x2", touchX);
					pointEditor.putFloat("y2", touchY);
					pointEditor.putFloat("r2", 20);
					pointEditor.commit();

					setThreePointStage = "two";
				}

				else if (setThreePointStage.equalsIgnoreCase("two")) {
					// The third tap saves point 3 and closes setup with RESULT_OK.
					touchX = motionEvent.getX();
					touchY = motionEvent.getY();

					prefs = PreferenceManager
							.getDefaultSharedPreferences(context);

					pointEditor = prefs.edit();
					pointEditor.putFloat("x3", touchX);
					pointEditor.putFloat("y3", touchY);
					pointEditor.putFloat("r3", 20);
					pointEditor.commit();

					((Activity) context).setResult(Activity.RESULT_OK,
							new Intent());
					((Activity) context).finish();
					touchActivity.finish();
				} else {
					Toast.makeText(context, "Choose second point...",
							Toast.LENGTH_SHORT).show();
					touchX = motionEvent.getX();
					touchY = motionEvent.getY();

					prefs = PreferenceManager
							.getDefaultSharedPreferences(context);

					pointEditor = prefs.edit();
					pointEditor.putFloat("x1", touchX);
					pointEditor.putFloat("y1", touchY);
					pointEditor.putFloat("r1", 20);
					pointEditor.commit();

					setThreePointStage = "one";
				}
			}
		}

		// Returning true for every action keeps later events of the gesture coming to this
		// listener.
		return true;

	}// end of ontouch

	public void setTextView(TextView textView) {
	}

	private int screenHeight, screenWidth;

	int rotation;

	Camera.ShutterCallback shutterCallback;
	Camera.PictureCallback pictureCallback;
	Context context;
	TouchActivity touchActivity;
	SharedPreferences prefs;
	/**
	 * Shared editor for the "wifiDisabled" and "btDisabled" flags written when an unlock happens.
	 */
	SharedPreferences.Editor lockEditor;
	String vaultFolder;
	boolean muted, wifiLock, bluetoothLock, fromAccess;

	/**
	 * Takes the picture whatever autoFocusSuccess is. It passes no raw callback, so only the JPEG
	 * callback (PictureSaver) receives image data, and any exception is ignored.
	 */
	class AutoFocusTakePicture implements Camera.AutoFocusCallback {
		@Override
		public void onAutoFocus(boolean autoFocusSuccess, Camera camera) {
			try {
				camera.takePicture(shutterCallback, null,
						PaintView.this.pictureCallback);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * An empty shutter callback, passed to takePicture because that call needs one.
	 */
	class SilentShutterCallback implements Camera.ShutterCallback {
		@Override
		public void onShutter() {
			// nothing to do on shutter
		}
	}

	/**
	 * Progress of multi-tap checking: "" waits for point 1, "one" for point 2, and "two"
	 * (three-point mode only) for point 3.
	 */
	String threePointStage = "", twoPointLockStage = "";

	/**
	 * Progress of multi-tap setup, kept apart from the check stages.
	 */
	String setThreePointStage = "", twoPointStage = "";

	/**
	 * Hands the JPEG bytes to an AsyncTask so file writes and bitmap decoding run off the main
	 * thread.
	 */
	class PictureSaver implements Camera.PictureCallback {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			new SaveImageTask(data).execute();
		}

		class SaveImageTask extends AsyncTask<Void, Void, Void> {

			/**
			 * Compressed bytes exactly as the camera delivered them. Every decode below reads from
			 * this array.
			 */
			private final byte[] jpegData;

			SaveImageTask(byte[] jpegData) {
				this.jpegData = jpegData;
			}

			@Override
			protected Void doInBackground(Void... voids) {

				// Default label used only by the outer catch branches. The inner paths use appName
				// instead.
				String logThis = "Bluetooth";
				String appName = null;

				OutputStream outStream = null;
				// This local editor shadows the lockEditor field, and is used only to set "isNew".
				SharedPreferences.Editor lockEditor = prefs.edit();

				/*
				 * decoding bitmap avoiding OOM by calculating required sample
				 * size. CHECK LockerUtils to see logic.
				 */

				File imagesDirectory = new File(vaultFolder);

				// Creates the vault folder, with any missing parents, before the first write into
				// it.
				if (!imagesDirectory.exists())
					imagesDirectory.mkdirs();

				// Underscores replace colons in the time part, so the timestamp can be used as a
				// file name. The same string is also stored with the record as its display date.
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH_mm_ss");
				String humanReadbleDate = simpleDateFormat
						.format(Calendar.getInstance().getTime());
				// Despite its name, this is the full path of the JPEG file.
				String outFolder = vaultFolder + humanReadbleDate + ".jpg";

				BitmapFactory.Options bitmapoptions;
				Bitmap imageBitmap;

				try {
					// The raw camera bytes are written first. The same file is overwritten below
					// with a rotated, downsampled copy.
					outStream = new FileOutputStream(outFolder);

					try {
						outStream.write(jpegData);
						outStream.close();
						outStream.flush();

						bitmapoptions = new BitmapFactory.Options();
						// First pass: with inJustDecodeBounds set, decoding only fills in the
						// image size, which calculateInSampleSize needs to choose a power-of-two
						// reduction.
						bitmapoptions.inJustDecodeBounds = true;
						BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length,
								bitmapoptions);
						bitmapoptions.inSampleSize = LockerUtils
								.calculateInSampleSize(bitmapoptions, screenWidth,
										screenHeight - 100);
						// Second pass: decodes the pixels at the chosen sample size, aiming at the
						// screen width and the screen height minus 100.
						bitmapoptions.inJustDecodeBounds = false;
						bitmapoptions.inPurgeable = true;
						bitmapoptions.inInputShareable = true;
						imageBitmap = BitmapFactory.decodeByteArray(jpegData, 0,
								jpegData.length, bitmapoptions);

						// the unrotated bitmap is kept if rotating fails
						try {
							imageBitmap = AppLockActivity.rotateBitmap(imageBitmap,
									rotation);

						} catch (Exception e) {
						}

						try {
							// Reopening the same path truncates it, so the rotated copy at JPEG
							// quality 90 replaces the raw bytes.
							outStream = new FileOutputStream(outFolder);

							imageBitmap.compress(Bitmap.CompressFormat.JPEG, 90,
									outStream);

							outStream.close();
							outStream.flush();

							IntruderLoader loader = new IntruderLoader(context);

							// The label comes from WiFi first, then Bluetooth, then the app name
							// of the current package. If the package is not found, appName stays
							// null.
							if (wifiLock)
								appName = "Wifi";
							else if (bluetoothLock)
								appName = "Bluetooth";
							else {
								try {

									appName = context
											.getPackageManager()
											.getApplicationInfo(
													fromAccess ? WindowChangeDetectingService.currentPackage
															: MyAppLockService.currentPackage,
													0)
											.loadLabel(context.getPackageManager())
											.toString();

								} catch (final PackageManager.NameNotFoundException e) {
									e.printStackTrace();
								}
							}

							// Records the capture's path, its timestamp string and the label.
							loader.addIntruder(outFolder, humanReadbleDate, appName);

							// Marks that a new capture exists.
							lockEditor.putBoolean("isNew", true);
							lockEditor.commit();

							// The bitmap is freed once it has been compressed, because nothing
							// else holds it.
							imageBitmap.recycle();
						} catch (IOException e) {
							e.printStackTrace();
						}

						return null;
					} catch (FileNotFoundException e) {
						// Each recovery branch below repeats the same steps: decode in two passes,
						// rotate, save at quality 90, add an IntruderLoader record, set "isNew"
						// and recycle the bitmap.
						outStream = null;
						try {
							e.printStackTrace();
							bitmapoptions = new BitmapFactory.Options();
							bitmapoptions.inJustDecodeBounds = true;
							BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length,
									bitmapoptions);
							bitmapoptions.inSampleSize = LockerUtils
									.calculateInSampleSize(bitmapoptions, screenWidth,
											screenHeight - 100);
							bitmapoptions.inJustDecodeBounds = false;
							bitmapoptions.inPurgeable = true;
							bitmapoptions.inInputShareable = true;
							imageBitmap = AppLockActivity.rotateBitmap(
									BitmapFactory.decodeByteArray(jpegData, 0,
											jpegData.length, bitmapoptions), rotation);

							OutputStream imageStream = new FileOutputStream(outFolder);
							imageBitmap.compress(Bitmap.CompressFormat.JPEG, 90,
									imageStream);
							imageStream.close();
							imageStream.flush();

							IntruderLoader loader = new IntruderLoader(context);

							if (wifiLock)
								appName = "Wifi";
							else if (bluetoothLock) {
								try {

									appName = context
											.getPackageManager()
											.getApplicationInfo(
													fromAccess ? MyAppLockService.currentPackage
															: WindowChangeDetectingService.currentPackage,
													0)
											.loadLabel(context.getPackageManager())
											.toString();

								} catch (final PackageManager.NameNotFoundException ex) {
									// Falls back to the fixed label "app lock" when the package
									// lookup fails.
									appName = "app lock";
								}
							} else
								appName = "Bluetooth";

							loader.addIntruder(outFolder, humanReadbleDate, appName);

							lockEditor.putBoolean("isNew", true);
							lockEditor.commit();

							imageBitmap.recycle();
							return null;
						} catch (FileNotFoundException ex) {
							ex.printStackTrace();
							bitmapoptions = new BitmapFactory.Options();
							bitmapoptions.inJustDecodeBounds = true;
							BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length,
									bitmapoptions);
							bitmapoptions.inSampleSize = LockerUtils
									.calculateInSampleSize(bitmapoptions, screenWidth,
											screenHeight - 100);
							bitmapoptions.inJustDecodeBounds = false;
							bitmapoptions.inPurgeable = true;
							bitmapoptions.inInputShareable = true;
							imageBitmap = AppLockActivity.rotateBitmap(
									BitmapFactory.decodeByteArray(jpegData, 0,
											jpegData.length, bitmapoptions), rotation);

							try {
								outStream = new FileOutputStream(outFolder);
							} catch (FileNotFoundException ex2) {
								ex2.printStackTrace();
								outStream = null;
							}

							imageBitmap.compress(Bitmap.CompressFormat.JPEG, 90,
									outStream);

							try {
								outStream.close();
							} catch (IOException ex2) {
								ex2.printStackTrace();
							}

							try {
								outStream.flush();
							} catch (IOException ex2) {
								ex2.printStackTrace();
							}

							IntruderLoader loader = new IntruderLoader(context);

							if (wifiLock)
								appName = "Wifi";
							else if (bluetoothLock)
								appName = "Bluetooth";
							else {
								try {

									appName = context
											.getPackageManager()
											.getApplicationInfo(
													fromAccess ? WindowChangeDetectingService.currentPackage
															: MyAppLockService.currentPackage,
													0)
											.loadLabel(context.getPackageManager())
											.toString();

								} catch (final PackageManager.NameNotFoundException ex2) {
									ex2.printStackTrace();
								}
							}

							loader.addIntruder(outFolder, humanReadbleDate, appName);

							lockEditor.putBoolean("isNew", true);
							lockEditor.commit();

							imageBitmap.recycle();
							return null;
						} catch (IOException ex) {
							ex.printStackTrace();
							bitmapoptions = new BitmapFactory.Options();
							bitmapoptions.inJustDecodeBounds = true;
							BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length,
									bitmapoptions);
							bitmapoptions.inSampleSize = LockerUtils
									.calculateInSampleSize(bitmapoptions, screenWidth,
											screenHeight - 100);
							bitmapoptions.inJustDecodeBounds = false;
							bitmapoptions.inPurgeable = true;
							bitmapoptions.inInputShareable = true;
							imageBitmap = AppLockActivity.rotateBitmap(
									BitmapFactory.decodeByteArray(jpegData, 0,
											jpegData.length, bitmapoptions), rotation);

							try {
								outStream = new FileOutputStream(outFolder);
							} catch (FileNotFoundException ex2) {
								ex2.printStackTrace();
								outStream = null;
							}

							imageBitmap.compress(Bitmap.CompressFormat.JPEG, 90,
									outStream);

							try {
								outStream.close();
							} catch (IOException ex2) {
								ex2.printStackTrace();
							}

							try {
								outStream.flush();
							} catch (IOException ex2) {
								ex2.printStackTrace();
							}

							IntruderLoader loader = new IntruderLoader(context);

							if (wifiLock)
								appName = "Wifi";
							else if (bluetoothLock) {
								try {

									appName = context
											.getPackageManager()
											.getApplicationInfo(
													fromAccess ? MyAppLockService.currentPackage
															: WindowChangeDetectingService.currentPackage,
													0)
											.loadLabel(context.getPackageManager())
											.toString();

								} catch (final PackageManager.NameNotFoundException ex2) {
									ex2.printStackTrace();
								}
							} else
								appName = "Bluetooth";

							loader.addIntruder(outFolder, humanReadbleDate, appName);

							lockEditor.putBoolean("isNew", true);
							lockEditor.commit();

							imageBitmap.recycle();
							return null;
						}
					} catch (IOException e) {
						// The stream opened for the raw bytes is closed before its variable is
						// cleared, and the image is then re-decoded and saved to a new stream.
						try {
							outStream.close();
						} catch (IOException ex) {
							ex.printStackTrace();
						}
						outStream = null;
						appName = null;
						e.printStackTrace();
						bitmapoptions = new BitmapFactory.Options();
						bitmapoptions.inJustDecodeBounds = true;
						BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length,
								bitmapoptions);
						bitmapoptions.inSampleSize = LockerUtils
								.calculateInSampleSize(bitmapoptions, screenWidth,
										screenHeight - 100);
						bitmapoptions.inJustDecodeBounds = false;
						bitmapoptions.inPurgeable = true;
						bitmapoptions.inInputShareable = true;
						imageBitmap = AppLockActivity.rotateBitmap(
								BitmapFactory.decodeByteArray(jpegData, 0,
										jpegData.length, bitmapoptions), rotation);

						OutputStream imageStream = new FileOutputStream(outFolder);
						imageBitmap.compress(Bitmap.CompressFormat.JPEG, 90,
								imageStream);
						imageStream.close();
						imageStream.flush();

						IntruderLoader loader = new IntruderLoader(context);

						if (wifiLock)
							appName = "Wifi";
						else if (bluetoothLock)
							appName = "Bluetooth";
						else {
							try {

								appName = context
										.getPackageManager()
										.getApplicationInfo(
												fromAccess ? WindowChangeDetectingService.currentPackage
														: MyAppLockService.currentPackage,
												0)
										.loadLabel(context.getPackageManager())
										.toString();

							} catch (final PackageManager.NameNotFoundException ex) {
								ex.printStackTrace();
							}
						}

						loader.addIntruder(outFolder, humanReadbleDate, appName);

						lockEditor.putBoolean("isNew", true);
						lockEditor.commit();

						imageBitmap.recycle();
						return null;
					}
				} catch (FileNotFoundException e) {
					// Reached when the path cannot be opened for writing at the start, or when a
					// recovery branch above throws again.
					e.printStackTrace();
					bitmapoptions = new BitmapFactory.Options();
					bitmapoptions.inJustDecodeBounds = true;
					BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length,
							bitmapoptions);
					bitmapoptions.inSampleSize = LockerUtils
							.calculateInSampleSize(bitmapoptions, screenWidth,
									screenHeight - 100);
					bitmapoptions.inJustDecodeBounds = false;
					bitmapoptions.inPurgeable = true;
					bitmapoptions.inInputShareable = true;
					imageBitmap = AppLockActivity.rotateBitmap(
							BitmapFactory.decodeByteArray(jpegData, 0,
									jpegData.length, bitmapoptions), rotation);

					try {
						outStream = new FileOutputStream(outFolder);
					} catch (FileNotFoundException ex) {
						ex.printStackTrace();
					}

					imageBitmap.compress(Bitmap.CompressFormat.JPEG, 90,
							outStream);

					try {
						outStream.close();
					} catch (IOException ex) {
						ex.printStackTrace();
					}

					try {
						outStream.flush();
					} catch (IOException ex) {
						ex.printStackTrace();
					}

					IntruderLoader loader = new IntruderLoader(context);

					// These outer branches put the label in logThis, which starts as "Bluetooth",
					// instead of appName.
					if (wifiLock)
						logThis = "Wifi";
					else if (bluetoothLock)
						logThis = "Bluetooth";
					else {
						try {

							logThis = context
									.getPackageManager()
									.getApplicationInfo(
											fromAccess ? WindowChangeDetectingService.currentPackage
													: MyAppLockService.currentPackage,
											0)
									.loadLabel(context.getPackageManager())
									.toString();

						} catch (final PackageManager.NameNotFoundException ex) {
							ex.printStackTrace();
							logThis = appName;
						}
					}

					loader.addIntruder(outFolder, humanReadbleDate, logThis);

					lockEditor.putBoolean("isNew", true);
					lockEditor.commit();

					imageBitmap.recycle();
				} catch (IOException e) {
					// Handles I/O failures that escape the inner handlers, and repeats the same
					// decode-and-save steps.
					e.printStackTrace();
					bitmapoptions = new BitmapFactory.Options();
					bitmapoptions.inJustDecodeBounds = true;
					BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length,
							bitmapoptions);
					bitmapoptions.inSampleSize = LockerUtils
							.calculateInSampleSize(bitmapoptions, screenWidth,
									screenHeight - 100);
					bitmapoptions.inJustDecodeBounds = false;
					bitmapoptions.inPurgeable = true;
					bitmapoptions.inInputShareable = true;
					imageBitmap = AppLockActivity.rotateBitmap(
							BitmapFactory.decodeByteArray(jpegData, 0,
									jpegData.length, bitmapoptions), rotation);

					try {
						outStream = new FileOutputStream(outFolder);
					} catch (FileNotFoundException ex) {
						ex.printStackTrace();
					}

					imageBitmap.compress(Bitmap.CompressFormat.JPEG, 90,
							outStream);

					try {
						outStream.close();
					} catch (IOException ex) {
						ex.printStackTrace();
					}

					try {
						outStream.flush();
					} catch (IOException ex) {
						ex.printStackTrace();
					}

					IntruderLoader loader = new IntruderLoader(context);

					if (wifiLock)
						logThis = "Wifi";
					else if (bluetoothLock) {
						try {

							logThis = context
									.getPackageManager()
									.getApplicationInfo(
											fromAccess ? MyAppLockService.currentPackage
													: WindowChangeDetectingService.currentPackage,
											0)
									.loadLabel(context.getPackageManager())
									.toString();

						} catch (final PackageManager.NameNotFoundException ex) {
							ex.printStackTrace();
							logThis = appName;
						}
					}

					loader.addIntruder(outFolder, humanReadbleDate, logThis);

					lockEditor.putBoolean("isNew", true);
					lockEditor.commit();

					imageBitmap.recycle();
				}

				// The task has no result, so every path returns null.
				return null;

			}

			/**
			 * Runs on the main thread after the save. The system stream is unmuted only when the
			 * "isMute" preference was false, and any error is ignored.
			 */
			@Override
			protected void onPostExecute(Void voids) {
				AudioManager mAmanager;
				if (!PaintView.this.muted) {
					try {
						mAmanager = (AudioManager) context
								.getSystemService(Context.AUDIO_SERVICE);
						mAmanager.setStreamMute(AudioManager.STREAM_SYSTEM,
								false);
					} catch (Exception e) {
					}
				}
			}
		}
	}

	/**
	 * Each distance starts at 25, which is above the radius of 20 that setup always stores, so a
	 * point that has not been measured yet counts as missed.
	 */
	private float distance1 = 25, distance2 = 25, distance3 = 25;

}// end of paintview
