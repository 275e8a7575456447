package helper;

import android.app.Activity;

public final class ActivityHelper {
    private ActivityHelper() {
    }

    // The id by which an activity is reported: its identity hash.
    public static int getId(Activity activity) {
        return System.identityHashCode(activity);
    }
}
