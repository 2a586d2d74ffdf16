package ru.zaltato.zaltato.authorization;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.zaltato.zaltato.R;
import ru.zaltato.zaltato.authentication.LoginActivity;
import ru.zaltato.zaltato.fkwallet.FKWalletAuthPOJO;
import ru.zaltato.zaltato.main.signup.SignUpActivity;

import utils.ApiRequestInterface;
import utils.NetworkUtils;
import utils.ZaltaToStorage;

/**
 * Sign-in screen. There is no camera here, so the JSON text of a merchant or wallet login code is
 * entered by hand. A stored code is then registered with the API and LoginActivity takes over
 * (PIN, then the main screen). The sign-up button opens SignUpActivity.
 */
public class AuthActivity extends AppCompatActivity {

    EditText codeEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
        codeEdit = findViewById(R.id.activity_auth_code_edittext);
    }

    /**
     * handleQrCode stores a valid code, or shows the wrong-code message and stores nothing. A
     * merchant code leaves that merchant logged in without a token: registerMerchant fetches the
     * token in the background and, if it fails, logs out and opens this screen again.
     */
    public void onClickSubmitButton(View view) {
        final Context context = getApplicationContext();
        if (!ZaltaToStorage.handleQrCode(this, codeEdit.getText().toString())) return;

        if (ZaltaToStorage.isMerchantLoggedIn(context)
                && !ZaltaToStorage.hasMerchantData(context, ZaltaToStorage.getCurrentUserId(context))) {
            ZaltaToStorage.registerMerchant(context);
            openLogin();
        } else {
            registerWallet(context);
        }
    }

    public void onClickSignUpButton(View view) {
        startActivity(new Intent(this, SignUpActivity.class));
    }

    /**
     * Exchanges the stored wallet id and mobile key for the wallet's API key.
     */
    private void registerWallet(Context context) {
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(context.getResources().getString(R.string.main_api));
        builder.addConverterFactory(GsonConverterFactory.create());

        ApiRequestInterface apiService = builder.build().create(ApiRequestInterface.class);
        Call<FKWalletAuthPOJO> request = apiService.registerWallet("wallet_register",
                ZaltaToStorage.getWalletId(context),
                ZaltaToStorage.getWalletMobileKey(context),
                ZaltaToStorage.getOrCreateDeviceId(context),
                ZaltaToStorage.getDeviceName(context));

        request.enqueue(new Callback<FKWalletAuthPOJO>() {
            @Override
            public void onResponse(Call<FKWalletAuthPOJO> call, Response<FKWalletAuthPOJO> response) {
                try {
                    // Wallet actions answer "info" on success.
                    if (response.body().getType().equalsIgnoreCase("info")) {
                        ZaltaToStorage.setWalletApiKey(context, response.body().getData().getApi_key());
                        openLogin();
                        return;
                    }
                } catch (NullPointerException e) {
                    // malformed or empty response
                }
                forgetWallet(context);
            }

            @Override
            public void onFailure(Call<FKWalletAuthPOJO> call, Throwable t) {
                forgetWallet(context);
            }
        });
    }

    /**
     * A wallet code that was not registered is not kept, as a merchant code whose registration
     * fails is not: the next start then asks for a code again.
     */
    private void forgetWallet(Context context) {
        getSharedPreferences(ZaltaToStorage.PREFS_USER_INFO, MODE_PRIVATE).edit()
                .remove("wallet_id").remove("wallet_mobile_key").remove("email").commit();
        NetworkUtils.showDataErrorToast(context);
    }

    private void openLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}
