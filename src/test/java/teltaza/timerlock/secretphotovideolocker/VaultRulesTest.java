/*
 * Checks the rules beneath the vault's file jobs, reusing VaultTest's static helpers and its
 * setUp. Each test therefore starts with cleared static state and a fresh fake media provider. The
 * tests cover how a hidden file's type is chosen and where restored items land, from the vault
 * root or from inside a subfolder. They also cover how imports rename a clashing name, what the
 * import screen does on missing, cancelled or in-flight picks, and how import results count toward
 * the rating prompt. Import file work runs inline while its completion waits on the main looper,
 * so most checks come after idle().
 */
package teltaza.timerlock.secretphotovideolocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static teltaza.timerlock.secretphotovideolocker.VaultTest.clickItem;
import static teltaza.timerlock.secretphotovideolocker.VaultTest.idle;
import static teltaza.timerlock.secretphotovideolocker.VaultTest.next;
import static teltaza.timerlock.secretphotovideolocker.VaultTest.openVault;
import static teltaza.timerlock.secretphotovideolocker.VaultTest.sdcard;
import static teltaza.timerlock.secretphotovideolocker.VaultTest.select;
import static teltaza.timerlock.secretphotovideolocker.VaultTest.text;
import static teltaza.timerlock.secretphotovideolocker.VaultTest.write;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules under the vault's jobs: type detection, the restore path swap, names, results. */
@RunWith(RobolectricTestRunner.class)
public class VaultRulesTest {
    final VaultTest vault = new VaultTest();

    @Before
    public void setUp() {
        vault.setUp();
    }

    @Test
    public void typesComeFromTheExtensionNotTheFolderName() throws Exception {
        // The folder name contains "mp3" only to show that it has no effect on the types of the
        // files inside.
        File folder = new File(vault.vault(), "Documents mp3");
        for (String name : new String[]{"PIC.JPG", "x.3gp", "y.m4a", "z.wav", "w.docx", "n.txt", "readme"})
            write(folder, name);
        MainActivity main = openVault();
        // Entering the folder fills MainActivity.items with its contents, which the map below
        // reads by name.
        clickItem(main.listView, 0);
        Map<String, Integer> types = new HashMap<String, Integer>();
        for (HiddenItem item : MainActivity.items)
            types.put(item.name, item.type);
        assertEquals(LockerUtils.TYPE_IMAGE, (int) types.get("PIC.JPG"));
        assertEquals(LockerUtils.TYPE_VIDEO, (int) types.get("x.3gp"));
        assertEquals(LockerUtils.TYPE_AUDIO, (int) types.get("y.m4a"));
        assertEquals(LockerUtils.TYPE_AUDIO, (int) types.get("z.wav"));
        assertEquals(LockerUtils.TYPE_DOCUMENT, (int) types.get("w.docx"));
        assertEquals(LockerUtils.TYPE_NOTE, (int) types.get("n.txt"));
        assertEquals(LockerUtils.TYPE_IMAGE, (int) types.get("readme"));
        // isImage is expected true for every file here except readme and n.txt, so that flag does
        // not follow the type: readme has the image type yet isImage false.
        for (HiddenItem item : MainActivity.items)
            assertEquals(item.name, !item.name.equals("readme") && !item.name.equals("n.txt"), item.isImage);
    }

    @Test
    public void restoreSwapsTheCurrentFolderForTheAppFolder() throws Exception {
        write(new File(vault.vault(), "Trip/sub"), "a.jpg");
        write(new File(vault.vault(), "Trip"), "b.txt");
        write(new File(vault.vault(), "Inner"), "c.txt");
        MainActivity main = openVault();
        File out = sdcard(main.getString(R.string.app_name));
        // The listing order of the two folders is not pinned, so the selection is built to hold
        // Trip alone. If Trip is row 0, the long press selects it. Otherwise the long press
        // selects row 0, the tap on row 0 turns it off again, and the tap on row 1 turns Trip on.
        if (MainActivity.items.get(0).name.equals("Trip"))
            select(main);
        else
            select(main, 0, 1);
        main.findViewById(R.id.rlRestore).performClick();
        // Row 0 of the directory dialog is the app's folder on external storage, as the asserts
        // below show.
        clickItem((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvDirs), 0);
        // Restored from the vault root, the folder keeps its name and inner layout under the app
        // folder and leaves the vault completely.
        assertEquals("a.jpg", text(new File(out, "Trip/sub/a.jpg")));
        assertEquals("b.txt", text(new File(out, "Trip/b.txt")));
        assertFalse(new File(vault.vault(), "Trip").exists());

        // The second half restores from inside a subfolder. The selected file lands directly in
        // the app folder rather than under Inner, restoreFolder records that path, and Inner stays
        // behind empty.
        clickItem(main.listView, 0); // Inner, the one left
        select(main);
        main.findViewById(R.id.rlRestore).performClick();
        clickItem((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvDirs), 0);
        assertEquals("c.txt", text(new File(out, "c.txt")));
        assertEquals(out.getPath(), LockerUtils.restoreFolder);
        assertEquals(0, new File(vault.vault(), "Inner").list().length);
    }

