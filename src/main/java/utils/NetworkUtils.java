/*
 * Reports whether the active network uses Wi-Fi or cellular transport, and shows no-connection or
 * data-error toasts. The toast helpers post to the main looper, so any thread can call them.
 */
package utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import ru.zaltato.zaltato.R;

public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {

        if(context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        try {
            // From API 23 the transport decides the result; with no active network,
            // getNetworkCapabilities returns null, and the NullPointerException that follows ends
            // in the catch as false. Other transports, such as Ethernet, also give false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                NetworkCapabilities capabilities =
                        cm.getNetworkCapabilities(cm.getActiveNetwork());

                return (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR));
            } else {
                //noinspection deprecation
                return cm.getActiveNetworkInfo() != null
                        && cm.getActiveNetworkInfo().isConnectedOrConnecting();
            }
        } catch (NullPointerException e) {
            return false;
        }
    }

    public static void showNoInternetToast(Context context) {
        if(context == null) {
            return;
        }

        // Posting to the main looper lets background callbacks call this, and a null context is
        // ignored rather than crashing.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, R.string.msg_no_internet_connection, Toast.LENGTH_SHORT).show());
    }

    public static void showDataErrorToast(Context context) {
        if(context == null) {
            return;
        }

        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, R.string.error_data_error, Toast.LENGTH_SHORT).show());
    }
}
