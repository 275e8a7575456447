/*
 * Lists installed apps through AppListAdapter and lets the user flip each lockable row between
 * locked and unlocked in AppLockStore, also copying the Wi-Fi and Bluetooth rows into preferences.
 * On creation it saves a default lock background if none exists, asks for usage access from API 21
 * when it is missing, starts pattern creation while "passSet" is still true, and may listen to the
 * accelerometer for a face-down action. onPause uses the locked package count and the "isFrozen"
 * flag to choose between starting MyAppLockService with a refresh broadcast and broadcasting a
 * stop. onStop schedules a one-shot check one second later that finishes this screen and
 * MainActivity during a call, when this package is no longer among the running packages, or when
 * the screen is off.
 */
package calculator.applock;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ads.AdBannerLoader;
import teltaza.timerlock.secretphotovideolocker.Calculator_Activity;
import teltaza.timerlock.secretphotovideolocker.MainActivity;
import teltaza.timerlock.secretphotovideolocker.R;
import teltaza.timerlock.secretphotovideolocker.LockerUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows the installed apps and lets the user choose which ones are locked.
 */
public class ListApplicationActivity extends Activity implements AdapterView.OnItemClickListener, AppListAdapter.AdapterCallback
{

	/**
	 * Static and replaced on each onCreate; the adapter reports back through onAppsLoaded and
	 * onSelectionChanged.
	 */
	public static AppListAdapter appListAdapter;
	
	/**
	 * Holds the lock state for each package: onItemClick writes to it, and onPause counts its
	 * locked packages to decide whether the service should run.
	 */
	AppLockStore appLockStore;
	
	SharedPreferences prefs;
	
	SharedPreferences.Editor prefsEditor;
	
	/**
	 * Set just before the usage-access settings open and cleared again in onStart. While it is
	 * true, LockStateCheckTask does not finish the screen for a call or a missing running package,
	 * so leaving for that settings screen does not close this one.
	 */
	private boolean launchingUsageSettings;
	
	TextView statusText;
	/**
	 * One-shot timer that is created in onStop, cancelled before each re-creation, and cancelled
	 * in onDestroy.
	 */
	Timer lockCheckTimer;
	TelephonyManager telephonyManager;
	PowerManager powerManager;
    /**
     * Set on the first face-down reading and never reset in this class, so the face-down action
     * runs at most once per activity instance.
     */
    boolean faceDownTriggered;
    SensorManager sensorManager;
    Sensor faceSensor;
    String pendingUrl;
    /**
     * The face-down action, read from "selectedPos": 0 opens the home screen, 1 launches the saved
     * package, and 2 opens the saved URL.
     */
    public int selectedMode;
    /**
     * True for 2 seconds after the first back press when MainActivity is absent. A second press
     * inside that window exits.
     */
    boolean exitPending;
    
    private SensorEventListener sensorListener = new FaceDownListener();
    /**
     * Set in onCreate. The timer task and the usage-access check use it as a Context.
     */
    public static ListApplicationActivity instance;
    
    @SuppressLint("WrongConstant")
    public boolean canResolveIntent(Intent intent)
    {
	    // True when at least one activity with the default category answers the intent. The
	    // usage-access settings screen is opened only in that case.
	    List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
	    return list.size() > 0;
    }
	
