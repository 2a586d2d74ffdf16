/*
 * Drives sign-in through AuthActivity. setUp saves a PIN and creates the main screen, which finds
 * nobody signed in and starts AuthActivity, and open builds that screen from its intent. Each test
 * types a login code into the field and taps submit. It then runs the looper until the API answer
 * has reached storage, and unlocks the PIN screen that sign-in opens, to reach the merchant or
 * wallet screen. ApiServer.lastParams shows whether a request reached the API.
 */
package ru.zaltato.zaltato.authorization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ru.zaltato.zaltato.authentication.LoginActivityTest.open;

import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ru.zaltato.zaltato.R;
import ru.zaltato.zaltato.TestHost;
import ru.zaltato.zaltato.authentication.LoginActivity;
import ru.zaltato.zaltato.authentication.LoginActivityTest;
import ru.zaltato.zaltato.fkwallet.FKWalletMainActivity;
import ru.zaltato.zaltato.main.ZaltaToMainActivity;
import stubs.AndroidKeyStoreStandIn;
import stubs.ApiServer;
import utils.Md5Utils;
import utils.ZaltaToStorage;

/** Sign-in with a merchant or wallet login code, opened by the main screen when nobody is signed in. */
@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest {

    private Application app;
    private AuthActivity auth;

    @Before
    public void setUp() {
        app = TestHost.startApi();
        AndroidKeyStoreStandIn.install();
        // The PIN made at the first start; the main screen then finds nobody signed in.
        ZaltaToStorage.savePin(app, "1234");
        // It finishes in onCreate, and a device then neither starts nor resumes it.
        ZaltaToMainActivity main = Robolectric.buildActivity(ZaltaToMainActivity.class).create().get();
        auth = open(main, AuthActivity.class);
    }

    /**
     * The submit handler reads the field when tapped, so the text must be set before the click.
     */
    private void submit(String code) {
        ((EditText) auth.findViewById(R.id.activity_auth_code_edittext)).setText(code);
        auth.findViewById(R.id.activity_auth_submit_btn).performClick();
    }

    /** Unlocks the PIN screen that the sign-in opened and returns it. */
    private LoginActivity unlock() {
        // Sign-in opens the PIN screen in unlock mode, because setUp already saved 1234.
        LoginActivity login = open(auth, LoginActivity.class);
        LoginActivityTest.type(login, "1234");
        return login;
    }

    @Test
    public void aMerchantCodeSignsInAndOpensThatMerchantsScreen() {
        submit(TestHost.MERCHANT_CODE);
        // The register answer is stored from the looper, so the test waits on storage, not on a
        // screen change.
        TestHost.await(() -> ZaltaToStorage.hasMerchantData(app, TestHost.MERCHANT_ID));
        assertEquals("Flower Shop", ZaltaToStorage.getSiteName(app));

        ZaltaToMainActivity main = open(unlock(), ZaltaToMainActivity.class);
        View header = ((NavigationView) main.findViewById(R.id.nav_left_view)).getHeaderView(0);
        TextView balance = header.findViewById(R.id.navigator_header_balance_tv);
        // The balance comes from a separate request made after the main screen opens, hence the
        // wait for the API's seeded amount to appear in the header.
        TestHost.await(() -> balance.getText().toString().contains("15250.00"));
        assertEquals("Flower Shop", ((TextView) header.findViewById(R.id.navigator_header_username_tv)).getText().toString());
        // Either of the two first-time tutorial texts passes, whichever one the screen chooses to
        // show.
        assertTrue(TestHost.withText(main.getWindow().getDecorView(), app.getString(R.string.msg_first_time_tutorial)) != null
                || TestHost.withText(main.getWindow().getDecorView(), app.getString(R.string.msg_first_time_tutorial_both_drawer)) != null);
    }

    @Test
    public void afterALogOutTheSameMerchantCodeSignsInAgain() {
        submit(TestHost.MERCHANT_CODE);
        ZaltaToMainActivity main = open(unlock(), ZaltaToMainActivity.class);
        ((NavigationView) main.findViewById(R.id.nav_left_view)).getMenu().performIdentifierAction(R.id.nav_log_out, 0);
        auth = open(main, AuthActivity.class);
        submit(TestHost.MERCHANT_CODE);
        LoginActivity login = open(auth, LoginActivity.class);
        TextView title = login.findViewById(R.id.fragment_pin_title);
        // Log-out cleared the PIN, so this PIN screen is in create mode and the same PIN is typed
        // twice.
        LoginActivityTest.type(login, "1234"); // a new PIN, made twice
        TestHost.await(() -> title.getText().toString().equals(app.getString(R.string.fragment_pin_title_confirm)));
        LoginActivityTest.type(login, "1234");
        main = open(login, ZaltaToMainActivity.class);
        View header = ((NavigationView) main.findViewById(R.id.nav_left_view)).getHeaderView(0);
        assertEquals("Flower Shop", ((TextView) header.findViewById(R.id.navigator_header_username_tv)).getText().toString());
        assertTrue(ZaltaToStorage.hasMerchantData(app, TestHost.MERCHANT_ID));
    }

    @Test
    public void textThatIsNoCodeIsRefusedAndStoresNothing() {
        // A code with only user_id lacks the key and site name, and it is refused before any
        // request. A null for "register" shows no register call reached the API.
        submit("{\"user_id\":\"100001\"}");
        TestHost.await(() -> app.getString(R.string.error_wrong_qr_code).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(auth.isFinishing());
        assertFalse(ZaltaToStorage.isMerchantLoggedIn(app));
        assertFalse(ZaltaToStorage.hasWalletCredentials(app));
        assertNull(ApiServer.lastParams("register"));
    }

    @Test
    public void aWalletCodeGetsTheWalletKeyAndOpensTheWalletScreen() {
        submit(TestHost.WALLET_CODE);
        LoginActivity login = unlock();
        // The stored wallet signature is the MD5 of the wallet id followed by the API key from the
        // answer, computed here over the same concatenation.
        assertEquals(Md5Utils.md5("F1234567" + TestHost.WALLET_API_KEY), ZaltaToStorage.getWalletSignature(app));
        FKWalletMainActivity wallet = open(login, FKWalletMainActivity.class);
        assertNotNull(TestHost.withText(wallet.getWindow().getDecorView(), app.getString(R.string.msg_first_time_tutorial)));
    }

    @Test
    public void aRefusedWalletCodeIsNotKept() {
        // Changing the start of mobile_key makes the API refuse the code. The app then shows the
        // data error and keeps no wallet credentials or id.
        submit(TestHost.WALLET_CODE.replace("\"mobile_key\":\"6d6b", "\"mobile_key\":\"0000"));
        TestHost.await(() -> app.getString(R.string.error_data_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(auth.isFinishing());
        assertFalse(ZaltaToStorage.hasWalletCredentials(app));
        assertEquals("", ZaltaToStorage.getWalletId(app));
    }
}
