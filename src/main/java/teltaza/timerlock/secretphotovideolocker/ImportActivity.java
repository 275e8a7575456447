/*
 * Moves photos, videos, audio, picked files and new notes or folders into the locker's current
 * folder, LockerUtils.currentFolder. Each tile on this screen launches another activity with its
 * own request code. onActivityResult uses that code to send the result either to the inline
 * camera-photo handling or to one of the AsyncTasks. Each task copies each file into the folder,
 * deletes the source and drops its media-store entry through refreshMediaStore. Camera photos and
 * recorded videos first land in a temporary file under the app's folder on external storage. While
 * a task runs, isMoving blocks the back button, and every task ends by setting a result and
 * finishing the activity.
 */
package teltaza.timerlock.secretphotovideolocker;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import calculator.applock.NumberProgressBar;

import com.nbsp.materialfilepicker.ui.File_picker_start_activity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import ads.AdBannerLoader;
import picker.FilePickerBuilder;

/**
 * Holds one request code per import source. The codes must stay distinct, because onActivityResult
 * tells the sources apart only by requestCode; the note editor uses the literal 147 instead of a
 * field.
 */
@TargetApi(9)

public class ImportActivity extends Activity
{
  LinearLayout audioLayout;
  int audioRequestCode = 555;
  LinearLayout cameraLayout;
  int cameraRequestCode = 111;
  // When the last capture began; only a gallery image written since then is the camera app's copy.
  static long captureStartTime;
  LinearLayout createFolderLayout;
  LinearLayout createTextLayout;
  LinearLayout fileLayout;
  int fileRequestCode = 666;
  LinearLayout galleryLayout;
  int imageAlbumRequestCode = 333;
  /**
   * Set in onCreate and used as the Context for the camera error toast and the hint animation in
   * the move tasks; it refers to the most recently created instance.
   */
  public static ImportActivity instance;
  /**
   * True from a task's onPreExecute until its onPostExecute; onBackPressed refuses to leave while
   * it is set.
   */
  boolean isMoving;
  LinearLayout recordVideoLayout;
  int recordVideoRequestCode = 222;
  /**
   * Compared against a backslash by isBackslashSeparator; when they match, isSymbolicLink reports
   * no links at all.
   */
  private static char separatorChar;
  LinearLayout videoGalleryLayout;
  int videoAlbumRequestCode = 444;

  /**
   * Turns the decoded camera bitmap upright according to the EXIF orientation value. Rotations use
   * setRotate, and the mirrored cases add a horizontal postScale(-1, 1) after the rotation. For
   * example, ORIENTATION_ROTATE_90 rotates by 90 degrees, while ORIENTATION_TRANSPOSE rotates by
   * 90 and then mirrors. Orientation 0, ORIENTATION_NORMAL and unknown values return the very same
   * bitmap without copying.
   */
  private Bitmap rotateBitmap(Bitmap bitmap, int orientation)
  {
    Matrix matrix = new Matrix();
    switch(orientation)
    {
    case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
      matrix.setScale(-1.0F, 1.0F);
      break;
    case ExifInterface.ORIENTATION_ROTATE_180:
      matrix.setRotate(180.0F);
      break;
    case ExifInterface.ORIENTATION_FLIP_VERTICAL:
      matrix.setRotate(180.0F);
      matrix.postScale(-1.0F, 1.0F);
      break;
    case ExifInterface.ORIENTATION_TRANSPOSE:
      matrix.setRotate(90.0F);
      matrix.postScale(-1.0F, 1.0F);
      break;
    case ExifInterface.ORIENTATION_ROTATE_90:
      matrix.setRotate(90.0F);
      break;
    case ExifInterface.ORIENTATION_TRANSVERSE:
      matrix.setRotate(-90.0F);
      matrix.postScale(-1.0F, 1.0F);
      break;
    case ExifInterface.ORIENTATION_ROTATE_270:
      matrix.setRotate(-90.0F);
      break;
    default:
      return bitmap;
    }
    try
    {
      // Filtering is on so the turned pixels are interpolated; a new bitmap is built from the
      // whole source, which is not recycled here.
      return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
    catch (OutOfMemoryError e)
    {
      // Running out of memory while allocating the turned copy gives the caller null, and the
      // camera branch then stops the import.
      showToast("Error, Try again ");
      return null;
    }
  }

  /**
   * Deletes every entry of a directory through forceDelete, which recurses into subdirectories. A
   * failure on one entry does not stop the rest, and only the last IOException seen is rethrown
   * once all entries were tried. A missing path or a plain file gives IllegalArgumentException. A
   * null from listFiles, for example for an unreadable directory, gives IOException.
   */
  public static void deleteContents(File directory)
    throws IOException
  {
    if (!directory.exists())
      throw new IllegalArgumentException(directory + " does not exist");
    if (!directory.isDirectory())
      throw new IllegalArgumentException(directory + " is not a directory");
    File[] files = directory.listFiles();
    if (files == null)
      throw new IOException("Failed to list contents of " + directory);
    IOException cause = null;
    for(File root : files)
    {
      try
      {
        forceDelete(root);
      }
      catch(IOException exception)
      {
        cause = exception;
      }
    }
    if (cause != null)
      throw cause;
  }

  /**
   * Moves a file by copying it and then deleting the source; try-with-resources closes both
   * streams before the delete is tried. If reading or writing throws, the exception leaves before
   * the delete, so the source stays and a partial target may remain. When delete returns false,
   * deleteQuietly makes one more attempt without throwing.
   */
  private void copyFile(File source, File target)
    throws IOException
  {
    try (FileInputStream in = new FileInputStream(source);
      FileOutputStream out = new FileOutputStream(target))
    {
      byte[] buffer = new byte[1024];
      while (true)
      {
        int count = in.read(buffer);
        if (count == -1)
          break;
        // Only count bytes are written, because the last chunk usually fills part of the buffer; a
        // 2500-byte file gives chunks of 1024, 1024 and 452.
        out.write(buffer, 0, count);
      }
      out.flush();
    }
    if (!source.delete())
      deleteQuietly(source);
  }

  private void refreshMediaStore(File file, String mimeType)
  {
    Intent intent;
    if (Build.VERSION.SDK_INT >= 20)
    {
      if (mimeType.equals("video/*"))
      {
        // The "_data= ?" selection with the path as its argument matches rows by stored file path;
        // the return keeps the images-table delete below from also running.
        getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data= ?", new String[] { file.getAbsolutePath() });
        return;
      }
      if (mimeType.equals("audio/*"))
      {
        getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_data= ?", new String[] { file.getAbsolutePath() });
        return;
      }
      getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data= ?", new String[] { file.getAbsolutePath() });
    }
    else
    {
      if (Build.VERSION.SDK_INT < 19)
      {
        intent = new Intent("android.intent.action.MEDIA_MOUNTED", Uri.fromFile(file));
      }
      else
      {
        intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        intent.setData(Uri.fromFile(file));
      }
      sendBroadcast(intent);
    }
  }

  private void showToast(String message)
  {
    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
  }

  static boolean isBackslashSeparator()
  {
    return separatorChar == '\\';
  }

  /**
   * Starts the system video recorder without an output path, so the recorder picks the location
   * and hands back a content Uri in the result Intent. The app folder is created here because the
   * copy in onActivityResult writes tmp_video.mp4 into it.
   */
  private void startVideoCapture()
  {
    Intent i = new Intent("android.media.action.VIDEO_CAPTURE");
    File folder = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName());
    if (!folder.exists())
      folder.mkdirs();
    
    startActivityForResult(i, this.recordVideoRequestCode);
  }

