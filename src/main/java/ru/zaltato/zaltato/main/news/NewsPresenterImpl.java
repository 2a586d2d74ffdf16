/*
 * Fetches news from the API and drives the view through loading and content states. loadNews shows
 * loading, gets a context from the view and stops on null, builds a date range, checks the network
 * and enqueues a Retrofit call. Every outcome other than a cancelled failure ends in showContent,
 * with a toast on errors. The enqueued call is kept so cancel() can stop it.
 */
package ru.zaltato.zaltato.main.news;

import android.content.Context;

import com.google.gson.JsonSyntaxException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;

import ru.zaltato.zaltato.R;

import utils.ApiRequestInterface;
import utils.NetworkUtils;

public class NewsPresenterImpl implements NewsPresenter {

    final NewsViewPresenter view;

    /**
     * The most recent news call; loadNews overwrites it, so cancel() reaches only the latest
     * request.
     */
    private Call<NewsResponsePOJO> call;

    NewsPresenterImpl(NewsViewPresenter view) {
        this.view = view;
    }

    @Override
    public void cancel() {
        // isExecuted() is true once enqueue has run; cancelling then makes onFailure see
        // isCanceled() true and stay silent.
        if (call != null && call.isExecuted()) {
            call.cancel();
        }
    }

    @Override
    public void loadNews() {
        //Telling view to show progress dialog
        view.showLoading();
        //Get context
        final Context context = view.getSafeContext();
        if (context == null) return;
        //Create query string for max period of date (2017-01-01 - today)
        String start = "2017-01-01";
        // The end date is the current date as year-month-day, formatted with the locale from the
        // resource configuration.
        String end = new SimpleDateFormat("yyyy-MM-dd", context.getResources().getConfiguration().locale)
                .format(System.currentTimeMillis());
        if (NetworkUtils.isNetworkAvailable(context)) {
            //Create request
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(context.getResources().getString(R.string.main_api))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            final ApiRequestInterface apiInterface = retrofit.create(ApiRequestInterface.class);
            // Passes method "news", the date range, and 0 and 20 as the last two arguments; unlike
            // the invoice calls, no device id or signature is sent.
            call = apiInterface.getNews("news", start, end, 0, 20);
            call.enqueue(new Callback<NewsResponsePOJO>() {
                @Override
                public void onResponse(Call<NewsResponsePOJO> call, Response<NewsResponsePOJO> response) {
                    try {
                        // tag and raw response are read but not used
                        view.getLogTag();
                        response.raw().toString();

                        // For a non-2xx reply body() is null, so this line throws
                        // NullPointerException and goes to the catch; a null type or null data
                        // does the same.
                        if (response.body().getType().equalsIgnoreCase("success")) {
                            //parse response data
                            List<NewsResponsePOJO.News> news = response.body().getData().getNews();
                            view.showNews(news);
                            //Telling view that data is recieved and need to be dislayed
                            view.showContent();
                        } else {
                            //News error (maybe missing data)
                            view.showToast(R.string.error_data_error);
                            // showContent on this error path hides the progress animation so the
                            // screen does not stay in its loading state.
                            view.showContent();
                            view.getLogTag();
                            response.errorBody().string();
                        }
                    } catch (NullPointerException | JsonSyntaxException | IllegalStateException | IOException e) {
                        //News exception error (maybe data error)
                        view.getLogTag();
                        view.showToast(R.string.error_data_error);
                        view.showContent();
                    }
                }

                @Override
                public void onFailure(Call<NewsResponsePOJO> call, Throwable t) {
                    // Failures of a call that passes the isCanceled() check show no toast.
                    if (!call.isCanceled()) {
                        //Other types of errors
                        view.getLogTag();
                        call.request().url().toString();
                        view.showToast(R.string.error_data_error);
                        view.showContent();
                    }
                }
            });
        } else {
            view.showToast(R.string.msg_no_internet_connection);
            view.showContent();
        }
    }

}
