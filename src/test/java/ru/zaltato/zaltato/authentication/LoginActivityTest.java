package ru.zaltato.zaltato.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.zaltato.zaltato.R;
import ru.zaltato.zaltato.TestHost;
import ru.zaltato.zaltato.main.ZaltaToMainActivity;
import utils.ZaltaToStorage;

/** The PIN screen, the app's launcher. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = TestHost.startApi();
    }

    private static void type(LoginActivity activity, String pin) {
        for (char digit : pin.toCharArray()) {
            TestHost.withText(activity.getWindow().getDecorView(), String.valueOf(digit)).performClick();
        }
    }

    @Test
    public void firstStartCreatesThePinAndOpensTheMainScreen() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView title = activity.findViewById(R.id.fragment_pin_title);
        assertEquals(app.getString(R.string.fragment_pin_title_create), title.getText().toString());

        type(activity, "1234");
        TestHost.await(() -> title.getText().toString().equals(app.getString(R.string.fragment_pin_title_confirm)));
        type(activity, "1234");
        TestHost.await(activity::isFinishing);

        assertTrue(ZaltaToStorage.checkPin(app, "1234"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZaltaToMainActivity.class.getName(), next.getComponent().getClassName());
    }
}