  /**
   * Deletes a directory and everything in it; a missing path is accepted silently. For a symbolic
   * link, only the link itself is removed, not the contents of its target. An existing plain file
   * that is not a link makes deleteContents throw IllegalArgumentException, so callers pass
   * directories or links.
   */
  public static void deleteRecursively(File file) throws IOException {
     
    if (file.exists())
    {
      if (!isSymbolicLink(file))
        deleteContents(file);
      if (!file.delete())
        throw new IOException("Unable to delete directory " + file + ".");
    }
  }

  /**
   * Asks the camera app to write the photo into tmp_image.jpg in the app folder, passed as the
   * "output" extra; onActivityResult reads it back from the same fixed path. The folder and an
   * empty file are created first so the path exists before the camera writes. captureStartTime is
   * stamped just before launch so the later gallery cleanup only touches an image written after
   * this moment.
   */
  private void startImageCapture()
  {
    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
    File cameraPath = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName() + "/tmp_image.jpg");
    File dataDir = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName());
    if (!dataDir.exists())
      dataDir.mkdirs();
    
    if (!cameraPath.exists()){
      try{
		  cameraPath.createNewFile();
	  }catch (IOException e){
		  e.printStackTrace();
	  }
	}
    intent.putExtra("output", Uri.fromFile(cameraPath));
    captureStartTime = System.currentTimeMillis();
    startActivityForResult(intent, this.cameraRequestCode);
  }

  /**
   * Deletes a file or directory without throwing. For a directory, the contents are cleared first
   * and any failure there is ignored; then the entry itself is deleted. Returns the result of
   * File.delete, and false for null or when delete throws. A directory whose contents could not
   * all be removed stays in place and yields false.
   */
  public static boolean deleteQuietly(File file)
  {
    if (file != null)
    {
      try
      {
        if (file.isDirectory())
          deleteContents(file);
      }
      catch (Exception ignored)
      {
      }
      try
      {
        return file.delete();
      }
      catch (Exception ignored)
      {
      }
    }
    return false;
  }

  /**
   * Opens the FilePickerBuilder picker with request code 1 and hidden files off; no branch of
   * onActivityResult checks request code 1.
   */
  private void showSampleDialog()
  {
    FilePickerBuilder pickerBuilder = new FilePickerBuilder();
    pickerBuilder.withActivity(this);
    pickerBuilder.withRequestCode(1);
    pickerBuilder.withHiddenFiles(false);
    pickerBuilder.withTitle("Sample title");
    pickerBuilder.start();
  }

  /**
   * Directories go through deleteRecursively, and plain files are deleted directly. exists is read
   * before the delete so that a failure can be reported as FileNotFoundException when the file was
   * never there, or as IOException when it existed but could not be removed.
   */
  public static void forceDelete(File file) throws IOException 
  {
    if (file.isDirectory())
    {
      deleteRecursively(file);
      return;
    }
    boolean fileExisted = file.exists();
    if (!file.delete())
    {
      if (!fileExisted)
        throw new FileNotFoundException("File does not exist: " + file);
      throw new IOException("Unable to delete file: " + file);
    }
  }

  /**
   * Builds the new-folder dialog from custom_dialog. The create button hands the text field and
   * the dialog to CreateFolderClickListener, which validates and creates the folder; the cancel
   * button only dismisses. Closing the dialog is left to those two listeners.
   */
  private void showCreateFolderDialog()
  {
    final Dialog dialog = new Dialog(this, R.style.MyAlertDialogStyle);
    LayoutInflater inflater = (LayoutInflater)getSystemService("layout_inflater");
    View dialogView = inflater.inflate(R.layout.custom_dialog, null);
    final EditText folderNameEditText = (EditText)dialogView.findViewById(R.id.editText1);
    // Asks for the soft keyboard to be shown when the dialog opens.
    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE); 
    dialogView.findViewById(R.id.rlCreate).setOnClickListener(new CreateFolderClickListener(folderNameEditText, dialog)
    );
    dialogView.findViewById(R.id.rlCancel).setOnClickListener(new CancelClickListener(dialog)
    );
    dialog.setContentView(dialogView);
    dialog.show();
  }

  /**
   * Detects a link by canonicalising only the parent directory, keeping the file's own name, then
   * comparing that path's canonical form with its absolute form. Links higher up in the path are
   * resolved on both sides, so only a link at the last element makes them differ. For example,
   * /a/link pointing to /b/real gives /b/real against /a/link and returns true. IOException from
   * getCanonicalFile is passed on.
   */
  public static boolean isSymbolicLink(File file)
    throws IOException
  {
    if (file == null)
      throw new NullPointerException("File must not be null");
    if (isBackslashSeparator())
      return false;
    File canonicalFile = file;
    if (canonicalFile.getParent() != null)
      canonicalFile = new File(canonicalFile.getParentFile().getCanonicalFile(), canonicalFile.getName());
    return !canonicalFile.getCanonicalFile().equals(canonicalFile.getAbsoluteFile());
  }

  private void showStoragePermissionMessage()
  {
    Toast.makeText (this, "Allow external storage reading", Toast.LENGTH_SHORT).show();
  }

  /**
   * Routes each returned activity by request code and handles only RESULT_OK. A cancelled launch
   * falls through every check, does nothing and leaves this screen open. Each branch returns after
   * starting its work, so at most one branch runs.
   */
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    if ((resultCode == RESULT_OK) && (requestCode == this.cameraRequestCode))
    {
      // The same fixed path that startImageCapture handed to the camera as its output.
      String cameraImagePath = Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName() + "/tmp_image.jpg";
      File cameraImageFile = new File(cameraImagePath);
      ExifInterface exif = null;
      try
      {
        exif = new ExifInterface(cameraImagePath);
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
      // 0 is the default used when the EXIF data has no orientation tag or could not be read; it
      // falls through to no rotation.
      int orientation = exif == null ? 0 : exif.getAttributeInt("Orientation", 0);
      // This is a two-pass decode. The first pass, with inJustDecodeBounds, only fills outWidth
      // and outHeight; calculateInSampleSize turns these into a power-of-two reduction, so the
      // full-size photo is never held in memory. The second pass decodes the reduced bitmap.
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(cameraImagePath, options);
      options.inSampleSize = calculateInSampleSize(options, LockerUtils.screenWidth, LockerUtils.screenHeight - 100);
      Bitmap bitmap = null;
      options.inJustDecodeBounds = false;
      try
      {
        bitmap = BitmapFactory.decodeFile(cameraImagePath, options);
        if (bitmap != null)
          bitmap = rotateBitmap(bitmap, orientation);
        // Nothing decoded (the camera left the file empty or removed it), so nothing was rotated,
        // or the rotation ran out of memory: nothing is imported, and this screen stays open for
        // another try.
        if (bitmap == null)
        {
          showToast("Error, Try again ");
          return;
        }
        // The turned bitmap is written back over the temporary file as JPEG at quality 100, so the
        // moved image has upright pixels. A failed write only prints its trace, and the move below
        // still runs with whatever the file holds.
        FileOutputStream fileOutputStream = new FileOutputStream(cameraImageFile);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
        fileOutputStream.close();
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
      
      // The stored name carries the current milliseconds, as in Image-<milliseconds>.jpg, so two
      // captures differ unless they fall in the same millisecond.
      String imageName = "Image-" + System.currentTimeMillis() + ".jpg";
      File imageFile = new File(LockerUtils.currentFolder, imageName);
      if (LockerUtils.currentFolder != null)
      {
        try
        {
          // copyFile moves the temporary file into the current folder, so tmp_image.jpg is gone
          // afterwards; refreshMediaStore then removes any index row for the temporary path.
          copyFile(cameraImageFile, imageFile);
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
        refreshMediaStore(cameraImageFile, "image/*");
      }
      else
      {
        // Without a current folder, the photo stays in the temporary file and only an error toast
        // appears; the flow still goes on to set RESULT_OK and finish.
        Toast.makeText(instance, "Error, Try again ", Toast.LENGTH_LONG).show();
      }
      setResult(RESULT_OK);
      // The newest image in the media store by datetaken is examined as a possible second copy
      // written by the camera app.
      Cursor mediaCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_id", "_data", "bucket_display_name", "datetaken", "mime_type" }, null, null, "datetaken DESC");
      if (mediaCursor!= null)
      {
        try
        {
          // moveToFirst's result is not checked; on an empty table getString throws, and the catch
          // below swallows it, so the capture still finishes.
          mediaCursor.moveToFirst();
          String mediaFilePath = mediaCursor.getString(mediaCursor.getColumnIndexOrThrow("_data"));
          // Times are compared in whole minutes. At minute 1000, a file last changed in minute 997
          // gives 3, which is under 5, so it qualifies if it is also no older than
          // captureStartTime.
          long currentTimeMinutes = TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis());
          long fileModificationTimeMinutes = TimeUnit.MILLISECONDS.toMinutes(new File(mediaFilePath).lastModified());
          // only remove the gallery copy that the camera app has just written, during this capture
          if ((int)(currentTimeMinutes - fileModificationTimeMinutes) < 5 && new File(mediaFilePath).lastModified() >= captureStartTime)
          {
            // The gallery file is deleted and its row removed from the images table.
            new File(mediaFilePath).delete();
            refreshMediaStore(new File(mediaFilePath), "image/*");
          }
        }
        catch (Exception ignored)
        {
        }
        finally
        {
          mediaCursor.close();
        }
      }
      finish();
      return;
    }
    if ((resultCode == RESULT_OK) && (requestCode == this.imageAlbumRequestCode))
    {
      // The album picker returns the chosen file paths in the "paths" extra; CopyImagesTask moves
      // them all and then finishes the activity.
      new CopyImagesTask(data.getStringArrayListExtra("paths")).execute(new Void[0]);
      return;
    }
    if ((resultCode == RESULT_OK) && (requestCode == this.recordVideoRequestCode))
    {
      try
      {
        // The recorder's result Uri is opened through the content resolver and copied into
        // tmp_video.mp4 in the app folder, 1 KB at a time, until read signals the end of the
        // stream.
        AssetFileDescriptor descriptor = getContentResolver().openAssetFileDescriptor(data.getData(), "r");
        FileInputStream inputStream = descriptor.createInputStream();
        File videoDir = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName());
        if (!videoDir.exists())
          videoDir.mkdirs();
        FileOutputStream fileOutputStream = new FileOutputStream(new File(videoDir, "tmp_video.mp4"));
        byte[] buffer = new byte[1024];
        while (true)
        {
          int bytesRead = inputStream.read(buffer);
          if (bytesRead <= 0)
          {
            inputStream.close();
            fileOutputStream.close();
            break;
          }
          fileOutputStream.write(buffer, 0, bytesRead);
        }
      }
      catch (FileNotFoundException e)
      {
        e.printStackTrace();
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
      
      // The temporary video is then moved by MoveVideosTask in its single-file form to
      // Video-<milliseconds>.mp4. refreshVideoLibrary is set, so the newest gallery video is
      // checked afterwards. Without a current folder, nothing is started and the screen stays
      // open.
      File file = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName() + "/tmp_video.mp4");
      String videoName = "Video-" + System.currentTimeMillis() + ".mp4";
      File videoFile = new File(LockerUtils.currentFolder, videoName);
      if (LockerUtils.currentFolder != null)
      {
        new MoveVideosTask(file, videoFile, videoName, true).execute(new Void[0]);
      }
      return;
    }
    if ((resultCode == RESULT_OK) && (requestCode == this.audioRequestCode))
    {
      // AudioActivity returns its selected paths in the same "paths" extra, and MoveAudioTask
      // moves them.
      new MoveAudioTask(data.getStringArrayListExtra("paths")).execute(new Void[0]);
      return;
    }
    // This branch reads the selection from LockerUtils.recentFiles rather than from the result
    // Intent, and is skipped when that list is empty.
    if ((resultCode == RESULT_OK) && (requestCode == this.fileRequestCode) && (!LockerUtils.recentFiles.isEmpty()))
    {
      // A copy, and the list emptied, so these paths are not imported again next time.
      new MoveFilesTask(new ArrayList<String>(LockerUtils.recentFiles)).execute(new Void[0]);
      LockerUtils.recentFiles.clear();
      return;
    }
    if ((resultCode == RESULT_OK) && (requestCode == this.videoAlbumRequestCode))
    {
      new MoveVideosTask(data.getStringArrayListExtra("paths")).execute(new Void[0]);
      return;
    }
    // 147 is the code used to open the note editor; when the editor returns OK, this screen closes
    // with RESULT_OK too.
    if ((resultCode == RESULT_OK) && (requestCode == 147))
    {
      setResult(RESULT_OK);
      finish();
    }
  }

  /**
   * Both the hardware back key and the rlBack button, through BackClickListener, land here, so
   * both are blocked while isMoving is set.
   */
  public void onBackPressed()
  {
    if (this.isMoving)
    {
      showToast("File are moving..\nDepending on Files size, this may take a while");
      return;
    }
    super.onBackPressed();
  }

  /**
   * Sets up the full-screen, keep-screen-on layout with a banner and records this instance in the
   * static instance field. It then wires each tile to its launcher; all importing happens later,
   * in onActivityResult.
   */
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    setContentView(R.layout.activity_import);
    AdBannerLoader.loadBanner(this, (FrameLayout) findViewById(R.id.ll_adView));
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    PreferenceManager.getDefaultSharedPreferences(this);
    instance = this;
    View viewNightMode = findViewById(R.id.viewNightMode);
    LockerUtils.applyVisibility(viewNightMode);
    PowerManager powerManager = (PowerManager)getSystemService("power");
    TelephonyManager telephonyManager = (TelephonyManager)getSystemService("phone");
    fileLayout = (LinearLayout)findViewById(R.id.ll_file_lin);
    cameraLayout = (LinearLayout)findViewById(R.id.ll_camera);
    galleryLayout = (LinearLayout)findViewById(R.id.ll_gallery);
    createFolderLayout = (LinearLayout)findViewById(R.id.ll_create_folder);
    createTextLayout = (LinearLayout)findViewById(R.id.ll_create_text);
    recordVideoLayout = (LinearLayout)findViewById(R.id.ll_record_video);
    videoGalleryLayout = (LinearLayout)findViewById(R.id.ll_vide_gallery);
    audioLayout = (LinearLayout)findViewById(R.id.ll_audio_lin);
    findViewById(R.id.rlBack).setOnClickListener(new BackClickListener()
    );
    TextView headerText = (TextView)findViewById(R.id.textView1);
    headerText.setTypeface(LockerUtils.fontTypeface);
    cameraLayout.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        ImportActivity.this.startImageCapture();
      }
    });
    fileLayout.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        Intent intent = new Intent(getApplicationContext(), File_picker_start_activity.class);
        ImportActivity.this.startActivityForResult(intent, ImportActivity.this.fileRequestCode);
      }
    });
    audioLayout.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        Intent intent = new Intent(getApplicationContext(), AudioActivity.class);
        ImportActivity.this.startActivityForResult(intent, ImportActivity.this.audioRequestCode);
      }
    });
    galleryLayout.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        Intent intent = new Intent(getApplicationContext(), NewImageAlbumActivity.class);
        ImportActivity.this.startActivityForResult(intent, ImportActivity.this.imageAlbumRequestCode);
      }
    });
    videoGalleryLayout.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        Intent intent = new Intent(getApplicationContext(), NewVideoAlbumActivity.class);
        ImportActivity.this.startActivityForResult(intent, ImportActivity.this.videoAlbumRequestCode);
      }
    });
    recordVideoLayout.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        ImportActivity.this.startVideoCapture();
      }
    });
    createFolderLayout.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        ImportActivity.this.showCreateFolderDialog();
      }
    });
    createTextLayout.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // The note's file name comes from the current time. At 14:07:09 on March 5, the pattern
        // gives "Mar_5_02_07_09", because hh is the 12-hour hour and the month text follows the
        // default locale. The editor opens with isnew set, under request code 147.
        String firstLine = new SimpleDateFormat("MMM_d_hh_mm_ss").format(Calendar.getInstance().getTime());
        Intent intent = new Intent(getApplicationContext(), ViewNoteActivity.class);
        intent.putExtra("filePath", LockerUtils.currentFolder + "/" + firstLine+".txt");
        intent.putExtra("isnew", true);
        startActivityForResult(intent, 147);
      }
    });
  }

  /**
   * Clears the keep-screen-on flag that onCreate added.
   */
  protected void onDestroy()
  {
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    super.onDestroy();
  }

  /**
   * Sets the fade and slide animations for the transition under way as this screen pauses;
   * onResume sets the reverse pair.
   */
  protected void onPause()
  {
    overridePendingTransition(android.R.anim.fade_in, R.anim.slidedown);
    super.onPause();
  }

  /**
   * Only request code 0 is handled; any other code returns at once through default. A grant of the
   * first permission opens the file picker dialog. A denial, or an empty result such as an
   * interrupted request, shows the storage message.
   */
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    switch (requestCode)
    {
    default:
      return;
    case 0:
    }
    if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
    {
      showSampleDialog();
      return;
    }
    showStoragePermissionMessage();
  }

  protected void onResume()
  {
    overridePendingTransition(R.anim.slideup, android.R.anim.fade_out);
    super.onResume();
  }

  public void onStart()
  {
    super.onStart();
  }

  public void onStop()
  {
    super.onStop();
  }

  class BackClickListener implements View.OnClickListener
  {
    BackClickListener()
    {
    }

    public void onClick(View v)
    {
      ImportActivity.this.onBackPressed();
    }
  }

  class CancelClickListener
    implements View.OnClickListener
  {
    private final Dialog dialog;

    CancelClickListener(Dialog dialog)
    {
      this.dialog = dialog;
    }

    public void onClick(View v)
    {
      this.dialog.dismiss();
    }
  }

  /**
   * Creates a subfolder of LockerUtils.currentFolder named after the entered text with its first
   * character upper-cased, so "photos" becomes "Photos". Blank or whitespace-only text, or an
   * existing name, keeps the dialog open with a toast. On success, the dialog closes and the
   * activity finishes with RESULT_OK.
   */
  class CreateFolderClickListener
    implements View.OnClickListener
  {
    private final Dialog dialog;
    private final EditText folderNameInput;

    CreateFolderClickListener(EditText folderNameInput, Dialog dialog)
    {
      this.folderNameInput = folderNameInput;
      this.dialog = dialog;
    }

    public void onClick(View v)
    {
      String folderName = this.folderNameInput.getText().toString();
      // The trimmed length is used only for the emptiness check; the name itself is used
      // untrimmed.
      if (folderName.trim().length() > 0)
      {
        File folder = new File(LockerUtils.currentFolder + "/" + Character.toString(folderName.charAt(0)).toUpperCase() + folderName.substring(1));
        if (folder.exists())
        {
          ImportActivity.this.showToast("Error!! Directory already exists.");
          return;
        }
        folder.mkdirs();
        this.dialog.dismiss();
        ImportActivity.this.setResult(RESULT_OK);
        ImportActivity.this.finish();
        return;
      }
      ImportActivity.this.showToast("Please Enter Folder Name");
    }
  }

  /**
   * Moves the album-picked images one by one in the background, showing "n/total" and a bar whose
   * maximum is the number of paths. copiedCount is raised before each copy, so with three paths
   * the first file shows 1/3 while it is still being copied.
   */
  class CopyImagesTask extends AsyncTask<Void, Integer, Boolean>
  {
    int copiedCount;
    NumberProgressBar progressBar;
    ProgressDialog progressDialog;
    ArrayList<String> paths;
    TextView countView;
    public CopyImagesTask(ArrayList<String> list)
    {
      paths = list;
    }

    /**
     * Copies each selected image into LockerUtils.currentFolder, creating it if needed, and removes
     * the source. A false result ends the batch and reports an error to the user.
     */
    protected Boolean doInBackground(Void[] params)
    {
      // The opening 0 is published before the loop. An empty list ends at once with true, and the
      // activity finishes with RESULT_OK.
      publishProgress(new Integer[] { Integer.valueOf(0) });
      Iterator<String> iterator = this.paths.iterator();
      while (true)
      {
        if (!iterator.hasNext())
          return Boolean.valueOf(true);
        String path = iterator.next();
        copiedCount++;
        publishProgress(new Integer[] { Integer.valueOf(copiedCount) });
        File sourceFile = new File(path);
        // A name already in the folder gets " (2)" (or the next free number) before its extension.
        File destinationFile = MoveFileActivity.freeName(new File(LockerUtils.currentFolder), sourceFile.getName());
        File targetDirectory = new File(LockerUtils.currentFolder);
        if (!targetDirectory.exists())
          targetDirectory.mkdirs();
        try
        {
          copyFile(sourceFile, destinationFile);
          // The index row removed is the one for the source path, since the picture has left that
          // location.
          refreshMediaStore(sourceFile, "image/*");
        }
        catch (Exception ignored)
        {
          // A failed copy is retried under the next free name, so "IMG_01.jpg" (left behind by the
          // failed copy) gives "IMG_01 (2).jpg", and a name without an extension works too.
          File alternativeFile = MoveFileActivity.freeName(destinationFile.getParentFile(), destinationFile.getName());
          try
          {
            copyFile(sourceFile, alternativeFile);
            refreshMediaStore(sourceFile, "image/*");
          }
          catch (IOException e)
          {
            // A second failure under the alternative name leads to one more identical attempt. If
            // that also fails, the whole batch stops with false and the remaining images are not
            // moved.
            try
            {
              copyFile(sourceFile, alternativeFile);
              refreshMediaStore(sourceFile, "image/*");
            }
            catch (IOException e2)
            {
              e.printStackTrace();
              return false;
            }
          }
        }
      }
    }

    /**
     * Both outcomes clear isMoving and finish the activity. Only the success branch dismisses the
     * progress dialog, and only the failure branch sets RESULT_CANCELED and shows a toast.
     */
    protected void onPostExecute(Boolean result)
    {
      if (result)
      {
        try
        {
          if ((progressDialog != null) && (progressDialog.isShowing()))
          {
            progressDialog.dismiss();
          }
        }
        catch (Exception ignored)
        {
        }
        setResult(RESULT_OK);
        isMoving = false;
        finish();
      }
      else
      {
        setResult(RESULT_CANCELED);
        isMoving = false;
        Toast.makeText(getApplicationContext(), "Error getting files.try again", Toast.LENGTH_SHORT).show();
        finish();
      }
      
      super.onPostExecute(result);
    }

    /**
     * The text uses the published count and the bar uses the copiedCount field; with four paths,
     * the second file shows 2/4 and the bar at 2 of 4.
     */
    protected void onProgressUpdate(Integer[] values)
    {
      countView.setText(values[0] + "/" + paths.size());
      progressBar.setProgress(copiedCount);
      super.onProgressUpdate(values);
    }

    /**
     * Builds a non-cancellable progress dialog from progress_dialog before any copying starts, and
     * sets isMoving so back is refused until onPostExecute.
     */
    protected void onPreExecute()
    {
      progressDialog = new ProgressDialog(ImportActivity.this);
      LayoutInflater inflater = ImportActivity.this.getLayoutInflater();
      View view = inflater.inflate(R.layout.progress_dialog, null);
      countView = (TextView)view.findViewById(R.id.tvCount);
      progressBar = (NumberProgressBar)view.findViewById(R.id.progressBar1);
      progressBar.setMax(paths.size());
      progressDialog.show();
      progressDialog.setContentView(view);
      progressDialog.setCancelable(false);
      isMoving = true;
      super.onPreExecute();
    }
  }

  /**
   * Moves the files picked in the file picker into the current folder, with a per-file percentage
   * bar and an "index/total" counter. The paths constructor drives the multi-file loop. The
   * singleFile branch moves sourceFile to targetFile, and with refreshVideoLibrary set the newest
   * gallery video is checked afterwards.
   */
  @TargetApi(9)
  private class  MoveFilesTask extends AsyncTask<Void, Integer, Void>
  {
    File sourceFile;
    /**
     * The 1-based number of the file being moved; it is raised after each copy and shown by
     * UpdateCountRunnable.
     */
    int currentIndex = 1;
    boolean singleFile;
    TextView countView;
    /**
     * The last percentage shown on the bar; it is reset to -1 at the start of each file.
     */
    int lastProgress = -1;
    ProgressDialog progressDialog;
    ArrayList<String> paths;
    boolean refreshVideoLibrary;
    int totalCount;
    File targetFile;
    NumberProgressBar progressBar;
    public MoveFilesTask(ArrayList<String> paths)
    {
      this.paths = paths;
    }
    /**
     * Copies src to dst in 1 KB chunks, publishing 0 first and then the share done after each
     * chunk, measured against available() read once before the loop. For example, an available()
     * of 4096 gives 25, 50, 75 and 100, and an available() of 0 shows only the opening 0. At end
     * of stream, the source is deleted, with deleteQuietly as a fallback, and its index row is
     * dropped. On IOException, a toast appears, the dialog is dismissed and the source is kept.
     */
    private void  copyWithProgress(File src, File dst)
    {
      try (InputStream is = new FileInputStream(src); OutputStream os = new FileOutputStream(dst)) {
        byte[] buf = new byte[1024];
        lastProgress = -1;
        long fileSize = 0;
        int size = is.available();
        publishProgress(0);
        while (true)
        {
          int byteCount = is.read(buf);
          if (byteCount == -1)
          {
            os.flush();
            os.close();
            is.close();
            if (!src.delete())
            {
              deleteQuietly(src);
            }
            refreshMediaStore(src, "*/*");
            return;
          }
          fileSize += byteCount;
          if (size > 0)
          {
            // 100 * fileSize is computed in long, so large files do not overflow before the
            // division.
            final long percent = 100 * fileSize / size;
            publishProgress((int) percent);
          }
          os.write(buf, 0, byteCount);
        }
      }
      catch (IOException e)
      {
        showToast("Error Moving File.. ");
        try
        {
          if ((progressDialog != null) && (progressDialog.isShowing()))
          {
            progressDialog.dismiss();
          }
        }
        catch (Exception ignored)
        {
        }
        e.printStackTrace();
      }
    }
    protected Void doInBackground(Void... params)
    {
      // showToast in copyWithProgress's error path runs on this worker thread, and a Toast needs a
      // Looper on its thread, so one is prepared if missing.
      if (Looper.myLooper() == null) {
        Looper.prepare();
      }
      File dstFile;
      if (singleFile)
      {
        dstFile = new File(LockerUtils.currentFolder);
        if (!dstFile.exists())
          dstFile.mkdirs();
        
        ImportActivity.this.runOnUiThread(new ResetCountRunnable());
        copyWithProgress(sourceFile, targetFile);
      }
      else
      {
        for (String path : paths)
        {
          // The name is taken after the last '/', so "/sdcard/Download/a.pdf" gives "a.pdf"; a
          // path without '/' is used whole, since lastIndexOf then returns -1.
          String fileName = path.substring(path.lastIndexOf('/') + 1, path.length());
          File srcFile = new File(path);
          dstFile = MoveFileActivity.freeName(new File(LockerUtils.currentFolder), fileName);
          File targetDirectory = new File(LockerUtils.currentFolder);
          if (!targetDirectory.exists())
            targetDirectory.mkdirs();
          
          // The counter text is posted to the UI thread because views may only be changed there;
          // the loop does not wait for it.
          ImportActivity.this.runOnUiThread(new UpdateCountRunnable());
          copyWithProgress(srcFile, dstFile);

          currentIndex += 1;
        }
      }
      return null;
    }

    /**
     * Dismisses the dialog, sets RESULT_OK even when some files failed, clears isMoving and
     * finishes. With refreshVideoLibrary set, it also deletes the newest gallery video if that
     * video changed less than 5 minutes ago, comparing whole minutes as the camera branch does.
     */
    protected void onPostExecute(Void result)
    {
      try
      {
        if ((progressDialog != null) && (progressDialog.isShowing()))
          progressDialog.dismiss();
      }
      catch (Exception ignored)
      {
      }
      setResult(RESULT_OK);
      isMoving = false;
      if (refreshVideoLibrary)
      {
        Cursor videoCursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] { "_id", "_data", "bucket_display_name", "datetaken", "mime_type" }, null, null, "datetaken DESC");
        if (videoCursor!= null)
        {
          videoCursor.moveToFirst();
          String videoFilePath = videoCursor.getString(videoCursor.getColumnIndexOrThrow("_data"));
          long currentTimeMinutes = TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis());
          long fileModificationTimeMinutes = TimeUnit.MILLISECONDS.toMinutes(new File(videoFilePath).lastModified());
          int timeDifferenceMinutes = (int)(currentTimeMinutes - fileModificationTimeMinutes);
          if (timeDifferenceMinutes < 5)
          {
            new File(videoFilePath).delete();
            ImportActivity.this.refreshMediaStore(new File(videoFilePath), "*/*");
          }
        }
      }
      ImportActivity.this.finish();
      super.onPostExecute(result);
    }

    protected void onProgressUpdate(Integer[] values)
    {
      int valueProgress = values[0];
      // Only forwards a value larger than the last one shown, so the many identical percentages
      // from 1 KB chunks do not redraw the bar. The 0 that opens each file always gets through,
      // so updates of the previous file still queued behind it cannot hold the new file back.
      if (valueProgress == 0 || valueProgress - this.lastProgress > 0)
      {
        this.progressBar.setProgress(values[0]);
        this.lastProgress = valueProgress;
      }
      super.onProgressUpdate(values);
    }

    /**
     * The total is fixed from paths.size() here, before the loop starts; in single-file mode the
     * counter reads 1/1. The hint text under the bar gets a slide-down animation.
     */
    protected void onPreExecute()
    {
      progressDialog = new ProgressDialog(ImportActivity.this);
      LayoutInflater inflater = ImportActivity.this.getLayoutInflater();
      View view = inflater.inflate(R.layout.progress_dialog, null);
      progressDialog.show();
      progressDialog.setContentView(view);
      progressDialog.setCancelable(false);
      progressBar = (NumberProgressBar)view.findViewById(R.id.progressBar1);
      TextView hintText = (TextView)view.findViewById(R.id.textView2);
      countView = (TextView)view.findViewById(R.id.tvCount);
      if (singleFile){
        countView.setText("1/1");
      }
      else
      {
        totalCount = paths.size();
        countView.setText("1/" + totalCount);
      }
      hintText.startAnimation(AnimationUtils.loadAnimation(instance, R.anim.textslidedown));
      isMoving = true;
      super.onPreExecute();
    }

    class ResetCountRunnable
      implements Runnable
    {
      ResetCountRunnable()
      {
      }

      public void run()
      {
        countView.setText("1/1");
      }
    }

    /**
     * Reads currentIndex when it runs on the UI thread, not when it was posted.
     */
    class UpdateCountRunnable
      implements Runnable
    {
      UpdateCountRunnable()
      {
      }

      public void run()
      {
        countView.setText(currentIndex + "/" + totalCount);
      }
    }
  }

  /**
   * Follows the same move-with-progress scheme as MoveFilesTask, but for videos. The paths
   * constructor serves the video album, and the four-argument constructor serves a single recorded
   * video. Index rows of moved sources are removed from the video table.
   */
  @TargetApi(9)
  private class MoveVideosTask extends AsyncTask<Void, Integer, Void>
  {
    File sourceFile;
    boolean singleFile;
    TextView countView;
    int currentIndex = 1;
    ProgressDialog progressDialog;
    boolean refreshVideoLibrary;
    int lastProgress = -1;
    ArrayList<String> paths;
    int totalCount;
    File targetFile;
    NumberProgressBar progressBar;
    public MoveVideosTask(ArrayList<String> paths)
    {
    	this.paths = paths;
    }

    /**
     * Single-file form: moves source to target and shows "1/1". With refreshVideoLibrary
     * set, the recent gallery copy is removed afterwards.
     */
    public MoveVideosTask(File source, File target, String fileName, boolean refreshVideoLibrary)
    {
      singleFile = true;
    
    	sourceFile = source;
    	this.targetFile = target;
    	this.refreshVideoLibrary = refreshVideoLibrary;
    }

    /**
     * The same chunked copy as in MoveFilesTask, except that the source's row goes from the video
     * table. A 3000-byte video publishes 0, then 34, 68 and 100, since 102400 / 3000 truncates to
     * 34.
     */
    private void copyWithProgress(File fileSrc, File fileDst)
    {
      try (InputStream is = new FileInputStream(fileSrc); OutputStream os = new FileOutputStream(fileDst))
      {
        byte[] buf = new byte[1024];
        this.lastProgress = -1;
        long byteCountTotal = 0L;
        int byteCount = 0;
        int totalBytes = is.available();
        publishProgress(new Integer[] { 
        		Integer.valueOf(0) });
        while (true)
        {
          if ((byteCount = is.read(buf)) != -1)
          {
            byteCountTotal += byteCount;
            if (totalBytes > 0)
            {
              long progress = 100L * byteCountTotal / totalBytes;
              publishProgress(new Integer[] { 
            		  Integer.valueOf((int)progress) });
            }
            os.write(buf, 0, byteCount);         
          }else{
	      os.flush();
          os.close();
          is.close();
          if (!fileSrc.delete())
            deleteQuietly(fileSrc);
          refreshMediaStore(fileSrc, "video/*");
	      break;
          }
        }
      }
      catch (IOException e)
      {
        showToast("Error Moving File.. ");
        try
        {
          if ((progressDialog != null) && (progressDialog.isShowing()))
          {
            progressDialog.dismiss();
          }
        }
        catch (Exception ignored)
        {
        }
        e.printStackTrace();
      }
    }

    /**
     * singleFile chooses between one prepared source and target pair and the list of picked paths;
     * in both cases the current folder is created before copying.
     */
    protected Void doInBackground(Void[] params)
    {
      if (Looper.myLooper() == null)
        Looper.prepare();
      File dstFile;
      if (singleFile)
      {
          dstFile = new File(LockerUtils.currentFolder);
          if (!dstFile.exists())
            dstFile.mkdirs();
          
          ImportActivity.this.runOnUiThread(new ResetCountRunnable());
          copyWithProgress(sourceFile, targetFile);
      }
      else
      {
        for (String path : paths)
        {
          String fileName = path.substring(path.lastIndexOf('/') + 1, path.length());
          File srcFile = new File(path);
          dstFile = MoveFileActivity.freeName(new File(LockerUtils.currentFolder), fileName);
          File targetDirectory = new File(LockerUtils.currentFolder);
          if (!targetDirectory.exists())
            targetDirectory.mkdirs();
          
          ImportActivity.this.runOnUiThread(new UpdateCountRunnable());
          copyWithProgress(srcFile, dstFile);
          currentIndex += 1; 
        }
      }
      return null;
    }

    /**
     * For a recorded video, the newest entry in the video store is deleted if it changed within
     * the last 5 minutes, and the cursor is closed in finally. Unlike the camera photo check, no
     * capture start time is compared here.
     */
    protected void onPostExecute(Void result)
    {
      try
      {
        if ((progressDialog != null) && (progressDialog.isShowing()))
          progressDialog.dismiss();
      }
      catch (Exception ignored)
      {
      }
      setResult(RESULT_OK);
      isMoving = false;
      if (refreshVideoLibrary)
      {
        Cursor videoCursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] { "_id", "_data", "bucket_display_name", "datetaken", "mime_type" }, null, null, "datetaken DESC");
        if (videoCursor!= null)
        {
          try
          {
            videoCursor.moveToFirst();
            String videoFilePath = videoCursor.getString(videoCursor.getColumnIndexOrThrow("_data"));
            long currentTimeMinutes = TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis());
            long fileModificationTimeMinutes = TimeUnit.MILLISECONDS.toMinutes(new File(videoFilePath).lastModified());
            int timeDifferenceMinutes = (int)(currentTimeMinutes - fileModificationTimeMinutes);
            if (timeDifferenceMinutes < 5)
            {
              new File(videoFilePath).delete();
              ImportActivity.this.refreshMediaStore(new File(videoFilePath), "video/*");
            }
          }
          finally
          {
            videoCursor.close();
          }
        }
      }
      ImportActivity.this.finish();
      super.onPostExecute(result);
    }

    protected void onProgressUpdate(Integer[] values)
    {
      int valueProgress = values[0];
      // Skips repeated or lower percentages; the 0 that opens each file always gets through.
      if (valueProgress == 0 || valueProgress - this.lastProgress > 0)
      {
        this.progressBar.setProgress(values[0]);
        this.lastProgress = valueProgress;
      }
      super.onProgressUpdate(values);
    }

    protected void onPreExecute()
    {
      progressDialog = new ProgressDialog(ImportActivity.this);
      LayoutInflater inflater = ImportActivity.this.getLayoutInflater();
      View view = inflater.inflate(R.layout.progress_dialog, null);
      progressDialog.show();
      progressDialog.setContentView(view);
      progressDialog.setCancelable(false);
      progressBar = (NumberProgressBar)view.findViewById(R.id.progressBar1);
      TextView hintText = (TextView)view.findViewById(R.id.textView2);
      countView = (TextView)view.findViewById(R.id.tvCount);
      if (singleFile){
        countView.setText("1/1");
      }
      else
      {
        totalCount = paths.size();
        countView.setText("1/" + totalCount);
      }
      hintText.startAnimation(AnimationUtils.loadAnimation(instance, R.anim.textslidedown));
      isMoving = true;
      super.onPreExecute();
    }

    class ResetCountRunnable
      implements Runnable
    {
      ResetCountRunnable()
      {
      }

      public void run()
      {
        countView.setText("1/1");
      }
    }

    class UpdateCountRunnable
      implements Runnable
    {
      UpdateCountRunnable()
      {
      }

      public void run()
      {
        countView.setText(currentIndex + "/" + totalCount);
      }
    }
  }

  /**
   * Moves the audio files chosen in AudioActivity using the same progress scheme.
   */
  @TargetApi(9)
  private class MoveAudioTask extends AsyncTask<Void, Integer, Void>
  {
    File sourceFile;
    boolean singleFile;
    TextView countView;
    int currentIndex = 1;
    ProgressDialog progressDialog;
    boolean refreshVideoLibrary;
    int lastProgress = -1;
    ArrayList<String> paths;
    int totalCount;
    File targetFile;
    NumberProgressBar progressBar;
    
    public MoveAudioTask(ArrayList<String> paths)
    {
      this.paths = paths;
    }

    private void copyWithProgress(File fileSrc, File fileDst)
    {
      try (InputStream is = new FileInputStream(fileSrc); OutputStream os = new FileOutputStream(fileDst))
      {
        byte[] buf = new byte[1024];
        this.lastProgress = -1;
        long byteCountTotal = 0;
        int byteCount = 0;
        int totalBytes = is.available();
        publishProgress(new Integer[] { 
        		Integer.valueOf(0) });
        while (true)
        {
          if ((byteCount = is.read(buf)) != -1)
          {
            byteCountTotal += byteCount;
            if (totalBytes > 0)
            {
              long progress = 100L * byteCountTotal / totalBytes;
              publishProgress(new Integer[] { 
            		  Integer.valueOf((int)progress) });
            }
            os.write(buf, 0, byteCount);         
          }else{
	      os.flush();
          os.close();
          is.close();
          if (!fileSrc.delete())
            deleteQuietly(fileSrc);
          refreshMediaStore(fileSrc, "audio/*");
	      break;
          }
        }
      }
      catch (IOException e)
      {
        showToast("Error Moving File.. ");
        try
        {
          if ((progressDialog != null) && (progressDialog.isShowing()))
          {
            progressDialog.dismiss();
          }
        }
        catch (Exception ignored)
        {
        }
        e.printStackTrace();
      }
    }

    protected Void doInBackground(Void[] params)
    {
      if (Looper.myLooper() == null)
        Looper.prepare();
      File dstFile;
      if (singleFile)
      {
          dstFile = new File(LockerUtils.currentFolder);
          if (!dstFile.exists())
            dstFile.mkdirs();
          
          ImportActivity.this.runOnUiThread(new ResetCountRunnable());
          copyWithProgress(sourceFile, targetFile);
      }
      else
      {
        for (String path : paths)
        {
          String fileName = path.substring(path.lastIndexOf('/') + 1, path.length());
          File srcFile = new File(path);
          dstFile = MoveFileActivity.freeName(new File(LockerUtils.currentFolder), fileName);
          File targetDirectory = new File(LockerUtils.currentFolder);
          if (!targetDirectory.exists())
            targetDirectory.mkdirs();
          
          ImportActivity.this.runOnUiThread(new UpdateCountRunnable());
          copyWithProgress(srcFile, dstFile);
          
          currentIndex += 1; 
        }
      }
      return null;
    }

    protected void onPostExecute(Void result)
    {
      try
      {
        if ((progressDialog != null) && (progressDialog.isShowing()))
          progressDialog.dismiss();
      }
      catch (Exception ignored)
      {
      }
      setResult(RESULT_OK);
      isMoving = false;
      if (refreshVideoLibrary)
      {
        Cursor videoCursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] { "_id", "_data", "bucket_display_name", "datetaken", "mime_type" }, null, null, "datetaken DESC");
        if (videoCursor!= null)
        {
          videoCursor.moveToFirst();
          String videoFilePath = videoCursor.getString(videoCursor.getColumnIndexOrThrow("_data"));
          long currentTimeMinutes = TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis());
          long fileModificationTimeMinutes = TimeUnit.MILLISECONDS.toMinutes(new File(videoFilePath).lastModified());
          int timeDifferenceMinutes = (int)(currentTimeMinutes - fileModificationTimeMinutes);
          if (timeDifferenceMinutes < 5)
          {
            new File(videoFilePath).delete();
            ImportActivity.this.refreshMediaStore(new File(videoFilePath), "audio/*");
          }
        }
      }
      ImportActivity.this.finish();
      super.onPostExecute(result);
    }

    /**
     * The same filter as in the other tasks: the opening 0 always shows, and after that only a
     * higher percentage.
     */
    protected void onProgressUpdate(Integer[] values)
    {
      int valueProgress = values[0];
      if (valueProgress == 0 || valueProgress - this.lastProgress > 0)
      {
        this.progressBar.setProgress(values[0]);
        this.lastProgress = valueProgress;
      }
      super.onProgressUpdate(values);
    }

    protected void onPreExecute()
    {
      progressDialog = new ProgressDialog(ImportActivity.this);
      LayoutInflater inflater = ImportActivity.this.getLayoutInflater();
      View view = inflater.inflate(R.layout.progress_dialog, null);
      progressDialog.show();
      progressDialog.setContentView(view);
      progressDialog.setCancelable(false);
      progressBar = (NumberProgressBar)view.findViewById(R.id.progressBar1);
      TextView hintText = (TextView)view.findViewById(R.id.textView2);
      countView = (TextView)view.findViewById(R.id.tvCount);
      if (singleFile){
        countView.setText("1/1");
      }
      else
      {
        totalCount = paths.size();
        countView.setText("1/" + totalCount);
      }
      hintText.startAnimation(AnimationUtils.loadAnimation(instance, R.anim.textslidedown));
      isMoving = true;
      super.onPreExecute();
    }

    class ResetCountRunnable
      implements Runnable
    {
      ResetCountRunnable()
      {
      }

      public void run()
      {
        countView.setText("1/1");
      }
    }

    class UpdateCountRunnable
      implements Runnable
    {
      UpdateCountRunnable()
      {
      }

      public void run()
      {
        countView.setText(currentIndex + "/" + totalCount);
      }
    }
  }

  /**
   * Picks the largest power of two that still leaves both halved dimensions above the target after
   * division, so the decoded image stays at least as large as the target in each dimension. For
   * example, a 4000 by 3000 image against 1000 by 700 halves to 2000 and 1500. Factor 1 passes
   * (2000 > 1000 and 1500 > 700), giving 2; factor 2 yields 1000, which is not above 1000, so 2 is
   * returned. An image no larger than the target in either dimension keeps 1, as does a failed
   * bounds pass, where BitmapFactory leaves both sizes at -1.
   */
  public static int calculateInSampleSize(BitmapFactory.Options options, int newHeight, int newWidth){
	  int inSampleSize = 1;
	  int originalHeight = options.outHeight;
	  int originalWidth = options.outWidth;
	  if (originalHeight > newHeight || originalWidth > newWidth){
		  int halfHeight = originalHeight/2;
		  int halfWidth = originalWidth / 2;
		while (true){ 
			  if ((halfHeight / inSampleSize > newHeight) && (halfWidth / inSampleSize > newWidth)){
				  inSampleSize *= 2;
			  }
			 else
			 { 
			 break;
			 }
		  }
	  }
	  return inSampleSize;
  }
}
