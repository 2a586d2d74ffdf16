package ru.zaltato.zaltato.main.accounts;

import android.content.Context;

import androidx.annotation.NonNull;

import e.d0;

import g.r;
import g.s;

import java.io.IOException;
import java.util.List;

import ru.zaltato.zaltato.R;

import utils.ApiRequestInterface;
import utils.ZaltaToStorage;
import utils.NetworkUtils;

/**
 * Shows the cached shops first, then fetches the list again. On success it stores the raw response
 * JSON as the new cache.
 */
public class ShopsLoaderImpl implements ShopsLoader {

    final AccountsPresenter presenter;

    /**
     * Only the latest request is kept. A new load overwrites it, so cancelLoading reaches only
     * that one.
     */
    private g.b_2<d0> request;

    ShopsLoaderImpl(AccountsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void cancelLoading() {
        if (request != null && request.t()) request.cancel();
    }

    private List<ShopsResponsePOJO.Shop> readCachedShops(@NonNull Context context) {
        String data = ZaltaToStorage.getShops(context);

        List<ShopsResponsePOJO.Shop> list = null;

        if (data != null && !data.isEmpty())
            list = new c.a.c.e_2().a(data, ShopsResponsePOJO.class).getData().getShops();
        return list;
    }

    @Override
    public void loadShops() {
        Context context = presenter.getContextSafe();

        if (context == null) return;

        List<ShopsResponsePOJO.Shop> list = readCachedShops(context);

        boolean hasCachedShops = list != null && !list.isEmpty();
        if (hasCachedShops) presenter.showShops(list);
        // Called even when nothing is cached, so the list stays hidden and the loader visible
        // until a response arrives.
        presenter.showContent(hasCachedShops);

        if (NetworkUtils.isNetworkAvailable(context)) {
            s.b_2 builder = new s.b_2();
            builder.a(context.getResources().getString(R.string.main_api));
            s retrofit = builder.a();
            ApiRequestInterface service = retrofit.a(ApiRequestInterface.class);
            // The action name "shops" is passed both as the first argument and as the value that
            // gets signed.
            request = service.getShops("shops",
                    ZaltaToStorage.getOrCreateDeviceId(context),
                    ZaltaToStorage.getMerchantUserId(context),
                    ZaltaToStorage.signRequestWithToken(context, "shops"));
            request.a(new g.d_2<d0>() {
                @Override
                public void a(@NonNull g.b_2<d0> call, @NonNull r<d0> response) {
                    try {

                        // leftover debug-log arguments
                        presenter.getLogTag();
                        Object[] responseLog = {response.f().toString()};

                        // A failed response goes to the catch block below and ends in the generic
                        // error toast.
                        if (!response.d())
                            throw new IOException("response failed with code: " + response.b());

                        String jsonString = response.a().q();

                        presenter.getLogTag();
                        Object[] bodyLog = {jsonString};

                        ShopsResponsePOJO shopsResponsePojo = new c.a.c.e_2().a(jsonString, ShopsResponsePOJO.class);

                        // A missing type throws NullPointerException, which is caught below.
                        if (shopsResponsePojo.getType().equalsIgnoreCase("success")) {

                            List<ShopsResponsePOJO.Shop> shops = shopsResponsePojo.getData().getShops();
                            presenter.showShops(shops);
                            presenter.hideLoader();

                            // The cache is written only after a successful response, so a failed
                            // one never replaces earlier data.
                            ZaltaToStorage.setShops(context, jsonString);
                        }
                        else {
                            // On a non-success type the server's desc becomes the activity title
                            // and the cache is left as it is.
                            presenter.setActivityTitle(shopsResponsePojo.getDesc());
                            presenter.getLogTag();
                            Object[] errorLog = {response.c().q()};
                        }


                    } catch (NullPointerException | c.a.c.r | IllegalStateException | IOException e) {

                        presenter.getLogTag();
                        Object[] exceptionLog = {e.getMessage()};

                        presenter.showToast(R.string.error_data_error);
                    }
                }

                @Override
                public void a(g.b_2<d0> call, Throwable t) {
                    if (!call.s()) {
                        presenter.getLogTag();
                        Object[] failureLog = {call.p().g().toString(), t.getMessage()};
                        presenter.showToast(R.string.error_data_error);
                    }
                }
            });

        } else {
            // Without a network, only the cached list, if any, stays on screen.
            presenter.showToast(R.string.msg_no_internet_connection);
        }
    }
}
