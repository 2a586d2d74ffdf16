package ru.zaltato.zaltato.authorization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
        ZaltaToMainActivity main = Robolectric.buildActivity(ZaltaToMainActivity.class).setup().get();
        auth = open(main, AuthActivity.class);
    }

    private void submit(String code) {
        ((EditText) auth.findViewById(R.id.activity_auth_code_edittext)).setText(code);
        auth.findViewById(R.id.activity_auth_submit_btn).performClick();
    }

    /** Unlocks the PIN screen that the sign-in opened and returns it. */
    private LoginActivity unlock() {
        LoginActivity login = open(auth, LoginActivity.class);
        LoginActivityTest.type(login, "1234");
        return login;
    }

    @Test
    public void aMerchantCodeSignsInAndOpensThatMerchantsScreen() {
        submit(TestHost.MERCHANT_CODE);
        TestHost.await(() -> ZaltaToStorage.hasMerchantData(app, TestHost.MERCHANT_ID));
        assertEquals("Flower Shop", ZaltaToStorage.getSiteName(app));

        ZaltaToMainActivity main = open(unlock(), ZaltaToMainActivity.class);
        View header = ((NavigationView) main.findViewById(R.id.nav_left_view)).getHeaderView(0);
        TextView balance = header.findViewById(R.id.navigator_header_balance_tv);
        TestHost.await(() -> balance.getText().toString().contains("15250.00"));
        assertEquals("Flower Shop", ((TextView) header.findViewById(R.id.navigator_header_username_tv)).getText().toString());
    }

    @Test
    public void textThatIsNoCodeIsRefusedAndStoresNothing() {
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
        assertEquals(Md5Utils.md5("F1234567" + TestHost.WALLET_API_KEY), ZaltaToStorage.getWalletSignature(app));
        open(login, FKWalletMainActivity.class);
    }
}
