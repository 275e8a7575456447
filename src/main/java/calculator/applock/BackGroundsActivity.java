/*
 * Lets the user pick the lock-screen background from a grid that lists the bundled images in the
 * asset folder "bg" first, then the files saved under the app's BackGround folder. Choosing a
 * local entry decodes a bitmap sized to the screen width and the screen height less 100 pixels.
 * SaveBackgroundTask then writes it to files/lock_bg.jpg off the main thread and closes the screen
 * on success. An entry not marked local is downloaded through FileDownloader first;
 * BackgroundDownloadListener then rewrites that entry in place and the user selects it again. A
 * gallery pick goes through CropBgActivity, and the crop result closes this screen in
 * onActivityResult.
 */
package calculator.applock;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import ads.AdBannerLoader;

import app.gallery.BackgroundAdapter;

import teltaza.timerlock.secretphotovideolocker.R;

import teltaza.timerlock.secretphotovideolocker.LockerUtils;
import app.gallery.BackgroundItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class BackGroundsActivity extends Activity implements AdapterView.OnItemClickListener {
    /**
     * Asset folder name, set to "bg" in onCreate and also passed to BackgroundAdapter.
     */
    String assetDir;
    /**
     * Absolute path of files/BackGround; BackgroundDownloadListener builds a downloaded entry's
     * new path from it.
     */
    String bgDir;
    BackgroundAdapter adapter;
    SharedPreferences prefs;
    /**
     * Taken from the fromLock extra of the starting intent. It hides the gallery button, and it
     * makes a successful save return RESULT_OK instead of showing a second toast.
     */
    boolean fromLock;
    /**
     * Index into list of the entry being downloaded, set by onItemClick just before the download
     * starts and read back by the download listener.
     */
    private int selectedPos;
    /**
     * Grid contents in display order, assets before saved files, so the position given to
     * onItemClick indexes straight into it.
     */
    ArrayList<BackgroundItem> list = new ArrayList<BackgroundItem>();
    private FileDownloader.DownloadListener downloadListener = new BackgroundDownloadListener();
    private AdCallback adCallback = new NoOpAdCallback();
    ArrayList<String> localItems = new ArrayList<String>();

    /**
     * Resolves a content Uri through the MediaStore _data column and reads only the first row. A
     * null Uri gives null, and a query that returns no cursor falls back to the Uri's own path. A
     * missing column throws, which onActivityResult catches.
     */
    public String getPathFromUri(Uri contentUri) {
        if (contentUri == null) {
            return null;
        } else {
            String[] proj = new String[]{"_data"};
            Cursor cursor = managedQuery(contentUri, proj, null, null, null);
            if (cursor == null) {
                return contentUri.getPath();
            } else {
                int column_index = cursor.getColumnIndexOrThrow("_data");
                cursor.moveToFirst();
                return cursor.getString(column_index);
            }
        }
    }

    /**
     * The task holds the bitmap until doInBackground compresses it, so this returns before
     * anything is written.
     */
    public void saveLockBackground(Bitmap bitmap) {
        new SaveBackgroundTask(bitmap).execute();
    }

    /**
     * Request 1001 is the gallery pick and 5565 is the crop screen. A successful
     * pick hands the path to CropBgActivity and returns early. If that throws, control falls
     * through to show the error toast and finish.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String msg;
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == 1001 && data != null) {
            // Set before the try so that, if the crop launch throws, control falls through to the
            // toast below with this message.
            msg = "Error setting gallry background\n try again";
            try {
                String path = getPathFromUri(data.getData());
                Intent intent2 = new Intent(getApplicationContext(), CropBgActivity.class);
                intent2.putExtra("path", path);
                startActivityForResult(intent2, 5565);
                return;
            } catch (Exception e) {
            }
        } else {
            // Any other request, a cancelled pick or crop, or a pick with no data leaves the
            // screen open with no message.
            if (requestCode != 5565 || resultCode != RESULT_OK) {
                return;
            }
            msg = "Lock Background has been set";
        }
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back_grounds);
        AdBannerLoader.loadBanner(this, (FrameLayout) findViewById(R.id.ll_adView));
        this.prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        this.prefs.edit();
        Boolean.valueOf(this.prefs.getBoolean("is_touch", false));
        Boolean.valueOf(this.prefs.getBoolean("isPattern22", false));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.fromLock = getIntent().getBooleanExtra("fromLock", false);

        LockerUtils.applyVisibility(findViewById(R.id.viewNightMode));

        // The screen size goes into static LockerUtils fields, which onItemClick later passes as
        // the decode target.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        LockerUtils.screenWidth = dm.widthPixels;
        LockerUtils.screenHeight = dm.heightPixels;
        this.assetDir = "bg";
        TextView textView = (TextView) findViewById(R.id.textView1);
        GridView gv = (GridView) findViewById(R.id.gridView1);
        // A failed asset listing is only logged; the grid then shows saved files alone.
        try {
            String[] files = getAssets().list(this.assetDir);
            for (String file : files) {
                this.list.add(new BackgroundItem("file:///android_asset/" + this.assetDir + "/" + file, null, true));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The folder is created when absent so that it exists before listFiles. Each saved file
        // found is added after the assets and marked local.
        this.bgDir = getFilesDir().getAbsolutePath() + "/BackGround";
        File dir = new File(this.bgDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        for (File file2 : dir.listFiles()) {
            this.localItems.add(file2.getAbsolutePath());
            this.list.add(new BackgroundItem(file2.getAbsolutePath(), null, true));
        }
        this.adapter = new BackgroundAdapter(this, this.list, this.assetDir);
        gv.setAdapter(this.adapter);
        gv.setOnItemClickListener(this);
        // The builder is constructed for its own effects with the no-op callback, and the result
        // is not kept.
        new AppGroupBuilder(this, "applock", this.adCallback);
        findViewById(R.id.rlBack).setOnClickListener(new BackClickListener());
        // When opened from the lock screen, the gallery button is hidden. Only bundled
        // and saved backgrounds can be picked then.
        if (this.fromLock) {
            findViewById(R.id.rlBtnGallery).setVisibility(View.GONE);
        } else {
            findViewById(R.id.rlBtnGallery).setOnClickListener(new PickImageClickListener());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        BackgroundItem backgroundItem = this.list.get(position);
        // Local entries are applied at once; any other entry is downloaded and must be tapped
        // again to apply.
        if (backgroundItem.local) {
            Bitmap bitmap;
            if (backgroundItem.path.contains("android_asset")) {
                bitmap = LockerUtils.decodeSampledAssetBitmap(getApplicationContext(), this.list.get(position).path.replace("file:///android_asset/", ""), LockerUtils.screenWidth, LockerUtils.screenHeight - 100);
            } else {
                bitmap = LockerUtils.loadFileBitmap(backgroundItem.path, LockerUtils.screenWidth, LockerUtils.screenHeight - 100);
            }
            saveLockBackground(bitmap);
            return;
        }
        // Remembered so the listener can find this entry again when the download completes.
        this.selectedPos = position;
        FileDownloader fileDownloader = new FileDownloader(this, this.downloadListener);
        fileDownloader.startDownload(backgroundItem.path);
    }

    /**
     * Writes the bitmap as a full-quality JPEG to files/lock_bg.jpg, replacing any earlier one.
     * If the write fails, an error toast appears and the screen stays open.
     */
    class SaveBackgroundTask extends AsyncTask<Void, Void, Void> {
        private final Bitmap bitmap;
        /**
         * Stays false when compress returns false or the file cannot be opened, and onPostExecute
         * reports that as an error.
         */
        private boolean saved;

        SaveBackgroundTask(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        protected void onPreExecute() {
            Toast.makeText(BackGroundsActivity.this, "Saving..", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Try-with-resources closes the stream; a failure opening or closing the file is only
            // logged, and saved keeps whatever value it had.
            try (FileOutputStream out = new FileOutputStream(new File(BackGroundsActivity.this.getFilesDir() + "/lock_bg.jpg"))) {
                this.saved = this.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (!this.saved) {
                Toast.makeText(BackGroundsActivity.this, "Error setting background\n try again", Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(BackGroundsActivity.this, "Lock Background has been set", Toast.LENGTH_LONG).show();
            // From the lock screen the caller gets RESULT_OK; otherwise a second toast is shown.
            // Both paths then finish.
            if (BackGroundsActivity.this.fromLock) {
                BackGroundsActivity.this.setResult(RESULT_OK, new Intent());
            } else {
                Toast.makeText(BackGroundsActivity.this.getApplicationContext(), "Applock background changed", Toast.LENGTH_LONG).show();
            }
            BackGroundsActivity.this.finish();
        }

    }

    class BackClickListener implements View.OnClickListener {
        BackClickListener() {
        }

        @Override
        public void onClick(View v) {
            BackGroundsActivity.this.onBackPressed();
        }
    }

    class PickImageClickListener implements View.OnClickListener {
        PickImageClickListener() {
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            BackGroundsActivity.this.startActivityForResult(intent, 1001);
        }
    }

    class BackgroundDownloadListener implements FileDownloader.DownloadListener {

        @Override
        public void onDownloadComplete() {
            // Turns the downloaded entry into a local one at bgDir plus the last name segment of
            // its old path, e.g. a path ending in /img/x.jpg becomes bgDir/x.jpg. Its bitmap is
            // cleared before the grid is refreshed.
            BackgroundItem backgroundItem = BackGroundsActivity.this.list.get(BackGroundsActivity.this.selectedPos);
            backgroundItem.local = true;
            backgroundItem.path = BackGroundsActivity.this.bgDir + "/" + new File(backgroundItem.path).getName();
            backgroundItem.bitmap = null;
            BackGroundsActivity.this.adapter.notifyDataSetChanged();
            Toast.makeText(BackGroundsActivity.this.getApplicationContext(), "Select again to apply background", Toast.LENGTH_LONG).show();
        }

        /**
         * Download errors are ignored, so the entry stays non-local and another tap starts a new
         * download.
         */
        @Override
        public void onDownloadError() {
        }
    }

    class NoOpAdCallback implements AdCallback {
        NoOpAdCallback() {

        }
    }

    @Override
    protected void onPause() {
        overridePendingTransition(android.R.anim.fade_in, R.anim.slideout);
        super.onPause();
    }

    @Override
    protected void onResume() {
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
    }
}
