package ru.zaltato.zaltato.main.reviews;

import android.content.Context;

import g.b_2;
import g.d_2;
import g.r;
import g.s;
import g.x.a.a_2;

import java.util.List;

import ru.zaltato.zaltato.R;

import utils.ApiRequestInterface;
import utils.ZaltaToStorage;
import utils.NetworkUtils;

/**
 * Builds the reviews request and sends each outcome back to the presenter.
 */
public class ReviewsRepository implements ReviewsDataSource {

    final ReviewsPresenter presenter;

    /**
     * Holds only the latest call, which cancelRequest acts on. Each load replaces it.
     */
    private b_2<ReviewsMerchantPOJO> request;

    ReviewsRepository(ReviewsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void cancelRequest() {
        if (request != null) {
            if (request.t()) {
                request.cancel();
            }
        }
    }

    @Override
    public void loadReviews() {
        presenter.getLogTag();
        // Loading is shown before the checks below. If the context is null or there is no network,
        // it stays shown.
        presenter.showLoading();

        final Context context = presenter.getSafeContext();
        if ( context == null ) {
            return;
        }
        //Check internet connection
        if (NetworkUtils.isNetworkAvailable(context)) {
            //Request API
            s.b_2 builder = new s.b_2();
            // The base URL comes from the main_api string resource.
            builder.a(context.getResources().getString(R.string.main_api));
            builder.a(a_2.a());
            s retrofit = builder.a();
            ApiRequestInterface request_interface = retrofit.a(ApiRequestInterface.class);
            // "get_reviews" is both the action sent and the value passed to the signer.
            request = request_interface.getMerchantReviews(
                    "get_reviews",
                    ZaltaToStorage.getMerchantUserId(context),
                    ZaltaToStorage.getOrCreateDeviceId(context),
                    ZaltaToStorage.signRequestWithToken(context, "get_reviews")
            );
            request.a(new d_2<ReviewsMerchantPOJO>() {
                @Override
                public void a(b_2<ReviewsMerchantPOJO> call, r<ReviewsMerchantPOJO> response) {

                    try {
                        presenter.getLogTag();
                        Object[] objects = new Object[1];
                        objects[0] = response.f().toString();
                        // A null body, type or data throws NullPointerException. It is caught
                        // below and shown as a data error.
                        if (response.a().getType().equalsIgnoreCase("success")) {
                            List<ReviewsMerchantPOJO.Review> items = response.a().getData().getReviews();
                            presenter.showReviews(items);
                            presenter.showContent();
                        } else if (response.a().getDesc() != null) {
                            presenter.showError(response.a().getDesc());
                        }


                    } catch (NullPointerException | c.a.c.r | IllegalStateException e) {
                        presenter.getLogTag();
                        Object[] objectsBox = new Object[1];
                        objectsBox[0] = e.getMessage();
                        presenter.showMessage(R.string.error_data_error);
                    }

                }

                @Override
                public void a(b_2<ReviewsMerchantPOJO> call, Throwable t) {
                    if (!call.s()) {
                        presenter.getLogTag();
                        Object[] objects = new Object[2];
                        objects[0] = call.p().g().toString();
                        objects[1] = t.getMessage();

                        presenter.showMessage(R.string.error_data_error);
                    }
                }
            });
        } else {
            // Only a message is shown; no request is made and the loading state stays.
            presenter.showMessage(R.string.msg_no_internet_connection);
        }
    }
}
