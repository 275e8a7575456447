package com.calculatorvault.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import calculator.applock.MyAppLockService;
import teltaza.timerlock.secretphotovideolocker.LockerUtils;

/**
 * Fired when the app-lock freeze set in the app-lock settings runs out: the lock starts again,
 * as the settings' "enable now" does.
 */
public class AlarmReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("startApplock", true);
        editor.putBoolean("isFrozen", false);
        editor.commit();
        if (!LockerUtils.isAccessibilityEnabled(context)) {
            context.startService(new Intent(context, MyAppLockService.class));
            context.sendBroadcast(new Intent(LockerUtils.ACTION_REFRESH_LOCKS));
        }
    }
}
