/*
 * Tests the sign-up screen, reached by tapping sign-up on the authorisation screen and starting
 * the activity from the recorded intent. signUp fills the e-mail and password and taps the single
 * button. Once the server accepts the address, the same button sends the confirmation code. The
 * tests follow the form through its stages: validation, the code field appearing, failures and
 * retries, and finally storing the merchant. That last stage leads through the PIN screen to the
 * main activity on its settings section. settle drains one second of main-looper time so the
 * form's visibility changes have finished before they are checked.
 */
package ru.zaltato.zaltato.main.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import ru.zaltato.zaltato.R;
import ru.zaltato.zaltato.TestHost;
import ru.zaltato.zaltato.authentication.LoginActivity;
import ru.zaltato.zaltato.authentication.LoginActivityTest;
import ru.zaltato.zaltato.authorization.AuthActivity;
import ru.zaltato.zaltato.main.ZaltaToMainActivity;
import ru.zaltato.zaltato.main.settings.SettingsFragment;
import stubs.AndroidKeyStoreStandIn;
import stubs.ApiServer;
import utils.ZaltaToStorage;

/** Sign-up, opened from the sign-in screen. */
@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {

    private Application app;
    private SignUpActivity activity;
    private EditText email;

    @Before
    public void setUp() {
        // ApiServer must be running before any screen makes a request. The keystore replacement is
        // installed before the first activity is built.
        app = TestHost.startApi();
        AndroidKeyStoreStandIn.install();
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        auth.findViewById(R.id.activity_auth_sign_up_btn).performClick();
        // The next started activity recorded by the auth screen's shadow supplies the sign-up
        // intent, so the screen opens as a user would reach it.
        activity = Robolectric.buildActivity(SignUpActivity.class, shadowOf(auth).getNextStartedActivity()).setup().get();
        email = activity.findViewById(R.id.activity_sign_up_email_edittext);
    }

    private void signUp(String address, String password) {
        email.setText(address);
        ((EditText) activity.findViewById(R.id.activity_sign_up_password_edittext)).setText(password);
        activity.findViewById(R.id.activity_sign_up_btn).performClick();
    }

    /** Runs the form's fade animations to their end. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void theConfirmedCodeStoresTheMerchantAndOpensTheSettings() {
        // A stored PIN makes the login screen ask for it after sign-up; the test types the same
        // "1234" later.
        ZaltaToStorage.savePin(app, "1234");
        signUp("new@shop.example", "secret5");
        View code = activity.findViewById(R.id.activity_sign_up_code_wrapper);
        // The code field becomes visible only after the server has accepted the address and
        // password.
        TestHost.await(() -> code.getVisibility() == View.VISIBLE);
        settle();
        ((EditText) activity.findViewById(R.id.activity_sign_up_code_edittext))
                .setText(ApiServer.state().getAsJsonObject("codes").get("new@shop.example").getAsString());
        activity.findViewById(R.id.activity_sign_up_btn).performClick();

        LoginActivity login = LoginActivityTest.open(activity, LoginActivity.class);
        assertTrue(ZaltaToStorage.hasMerchantData(app, ZaltaToStorage.getCurrentUserId(app)));
        // The stored site name is the sign-up e-mail, because a new merchant has no shop name yet.
        assertEquals("new@shop.example", ZaltaToStorage.getSiteName(app));
        LoginActivityTest.type(login, "1234");
        ZaltaToMainActivity main = LoginActivityTest.open(login, ZaltaToMainActivity.class);
        // A newly signed-up merchant lands on the settings section, both in the intent action and
        // in the first fragment shown.
        assertEquals("settings", main.getIntent().getAction());
        assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof SettingsFragment);
    }

    @Test
    public void theLogoShowsCentredAtTheTopAndTheFieldsSayWhatTheyTake() {
        View logo = activity.findViewById(R.id.activity_sign_up_logo);
        View root = activity.findViewById(R.id.activity_sign_up_root);
        // The width is checked against integer arithmetic, dividing first: a 480 px root gives 480
        // / 4 * 3 = 360 px.
        assertEquals(root.getWidth() / 4 * 3, logo.getWidth());
        assertTrue(logo.getHeight() > 0);
        // Equal margins on the left and the right mean the logo is centred horizontally.
        assertEquals(root.getWidth() - logo.getRight(), logo.getLeft());
        assertEquals(root.getPaddingTop(), logo.getTop());
        assertEquals("E-mail", email.getHint().toString());
        assertEquals("Password", ((EditText) activity.findViewById(R.id.activity_sign_up_password_edittext)).getHint().toString());
        assertEquals("Confirmation code from the e-mail",
                ((EditText) activity.findViewById(R.id.activity_sign_up_code_edittext)).getHint().toString());
    }

    @Test
    public void anInvalidEmailOrNoPasswordShowsItsErrorAndSendsNothing() {
        // An address without "@" fails validation on the e-mail field before anything is sent.
        signUp("owner.shop.example", "secret5");
        assertEquals(app.getString(R.string.error_invalid_email), email.getError().toString());
        signUp("new@shop.example", "");
        assertEquals(app.getString(R.string.error_field_required),
                String.valueOf(((EditText) activity.findViewById(R.id.activity_sign_up_password_edittext)).getError()));
        assertNull(ApiServer.lastParams("register_user"));
    }

    @Test
    public void aRequestThatFailedOrWasNotSentCanBeSentAgain() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, the form refuses to send, shows the offline toast and unlocks
        // itself again.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        signUp("new@shop.example", "secret5");
        settle();
        assertEquals(app.getString(R.string.msg_no_internet_connection), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.activity_sign_up_pb).getVisibility());
        assertTrue(email.isFocusable());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // This address is already registered in ApiServer's state, so the server's refusal is
        // shown as a toast and the code field stays hidden.
        signUp("owner@shop.example", "secret5");
        TestHost.await(() -> "E-mail is already registered".equals(ShadowToast.getTextOfLatestToast()));
        settle();
        assertTrue(email.isFocusable());
        assertFalse(activity.findViewById(R.id.activity_sign_up_code_wrapper).isShown());

        signUp("new@shop.example", "secret5");
        TestHost.await(() -> activity.findViewById(R.id.activity_sign_up_code_wrapper).getVisibility() == View.VISIBLE);

        settle();
        // Going offline after the code field appears checks the second stage too. The progress bar
        // hides and the code field stays shown, so the code can be sent again.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ((EditText) activity.findViewById(R.id.activity_sign_up_code_edittext)).setText("123456");
        activity.findViewById(R.id.activity_sign_up_btn).performClick();
        settle();
        assertEquals(View.GONE, activity.findViewById(R.id.activity_sign_up_pb).getVisibility());
        assertTrue(activity.findViewById(R.id.activity_sign_up_code_wrapper).isShown());
    }
}
