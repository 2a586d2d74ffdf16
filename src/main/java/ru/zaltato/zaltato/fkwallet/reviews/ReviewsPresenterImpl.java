/*
 * Runs the two network operations of the reviews screen with Retrofit: loading the wallet's
 * reviews and posting a reply to one of them. Each operation builds its own client from the
 * main_api string and keeps its Call in a field so that cancelRequests can reach it. All results
 * go back through the ReviewsMvpContract, which also supplies the context. A reply that gets a
 * response, or fails without being cancelled, is followed by loadReviews, which redraws the list.
 */
package ru.zaltato.zaltato.fkwallet.reviews;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.zaltato.zaltato.R;
import ru.zaltato.zaltato.fkwallet.payment.ServerResponsePOJO;

import utils.ApiRequestInterface;

import static utils.ZaltaToStorage.getDeviceName;
import static utils.ZaltaToStorage.getOrCreateDeviceId;
import static utils.ZaltaToStorage.getWalletId;
import static utils.ZaltaToStorage.getWalletSignature;
import static utils.ZaltaToStorage.signWalletParams;
import static utils.NetworkUtils.isNetworkAvailable;

public class ReviewsPresenterImpl implements ReviewsPresenter {

    final ReviewsMvpContract view;
    private Call<ReviewResponsePOJO> walletReviewsCall;
    private Call<ResponseBody> replyCall;

    ReviewsPresenterImpl(ReviewsMvpContract view) { this.view = view; }

    @Override
    public void cancelRequests() {
        // isExecuted is true once enqueue has run, so a call that was built but never enqueued is
        // left alone.
        if (walletReviewsCall != null && walletReviewsCall.isExecuted()) walletReviewsCall.cancel();
        if (replyCall != null && replyCall.isExecuted()) replyCall.cancel();
    }

    @Override
    public void sendReply(String orderId, boolean rating, boolean sendArb, String message) {
        Context c = view.getAppContext();
        // Without a context, nothing is sent and no progress is shown.
        if (c == null) return;
        view.showProgress();

        // Both booleans travel as "1" or "0" strings, in the map and in the signature input.
        String arb = String.valueOf(sendArb ? 1 : 0);
        String r = String.valueOf(rating ? 1 : 0);

        Map<String, String> d = new HashMap<>();
        d.put("action", "wallet_add_dialog");
        d.put("device_id", getOrCreateDeviceId(c));
        d.put("wallet_id", getWalletId(c));
        d.put("rating", r);
        d.put("arb", arb);
        d.put("order_id", orderId);
        d.put("review", message);
        // The signature covers orderId, rating, arb and message in this order; the map's other
        // keys are not part of its input.
        d.put("sign", signWalletParams(c, new String[] { orderId, r, arb, message }));

        if (isNetworkAvailable(c)) {
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl(c.getResources().getString(R.string.main_api));
            // Retrofit tries converter factories in the order they are added, so the scalars
            // factory gets String values before Gson does.
            builder.addConverterFactory(retrofit2.converter.scalars.ScalarsConverterFactory.create());
            builder.addConverterFactory(GsonConverterFactory.create());
            replyCall = builder.build()
                    .create(ApiRequestInterface.class)
                    .sendReplyToReviewFKWallet(new Gson().toJson(d));
            replyCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {
                            // string() consumes the body. A null body throws NullPointerException
                            // here and lands in the error branch below.
                            String json = response.body().string();
                            ServerResponsePOJO r = new Gson().fromJson(json, ServerResponsePOJO.class);
                            // A type of "info", matched ignoring case, counts as success, and an
                            // empty desc then falls back to the local sent message. Any other type
                            // shows desc as given, and showMessage swaps an empty desc for the
                            // generic error text.
                            if (r.getType().equalsIgnoreCase("info")) {
                                if (r.getDesc() == null || r.getDesc().isEmpty()) {
                                    view.showMessage(R.string.fragment_reviews_merchant_sent_msg);
                                } else {
                                    view.showMessage(r.getDesc());
                                }
                            } else {
                                view.showMessage(r.getDesc());
                            }
                        } else {
                            // A non-2xx code is thrown as IOException so it shares the catch
                            // branch's message.
                            throw new IOException("response failed with code: " + response.code());
                        }
                    } catch (NullPointerException | com.google.gson.JsonSyntaxException | IllegalStateException | IOException nr) {
                        view.hideProgress();
                        view.showMessage(R.string.fragment_reviews_merchant_sent_error_msg);
                    } finally {
                        // The reload runs one second later on every onResponse path, on the looper
                        // of the thread running this callback. It shows progress and later hides
                        // it, which also ends the spinner that showProgress started for this
                        // reply.
                        new Handler().postDelayed(view::loadReviews, 1000);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // A call cancelled through cancelRequests arrives here with isCanceled() true
                    // and is ignored.
                    if (!call.isCanceled()) {
                        view.showMessage(R.string.fragment_reviews_merchant_sent_error_msg);
                        // Loading the list again brings back what showProgress hid and ends the spinner.
                        view.loadReviews();
                    }
                }
            });
        } else {
            view.hideProgress();
            view.showMessage(R.string.msg_no_internet_connection);
        }
    }

    @Override
    public void loadReviews() {
        // showProgress runs before the context check, so a null context returns with the progress
        // view still visible.
        view.showProgress();
        Context c = view.getAppContext();
        if (c == null) return;
        if (isNetworkAvailable(c)) {
            Retrofit.Builder r = new Retrofit.Builder();
            r.baseUrl(c.getResources().getString(R.string.main_api));
            r.addConverterFactory(GsonConverterFactory.create());
            walletReviewsCall = r.build()
                    .create(ApiRequestInterface.class)
                    .getWalletReviews("wallet_reviews", getWalletId(c),
                            getOrCreateDeviceId(c), getDeviceName(c), getWalletSignature(c));
            walletReviewsCall.enqueue(new Callback<ReviewResponsePOJO>() {
                @Override
                public void onResponse(Call<ReviewResponsePOJO> call, Response<ReviewResponsePOJO> response) {
                    try {
                        // Here "info" is matched case-sensitively. A null body or null type throws
                        // NullPointerException and ends in the generic error message.
                        if (response.body().getType().equals("info")) {
                            List<ReviewResponsePOJO.Data> r = response.body().getData();
                            view.showReviews(r);
                        } else view.showMessage(response.body().getDesc());
                    } catch (NullPointerException | com.google.gson.JsonSyntaxException | IllegalStateException nr) {
                        view.showMessage(R.string.error_data_error);
                    } finally {
                        // Runs on every onResponse path, so the spinner goes away after data, a
                        // server message or a parse error.
                        view.hideProgress();
                    }
                }

                @Override
                public void onFailure(Call<ReviewResponsePOJO> call, Throwable t) {
                    if (!call.isCanceled()) {
                        view.hideProgress();
                        view.showMessage(R.string.error_data_error);
                    }
                }
            });
        } else {
            view.hideProgress();
            view.showMessage(R.string.msg_no_internet_connection);
        }
    }

}
