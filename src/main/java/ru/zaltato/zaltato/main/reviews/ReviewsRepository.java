/*
 * Fetches the merchant's reviews with Retrofit and reports progress and results through the
 * presenter. A load shows the loading state first, then needs a context and a network connection.
 * It builds a client, enqueues a signed get_reviews call, and keeps that call so cancelRequest can
 * stop it.
 */
package ru.zaltato.zaltato.main.reviews;

import android.content.Context;

import com.google.gson.JsonSyntaxException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.List;

import ru.zaltato.zaltato.R;

import utils.ApiRequestInterface;
import utils.ZaltaToStorage;
import utils.NetworkUtils;

public class ReviewsRepository implements ReviewsDataSource {

    final ReviewsPresenter presenter;

    /**
     * Holds only the most recent call; each load replaces it.
     */
    private Call<ReviewsMerchantPOJO> request;

    ReviewsRepository(ReviewsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void cancelRequest() {
        if (request != null) {
            // Only a call that has been enqueued is cancelled. Its onFailure then sees isCanceled
            // and stays silent.
            if (request.isExecuted()) {
                request.cancel();
            }
        }
    }

    @Override
    public void loadReviews() {
        presenter.getLogTag();
        presenter.showLoading();

        final Context context = presenter.getSafeContext();
        // Without a context, no request is made and the loading skeleton stays up.
        if ( context == null ) {
            return;
        }
        //Check internet connection
        if (NetworkUtils.isNetworkAvailable(context)) {
            //Request API
            Retrofit.Builder builder = new Retrofit.Builder();
            // A new client is built on each load, using the base URL from resources and Gson to
            // map the body into ReviewsMerchantPOJO.
            builder.baseUrl(context.getResources().getString(R.string.main_api));
            builder.addConverterFactory(GsonConverterFactory.create());
            Retrofit retrofit = builder.build();
            ApiRequestInterface request_interface = retrofit.create(ApiRequestInterface.class);
            // The action name goes both into the request and into the signing helper, together
            // with the stored merchant id and device id.
            request = request_interface.getMerchantReviews(
                    "get_reviews",
                    ZaltaToStorage.getMerchantUserId(context),
                    ZaltaToStorage.getOrCreateDeviceId(context),
                    ZaltaToStorage.signRequestWithToken(context, "get_reviews")
            );
            request.enqueue(new Callback<ReviewsMerchantPOJO>() {
                @Override
                public void onResponse(Call<ReviewsMerchantPOJO> call, Response<ReviewsMerchantPOJO> response) {

                    try {
                        presenter.getLogTag();
                        Object[] objects = new Object[1];
                        objects[0] = response.raw().toString();
                        // If Gson produced no body, it is null here, and the NullPointerException
                        // is handled by the catch below.
                        if (response.body().getType().equalsIgnoreCase("success")) {
                            List<ReviewsMerchantPOJO.Review> items = response.body().getData().getReviews();
                            presenter.showReviews(items);
                            presenter.showContent();
                        } else if (response.body().getDesc() != null) {
                            presenter.showError(response.body().getDesc());
                            presenter.showContent();
                        } else {
                            presenter.showMessage(R.string.error_data_error);
                            presenter.showContent();
                        }


                    } catch (NullPointerException | JsonSyntaxException | IllegalStateException e) {
                        presenter.getLogTag();
                        Object[] objectsBox = new Object[1];
                        objectsBox[0] = e.getMessage();
                        // This path shows a message but skips showContent, so the skeleton stays
                        // visible.
                        presenter.showMessage(R.string.error_data_error);
                    }

                }

                @Override
                public void onFailure(Call<ReviewsMerchantPOJO> call, Throwable t) {
                    // A cancelled call, such as one cancelled from onPause, fails silently. Any
                    // other failure shows the generic data error.
                    if (!call.isCanceled()) {
                        presenter.getLogTag();
                        Object[] objects = new Object[2];
                        objects[0] = call.request().url().toString();
                        objects[1] = t.getMessage();

                        presenter.showMessage(R.string.error_data_error);
                    }
                }
            });
        } else {
            // Only a message appears here; the loading state set above stays.
            presenter.showMessage(R.string.msg_no_internet_connection);
        }
    }
}
