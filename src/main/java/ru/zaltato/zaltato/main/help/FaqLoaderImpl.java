/*
 * Fetches the FAQ from the remote API with Retrofit and reports the outcome through the presenter.
 * loadFaq first shows loading, then needs a non-null context and an available network. It builds a
 * client from a base URL string resource and enqueues one request, which it keeps in call so
 * cancelLoad can cancel it. Success hands over the items and shows the content; other outcomes
 * show an error message.
 */
package ru.zaltato.zaltato.main.help;

import android.content.Context;

import com.google.gson.JsonSyntaxException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.IOException;
import java.util.List;

import ru.zaltato.zaltato.R;

import utils.ApiRequestInterface;
import utils.NetworkUtils;

public class FaqLoaderImpl implements FaqLoader {

    final FaqPresenter presenter;
    private Call<FaqResponsePOJO> call;

    FaqLoaderImpl(FaqPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void cancelLoad() {
        // Only a call that has been enqueued, which marks it executed, is cancelled.
        if (call != null && call.isExecuted()) call.cancel();
    }

    @Override
    public void loadFaq() {
        presenter.showLoading();
        Context context = presenter.getSafeContext();
        // The loading state set above stays on screen.
        if (context==null) return;
        if (NetworkUtils.isNetworkAvailable(context)) {
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl(context.getResources().getString(R.string.main_api));
            builder.addConverterFactory(GsonConverterFactory.create());
            ApiRequestInterface apiRequestInterface = builder.build().create(ApiRequestInterface.class);
            call = apiRequestInterface.getFaq("faq");
            call.enqueue(new Callback<FaqResponsePOJO>() {
                @Override
                public void onResponse(Call<FaqResponsePOJO> call, Response<FaqResponsePOJO> response) {
                    try {
                        presenter.getLogTag();
                        response.raw().toString();
                        // The body's type must equal success, ignoring case. A missing body throws
                        // NullPointerException, which the catch below turns into the data error
                        // message.
                        if (response.body().getType().equalsIgnoreCase("success")) {
                            List<FaqResponsePOJO.Item> items = response.body().getData().getItems();
                            presenter.showFaqItems(items);
                            presenter.showContent();
                        } else {
                            presenter.showToast(R.string.error_data_error);
                            presenter.getLogTag();
                            response.errorBody().string();
                        }
                    } catch (NullPointerException | JsonSyntaxException | IllegalStateException | IOException e) {
                        presenter.getLogTag();
                        e.getMessage();
                        presenter.showToast(R.string.error_data_error);
                    }
                }

                @Override
                public void onFailure(Call<FaqResponsePOJO> call, Throwable t) {
                    // Calls cancelled through cancelLoad also arrive here, and they show no
                    // message.
                    if (!call.isCanceled()) {
                        presenter.getLogTag();
                        call.request().url().toString();
                        t.getMessage();
                        presenter.showToast(R.string.error_data_error);
                    }
                }
            });
        } else {
            // Without a network no request is made and the loading state stays on screen.
            presenter.showToast(R.string.msg_no_internet_connection);
        }
    }
}
