/*
 * Runs the network side of the purchase screen through Retrofit: it fetches the purchase list for
 * a date range and posts a review for one order. Each request first takes the application context
 * from the view, checks for a connection, and builds its own Retrofit client from the main API
 * string resource. Wallet and device values come from ZaltaToStorage. The view is driven in a
 * fixed pattern: showLoading, then a result or a toast, then showContent, except when a call was
 * cancelled. The last call of each kind is kept so cancelRequests can stop it.
 */
package ru.zaltato.zaltato.fkwallet.purchase;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.zaltato.zaltato.R;
import ru.zaltato.zaltato.fkwallet.purchase.PurchaseResponsePOJO.Data;
import ru.zaltato.zaltato.fkwallet.payment.ServerResponsePOJO;

import utils.ApiRequestInterface;
import utils.ZaltaToStorage;
import utils.NetworkUtils;

public class PurchaseInteractorImpl implements PurchaseInteractor {

    /**
     * Only the most recent call of each kind is kept; starting a new one replaces the reference to
     * the previous one.
     */
    private Call<PurchaseResponsePOJO> purchaseCall;
    private Call<ResponseBody> reviewCall;
    final PurchaseContract view;

    PurchaseInteractorImpl(PurchaseContract view){
        this.view = view;
    }

    @Override
    public void cancelRequests() {
        // isExecuted is true once enqueue has been called, so calls that never started are left
        // alone.
        if (purchaseCall != null && purchaseCall.isExecuted()) {
            purchaseCall.cancel();
        }

        if (reviewCall != null && reviewCall.isExecuted()) {
            reviewCall.cancel();
        }
    }

