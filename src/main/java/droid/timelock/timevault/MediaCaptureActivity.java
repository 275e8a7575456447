/*
 * Base activity that ties application storage setup, an optional countdown and a media cache store
 * to the activity lifecycle, and routes camera or picker results to overridable hooks. onCreate
 * prepares application storage and, when capture is active, starts the countdown; onResume resumes
 * it and opens the store, and onPause pauses it and closes the store. Subclasses switch features
 * on by overriding isCaptureActive, isCaptureEnabled and getStorage, and receive results through
 * onPhotoCaptured, onVideoCaptured and onUriPicked. mediaCachePath is carried across recreation
 * through the saved instance state.
 */
package droid.timelock.timevault;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import java.io.File;

public class MediaCaptureActivity extends Activity {

  class StorageCallback extends CacheBase {
    StorageCallback(MediaCaptureActivity activity) {
    }
  }

  protected String mediaCachePath;

  private CountdownTimer countdown;

  /**
   * Picks the path by platform level: from Honeycomb on, AsyncTask.execute runs tasks one after
   * another, so the thread pool executor path lets tasks run concurrently.
   */
  protected static void executeTask(AsyncTask task) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
      executeSerial(task);
    } else {
      executeParallel(task);
    }
  }

  protected static void executeSerial(AsyncTask task) {

  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  protected static void executeParallel(AsyncTask task) {
    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
  }

  private void initializeApp() {
    VaultApplicationBase application = (VaultApplicationBase) getApplication();
    application.prepareStorage();
  }

  private void startCountdown() {
    if (isCaptureActive()) {
      countdown = new CountdownTimer(this);
      countdown.start(new StorageCallback(this));
    }
  }

  /**
   * A timer is only created in onCreate, so isCaptureActive must already return true there for
   * resume and pause to find one.
   */
  private void resumeCountdown() {
    if (isCaptureActive()) {
      countdown.resume();
    }
  }

  private void pauseCountdown() {
    if (isCaptureActive()) {
      countdown.pause();
    }
  }

  protected void setLockMode(int mode) {
    VaultApplicationBase application = (VaultApplicationBase) getApplication();
    application.setLockMode(mode);
  }

  protected void onUriPicked(Uri uri) {

  }

  protected void onPhotoCaptured(File path) {

  }

  protected boolean isCaptureEnabled() {
    return false;
  }

  protected CacheStore getStorage() {
    return null;
  }

  protected void onVideoCaptured(File path) {

  }

  /**
   * Any exception from getStorage or init, including one from a null store, is swallowed so the
   * lifecycle callback still completes.
   */
  protected void openStorage() {
    if (isCaptureEnabled()) {
      try {
        CacheStore cache = getStorage();
        cache.init();
      } catch (Exception e) {
      }
    }
  }

  protected void closeStorage() {
    if (isCaptureEnabled()) {
      try {
        CacheStore cache = getStorage();
        cache.close();
      } catch (Exception e) {
      }
    }
  }

  protected boolean isCaptureActive() {
    return false;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    super.onActivityResult(requestCode, resultCode, data);
    // Only the photo request code and request code 2508878 are handled, and only with RESULT_OK;
    // other codes or a cancelled result do nothing beyond the superclass call.
    if ((requestCode == ActivityResultParser.REQUEST_PHOTO) || requestCode == 2508878) {
      if (resultCode == RESULT_OK) {
        // The parser is given mediaCachePath, which is why that path is saved and restored; a null
        // result or an unexpected result type calls no hook.
        Object result = ActivityResultParser.parse(requestCode, resultCode, data, this, mediaCachePath);
        if (result == null) {
          return;
        }

        if (requestCode == ActivityResultParser.REQUEST_PHOTO) {
          if (result instanceof File) {
            onPhotoCaptured((File) result);
          }
        } else if (requestCode == 2508878) {
          if (result instanceof File) {
            onVideoCaptured((File) result);
          } else if (result instanceof Uri) {
            onUriPicked((Uri) result);
          }
        }
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);


    initializeApp();
    startCountdown();
  }


  @Override
  protected void onPause() {

    super.onPause();
    pauseCountdown();
    closeStorage();
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {

    super.onRestoreInstanceState(savedInstanceState);


    // Reads the key that onSaveInstanceState writes; when the key is absent the path becomes null.
    mediaCachePath = savedInstanceState.getString("meobuCameraMediaCachePath");


  }

  @Override
  protected void onResume() {
    super.onResume();
    resumeCountdown();
    openStorage();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {

    super.onSaveInstanceState(outState);


    // The path is written only when set, so a null path leaves the key out of the bundle.
    if (mediaCachePath != null) {
      outState.putString("meobuCameraMediaCachePath", mediaCachePath);
    }

  }
}
