/*
 * Gives the app's uninstall protection its device-admin callbacks: enabling and disabling show
 * short toasts, and the system shows the returned warning text before it removes admin rights.
 */
package teltaza.timerlock.secretphotovideolocker;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class MyAdmin extends DeviceAdminReceiver {

    /**
     * Every callback below shows its message through this one helper, always as a short-duration
     * toast.
     */
    void showToast(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onEnabled(Context context, Intent intent) {
        showToast(context, "Uninstall Protection : enabled");
    }

    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {
        // The system shows this returned text to the user when they ask to deactivate this admin.
        return "Disabling uninstall protection cause less secure calculator.";
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        showToast(context, "Uninstall Protection : disabled");
    }

    @Override
    public void onPasswordChanged(Context context, Intent intent) {
        // The three password callbacks only show a toast; none of them reads the intent or changes
        // any state.
        showToast(context, "Sample Device Admin: pw changed");
    }

    @Override
    public void onPasswordFailed(Context context, Intent intent) {
        showToast(context, "Sample Device Admin: pw failed");
    }

    @Override
    public void onPasswordSucceeded(Context context, Intent intent) {
        showToast(context, "Sample Device Admin: pw succeeded");
    }
}
