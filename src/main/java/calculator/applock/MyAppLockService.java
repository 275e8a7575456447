/*
 * Runs as a foreground service that polls the foreground package every 500 ms and, when that
 * package is in the locked list, launches the pattern, PIN or touch lock screen chosen in
 * preferences. refreshLockedApps loads the locked list from AppLockStore at creation, on the
 * refresh broadcast, and once while the screen is off; an empty list or the "isFrozen" flag stops
 * the service. LockActionReceiver handles refresh, stop and remove-package broadcasts.
 * recentlyUnlocked records that a lock screen was launched, so the next time the launcher is in
 * front the list can be reloaded. stopping keeps the receiver from being unregistered twice and
 * decides whether onDestroy asks HelperService for a restart.
 */
package calculator.applock;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import teltaza.timerlock.secretphotovideolocker.Calculator_Activity;
import teltaza.timerlock.secretphotovideolocker.LockerUtils;
import teltaza.timerlock.secretphotovideolocker.R;
import teltaza.timerlock.secretphotovideolocker.ResetActivity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MyAppLockService extends Service 
{
	BroadcastReceiver actionReceiver;
	TimerTask monitorTask;
	Timer monitorTimer;

	private boolean helperStarted;
	/**
	 * Set after each reload and cleared on every tick while the screen is on. While the screen is
	 * off, the list is therefore reloaded once instead of every 500 ms.
	 */
	private boolean refreshPending;
	/**
	 * Set whenever a locked package triggers the lock path. AppMonitorTask clears it when the
	 * launcher comes to the front.
	 */
	private static boolean recentlyUnlocked;
	/**
	 * Static, and replaced on every refresh or reload from AppLockStore. removeLockedPackage
	 * changes only this copy.
	 */
	public static ArrayList<String> lockedPackages;
	/**
	 * Package of the default home app. It is never locked, and seeing it in front marks that the
	 * user has left a locked app.
	 */
	String launcherPackage;
	public static int sdkVersion = Build.VERSION.SDK_INT;
	boolean stopping;
	
	UsageStatsManager usageStats;
	SharedPreferences prefs;
	/**
	 * The last locked package for which a lock screen was launched.
	 */
	public static String currentPackage;
	PowerManager powerManager;
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate() 
	{
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		 ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		 powerManager  = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
			
		 if(sdkVersion >= Build.VERSION_CODES.LOLLIPOP)
		 {   
			 // The usage stats service exists only from API 21, so below that usageStats stays
			 // null.
			 usageStats = (UsageStatsManager) getApplicationContext().getSystemService(Context.USAGE_STATS_SERVICE);
			
		 } 
		
		 // Starts the foreground notification before anything else is set up.
		 startHelperService();

		Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		launcherPackage = getPackageManager().resolveActivity(startMain, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.packageName;

		actionReceiver = new LockActionReceiver();
		
		IntentFilter myFilter = new IntentFilter(LockerUtils.ACTION_REFRESH_LOCKS);
		myFilter.addAction(LockerUtils.ACTION_STOP_SERVICE);
		myFilter.addAction(LockerUtils.ACTION_REMOVE_PACKAGE);
		
		// RECEIVER_NOT_EXPORTED means broadcasts from other apps do not reach this receiver.
		ContextCompat.registerReceiver(this, actionReceiver, myFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
		
		// Loads the list before the timer starts. If the list is empty or frozen, stopMonitoring
		// already runs here.
		refreshLockedApps();
	
		monitorTask = new AppMonitorTask();
		monitorTimer = new Timer();
		// First tick after 500 ms, then one tick every 500 ms.
		monitorTimer.schedule(monitorTask, 500, 500);	
		
		super.onCreate();
	}

	@Override
	public void onDestroy() 
	{
		try 
		{
			monitorTimer.cancel();
		 	monitorTask.cancel();	 
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	  
		// stopMonitoring sets stopping first and unregisters the receiver, so this runs only when
		// the service is destroyed some other way.
		if(!stopping)
		{
			unregisterReceiver(actionReceiver);
			// Asks HelperService, through a broadcast, to bring the service back.
			Intent intent = new Intent(HelperService.ACTION_RESTART);
	        sendBroadcast(intent);
		}
	}
	
	@Override
	@SuppressLint("NewApi") 
	public void onTaskRemoved(Intent rootIntent)
	{
		 
		super.onTaskRemoved(rootIntent);     
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}
	
	@SuppressLint("InlinedApi")
	private void startForegroundNotification()
	{
		Intent notificationIntent = new Intent(this, Calculator_Activity.class);
		// Tapping the notification opens the calculator screen.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
		
		String title = this.getString(R.string.app_name);
		String subTitle =  this.getString(R.string.app_name);
		
		NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(this);
        notiBuilder.setSmallIcon(R.drawable.ic_transparent);
        notiBuilder.setContentTitle(title);
        notiBuilder.setContentText( subTitle);
        notiBuilder.setWhen(System.currentTimeMillis());
        notiBuilder.setContentIntent(pendingIntent);
        notiBuilder.setOngoing(true);
        notiBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
		
		// From Android 8 on, a notification shows only in a channel.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			NotificationChannel channel = new NotificationChannel("applock", title, NotificationManager.IMPORTANCE_LOW);
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
			// Uses the same notification id as the branch below, on a low-importance channel
			// called "applock".
			startForeground(11259186, notiBuilder.setChannelId("applock").build());
		}
		else
		{
			startForeground(11259186, notiBuilder.build());
		}
	}
	
	private void startHelperService()
	{
		startForegroundNotification();
		if(!helperStarted)
			HelperService.start(this);
	}
		
	private void stopMonitoring()
	{
		 // Once only: the receiver is registered once.
		 if(stopping)
			 return;
		 stopping= true;
		 unregisterReceiver(actionReceiver);
		 // Removes the notification before the service stops itself.
		 stopForeground(true);
	     stopSelf();
	}
	
	private void removeLockedPackage(String packageName)
	{
		// Only the in-memory list changes. The next reload from AppLockStore restores the package
		// if the store still marks it locked.
		lockedPackages.remove(packageName);
	}
	
	public void refreshLockedApps()
	{
		AppLockStore appLockStore = new AppLockStore(getApplicationContext());
		lockedPackages = appLockStore.getLockedPackages();
		// The named package is dropped from every list loaded here, so it never triggers a lock.
		lockedPackages.remove("zolos.app.lock.photovodeo.hider");
		
		// Nothing to lock, or a freeze set in the settings: the service stops.
		if(lockedPackages.size() == 0 || prefs.getBoolean("isFrozen", false))
		{	
			stopMonitoring();
		}
		
		refreshPending = true;
	}
	
	/**
	 * Polls the foreground app and shows the lock screen when a locked app comes up.
	 */
	@SuppressLint("NewApi")
	class AppMonitorTask extends TimerTask 
	{
		@Override
		@SuppressLint("NewApi")
		public void run() 
		{
			// Polls only while the screen is on. Otherwise it reloads the list once, through
			// refreshPending.
			if(LockerUtils.isScreenOn(powerManager))
			{
				refreshPending = false;
				String packageName="";
				
				try 
				{
					// If the lookup throws, packageName stays "", which matches neither the
					// launcher nor a locked package.
					packageName = LockerUtils.getForegroundPackage(usageStats, getApplicationContext());
				} 
				catch (Exception ex) 
				{
				}
				
		    	if (packageName != null)
		    	{
		    		// After a lock screen was launched, reaching the launcher reloads the list
		    		// when "immediately" is set (default true). Packages dropped by the remove
		    		// broadcast are then locked again.
		    		if(recentlyUnlocked && packageName.equals(launcherPackage))
					{
						if(prefs.getBoolean("immediately", true))
						{
							  AppLockStore appLockStore = new AppLockStore(getApplicationContext());
							  lockedPackages = appLockStore.getLockedPackages();
						}
			    		
						recentlyUnlocked = false;
					}
					
					// The launcher is never locked, even if it is in the list.
					if(!packageName.equals(launcherPackage) && lockedPackages.contains(packageName))
					{
						// From API 23, only the newest usage event of the last 10 s counts. The
						// lock opens when that event is this package moving to the foreground, and
						// the return skips the path below.
						if(sdkVersion >= Build.VERSION_CODES.M)
						{
							long currentTimestamp = System.currentTimeMillis();
							UsageEvents usageEvents = usageStats.queryEvents(currentTimestamp - 10000, currentTimestamp);
							// The event object is reused by each getNextEvent, so after the loop
							// it holds the last event. With no events its package stays null, and
							// the equals check fails.
							UsageEvents.Event eventTracker = new UsageEvents.Event() ;
							
							while (usageEvents.hasNextEvent()) {
								usageEvents.getNextEvent(eventTracker);
							}
							
							if(packageName.equals(eventTracker.getPackageName()))
							{
								 if(eventTracker.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND)
								 {	 
					    			currentPackage = packageName;
					    			Boolean touchLock = prefs.getBoolean("is_touch", false);
					    			Boolean pinLock = prefs.getBoolean("isPattern22", false);
					    			
					    			// The order of precedence is "isPattern", then the PIN flag
					    			// "isPattern22", then "is_touch". If none is set, nothing is
					    			// launched, but recentlyUnlocked is still set.
					    			if(prefs.getBoolean("isPattern", false))
					    			 {
					    				launchPatternLock(packageName);
					    			 }
					    			 else if(pinLock)
					    			 {
					    				Intent intent = new Intent(getApplicationContext(), AppLockActivity.class);
					    				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					    				getApplicationContext().startActivity(intent);
					    			 }    
					    			else if(touchLock)
				    				{ 
					    				launchTouchLock(packageName);
				    				}
					    			 
					    			recentlyUnlocked = true;
								 }
							}
							return;
						}

						// Below API 23 there is no event check, so any polled locked package
						// starts the lock path. The package is also copied to
						// LockerUtils.pollingLockedPackage.
						currentPackage = packageName;
						LockerUtils.pollingLockedPackage = currentPackage;
						Boolean touchLock = prefs.getBoolean("is_touch", false);
		    			Boolean pinLock = prefs.getBoolean("isPattern22", false);
		    			if(prefs.getBoolean("isPattern", false))
		    			{
		    				launchPatternLock(packageName);
		    			}
		    			else if(pinLock)
		    			{
		    				Intent intent = new Intent(getApplicationContext(), AppLockActivity.class);
		    				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    				getApplicationContext().startActivity(intent);
		    			}
		    			else if(touchLock)
		    			{
		    				currentPackage = packageName;
		    				launchTouchLock(packageName);
		    			}
			    		 
		    			recentlyUnlocked = true;
					}
				}
			}
			else
			{
				// Screen off: reloads the list unless a reload has already happened since the
				// screen last was on.
				if(!refreshPending)
					refreshLockedApps();
			}
		}
	}

	class LockActionReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// Each action matches one of the three actions registered in onCreate.
			if(intent.getAction().equals(LockerUtils.ACTION_REFRESH_LOCKS))
			{
				refreshLockedApps();
			}
			else if(intent.getAction().equals(LockerUtils.ACTION_STOP_SERVICE))
			{
				stopMonitoring();
			}
			else if(intent.getAction().equals(LockerUtils.ACTION_REMOVE_PACKAGE))
			{
				// The package to drop arrives in the "packName" extra.
				removeLockedPackage(intent.getStringExtra("packName"));
			}
		}
	}
	
	public void launchTouchLock(String packageName)
	{			
			// Builds a PendingIntent to ResetActivity with "isFromReset" set, and hands it to
			// TouchActivity as EXTRA_RESET_PENDING_INTENT.
			Intent in1 =new Intent(getApplicationContext(),  ResetActivity.class);
			in1.putExtra("isFromReset", true);
			in1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 12345, in1, PendingIntent.FLAG_IMMUTABLE);
			
			Intent intent = new Intent(this, TouchActivity.class);
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			SharedPreferences.Editor editor = prefs.edit();
			// Resets the "one", "two" and "three" preferences to false before each launch, so
			// TouchActivity sees them cleared.
			editor.putBoolean("one", false);
			editor.putBoolean("two", false);
			editor.putBoolean("three", false);
			editor.commit();
			// Sets the shared LockerUtils.isBusy flag before the touch lock starts.
			LockerUtils.isBusy=true;
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("packName", packageName);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.putExtra(TouchActivity.EXTRA_RESET_PENDING_INTENT, pi);
			
			startActivity(intent);	
	}
	
	private void launchPatternLock(String packageName)
	{
		// Builds the same ResetActivity PendingIntent as the touch path, but without CLEAR_TOP.
		Intent intent2 =new Intent(getApplicationContext(),  ResetActivity.class);
		intent2.putExtra("isFromReset", true);
		PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 12345, intent2, PendingIntent.FLAG_IMMUTABLE);
		// Opens the pattern screen in compare mode for the package. It passes the "stealthMode"
		// preference, and isFromLock is set to true.
		Intent intent = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null, getApplicationContext(), LockPatternActivity.class);
		intent.putExtra("packName", packageName);
		intent.putExtra("isStealthMode",prefs.getBoolean("stealthMode", false));
		intent.putExtra("isFromLock", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtra(LockPatternActivity.EXTRA_RESET_PENDING_INTENT, pi);
		startActivity(intent);
	}
}
