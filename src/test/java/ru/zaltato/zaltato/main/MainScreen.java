package ru.zaltato.zaltato.main;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import ru.zaltato.zaltato.R;
import ru.zaltato.zaltato.TestHost;

/**
 * The host's part for the merchant main screen tests: the screen opened as LoginActivity opens
 * it, and drawer items picked.
 */
public final class MainScreen {

    private MainScreen() {
    }

    /** Starts the API stand-in and Firebase, and signs the seeded merchant in. */
    public static Application signIn() throws Exception {
        Application app = TestHost.startApi();
        TestHost.signInMerchant(app);
        return app;
    }

    /** Opens the main screen with this intent action, as LoginActivity does after the PIN. */
    public static ZaltaToMainActivity open(Application app, String action) {
        return Robolectric.buildActivity(ZaltaToMainActivity.class,
                new Intent(app, ZaltaToMainActivity.class).setAction(action)).setup().get();
    }

    /** The fragment on screen once it is of this type and has its view. */
    public static <T extends Fragment> T shown(ZaltaToMainActivity activity, Class<T> type) {
        TestHost.await(() -> type.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.fragment))
                && activity.getSupportFragmentManager().findFragmentById(R.id.fragment).getView() != null);
        return type.cast(activity.getSupportFragmentManager().findFragmentById(R.id.fragment));
    }

    /** Opens the main screen and picks this left drawer item; returns the screen it opens. */
    public static <T extends Fragment> T openFromDrawer(Application app, int item, Class<T> type) {
        ZaltaToMainActivity activity = open(app, null);
        shown(activity, ru.zaltato.zaltato.main.withdrawals.WithdrawalFragment.class);
        activity.leftNavView.getMenu().performIdentifierAction(item, 0);
        return shown(activity, type);
    }

    /** The rows a list shows, once it shows count of them, laid out. */
    public static List<View> rows(RecyclerView list, int count) {
        TestHost.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    /** A row's texts of these views, joined by " | ". */
    public static String line(View row, int... ids) {
        StringBuilder line = new StringBuilder();
        for (int id : ids) {
            line.append(line.length() > 0 ? " | " : "").append(((TextView) row.findViewById(id)).getText());
        }
        return line.toString();
    }
}