    /** Opens the import screen, clicks button and returns the given result to it. */
    ImportActivity importWith(int button, Intent data) {
        MainActivity main = openVault();
        ImportActivity imp = vault.openImport(main);
        imp.findViewById(button).performClick();
        // The result is delivered against the intent the button started, which is how Robolectric
        // matches it to the pending request.
        shadowOf(imp).receiveResult(next(imp), Activity.RESULT_OK, data);
        return imp;
    }

    /**
     * Picker results carry the chosen files as a "paths" string list extra; this builds one
     * holding a single path.
     */
    static Intent paths(File file) {
        return new Intent().putStringArrayListExtra("paths", new ArrayList<String>(Arrays.asList(file.getPath())));
    }

    @Test
    public void everyImportRenamesANameAlreadyInTheVault() throws Exception {
        // The vault already holds same.mp4, so each later import of a same.mp4 must take the next
        // free "(n)" suffix.
        File first = write(vault.vault(), "same.mp4");
        Object[][] imports = {{R.id.ll_vide_gallery, "A"}, {R.id.ll_audio_lin, "B"}, {R.id.ll_gallery, "C"},
                {R.id.ll_file_lin, "D"}};
        // n is the suffix the next import should get. Four imports yield (2) through (5), and with
        // the original file the vault ends with five files.
        int n = 2;
        for (Object[] each : imports) {
            File source = new File(sdcard((String) each[1]), "same.mp4");
            source.getParentFile().mkdirs();
            Files.write(source.toPath(), ((String) each[1]).getBytes());
            if (each[1].equals("D")) // the file picker hands its paths over in recentFiles
                LockerUtils.recentFiles.add(source.getPath());
            // After idle the screen has finished, and the source is gone from external storage, so
            // the file was moved rather than copied.
            ImportActivity imp = importWith((Integer) each[0], paths(source));
            idle();
            assertTrue(imp.isFinishing());
            assertEquals(each[1], text(new File(vault.vault(), "same (" + n++ + ").mp4")));
            assertFalse(source.exists());
        }
        assertEquals("same.mp4", text(first));
        assertEquals(5, vault.vault().list().length);
    }

    @Test
    public void aMissingImageEndsTheImportWithItsError() {
        // The gallery import is handed a path that was never written. The screen is expected to
        // finish with RESULT_CANCELED and the error toast.
        ImportActivity imp = importWith(R.id.ll_gallery, paths(new File(sdcard("DCIM"), "gone.jpg")));
        idle();
        assertTrue(imp.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(imp).getResultCode());
        assertEquals("Error getting files.try again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backIsRefusedWhileFilesMove() throws Exception {
        File clip = write(sdcard("Movies"), "clip.mp4");
        ImportActivity imp = importWith(R.id.ll_vide_gallery, paths(clip));
        // The file work has already run inline, but its completion still waits on the main looper.
        // At this point the screen is therefore still moving files and refuses back with a toast.
        imp.onBackPressed();
        assertFalse(imp.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("File are moving.."));
        // Only after the posted completion runs does the screen finish.
        idle();
        assertTrue(imp.isFinishing());
    }

    @Test
    public void cancelledOrEmptyPicksImportNothing() throws Exception {
        MainActivity main = openVault();
        ImportActivity imp = vault.openImport(main);
        // Camera, gallery and file each get a cancelled result with no data. Then the file picker
        // gets RESULT_OK with null data. None of these may add a file or close the screen.
        for (int button : new int[]{R.id.ll_camera, R.id.ll_gallery, R.id.ll_file_lin}) {
            imp.findViewById(button).performClick();
            shadowOf(imp).receiveResult(next(imp), Activity.RESULT_CANCELED, null);
        }
        imp.findViewById(R.id.ll_file_lin).performClick();
        shadowOf(imp).receiveResult(next(imp), Activity.RESULT_OK, null);
        idle();
        assertFalse(imp.isFinishing());
        assertEquals(0, vault.vault().list().length);
    }

    @Test
    public void importResultsShowTheWelcomeTwiceAndAskForARatingOnTheSixth() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(vault.app);
        // rateCount starts at 5 and each import result the vault receives adds one. The first of
        // the three results makes it 6, which is when the rating dialog must appear. After three
        // results it is 8, while addCount stops at 2.
        prefs.edit().putInt("rateCount", 5).commit();
        MainActivity main = openVault();
        vault.openImport(main);
        for (int i = 0; i < 3; i++) {
            shadowOf(main).receiveResult(vault.addIntent, Activity.RESULT_OK, null);
            // Three seconds of looper time lets any delayed dialog get posted before it is looked
            // for.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            if (i == 0)
                assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
                        && main.getString(R.string.util_rate_title).equals(shadowOf((AlertDialog) d).getTitle())));
        }
        assertEquals(8, prefs.getInt("rateCount", 0));
        assertEquals(2, prefs.getInt("addCount", 0));
        // With neverRate set, a further result still raises rateCount to 9, but the count of shown
        // dialogs must not grow.
        prefs.edit().putBoolean("neverRate", true).commit();
        int shown = ShadowDialog.getShownDialogs().size();
        shadowOf(main).receiveResult(vault.addIntent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertEquals(9, prefs.getInt("rateCount", 0));
    }
}
