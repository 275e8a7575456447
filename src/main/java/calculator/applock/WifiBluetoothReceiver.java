/*
 * Reacts to Wi-Fi and Bluetooth state broadcasts by putting a lock screen in front of turning
 * either radio on. When the matching "wifiLock" or "btLock" preference is set, an off state is
 * saved as "wifiDisabled" or "btDisabled". An on state, while that flag is set, switches the radio
 * off again and posts a check one second later. WifiCheckTask and BluetoothCheckTask then, if the
 * radio is still off, start the pattern screen, AppLockActivity or the touch screen according to
 * the "isPattern", "isPattern22" and "is_touch" preferences, tagged "com.wifi" or "com.bt". The
 * context from the latest onReceive is kept in a field that the launch helpers and delayed tasks
 * use.
 */
package calculator.applock;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.preference.PreferenceManager;

import teltaza.timerlock.secretphotovideolocker.LockerUtils;
import teltaza.timerlock.secretphotovideolocker.ResetActivity;

public class WifiBluetoothReceiver extends BroadcastReceiver {
    /**
     * Set at the start of each onReceive. The tasks posted from there read it one second later.
     */
    private Context context;

    /**
     * Starts LockPatternActivity in compare mode in a new task, with the reset PendingIntent
     * attached. A packName of "com.wifi" sets the "wifiLock" extra, and any other value sets
     * "btLock".
     */
    private void launchPatternLock(SharedPreferences prefs, String packName) {
        Intent reset = new Intent(this.context, ResetActivity.class);
        reset.putExtra("isFromReset", true);
        // The pattern and touch screens use the same request code, so they share one reset
        // PendingIntent, and an earlier lock screen's reset intent keeps working.
        PendingIntent pd = PendingIntent.getActivity(this.context, 12345, reset, PendingIntent.FLAG_IMMUTABLE);
        Intent intent1 = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null, this.context, LockPatternActivity.class);
        intent1.putExtra("packName", packName);
        intent1.putExtra("isStealthMode", prefs.getBoolean("stealthMode", false));
        intent1.putExtra("isFromLock", true);
        intent1.putExtra(packName.equals("com.wifi") ? "wifiLock" : "btLock", true);
        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent1.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent1.putExtra(LockPatternActivity.EXTRA_RESET_PENDING_INTENT, pd);
        this.context.startActivity(intent1);
    }

    /**
     * Before starting TouchActivity, sets LockerUtils.isBusy and commits false for "one", "two"
     * and "three". Unlike the pattern path, the reset intent carries FLAG_ACTIVITY_CLEAR_TOP.
     */
    public void launchTouchLock(SharedPreferences prefs, String packName) {
        Intent reset = new Intent(this.context, ResetActivity.class);
        reset.putExtra("isFromReset", true);
        reset.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pd = PendingIntent.getActivity(this.context, 12345, reset, PendingIntent.FLAG_IMMUTABLE);
        Intent intent1 = new Intent(this.context, TouchActivity.class);
        LockerUtils.isBusy = true;
        SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(this.context).edit();
        prefsEditor.putBoolean("one", false);
        prefsEditor.putBoolean("two", false);
        prefsEditor.putBoolean("three", false);
        prefsEditor.commit();
        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent1.putExtra("packName", packName);
        intent1.putExtra("isStealthMode", prefs.getBoolean("stealthMode", false));
        intent1.putExtra("fromAccess", true);
        intent1.putExtra(packName.equals("com.wifi") ? "wifiLock" : "btLock", true);
        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent1.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent1.putExtra(TouchActivity.EXTRA_RESET_PENDING_INTENT, pd);
        this.context.startActivity(intent1);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean wifiLock;
        boolean btLock;
        this.context = context;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        if (prefs.getBoolean("wifiLock", false)) {
            wifiLock = true;
        } else {
            wifiLock = false;
        }
        if (prefs.getBoolean("btLock", false)) {
            btLock = true;
        } else {
            btLock = false;
        }
        // The action is matched ignoring case. Every path in this branch returns, so the Bluetooth
        // test below is reached only for other actions.
        if (intent.getAction().equalsIgnoreCase("android.net.wifi.WIFI_STATE_CHANGED")) {
            if (!wifiLock) {
                return;
            }
            // Disabled is recorded and enabled triggers the lock. The default (unknown)
            // and any other state are ignored.
            switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN)) {
                case WifiManager.WIFI_STATE_DISABLED:
                    prefsEditor.putBoolean("wifiDisabled", true);
                    prefsEditor.commit();
                    return;
                case WifiManager.WIFI_STATE_ENABLED:
                    WifiManager wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
                    // An absent "wifiDisabled" flag counts as true, so an enable seen before any
                    // recorded disable is also locked.
                    if (prefs.getBoolean("wifiDisabled", true)) {
                        wifiManager.setWifiEnabled(false);
                        // The Handler binds to the thread running onReceive and posts the check
                        // there after 1000 ms.
                        new Handler().postDelayed(new WifiCheckTask(wifiManager, prefs), 1000);
                    }
                    return;
                default:
                    return;
            }
        }
        if (intent.getAction().equalsIgnoreCase("android.bluetooth.adapter.action.STATE_CHANGED") && btLock) {
            BluetoothAdapter btAdapter;
            // As for Wi-Fi: off is recorded and on triggers the lock. A missing extra
            // gives Integer.MIN_VALUE, which is ignored.
            switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE)) {
                case BluetoothAdapter.STATE_ON:
                    btAdapter = BluetoothAdapter.getDefaultAdapter();
                    break;
                case BluetoothAdapter.STATE_OFF:
                    prefsEditor.putBoolean("btDisabled", true);
                    prefsEditor.commit();
                    return;
                default:
                    return;
            }
            // Reached only for STATE_ON. As with Wi-Fi, a missing "btDisabled" flag counts as
            // true.
            if (prefs.getBoolean("btDisabled", true)) {
                btAdapter.disable();
                new Handler().postDelayed(new BluetoothCheckTask(btAdapter, prefs), 1000);
            }
        }
    }

    /**
     * Runs one second after Bluetooth was turned off again. It shows a lock screen only if the
     * adapter is really off.
     */
    class BluetoothCheckTask implements Runnable {
        private final BluetoothAdapter adapter;
        private final SharedPreferences preferences;

        BluetoothCheckTask(BluetoothAdapter adapter, SharedPreferences preferences) {
            this.adapter = adapter;
            this.preferences = preferences;
        }

        @Override
        public void run() {
            // When "isPattern" is set, the pattern screen is the only one opened. Otherwise
            // "isPattern22" opens AppLockActivity, and "is_touch" is still checked, so both
            // screens can open.
            if (!this.adapter.isEnabled()) {
                if (this.preferences.getBoolean("isPattern", false)) {
                    WifiBluetoothReceiver.this.launchPatternLock(this.preferences, "com.bt");
                    return;
                } else if (this.preferences.getBoolean("isPattern22", false)) {
                    Intent intent1 = new Intent(WifiBluetoothReceiver.this.context, AppLockActivity.class);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent1.putExtra("btLock", true);
                    WifiBluetoothReceiver.this.context.startActivity(intent1);
                }
                if (Boolean.valueOf(this.preferences.getBoolean("is_touch", false)).booleanValue()) {
                    WifiBluetoothReceiver.this.launchTouchLock(this.preferences, "com.bt");
                }
            }
        }
    }

    /**
     * Runs one second after Wi-Fi was switched off again, and shows a lock screen only if Wi-Fi is
     * still disabled.
     */
    class WifiCheckTask implements Runnable {
        private final WifiManager wifiManager;
        private final SharedPreferences preferences;

        WifiCheckTask(WifiManager wifiManager, SharedPreferences preferences) {
            this.wifiManager = wifiManager;
            this.preferences = preferences;
        }

        @Override
        public void run() {
            // The screen is chosen in the same order as in BluetoothCheckTask: "isPattern" ends
            // the run, while "isPattern22" and "is_touch" can both start their screens.
            if (!this.wifiManager.isWifiEnabled()) {
                if (this.preferences.getBoolean("isPattern", false)) {
                    WifiBluetoothReceiver.this.launchPatternLock(this.preferences, "com.wifi");
                    return;
                } else if (this.preferences.getBoolean("isPattern22", false)) {
                    Intent intent1 = new Intent(WifiBluetoothReceiver.this.context, AppLockActivity.class);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent1.putExtra("wifiLock", true);
                    WifiBluetoothReceiver.this.context.startActivity(intent1);
                }
                if (Boolean.valueOf(this.preferences.getBoolean("is_touch", false)).booleanValue()) {
                    WifiBluetoothReceiver.this.launchTouchLock(this.preferences, "com.wifi");
                }
            }
        }
    }
}
