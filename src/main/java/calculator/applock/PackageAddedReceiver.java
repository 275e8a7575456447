package calculator.applock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import teltaza.timerlock.secretphotovideolocker.LockerUtils;

/**
 * With "lock new installs" ("instaLock") on in the app-lock settings, an app installed afterwards
 * (not an update) is locked, and the running lock service reloads its list.
 */
public class PackageAddedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("instaLock", false)
                && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            new AppLockStore(context).setLockState(intent.getData().getSchemeSpecificPart(), 1);
            context.sendBroadcast(new Intent(LockerUtils.ACTION_REFRESH_LOCKS));
        }
    }
}