    @Override
    public void loadPurchases(String dateFrom, String dateTo) {
        // Loading is shown first, so each early exit below has to call showContent to undo it.
        view.showLoading();

        // Obtain application context
        Context context = view.getAppContext();
        // No context means the fragment is detached; the request is dropped without a message.
        if(context == null){
            view.showContent();
            return;
        }

        // Check for internet connection
        if(NetworkUtils.isNetworkAvailable(context)) {
            // A new Retrofit client is built for every request; this one uses only the Gson
            // converter, which maps the reply to PurchaseResponsePOJO.
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl(context.getResources().getString(R.string.main_api));

            builder.addConverterFactory(GsonConverterFactory.create());
            Retrofit finalAdapter = builder.build();

            ApiRequestInterface apiService = finalAdapter.create(ApiRequestInterface.class);

            // The wallet and device credentials are read from storage on each request and sent
            // with the date range.
            String deviceId = ZaltaToStorage.getOrCreateDeviceId(context);
            String deviceName = ZaltaToStorage.getDeviceName(context);
            String walletId = ZaltaToStorage.getWalletId(context);
            String walletSignature = ZaltaToStorage.getWalletSignature(context);
            String action = "wallet_buy_orders_history";

            purchaseCall = apiService.getPurchaseList(action, dateFrom, dateTo, walletId, deviceId, deviceName, walletSignature);
            purchaseCall.enqueue(new Callback<PurchaseResponsePOJO>() {
                @Override
                public void onResponse(@NonNull Call<PurchaseResponsePOJO> call, @NonNull Response<PurchaseResponsePOJO> response) {
                    try {
                        view.getLogTag();
                        // A type of exactly "info", case-sensitive, means success and its data is
                        // shown; any other type shows the server's desc, and showToast falls back
                        // to the generic error when desc is empty.
                        if (response.body().getType().equals("info")) {
                            List<Data> purchases = response.body().getData();
                            view.showPurchases(purchases);
                        } else {
                            String message = response.body().getDesc();
                            view.showToast(message);
                        }
                    } catch (NullPointerException | JsonSyntaxException | IllegalStateException syntaxException) {
                        view.getLogTag();
                        view.showToastRes(R.string.error_data_error);

                    } finally {
                        // Runs after either branch or the error toast, so the loading view is
                        // always cleared once a reply arrives.
                        view.showContent();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<PurchaseResponsePOJO> call, Throwable t) {
                    // A cancelled call also ends in onFailure; it is skipped so no toast or view
                    // change happens after the fragment has cancelled it.
                    if(!call.isCanceled()) {
                        view.getLogTag();
                        view.showToastRes(R.string.error_data_error);
                        view.showContent();
                    }
                }
            });
        } else {
            view.showToastRes(R.string.msg_no_internet_connection);
            view.showContent();
        }
    }

    @Override
    public void addReview(String orderID, String message, int rating) {
        // Unlike loadPurchases, the context is checked before showLoading, so a detached fragment
        // gets no loading state at all.
        Context context = view.getAppContext();
        if(context == null){
            return;
        }
        view.showLoading();

        // Rating, order id and message are signed in that order; the same rating string goes into
        // the body and the signature.
        String rate = String.valueOf(rating);
        Map<String,String> body = new HashMap<>();
        body.put("action", "wallet_add_review");
        body.put("device_id", ZaltaToStorage.getOrCreateDeviceId(context));
        body.put("wallet_id", ZaltaToStorage.getWalletId(context));
        body.put("rating", rate);
        body.put("order_id", orderID);
        body.put("review", message);
        body.put("sign", ZaltaToStorage.signWalletParams(context, new String[]{orderID, rate, message}));

        view.getLogTag();
        if(NetworkUtils.isNetworkAvailable(context)) {
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl(context.getResources().getString(R.string.main_api));

            // Scalars is registered before Gson because Retrofit uses the first factory that
            // accepts a type, so String values go through the scalars converter instead of Gson.
            builder.addConverterFactory(ScalarsConverterFactory.create());
            builder.addConverterFactory(GsonConverterFactory.create());
            Retrofit finalAdapter = builder.build();

            ApiRequestInterface apiService = finalAdapter.create(ApiRequestInterface.class);

            // The whole map is serialized to one JSON string and sent through leaveReview.
            reviewCall = apiService.leaveReview(new Gson().toJson(body));
            reviewCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                    try {
                        view.getLogTag();
                        // A non-2xx status is turned into an IOException so it shows the same
                        // error toast as a parse failure.
                        if (!response.isSuccessful()) {
                            throw new IOException("response failed with code: " + response.code());
                        }

                        // The raw body is read as text and parsed by hand into ServerResponsePOJO.
                        String responseMessage = response.body().string();
                        view.getLogTag();

                        ServerResponsePOJO serverResponse = new Gson().fromJson(responseMessage, ServerResponsePOJO.class);
                        // Types are compared ignoring case: "info" with no desc shows the standard
                        // sent message, "error" shows the server's desc, and any other type shows
                        // the send error.
                        if (serverResponse.getType().equalsIgnoreCase("info")) {
                            if (serverResponse.getDesc() == null || serverResponse.getDesc().isEmpty()) {
                                view.showToastRes(R.string.fragment_reviews_merchant_sent_msg);
                            } else {
                                view.showToast(serverResponse.getDesc());
                            }
                        } else if (serverResponse.getType().equalsIgnoreCase("error")) {
                            view.showToast(serverResponse.getDesc());
                        } else {
                            view.showToastRes(R.string.fragment_reviews_merchant_sent_error_msg);
                        }
                    } catch (NullPointerException | JsonSyntaxException | IllegalStateException | IOException syntaxException) {
                        view.getLogTag();
                        view.showToastRes(R.string.fragment_reviews_merchant_sent_error_msg);
                    } finally {
                        view.showContent();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ResponseBody> call, Throwable t) {
                    // Cancelled calls are skipped, as for the purchase list.
                    if(!call.isCanceled()){
                        view.getLogTag();
                        view.showToastRes(R.string.fragment_reviews_merchant_sent_error_msg);
                        view.showContent();
                    }
                }
            });
        } else {
            view.showToastRes(R.string.msg_no_internet_connection);
            view.showContent();
        }
    }
}