    @TargetApi(21)
    public void requestUsageAccess()
    {
    	// Set before the launch so that LockStateCheckTask does not treat leaving for settings as
    	// leaving the app.
    	launchingUsageSettings = true;

    	Intent intent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	startActivityForResult(intent, 111);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Request 1231 is the pattern creation started in onCreate. On success "passSet" is
    	// cleared so creation is not asked again, and "isPattern" selects the pattern as the lock
    	// type for MyAppLockService.
    	if(resultCode== RESULT_OK && requestCode==1231)
    	{	
    		prefsEditor.putBoolean("passSet", false);
        	prefsEditor.putBoolean("isPattern", true);
			prefsEditor.commit();
    	}
    	else if(requestCode == 1231 && resultCode!= RESULT_OK)
    	{
    		// Any other result for that request, such as backing out of pattern creation, shows a
    		// toast and closes this screen.
    		Toast.makeText(ListApplicationActivity.this,"Must Create a pattern for your app lock",Toast.LENGTH_LONG).show();
    		finish();
    	}
    }
  
    
    @Override
    public void onBackPressed() 
    {
    	// When MainActivity is alive, back goes straight through. Otherwise the first press only
    	// arms exitPending, and ResetExitFlagTask disarms it after 2000 ms.
    	if(MainActivity.instance != null || exitPending)
    	{
    		super.onBackPressed();	
    	}
    	else
    	{
    		exitPending = true;
    		Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();  
    		new Handler().postDelayed(new ResetExitFlagTask(), 2000);
    	}
    	
    }
    
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_applist);
		
		FrameLayout fl=(FrameLayout)findViewById(R.id.ll_adView);
		AdBannerLoader.loadBanner(this, fl);
		
		instance = this;
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		LockerUtils.applyVisibility(findViewById(R.id.viewNightMode));
		
		 // The typeface is stored globally in LockerUtils and applied to the two title views
		 // below.
		 LockerUtils.fontTypeface = Typeface.createFromAsset(getAssets(), "AvenirLTStd-Medium.otf");
		
		 statusText = (TextView) findViewById(R.id.textView2);
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		
	   	prefsEditor = prefs.edit();
	    	
	    	((TextView)findViewById(R.id.textView1)).setTypeface(LockerUtils.fontTypeface);
	    	((TextView)findViewById(R.id.textView2)).setTypeface(LockerUtils.fontTypeface);
	    	
		ListView appListView = (ListView) findViewById(R.id.listView1);
		
		/** 
		 * Create the Application List Adapter which handles the display of the apps in the ListView
		 */
		appListAdapter = new AppListAdapter(this);
		appListAdapter.setListener(this);
		
		appListView.setAdapter(appListAdapter);
		
		appListView.setOnItemClickListener(this);
		
		appLockStore = new AppLockStore(this);
	    DisplayMetrics metrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    
	    // The default background is decoded from the asset bg/bg7.jpg at screen size and saved
	    // only when lock_bg.jpg is absent. The write runs in SaveBackgroundTask, off the UI
	    // thread.
	    File bgFile = new File(getFilesDir() + "/lock_bg.jpg");
	    if(!bgFile.exists())
	    {
	         Bitmap bitmap =  LockerUtils.decodeSampledAssetBitmap(this, "bg/bg7.jpg", metrics.widthPixels, metrics.heightPixels);
	         saveBackgroundImage(this, bitmap);
	    }
	    
        // Greater than KITKAT_WATCH means API 21 and up. The usage-access prompt waits one second
        // and is skipped if no activity handles the settings intent.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH)
	    {   
        	if(!LockerUtils.hasUsageAccess(instance))
        	{
        		new Handler().postDelayed(new UsageAccessCheckTask(), 1000);
        	}
	    } 
	    
        // "passSet" defaults to true, so the first start opens pattern creation. onActivityResult
        // clears the flag on success or closes the screen on failure.
        if(prefs.getBoolean("passSet", true))
    	{
    		Intent intent=new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null, this, LockPatternActivity.class);
    		startActivityForResult(intent, 1231);
    	}
        
        // The back and hint rows are shown only when MainActivity is alive; otherwise both are
        // hidden.
        if(MainActivity.instance!=null)
        {
        	 findViewById(R.id.rlBack).setOnClickListener(new BackClickListener());
        }
        else
        {
        	 findViewById(R.id.rlHint).setVisibility(View.GONE);
        	 findViewById(R.id.rlBack).setVisibility(View.GONE);
        }

        findViewById(R.id.rlSettings).setOnClickListener(new SettingsClickListener());
        
        
        try 
    	{
           	// Face-down listening needs the "faceDown" preference. Any exception here is
           	// swallowed, for example get(0) on an empty accelerometer list.
           	if(prefs.getBoolean("faceDown", false))
           	{
              	selectedMode =  prefs.getInt("selectedPos", 0);
               	sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
               	faceSensor= sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
               	// Registered here and again in onResume, and unregistered in onStop.
               	sensorManager.registerListener(sensorListener, faceSensor, SensorManager.SENSOR_DELAY_NORMAL);
           	}
		} 
    	catch (Exception e) {
    		
		}
	    
    	if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
    	{
    		// Adds the package installer with lock state 0 on every create. The package name
    		// differs from API 23 on.
    		appLockStore.addPackage("com.google.android.packageinstaller", 0);
    	}
    	else
    	{
    		appLockStore.addPackage("com.android.packageinstaller", 0);
    	}
	    
	}
	
	/**
	 * Passes the bitmap to a background task that writes it to lock_bg.jpg, the same path onCreate
	 * checks.
	 */
	void saveBackgroundImage(Context context, Bitmap bitmap) 
	{
        new SaveBackgroundTask(bitmap).execute();
    }
	
	class SaveBackgroundTask extends AsyncTask<Void, Void, Void> {

        private final Bitmap mBmp;

        SaveBackgroundTask(Bitmap bitmap) {
            mBmp = bitmap;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Writes a full-quality JPEG into the app's files directory. An IOException is only
            // printed, so onCreate continues unaffected.
            try (FileOutputStream out = new FileOutputStream(new File(getFilesDir() + "/lock_bg.jpg"))) {
                mBmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
	
	@Override
	protected void onDestroy() 
	{
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	
		// Cancelling stops a pending LockStateCheckTask from finishing an activity that is already
		// destroyed.
		if(lockCheckTimer != null)
			lockCheckTimer.cancel();
		super.onDestroy();
	}
	
   

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{	
		// Clicks on rows that are not lockable are ignored. For a lockable row the flag is flipped
		// on the entry and the row icon is swapped in place, without notifying the adapter.
		AppEntry appEntry = (AppEntry) appListAdapter.getItem(position);
		if(appEntry.isLockable())
		{
			appEntry.locked = !appEntry.locked;
			ImageView appImage = (ImageView) view.findViewById(R.id.applist_item_image);
			appImage.setImageResource(appEntry.locked ? R.drawable.locked : R.drawable.unlock);
			// The Wi-Fi and Bluetooth rows are also mirrored into the "wifiLock" and "btLock"
			// preferences.
			if(appEntry.packageName.equals("com.wifi") || appEntry.packageName.equals("com.bt"))
			{
				if(appEntry.packageName.equals("com.wifi"))
					prefsEditor.putBoolean("wifiLock", appEntry.locked);
				else
					prefsEditor.putBoolean("btLock", appEntry.locked);
				prefsEditor.commit();
			}
			// Stored as 1 when locked and 0 when unlocked.
			appLockStore.setLockState(appEntry.packageName, appEntry.locked ? 1 : 0);
		}
	}
	
	@Override
	public void onSelectionChanged(boolean globalSettingsChanged)
	{	
	}

	@Override
	public void onAppsLoaded()
	{
		// Hides the loading text once the adapter has finished loading the apps.
		statusText.setVisibility(View.GONE);
	}
	
	/**
	 * Closes this screen during a call or when the app left the foreground,
	 * and returns to the calculator when the screen is off.
	 */
	class LockStateCheckTask extends TimerTask
	 {
        @Override
		public void run()
        {
        	try 
        	{
				// Example: during a call with launchingUsageSettings false, lockTask is true and
				// both this screen and MainActivity finish. With launchingUsageSettings true,
				// lockTask stays false.
				boolean lockTask = (LockerUtils.isInCall(telephonyManager) || !LockerUtils.getRunningPackages(instance)
						.contains(getPackageName())) && !launchingUsageSettings;
				if (lockTask)
				{
					if(MainActivity.instance != null)
                	{
                		MainActivity.instance.finish();
                		MainActivity.instance = null;
                	}
					
					ListApplicationActivity.this.finish();
				}
				// The screen-off check runs regardless of lockTask. It opens the calculator before
				// finishing, so the calculator is what remains.
				if(!LockerUtils.isScreenOn(powerManager))
				{
					startActivity(new Intent(getApplicationContext(),
							Calculator_Activity.class));
					
					if(MainActivity.instance != null)
                	{
                		MainActivity.instance.finish();
                		MainActivity.instance = null;
                	}
					
					ListApplicationActivity.this.finish();
				}
			} 
        	catch (Exception ex) 
        	{ 	
			}
        	
        }
    }
	
    @Override
    protected void onPause() 
    {
    	// Also false when the store is null, which leads to the stop branch.
    	boolean hasLocked = appLockStore != null && appLockStore.getLockedPackages().size() > 0;

    	
   	 // With "isFrozen" set, the service is left as it is: no start, no refresh and no stop
   	 // broadcast.
   	 if(!prefs.getBoolean("isFrozen", false))
   	 {   
   		 if(hasLocked)
		   	 {
   			   prefsEditor.putBoolean("startApplock", true);
   		       prefsEditor.commit();
   		       
   		       Intent intent = null;
			   // With "isAccess" set the service is told to stop. Otherwise startService creates
			   // it if needed, and the refresh broadcast makes an existing instance reload its
			   // locked list from the store.
			   if(prefs.getBoolean("isAccess", false))
			   {
				    intent = new Intent(LockerUtils.ACTION_STOP_SERVICE);
			   }
			   else
			   {
				   startService(new Intent(instance, MyAppLockService.class));
				   intent = new Intent(LockerUtils.ACTION_REFRESH_LOCKS);
			   }
			   sendBroadcast(intent);
		   	 }
   		 else
   		 {
   			 // With nothing locked, "startApplock" is stored as false and the service is told to
   			 // stop.
   			 prefsEditor.putBoolean("startApplock", false);
   		     prefsEditor.commit();
   			sendBroadcast(new Intent(LockerUtils.ACTION_STOP_SERVICE));
   		 }
   	 }
		
    	super.onPause();
    }
   
    @Override
    protected void onResume()
    {
    	 // Re-reads the preferences if they are null, since the code below and the sensor listener
    	 // read from them.
    	 if(prefs==null)
         prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    	try 
    	{

           	// Re-registers the listener that onStop removed. sensorManager is set only when
           	// face-down was enabled in onCreate.
           	if(sensorManager!=null)
           	 sensorManager.registerListener(sensorListener,  faceSensor, SensorManager.SENSOR_DELAY_NORMAL);
		} 
    	catch (Exception ex) 
    	{ 	
		}
    	 super.onResume();
    }
 
     
    @Override
    public void onStart() 
    {
    	super.onStart();
    	// Coming back from the usage-access settings clears the flag, so the background check
    	// applies again.
    	launchingUsageSettings = false;
    }
    
    @Override
    public void onStop() 
    {
    	super.onStop();
    	try 
    	{

           	if(sensorManager!=null)
           	 sensorManager.unregisterListener(sensorListener); 
		} 
    	catch (Exception ex) 
    	{ 	
		}
    
	    // Each stop replaces any pending check with a new one that fires after 1000 ms.
	    if(telephonyManager != null)
	    {
	    	if(lockCheckTimer != null)
	    		lockCheckTimer.cancel();
	    	lockCheckTimer = new Timer();
	    	lockCheckTimer.schedule(new LockStateCheckTask(), 1000);
	    }
    }
  
   
    class BackClickListener implements View.OnClickListener
    {
    	@Override
    	public void onClick(View v) 
    	{
    		// Delegates to onBackPressed so the same double-press rule applies to the on-screen
    		// back row.
    		onBackPressed();
    	}
    }
     
    class ResetExitFlagTask implements Runnable
    {
    	@Override
    	public void run() 
        {
        	exitPending = false;
        }
    }

    class UsageAccessCheckTask implements Runnable
    {

		@Override
		public void run() 
        {
        	// Opens the usage-access settings only if some activity can handle the intent.
        	if(canResolveIntent(new Intent("android.settings.USAGE_ACCESS_SETTINGS")))
   		 	{
        		requestUsageAccess();
   		 	}
        }
    }
    
    /**
     * Runs the chosen face-down action once the device is turned screen down.
     */
    class FaceDownListener implements SensorEventListener 
    {

 		@Override
 		public void onAccuracyChanged(Sensor sensor, int accuracy) {
 		}

 		@Override
 		public void onSensorChanged(SensorEvent event)
 		{
 			try
 			{
 				// values[2] is acceleration along z in m/s², about +9.8 with the screen up and
 				// about −9.8 with it down. Example: z = −9.6 lies in (−10, −9) and triggers the
 				// action, while z = 9.5 does nothing.
 				float z = event.values[2];
 		       
 				if(z > 9 && z < 10)
 				 {}// top
 				else if(z > -10 && z < -9 )
 		        {//bot
 					if(!faceDownTriggered)
 					{
 						faceDownTriggered = true;
 						 // Mode 1 launches the package saved in "Package_Name" through
 						 // LockerUtils.launchApp.
 						 if(selectedMode == 1)
 				         {
 				        	 LockerUtils.launchApp(getApplicationContext(),
 				        			 getPackageManager(), prefs.getString("Package_Name", null));
 				         }     
 				         	
 				        if(selectedMode == 2)
 				         {
 				        	// Mode 2 opens the URL saved in "URL_Name" with a VIEW intent. Any
 				        	// exception is swallowed by the catch below.
 				        	pendingUrl = prefs.getString("URL_Name", null);
 				        	 startActivity(new Intent("android.intent.action.VIEW",
 				        			 Uri.parse(pendingUrl)));    	 
 				         }  
 				         
 				        if(selectedMode == 0)
 				        {
 				        	// Mode 0 opens the home screen, which sends this app to the
 				        	// background.
 				        	Intent startMain = new Intent(Intent.ACTION_MAIN);
 				        	startMain.addCategory(Intent.CATEGORY_HOME);
 				        	startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
 				        	startActivity(startMain);
 				        }
 					}
 			
 		        }
 			}
 			catch (Exception ex) 
 			{ 	
			}
 			
 		}
 		
 	}
    
     class SettingsClickListener implements View.OnClickListener
    {
    	@Override
    	@SuppressLint("WrongConstant")
		public void onClick(View v) 
    	{
    		try 
    		{
				// First tries a plain start from the application context. If that throws, it
				// retries with FLAG_ACTIVITY_NEW_TASK, which a non-activity context needs to start
				// an activity.
				startActivity(new Intent(getApplicationContext(),
						ApplockSettingActivity.class));
			} 
    		catch (Exception ex) 
    		{
    			Intent intent = new Intent(getApplicationContext(),
						ApplockSettingActivity.class);
    			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			startActivity(intent);
			}
			
    		// Applies the entry animation for the settings screen.
    		overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);
    	}
    }
}
