/*
 * Runs the vault's user journeys end to end under Robolectric and supplies the helpers that
 * VaultRulesTest reuses. Each test opens MainActivity with the unlock extras and drives its views.
 * It builds the screens the vault starts from the captured intents and feeds their results back
 * with receiveResult. It then checks both the list shown and the files under the vault folder and
 * the emulated external storage. A fake media provider serves the pickers' queries from rows the
 * tests add and records delete calls. Statics in LockerUtils, MainActivity.items and the provider
 * outlive a test, so setUp resets them first.
 */
package teltaza.timerlock.secretphotovideolocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import calculator.applock.ListApplicationActivity;
import com.nbsp.materialfilepicker.ui.File_picker_start_activity;

/** The vault's jobs as a user runs them, from the unlocked clock to the files on disk. */
@RunWith(RobolectricTestRunner.class)
public class VaultTest {
    /**
     * The three tables the fake provider serves; a stored row belongs to a table through its URI
     * string.
     */
    static final Uri IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    static final Uri VIDEOS = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    static final Uri AUDIO = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The intent that started the import screen, kept so later results can be delivered to the
     * vault against it.
     */
    Intent addIntent;

    /** The device's media store: rows (_id, _data, bucket, title, mime, date) the tests add. */
    public static class Media extends ContentProvider {
        /**
         * This order fixes each stored row's layout after its leading table URI, so column i of
         * COLUMNS is read at row[1 + i].
         */
        static final String[] COLUMNS = {"_id", "_data", "bucket_display_name", "title", "mime_type", "datetaken"};
        /**
         * Static, so the provider instance Robolectric creates and the test code share the same
         * lists.
         */
        static final List<String[]> rows = new ArrayList<String[]>();
        static final List<String> deleted = new ArrayList<String>();

        /**
         * Stores table, id, path, parent folder name, file name, mime and date. The id is the row
         * count before adding, so ids run 0, 1, 2 across all tables together.
         */
        static void add(Uri table, File file) {
            rows.add(new String[]{table.toString(), "" + rows.size(), file.getPath(), file.getParentFile().getName(),
                    file.getName(), "x/y", "0"});
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // A null projection means all columns, as ContentResolver.query allows.
            String[] columns = projection != null ? projection : COLUMNS;
            MatrixCursor cursor = new MatrixCursor(columns);
            for (String[] row : rows) {
                // Only rows added for the queried table are returned. Selection, arguments and
                // sort order are not applied, so rows come back in the order they were added.
                if (!row[0].equals(uri.toString()))
                    continue;
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++)
                    values[i] = row[1 + Arrays.asList(COLUMNS).indexOf(columns[i])];
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public int delete(Uri uri, String where, String[] args) {
            // Records the table and the first selection argument; the tests expect the deleted
            // file's path there. It reports 0 rows deleted in every case.
            deleted.add(uri + " " + args[0]);
            return 0;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        // These statics survive from test to test, so a folder, restore path or file list left by
        // one test would leak into the next.
        LockerUtils.currentFolder = null;
        LockerUtils.restoreFolder = null;
        LockerUtils.recentFiles.clear();
        MainActivity.items = new ArrayList<HiddenItem>();
        Media.rows.clear();
        Media.deleted.clear();
        // Registers a fresh provider under the "media" authority that MediaStore URIs use, so the
        // app's media queries and deletes reach Media.
        Robolectric.setupContentProvider(Media.class, "media");
        // The file work of the tasks runs at once; their results wait for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    /**
     * Runs every task on the main looper that is due now; tasks posted with a delay need idleFor
     * instead.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The vault root inside app-private storage, where the tests expect hidden items to sit.
     */
    File vault() {
        return new File(app.getFilesDir(), "locker1762");
    }

    /**
     * A folder under the emulated external storage root.
     */
    static File sdcard(String dir) {
        return new File(Environment.getExternalStorageDirectory(), dir);
    }

    /**
     * Creates the folder when needed and writes the file's own name as its content, so text() on
     * any moved or restored copy shows which source it came from.
     */
    static File write(File dir, String name) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(name.getBytes());
        }
        return file;
    }

