/*
 * A lifecycle callback that, once dispatched, tells the owner's outer client listener that an
 * activity stopped, passing the activity's id from ActivityHelper and this callback's key.
 */
package app.data;

import android.app.Activity;
import helper.ActivityHelper;

final class ActivityStoppedCallback extends LifecycleClient.LifecycleCallback {

    private final LifecycleClient.LifecycleOwner owner;
    private final Activity activity;

    ActivityStoppedCallback(LifecycleClient.LifecycleOwner owner, Activity activity) {
        // This qualified superclass call binds the inner LifecycleCallback to the owner's outer
        // client instance, which the call to listener in dispatch also goes through.
        owner.outer.super();
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    final void dispatch() {
        owner.outer.listener.onActivityStopped(ActivityHelper.getId(activity), key);
    }

}
