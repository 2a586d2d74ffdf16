package ru.zaltato.zaltato.fkwallet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import ru.zaltato.zaltato.R;
import ru.zaltato.zaltato.TestHost;
import utils.ZaltaToStorage;

/**
 * Opens a wallet screen as the app does: the wallet code and its API key stored, the host activity
 * launched and the screen's drawer item tapped (the wallet main screen's menu, or the merchant
 * main screen's right drawer).
 */
public final class WalletScreens {

    private WalletScreens() {
    }

    public static <T extends Fragment> T open(Class<? extends FragmentActivity> host, int drawer, int item, Class<T> screen) {
        ActivityController<? extends FragmentActivity> controller = Robolectric.buildActivity(host);
        ZaltaToStorage.handleQrCode(controller.get(), TestHost.WALLET_CODE);
        ZaltaToStorage.setWalletApiKey(controller.get(), TestHost.WALLET_API_KEY);
        FragmentActivity activity = controller.setup().get();
        TestHost.await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment) != null);
        ((NavigationView) activity.findViewById(drawer)).getMenu().performIdentifierAction(item, 0);
        TestHost.await(() -> screen.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.fragment))
                && activity.getSupportFragmentManager().findFragmentById(R.id.fragment).getView() != null);
        return screen.cast(activity.getSupportFragmentManager().findFragmentById(R.id.fragment));
    }

    /** A wallet-only user: the wallet main screen's menu. */
    public static <T extends Fragment> T open(int item, Class<T> screen) {
        return open(FKWalletMainActivity.class, R.id.nav_left_view, item, screen);
    }

    /** Runs the main looper for this many milliseconds (animations, delayed posts). */
    public static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps the view, lets its press animation end and returns the dialog it opened. */
    public static Dialog tapForDialog(View view) {
        Dialog before = ShadowDialog.getLatestDialog();
        view.performClick();
        TestHost.await(() -> {
            pass(100);
            return ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() != null;
        });
        return ShadowDialog.getLatestDialog();
    }
}
