/*
 * Drives a four-character PIN screen that creates, confirms or checks a PIN, and on resume offers
 * biometric unlock. Taps go through onPinButtonClicked, which keeps pinLength and enteredPin and
 * fills the dot views. Once four characters are in, it starts a background thread that calls
 * verifyPin after one second. verifyPin picks its branch from the title text, so the title also
 * holds the screen's mode: login, create or confirm. Biometric unlock gets a decrypt cipher from
 * BiometricCryptoHelper and hands it to storage for the biometric PIN check. A passed check or
 * correct PIN opens one of two main screens; a failed biometric check clears the stored biometric
 * PIN.
 */
package ru.zaltato.zaltato.authentication;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import androidx.core.content.ContextCompat;

import java.util.concurrent.Executor;

import javax.crypto.Cipher;

import ru.zaltato.zaltato.R;
import ru.zaltato.zaltato.authorization.AuthActivity;
import ru.zaltato.zaltato.fkwallet.FKWalletMainActivity;
import ru.zaltato.zaltato.main.ZaltaToMainActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import utils.ZaltaToStorage;
import utils.SnackbarUtils;

public class LoginActivity extends AppCompatActivity {

    TextView titleView;
    TextView backButton;

    /**
     * Number of filled dots, kept within 0..4 next to enteredPin. resetPin resets both together.
     */
    int pinLength;
    String enteredPin;
    /**
     * The previous key pressed, whose scale animation is cut short on the next tap.
     */
    View lastPressedButton;
    BiometricPrompt biometricPrompt;

    ImageView pinDot1, pinDot2, pinDot3, pinDot4;

    /**
     * The dialog currently shown, kept so that onPause can dismiss it.
     */
    AlertDialog alertDialog;

    /**
     * Fades between full and 0.6 alpha in 120 ms steps, reversing forever until
     * clearDotAnimations. startOffset delays the start, so dots given different offsets blink out
     * of step.
     */
    private AlphaAnimation createBlinkAnimation(final long startOffset) {
        final AlphaAnimation animation = new AlphaAnimation(1, 0.6f);
        animation.setDuration(120);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setStartOffset(startOffset);
        return animation;
    }

