/*
 * Runs a two-step sign-up. The email and password from the form are sent as a "register_user"
 * request, and the server emails a code. The user types that code into a field revealed on
 * success, and it is sent with "confirm_code". Both requests go through Retrofit against the
 * main_api base URL and carry the device id from ZaltaToStorage. The nullable fields registerCall
 * and confirmCall act as in-flight flags, so taps and keyboard actions are ignored while a request
 * is pending. A successful confirmation stores the returned account data, starts LoginActivity and
 * closes this screen.
 */
package ru.zaltato.zaltato.main.signup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.IOException;

import org.json.JSONException;

import ru.zaltato.zaltato.R;
import ru.zaltato.zaltato.authentication.LoginActivity;
import ru.zaltato.zaltato.authorization.ErrorReporter;
import ru.zaltato.zaltato.fkwallet.payment.ServerResponsePOJO;

import utils.ApiRequestInterface;
import utils.ZaltaToStorage;
import utils.NetworkUtils;
import utils.SnackbarUtils;

public class SignUpActivity extends AppCompatActivity {

    // UI references.
    private EditText emailEdit;
    EditText passwordEdit;
    private EditText codeEdit;
    View formView;
    View progressBar;
    View codeWrapper;
    /**
     * Non-null while a code confirmation is pending; each outcome of confirmCode's callback sets
     * it back to null so another attempt can be made.
     */
    Call<ResponseBody> confirmCall;
    /**
     * Non-null from the moment register sends until a failure path calls unlockRegister; after a
     * "success" reply it stays set, so attemptRegister returns early from then on.
     */
    private Call<ServerResponsePOJO> registerCall;

    /**
     * Called by attemptRegister after it has validated and locked the fields; each failure path
     * here (error reply, parse error, network failure, no connection) undoes that lock through
     * unlockRegister.
     */
    private void register(final String email, String password) {
        showProgress(true);
        if (NetworkUtils.isNetworkAvailable(getBaseContext())) {

            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl((getBaseContext().getResources().getString(R.string.main_api)));
            builder.addConverterFactory(GsonConverterFactory.create());
            Retrofit retrofit = builder.build();

            ApiRequestInterface apiService = retrofit.create(ApiRequestInterface.class);

            registerCall = apiService.registerNewUser(
                    "register_user",
                    ZaltaToStorage.getOrCreateDeviceId(getBaseContext()),
                    email,
                    password);

            registerCall.enqueue(new Callback<ServerResponsePOJO>() {
                @Override
                public void onResponse(Call<ServerResponsePOJO> call, Response<ServerResponsePOJO> response) {

                    try {
                        // The HTTP status is not checked here; a non-2xx reply has a null body(),
                        // and the resulting NullPointerException lands in the catch below.
                        if (response.body().getType().equalsIgnoreCase("success")){
                            // The code field is looked up only now, so codeWrapper stays null
                            // until the first successful registration; showProgress and
                            // onClickSignUpButton rely on that null to tell the two steps apart.
                            codeWrapper = findViewById(R.id.activity_sign_up_code_wrapper);
                            codeWrapper.setVisibility(View.VISIBLE);
                            showSnackbar(getString(R.string.activity_sign_up_code_was_sent_msg,email));
                        } else {
                            showToast(response.body().getDesc());
                            unlockRegister();
                        }
                        showProgress(false);
                    } catch (NullPointerException | JsonSyntaxException e) {
                        // Reached for a null body, a null type or a body Gson could not read,
                        // which are all treated like a server error.
                        unlockRegister();
                        showProgress(false);
                        showToast(R.string.error_data_error);
                        return;
                    }
                }
                @Override
                public void onFailure(Call<ServerResponsePOJO> call, Throwable error) {
                    ErrorReporter.report("fksignupauthfail",email);
                    unlockRegister();
                    showProgress(false);
                    showToast(R.string.error_data_error);
                }
            });
        } else {
            // Nothing was sent, so the lock set by attemptRegister is undone at once.
            unlockRegister();
            showProgress(false);
            showToast(R.string.msg_no_internet_connection);
        }

    }

    /**
     * Lets a registration that failed or was not sent be sent again: clears registerCall and
     * unlocks the fields that attemptRegister locked.
     */
    private void unlockRegister() {
        // Setting focusable-in-touch-mode to true also makes a view focusable again, which
        // reverses the setFocusable(false) calls in attemptRegister.
        registerCall = null;
        emailEdit.setFocusableInTouchMode(true);
        passwordEdit.setFocusableInTouchMode(true);
    }

