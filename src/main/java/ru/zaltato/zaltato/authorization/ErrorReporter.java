package ru.zaltato.zaltato.authorization;

import android.content.Context;

import com.google.firebase.FirebaseApp;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import ru.zaltato.zaltato.R;

import utils.ApiRequestInterface;

/**
 * Sends a failure report to the API's /report endpoint: the tag as its type, the detail as its
 * user_id. Fire and forget; the outcome is ignored. Callers pass no context, so the application
 * context comes from the default FirebaseApp, which the app initialises at start.
 */
public class ErrorReporter {

    public static void report(String tag, String detail) {
        Context context = FirebaseApp.getInstance().getApplicationContext();

        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(context.getResources().getString(R.string.main_api));

        ApiRequestInterface apiService = builder.build().create(ApiRequestInterface.class);
        apiService.sendCrashReport(tag, detail).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }
}
