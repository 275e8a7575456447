/*
 * Lists the images in one MediaStore album, named by the "albumName" intent extra, in a selectable
 * grid and returns the chosen file paths to the caller as the activity result. A background
 * AsyncTask queries the images, then its onPostExecute fills the header, loads a rounded thumbnail
 * and creates the adapter, so photoAdapter stays null until loading finishes. When the "faceDown"
 * preference is set, an accelerometer listener runs a configured action the first time the phone
 * lies face down. Each onStop unregisters that listener and schedules a one-second check. If a
 * call is active, another app is in front or the screen is off, the check finishes this activity
 * and the static instances of the related screens.
 */
package teltaza.timerlock.secretphotovideolocker;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import com.bumptech.glide.Glide;

import app.gallery.ImageAlbumAdapter;
import gallery.SelectionListener;

public class NewImagePhotoActivity extends Activity implements SelectionListener {

    /**
     * Set only by face-down action 2, just before its URL is opened.
     */
    String url;
    /**
     * Set once the face-down action has run, so it runs at most once; nothing in this class sets
     * it back to false.
     */
    boolean triggered = false;
    Sensor sensor;
    FrameLayout selectAllLayout;
    FrameLayout deselectAllLayout;
    SensorManager sensorManager;
    /**
     * Copied from the "selectedPos" preference: 0 goes to the home screen, 1 launches the saved
     * package, 2 opens the saved URL, and any other value does nothing.
     */
    public int selectedAction;
    ImageView albumThumb;
    TextView albumNameText;
    TextView countText;
    TextView selectedCountText;
    PowerManager powerManager;
    TelephonyManager telephonyManager;
    SharedPreferences prefs;
    ImageAlbumAdapter photoAdapter;
    private GridView gridView = null;
    /**
     * Holds the exit check that onStop schedules; it is cancelled before a new one is scheduled
     * and again in onDestroy.
     */
    private Timer exitCheckTimer;
    private SensorEventListener sensorListener = new FaceDownListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_new_video_images);
        LockerUtils.applyVisibility(findViewById(R.id.viewNightMode));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        gridView = (GridView) findViewById(R.id.gridview);
        this.albumThumb = (ImageView) findViewById(R.id.iv_albumThumb);
        // The thumbnail is sized at 120 px for every 480 px of the screen, using integer division,
        // for example a width of 1080 gives 1080*120/480 = 270.
        int sizeFromWidth = (LockerUtils.screenWidth * 120) / 480;
        int sizeFromHeight = (LockerUtils.screenHeight * 120) / 480;
        // Portrait layouts size the square from the width; either landscape flag set by the album
        // screen makes it use the height instead.
        if (!(NewImageAlbumActivity.landscape || NewImageAlbumActivity.reverseLandscape)) {
            albumThumb.setLayoutParams(new RelativeLayout.LayoutParams(sizeFromWidth, sizeFromWidth));
        } else {
            albumThumb.setLayoutParams(new RelativeLayout.LayoutParams(sizeFromHeight, sizeFromHeight));
        }
        ((TextView) findViewById(R.id.textView1)).setTypeface(LockerUtils.fontTypeface);
        albumNameText = (TextView) findViewById(R.id.tv_albumName);
        countText = (TextView) findViewById(R.id.tv_count);
        selectedCountText = (TextView) findViewById(R.id.tv_selected_count);
        // Loading starts before any click listener is attached, but the adapter those listeners
        // use only exists after the task finishes.
        new LoadImagesTask(getIntent().getStringExtra("albumName"))
                .execute(new Void[0]);
        findViewById(R.id.rlGetSelected).setOnClickListener(new SelectedClickListener());
        selectAllLayout = (FrameLayout) findViewById(R.id.rlSelectAll);
        deselectAllLayout = (FrameLayout) findViewById(R.id.rlDeselectAll);
        selectAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoAdapter.toggleSelectAll();
            }
        });
        deselectAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoAdapter.clearSelection();
            }
        });
        // Any exception here, such as get(0) on an empty accelerometer list, is swallowed and the
        // activity opens as normal.
        try {
            if (prefs.getBoolean("faceDown", false)) {
                selectedAction = prefs.getInt("selectedPos", 0);
                sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
                sensor = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
                sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs the MediaStore query off the main thread; onPostExecute then runs on the main thread,
     * where views may be touched.
     */
    class LoadImagesTask extends AsyncTask<Void, Void, ArrayList<MediaItem>> {
        private final String albumName;

        LoadImagesTask(String name) {
            albumName = name;
        }

        @Override
        protected ArrayList<MediaItem> doInBackground(Void... params) {
            return loadImages(albumName);
        }

        @Override
        protected void onPostExecute(ArrayList<MediaItem> imagesList) {
            albumNameText.setText(albumName);
            // For example, three images show "3 Picture(s)".
            countText.setText(imagesList.size() + " Picture(s)");
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // An empty album shows the no-image text and hides the header, the confirm button and
            // the grid, returning before the adapter is created.
            if (imagesList.size() < 1) {
                findViewById(R.id.tvNoImage).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_header).setVisibility(View.GONE);
                findViewById(R.id.rlGetSelected).setVisibility(View.GONE);
                gridView.setVisibility(View.GONE);
                return;
            }
            // The first item is the newest image because of the "datetaken DESC" order, and it
            // serves as the album thumbnail.
            com.bumptech.glide.RequestBuilder<Bitmap> thumbRequest = Glide.with(getApplicationContext())
                    .asBitmap()
                    .load(imagesList.get(0).path);
            thumbRequest = thumbRequest.centerCrop();
            thumbRequest = thumbRequest.error(getResources().getDrawable(R.drawable.error_image, null));
            thumbRequest.into(new ThumbnailTarget(albumThumb));
            // Passing this activity as the SelectionListener routes every selection change to
            // onSelectionChanged.
            photoAdapter = new ImageAlbumAdapter(NewImagePhotoActivity.this, imagesList, false, NewImagePhotoActivity.this);
            // Sets the label to "0 items(s) selected" before the grid appears.
            onSelectionChanged(0);
            gridView.setAdapter(photoAdapter);
        }

        /**
         * Overrides setResource so the loaded bitmap is shown wrapped in a rounded drawable rather
         * than as a plain bitmap.
         */
        class ThumbnailTarget extends com.bumptech.glide.request.target.BitmapImageViewTarget {
            ThumbnailTarget(ImageView view) {
                super(view);
            }

            @Override
            protected void setResource(Bitmap resource) {
                albumThumb.setImageDrawable(RoundedBitmapDrawableFactory.create(getResources(), resource));
            }
        }
    }

    /**
     * Returns the album's images newest first, reading the DATA column as the file path. A
     * failed or null query is caught, and whatever was collected so far, possibly nothing, is
     * returned.
     */
    private ArrayList<MediaItem> loadImages(String albumName) {
        ArrayList<MediaItem> result = new ArrayList<>();
        // The album name is bound to the placeholder as a selection argument; the null projection
        // returns every column.
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                "bucket_display_name = ?", new String[]{albumName}, "datetaken DESC")) {
            // moveToFirst must come before the do-while, because its body reads a row once before
            // moveToNext is checked.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    String data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    // The display name is the last path segment, for example "/sdcard/DCIM/a.jpg"
                    // gives "a.jpg".
                    result.add(new MediaItem(data, true, new File(data).getName(), true));
                } while (cursor.moveToNext());
                cursor.close();
            } else {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Called by the adapter each time the selection changes, and once directly after the adapter
     * is created.
     */
    @Override
    public void onSelectionChanged(int numSelected) {
        selectedCountText.setText(numSelected + " items(s) selected");
    }

    class SelectedClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // With nothing selected, the user gets a toast and the activity stays open with no
            // result set.
            ArrayList<String> selectedPaths = photoAdapter.getSelectedPaths();
            if (selectedPaths.isEmpty()) {
                Toast.makeText(NewImagePhotoActivity.this, "must select atleast One Image", Toast.LENGTH_LONG).show();
                return;
            }
            Intent sendIntent = new Intent();
            sendIntent.putExtra("paths", selectedPaths);
            // The caller reads the "paths" list only on RESULT_OK.
            setResult(RESULT_OK, sendIntent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops a pending exit check from finishing activities after this one is
        // destroyed.
        if (exitCheckTimer != null)
            exitCheckTimer.cancel();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Sets the exit animation used when this activity leaves the foreground.
        overridePendingTransition(0, R.anim.exit);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Registers again the listener that onStop removed; sensorManager is only set when the
        // "faceDown" preference was on in onCreate.
        try {
            if (sensorManager != null) {
                sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception e) {
        }
        overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            if (sensorManager != null) {
                sensorManager.unregisterListener(sensorListener);
            }
        } catch (Exception e) {
        }
        // Any exit check still pending from an earlier stop is cancelled before a new one is
        // scheduled.
        if (telephonyManager != null) {
            if (exitCheckTimer != null)
                exitCheckTimer.cancel();
            exitCheckTimer = new Timer();
            // Checking one second later lets a switch to another screen of this app bring the
            // package back to the foreground first, so only leaving the app or a call closes the
            // screens.
            exitCheckTimer.schedule(new ExitCheckTask(), 1000);
        }
    }

    /**
     * Runs on the Timer's own thread, not the main thread. Both checks are independent and can
     * both run in one pass. An exception from any step, such as a null static instance, ends the
     * run silently and skips the remaining calls.
     */
    class ExitCheckTask extends TimerTask {
        @Override
        public void run() {
            try {
                if (LockerUtils.isInCall(telephonyManager) || (!LockerUtils.getForegroundPackage(getApplicationContext()).equals(getPackageName()))) {
                    MainActivity.instance.finish();
                    NewImageAlbumActivity.instance.finish();
                    ImportActivity.instance.finish();
                    finish();
                }
                if (!LockerUtils.isScreenOn(powerManager)) {
                    // With the screen off, Calculator_Activity is started before the other screens
                    // are closed, so it is what shows when the user returns.
                    startActivity(new Intent(getApplicationContext(), Calculator_Activity.class));
                    MainActivity.instance.finish();
                    NewImageAlbumActivity.instance.finish();
                    ImportActivity.instance.finish();
                    finish();
                }
            } catch (Exception e) {
            }
        }
    }

    class FaceDownListener implements SensorEventListener {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            try {
                // For an accelerometer, values[2] is the acceleration along the z axis in m/s²,
                // about -9.8 when the screen faces the ground.
                float zAxis = event.values[2];
                // z-axis gravity between -10 and -9 means the device lies face down; act only once
                if ((zAxis <= 9.0f || zAxis >= 10.0f)
                        && zAxis > -10.0f && zAxis < -9.0f
                        && !triggered) {
                    // Set before the action runs, so further sensor events cannot repeat it, and
                    // it stays true even if the action throws.
                    triggered = true;
                    if (selectedAction == 1) {
                        // The package comes from the "Package_Name" preference and is passed on
                        // unchanged, even when it is null.
                        LockerUtils.launchApp(getApplicationContext(), getPackageManager(), prefs.getString("Package_Name", null));
                    }
                    if (selectedAction == 2) {
                        url = prefs.getString("URL_Name", null);
                        // Opens the saved "URL_Name" with a VIEW intent.
                        startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                    }
                    if (selectedAction == 0) {
                        // A MAIN intent in the HOME category, started with FLAG_ACTIVITY_NEW_TASK,
                        // brings up the home screen over this activity.
                        Intent i = new Intent("android.intent.action.MAIN");
                        i.addCategory("android.intent.category.HOME");
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    }
                }
            } catch (Exception e) {
            }

        }
    }
}
