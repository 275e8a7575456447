/*
 * Lists stored intruder entries newest first in a vertical RecyclerView, with an empty-state panel
 * shown when there are none. On creation it reads and clears the "isNew" preference, handing the
 * result to the adapter. If "faceDown" is set, it also listens to the accelerometer so that laying
 * the phone face down once launches a chosen app, opens a URL or goes to the home screen, as
 * "selectedPos" picks. Each onStop schedules a one-second check that finishes this and other open
 * screens through their static instance fields if a call is active or another package is in front;
 * when the screen is off, it also starts Calculator_Activity.
 */
package teltaza.timerlock.secretphotovideolocker;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.gallery.IntruderAdapter;
import app.gallery.IntruderEntry;

import calculator.applock.ApplockSettingActivity;
import calculator.applock.IntruderLoader;
import calculator.applock.ListApplicationActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

@TargetApi(11) public class AppIntruderActivity extends Activity{
	
	private IntruderAdapter intruderAdapter;
	private RecyclerView recyclerView;
	private ArrayList<IntruderEntry> intruders;
	PowerManager powerManager;
	ImageView backImage, settingButton;
	View nightModeView;
	TelephonyManager telephonyManager;
	SharedPreferences prefs;
	LinearLayout emptyView;
	private RecyclerView.LayoutManager layoutManager;
	/**
	 * Static handle set in onCreate so other classes can reach this screen, for example to call
	 * removeIntruder.
	 */
	public static AppIntruderActivity instance;
	SensorManager sensorManager;
	Sensor faceSensor;
	private SensorEventListener sensorListener=new FaceDownSensorListener();
	public int selectedPos;
	/**
	 * Set on the first face-down reading and never cleared in this class, so the face-down action
	 * fires at most once per activity instance.
	 */
	boolean sensorTriggered;
	String selectedUrl;
	/**
	 * True only when "isNew" was set at creation; it tells the adapter to show a header, which
	 * refreshEmptyState hides once the list becomes empty.
	 */
	boolean hasNewIntruder=false;
	private Timer intruderTimer;
	
