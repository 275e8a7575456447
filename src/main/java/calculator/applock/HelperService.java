/*
 * Keeps a receiver for "sure.unstoppable.service" registered for as long as this service lives,
 * and starts MyAppLockService again when that broadcast arrives. START_STICKY asks the system to
 * recreate this service after it is killed, and onCreate then registers the receiver again.
 */
package calculator.applock;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;

/**
 * Runs beside MyAppLockService and starts it again when it is destroyed without being stopped
 * on purpose (its onDestroy then sends "sure.unstoppable.service") while the app lock is on.
 */
public class HelperService extends Service {
    static final String ACTION_RESTART = "sure.unstoppable.service";

    private final BroadcastReceiver restartReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The restart happens only while "startApplock" is true and at least one package is
            // stored as locked.
            if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("startApplock", false)
                    && !new AppLockStore(context).getLockedPackages().isEmpty()) {
                startService(new Intent(context, MyAppLockService.class));
            }
        }
    };

    public static void start(Context context) {
        context.startService(new Intent(context, HelperService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The receiver is registered as not exported, so other apps' broadcasts are not delivered
        // to it.
        ContextCompat.registerReceiver(this, restartReceiver, new IntentFilter(ACTION_RESTART),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // This unregisters the receiver, matching its registration in onCreate.
        unregisterReceiver(restartReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
