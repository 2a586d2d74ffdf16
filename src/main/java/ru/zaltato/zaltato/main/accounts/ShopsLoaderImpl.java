/*
 * Loads the shop list in two stages. It first shows the list cached in storage, then, if the
 * network is up, requests fresh data. On success it shows that data and replaces the cache with
 * the raw response text. Every result goes through the presenter. Any HTTP error, bad JSON or
 * missing field during the response ends in the same error toast with the loader hidden. Starting
 * a load cancels the previous request, and cancelled requests report nothing.
 */
package ru.zaltato.zaltato.main.accounts;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import java.io.IOException;
import java.util.List;

import ru.zaltato.zaltato.R;

import utils.ApiRequestInterface;
import utils.ZaltaToStorage;
import utils.NetworkUtils;

public class ShopsLoaderImpl implements ShopsLoader {

    final AccountsPresenter presenter;

    /**
     * Only the latest request is kept. A new load cancels and overwrites it, so cancelLoading
     * reaches the one still pending.
     */
    private Call<ResponseBody> request;

    ShopsLoaderImpl(AccountsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void cancelLoading() {
        // Cancelling applies only to a request that has been enqueued; with no request yet this
        // does nothing.
        if (request != null && request.isExecuted()) request.cancel();
    }

    /**
     * Returns null when storage holds no text or an empty string. Otherwise it returns the shops
     * parsed from the same JSON shape the network returns.
     */
    private List<ShopsResponsePOJO.Shop> readCachedShops(@NonNull Context context) {
        String data = ZaltaToStorage.getShops(context);

        List<ShopsResponsePOJO.Shop> list = null;

        if (data != null && !data.isEmpty())
            list = new Gson().fromJson(data, ShopsResponsePOJO.class).getData().getShops();
        return list;
    }

    @Override
    public void loadShops() {
        Context context = presenter.getContextSafe();

        // No context means nothing is shown or requested.
        if (context == null) return;

        List<ShopsResponsePOJO.Shop> list = readCachedShops(context);

        // An empty cached list counts as no cache, so the list is hidden and will fade in when
        // network data arrives.
        boolean hasCachedShops = list != null && !list.isEmpty();
        if (hasCachedShops) presenter.showShops(list);
        presenter.showContent(hasCachedShops);

        if (NetworkUtils.isNetworkAvailable(context)) {
            Retrofit.Builder builder = new Retrofit.Builder();
            // The base URL comes from a string resource, and Retrofit is rebuilt on every load.
            builder.baseUrl(context.getResources().getString(R.string.main_api));
            Retrofit retrofit = builder.build();
            ApiRequestInterface service = retrofit.create(ApiRequestInterface.class);
            cancelLoading();
            // The action name "shops" is used both as a request argument and as the value signed
            // with the stored token.
            request = service.getShops("shops",
                    ZaltaToStorage.getOrCreateDeviceId(context),
                    ZaltaToStorage.getMerchantUserId(context),
                    ZaltaToStorage.signRequestWithToken(context, "shops"));
            request.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                    try {

                        // leftover debug-log arguments
                        presenter.getLogTag();
                        Object[] responseLog = {response.raw().toString()};

                        // A non-2xx status becomes an IOException so it reaches the shared error
                        // branch below.
                        if (!response.isSuccessful())
                            throw new IOException("response failed with code: " + response.code());

                        String jsonString = response.body().string();

                        presenter.getLogTag();
                        Object[] bodyLog = {jsonString};

                        ShopsResponsePOJO shopsResponsePojo = new Gson().fromJson(jsonString, ShopsResponsePOJO.class);

                        // The API marks success in its type field, compared case-insensitively. A
                        // null type throws NullPointerException and lands in the catch.
                        if (shopsResponsePojo.getType().equalsIgnoreCase("success")) {

                            List<ShopsResponsePOJO.Shop> shops = shopsResponsePojo.getData().getShops();
                            presenter.showShops(shops);
                            presenter.hideLoader();

                            // The cache is written only after success and as raw text, so the next
                            // readCachedShops parses it the same way.
                            ZaltaToStorage.setShops(context, jsonString);
                        }
                        else {
                            // On an API-level error the description goes to the host activity, and
                            // any cached shops already on screen stay there.
                            presenter.setActivityTitle(shopsResponsePojo.getDesc());
                            presenter.hideLoader();
                            presenter.getLogTag();
                            Object[] errorLog = {jsonString};
                        }


                    } catch (NullPointerException | JsonSyntaxException | IllegalStateException | IOException e) {

                        presenter.getLogTag();
                        Object[] exceptionLog = {e.getMessage()};

                        presenter.showToast(R.string.error_data_error);
                        presenter.hideLoader();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Failures of cancelled calls are ignored, so a cancel from onPause or from a
                    // new load produces no toast.
                    if (!call.isCanceled()) {
                        presenter.getLogTag();
                        Object[] failureLog = {call.request().url().toString(), t.getMessage()};
                        presenter.showToast(R.string.error_data_error);
                        presenter.hideLoader();
                    }
                }
            });

        } else {
            // Without network only a toast appears. The loader stays as showContent left it, and
            // any cached shops remain on screen.
            presenter.showToast(R.string.msg_no_internet_connection);
        }
    }
}
