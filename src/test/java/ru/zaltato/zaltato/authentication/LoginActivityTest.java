/*
 * Drives the PIN screen under Robolectric. Each test seeds ZaltaToStorage, builds LoginActivity
 * and taps digit buttons found by their text. It then runs the main looper until the screen
 * finishes, and checks which screen it started and what the store now holds. The static helpers
 * type, started and open are shared with AuthActivityTest, which chains screens by building each
 * one from the intent the previous one started. setUp resets the API state and installs the key
 * store before any activity is built, so the screen always meets a fresh store.
 */
package ru.zaltato.zaltato.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Vibrator;
import android.widget.ImageView;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.security.KeyStore;

import ru.zaltato.zaltato.R;
import ru.zaltato.zaltato.TestHost;
import ru.zaltato.zaltato.authorization.AuthActivity;
import ru.zaltato.zaltato.main.ZaltaToMainActivity;
import stubs.AndroidKeyStoreStandIn;
import stubs.FingerprintSensor;
import utils.PinHasher;
import utils.ZaltaToStorage;

/** The PIN screen, the app's launcher. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = TestHost.startApi();
        // The device parts: Firebase as its init provider starts it, and the key store.
        AndroidKeyStoreStandIn.install();
    }

    /**
     * Taps one button per character, matched by its shown text. withText returns null when no view
     * shows that character, so a character without a key on the pad throws here instead of being
     * skipped.
     */
    public static void type(LoginActivity activity, String pin) {
        for (char digit : pin.toCharArray()) {
            TestHost.withText(activity.getWindow().getDecorView(), String.valueOf(digit)).performClick();
        }
    }

    /** Waits for the activity to finish and returns the intent it started for that screen. */
    public static Intent started(Activity activity, Class<? extends Activity> screen) {
        // Waits for the finish first, because the next screen is started only after the PIN check
        // has run on the looper; reading the queue earlier could miss that intent.
        TestHost.await(activity::isFinishing);
        // Each getNextStartedActivity call removes the intent it returns, so intents for other
        // screens are dropped on the way. A second call for the same screen fails unless that
        // screen was started again.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) return next;
        }
        throw new AssertionError(screen.getSimpleName() + " was not started");
    }

    /** The screen that the activity opened, started with its intent. */
    public static <T extends Activity> T open(Activity from, Class<T> screen) {
        // Building from the captured intent hands the new screen the extras the old one put on it;
        // setup runs create, start and resume as a device would.
        return Robolectric.buildActivity(screen, started(from, screen)).setup().get();
    }

    /**
     * A signed-in merchant with a saved PIN puts the screen in unlock mode instead of create mode.
     */
    private LoginActivity unlockScreen() throws Exception {
        TestHost.signInMerchant(app);
        ZaltaToStorage.savePin(app, "1234");
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void firstStartCreatesThePinAndOpensTheMainScreen() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView title = activity.findViewById(R.id.fragment_pin_title);
        assertEquals(app.getString(R.string.fragment_pin_title_create), title.getText().toString());

        // The fifth tap lands while the first four digits are being checked; the test then expects
        // the confirm title, which shows that tap had no effect.
        type(activity, "12345"); // a key tapped while the full PIN waits for its check is ignored
        TestHost.await(() -> title.getText().toString().equals(app.getString(R.string.fragment_pin_title_confirm)));
        type(activity, "1234");
        TestHost.await(activity::isFinishing);

        assertTrue(ZaltaToStorage.checkPin(app, "1234"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZaltaToMainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aDifferentRepeatShowsItsErrorAndStartsOver() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView title = activity.findViewById(R.id.fragment_pin_title);
        type(activity, "1234");
        TestHost.await(() -> title.getText().toString().equals(app.getString(R.string.fragment_pin_title_confirm)));
        type(activity, "4321");
        // The title going back to create marks that the mismatch reset the entry, so the toast and
        // store checks below run after that reset.
        TestHost.await(() -> title.getText().toString().equals(app.getString(R.string.fragment_pin_title_create)));

        assertEquals(app.getString(R.string.fragment_pin_confirm_error_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(ZaltaToStorage.hasPin(app));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theRightPinOpensTheMerchantScreenAndAWrongOneIsRefused() throws Exception {
        LoginActivity activity = unlockScreen();
        type(activity, "1111");
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // A wrong PIN must give both a 300 ms vibration and the login error toast, and the wait
        // holds until both have happened.
        TestHost.await(() -> shadowOf(vibrator).getMilliseconds() == 300
                && app.getString(R.string.fragment_pin_login_error_msg).equals(ShadowToast.getTextOfLatestToast()));
        // Waiting for the first dot to clear and then checking the fourth shows that the whole row
        // was emptied before the next try.
        TestHost.await(() -> ((ImageView) activity.findViewById(R.id.fragment_pin_code_1)).getDrawable() == null);
        assertNull(((ImageView) activity.findViewById(R.id.fragment_pin_code_4)).getDrawable());
        assertFalse(activity.isFinishing());

        // After a refusal the same screen still accepts the right PIN, so one wrong entry does not
        // lock it.
        type(activity, "1234");
        started(activity, ZaltaToMainActivity.class);
    }

    @Test
    public void aRecognisedFingerprintOpensTheMainScreen() throws Exception {
        LoginActivity activity = unlockScreen();
        // biometricPrompt is set after setup returns, so the recognised fingerprint is fed only
        // once the prompt exists.
        TestHost.await(() -> activity.biometricPrompt != null);
        FingerprintSensor.recognise(activity);
        started(activity, ZaltaToMainActivity.class);
    }

    @Test
    public void changedFingerprintsDropTheFingerprintPinUntilThePinIsEntered() throws Exception {
        TestHost.signInMerchant(app);
        ZaltaToStorage.savePin(app, "1234");
        // A device drops the key bound to the fingerprints when they change; the app makes a new one.
        KeyStore store = KeyStore.getInstance("AndroidKeyStore");
        store.load(null);
        // With the key alias gone, the recognised fingerprint finds no key to use. The screen then
        // shows a dialog and drops the stored fingerprint PIN.
        store.deleteEntry("zaltato_ppp_key");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestHost.await(() -> activity.biometricPrompt != null);
        FingerprintSensor.recognise(activity);
        TestHost.await(() -> activity.alertDialog != null && activity.alertDialog.isShowing());
        assertFalse(ZaltaToStorage.hasBiometricPin(app));
        assertFalse(activity.isFinishing());

        // Typing the PIN after the dialog stores a fingerprint PIN again, which is why
        // hasBiometricPin turns true below.
        activity.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        type(activity, "1234");
        started(activity, ZaltaToMainActivity.class);
        assertTrue(ZaltaToStorage.hasBiometricPin(app));
    }

    @Test
    public void anOldStoreShowsTheNewVersionDialogAndItsPinStillOpens() throws Exception {
        TestHost.signInMerchant(app);
        // The store as the version before 2.3 left it: the PIN's hash, no migration mark.
        app.getSharedPreferences(ZaltaToStorage.PREFS_USER_INFO, 0).edit().putString("pin", PinHasher.hash("1234")).commit();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestHost.await(() -> activity.alertDialog != null && activity.alertDialog.isShowing());
        assertEquals(app.getString(R.string.alert_dialog_new_version_V13_message),
                ((TextView) activity.alertDialog.findViewById(android.R.id.message)).getText().toString());
        // No fingerprint prompt is made while the new-version dialog is up.
        assertNull(activity.biometricPrompt);

        activity.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        type(activity, "1234");
        started(activity, ZaltaToMainActivity.class);
        // Unlocking with the old PIN sets the migration mark, and checkPin still accepts the same
        // PIN afterwards.
        assertTrue(ZaltaToStorage.hasMigratedV23(app));
        assertTrue(ZaltaToStorage.checkPin(app, "1234"));
    }

    @Test
    public void backLogsOutAfterYes() throws Exception {
        LoginActivity activity = unlockScreen();
        activity.findViewById(R.id.fragment_pin_back_btn).performClick();
        // The click shows the dialog at once, so it is read without waiting on the looper.
        assertEquals(app.getString(R.string.alert_dialog_logout_message),
                ((TextView) activity.alertDialog.findViewById(android.R.id.message)).getText().toString());
        activity.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Yes signs the merchant out, clears the PIN and sends the user to sign-in.
        started(activity, AuthActivity.class);
        assertFalse(ZaltaToStorage.isMerchantLoggedIn(app));
        assertFalse(ZaltaToStorage.hasPin(app));
    }
}
