/*
 * Runs the vault's browsing screen, which lists the folders and files inside
 * LockerUtils.currentFolder, a directory under the app's internal files dir, and opens, selects,
 * deletes, moves, imports or restores them. loadItems scans that folder on a background thread
 * into the static items list and then binds a new ItemAdapter to the grid or list view. Folder
 * clicks and back presses change currentFolder and call loadItems again. Long click enters
 * selection mode, and the delete and restore buttons hand adapter.getSelectedItems to AsyncTasks
 * that touch files in the background and drop entries from items in onPostExecute.
 */
package teltaza.timerlock.secretphotovideolocker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import ads.AdBannerLoader;

import app.gallery.DirectoryAdapter;
import app.gallery.ItemAdapter;

import calculator.applock.ListApplicationActivity;
import calculator.applock.NumberProgressBar;

import teltaza.timerlock.secretphotovideolocker.ui.LauncherActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as its own item click, item long-click and animation listener. The three animation
 * callbacks at the end of the class are empty, so the animations registered with this listener in
 * onCreate trigger nothing here.
 */
@SuppressLint("NewApi")
public class MainActivity extends Activity
        implements OnItemClickListener, OnItemLongClickListener,
        AnimationListener {

    /**
     * Public and static. loadItems assigns a new list on every scan, so a reference taken before a
     * reload keeps the old contents. The tasks below remove entries only in onPostExecute, on the
     * UI thread, and follow each removal with notifyDataSetChanged.
     */
    public static ArrayList<HiddenItem> items = new ArrayList<HiddenItem>();
    /**
     * Set in onCreate to the newest instance. Intents, animations and the rating prompt use it as
     * their Context.
     */
    public static MainActivity instance;
    private InterstitialAd fbInterstitial;
    FrameLayout gridStyleButton;
    FrameLayout listStyleButton;
    ListView listView;
    GridView gridView;
    ItemAdapter adapter;
    /**
     * Read from "appUse" in onCreate. onDestroy stores it plus one, so the saved value grows by
     * one per destroyed instance that had an editor.
     */
    int appUseCount;
    /**
     * Set by the first face-down reading and never cleared in this class, so one instance reacts
     * to face-down at most once.
     */
    boolean faceDownTriggered;
    SharedPreferences.Editor prefsEditor;
    /**
     * Copy of items, refilled after each scan. It is cleared together with items whenever an
     * import, move or note screen returns OK.
     */
    ArrayList<HiddenItem> cachedItems = new ArrayList<HiddenItem>();
    /**
     * List built by the latest scanFolder call. doInBackground assigns it to items, so after a
     * scan both fields point at the same list.
     */
    ArrayList<HiddenItem> loadedItems;
    /**
     * Scratch field that scanFolder sets to each entry in turn. After a scan it holds the last
     * entry of the listing.
     */
    File selectedFile;
    /**
     * True from enterSelectionMode until exitSelectionMode. onBackPressed checks it first, so back
     * leaves selection mode before it leaves the folder.
     */
    boolean selectionMode;
    FrameLayout cancelButton;
    FrameLayout infoButton;
    FrameLayout restoreButton;
    RelativeLayout headerLayout;
    RelativeLayout headerEditLayout;
    RelativeLayout addButtonLayout;
    ImageButton addButton;
    FrameLayout deleteButton;
    /**
     * Mirrors preference "isGrid". It decides which of gridView and listView loadItems binds, and
     * which style button is offered.
     */
    boolean gridMode;
    /**
     * One listener serves both radio groups of the sort popup, and it tells them apart by the
     * checked id.
     */
    RadioGroup.OnCheckedChangeListener sortListener = new SortChangeListener();
    PopupWindow sortPopup;
    String currentPath;
    /**
     * Loaded from "isNewFirst", with oldest first as the default. sortByDate reads it at compare
     * time, so changing it affects the next sort.
     */
    boolean newestFirst;
    /**
     * Loaded from "foldersFirst", with true as the default. Both scanFolder and SortChangeListener
     * use it to choose which group goes first.
     */
    boolean foldersFirst;
    PowerManager powerManager;
    TelephonyManager telephonyManager;
    /**
     * Created in onStop, which first cancels the previous timer, and cancelled in onDestroy. At
     * most one LockCheckTask is pending at a time.
     */
    Timer lockCheckTimer;
    View nightModeView;
    /**
     * Set true only when a folder is entered by click, and set false on back navigation. As a
     * result, loadItems plays the enter animation only when going down a level.
     */
    boolean animateTransition;
    String url;
    SharedPreferences prefs;
    SensorManager sensorManager;
    Sensor sensor;
    /**
     * Copied from "selectedPos". 0 goes to the home screen, 1 launches the saved package, 2 opens
     * the saved URL, and any other value does nothing.
     */
    public int faceDownAction;
    TextView emptyText;

    private Dialog exitDialog;
    private ProgressDialog adProgressDialog;
    /**
     * Intent that starts once the Facebook interstitial is dismissed or fails. The add button sets
     * it before it loads the ad.
     */
    private Intent pendingIntent;
    private com.google.android.gms.ads.InterstitialAd adMobInterstitial;

    /**
     * Name of the vault root folder. onBackPressed compares the current folder name with it to
     * choose between the exit dialog and going up one level. onCreate and loadItems build the same
     * name inline.
     */
    private String lockerFolderName = "locker" + 1762;

    /**
     * Builds the AdMob interstitial with the unit id from LauncherActivity.adConfig, so that
     * config must be set before onCreate runs. The listener's a() calls requestAdMobAd again, and
     * its other overrides add nothing. requestAdMobAd and showAdMobInterstitial both skip while
     * the field is still null.
     */
    private void initAdMobInterstitial(Context context) {
        adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(context);
        adMobInterstitial.setAdUnitId(LauncherActivity.adConfig.getAdMobInter());
        adMobInterstitial.setAdListener(new AdListener() {
            @Override
            public void a() {
                requestAdMobAd();
            }

            @Override
            public void d() {
            }

            @Override
            public void e() {
            }

            @Override
            public void onAdFailedToLoad(int errCode) {
                super.onAdFailedToLoad(errCode);
            }
        });
    }

    /**
     * Empties a directory depth first. A subdirectory's children are removed before the
     * subdirectory itself, because File.delete does not remove a non-empty directory. The
     * directory passed in is left for the caller to delete, and it must be a directory that can be
     * listed.
     */
    private void deleteRecursive(File fileOrDirectory) {
        for (File child : fileOrDirectory.listFiles()) {
            if (child.isDirectory())
                deleteRecursive(child);
            child.delete();
        }
    }

    private void updateEmptyView() {
        if (adapter.getCount() < 1) {
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(getResources().getString(
                    R.string.add_files_string));
        }
    }

    /**
     * Moves one file out of the vault by swapping the LockerUtils.currentFolder prefix of its path for
     * LockerUtils.restoreFolder. Example: with currentFolder ".../files/locker1762/Trip" and restoreFolder
     * "/sdcard/D", ".../files/locker1762/Trip/a.jpg" goes to "/sdcard/D/a.jpg". Both statics must
     * be set before this runs.
     */
    private void moveFile(File oldFile) {
        String filePath = oldFile.getAbsolutePath();
        String fileName = oldFile.getName().toLowerCase();
        // lastIndexOf gives -1 when the name has no dot, so ext becomes the whole name. For
        // example, "notes" yields "notes" and therefore no MIME type.
        String ext = fileName.substring(fileName.lastIndexOf(".") + 1,
                fileName.length());
        // Stays empty unless the extension is a known image or video. Only those types, whose
        // length is over 2, get the MediaStore call after the move.
        String mType = "";

        if (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png")
                || ext.equals("gif")) {
            mType = "image/*";
        } else if (ext.equals("mp4") || ext.equals("3gp")
                || ext.equals("avi") || ext.equals("mkv")
                || ext.equals("wmv"))
            mType = "video/*";
        else if (ext.equals("txt"))
            mType = "";

        String newFilePath = filePath.replace(LockerUtils.currentFolder,
                LockerUtils.restoreFolder);
        File newFile = new File(newFilePath);
        // Creates any missing parent folders, so a file from a nested vault folder lands in a
        // matching nested folder under restoreFolder.
        if (!newFile.getParentFile().exists())
            newFile.getParentFile().mkdirs();

        // A rename is tried first. It can fail, for example when moving between file systems such
        // as internal and external storage, and in that case the bytes are copied and the source
        // is deleted.
        if (!oldFile.renameTo(newFile)) {
            try (InputStream in = new FileInputStream(oldFile);
                 OutputStream out = new FileOutputStream(newFile)) {
                byte[] buf = new byte[1024];
                in.available();
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }

                out.flush();
                out.close();
                in.close();
                // When delete reports failure, LockerUtils.deleteQuietly gets a second try at
                // removing the source.
                if (!oldFile.delete()) {
                    LockerUtils.deleteQuietly(oldFile);
                }

                if (mType.length() > 2)
                    LockerUtils.removeFromMediaStore(getApplicationContext(),
                            newFile, mType);
            } catch (Exception e) {
                // When the stream copy throws, LockerUtils.moveFile is the fallback. If that
                // throws IOException as well, the source stays in the vault, and RestoreItemTask
                // notices this because the item path still exists.
                try {
                    LockerUtils.moveFile(oldFile, newFile);
                    if (mType.length() > 2)
                        LockerUtils.removeFromMediaStore(getApplicationContext(),
                                newFile, mType);
                } catch (IOException exc) {
                }
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_main);
        // Called right after setContentView. The exit dialog is built once here and reused by
        // onBackPressed at the vault root.
        createExitDialog();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        AdBannerLoader.loadBanner(this, (FrameLayout) findViewById(R.id.adMobView));
        FirebaseAnalytics.getInstance(this);
        // Shown while the Facebook interstitial loads. The loaded, error and dismissed callbacks
        // each dismiss it.
        adProgressDialog = new ProgressDialog(this);
        adProgressDialog.setMessage("Ads Loading Please Wait....");
        initAdMobInterstitial(this);
        requestAdMobAd();

        fabScaleUp = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.fab_scale_up);
        fabScaleDown = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.fab_scale_down);
        fadeIn = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.abc_fade_in);
        fadeOut = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.abc_fade_out);
        fabScaleUp.setAnimationListener(this);
        fadeOut.setAnimationListener(this);
        fabScaleDown.setAnimationListener(this);
        fadeIn.setAnimationListener(this);


        // Defaults when the keys are absent: list view, oldest first, and folders before files.
        prefs = PreferenceManager
                .getDefaultSharedPreferences(MainActivity.this);
        gridMode = prefs.getBoolean("isGrid", false);
        newestFirst = prefs.getBoolean("isNewFirst", false);
        foldersFirst = prefs.getBoolean("foldersFirst", true);

        prefsEditor = prefs.edit();
        instance = MainActivity.this;
        nightModeView = findViewById(R.id.viewNightMode);
        LockerUtils.applyVisibility(nightModeView);
        emptyText = (TextView) findViewById(R.id.textView2);
        emptyText.setVisibility(View.VISIBLE);

        TextView titleText = (TextView) findViewById(R.id.textView1);
        titleText.setTypeface(LockerUtils.fontTypeface);
        TextView selText = (TextView) findViewById(R.id.textView3);
        selText.setTypeface(LockerUtils.fontTypeface);
        appUseCount = prefs.getInt("appUse", 0);
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Clears the adapter-wide selection flag, so a new screen starts outside selection mode.
        ItemAdapter.selectionActive = false;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Screen height and width in pixels are stored in LockerUtils.screenHeight and
        // LockerUtils.screenWidth.
        LockerUtils.screenHeight = metrics.heightPixels;
        LockerUtils.screenWidth = metrics.widthPixels;
        headerLayout = (RelativeLayout) findViewById(R.id.header);

        addButtonLayout = (RelativeLayout) findViewById(R.id.rl_addBtn);
        headerEditLayout = (RelativeLayout) findViewById(R.id.header_edit);
        // currentFolder is static and can survive from an earlier instance. Only when it is unset
        // does the screen start at the vault root in internal storage.
        if (LockerUtils.currentFolder == null) {
            LockerUtils.currentFolder = getFilesDir() + "/locker" + 1762;
        }

        // Creates the vault root on first run, so that scanFolder has a directory to list.
        File home = new File(LockerUtils.currentFolder);
        if (!home.exists())
            home.mkdirs();

        addButton = (ImageButton) findViewById(R.id.add_btn);
        gridStyleButton = (FrameLayout) findViewById(R.id.grid_style);
        listStyleButton = (FrameLayout) findViewById(R.id.list_style);

        calcButton = (FrameLayout) findViewById(R.id.rlCalc);
        settingsButton = (FrameLayout) findViewById(R.id.rlSetting);
        sortButton = (FrameLayout) findViewById(R.id.rlSort);
        cancelButton = (FrameLayout) findViewById(R.id.rlCancel);
        restoreButton = (FrameLayout) findViewById(R.id.rlRestore);
        moveButton = (FrameLayout) findViewById(R.id.rlMove);
        deleteButton = (FrameLayout) findViewById(R.id.rlDelete);
        infoButton = (FrameLayout) findViewById(R.id.rlInfo);
        appLockButton = (ImageButton) findViewById(R.id.btn_applock);

        listView = (ListView) findViewById(R.id.listView1);
        listView.setOnItemClickListener(this);
        // Scrolling down, where the first visible row grows, hides the add and app-lock buttons,
        // and scrolling back up shows them. For example, going from 3 to 5 hides them, 5 to 4
        // shows them, and an unchanged index leaves them as they are.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                if (lastFirstVisibleItem < firstVisibleItem) {
                    addButton.setVisibility(View.GONE);
                    appLockButton.setVisibility(View.GONE);
                }
                if (lastFirstVisibleItem > firstVisibleItem) {
                    addButton.setVisibility(View.VISIBLE);
                    appLockButton.setVisibility(View.VISIBLE);
                }
                lastFirstVisibleItem = firstVisibleItem;
            }
        });
        gridView = (GridView) findViewById(R.id.gridView1);
        gridView.setOnItemClickListener(this);
        // Uses the same hide-and-show rule as the list view and shares the same
        // lastFirstVisibleItem field with it.
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                if (lastFirstVisibleItem < firstVisibleItem) {
                    addButton.setVisibility(View.GONE);
                    appLockButton.setVisibility(View.GONE);
                }
                if (lastFirstVisibleItem > firstVisibleItem) {
                    addButton.setVisibility(View.VISIBLE);
                    appLockButton.setVisibility(View.VISIBLE);
                }
                lastFirstVisibleItem = firstVisibleItem;
            }
        });
        // Only the grid gets a long-click listener here. loadItems later sets both listeners on
        // whichever view it binds, including the list.
        gridView.setOnItemLongClickListener(this);

        // Only the button for the other style is visible: the list button in grid mode, otherwise
        // the grid button.
        if (gridMode) {
            listStyleButton.setVisibility(View.VISIBLE);
            gridStyleButton.setVisibility(View.GONE);
        } else {
            gridStyleButton.setVisibility(View.VISIBLE);
            listStyleButton.setVisibility(View.GONE);
        }
        loadItems();
        // When preference "isNew" is true, the intruder screen opens on top right away. This class
        // never writes that key.
        boolean firstRun = prefs.getBoolean("isNew", false);
        if (firstRun) {
            Intent myIntent = new Intent(getApplicationContext(),
                    AppIntruderActivity.class);
            startActivity(myIntent);
        }
        try {
            // With "faceDown" on, the first accelerometer gets the listener. get(0) throws on a
            // device that lists none, and the empty catch then skips registration.
            if (prefs.getBoolean("faceDown", false)) {
                faceDownAction = prefs.getInt("selectedPos", 0);
                sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
                sensor = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
                sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception ex) {
        }

        addButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Import goes through the Facebook interstitial. The progress dialog shows,
                // pendingIntent is set, and ImportActivity starts from the ad's dismissed or error
                // callback with request code 98794.
                adProgressDialog.show();
                pendingIntent = new Intent(getApplicationContext(), ImportActivity.class);
                loadFacebookInterstitial();
            }
        });

        sortButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showSortPopup();
            }
        });

        settingsButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Settings opens first. The AdMob interstitial then shows only if one is already
                // loaded.
                startActivity(new Intent(getApplicationContext(),
                        SettingActivity.class));
                overridePendingTransition(R.anim.activitychange,
                        android.R.anim.fade_out);
                showAdMobInterstitial();
            }
        });

        cancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                exitSelectionMode();
            }
        });

        deleteButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Asks for confirmation in a custom dialog. The selection is read only when
                // confirm is pressed, inside ConfirmDeleteListener.
                final Dialog dialog = new Dialog(MainActivity.this,
                        R.style.MyAlertDialogStyle);
                LayoutInflater inflater = getLayoutInflater();
                View view = inflater.inflate(R.layout.delete_dialog, null);
                TextView hText = (TextView) view.findViewById(R.id.textView1);
                hText.setTypeface(LockerUtils.fontTypeface);
                TextView dText = (TextView) view
                        .findViewById(R.id.tv_dialogText);
                dText.setTypeface(LockerUtils.fontTypeface);
                dialog.setContentView(view);

                View confirmBtn = view.findViewById(R.id.rlConfirm);
                confirmBtn.setOnClickListener(new ConfirmDeleteListener(dialog));

                View cancelBtn = view.findViewById(R.id.rlCancel);
                cancelBtn.setOnClickListener(new CancelClickListener(dialog));

                dialog.show();
            }
        });

        restoreButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // restoreFolder is static and defaults to a folder named after the app at the root
                // of external storage. The list built below holds that one destination.
                if (LockerUtils.restoreFolder == null)
                    LockerUtils.restoreFolder = Environment
                            .getExternalStorageDirectory()
                            + "/"
                            + getResources().getString(R.string.app_name);
                ArrayList<String> folderNames = new ArrayList<String>();
                ArrayList<String> folderPaths = new ArrayList<String>();
                folderNames.add("Calculator folder (internal memory)");
                folderPaths.add(LockerUtils.restoreFolder);

                File[] dirs = ContextCompat.getExternalFilesDirs(getApplicationContext(),
                        "Calculator");
                if (dirs != null) {
                    int dirCount = dirs.length;
                }

                final Dialog restoreDialog = new Dialog(MainActivity.this,
                        R.style.MyAlertDialogStyle);
                LayoutInflater inflater = getLayoutInflater();
                View view = inflater.inflate(R.layout.dialog_restore_chooser,
                        null);
                TextView dialogTitle = (TextView) view
                        .findViewById(R.id.textView1);
                dialogTitle.setTypeface(LockerUtils.fontTypeface);
                ListView folderListView = (ListView) view
                        .findViewById(R.id.lvDirs);
                // DirectoryAdapter gets names and paths as parallel lists. RestoreFolderListener
                // maps the clicked position back to folderPaths, so both lists must stay the same
                // length and in the same order.
                folderListView.setAdapter(new DirectoryAdapter(folderNames,
                        folderPaths, getApplicationContext()));
                folderListView
                        .setOnItemClickListener(new RestoreFolderListener(
                                restoreDialog, folderPaths));

                restoreDialog.setContentView(view);
                restoreDialog.show();
            }
        });


        appLockButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.instance,
                        ListApplicationActivity.class));
                showAdMobInterstitial();
            }
        });

        calcButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finishes this screen before starting TimeClockActivity6, so it is no longer
                // waiting in the back stack.
                MainActivity.this.finish();

                MainActivity.this.startActivity(new Intent(MainActivity.instance, TimeClockActivity6.class));
                MainActivity.this.overridePendingTransition(R.anim.shrink_to_middle,
                        R.anim.grow_from_middle);
            }
        });

        moveButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The selected paths travel as a string list extra. The result comes back with
                // code 9510, which leaves selection mode and rescans the folder.
                ArrayList<String> paths = adapter.getSelectedPaths();
                if (paths.size() > 0) {
                    Intent startMoveActivityIntent = new Intent(MainActivity.this.getApplicationContext(), MoveFileActivity.class);
                    startMoveActivityIntent.putExtra("filePaths", paths);
                    startActivityForResult(startMoveActivityIntent, 9510);
                } else
                    showToast("Select atleast one item");

            }
        });

        infoButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                LockerUtils.showWelcomeDialog(MainActivity.this, prefsEditor);
            }
        });

        gridStyleButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switching style saves the choice, sets the static row layout before building a
                // new adapter, binds that adapter to the view being shown, and drops any
                // selection.
                gridMode = true;
                prefsEditor.putBoolean("isGrid", gridMode);
                prefsEditor.commit();
                ItemAdapter.itemLayout = R.layout.raw_item_grid;

                ItemAdapter.selectionActive = false;
                listStyleButton.setVisibility(View.VISIBLE);
                gridStyleButton.setVisibility(View.GONE);
                adapter = new ItemAdapter(MainActivity.this, items, false);
                gridView.setAdapter(adapter);
                gridView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);

            }
        });

        listStyleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the grid switch: it saves list mode, uses the list row layout, and
                // swaps which view and which style button are visible.
                gridMode = false;
                prefsEditor.putBoolean("isGrid", gridMode);
                prefsEditor.commit();
                ItemAdapter.itemLayout = R.layout.raw_item_list;
                ItemAdapter.selectionActive = false;
                listStyleButton.setVisibility(View.GONE);
                gridStyleButton.setVisibility(View.VISIBLE);
                adapter = new ItemAdapter(MainActivity.this, items, false);
                listView.setAdapter(adapter);
                listView.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Deletes one item's file or folder tree in the background and then removes the item from
     * items. It is started through deleteItem with an index into items. Its dialog uses the
     * horizontal style but receives no progress updates.
     */
    public class DeleteItemTask extends AsyncTask<Void, Void, Void> {

        HiddenItem item;
        ProgressDialog progressDialog;

        public DeleteItemTask(HiddenItem item) {
            this.item = item;
        }

        @Override
        protected Void doInBackground(Void... params) {
            File f = new File(item.path);
            // A folder is emptied first, so the single delete that follows can remove either the
            // folder or the plain file.
            if (f.isDirectory())
                deleteRecursive(f);

            f.delete();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // Errors from dismissing the dialog are ignored, so the list update below still
                // runs.
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            } catch (Exception ex) {
            }
            // The shared list the adapter reads changes here, on the UI thread, as it is told.
            items.remove(item);
            adapter.notifyDataSetChanged();
            updateEmptyView();
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setTitle("Please wait...");
            progressDialog
                    .setMessage("It takes a while, depending on file size");
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();
            super.onPreExecute();
        }
    }

    /**
     * Deletes every item of the given selection in order. After each item it reports the count
     * done as progress against a maximum equal to the selection size, so after the second of five
     * items the bar reads 2 of 5.
     */
    class DeleteItemsTask extends AsyncTask<Void, Integer, Void> {
        ArrayList<HiddenItem> items;
        ProgressDialog progressDialog;

        public DeleteItemsTask(ArrayList<HiddenItem> items) {
            this.items = items;
        }

        @Override
        protected Void doInBackground(Void... params) {
            int itemIndex = 0;

            for (HiddenItem item : items) {

                File f = new File(item.path);
                if (f.isDirectory())
                    deleteRecursive(f);

                f.delete();
                itemIndex++;
                publishProgress(itemIndex);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            } catch (Exception ex) {
            }
            // The shared list the adapter reads changes here, on the UI thread. The items field of
            // this task shadows it, so it has to be qualified as MainActivity.items.
            MainActivity.items.removeAll(items);
            // Leaving selection mode clears the adapter's checked rows before the shortened list
            // is drawn again.
            exitSelectionMode();
            adapter.notifyDataSetChanged();
            updateEmptyView();
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setTitle("Please wait...");
            progressDialog
                    .setMessage("It takes a while, depending on file size");
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();
            // The maximum is the item count, so the values 1 to n that publishProgress sends fill
            // the bar exactly.
            progressDialog.setMax(items.size());
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progressDialog.setProgress(values[0]);
            super.onProgressUpdate(values);
        }
    }

    /**
     * Restores one item, chosen by position through restoreItem, by way of moveFile. restoreFolder
     * must therefore already point at a destination when it runs.
     */
    class RestoreItemTask extends AsyncTask<Void, String, File> {
        int fileCount;
        HiddenItem item;
        ProgressDialog progressDialog;
        String mimeType;

        public RestoreItemTask(HiddenItem item) {
            this.item = item;
            // Runs on the thread that builds the task and walks the whole tree before execute is
            // called.
            countFiles(new File(item.path));
        }

        /**
         * Counts every entry below dir, folders included. A folder holding two photos and a
         * subfolder with one video counts 4. A plain file has no listing and adds 0.
         */
        private void countFiles(File dir) {
            File[] files = dir.listFiles();
            if (files != null)
                for (File file : files) {
                    fileCount++;
                    if (file.isDirectory())
                        countFiles(file);
                }
        }


        /**
         * Works depth first: a subfolder's files are moved before the emptied subfolder is
         * deleted. Files go through moveFile, which rebuilds the same folder structure under
         * restoreFolder.
         */
        private void restoreFiles(File dir) {
            for (File file : dir.listFiles()) {

                if (file.isDirectory()) {
                    restoreFiles(file);
                    file.delete();
                } else {
                    moveFile(file);
                }

            }
        }

        @Override
        protected File doInBackground(Void... params) {
            File oldFile = new File(item.path);
            // A single file is moved. A folder is emptied if it has entries and then deleted, and
            // since delete leaves a non-empty folder in place, a file that failed to move keeps
            // its folder too.
            if (!oldFile.isDirectory()) {
                moveFile(oldFile);
            } else {
                if (oldFile.list().length > 0)
                    restoreFiles(oldFile);
                oldFile.delete();
            }
            return oldFile;
        }

        @Override
        protected void onPostExecute(File file) {
            try {
                // restoreFolder is reset to the default external folder after each run, so a
                // chosen destination applies to one restore only.
                LockerUtils.restoreFolder = Environment
                        .getExternalStorageDirectory()
                        + "/"
                        + getResources()
                        .getString(R.string.app_name);
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            } catch (Exception ex) {
            }

            // An item whose file is still in the vault failed to restore, so it stays listed.
            if (!file.exists())
                items.remove(item);
            adapter.notifyDataSetChanged();
            updateEmptyView();
            LockerUtils.removeFromMediaStore(getApplicationContext(), file, mimeType);
            Toast.makeText(MainActivity.this,
                    file.exists() ? "Exception,File Export Failed.." : "Files are restored",
                    Toast.LENGTH_LONG).show();
            super.onPostExecute(file);
        }

        @Override
        protected void onPreExecute() {
            // From API 21 the dialog uses the Material light alert theme, and the default theme
            // otherwise.
            if (Build.VERSION.SDK_INT >= 21)
                progressDialog = new ProgressDialog(MainActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
            else
                progressDialog = new ProgressDialog(MainActivity.this);

            progressDialog.setCancelable(false);
            progressDialog.setTitle("Restoring ...");
            progressDialog
                    .setMessage("please do not press home button or Lock the screen.");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            progressDialog.setProgress(Integer.parseInt(values[0]));
            super.onProgressUpdate(values);
        }
    }

    /**
     * Restores the selected items with a custom dialog. An "i/n" label tracks the current item,
     * and a NumberProgressBar shows the copy progress of the current file. RestoreFolderListener
     * sets restoreFolder just before it calls execute.
     */
    class RestoreItemsTask extends AsyncTask<Void, Integer, Void> {
        ArrayList<HiddenItem> items;
        ProgressDialog progressDialog;
        TextView countText;
        NumberProgressBar progressBar;
        int totalCount;
        /**
         * Highest percent drawn for the current file. It is reset to -1 before each file so the
         * bar can drop back to 0.
         */
        int lastProgress = -1;

        String mimeType;
        /**
         * One-based number of the item being restored. ProgressTextRunnable reads it on the UI
         * thread for the label.
         */
        int currentIndex = 1;

        public RestoreItemsTask(ArrayList<HiddenItem> items) {
            this.items = items;
        }

        /**
         * Performs the same move as MainActivity.moveFile, but sets the task's mimeType for every
         * file and publishes copy progress while falling back to a byte copy.
         */
        private void restoreFile(File oldFile) {
            String filePath = oldFile.getAbsolutePath();
            String fileName = oldFile.getName().toLowerCase();
            String ext = fileName.substring(fileName.lastIndexOf(".") + 1,
                    fileName.length());


            if (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png")
                    || ext.equals("gif")) {
                mimeType = "image/*";
            } else if (ext.equals("mp4") || ext.equals("3gp")
                    || ext.equals("avi") || ext.equals("mkv")
                    || ext.equals("wmv"))
                mimeType = "video/*";
            else
                mimeType = "";
            String newFilePath = filePath.replace(LockerUtils.currentFolder,
                    LockerUtils.restoreFolder);
            File newFile = new File(newFilePath);
            if (!newFile.getParentFile().exists())
                newFile.getParentFile().mkdirs();

            if (!oldFile.renameTo(newFile)) {
                try (InputStream in = new FileInputStream(oldFile);
                     OutputStream out = new FileOutputStream(newFile)) {
                    byte[] buf = new byte[1024];
                    long totalRead = 0;
                    int available = in.available();
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        totalRead += len;
                        // Percent equals bytes copied times 100 divided by bytes available at the
                        // start; for example, 3072 of 10240 gives 30. The product is computed as a
                        // long, so large files do not overflow before the division.
                        publishProgress((int) ((totalRead * 100) / available));
                        out.write(buf, 0, len);
                    }

                    out.flush();
                    out.close();
                    in.close();
                    if (!oldFile.delete()) {
                        LockerUtils.deleteQuietly(oldFile);
                    }
                    if (mimeType.length() > 2)
                        LockerUtils.removeFromMediaStore(getApplicationContext(),
                                newFile, mimeType);
                } catch (Exception e) {
                    try {
                        LockerUtils.moveFile(oldFile, newFile);
                        if (mimeType.length() > 2)
                            LockerUtils.removeFromMediaStore(getApplicationContext(),
                                    newFile, mimeType);
                    } catch (IOException exc) {
                        // When both the copy and the fallback fail, a toast is posted to the UI
                        // thread. The item stays listed because its file still exists.
                        runOnUiThread(new ExportFailedRunnable());
                    }
                }

            }
        }

        private void restoreDirectory(File dir) {
            for (File file : dir.listFiles()) {

                if (file.isDirectory()) {
                    restoreDirectory(file);
                    file.delete();
                } else {
                    // Each file inside a folder starts its bar over at 0.
                    lastProgress = -1;
                    publishProgress(0);
                    restoreFile(file);
                }
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            for (HiddenItem item : items) {
                File oldFile = new File(item.path);
                // The count label is a view, so it is updated through runOnUiThread before this
                // item's file work begins.
                runOnUiThread(new ProgressTextRunnable(oldFile));

                if (!oldFile.isDirectory()) {
                    restoreFile(oldFile);
                } else {
                    if (oldFile.list().length > 0)
                        restoreDirectory(oldFile);
                    oldFile.delete();
                }
                // After each item the bar resets to 0 and the index advances for the next label.
                lastProgress = -1;
                publishProgress(0);
                currentIndex++;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                LockerUtils.restoreFolder = Environment
                        .getExternalStorageDirectory()
                        + "/"
                        + getResources()
                        .getString(R.string.app_name);
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            } catch (Exception ex) {
            }

            // Restored items leave the shared list here, on the UI thread; one whose file is
            // still in the vault failed to restore and stays listed.
            for (HiddenItem item : items)
                if (!new File(item.path).exists())
                    MainActivity.items.remove(item);
            // Redraws after removing the restored entries, then refreshes the empty hint.
            adapter.notifyDataSetChanged();

            updateEmptyView();
            // After a restore started from selection mode, selectionMode is still true, so this
            // back call leaves selection mode instead of the folder.
            onBackPressed();


            Toast.makeText(MainActivity.this,
                    "Files are restored",
                    Toast.LENGTH_LONG).show();

            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(MainActivity.this);

            View view = getLayoutInflater().inflate(R.layout.progress_dialog,
                    null);
            // ProgressDialog builds its own content when it is first shown, so the custom layout
            // is set after show to replace it.
            progressDialog.show();
            progressDialog.setContentView(view);
            progressDialog.setCancelable(false);
            progressBar = (NumberProgressBar) view
                    .findViewById(R.id.progressBar1);

            TextView hintText = (TextView) view.findViewById(R.id.textView2);
            TextView titleText = (TextView) view.findViewById(R.id.tvTitle);
            titleText.setText("Unhiding..");
            countText = (TextView) view.findViewById(R.id.tvCount);
            // The label starts at "1/n" before the first item runs; for example, three selected
            // items show "1/3".
            totalCount = items.size();
            countText.setText("1/" + totalCount);
            countText.setTypeface(LockerUtils.fontTypeface);
            hintText.setTypeface(LockerUtils.fontTypeface);

            hintText.startAnimation(AnimationUtils.loadAnimation(
                    MainActivity.this, R.anim.textslidedown));

            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            int progress = values[0];
            // Only increases are drawn, so after 30, a later 30 or 25 is ignored. The reset to -1
            // lets 0 through at the start of each file.
            if (progress - lastProgress > 0) {
                progressBar.setProgress(values[0]);
                lastProgress = progress;
            }
            super.onProgressUpdate(values);
        }

        class ExportFailedRunnable implements Runnable {

            @Override
            public void run() {

                Toast.makeText(getApplicationContext(),
                        "Exception,File Export Failed..", Toast.LENGTH_LONG)
                        .show();
            }

        }

        /**
         * Shows "i/n" and adds a "(directory)" line for folders, so the third of five items, if it
         * is a folder, reads "3/5" followed by "(directory)".
         */
        class ProgressTextRunnable implements Runnable {
            private final File file;

            ProgressTextRunnable(File file) {
                this.file = file;
            }

            @Override
            public void run() {

                if (file.isDirectory()) {
                    countText.setText(currentIndex + "/" + totalCount + "\n(directory)");
                } else
                    countText.setText(currentIndex + "/" + totalCount);
            }

        }
    }

    /**
     * Closes the delete dialog without touching the selection.
     */
    class CancelClickListener implements OnClickListener {
        private final Dialog dialog;

        CancelClickListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }

    /**
     * Dismisses the dialog first, then either deletes the selection or shows a toast when nothing
     * is selected.
     */
    class ConfirmDeleteListener implements OnClickListener {
        private final Dialog dialog;

        ConfirmDeleteListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            ArrayList<HiddenItem> selectedItems = adapter.getSelectedItems();
            dialog.dismiss();
            if (selectedItems.size() < 1) {
                Toast.makeText(getApplicationContext(),
                        "No items selected to delete", Toast.LENGTH_SHORT).show();
            } else
                new DeleteItemsTask(selectedItems).execute();
        }
    }

    class RestoreFolderListener implements OnItemClickListener {
        private final Dialog restoreDialog;
        private final ArrayList folderPaths;

        RestoreFolderListener(Dialog restoreDialog, ArrayList folderPaths) {
            this.restoreDialog = restoreDialog;
            this.folderPaths = folderPaths;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            restoreDialog.dismiss();
            // restoreFolder comes from the clicked row before the selection is read. The null
            // check below covers a null path in the list.
            LockerUtils.restoreFolder = (String) folderPaths.get(position);
            ArrayList<HiddenItem> selectedItems = adapter.getSelectedItems();
            if (selectedItems.size() < 1) {
                Toast.makeText(getApplicationContext(),
                        "No items selected to restore", Toast.LENGTH_SHORT).show();
            } else {
                if (LockerUtils.restoreFolder == null)
                    LockerUtils.restoreFolder = Environment
                            .getExternalStorageDirectory()
                            + "/"
                            + getResources().getString(R.string.app_name);
                File restorePath = new File(LockerUtils.restoreFolder);
                // Creates the destination so the renames and copies into it have a parent
                // directory.
                if (!restorePath.exists())
                    restorePath.mkdirs();
                new RestoreItemsTask(selectedItems).execute();
            }
        }
    }

    /**
     * Reverses enterSelectionMode. It restores the status bar color, hides and clears the
     * checkboxes, and brings the add button back. The edit header slides out and is hidden when
     * its animation ends, while the normal header slides in.
     */
    private void exitSelectionMode() {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(
                    R.color.status_bar_color));
        }

        selectionMode = false;
        adapter.setCheckboxVisibility(View.GONE);
        adapter.clearSelection();
        adapter.notifyDataSetChanged();
        addButtonLayout.setVisibility(View.VISIBLE);

        addButton.startAnimation(AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.btn_scaleup_and_come));
        // The app-lock button is animated only when it is visible, which loadItems allows only at
        // the vault root.
        if (appLockButton.getVisibility() == View.VISIBLE) {
            appLockButton.startAnimation(AnimationUtils
                    .loadAnimation(getApplicationContext(), R.anim.btn_scaleup_and_come));
        }
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.rev_header_animation);
        anim.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding the edit header only at the end lets its exit animation play on a visible
                // view.
                headerEditLayout.setVisibility(View.GONE);

            }
        });
        headerEditLayout.startAnimation(anim);
        headerLayout.setVisibility(View.VISIBLE);

        headerLayout.startAnimation(AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.rev_header_edit_animation));

    }

    private void showAdMobInterstitial() {
        // b() gates c(), so nothing is shown when the ad is missing or b() is false.
        if (adMobInterstitial != null && adMobInterstitial.b()) {
            adMobInterstitial.c();
        }
    }

    /**
     * Creates a new Facebook interstitial on each call. When loaded, the ad is shown. On dismissed
     * or error, pendingIntent starts with code 98794, so the import screen opens whether or not an
     * ad appears. pendingIntent must be set before this call.
     */
    private void loadFacebookInterstitial() {
        fbInterstitial = new InterstitialAd(this, LauncherActivity.adConfig.getFbInter());
        fbInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
                Log.e("hello", "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                if (adProgressDialog.isShowing()) {
                    adProgressDialog.dismiss();
                }
                startActivityForResult(pendingIntent, 98794);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e("hello", "Interstitial ad failed to load: " + adError.getErrorMessage());
                if (adProgressDialog.isShowing()) {
                    adProgressDialog.dismiss();
                }
                startActivityForResult(pendingIntent, 98794);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d("hello", "Interstitial ad is loaded and ready to be displayed!");
                if (adProgressDialog.isShowing()) {
                    adProgressDialog.dismiss();
                }
                // Show the ad
                fbInterstitial.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d("hello", "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d("hello", "Interstitial ad impression logged!");
            }
        });

        fbInterstitial.loadAd();
    }


    private void requestAdMobAd() {
        // Requests a new ad only while the existing one is present and b() is false.
        if (adMobInterstitial != null && !adMobInterstitial.b()) {
            AdRequest adRequest = new AdRequest.Builder().a();
            adMobInterstitial.loadAd(adRequest);
        }
    }


    /**
     * Builds a new popup each time. The radios are checked from the current flags before the
     * shared listener is attached, so those initial setChecked calls do not trigger a resort.
     */
    private void showSortPopup() {
        sortPopup = new PopupWindow(this);
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.sort_popup, null);
        RadioButton radioNew = (RadioButton) layout
                .findViewById(R.id.radioNew);
        RadioButton radioOld = (RadioButton) layout
                .findViewById(R.id.radioOld);
        RadioButton radioFolder = (RadioButton) layout
                .findViewById(R.id.radioFolders);
        RadioButton radioFiles = (RadioButton) layout
                .findViewById(R.id.radioFiles);
        if (newestFirst)
            radioNew.setChecked(true);
        else
            radioOld.setChecked(true);
        if (foldersFirst)
            radioFolder.setChecked(true);
        else
            radioFiles.setChecked(true);
        RadioGroup sortTypeRadioGroup = (RadioGroup) layout
                .findViewById(R.id.radioGroup2);
        RadioGroup radioGroup = (RadioGroup) layout
                .findViewById(R.id.radioGroup1);
        radioGroup.setOnCheckedChangeListener(sortListener);
        sortTypeRadioGroup.setOnCheckedChangeListener(sortListener);
        sortPopup.setContentView(layout);
        sortPopup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);

        // A background drawable together with outside-touchable lets a touch outside the popup
        // close it.
        sortPopup.setBackgroundDrawable(new BitmapDrawable());
        sortPopup.setOutsideTouchable(true);
        sortPopup.setFocusable(true);
        // The popup is 150 dp wide and appears under the sort button, moved 10 px right and 50 dp
        // up.
        sortPopup.setWidth((int) LockerUtils.dpToPixels(150, this));

        sortPopup.showAsDropDown(findViewById(R.id.rlSort), 10,
                -(int) LockerUtils.dpToPixels(50, this));

    }

    void showRateDialogLater() {
        // A Handler on the calling thread's looper runs showWelcomeDialog two seconds later. In
        // this class the only caller is onActivityResult, which runs on the UI thread.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                LockerUtils.showWelcomeDialog(MainActivity.this, prefsEditor);
            }
        }, 2000);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onBackPressed() {
        // Selection mode takes priority over folder navigation.
        if (selectionMode) {
            exitSelectionMode();
        } else {

            File f = new File(LockerUtils.currentFolder);
            String filename = f.getName().trim();

            // At the vault root (folder name lockerFolderName) back shows the exit dialog; below
            // it, currentFolder moves to the parent folder, which is shown.
            if (filename.equalsIgnoreCase(lockerFolderName)) {
                exitDialog.show();
            } else {
                // Moves one level up, with no enter animation, then rescans.
                LockerUtils.currentFolder = f.getParent();
                animateTransition = false;
                loadItems();
            }

        }
    }

    /**
     * adapterPos indexes items directly, so it must be a position in the current list.
     */
    public void restoreItem(int adapterPos) {
        new RestoreItemTask(items.get(adapterPos)).execute();
    }

    /**
     * Removes the item and redraws. The toast appears one second later through showToast.
     */
    public void onItemExported(HiddenItem item) {
        items.remove(item);
        adapter.notifyDataSetChanged();
        showToast("File Exported");
    }

    public void showToast(String msg) {

        // Delays the toast by one second with a Handler on the calling thread's looper, so the
        // caller needs a looper, as the UI thread has.
        new Handler().postDelayed(new ToastRunnable(msg), 1000);
    }

    class ToastRunnable implements Runnable {
        private final String msg;

        ToastRunnable(String msg) {
            this.msg = msg;
        }

        @Override
        public void run() {
            Toast.makeText(MainActivity.this, msg, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Splits items into folders and files. Each group keeps its current order unless a date radio
     * changed, and the groups are joined in the chosen order. Both flags are then saved and the
     * popup closes.
     */
    class SortChangeListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.radioNew:
                    newestFirst = true;
                    break;
                case R.id.radioOld:
                    newestFirst = false;
                    break;
                case R.id.radioFolders:
                    foldersFirst = true;
                    break;
                case R.id.radioFiles:
                    foldersFirst = false;
                    break;
            }
            // Groups are decided by isFile; for example, [A folder, x file, B folder] becomes
            // folders [A, B] and files [x].
            ArrayList<HiddenItem> folderItems = new ArrayList<HiddenItem>();
            ArrayList<HiddenItem> fileItems = new ArrayList<HiddenItem>();
            for (HiddenItem item : items) {
                if (item.isFile)
                    fileItems.add(item);
                else
                    folderItems.add(item);
            }

            // A change in the new/old group orders both groups by date again. A folders/files
            // change only swaps which group comes first.
            if (checkedId == R.id.radioNew || checkedId == R.id.radioOld) {
                sortByDate(folderItems);
                sortByDate(fileItems);
            }
            // items is refilled in place rather than replaced, so the existing list object now
            // holds the new order when the adapter is notified.
            items.clear();
            if (foldersFirst) {
                items.addAll(folderItems);
                items.addAll(fileItems);
            } else {
                items.addAll(fileItems);
                items.addAll(folderItems);
            }

            if (gridMode) {
                gridView.startAnimation(AnimationUtils.loadAnimation(
                        MainActivity.this.getApplicationContext(),
                        R.anim.fade_in));
            } else {
                listView.startAnimation(AnimationUtils.loadAnimation(
                        MainActivity.this.getApplicationContext(),
                        R.anim.fade_in));

            }
            adapter.notifyDataSetChanged();
            prefsEditor.putBoolean("isNewFirst", newestFirst);
            prefsEditor.putBoolean("foldersFirst", foldersFirst);
            prefsEditor.commit();
            sortPopup.dismiss();
        }

    }

    ImageButton appLockButton;
    FrameLayout calcButton;
    FrameLayout settingsButton;
    FrameLayout sortButton;
    FrameLayout moveButton;

    /**
     * index is a position in items. The item leaves the list only after DeleteItemTask finishes.
     */
    public void deleteItem(int index) {
        new DeleteItemTask(items.get(index)).execute();
    }

    /**
     * Removes the item immediately and shows the toast one second later.
     */
    public void onItemDeleted(HiddenItem item) {
        items.remove(item);
        adapter.notifyDataSetChanged();
        showToast("File Deleted");
    }

    Animation fabScaleUp;
    Animation fadeOut;
    Animation fabScaleDown;
    Animation fadeIn;
    private int lastFirstVisibleItem;

    /**
     * Puts a folder entry named IntruderSelfie at the top for the given path, without rescanning
     * the folder.
     */
    public void addIntruderSelfie(String path) {
        items.add(0, new HiddenItem(path, false, "IntruderSelfie", false,
                LockerUtils.TYPE_FOLDER));
        adapter.notifyDataSetChanged();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results act, and nightMode is cleared for any of them, known code or not.
        // Codes 98794, 9510 and 423 clear both lists and fall through to loadItems, while any
        // other code returns before the rescan.
        if (resultCode == Activity.RESULT_OK) {
            LockerUtils.nightMode = false;
            switch (requestCode) {
                case 98794:
                    // When addCount is below 2, the welcome dialog is scheduled. This class never
                    // writes that key.
                    if (prefs.getInt("addCount", 0) < 2)
                        showRateDialogLater();
                    // rateCount is read before it is incremented. Value 5 means the sixth
                    // successful import and 8 the ninth, and only on those two imports is
                    // askForRating called, unless neverRate is set.
                    int rateCount = prefs.getInt("rateCount", 0);
                    boolean neverRate = prefs.getBoolean("neverRate", false);
                    if ((rateCount == 5 || prefs.getInt(
                            "rateCount", 0) == 8)
                            && !neverRate) {
                        LockerUtils.askForRating(MainActivity.instance,
                                prefs);
                    }
                    prefsEditor.putInt("rateCount",
                            ++rateCount);
                    prefsEditor.commit();
                    items.clear();
                    cachedItems.clear();
                    showToast("File Added");
                    break;
                case 9510:
                    exitSelectionMode();
                    items.clear();
                    cachedItems.clear();
                    showToast("File(s) Moved");
                    break;
                case 423:
                    items.clear();
                    cachedItems.clear();
                    break;
                default:
                    return;
            }
            loadItems();
        }
    }

    @Override
    protected void onDestroy() {
        // Saves the use count plus one, then cancels any pending lock check so it cannot fire
        // after destruction.
        if (prefsEditor != null) {
            prefsEditor.putInt("appUse", appUseCount + 1);
            prefsEditor.commit();
        }
        if (lockCheckTimer != null)
            lockCheckTimer.cancel();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onDestroy();
    }

    /**
     * Static, and set to the clicked position before a file viewer opens.
     */
    static int lastClickedPosition;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        try {
            // position indexes items directly. Files open a viewer chosen by type and folders are
            // entered. Exceptions, such as from a stale position, are swallowed.
            HiddenItem hItem = items.get(position);

            if (hItem.isFile) {
                lastClickedPosition = position;

                // Only notes start for a result, with code 423, so returning OK from the note
                // screen reloads the folder. Images and documents pass only the name, while video
                // and audio pass the full path.
                if (hItem.type == LockerUtils.TYPE_NOTE) {
                    Intent textIntent = new Intent(getApplicationContext(),
                            ViewNoteActivity.class);
                    textIntent.putExtra("filePath", hItem.path);
                    startActivityForResult(textIntent, 423);
                } else if (hItem.type == LockerUtils.TYPE_IMAGE) {
                    Intent picIntent = new Intent(getApplicationContext(),
                            ViewImageActivity.class);
                    picIntent.putExtra("name", hItem.name);
                    startActivity(picIntent);
                } else if (hItem.type == LockerUtils.TYPE_DOCUMENT) {
                    Intent picIntent = new Intent(getApplicationContext(),
                            WebViewActivity.class);
                    picIntent.putExtra("name", hItem.name);
                    startActivity(picIntent);
                } else if (hItem.type == LockerUtils.TYPE_VIDEO) {
                    Intent vidIntent = new Intent(getApplicationContext(),
                            VideoViewNEWActivity.class);
                    vidIntent.putExtra("videoPath", hItem.path);
                    startActivity(vidIntent);
                }else if (hItem.type == LockerUtils.TYPE_AUDIO) {
                    Intent vidIntent = new Intent(getApplicationContext(),
                            Play_Audio.class);
                    vidIntent.putExtra("videoPath", hItem.path);
                    startActivity(vidIntent);
                }
            } else {
                // A folder click clears the list, points currentFolder at that folder and reloads with
                // the enter animation.
                ItemAdapter.selectionActive = false;
                items.clear();
                LockerUtils.currentFolder = hItem.path;
                animateTransition = true;
                loadItems();
            }

        } catch (Exception e) {
        }

    }

    /** Orders the items by their file's modification time: newest first when newestFirst. */
    private void sortByDate(ArrayList<HiddenItem> list) {
        // lastModified is read from disk on every comparison, and a missing file reads as 0, the
        // oldest. Long.compare(100, 200) gives -1, so the older item comes first unless
        // newestFirst negates the result.
        Collections.sort(list, new Comparator<HiddenItem>() {
            @Override
            public int compare(HiddenItem a, HiddenItem b) {
                int older = Long.compare(new File(a.path).lastModified(),
                        new File(b.path).lastModified());
                return newestFirst ? -older : older;
            }
        });
    }

    /**
     * Scans currentFolder in the background and binds a new adapter on the UI thread. onPreExecute
     * fixes the path and the app-lock button, doInBackground replaces items, and onPostExecute
     * chooses the view from gridMode.
     */
    private void loadItems() {
        new AsyncTask<Void, Void, Void>() {

            private ArrayList<HiddenItem> scanFolder(String curPath) {
                loadedItems = new ArrayList<HiddenItem>();
                ArrayList<HiddenItem> hiddenFolders = new ArrayList<HiddenItem>();

                File root = new File(curPath);
                File[] files = root.listFiles();
                // Makes two passes over the same listing, the first collecting folders and the
                // second collecting files, so each group can be sorted on its own.
                for (File item : files) {

                    if (item.isDirectory()) {
                        currentPath = item.getAbsolutePath();
                        // The display name is the text after the last "/", so ".../Trip" is shown
                        // as "Trip".
                        hiddenFolders.add(new HiddenItem(currentPath, false,
                                currentPath.substring(currentPath
                                        .lastIndexOf("/") + 1, currentPath
                                        .length()), false, LockerUtils.TYPE_FOLDER));
                    }
                }
                // Folders, and files below, are ordered by modification time (newestFirst).
                sortByDate(hiddenFolders);
                ArrayList<HiddenItem> hiddenFiles = new ArrayList<HiddenItem>();
                for (File item : files) {
                    selectedFile = item;
                    if (!selectedFile.isDirectory()) {
                        currentPath = selectedFile.getAbsolutePath();
                        boolean isImage = false;

                        // Files matching no pattern keep type TYPE_IMAGE with isImage false, so a
                        // click opens them in ViewImageActivity.
                        int type = LockerUtils.TYPE_IMAGE;
                        String fileName = selectedFile.getName();

                        // Types come from substring tests on the lowercased extension ("docx" is a
                        // document), not on the whole path, so a folder such as "Documents"
                        // decides nothing. Order matters: images, video ("3gp"), then audio.
                        String ext = fileName.toLowerCase().substring(
                                fileName.lastIndexOf(".") + 1);
                        if (ext.contains("jpg")
                                || ext.contains("jpeg")
                                || ext.contains("png")
                                || ext.contains("gif")) {
                            type = LockerUtils.TYPE_IMAGE;
                            isImage = true;
                        } else if (ext.contains("mp4")
                                || ext.contains("3gp")
                                || ext.contains("avi")
                                || ext.contains("wmv")
                                || ext.contains("mkv")) {
                            type = LockerUtils.TYPE_VIDEO;
                            isImage = true;
                        }

                            else if (ext.contains("mp3")
                                || ext.contains("wav")
                                || ext.contains("m4a")
                                || ext.contains("aac")
                                || ext.contains("ogg")
                                || ext.contains("amr")) {
                            type = LockerUtils.TYPE_AUDIO;
                            isImage = true;
                        }
                        else if (ext.contains("pdf")
                                || ext.contains("doc")
                                || ext.contains("ppt")
                                || ext.contains("var")
                                || ext.contains("zip")) {
                            type = LockerUtils.TYPE_DOCUMENT;
                            isImage = true;
                        }
                        else if (ext.contains("txt"))
                            type = LockerUtils.TYPE_NOTE;

                        // isImage is true for image, video, audio and document types, and false
                        // for notes and unmatched files.
                        hiddenFiles.add(new HiddenItem(currentPath, true,
                                fileName, isImage, type));
                    }
                }
                sortByDate(hiddenFiles);
                // Joins the two sorted groups in the order foldersFirst asks for; for example,
                // when foldersFirst is true, [Trip, Work] followed by [a.jpg] gives Trip, Work,
                // a.jpg.
                if (foldersFirst) {
                    loadedItems.addAll(hiddenFolders);
                    loadedItems.addAll(hiddenFiles);
                } else {
                    loadedItems.addAll(hiddenFiles);
                    loadedItems.addAll(hiddenFolders);
                }

                return loadedItems;
            }

            @Override
            protected Void doInBackground(Void... params) {
                // items is assigned on the worker thread and read next on the UI thread in
                // onPostExecute.
                items = scanFolder(LockerUtils.currentFolder);
                cachedItems.clear();
                for (HiddenItem item : items)
                    cachedItems.add(item);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (gridMode) {
                    ItemAdapter.itemLayout = R.layout.raw_item_grid;
                    // Each load builds a new adapter, and both listeners are set again on the view
                    // being bound.
                    adapter = new ItemAdapter(MainActivity.this, items, false);
                    gridView.setVisibility(View.VISIBLE);
                    gridView.setAdapter(adapter);
                    gridView.setOnItemClickListener(MainActivity.this);
                    gridView.setOnItemLongClickListener(MainActivity.this);
                    if (animateTransition)
                        gridView.startAnimation(AnimationUtils
                                .loadAnimation(MainActivity.instance,
                                        R.anim.activitychange));
                } else {
                    ItemAdapter.itemLayout = R.layout.raw_item_list;
                    adapter = new ItemAdapter(MainActivity.this, items, false);
                    listView.setVisibility(View.VISIBLE);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(MainActivity.this);
                    listView.setOnItemLongClickListener(MainActivity.this);
                    if (animateTransition)
                        listView.startAnimation(AnimationUtils
                                .loadAnimation(MainActivity.instance,
                                        R.anim.activitychange));
                }
                // The empty hint is hidden when the folder has entries and replaces the loading
                // text otherwise.
                if (items.size() > 0)
                    emptyText.setVisibility(View.GONE);
                else {
                    emptyText.setVisibility(View.VISIBLE);
                    emptyText
                            .setText(getResources().getString(
                                    R.string.add_files_string));
                }

                super.onPostExecute(result);
            }

            @SuppressWarnings("deprecation")
            @Override
            protected void onPreExecute() {
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText("Loading data...");
                emptyText.setTypeface(LockerUtils.fontTypeface);
                // An unset path, or one shorter than 5 characters, falls back to the vault root.
                // For example, "/" and "/abc" reset the path, but "/data" does not.
                if(LockerUtils.currentFolder == null || LockerUtils.currentFolder.length() < 5)
                    LockerUtils.currentFolder = getFilesDir() + "/locker" + 1762;

                File fullPath = new File(LockerUtils.currentFolder);

                String folderName = fullPath.getName();

                // The app-lock button is offered only at the vault root.
                if (folderName.equals("locker" + 1762)) {
                    appLockButton.setVisibility(View.VISIBLE);

                } else
                    appLockButton.setVisibility(View.GONE);

                super.onPreExecute();
            }

        }.execute();
    }

    /**
     * Runs once on the Timer thread, one second after onStop. During a call, or when another
     * package is in front, the activity finishes. When the screen is off, it also starts
     * TimeClockActivity6 with CLEAR_TOP. Errors are only printed.
     */
    class LockCheckTask extends TimerTask {

        @SuppressWarnings("WrongConstant")
        @SuppressLint("WrongConstant")
        @Override
        public void run() {
            try {
                if (LockerUtils.isInCall(telephonyManager)
                        || !LockerUtils.getForegroundPackage(
                        getApplicationContext()).equals(getPackageName())) {
                    finish();
                }

                if (!LockerUtils.isScreenOn(powerManager)) {
                    finish();

                    Intent myIntent = new Intent(MainActivity.this.getApplicationContext(),
                            TimeClockActivity6.class);
                    myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(myIntent);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        @SuppressWarnings("WrongConstant")
        @SuppressLint("WrongConstant")
        @Override
        public void onSensorChanged(SensorEvent event) {
            try {

                float z = event.values[2];
                // device lying face down
                if (((z > -10 && z < -9)) && !faceDownTriggered) {
                    faceDownTriggered = true;
                    if (faceDownAction == 1) {
                        LockerUtils.launchApp(getApplicationContext(),
                                getPackageManager(),
                                prefs.getString("Package_Name", null));
                    }
                    if (faceDownAction == 2) {
                        url = prefs.getString("URL_Name", null);
                        // A missing URL or package makes the launch throw, and the empty catch
                        // below swallows it.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                    if (faceDownAction == 0) {
                        Intent startMain = new Intent(Intent.ACTION_MAIN);
                        startMain.addCategory(Intent.CATEGORY_HOME);
                        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(startMain);
                    }
                }
            } catch (Exception ex) {
            }

        }
    };

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    protected void onResume() {
        // Re-registers the listener that onStop removed. While face-down is off, sensorManager
        // stays null and this step is skipped.
        if (nightModeView != null)
            LockerUtils.applyVisibility(nightModeView);
        if (prefs == null)
            prefs = PreferenceManager
                    .getDefaultSharedPreferences(getApplicationContext());
        try {
            if (sensorManager != null)
                sensorManager.registerListener(sensorListener, sensor,
                        SensorManager.SENSOR_DELAY_NORMAL);
        } catch (Exception ex) {
        }

        super.onResume();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        enterSelectionMode(position);
        // Returning true consumes the long press, so it does not also count as a click.
        return true;
    }

    /**
     * Sets the status bar color, animates the add and app-lock buttons away, hides the header and
     * add-button layout once the header animation ends, shows checkboxes and preselects the
     * pressed row. A negative position enters selection mode with nothing selected.
     */
    private void enterSelectionMode(int position) {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(
                    R.color.toolbar_color_selected_dark));
        }

        headerEditLayout.setVisibility(View.VISIBLE);
        addButton.startAnimation(AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.btn_scaledown_and_go));
        Animation btnAnim = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.btn_scaledown_and_go);
        if (appLockButton.getVisibility() == View.VISIBLE) {
            appLockButton.startAnimation(btnAnim);
        }
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.header_animation);
        anim.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                headerLayout.setVisibility(View.GONE);
                addButtonLayout.setVisibility(View.GONE);
            }
        });
        headerLayout.startAnimation(anim);
        headerEditLayout.startAnimation(AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.header_edit_animation));

        adapter.setCheckboxVisibility(View.VISIBLE);
        if (position >= 0) {
            adapter.selectItem(position);
        }
        adapter.notifyDataSetChanged();
        selectionMode = true;
    }

    @Override
    public void onStart() {

        super.onStart();
    }

    @Override
    public void onStop() {

        super.onStop();
        try {
            // Removes the sensor listener while the screen is not visible. onResume adds it back.
            if (sensorManager != null)
                sensorManager.unregisterListener(sensorListener);
        } catch (Exception ex) {
        }
        // telephonyManager is set in onCreate, so a lock check is scheduled on every stop. Any
        // earlier timer is cancelled first, so only one check is pending.
        if (telephonyManager != null) {
            if (lockCheckTimer != null)
                lockCheckTimer.cancel();
            lockCheckTimer = new Timer();
            lockCheckTimer.schedule(new LockCheckTask(), 1000);
        }
    }

    private void createExitDialog() {
        // A full-screen translucent dialog, built once and reused by onBackPressed.
        exitDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        exitDialog.setContentView(R.layout.dailog_exit);
        exitDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        exitDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // Every key event is consumed except the back key's release. That release falls
                // through to the dialog's own back handling, which closes it.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    return false;
                }
                return true;
            }
        });
        ((TextView) exitDialog.findViewById(R.id.tv_rate)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the app's store page by package name. When no app can handle the link, a
                // toast is shown instead.
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(MainActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });
        ((TextView) exitDialog.findViewById(R.id.tv_yes)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes this activity and the ones below it in the same task.
                finishAffinity();
            }
        });
        ((TextView) exitDialog.findViewById(R.id.tv_no)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });
    }
}
