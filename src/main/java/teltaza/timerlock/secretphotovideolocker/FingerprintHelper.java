/*
 * Bridges FingerprintManager callbacks to a FingerprintCallback. startListening stores the
 * callback and starts authentication with a new CancellationSignal. A match calls
 * onFingerprintSuccess, while a non-matching finger or an error calls onFingerprintFailure.
 * stopListening sets selfCancelled, and only resetListening clears it, so after a stop the caller
 * must reset before listening again or later errors go unreported.
 */
package teltaza.timerlock.secretphotovideolocker;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

/**
 * Listens for a fingerprint through FingerprintManager and reports a match or a miss to the
 * lock screen's callback. stopListening cancels; errors caused by that cancel are not reported.
 */
public class FingerprintHelper extends FingerprintManager.AuthenticationCallback {

    public interface FingerprintCallback {
        void onFingerprintSuccess();

        void onFingerprintFailure();
    }

    private final Context context;
    private FingerprintCallback callback;
    private boolean selfCancelled;
    CancellationSignal cancellationSignal;

    public FingerprintHelper(Context context) {
        this.context = context;
    }

    public void startListening(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject,
                               FingerprintCallback callback) {
        // Without the permission, no authentication starts and no callback is stored, so no result
        // arrives.
        if (context.checkSelfPermission(Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED)
            return;
        this.callback = callback;
        cancellationSignal = new CancellationSignal();
        manager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
    }

    public void stopListening() {
        // Before any start there is no signal, so a stop does nothing and leaves selfCancelled
        // unchanged.
        if (cancellationSignal != null) {
            selfCancelled = true;
            cancellationSignal.cancel();
        }
    }

    public void resetListening() {
        selfCancelled = false;
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        callback.onFingerprintSuccess();
    }

    @Override
    public void onAuthenticationFailed() {
        callback.onFingerprintFailure();
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence message) {
        // Cancelling makes the framework report an error. The flag keeps that expected error from
        // counting as a failed attempt.
        if (!selfCancelled)
            callback.onFingerprintFailure();
    }
}
