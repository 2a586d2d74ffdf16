// Stand-in for a device part: the fingerprint sensor behind the biometric prompt.
package stubs;

import android.hardware.biometrics.BiometricPrompt;

import androidx.biometric.BiometricViewModel;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the fingerprint sensor: a finger the device recognises, on the prompt an activity
 * shows. Robolectric's prompt reports success without a crypto object, so this hands the prompt's
 * callback the crypto object the app passed, as a device does.
 */
public final class FingerprintSensor {

    private FingerprintSensor() {
    }

    public static void recognise(FragmentActivity activity) {
        Object session = ReflectionHelpers.getStaticField(ShadowBiometricPrompt.class, "currentAuthenticateSession");
        BiometricPrompt.AuthenticationCallback callback = ReflectionHelpers.getField(session, "callback");
        androidx.biometric.BiometricPrompt.CryptoObject crypto = ReflectionHelpers.callInstanceMethod(
                new ViewModelProvider(activity).get(BiometricViewModel.class), "getCryptoObject");
        callback.onAuthenticationSucceeded(new BiometricPrompt.AuthenticationResult(
                new BiometricPrompt.CryptoObject(crypto.getCipher()), BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC));
    }
}