    static String text(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()));
    }

    /**
     * Pops the next started intent from the activity's queue, so call it once per expected start.
     */
    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Idling after the click makes any work the click posted run before the caller asserts.
     */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static void clickItem(AdapterView<?> list, int position) {
        // With a null view, performItemClick still reaches the item click listener with this
        // position, and with the position as id.
        list.performItemClick(null, position, position);
        idle();
    }

    /** The vault as the clock lock opens it after the unlock. */
    static MainActivity openVault() {
        Intent unlock = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("intent_cache_passcode1", 10).putExtra("intent_cache_passcode2", 30);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, unlock).setup().get();
        // Idling lets anything posted during setup run before the caller reads the views.
        idle();
        return main;
    }

    static List<String> shown(MainActivity main) {
        // Reads whichever view the current mode shows, in adapter order, which is the order the
        // user sees.
        AdapterView<?> view = main.gridMode ? main.gridView : main.listView;
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < view.getAdapter().getCount(); i++)
            names.add(((HiddenItem) view.getAdapter().getItem(i)).name);
        return names;
    }

    /** The add button; the offline ad reports its error, which opens the import screen. */
    ImportActivity openImport(MainActivity main) {
        main.findViewById(R.id.add_btn).performClick();
        idle();
        // Kept in addIntent for backInVault and for tests that feed results straight to the vault.
        addIntent = next(main);
        assertEquals(ImportActivity.class.getName(), addIntent.getComponent().getClassName());
        // The import screen is built from the captured intent so its result matches the vault's
        // request.
        return Robolectric.buildActivity(ImportActivity.class, addIntent).setup().get();
    }

    /** The import screen has closed with RESULT_OK; the vault gets the result. */
    void backInVault(MainActivity main, Activity imp) {
        assertTrue(imp.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(imp).getResultCode());
        // The result is handed over explicitly because Robolectric does not route a finished
        // activity's result back to the starter by itself.
        shadowOf(main).receiveResult(addIntent, Activity.RESULT_OK, null);
        idle();
    }

    /** Runs the picker opened by the button, and hands its result to the import screen. */
    static <T extends Activity> T pick(ImportActivity imp, int button, Class<T> picker) {
        imp.findViewById(button).performClick();
        Intent open = next(imp);
        assertEquals(picker.getName(), open.getComponent().getClassName());
        // The picker is built with the exact intent the import screen started, so returnPick can
        // deliver its result against that same intent.
        return Robolectric.buildActivity(picker, open).setup().get();
    }

    static void returnPick(ImportActivity imp, Activity picker) {
        Intent open = picker.getIntent();
        // Whatever code and data the picker set are delivered, RESULT_CANCELED included.
        shadowOf(imp).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
    }

    @Test
    public void browseEntersFoldersAndBackGoesUpThenOffersExit() throws Exception {
        File trip = new File(vault(), "Trip");
        write(trip, "a.jpg");
        new File(trip, "Empty").mkdirs();
        write(vault(), "b.txt");
        MainActivity main = openVault();
        TextView hint = main.findViewById(R.id.textView2);
        // On the first visit folders come before files, and the empty-hint stays gone.
        assertEquals(Arrays.asList("Trip", "b.txt"), shown(main));
        assertEquals(View.GONE, hint.getVisibility());

        // Into Trip, then into its empty subfolder. Below the root the app lock button is gone,
        // and an empty folder shows the add-files hint.
        clickItem(main.listView, 0);
        assertEquals(Arrays.asList("Empty", "a.jpg"), shown(main));
        assertEquals(View.GONE, main.findViewById(R.id.btn_applock).getVisibility());
        clickItem(main.listView, 0);
        assertEquals(main.getString(R.string.add_files_string), hint.getText().toString());
        assertEquals(View.VISIBLE, hint.getVisibility());

        // Each back press goes up one level. At the root, currentFolder is the vault path again
        // and the app lock button returns.
        main.onBackPressed();
        idle();
        assertEquals(Arrays.asList("Empty", "a.jpg"), shown(main));
        main.onBackPressed();
        idle();
        assertEquals(Arrays.asList("Trip", "b.txt"), shown(main));
        assertEquals(vault().getPath(), LockerUtils.currentFolder);
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_applock).getVisibility());

        // Back at the root shows the exit dialog instead of leaving. Its rate button opens the
        // store page for this package, no closes the dialog, and yes finishes the vault.
        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.tv_rate).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=" + main.getPackageName(),
                next(main).getDataString());
        exit.findViewById(R.id.tv_no).performClick();
        assertFalse(exit.isShowing());
        main.onBackPressed();
        exit.findViewById(R.id.tv_yes).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void sortAndGridStyleAreKeptForTheNextVisit() throws Exception {
        // The modification times space the files apart. The default order puts folders first, then
        // files oldest to newest: c (72 h), a (48 h), b (1 h).
        long now = System.currentTimeMillis(), hour = 3600000L;
        write(vault(), "a.txt").setLastModified(now - 48 * hour);
        write(vault(), "b.txt").setLastModified(now - hour);
        new File(vault(), "F").mkdirs();
        write(vault(), "c.txt").setLastModified(now - 72 * hour);
        MainActivity main = openVault();
        assertEquals(Arrays.asList("F", "c.txt", "a.txt", "b.txt"), shown(main));

        click(main, R.id.rlSort);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // The files-first choice moves F to the end while files stay oldest first, and the popup
        // closes on the choice.
        popup.getContentView().findViewById(R.id.radioFiles).performClick();
        assertEquals(Arrays.asList("c.txt", "a.txt", "b.txt", "F"), shown(main));
        assertFalse(popup.isShowing());
        click(main, R.id.rlSort);
        // Newest first reverses the files to b, a, c, with the folder still last.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.radioNew).performClick();
        List<String> newest = shown(main);
        assertEquals(Arrays.asList("b.txt", "a.txt", "c.txt", "F"), newest);

        // The grid button swaps the visible view and stores isGrid. The sort choices are stored as
        // isNewFirst true and foldersFirst false.
        click(main, R.id.grid_style);
        assertEquals(View.VISIBLE, main.gridView.getVisibility());
        assertEquals(View.GONE, main.listView.getVisibility());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertTrue(prefs.getBoolean("isGrid", false));
        assertTrue(prefs.getBoolean("isNewFirst", false));
        assertFalse(prefs.getBoolean("foldersFirst", true));

        // A fresh MainActivity reads those preferences back, so grid mode and the newest-first
        // order return.
        MainActivity again = openVault();
        assertTrue(again.gridMode);
        assertEquals(newest, shown(again));
    }

    @Test
    public void eachHiddenFileOpensInItsViewer() throws Exception {
        // One file per viewer kind. The items are matched by name below, so their list order does
        // not matter.
        for (String name : new String[]{"a.jpg", "b.mp4", "c.wav", "d.pdf", "e.txt"})
            write(vault(), name);
        MainActivity main = openVault();
        Intent note = null;
        for (int i = 0; i < 5; i++) {
            HiddenItem item = MainActivity.items.get(i);
            clickItem(main.listView, i);
            Intent open = next(main);
            String viewer = open.getComponent().getClassName();
            File file = new File(vault(), item.name);
            if (item.name.equals("a.jpg")) {
                assertEquals(ViewImageActivity.class.getName(), viewer);
                assertEquals("a.jpg", open.getStringExtra("name"));
                // Building the image viewer checks that it can start from the intent; idling lets
                // its posted work run.
                Robolectric.buildActivity(ViewImageActivity.class, open).setup();
                idle();
            } else if (item.name.equals("b.mp4")) {
                assertEquals(VideoViewNEWActivity.class.getName(), viewer);
                Activity video = Robolectric.buildActivity(VideoViewNEWActivity.class, open).setup().get();
                // The VideoView is the first child of the layout root, reached through the content
                // frame.
                ViewGroup frame = (ViewGroup) ((ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0);
                assertEquals(file.getPath(), shadowOf((VideoView) frame.getChildAt(0)).getVideoPath());
            } else if (item.name.equals("c.wav")) {
                assertEquals(Play_Audio.class.getName(), viewer);
                // Robolectric's media player needs info registered for a data source or it reports
                // an error. With the info in place the audio screen stays open.
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
                        new ShadowMediaPlayer.MediaInfo(1000, 0));
                Activity audio = Robolectric.buildActivity(Play_Audio.class, open).setup().get();
                assertFalse(audio.isFinishing());
            } else if (item.name.equals("d.pdf")) {
                assertEquals(WebViewActivity.class.getName(), viewer);
                Activity web = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
                WebView page = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
                // The document is loaded into the WebView as a file URI of the hidden file.
                assertEquals(Uri.fromFile(file).toString(), shadowOf(page).getLastLoadedUrl());
            } else {
                assertEquals(ViewNoteActivity.class.getName(), viewer);
                // The note intent is kept so the editor can be exercised after the loop.
                note = open;
            }
        }

        Activity editor = Robolectric.buildActivity(ViewNoteActivity.class, note).setup().get();
        EditText field = editor.findViewById(R.id.vault_note_text);
        // The editor shows the file's content, which write() made equal to its name. Saving writes
        // the new text over the same file.
        assertEquals("e.txt", field.getText().toString());
        field.setText("changed");
        click(editor, R.id.vault_note_save);
        assertEquals("changed", text(new File(vault(), "e.txt")));
        ArrayList<HiddenItem> before = MainActivity.items;
        shadowOf(main).receiveResult(note, shadowOf(editor).getResultCode(), null);
        idle();
        // Once the editor's result reaches the vault, it rebuilds its list, which shows up as a
        // new MainActivity.items object.
        assertNotSame(before, MainActivity.items);
    }

    @Test
    public void takePhotoGoesIntoTheVaultFolder() throws Exception {
        MainActivity main = openVault();
        ImportActivity imp = openImport(main);
        imp.findViewById(R.id.ll_camera).performClick();
        Intent capture = next(imp);
        // The capture intent names an output file URI. The test acts as the camera by writing a
        // real 40×30 JPEG there before returning OK.
        assertEquals("android.media.action.IMAGE_CAPTURE", capture.getAction());
        File output = new File(((Uri) capture.getParcelableExtra("output")).getPath());
        try (FileOutputStream out = new FileOutputStream(output)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(imp).receiveResult(capture, Activity.RESULT_OK, null);
        backInVault(main, imp);
        // The photo enters under a generated Image-<digits>.jpg name as the only item. The
        // camera's file is removed, and its media row is asked to be deleted.
        assertTrue(shown(main).get(0).matches("Image-\\d+\\.jpg"));
        assertEquals(1, shown(main).size());
        assertFalse(output.exists());
        assertTrue(Media.deleted.contains(IMAGES + " " + output.getPath()));
        // The toast follows the result after a delay, so a second of looper time passes before it
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals("File Added", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void takePhotoLeavesAPhotoTakenBeforeItInTheGallery() throws Exception {
        File earlier = write(sdcard("DCIM"), "earlier.jpg"); // another camera app's, a minute ago
        earlier.setLastModified(System.currentTimeMillis() - 60000);
        // The earlier photo is also in the media store, so the import must not take it for the new
        // capture.
        Media.add(IMAGES, earlier);
        MainActivity main = openVault();
        ImportActivity imp = openImport(main);
        imp.findViewById(R.id.ll_camera).performClick();
        Intent capture = next(imp);
        try (FileOutputStream out = new FileOutputStream(((Uri) capture.getParcelableExtra("output")).getPath())) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(imp).receiveResult(capture, Activity.RESULT_OK, null);
        backInVault(main, imp);
        assertEquals(1, shown(main).size());
        // The earlier photo keeps its content and place, and only the new capture enters the
        // vault.
        assertEquals("earlier.jpg", text(earlier));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // an empty file decodes to no bitmap
    public void aPhotoTheCameraLeftEmptyOrRemovedIsNotImported() throws Exception {
        MainActivity main = openVault();
        ImportActivity imp = openImport(main);
        // Three bad camera outcomes in a row: the file left empty, the file deleted, and a file
        // holding only the bytes below. Each must keep the screen open with the error toast.
        for (int left = 0; left < 3; left++) {
            imp.findViewById(R.id.ll_camera).performClick();
            Intent capture = next(imp);
            File file = new File(((Uri) capture.getParcelableExtra("output")).getPath());
            if (left == 1) // the EXIF reader cannot open it
                file.delete();
            if (left == 2) // EXIF rotated by 90 degrees, and no picture
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(new byte[]{-1, -40, -1, -31, 0, 34, 'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 42, 0, 0, 0, 8,
                            0, 1, 1, 18, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0, -1, -39});
                }
            shadowOf(imp).receiveResult(capture, Activity.RESULT_OK, null);
            assertFalse(imp.isFinishing());
            assertEquals("Error, Try again ", ShadowToast.getTextOfLatestToast());
        }
        // None of the three attempts put anything in the vault.
        assertEquals(0, vault().list().length);
    }

    @Test
    public void recordVideoGoesIntoTheVaultAndTheRecordersCopyGoes() throws Exception {
        MainActivity main = openVault();
        ImportActivity imp = openImport(main);
        imp.findViewById(R.id.ll_record_video).performClick();
        Intent record = next(imp);
        assertEquals("android.media.action.VIDEO_CAPTURE", record.getAction());
        File recorded = write(sdcard("DCIM"), "rec.mp4");
        Media.add(VIDEOS, recorded);
        // The recorder reports its file as the result data's URI, not through an output extra.
        shadowOf(imp).receiveResult(record, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(recorded)));
        // Idling runs the posted move before the vault is given the result.
        idle();
        backInVault(main, imp);
        String name = shown(main).get(0);
        assertTrue(name.matches("Video-\\d+\\.mp4"));
        assertEquals("rec.mp4", text(new File(vault(), name)));
        // The recording enters the vault as Video-<digits>.mp4 with the same content, and the
        // recorder's own file is removed.
        assertFalse(recorded.exists());
    }

    @Test
    public void hideImagesPickedInAnAlbum() throws Exception {
        File a = write(sdcard("DCIM"), "a.jpg");
        File b = write(sdcard("DCIM"), "b.jpg");
        Media.add(IMAGES, a);
        Media.add(IMAGES, b);
        MainActivity main = openVault();
        ImportActivity imp = openImport(main);
        NewImageAlbumActivity albums = pick(imp, R.id.ll_gallery, NewImageAlbumActivity.class);
        // Both images are stored with DCIM as their bucket, so album row 0 holds them both.
        clickItem((ListView) albums.findViewById(R.id.vault_list), 0);
        Intent open = next(albums);
        Activity photos = Robolectric.buildActivity(NewImagePhotoActivity.class, open).setup().get();
        idle();
        click(photos, R.id.rlSelectAll);
        click(photos, R.id.rlGetSelected);
        // The photo screen's result goes to the album screen first, which then returns it to the
        // import screen: two hops, as on a device.
        shadowOf(albums).receiveResult(open, shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());
        returnPick(imp, albums);
        backInVault(main, imp);
        // Compared as sets because the order of the two images is not pinned here.
        assertEquals(new HashSet<String>(Arrays.asList("a.jpg", "b.jpg")), new HashSet<String>(shown(main)));
        assertFalse(a.exists());
        // a is checked by its missing file and b by its media delete.
        assertTrue(Media.deleted.contains(IMAGES + " " + b.getPath()));
    }

    @Test
    public void hideVideosPickedInAnAlbum() throws Exception {
        File clip = write(sdcard("Movies"), "clip.mp4");
        Media.add(VIDEOS, clip);
        MainActivity main = openVault();
        ImportActivity imp = openImport(main);
        NewVideoAlbumActivity albums = pick(imp, R.id.ll_vide_gallery, NewVideoAlbumActivity.class);
        ListView list = albums.findViewById(R.id.vault_list);
        clickItem(list, 0);
        clickItem(list, 0);
        click(albums, R.id.vault_done);
        returnPick(imp, albums);
        backInVault(main, imp);
        assertEquals(Arrays.asList("clip.mp4"), shown(main));
        assertFalse(clip.exists());
        assertTrue(Media.deleted.contains(VIDEOS + " " + clip.getPath()));
    }

    @Test
    public void hideAudioPickedInTheList() throws Exception {
        File song = write(sdcard("Music"), "song.mp3");
        Media.add(AUDIO, song);
        MainActivity main = openVault();
        ImportActivity imp = openImport(main);
        AudioActivity picker = pick(imp, R.id.ll_audio_lin, AudioActivity.class);
        click(picker, R.id.flmulti);
        click(picker, R.id.fllock);
        returnPick(imp, picker);
        backInVault(main, imp);
        assertEquals(Arrays.asList("song.mp3"), shown(main));
        assertFalse(song.exists());
        assertTrue(Media.deleted.contains(AUDIO + " " + song.getPath()));
    }

    @Test
    public void hideAnyFileFromTheFilePicker() throws Exception {
        File doc = write(sdcard("Download"), "doc.pdf");
        MainActivity main = openVault();
        ImportActivity imp = openImport(main);
        File_picker_start_activity picker = pick(imp, R.id.ll_file_lin, File_picker_start_activity.class);
        ListView list = picker.findViewById(R.id.vault_list);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++)
            names.add((String) list.getItemAtPosition(i));
        clickItem(list, names.indexOf("Download/"));
        clickItem(list, 0);
        click(picker, R.id.vault_done);
        returnPick(imp, picker);
        backInVault(main, imp);
        assertEquals(Arrays.asList("doc.pdf"), shown(main));
        assertFalse(doc.exists());
        // recentFiles, through which the file picker passes its paths, must be empty once the
        // import has used them.
        assertTrue(LockerUtils.recentFiles.isEmpty());
    }

    @Test
    public void createFolderRefusesBlankAndExistingNames() throws Exception {
        new File(vault(), "Old").mkdirs();
        MainActivity main = openVault();
        ImportActivity imp = openImport(main);
        click(imp, R.id.ll_create_folder);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.editText1);
        // A name made only of spaces counts as blank.
        name.setText("  ");
        dialog.findViewById(R.id.rlCreate).performClick();
        assertEquals("Please Enter Folder Name", ShadowToast.getTextOfLatestToast());
        // "Old" exists, so "old" is refused too: the existence check ignores case.
        name.setText("old");
        dialog.findViewById(R.id.rlCreate).performClick();
        assertEquals("Error!! Directory already exists.", ShadowToast.getTextOfLatestToast());
        // After either refusal the dialog stays open for another try.
        assertTrue(dialog.isShowing());
        name.setText("trip");
        dialog.findViewById(R.id.rlCreate).performClick();
        backInVault(main, imp);
        // The new folder is created with an upper-case first letter, Trip from trip.
        assertEquals(Arrays.asList("Old", "Trip"), shown(main));
    }

    @Test
    public void createTextNoteInTheCurrentFolder() throws Exception {
        new File(vault(), "Notes").mkdirs();
        MainActivity main = openVault();
        // Entering Notes makes it the current folder, where the new note must be saved.
        clickItem(main.listView, 0);
        ImportActivity imp = openImport(main);
        imp.findViewById(R.id.ll_create_text).performClick();
        Intent open = next(imp);
        // The editor is started with isnew set to true.
        assertTrue(open.getBooleanExtra("isnew", false));
        Activity editor = Robolectric.buildActivity(ViewNoteActivity.class, open).setup().get();
        ((EditText) editor.findViewById(R.id.vault_note_text)).setText("remember");
        click(editor, R.id.vault_note_save);
        shadowOf(imp).receiveResult(open, shadowOf(editor).getResultCode(), null);
        backInVault(main, imp);
        String name = shown(main).get(0);
        assertTrue(name.endsWith(".txt"));
        // The note gets a generated .txt name inside Notes and holds the typed text.
        assertEquals("remember", text(new File(new File(vault(), "Notes"), name)));
    }

    /** Long press on the first item, then a tap on each row in more (toggles its check). */
    static void select(MainActivity main, int... more) {
        ListView list = main.listView;
        // Calling the long-press listener directly with position 0 turns on selection mode with
        // that row selected.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // Builds the list's row views, since getChildAt only returns laid-out rows.
        shadowOf(list).populateItems();
        for (int position : more)
            list.getChildAt(position).performClick();
        idle();
    }

    @Test
    public void deleteTheSelectedItems() throws Exception {
        write(new File(vault(), "Trip"), "a.jpg");
        write(vault(), "b.txt");
        write(vault(), "c.txt");
        MainActivity main = openVault();
        // select(main, 0) selects row 0 and then toggles it off, leaving nothing selected, so
        // delete must refuse with a toast.
        select(main, 0);
        click(main, R.id.rlDelete);
        ShadowDialog.getLatestDialog().findViewById(R.id.rlConfirm).performClick();
        assertEquals("No items selected to delete", ShadowToast.getTextOfLatestToast());

        // Row 0 from the long press plus row 1: Trip and b.txt. After the delete, one item is left
        // on screen and on disk, and Trip is gone with its contents.
        select(main, 1);
        assertTrue(main.selectionMode);
        click(main, R.id.rlDelete);
        ShadowDialog.getLatestDialog().findViewById(R.id.rlConfirm).performClick();
        idle();
        assertFalse(main.selectionMode);
        assertEquals(1, shown(main).size());
        assertFalse(new File(vault(), "Trip").exists());
        assertEquals(1, vault().list().length);
    }

    @Test
    public void restoreTheSelectedToTheAppFolder() throws Exception {
        File pic = write(vault(), "pic.jpg");
        MainActivity main = openVault();
        select(main);
        click(main, R.id.rlRestore);
        // Row 0 of the directory dialog is the app's folder on external storage.
        clickItem((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvDirs), 0);
        File out = new File(sdcard(main.getString(R.string.app_name)), "pic.jpg");
        assertEquals("pic.jpg", text(out));
        assertFalse(pic.exists());
        assertEquals(0, shown(main).size());
        assertFalse(main.selectionMode);
        // showedToast looks through every toast shown, not only the latest.
        assertTrue(ShadowToast.showedToast("Files are restored"));
    }

    @Test
    public void moveTheSelectedToAnotherFolder() throws Exception {
        new File(vault(), "Trip").mkdirs();
        write(vault(), "b.txt");
        MainActivity main = openVault();
        select(main, 0);
        click(main, R.id.rlMove);
        // Nothing is selected again, so move must ask for at least one item. That toast comes
        // after a delay, hence a second of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals("Select atleast one item", ShadowToast.getTextOfLatestToast());

        // Trip and b.txt are both selected. The move screen offers one folder, Trip, and after the
        // move b.txt sits inside it.
        select(main, 0, 1);
        click(main, R.id.rlMove);
        Intent move = next(main);
        assertEquals(MoveFileActivity.class.getName(), move.getComponent().getClassName());
        Activity mover = Robolectric.buildActivity(MoveFileActivity.class, move).setup().get();
        ListView folders = mover.findViewById(R.id.vault_list);
        assertEquals(1, folders.getCount());
        clickItem(folders, 0);
        // The mover's result is passed back explicitly; the vault then refreshes and leaves
        // selection mode.
        shadowOf(main).receiveResult(move, shadowOf(mover).getResultCode(), null);
        idle();
        assertEquals(Arrays.asList("Trip"), shown(main));
        assertFalse(main.selectionMode);
        assertEquals("b.txt", text(new File(vault(), "Trip/b.txt")));
    }

    @Test
    public void cancelLeavesSelectionMode() throws Exception {
        write(vault(), "b.txt");
        MainActivity main = openVault();
        select(main);
        click(main, R.id.rlCancel);
        assertFalse(main.selectionMode);
        assertEquals(View.VISIBLE, main.findViewById(R.id.header).getVisibility());
        // Cancel clears the adapter's selection as well as the mode, and brings the header back.
        assertTrue(((app.gallery.ItemAdapter) main.listView.getAdapter()).getSelectedItems().isEmpty());
    }

    @Test
    public void headerButtonsOpenTheirScreens() {
        MainActivity main = openVault();
        // Info opens a dialog. Settings, the app lock list and the calculator button each start
        // their screen, and the calculator also finishes the vault.
        click(main, R.id.rlInfo);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        click(main, R.id.rlSetting);
        assertEquals(SettingActivity.class.getName(), next(main).getComponent().getClassName());
        click(main, R.id.btn_applock);
        assertEquals(ListApplicationActivity.class.getName(), next(main).getComponent().getClassName());
        click(main, R.id.rlCalc);
        assertEquals(TimeClockActivity6.class.getName(), next(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void aNewIntruderIsShownOnEntry() {
        // With isNew set, opening the vault starts the intruder screen first.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isNew", true).commit();
        MainActivity main = openVault();
        assertEquals(AppIntruderActivity.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void faceDownOpensTheChosenUrlOrHome() {
        SensorManager sensors = (SensorManager) app.getSystemService(android.content.Context.SENSOR_SERVICE);
        // The accelerometer is added to the sensor manager before the vault opens.
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(sensor);
        // faceDown turns the feature on, and selectedPos 2 chooses the stored URL as the target.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("faceDown", true)
                .putInt("selectedPos", 2).putString("URL_Name", "https://example.com/").commit();
        MainActivity main = openVault();
        // A z value of -9.5 m/s² is gravity pointing out of the back of the screen, that is, the
        // phone lying face down.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[]{0, 0, -9.5f}).build());
        assertEquals("https://example.com/", next(main).getDataString());

        // With selectedPos 0, the same event opens the home screen instead.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("selectedPos", 0).commit();
        MainActivity other = openVault();
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[]{0, 0, -9.5f}).build());
        assertTrue(next(other).hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void leavingWithTheScreenOffLocksToTheClock() throws Exception {
        // Built without the unlock extras. The screen is made non-interactive before pause and
        // stop.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        shadowOf((PowerManager) app.getSystemService(android.content.Context.POWER_SERVICE)).setIsInteractive(false);
        controller.pause().stop();
        Intent clock = null;
        // The lock intent appears only after real time passes, so this polls up to 500 times at 20
        // ms, about ten seconds, idling each round until an intent shows up.
        for (int i = 0; i < 500 && clock == null; i++) {
            Thread.sleep(20);
            idle();
            clock = next(controller.get());
        }
        assertEquals(TimeClockActivity6.class.getName(), clock.getComponent().getClassName());
        // The clock is started with CLEAR_TOP, and the vault finishes.
        assertTrue((clock.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(controller.get().isFinishing());
    }
}
