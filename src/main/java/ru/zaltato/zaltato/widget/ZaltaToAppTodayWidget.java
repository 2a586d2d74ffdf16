/*
 * Shows a smaller widget with the balance, today's order count and today's profit for the account
 * chosen per widget in ConfigTodayWidgetActivity. onUpdate and ACTION_WIDGET_UPDATE broadcasts,
 * whether from taps or from the config activity, both end in updateWidget. updateWidget reads the
 * stored account for the widget id, shows placeholders and enqueues a signed get_stat request. A
 * "success" reply is drawn through showTodayStats, and failures are only logged. Each RemoteViews
 * sent to the manager carries the tap PendingIntent again, and onDeleted passes removed widget ids
 * to storage.
 */
package ru.zaltato.zaltato.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.gson.JsonSyntaxException;

import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.zaltato.zaltato.BuildConfig;
import ru.zaltato.zaltato.R;

import utils.ApiRequestInterface;
import utils.ZaltaToStorage;
import utils.NetworkUtils;

/**
 * Implementation of Today Widget functionality.
 */
public class ZaltaToAppTodayWidget extends AppWidgetProvider {
    /**
     * Checked in onReceive and set on both the tap intent and the config activity's broadcast; its
     * value differs from the month widget's action.
     */
    public static final String ACTION_WIDGET_UPDATE = "ru.zaltato.zaltato.action.WIDGET_TODAY_UPDATE";