    /**
     * Sends the email and the typed code together with the device id and device name. Unlike
     * register, it reads the raw body and parses it with Gson itself, so a non-2xx status and a
     * malformed body both end in the data-error toast.
     */
    private void confirmCode(final String email, String code) {
        showProgress(true);
        if (NetworkUtils.isNetworkAvailable(getBaseContext())) {

            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl((getBaseContext().getResources().getString(R.string.main_api)));
            // No converter factory is added here because the call returns a raw ResponseBody,
            // which Retrofit handles without one.
            Retrofit retrofit = builder.build();

            ApiRequestInterface apiService = retrofit.create(ApiRequestInterface.class);

            confirmCall = apiService.confirmCode(
                    "confirm_code",
                    ZaltaToStorage.getOrCreateDeviceId(getBaseContext()),
                    ZaltaToStorage.getDeviceName(getBaseContext()),
                    email,
                    code);

            confirmCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {


                    if (response.isSuccessful()) {

                        try {
                            // string() reads the whole body in one go; an IOException from it is
                            // caught below.
                            String responseString = response.body().string();

                            Gson gson = new Gson();
                            SignUpResponsePOJO data = gson.fromJson(responseString, SignUpResponsePOJO.class);

                            // A null type or a null data object throws NullPointerException and
                            // ends in the generic data-error toast.
                            if (data.getType().equalsIgnoreCase("success")) {
                                ZaltaToStorage.saveUserData(getBaseContext(),
                                        email,
                                        data.getData().getMerchant_id(),
                                        data.getData().getMobile_key(),
                                        data.getData().getToken());
                                ZaltaToStorage.fetchWalletApiKey(getApplicationContext());
                                // The Intent for LoginActivity carries the action "settings".
                                // finish() then closes this screen so Back does not return to
                                // sign-up.
                                Intent intent = new Intent(getBaseContext(), LoginActivity.class);
                                intent.setAction("settings");
                                startActivity(intent);
                                finish();
                            } else {
                                // The server's own description is shown when present; a null or
                                // empty desc falls back to the generic error string.
                                if (data.getDesc()!=null && !data.getDesc().isEmpty()){
                                    showToast(data.getDesc());
                                } else {
                                    showToast(R.string.error_data_error);
                                }
                                showProgress(false);
                            }
                        } catch (NullPointerException | JsonSyntaxException | JSONException | IOException e) {
                            showProgress(false);
                            showToast(R.string.error_data_error);
                        }

                        // Cleared whether parsing succeeded or failed, so a rejected code can be
                        // corrected and sent again.
                        confirmCall = null;
                    } else {
                        confirmCall = null;
                        showProgress(false);
                        showToast(R.string.error_data_error);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable error) {
                    ErrorReporter.report("fksignupauthfail",email);
                    confirmCall = null;
                    showProgress(false);
                    showToast(R.string.error_data_error);
                }
            });

        } else {
            showProgress(false);
            showToast(R.string.msg_no_internet_connection);
        }
    }

    private boolean isValidEmail(String email) {
        return email.contains("@") && email.contains(".");
    }
    /**
     * More than four characters are required: "abcd" fails and "abcde" passes.
     */
    private boolean isValidPassword(String password) {
        return password.length() > 4;
    }

    private void setupLogoLayout() {
        // Integer division happens before the multiplication, so the result is rounded down. For
        // example, 1080 px gives 270*3 = 810, and 1083 px also gives 810.
        int screenWidth = getResources().getDisplayMetrics().widthPixels/4*3;
        ConstraintSet set = new ConstraintSet();
        set.constrainHeight(R.id.activity_sign_up_logo, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        set.constrainWidth(R.id.activity_sign_up_logo, screenWidth);
        set.centerHorizontally(R.id.activity_sign_up_logo, ConstraintSet.PARENT_ID);
        set.applyTo((ConstraintLayout) findViewById(R.id.activity_sign_up_root));
    }
    void showSnackbar(String msg){
        Snackbar snackbar = SnackbarUtils.makeSnackbar(this,msg,R.color.colorPrimary);
        // The OK action has an empty listener; a Snackbar closes when its action is tapped, so the
        // button only dismisses it.
        snackbar.setAction(R.string.msg_ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        snackbar.show();
    }
    /**
     * Fades the form out and the progress bar in for true, or the reverse for false. Once the code
     * field exists, it fades along with the form. Visibility switches to GONE or VISIBLE only when
     * each animation ends, so views are not removed mid-fade.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    void showProgress(final boolean show) {
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        formView.animate().setDuration(shortAnimTime).alpha(
                show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                formView.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });

        progressBar.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });

        // Null before the first successful registration, so only the form and progress bar are
        // animated then.
        if (codeWrapper!=null){
            codeWrapper.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    codeWrapper.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });
        }
    }
    void showToast(String msg){
        SnackbarUtils.showToast(getApplicationContext(),msg,Toast.LENGTH_SHORT);
    }
    void showToast(int msgRes){
        SnackbarUtils.showToastFromRes(getApplicationContext(),msgRes,Toast.LENGTH_SHORT);
    }
    /**
     * Only the code is checked for emptiness. The email is read again from its field, which
     * attemptRegister left non-focusable.
     */
    void attemptConfirm(){
        if (confirmCall != null) return;
        codeEdit.setError(null);
        emailEdit.setError(null);

        String code = codeEdit.getText().toString();
        String email = emailEdit.getText().toString();

        if (TextUtils.isEmpty(code)) {
            codeEdit.setError(getString(R.string.error_field_required));
        } else {
            confirmCode(email,code);
        }
    }
    /**
     * Routes the single button to the current step: once the code field is visible, a tap confirms
     * the code; otherwise it starts registration.
     */
    public void onClickSignUpButton(View view) {
        if (codeWrapper!=null && codeWrapper.isShown()){
            attemptConfirm();
        } else {
            attemptRegister();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sign_up);
        setupLogoLayout();
        // Set up the login form.
        formView = findViewById(R.id.activity_sign_up_login_form);
        progressBar = findViewById(R.id.activity_sign_up_pb);
        passwordEdit = (EditText) findViewById(R.id.activity_sign_up_password_edittext);
        emailEdit = (EditText) findViewById(R.id.activity_sign_up_email_edittext);
        codeEdit = (EditText) findViewById(R.id.activity_sign_up_code_edittext);

    }

    /**
     * The editor listeners are removed while paused and attached again in onResume, so keyboard
     * actions do not reach a paused screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        hideKeyboard();
        passwordEdit.setOnEditorActionListener(null);
        emailEdit.setOnEditorActionListener(null);
        codeEdit.setOnEditorActionListener(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // IME_NULL covers the Enter key of a hardware keyboard, which reports no IME
                // action.
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                    attemptRegister();
                    return true;
                }
                return false;
            }
        });
        emailEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                    passwordEdit.requestFocus();
                    return true;
                }
                return false;
            }
        });
        codeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                    hideKeyboard();
                    attemptConfirm();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Attempts to sign in or register the account specified by the login form.
     * If there are form errors (invalid email, missing fields, etc.), the
     * errors are presented and no actual login attempt is made.
     */
    void attemptRegister() {

        hideKeyboard();
        // Checked after hiding the keyboard, so a repeat tap while a registration is pending or
        // accepted still hides it but sends nothing.
        if (registerCall != null) return;

        // Reset errors.
        emailEdit.setError(null);
        passwordEdit.setError(null);

        // Store values at the time of the login attempt.
        String email = emailEdit.getText().toString();
        String password = passwordEdit.getText().toString();

        // focusView ends up as the last field that failed. Email is checked after password, so the
        // email field gets focus when both are wrong.
        boolean cancel = false;
        View focusView = null;

        // Check for a valid password, if the user entered one.
        if (!TextUtils.isEmpty(password) && !isValidPassword(password)) {
            passwordEdit.setError(getString(R.string.error_invalid_password));
            focusView = passwordEdit;
            cancel = true;
        }
        // A password is required as well.
        if (TextUtils.isEmpty(password)) {
            passwordEdit.setError(getString(R.string.error_field_required));
            focusView = passwordEdit;
            cancel = true;
        }

        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            emailEdit.setError(getString(R.string.error_field_required));
            focusView = emailEdit;
            cancel = true;
        } else if (!isValidEmail(email)) {
            emailEdit.setError(getString(R.string.error_invalid_email));
            focusView = emailEdit;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt register and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Locking the fields keeps the email and password fixed while the request is out and
            // during the code step; unlockRegister reverses this on failure.
            emailEdit.setFocusable(false);
            emailEdit.setClickable(true);
            passwordEdit.setFocusable(false);
            passwordEdit.setClickable(true);
            register(email, password);
        }
    }
    /**
     * If no view has focus, getCurrentFocus() returns null, and the caught NullPointerException
     * makes the call do nothing.
     */
    public void hideKeyboard() {

        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (NullPointerException e){

        }
    }

}
