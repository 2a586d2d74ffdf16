/*
 * Builds styled indefinite snackbars from an activity and shows toasts on the main thread. Both
 * snackbar builders apply the same steps (background tint, multi-line text, no action-button
 * background) and return the snackbar unshown, so the caller adds any action and calls show().
 */
package utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;

import com.google.android.material.snackbar.Snackbar;

import ru.zaltato.zaltato.R;

public class SnackbarUtils {
    public static Snackbar makeSnackbarFromRes(Activity activity, @StringRes int stringRes, @ColorRes int colorRes) {
        // Anchored to the window's root view; LENGTH_INDEFINITE keeps it visible until it is
        // dismissed or another snackbar replaces it.
        Snackbar snackbar = Snackbar.make(activity.getWindow().getDecorView().getRootView(),
                stringRes, Snackbar.LENGTH_INDEFINITE);
        snackbar.setBackgroundTint(activity.getResources().getColor(colorRes));
        View sbView = snackbar.getView();
        TextView text_snackbar = sbView.findViewById(R.id.snackbar_text);
        // Lifts the single-line limit so long messages wrap instead of being cut off.
        text_snackbar.setSingleLine(false);
        Button snackbar_action = sbView.findViewById(R.id.snackbar_action);
        snackbar_action.setBackground(null);
        return snackbar;
    }
    /**
     * Same steps as makeSnackbarFromRes, for text already resolved to a String.
     */
    public static Snackbar makeSnackbar(Activity activity, String string, @ColorRes int colorRes) {
        Snackbar snackbar = Snackbar.make(activity.getWindow().getDecorView().getRootView(),
                string, Snackbar.LENGTH_INDEFINITE);
        snackbar.setBackgroundTint(activity.getResources().getColor(colorRes));
        View sbView = snackbar.getView();
        TextView text_snackbar = sbView.findViewById(R.id.snackbar_text);
        text_snackbar.setSingleLine(false);
        Button snackbar_action = sbView.findViewById(R.id.snackbar_action);
        snackbar_action.setBackground(null);
        return snackbar;
    }

    public static void showToastFromRes(Context context, @StringRes int stringRes, int duration) {
        if(context == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, stringRes, duration).show());
    }

    public static void showToast(Context context, CharSequence message, int duration) {
        if(context == null) {
            return;
        }
        // A null or empty message is dropped before posting, so no blank toast appears.
        if(message == null || message.length() <= 0) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, message, duration).show());
    }
}