    /**
     * The widget id is both an extra and the request code. Extras do not make PendingIntents
     * distinct, so the request code keeps one PendingIntent per widget instead of one shared
     * intent whose extra FLAG_UPDATE_CURRENT keeps overwriting.
     */
    private static PendingIntent createUpdatePendingIntent(Context context, int appWidgetId) {
        if (BuildConfig.DEBUG) Log.d(ZaltaToAppTodayWidget.class.getSimpleName(), String.format("Creating pendingIntent for widget %s", appWidgetId));
        Intent intent = new Intent(context, ZaltaToAppTodayWidget.class);
        intent.setAction(ACTION_WIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        return PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Fills the three text views with the placeholder string. The click handler is set again
     * because each updateAppWidget call replaces the previous RemoteViews entirely.
     */
    private static void showPlaceholderStats(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.free_kassa_app_today_widget);
        views.setTextViewText(R.id.appwidget_balance_tv, context.getResources().getString(R.string.widget_placeholder));
        views.setTextViewText(R.id.appwidget_orders_tv, context.getResources().getString(R.string.widget_placeholder));
        views.setTextViewText(R.id.appwidget_profit_tv, context.getResources().getString(R.string.widget_placeholder));

        views.setOnClickPendingIntent(R.id.appwidget_today_layout, createUpdatePendingIntent(context, appWidgetId));
        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }


    /**
     * Takes ready-made display strings; the caller has already appended the currency.
     */
    static void showTodayStats(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
                              String balance,
                              String todayOrders,
                              String todayProfit) {

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.free_kassa_app_today_widget);
        views.setTextViewText(R.id.appwidget_balance_tv, balance);
        views.setTextViewText(R.id.appwidget_orders_tv, todayOrders);
        views.setTextViewText(R.id.appwidget_profit_tv, todayProfit);

        views.setOnClickPendingIntent(R.id.appwidget_today_layout, createUpdatePendingIntent(context, appWidgetId));
        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Returns without any change when no account id is stored or the network is down. Otherwise
     * the placeholders show at once, and real values replace them only when the enqueued request
     * later succeeds.
     */
    static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                             int appWidgetId) {
        String accountId = ZaltaToStorage.getWidgetInfo(context, appWidgetId);
        if (BuildConfig.DEBUG) Log.d(ZaltaToAppTodayWidget.class.getSimpleName(), String.format("Updating widget %s for account with id = %s", appWidgetId, accountId));

        if (accountId != null && !accountId.isEmpty() && NetworkUtils.isNetworkAvailable(context)) {
            // Show empty statistics while we loading new information from server
            showPlaceholderStats(context, appWidgetManager, appWidgetId);

            // Accounts without stored merchant data are not queried; a not-authorized toast is
            // shown instead.
            if (ZaltaToStorage.hasMerchantData(context, accountId)) {
                String pMethod = "get_stat";

                Retrofit.Builder retrofit = new Retrofit.Builder();
                retrofit.baseUrl(context.getResources().getString(R.string.main_api));
                retrofit.addConverterFactory(GsonConverterFactory.create());

                ApiRequestInterface service = retrofit.build().create(ApiRequestInterface.class);
                String deviceId = ZaltaToStorage.getOrCreateDeviceId(context);

                // ZaltaToStorage computes the signature from the method name and account id, and
                // it is sent together with the device id.
                Call<WidgetStatPOJO> call = service.getWidgetStat(pMethod, deviceId, accountId, ZaltaToStorage.signRequestForMerchant(context, pMethod, accountId));

                call.enqueue(new Callback<WidgetStatPOJO>() {
                    @Override
                    public void onResponse(@NonNull Call<WidgetStatPOJO> call, @NonNull Response<WidgetStatPOJO> response) {
                        try {
                            if (BuildConfig.DEBUG) Log.d(ZaltaToAppTodayWidget.class.getSimpleName(),  String.format("Got widget statistic from server %s", response.raw().toString()));
                            // body() is null for unsuccessful HTTP responses and type may be null;
                            // the resulting NullPointerException is caught below. Any other type
                            // value leaves the placeholders.
                            if (response.body().getType().equalsIgnoreCase("success")) {
                                WidgetStatPOJO.Data data = response.body().getData();
                                // For balance "250" and currency "USD" the widget shows "250 USD".
                                // A missing profit shows "- - USD", and a missing currency leaves
                                // a trailing space.
                                String balance = data.getBalance() + " " + data.getCurrency();
                                String todayOrders = data.getToday_orders();
                                String todayProfit = data.getToday_profit() + " " + data.getCurrency();
                                ZaltaToAppTodayWidget.showTodayStats(context, appWidgetManager, appWidgetId, balance, todayOrders, todayProfit);
                            }
                        } catch (NullPointerException | JsonSyntaxException | IllegalStateException e) {
                            // Only debug builds log the parse error; the placeholders remain.
                            if (BuildConfig.DEBUG) Log.d(ZaltaToAppTodayWidget.class.getSimpleName(),  String.format("Exception occurred while trying parse stats %s", e.getMessage()));
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<WidgetStatPOJO> call, @NonNull Throwable t) {
                        // The failure is logged only in debug builds, and the widget keeps its
                        // placeholders until another refresh.
                        String requestUrl = call.request().url().toString();
                        if (BuildConfig.DEBUG) Log.d(ZaltaToAppTodayWidget.class.getSimpleName(),  String.format("Respond %s", requestUrl));
                        if (BuildConfig.DEBUG) Log.d(ZaltaToAppTodayWidget.class.getSimpleName(), String.format("Exception occurred while trying send result to server app %s", t.getMessage()));
                    }
                });
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.widget_error_not_authorized), Toast.LENGTH_SHORT).show();
            }
        }
    }



    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each widget first gets a layout with the tap intent, so tapping still works if
        // updateWidget returns early.
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.free_kassa_app_today_widget);
            views.setOnClickPendingIntent(R.id.appwidget_today_layout, createUpdatePendingIntent(context, appWidgetId));
            appWidgetManager.updateAppWidget(appWidgetId, views);

            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        if (ACTION_WIDGET_UPDATE.equals(intent.getAction())) {
            AppWidgetManager awm = AppWidgetManager.getInstance(context);
            // A missing extra yields widget id 0.
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            if (BuildConfig.DEBUG) Log.d(ZaltaToAppTodayWidget.class.getSimpleName(), String.format("Received intent from user clicking a button to update widget %s", appWidgetId));
            updateWidget(context, awm, appWidgetId);
        }
    }

    @Override
    public void onEnabled(Context context) {
        // Called when the first instance of this provider appears; it only warns when offline.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            NetworkUtils.showNoInternetToast(context);
        }
    }

    @Override
    public void onDisabled(Context context) {
    }

    @Override
    public void onDeleted (Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        if (BuildConfig.DEBUG) Log.d(this.getClass().getSimpleName(), String.format("Called onDeleted() for widgets %s", Arrays.toString(appWidgetIds)));
        // Passes the deleted widget ids to storage, where the config activity saved each widget's
        // account.
        ZaltaToStorage.removeWidgets(context, appWidgetIds);
    }

}