    /**
     * Runs on a new thread. On API 26 and above it uses a one-shot effect at amplitude 150 of 255;
     * otherwise it uses the older duration call. A missing vibrator service is swallowed.
     */
    private void vibrate(final long milliseconds) {
        new Thread(() -> {
            try {
                final Vibrator vibrator =
                        (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, 150));
                } else {
                    vibrator.vibrate(milliseconds);
                }
            } catch (NullPointerException ignored) {
            }
        }).start();
    }

    /**
     * Posted to the UI thread because verifyPin calls it from the background thread started in
     * onPinButtonClicked. The title id passed in also sets the mode that verifyPin reads next.
     */
    private void resetPin(int id) {
        runOnUiThread(() -> {
            clearDotAnimations();
            titleView.setText(getApplicationContext().getResources().getString(id));
            pinLength = 0;
            enteredPin = "";
            updatePinDots(pinLength, false);
        });
    }

    private void showToast(int stringId) {
        SnackbarUtils.showToastFromRes(getApplicationContext(), stringId,
                Toast.LENGTH_SHORT);
    }

    private void startDotAnimations() {
        pinDot1.startAnimation(createBlinkAnimation(300));
        pinDot2.startAnimation(createBlinkAnimation(200));
        pinDot3.startAnimation(createBlinkAnimation(350));
        pinDot4.startAnimation(createBlinkAnimation(450));
    }

    /**
     * Only BIOMETRIC_SUCCESS counts; any other status means no prompt.
     */
    private boolean isBiometricAvailable() {
        final BiometricManager manager = BiometricManager.from(getApplicationContext());
        return manager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS;
    }

    private void clearDotAnimations() {
        pinDot1.clearAnimation();
        pinDot2.clearAnimation();
        pinDot3.clearAnimation();
        pinDot4.clearAnimation();
    }

    private void showNewVersionDialog() {
        alertDialog = createAlertDialogBuilder()
                .setTitle(R.string.alert_dialog_new_version_v13_title)
                .setMessage(R.string.alert_dialog_new_version_V13_message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        alertDialog.show();
    }

    private void startBiometricAuth() {
        // The Handler is created on the thread running onResume, so prompt callbacks are posted
        // back to the UI thread.
        final Executor executor = new Handler()::post;
        // A null result means the production key or cipher could not be prepared, including a key
        // just deleted as invalidated. That case is treated like changed biometrics.
        final BiometricPrompt.CryptoObject cryptoObject = BiometricCryptoHelper.createCryptoObject();
        if (cryptoObject != null) {
            biometricPrompt = new BiometricPrompt(this, executor, new BiometricPrompt.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode,
                                                  CharSequence errString) {
                    super.onAuthenticationError(errorCode, errString);
                    // Cancels started by the user or the system stay silent. Any other error shows
                    // the system message as a toast.
                    switch (errorCode) {
                        case BiometricPrompt.ERROR_NEGATIVE_BUTTON:
                        case BiometricPrompt.ERROR_USER_CANCELED:
                        case BiometricPrompt.ERROR_CANCELED:
                            // ignored
                            break;
                        default:
                            SnackbarUtils.showToast(getApplicationContext(), errString, Toast.LENGTH_LONG);
                    }
                }

                @Override
                public void onAuthenticationSucceeded(
                        BiometricPrompt.AuthenticationResult result) {
                    super.onAuthenticationSucceeded(result);
                    if (result.getCryptoObject() != null) {
                        final Cipher cipher = result.getCryptoObject().getCipher();
                        if (cipher != null) {
                            // Storage checks the biometric PIN with the authenticated cipher. A
                            // failed check is handled like changed biometrics, which clears the
                            // biometric PIN.
                            if (ZaltaToStorage.checkBiometricPin(getApplicationContext(), cipher)) {
                                openMainScreen();
                            } else {
                                showBiometricChangedDialog();
                            }
                        }
                    }
                }

                @Override
                public void onAuthenticationFailed() {
                    super.onAuthenticationFailed();
                }
            });
            final BiometricPrompt.PromptInfo.Builder builder = new BiometricPrompt.PromptInfo.Builder();
            builder.setTitle(getString(R.string.biometric_prompt_title));
            builder.setNegativeButtonText(getString(android.R.string.cancel));
            final BiometricPrompt.PromptInfo promptInfo = builder.build();
            biometricPrompt.authenticate(promptInfo, cryptoObject);
        } else {
            showBiometricChangedDialog();
        }
    }

    /**
     * When activated, fills the first length dots; otherwise it empties every dot from position
     * length+1 to 4. Example: length 2 with isActivated false clears dots 3 and 4 and leaves 1 and
     * 2 as they were. The fill colour depends on whether a merchant is logged in.
     */
    void updatePinDots(int length, boolean isActivated) {
        final Drawable activated = ContextCompat.getDrawable(getApplicationContext(),
                ZaltaToStorage.isMerchantLoggedIn(getApplicationContext()) ?
                        R.drawable.bg_fragment_pin_circle_hover_red :
                        R.drawable.bg_fragment_pin_circle_hover_blue);
        if (isActivated) {
            if (length > 0) {
                pinDot1.setImageDrawable(activated);
            }
            if (length > 1) {
                pinDot2.setImageDrawable(activated);
            }
            if (length > 2) {
                pinDot3.setImageDrawable(activated);
            }
            if (length > 3) {
                pinDot4.setImageDrawable(activated);
            }
        } else {
            if (length < 4) {
                pinDot4.setImageDrawable(null);
            }
            if (length < 3) {
                pinDot3.setImageDrawable(null);
            }
            if (length < 2) {
                pinDot2.setImageDrawable(null);
            }
            if (length < 1) {
                pinDot1.setImageDrawable(null);
            }
        }
    }

    /**
     * A merchant login or missing wallet credentials selects AlertDialogTheme. Only a non-merchant
     * with wallet credentials gets the wallet theme, the same condition openMainScreen uses to
     * choose the wallet screen.
     */
    MaterialAlertDialogBuilder createAlertDialogBuilder() {
        final int theme = ZaltaToStorage.isMerchantLoggedIn(getApplicationContext()) // merchant
                || !ZaltaToStorage.hasWalletCredentials(getApplicationContext()) ? // no credentials
                R.style.AlertDialogTheme :
                R.style.FKWalletAlertDialogTheme;
        return new MaterialAlertDialogBuilder(this, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        }
        setContentView(R.layout.activity_login);

        //noinspection ConstantConditions
        findViewById(R.id.fragment_pin_clear_iv).setBackground(
                Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ?
                        VectorDrawableCompat.create(getApplicationContext().getResources(),
                                R.drawable.ic_fragment_pin_backspace, null) :
                        ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_fragment_pin_backspace));

        // The starting title depends on whether a PIN is stored, and verifyPin later compares the
        // title against these same strings.
        enteredPin = "";
        titleView = findViewById(R.id.fragment_pin_title);
        titleView.setText(ZaltaToStorage.hasPin(getApplicationContext()) ?
                getApplicationContext().getResources().getString(R.string.fragment_pin_title_login) :
                getApplicationContext().getResources().getString(R.string.fragment_pin_title_create)
        );
        // The dots are numbered left to right as used by updatePinDots; they must be found before
        // any tap or animation touches them.
        pinDot4 = findViewById(R.id.fragment_pin_code_4);
        pinDot3 = findViewById(R.id.fragment_pin_code_3);
        pinDot2 = findViewById(R.id.fragment_pin_code_2);
        pinDot1 = findViewById(R.id.fragment_pin_code_1);


    }

    @Override
    public void onPause() {
        // Cancels a pending prompt and drops it, so that onResume can start a fresh one.
        if (biometricPrompt != null) {
            biometricPrompt.cancelAuthentication();
            biometricPrompt = null;
        }
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        // backButton is assigned in onResume, which runs before any onPause.
        backButton.setOnClickListener(null);
        clearDotAnimations();
        super.onPause();
    }

    @SuppressWarnings("unused")
    public void onPinButtonClicked(View view) {
        // A full PIN waits for its check, so keys are ignored until verifyPin resets it.
        if (enteredPin.length() == 4) return;
        vibrate(100);
        // Resets the previous key's scale so that quick successive taps do not leave a key
        // enlarged.
        if (lastPressedButton != null) {
            lastPressedButton.animate().cancel();
            lastPressedButton.setScaleX(1);
            lastPressedButton.setScaleY(1);
        }
        lastPressedButton = view;
        view.animate()
                .setDuration(100)
                .scaleXBy(0.35f)
                .scaleYBy(0.35f)
                .withEndAction(() -> view.animate()
                        .setDuration(100)
                        .scaleX(1)
                        .scaleY(1)
                        .start()).start();
        // Only the clear key counts as a removal; every other key adds a dot.
        final boolean isActivated = view.getId() != R.id.fragment_pin_clear_iv;

        // Keeps pinLength within 0..4. Example: clear with nothing entered leaves 0.
        if (isActivated) {
            pinLength++;
            if (pinLength > 4) {
                pinLength = 4;
            }
        } else {
            pinLength--;
            if (pinLength < 0) {
                pinLength = 0;
            }
        }
        updatePinDots(pinLength, isActivated);

        // Digit keys are Buttons, and their text is appended. The clear key is not a Button, so
        // the failed cast removes the last character instead, and an empty PIN stays empty.
        try {
            final String buttonText = ((Button) view).getText().toString();
            enteredPin += buttonText;
        } catch (ClassCastException clsExc) {
            enteredPin = enteredPin.length() > 0 ?
                    enteredPin.substring(0, enteredPin.length() - 1) : "";
        }

        // Blinks the dots and waits one second off the UI thread before verifying. enteredPin
        // stays at four characters until resetPin or the next screen, so further taps are ignored
        // meanwhile.
        if (enteredPin.length() == 4) {
            view.animate().cancel();
            startDotAnimations();
            new Thread(() -> {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                }
                verifyPin();
            }).start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Biometrics are offered only when a PIN exists and authentication is possible. Before the
        // migration flag is set, the new-version dialog shows instead. After migration, the prompt
        // starts only if a biometric PIN is stored.
        if (ZaltaToStorage.hasPin(getApplicationContext()) && isBiometricAvailable()) {
            if (ZaltaToStorage.hasMigratedV23(getApplicationContext())) {
                if (ZaltaToStorage.hasBiometricPin(getApplicationContext())) {
                    startBiometricAuth();
                }
            } else {
                showNewVersionDialog();
            }
        }

        // The listener is set on every resume and removed in onPause. It asks before logging out.
        backButton = findViewById(R.id.fragment_pin_back_btn);
        backButton.setOnClickListener(view -> {
            alertDialog = createAlertDialogBuilder()
                    .setTitle(android.R.string.dialog_alert_title)
                    .setMessage(R.string.alert_dialog_logout_message)
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> logout())
                    .setNegativeButton(android.R.string.no, null)
                    .create();
            alertDialog.show();
        });
    }

    /**
     * Clearing the stored biometric PIN stops onResume from prompting again. The dialog appears
     * only while a PIN remains to log in with.
     */
    void showBiometricChangedDialog() {
        if (ZaltaToStorage.hasBiometricPin(getApplicationContext())) {
            ZaltaToStorage.clearBiometricPin(getApplicationContext());
        }
        if (ZaltaToStorage.hasPin(getApplicationContext())) {
            alertDialog = createAlertDialogBuilder()
                    .setTitle(R.string.alert_dialog_fingerprint_changed_title)
                    .setMessage(R.string.alert_dialog_biometric_pin_wrong_message)
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
            alertDialog.show();
        }
    }

    /**
     * Clears the merchant preferences and starts the sign-in activity as a new task before closing
     * this screen.
     */
    public void logout() {
        ZaltaToStorage.clearAllMerchantPrefs(getBaseContext());
        startActivity(new Intent(getBaseContext(), AuthActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        finish();
    }

    void openMainScreen() {
        // Uses the same condition as the wallet dialog theme in createAlertDialogBuilder.
        final Intent mainActivityIntent = new Intent(this,
                !ZaltaToStorage.isMerchantLoggedIn(getApplicationContext()) && ZaltaToStorage.hasWalletCredentials(getApplicationContext()) ?
                        FKWalletMainActivity.class : ZaltaToMainActivity.class);
        try {
            // Forwards the launching intent's action and its splash-screen flag, so the main
            // screen receives both from the original launch.
            if (getIntent().getAction() != null) {
                mainActivityIntent.setAction(getIntent().getAction());
            }
        } catch (NullPointerException ex) {
            // ignored
        }
        if (getIntent().hasExtra("fromSplashScreen")) {
            mainActivityIntent.putExtra("fromSplashScreen",
                    getIntent().getBooleanExtra("fromSplashScreen", true));
        }
        startActivity(mainActivityIntent);
        finish();
    }

    void verifyPin() {
        // Runs on the background thread and reads the mode from the title. A wrong login PIN
        // vibrates, shows an error and resets to the login title.
        if (titleView.getText().toString().equals(
                getApplicationContext().getResources().getString(R.string.fragment_pin_title_login))) {
            if (ZaltaToStorage.checkPin(getApplicationContext(), enteredPin)) {
                openMainScreen();
                return;
            }
            vibrate(300);
            showToast(R.string.fragment_pin_login_error_msg);
            resetPin(R.string.fragment_pin_title_login);
        } else if (titleView.getText().toString().equals(
                getApplicationContext().getResources().getString(R.string.fragment_pin_title_create))) {
            // The create stage saves the PIN at once and switches to confirm. Confirm checks
            // against that saved PIN. Example: 1234 then 1243 fails, so stored pins are cleared
            // and the title returns to create.
            ZaltaToStorage.savePin(getApplicationContext(), enteredPin);
            resetPin(R.string.fragment_pin_title_confirm);
        } else if (titleView.getText().toString().equals(
                getApplicationContext().getResources().getString(R.string.fragment_pin_title_confirm))) {
            if (ZaltaToStorage.checkPin(getApplicationContext(), enteredPin)) {
                openMainScreen();
            } else {
                vibrate(300);
                showToast(R.string.fragment_pin_confirm_error_msg);
                ZaltaToStorage.clearPins(getApplicationContext());
                resetPin(R.string.fragment_pin_title_create);
            }
        }
    }

}
