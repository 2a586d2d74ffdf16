package ru.zaltato.zaltato;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.firebase.provider.FirebaseInitProvider;

import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.time.LocalDate;
import java.util.function.BooleanSupplier;

import stubs.ApiServer;
import utils.ZaltaToStorage;

/**
 * The host's part shared by the job tests: the API stand-in with its seed state, the seeded
 * accounts, and waiting on the main looper for the app's background work (Retrofit answers and
 * worker threads).
 */
public final class TestHost {

    public static final String MERCHANT_ID = "100001";
    public static final String MERCHANT_KEY = "10756d2d2ce02a9bc323e20264bfa6dd";
    public static final String MERCHANT_TOKEN = "08a36897d339bae67b6cc90e5181a1e7";
    public static final String MERCHANT_CODE = "{\"user_id\":\"100001\",\"mobile_key\":\"" + MERCHANT_KEY
            + "\",\"site_name\":\"Flower Shop\"}";
    public static final String WALLET_CODE = "{\"wallet_id\":\"F1234567\","
            + "\"mobile_key\":\"6d6b9813c02a5542e37dfff07d9adb2c\",\"email\":\"wallet@mail.example\"}";
    public static final String WALLET_API_KEY = "fd69033f6ee99f74472b92bf4b3c6bff";

    private TestHost() {
    }

    /**
     * Starts the API stand-in (once per JVM) with its seed state and Firebase through the
     * manifest's init provider, as a device does when the process starts, and returns the app.
     */
    public static Application startApi() {
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        // A new process has no snackbar queue: an earlier test's snackbar left showing would hold
        // back the next one.
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(TestHost.class.getClassLoader(),
                "com.google.android.material.snackbar.SnackbarManager"), "snackbarManager", null);
        ApiServer.start();
        ApiServer.reset();
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until done holds, for at most ten seconds. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for the app");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the main looper for this many real milliseconds, the time answers take to come. */
    public static void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        await(() -> System.currentTimeMillis() > end);
    }

    /** Picks this day in the date picker that a tap on the field opens. */
    public static void pickDate(View field, LocalDate day) {
        field.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> !picker.isShowing());
    }

    /** The first view under root, depth first, that shows this text. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Taps the toolbar's menu button, draws frames while a drawer slides in and tells whether the
     * left drawer is open.
     */
    public static boolean menuButtonOpensLeftDrawer(Toolbar toolbar, DrawerLayout drawer) {
        View button = null;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) button = toolbar.getChildAt(i);
        }
        if (button == null || !button.isShown()) return false;
        button.performClick();
        slideDrawers(drawer.getRootView());
        return drawer.isDrawerOpen(GravityCompat.START);
    }

    /** Draws a second of frames, as a drawer slides only while frames are drawn. */
    public static void slideDrawers(View root) {
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
        }
    }

    /** Signs the seeded merchant in as the app stores it after sign-in. */
    public static void signInMerchant(Context context) throws JSONException {
        ZaltaToStorage.saveUserData(context, "Flower Shop", MERCHANT_ID, MERCHANT_KEY, MERCHANT_TOKEN);
    }
}