	/**
	 * Must run after every change to intruders; it picks the panel by list size alone, e.g. size 0
	 * shows the empty panel and size 3 hides it.
	 */
	public void refreshEmptyState() {
		if (intruders.size() < 1) {
			if(hasNewIntruder) {
				intruderAdapter.hideHeader();
			}
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * position indexes the reversed list, so 0 is the newest entry; an index outside the list
	 * throws IndexOutOfBoundsException.
	 */
	public void removeIntruder(int position) {
		intruders.remove(position);
		intruderAdapter.notifyDataSetChanged();
		refreshEmptyState();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.applock_intruder);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		instance = this;
		prefs= PreferenceManager.
                getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = prefs.edit();
		// Read-and-clear: the flag is committed as false at once, so only the first opening after
		// it was set treats the list as new.
		if(prefs.getBoolean("isNew", false)) {
			hasNewIntruder=true;
			editor.putBoolean("isNew", false);
			editor.commit();
		}
		nightModeView=findViewById(R.id.viewNightMode);
		backImage=(ImageView)findViewById(R.id.backimage);
		settingButton=(ImageView)findViewById(R.id.setting);
		LockerUtils.applyVisibility(nightModeView);
		emptyView=(LinearLayout)findViewById(R.id.llDemo);
		powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
		telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		recyclerView = (RecyclerView) findViewById(R.id.recyclerview);       
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        intruders = new IntruderLoader(getApplicationContext()).loadIntruders();
        // Reversed in place so the loader's last entry shows first; the adapter gets this same
        // list object, so removeIntruder edits what it displays.
        Collections.reverse(intruders);
        intruderAdapter = new IntruderAdapter(getApplicationContext(),intruders,hasNewIntruder);
        recyclerView.setAdapter(intruderAdapter);
        // Runs after the adapter is attached so the panel matches the loaded list.
        refreshEmptyState();
        try {
        	if(prefs.getBoolean("faceDown", false)) {
        		selectedPos=prefs.getInt("selectedPos", 0);
        		sensorManager=(SensorManager)getSystemService(Context.SENSOR_SERVICE);
        		// If the device reports no accelerometer, get(0) throws and the empty catch
        		// swallows it, leaving faceSensor null while sensorManager is already set.
        		faceSensor=sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
        		sensorManager.registerListener(sensorListener, faceSensor, SensorManager.SENSOR_DELAY_NORMAL);
        	}
        } catch(Exception e){}
       
        backImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
        
        settingButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), IntruderSettingActivity.class));
			}
		});
	}
	
	 
	@Override
	public View onCreateView(View parent, String name, Context context,
			AttributeSet attrs) {
		return super.onCreateView(parent, name, context, attrs);
	}
	
	
	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}
	
	@Override
	protected void onPause(){
		// Sets the exit animation for the transition that is taking this screen away.
		overridePendingTransition(0, R.anim.exit);
		super.onPause();
	}
	
	@Override
	protected void onResume(){
		try {
			if(sensorManager!=null) {
			sensorManager.registerListener(sensorListener, faceSensor, SensorManager.SENSOR_DELAY_NORMAL);
			}
		} catch(Exception e) {}
		overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		try {
			if(sensorManager!=null) {
					// Pairs with the registration in onResume, so no readings arrive while the
					// screen is stopped.
					sensorManager.unregisterListener(sensorListener);
				}
			}catch(Exception e) {}
		if (telephonyManager!= null) {
			// Any pending check is cancelled before a new one is scheduled, so at most one check
			// is waiting at a time.
			if (intruderTimer != null) {
				intruderTimer.cancel();
			}
			intruderTimer = new Timer();
			// Runs once, 1000 ms after the stop, on the Timer's own thread rather than the UI
			// thread.
			intruderTimer.schedule(new IntruderCheckTask(), 1000);
			}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Stops a pending check from finishing screens after this one is gone.
		if (intruderTimer != null) {
			intruderTimer.cancel();
		}
		super.onDestroy();
	}
	class IntruderCheckTask extends TimerTask {
		
		IntruderCheckTask() {
		}

		@Override
		public void run() {
			try {
				// An exception here, such as a null foreground package, jumps to the outer catch
				// and also skips the screen-off check below.
				if(LockerUtils.isInCall(telephonyManager) || !LockerUtils.getForegroundPackage(getApplicationContext()).equals(getPackageName())){
				finish();
					if (SettingActivity.instance != null) {
						SettingActivity.instance.finish();
					}
					if(ApplockSettingActivity.instance!=null) {
						ApplockSettingActivity.instance.finish();
					}
					if(ListApplicationActivity.instance!=null){
						ListApplicationActivity.instance.finish();
					}
					if(MainActivity.instance!=null) {
						MainActivity.instance.finish();
					}
			}
			// Both checks can be true on one run; finish is then simply called twice, and only
			// this branch starts Calculator_Activity with FLAG_ACTIVITY_CLEAR_TOP.
			if( !LockerUtils.isScreenOn(powerManager)){
				finish();
				if (SettingActivity.instance != null) {
					SettingActivity.instance.finish();
				}
				if(ApplockSettingActivity.instance!=null) {
					ApplockSettingActivity.instance.finish();
				}
				if(ListApplicationActivity.instance!=null){
					ListApplicationActivity.instance.finish();
				}
				if(MainActivity.instance!=null) {
					MainActivity.instance.finish();
				}
				Intent iHome = new Intent(getApplicationContext(), Calculator_Activity.class);
				iHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(iHome);
			}
			}catch(Exception e) {
				
			}
		}
	}
	
	class FaceDownSensorListener implements SensorEventListener {

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			try {
				// values[2] is acceleration along the axis out of the screen in m/s²; gravity
				// gives about +9.8 face up and about -9.8 face down, so -9.6 passes the window
				// while a tilted -8.5 does not.
				float z=event.values[2];
				// Phone lying face down
				if (z > -10 && z < -9) {
		            if(!sensorTriggered){
		            	sensorTriggered = true;
		            	// selectedPos 1 launches the stored package, 2 opens the stored URL and 0
		            	// sends the home intent; any other value does nothing, though
		            	// sensorTriggered is still set.
		            	if(selectedPos==1) {
		            		LockerUtils.launchApp(getApplicationContext(), getPackageManager(), prefs.getString("Package_Name", null));
		            	}
		            	if(selectedPos==2) {
		            		selectedUrl=prefs.getString("URL_Name", null);
		            		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(selectedUrl)));
		            	}
		            	if(selectedPos==0) {
		            		Intent intent = new Intent(Intent.ACTION_MAIN);
							intent.addCategory(Intent.CATEGORY_HOME);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
		            	}
		            	}
		            }
		        }catch(Exception e) {
				
			}
		}
		
	}

	
	
}
