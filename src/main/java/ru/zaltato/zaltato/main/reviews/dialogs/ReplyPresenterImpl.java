/*
 * Posts a merchant's answer to a review and reports the outcome. sendReply gathers the device and
 * merchant ids from storage, signs the request, serialises every field into one JSON string and
 * enqueues it through Retrofit. The callback then shows a toast and closes the screen through the
 * DialogsPresenter.
 */
package ru.zaltato.zaltato.main.reviews.dialogs;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import ru.zaltato.zaltato.R;
import ru.zaltato.zaltato.fkwallet.payment.ServerResponsePOJO;

import utils.ApiRequestInterface;
import utils.ZaltaToStorage;
import utils.NetworkUtils;

public class ReplyPresenterImpl implements ReplyPresenter {

    private Call<ResponseBody> call;

    final DialogsPresenter view;

    ReplyPresenterImpl(DialogsPresenter view) {
        this.view = view;
    }

    @Override
    public void cancel() {
        // isExecuted becomes true as soon as enqueue has run, so this stops a request still in
        // flight; before any request has been sent it does nothing.
        if (call != null && call.isExecuted()) {
            call.cancel();
        }
    }

    @Override
    public void sendReply(String id, boolean closeDialog, String text) {
        final Context context = view.getAppContext();

        // A null context means the host has no activity, so the reply is dropped without any
        // toast.
        if (context == null) return;

        // For example, closeDialog true gives "1" and false gives "0"; the same string goes into
        // both the params and the signature.
        final String closeStr = String.valueOf(closeDialog ? 1 : 0);

        final Map<String, String> params = new HashMap<>();

        params.put("action", "review_answer");

        params.put("device_id", ZaltaToStorage.getOrCreateDeviceId(context));
        params.put("user_id", ZaltaToStorage.getMerchantUserId(context));
        params.put("close", closeStr);
        params.put("id", id);
        params.put("text", text);

        // The signature covers only the action, close flag, id and text, in that order; device_id
        // and user_id are sent outside it.
        params.put("sign", ZaltaToStorage.signSortedParams(context, new String[]{"review_answer", closeStr, id, text}));

        view.getLogTag();

        if (NetworkUtils.isNetworkAvailable(context)) {

            final Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
            retrofitBuilder.baseUrl(context.getResources().getString(R.string.main_api));
            retrofitBuilder.addConverterFactory(ScalarsConverterFactory.create());
            retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
            final ApiRequestInterface apiService = retrofitBuilder.build().create(ApiRequestInterface.class);

            // The field keeps only the latest call, so cancel can stop only the most recent reply.
            call = apiService.sendReplyToReview(new Gson().toJson(params));

            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {

                        view.getLogTag();

                        // A non-2xx status becomes an IOException so it reaches the same error
                        // toast as a bad body.
                        if (!response.isSuccessful()) throw new IOException("response failed with code: " + response.code());

                        final String strResp = response.body().string();
                        view.getLogTag();

                        final Gson gson = new Gson();

                        final ServerResponsePOJO serverResponse = gson.fromJson(strResp, ServerResponsePOJO.class);

                        // A missing body or missing type surfaces as a NullPointerException and
                        // lands in the catch below.
                        if (serverResponse.getType().equalsIgnoreCase("success")) {

                            view.showToast(R.string.fragment_reviews_merchant_sent_msg);

                        } else view.showToast(R.string.fragment_reviews_merchant_sent_error_msg);


                    } catch (NullPointerException | JsonSyntaxException | IllegalStateException | IOException e) {
                        view.getLogTag();
                        view.showToast(R.string.fragment_reviews_merchant_sent_error_msg);

                    } finally {
                        // Every handled response, good or bad, pops this screen; onFailure does
                        // not.
                        view.close();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // A request stopped by cancel, for example from the fragment's onPause, ends
                    // here and shows nothing.
                    if (!call.isCanceled()) {
                        view.getLogTag();
                        view.showToast(R.string.fragment_reviews_merchant_sent_error_msg);
                    }
                }
            });
        } else view.showToast(R.string.msg_no_internet_connection);
    }
}
