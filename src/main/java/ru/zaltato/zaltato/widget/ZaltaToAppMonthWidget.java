/*
 * Draws a home-screen widget with the balance and with today's and this month's orders and profit,
 * for the account bound to each widget instance. A refresh starts from onUpdate or from a
 * broadcast carrying ACTION_WIDGET_UPDATE, which is sent on a tap or when
 * ConfigMonthWidgetActivity finishes; both paths reach updateWidget. updateWidget looks up the
 * account stored for the widget id, shows placeholders, and then requests stats asynchronously. On
 * a "success" reply it redraws the widget with the values. Every redraw re-attaches the tap
 * PendingIntent, and onDeleted drops stored data for removed widgets.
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
 * Implementation of monthly widget functionality.
 */
public class ZaltaToAppMonthWidget extends AppWidgetProvider {
    /**
     * Set on the tap PendingIntent and on the config activity's result broadcast; onReceive acts
     * only on intents with this action.
     */
    public static final String ACTION_WIDGET_UPDATE = "ru.zaltato.zaltato.action.WIDGET_MONTH_UPDATE";

    /**
     * Uses the widget id as the request code because PendingIntent matching ignores extras. With
     * one shared code, every widget would get the same PendingIntent, and FLAG_UPDATE_CURRENT
     * would keep only the last widget id in it, so every tap would refresh that one widget.
     */
    private static PendingIntent createUpdatePendingIntent(Context context, int appWidgetId) {
        if (BuildConfig.DEBUG) Log.d(ZaltaToAppMonthWidget.class.getSimpleName(), String.format("Creating pendingIntent for widget %s", appWidgetId));
        Intent intent = new Intent(context, ZaltaToAppMonthWidget.class);
        intent.setAction(ACTION_WIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        if (BuildConfig.DEBUG) Log.d(ZaltaToAppMonthWidget.class.getSimpleName(), String.format("Created pendingIntent for widget %s", appWidgetId));
        return PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * updateAppWidget replaces the whole RemoteViews, so the tap handler is set again here;
     * without it the widget would stop refreshing on tap.
     */
    private static void showPlaceholderStats(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.free_kassa_app_month_widget);
        views.setTextViewText(R.id.appwidget_balance_tv, context.getResources().getString(R.string.widget_placeholder));
        views.setTextViewText(R.id.appwidget_orders_today_tv, context.getResources().getString(R.string.widget_placeholder));
        views.setTextViewText(R.id.appwidget_profit_today_tv, context.getResources().getString(R.string.widget_placeholder));
        views.setTextViewText(R.id.appwidget_orders_month_tv, context.getResources().getString(R.string.widget_placeholder));
        views.setTextViewText(R.id.appwidget_profit_month_tv, context.getResources().getString(R.string.widget_placeholder));

        views.setOnClickPendingIntent(R.id.appwidget_month_layout, createUpdatePendingIntent(context, appWidgetId));
        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }


    /**
     * The parameters put month orders before today's profit, unlike the view-setting order below;
     * callers must pass values in the declared order or the fields land in the wrong text views.
     */
    static void showMonthStats(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
                              String balance,
                              String todayOrders,
                              String monthOrders,
                              String todayProfit,
                              String monthProfit) {

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.free_kassa_app_month_widget);
        views.setTextViewText(R.id.appwidget_balance_tv, balance);
        views.setTextViewText(R.id.appwidget_orders_today_tv, todayOrders);
        views.setTextViewText(R.id.appwidget_profit_today_tv, todayProfit);
        views.setTextViewText(R.id.appwidget_orders_month_tv, monthOrders);
        views.setTextViewText(R.id.appwidget_profit_month_tv, monthProfit);

        views.setOnClickPendingIntent(R.id.appwidget_month_layout, createUpdatePendingIntent(context, appWidgetId));
        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }


    /**
     * Does nothing when no account is stored for the widget or there is no network, which leaves
     * the current views. Otherwise it returns right after enqueuing, with placeholders shown until
     * the reply arrives.
     */
    static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                             int appWidgetId) {
        String accountId = ZaltaToStorage.getWidgetInfo(context, appWidgetId);
        if (BuildConfig.DEBUG) Log.d(ZaltaToAppMonthWidget.class.getSimpleName(), String.format("Updating widget %s for account with id = %s", appWidgetId, accountId));

        if (accountId != null && !accountId.isEmpty() && NetworkUtils.isNetworkAvailable(context)) {
            // Show empty statistics while we loading new information from server
            showPlaceholderStats(context, appWidgetManager, appWidgetId);
            // Only an account with stored merchant data is queried; otherwise a toast is shown and
            // the placeholders stay.
            if (ZaltaToStorage.hasMerchantData(context, accountId)) {
                String pMethod = "get_stat";

                Retrofit.Builder retrofit = new Retrofit.Builder();
                retrofit.baseUrl(context.getResources().getString(R.string.main_api));
                retrofit.addConverterFactory(GsonConverterFactory.create());

                ApiRequestInterface service = retrofit.build().create(ApiRequestInterface.class);
                String deviceId = ZaltaToStorage.getOrCreateDeviceId(context);

                // The request carries the method name, this device's id, the account id and a
                // signature that ZaltaToStorage computes over the method and the account.
                Call<WidgetStatPOJO> call = service.getWidgetStat(pMethod, deviceId, accountId, ZaltaToStorage.signRequestForMerchant(context, pMethod, accountId));

                call.enqueue(new Callback<WidgetStatPOJO>() {
                    @Override
                    public void onResponse(@NonNull Call<WidgetStatPOJO> call, @NonNull Response<WidgetStatPOJO> response) {
                        try {
                            if (BuildConfig.DEBUG) Log.d(ZaltaToAppMonthWidget.class.getSimpleName(), String.format("Got widget statistic from server %s", response.raw().toString()));
                            // A null body, as on an HTTP error, or a null type throws
                            // NullPointerException, which is caught below; any type other than
                            // "success" leaves the placeholders.
                            if (response.body().getType().equalsIgnoreCase("success")) {
                                WidgetStatPOJO.Data data = response.body().getData();
                                // Amounts get the currency appended after a space, but counts do
                                // not. With balance "1500" and currency "RUB" this gives "1500
                                // RUB", and an absent balance gives "- - RUB".
                                String balance = data.getBalance() + " " + data.getCurrency();
                                String todayOrders = data.getToday_orders();
                                String monthOrders = data.getMonth_orders();
                                String todayProfit = data.getToday_profit() + " " + data.getCurrency();
                                String monthProfit = data.getMonth_profit() + " " + data.getCurrency();
                                showMonthStats(context, appWidgetManager, appWidgetId, balance, todayOrders, monthOrders, todayProfit, monthProfit);
                            }
                        } catch (NullPointerException | JsonSyntaxException | IllegalStateException e) {
                            // Parse errors are logged only in debug builds, and the widget keeps
                            // showing placeholders.
                            if (BuildConfig.DEBUG) Log.d(ZaltaToAppMonthWidget.class.getSimpleName(), String.format("Exception occurred while trying parse stats %s", e.getMessage()));
                        }
                    }
                    @Override
                    public void onFailure(@NonNull Call<WidgetStatPOJO> call, @NonNull Throwable t) {
                        // Network and conversion failures end here and are only logged, so the
                        // placeholders stay until the next refresh.
                        String requestUrl = call.request().url().toString();
                        if (BuildConfig.DEBUG) Log.d(ZaltaToAppMonthWidget.class.getSimpleName(), String.format("Respond %s", requestUrl));
                        if (BuildConfig.DEBUG) Log.d(ZaltaToAppMonthWidget.class.getSimpleName(), String.format("Exception occurred while trying send result to server app %s", t.getMessage()));
                    }
                });
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.widget_error_not_authorized), Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Attaches the tap intent before calling updateWidget, so tapping still refreshes the
        // widget even when updateWidget exits early without redrawing.
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.free_kassa_app_month_widget);
            views.setOnClickPendingIntent(R.id.appwidget_month_layout, createUpdatePendingIntent(context, appWidgetId));
            appWidgetManager.updateAppWidget(appWidgetId, views);

            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive dispatches the standard widget broadcasts to onUpdate, onEnabled,
        // onDeleted and onDisabled; the custom action is handled below.
        super.onReceive(context, intent);

        if (ACTION_WIDGET_UPDATE.equals(intent.getAction())) {
            AppWidgetManager awm = AppWidgetManager.getInstance(context);
            // Falls back to 0 when the broadcast lacks a widget id.
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            if (BuildConfig.DEBUG) Log.d(this.getClass().getSimpleName(), String.format("Received intent from user clicking a button to update widget %s", appWidgetId));
            updateWidget(context, awm, appWidgetId);
        }
    }

    @Override
    public void onEnabled(Context context) {
        // Runs when the first instance of this widget is placed, and only warns about a missing
        // connection.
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
        // Passes the removed ids to storage so that entries the config activity saved for them can
        // be cleared.
        ZaltaToStorage.removeWidgets(context, appWidgetIds);
    }

}
