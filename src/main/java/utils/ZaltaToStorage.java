/*
 * Persists app state in SharedPreferences files. A shared user-info file holds the selected
 * merchant's user_id, the push token used as device id, PIN data, wallet credentials and counters,
 * and each merchant has its own file named by the merchant prefix plus its user_id. Most merchant
 * getters and setters first read user_id from the user-info file to pick the merchant file, so
 * saveUserData, selectMerchant and logoutMerchant decide which file later calls touch. Request
 * signatures are MD5 digests of the device id or wallet id, the action or params, and a token or
 * API key. The network helpers build Retrofit clients, enqueue calls and write the results back
 * through the same setters. When the push token changes, getOrCreateDeviceId and registerMerchant
 * call each other.
 */
package utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.biometric.BiometricManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import com.google.firebase.iid.FirebaseInstanceId;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

import org.json.JSONException;
import org.json.JSONObject;

import ru.zaltato.zaltato.R;
import ru.zaltato.zaltato.authentication.BiometricCryptoHelper;
import ru.zaltato.zaltato.authorization.AuthActivity;
import ru.zaltato.zaltato.authorization.AuthResponsePOJO;
import ru.zaltato.zaltato.cache.AppDatabase;
import ru.zaltato.zaltato.fkwallet.FKWalletAuthPOJO;
import ru.zaltato.zaltato.fkwallet.FKWalletBalancePOJO;

/**
 * The commit lint warning is suppressed for the whole class because every write here uses commit,
 * which finishes synchronously, so a read made straight after a setter sees the new value.
 */
@SuppressLint("ApplySharedPref")
public class ZaltaToStorage {

    /**
     * Name of the shared preference file that holds the device-wide keys, including the user_id
     * that selects which per-merchant file the other methods use.
     */
    public static final String PREFS_USER_INFO = "ru.zaltato.pref.USER_INFO";
    /**
     * This prefix is 30 characters long, and logoutMerchant relies on that length to cut the
     * user_id out of a file name.
     */
    private static final String PREFS_MERCHANT_PREFIX = "ru.zaltato.pref.DATA_MERCHANT_";

    /**
     * Only savePin writes migrated_v_2_3, so this is true once a PIN has been saved on this
     * install. A null context counts as not migrated.
     */
    public static boolean hasMigratedV23(Context context) {
        if (context == null) return false;

        SharedPreferences preferences = context.getSharedPreferences(PREFS_USER_INFO, 0);
        return preferences.contains("migrated_v_2_3");
    }

    /**
     * The wallet counts as configured when wallet_id exists together with either the mobile key
     * stored by saveWalletCredentials or the API key stored by setWalletApiKey.
     */
    public static boolean hasWalletCredentials(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_USER_INFO, 0);
        return preferences.contains("wallet_id") &&
                (preferences.contains("wallet_mobile_key") || preferences.contains("wallet_api_key"));
    }

    /**
     * Moves merchant fields from the flat user-info layout into a per-merchant file named after
     * user_id, then removes them from user-info. It returns without changes unless user_id,
     * mobile_key and token all exist. Because mobile_key and token are removed afterwards, a
     * second call is a no-op.
     */
    public static void migrateUserDataToMerchant(Context context) {
        SharedPreferences userInfo = context.getSharedPreferences(PREFS_USER_INFO, 0);

        if (!userInfo.contains("user_id") || !userInfo.contains("mobile_key") || !userInfo.contains("token"))
            return;
        String id = userInfo.getString("user_id", "");
        SharedPreferences merchantPreferences = context.getSharedPreferences(PREFS_MERCHANT_PREFIX + id, 0);
        SharedPreferences.Editor merchantEditor = merchantPreferences.edit();
        merchantEditor.putString("user_id", id);
        merchantEditor.putString("mobile_key", userInfo.getString("mobile_key", ""));
        merchantEditor.putString("token", userInfo.getString("token", ""));
        merchantEditor.putString("site_name", userInfo.getString("site_name", ""));
        merchantEditor.putString("balance", userInfo.getString("balance", ""));
        merchantEditor.putString("shops", userInfo.getString("shops", ""));
        merchantEditor.putString("settings", userInfo.getString("settings", ""));
        merchantEditor.putString("currencies", userInfo.getString("currencies", ""));
        merchantEditor.putString("wallets", userInfo.getString("wallets", ""));
        merchantEditor.putBoolean("notifications", userInfo.getBoolean("notifications", true));
        // The merchant file is committed before anything is removed from user-info, so if the
        // second write does not happen the data exists in both places instead of in neither.
        merchantEditor.commit();

        // user_id is deliberately left in user-info, because getCurrentUserId reads it to find the
        // merchant file that was just written.
        SharedPreferences.Editor userInfoEditor = userInfo.edit();
        userInfoEditor.remove("mobile_key");
        userInfoEditor.remove("token");
        userInfoEditor.remove("site_name");
        userInfoEditor.remove("balance");
        userInfoEditor.remove("shops");
        userInfoEditor.remove("settings");
        userInfoEditor.remove("currencies");
        userInfoEditor.remove("wallets");
        userInfoEditor.remove("notifications");
        userInfoEditor.commit();
    }

    /**
     * Counts app openings and shows the rating prompt on every seventh opening while the prompt is
     * allowed. A stored 6 becomes 7 and 7 % 7 == 0 shows it, and 13 becomes 14 and shows it again.
     * A missing show_rate_dialog key counts as allowed.
     */
    public static void incrementOpeningCounter(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_USER_INFO, 0);
        SharedPreferences.Editor info = preferences.edit();

        int counter = preferences.getInt("opening_counter", 0);
        boolean showRateDialog = !preferences.contains("show_rate_dialog") || preferences.getBoolean("show_rate_dialog", true);
        counter++;

        // counter > 0 matters once the int has wrapped past Integer.MAX_VALUE: for example -7 % 7
        // is also 0 in Java, so without this check negative counts would show the prompt.
        if (showRateDialog && counter > 0 && counter % 7 == 0) {
            showRateDialog(context);
        }

        info.putInt("opening_counter", counter);
        info.commit();
    }

    /**
     * The dialog uses the merchant theme when a merchant is selected and the wallet theme
     * otherwise. The context must be able to show a window, such as an Activity.
     */
    private static void showRateDialog(final Context context) {
        androidx.appcompat.app.AlertDialog.Builder builder;
        if (isMerchantLoggedIn(context))
            builder = new androidx.appcompat.app.AlertDialog.Builder(context, R.style.AlertDialogTheme);
        else
            builder = new androidx.appcompat.app.AlertDialog.Builder(context, R.style.FKWalletAlertDialogTheme);
        builder.setMessage(R.string.rate_dialog_message)
                .setTitle(R.string.rate_dialog_title);
        // The neutral button does nothing, so show_rate_dialog stays unset and the prompt comes
        // back at the next multiple of seven.
        builder
                .setNeutralButton(R.string.rate_dialog_neutral_btn, (dialogInterface, i) -> { })
                .setPositiveButton(R.string.rate_dialog_positive_btn, (dialogInterface, i) -> {
                    final String appPackageName = context.getPackageName();
                    // The store app's URI scheme is tried first. If no installed activity handles
                    // it, startActivity throws ActivityNotFoundException and the web page in the
                    // catch block is opened instead.
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                    // After the store has been opened, the prompt is switched off for good.
                    setShowRateDialog(context, false);
                })
                .setNegativeButton(R.string.rate_dialog_negative_btn, (dialogInterface, i) -> {
                    // Declining also switches the prompt off, so only the neutral button leaves it
                    // active.
                    setShowRateDialog(context, false);
                });
        androidx.appcompat.app.AlertDialog dialog = builder.create();

        dialog.show();
    }

    /**
     * Package-private. The dialog buttons call it with false to stop later prompts.
     */
    static void setShowRateDialog(Context context, boolean show) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_USER_INFO, 0);
        SharedPreferences.Editor preferencesEditor = preferences.edit();

        preferencesEditor.putBoolean("show_rate_dialog", show);

        preferencesEditor.commit();
    }

    /**
     * Only the presence of first_time is checked by isFirstLaunch, so the stored true value itself
     * is never read.
     */
    public static void markFirstTimeDone(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_USER_INFO, 0);
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.putBoolean("first_time", true);
        preferencesEditor.commit();
    }

    public static boolean isFirstLaunch(Context context) {
        return !context.getSharedPreferences(PREFS_USER_INFO, 0).contains("first_time");
    }

    /**
     * On API 23 and above, when encrypt(false, pin) returns non-null, stores the encrypted PIN
     * and, if biometrics are usable, a second copy encrypted with the biometric key. Otherwise it
     * stores the PinHasher hash. In both branches migrated_v_2_3 is set, and checkPin reads that
     * flag to decide how to interpret "pin".
     */
    public static void savePin(Context c, String pin) {
        SharedPreferences preferences = c.getSharedPreferences(PREFS_USER_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();

        // The first encrypt call only tests that encryption works. The stored value comes from a
        // second call.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && BiometricCryptoHelper.encrypt(false, pin) != null) {
            edit.putString("pin", BiometricCryptoHelper.encrypt(false, pin));

            BiometricManager biometricManager = BiometricManager.from(c);

            // biometric_pin is written only when canAuthenticate reports success. This editor
            // never removes the key, so an earlier biometric_pin value stays in place when
            // biometrics are unavailable.
            if (biometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS) {
                String encrypted = BiometricCryptoHelper.encrypt(true, pin);
                if (encrypted != null)
                    edit.putString("biometric_pin", encrypted);
            }
        } else {
            // This hash form is what checkPin compares against below API 23, and also when
            // decryption returns null.
            edit.putString("pin", PinHasher.hash(pin));
        }

        edit.putBoolean("migrated_v_2_3", true);
        edit.commit();
    }

    /**
     * Returns false when no PIN is stored. Below API 23 it compares hashes. On API 23 and above
     * without the migration flag, the stored value is treated as a hash, and a match re-saves the
     * PIN through savePin, which upgrades its format and sets the flag. With the flag set, the
     * stored value is decrypted and compared as plain text.
     */
    public static boolean checkPin(Context c, String pin) {
        SharedPreferences preferences = c.getSharedPreferences(PREFS_USER_INFO, Context.MODE_PRIVATE);
        String storedPin = preferences.getString("pin", null);

        if (storedPin == null)
            return false;

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean migrated = preferences.getBoolean("migrated_v_2_3", false);

            if (!migrated) {
                if (storedPin.equals(PinHasher.hash(pin))) {
                    // Re-saving the correct PIN converts a hash from the older format into the
                    // encrypted form, so the next check takes the decrypt branch.
                    savePin(c, pin);
                    return true;
                } else {
                    return false;
                }
            } else {
                String decrypted = BiometricCryptoHelper.decrypt(storedPin);

                // A null result means savePin fell back to hashing even on this API level, so the
                // stored value is compared as a hash.
                if (decrypted == null)
                    return storedPin.equals(PinHasher.hash(pin));

                if (pin.equals(decrypted)) {
                    // An empty biometric_pin is the marker left by clearBiometricPin. Re-saving
                    // after a correct PIN writes the biometric copy again whenever the device can
                    // authenticate.
                    if (preferences.contains("biometric_pin") && preferences.getString("biometric_pin", "").isEmpty()) {
                        savePin(c, pin);
                    }

                    return true;
                } else {
                    return false;
                }
            }
        } else {
            return storedPin.equals(PinHasher.hash(pin));
        }
    }

    /**
     * Decrypts "pin" normally and biometric_pin with the cipher the caller passes in, and reports
     * whether the two match. If "pin" is missing or fails to decrypt, pin is null and the
     * NullPointerException is caught as false. If only the biometric side is null, equals returns
     * false.
     */
    public static boolean checkBiometricPin(Context c, Cipher cipher) {
        SharedPreferences preferences = c.getSharedPreferences(PREFS_USER_INFO, Context.MODE_PRIVATE);

        String encryptedPin = preferences.getString("pin", null);
        String encryptedBiometricPin = preferences.getString("biometric_pin", null);

        try {
            String pin = BiometricCryptoHelper.decrypt(encryptedPin);
            String biometricPin = BiometricCryptoHelper.decryptWithCipher(encryptedBiometricPin, cipher);
            return pin.equals(biometricPin);
        } catch (NullPointerException e) {
            return false;
        }
    }

    public static boolean hasPin(Context c) {
        SharedPreferences preferences = c.getSharedPreferences(PREFS_USER_INFO, Context.MODE_PRIVATE);
        return preferences.contains("pin");
    }

    /**
     * An empty value is the disabled marker written by clearBiometricPin, so it counts as no
     * biometric PIN.
     */
    public static boolean hasBiometricPin(Context c) {
        SharedPreferences preferences = c.getSharedPreferences(PREFS_USER_INFO, Context.MODE_PRIVATE);
        return preferences.contains("biometric_pin") && !preferences.getString("biometric_pin", "").isEmpty();
    }

    /**
     * On API 23 and above, both the normal key and the biometric key are deleted before the
     * preference entries are removed.
     */
    public static void clearPins(Context c) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            BiometricCryptoHelper.deleteKey(false);
            BiometricCryptoHelper.deleteKey(true);
        }

        SharedPreferences preferences = c.getSharedPreferences(PREFS_USER_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();

        edit.remove("pin");
        edit.remove("biometric_pin");
        edit.commit();
    }

    /**
     * The key is kept with an empty value instead of being removed. hasBiometricPin then reports
     * false, and a later successful checkPin on API 23 and above sees the marker and calls
     * savePin, which can write a biometric copy again.
     */
    public static void clearBiometricPin(Context c) {
        SharedPreferences preferences = c.getSharedPreferences(PREFS_USER_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();

        edit.putString("biometric_pin", "");
        edit.commit();
    }

    /**
     * The * quantifier also accepts the empty string: "12345" and "" match, "12a" does not.
     */
    private static boolean isNumeric(String str) {
        return Pattern.compile("^[0-9]*$").matcher(str).matches();
    }

    /**
     * Requires exactly 32 characters, each a lowercase letter or a digit. Any uppercase letter or
     * a length of 31 or 33 fails.
     */
    private static boolean isValidApiKey(String str) {
        return Pattern.compile("^[a-z0-9]{32}$").matcher(str).matches();
    }

    /**
     * The signature is md5(deviceId + action + token) for the currently selected merchant, or
     * empty when none is selected. The device id part can be empty on the call that detects a
     * changed push token.
     */
    public static String signRequestWithToken(Context c, String action) {
        if (isMerchantLoggedIn(c))
            return Md5Utils.md5(getOrCreateDeviceId(c) + action + getMerchantToken(c));
        else
            return "";
    }

    /**
     * The same digest built for a given merchant's file instead of the selected one. It stays
     * empty unless that merchant has user_id, mobile_key and token stored.
     */
    public static String signRequestForMerchant(Context context, String action, String merchantId) {
        if (hasMerchantData(context, merchantId)) {
            SharedPreferences preferences = context.getSharedPreferences(PREFS_MERCHANT_PREFIX + merchantId, 0);
            return Md5Utils.md5(getOrCreateDeviceId(context) + action + preferences.getString("token", ""));
        } else {
            return "";
        }
    }

    /**
     * Params are sorted in natural order, concatenated with no separator, and hashed between the
     * device id and the merchant token. The result is empty when no merchant is selected.
     */
    public static String signSortedParams(Context c, String[] params) {
        if (isMerchantLoggedIn(c)) {
            List<String> arrParams = Arrays.asList(params);
            // Arrays.asList is backed by the caller's array, so this sort also reorders the array
            // that was passed in.
            Collections.sort(arrParams, new NaturalOrderComparator());

            StringBuilder sb = new StringBuilder();

            for (String param : arrParams) {
                sb.append(param);
            }

            return Md5Utils.md5(getOrCreateDeviceId(c) + sb + getMerchantToken(c));
        } else {
            return "";
        }
    }

    /**
     * Params are concatenated in the order given, without sorting, and hashed as md5(wallet_id +
     * params + wallet_api_key). When only wallet_mobile_key is stored, the API key part is an
     * empty string.
     */
    public static String signWalletParams(Context c, String[] params) {
        if (hasWalletCredentials(c)) {
            SharedPreferences preferences = c.getSharedPreferences(PREFS_USER_INFO, Context.MODE_PRIVATE);
            StringBuilder sb = new StringBuilder();
            for (String param : params) {
                sb.append(param);
            }
            return Md5Utils.md5(preferences.getString("wallet_id", "") + sb + preferences.getString("wallet_api_key", ""));
        } else {
            return "";
        }
    }

    /**
     * Reads the wallet balance JSON that saveWalletBalance stores in user-info. This is separate
     * from the merchant balance kept in each merchant file.
     */
    public static String getBalance(Context c) {
        SharedPreferences preferences = c.getSharedPreferences(PREFS_USER_INFO, Context.MODE_PRIVATE);
        return preferences.getString("balance", "");
    }

    /**
     * Rejects a null or empty id. Otherwise it adds an F prefix when missing ("123" becomes
     * "F123", "F123" is unchanged) and writes the mobile key and email only when they are
     * non-empty, so null or empty values keep the stored ones.
     */
    static boolean saveWalletCredentials(Context context, String wallet_id, String mobile_key, String email) {
        if (wallet_id == null || wallet_id.isEmpty()) {
            return false;
        } else {
            SharedPreferences preferences = context.getSharedPreferences(PREFS_USER_INFO, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = preferences.edit();

            if (!wallet_id.startsWith("F"))
                wallet_id = "F" + wallet_id;

            edit.putString("wallet_id", wallet_id);

            if (mobile_key != null && !mobile_key.isEmpty()) {
                edit.putString("wallet_mobile_key", mobile_key);
            }
            if (email != null && !email.isEmpty()) {
                edit.putString("email", email);
            }

            // All four balance currency slots are reset to these defaults on every save, replacing
            // choices made through setBalanceCurrency.
            edit.putString("balance_currency_1", "RUR");
            edit.putString("balance_currency_2", "EUR");
            edit.putString("balance_currency_3", "USD");
            edit.putString("balance_currency_4", "BTC");

            edit.commit();

            return true;
        }
    }

    /**
     * Any int is accepted as a slot number. Slots 1 to 4 are the ones saveWalletCredentials fills
     * and clearAllMerchantPrefs removes.
     */
    public static void setBalanceCurrency(Context context, int num, String currency) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_USER_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("balance_currency_" + num, currency);
        edit.commit();
    }

    /**
     * Falls back to "RUR" for a slot that was never set.
     */
    public static String getBalanceCurrency(Context context, int num) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_USER_INFO, Context.MODE_PRIVATE);
        return preferences.getString("balance_currency_" + num, "RUR");
    }

    /**
     * Returns true when more than 24 hours have passed since the stored timestamp, and records the
     * current time as it does so. The caller must therefore refresh whenever it gets true. With no
     * stored timestamp the difference starts from 0, so the first call returns true.
     */
    public static boolean isWalletDbOutdated(Context context) {
        SharedPreferences userInfo = context.getSharedPreferences(PREFS_USER_INFO, Context.MODE_PRIVATE);
        long timestmp = userInfo.getLong("fkwallet_db_timestmp", 0);
        long difference = System.currentTimeMillis() - timestmp;

        // Milliseconds in a 24 hour day
        if (difference > 1000L * 60 * 60 * 24) {
            // Writing the timestamp here means a second call right after returns false, even if
            // the caller never refreshed.
            SharedPreferences.Editor info = userInfo.edit();
            info.putLong("fkwallet_db_timestmp", System.currentTimeMillis());
            info.commit();
            return true;
        }

        return false;
    }

    /**
     * getString throws JSONException when user_id, mobile_key or site_name is missing. A valid
     * code selects the merchant, stores a freshly fetched push token as device_id, and writes the
     * merchant file without a token. hasMerchantData therefore stays false for this merchant until
     * setMerchantToken adds one, while isMerchantLoggedIn already reports true.
     */
    private static boolean handleMerchantQr(Activity activity, String response) throws JSONException {
        Context context = activity.getBaseContext();
        JSONObject qrJson = new JSONObject(response);
        String user_id = qrJson.getString("user_id");
        String mobile_key = qrJson.getString("mobile_key");
        String site_name = qrJson.getString("site_name");

        if (ZaltaToStorage.isValidApiKey(mobile_key) && ZaltaToStorage.isNumeric(user_id)) {
            SharedPreferences preferences = context.getSharedPreferences(PREFS_USER_INFO, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = preferences.edit();
            edit.putString("user_id", user_id);
            // device_id is overwritten directly here, so getOrCreateDeviceId finds a matching
            // token afterwards and does not start a registration.
            edit.putString("device_id", fetchPushToken());
            edit.commit();

            preferences = context.getSharedPreferences(PREFS_MERCHANT_PREFIX + user_id, 0);
            edit = preferences.edit();
            edit.putString("mobile_key", mobile_key);
            edit.putString("user_id", user_id);
            edit.putString("site_name", site_name);
            edit.putBoolean("notifications", true);
            edit.commit();

            return true;
        } else {
            // Validation failures use JSONException so that handleQrCode shows the same wrong-code
            // toast as for malformed JSON.
            throw new JSONException("User data: " + response + " is not valid!");
        }
    }

    /**
     * All three fields must be present or getString throws. An empty wallet_id makes
     * saveWalletCredentials return false, and handleQrCode passes that false on without showing a
     * toast.
     */
    private static boolean handleWalletQr(Activity activity, String response) throws JSONException {
        Context context = activity.getBaseContext();
        JSONObject qrJson = new JSONObject(response);
        String wallet_id = qrJson.getString("wallet_id");
        String mobile_key = qrJson.getString("mobile_key");
        String email = qrJson.getString("email");

        return saveWalletCredentials(context, wallet_id, mobile_key, email);
    }

    /**
     * Chooses the handler by which key the JSON has, and user_id wins when both are present. Any
     * JSONException, whether from parsing, a missing key or validation, shows the wrong-code toast
     * and returns false.
     */
    @SuppressLint("ApplySharedPref")
    public static boolean handleQrCode(Activity activity, String response) {
        try {
            JSONObject qrJson = new JSONObject(response);
            if (qrJson.has("user_id")) {
                return handleMerchantQr(activity, response);
            } else if (qrJson.has("wallet_id")) {
                return handleWalletQr(activity, response);
            } else {
                throw new JSONException("User data: " + response + " is not valid!");
            }
        } catch (JSONException e) {
            SnackbarUtils.showToastFromRes(activity.getApplicationContext(), R.string.error_wrong_qr_code, 0);
        }
        return false;
    }

    /**
     * The first computed name is cached and returned on every later call. If the http.agent
     * property is null, Java string concatenation appends the text "null".
     */
    public static String getDeviceName(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_USER_INFO, Context.MODE_PRIVATE);
        if (preferences.contains("device_name")) {
            return preferences.getString("device_name", "");
        } else {
            String deviceName = com.jaredrummler.android.device.DeviceName.getDeviceName() + " " + System.getProperty("http.agent");
            preferences.edit().putString("device_name", deviceName).commit();
            return deviceName;
        }
    }

    /**
     * Uses the same validation as a merchant QR code but also stores the token, so hasMerchantData
     * is true for this merchant afterwards. Invalid input throws JSONException before anything is
     * written.
     */
    public static void saveUserData(Context c, String site_name, String user_id, String mobile_key, String token) throws JSONException {
        if (ZaltaToStorage.isValidApiKey(mobile_key) && ZaltaToStorage.isNumeric(user_id)) {
            SharedPreferences preferences;
            preferences = c.getSharedPreferences(PREFS_USER_INFO, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = preferences.edit();
            edit.putString("user_id", user_id);
            edit.putString("device_id", fetchPushToken());
            edit.commit();

            preferences = c.getSharedPreferences(PREFS_MERCHANT_PREFIX + user_id, 0);
            edit = preferences.edit();
            edit.putString("mobile_key", mobile_key);
            edit.putString("user_id", user_id);
            edit.putString("token", token);
            edit.putString("site_name", site_name);
            edit.putBoolean("notifications", true);
            edit.commit();
        } else {
            throw new JSONException("User data is not valid!");
        }
    }

    /**
     * Returns the F-prefixed id stored by saveWalletCredentials, or empty when none is stored.
     */
    public static String getWalletId(Context c) {
        SharedPreferences preferences = c.getSharedPreferences(PREFS_USER_INFO, Context.MODE_PRIVATE);
        if (preferences.contains("wallet_id"))
            return preferences.getString("wallet_id", "");
        else
            return "";
    }

    /**
     * Equal to signWalletParams with an empty params array: both hash wallet_id + wallet_api_key.
     */
    public static String getWalletSignature(Context context) {
        if (hasWalletCredentials(context)) {
            SharedPreferences preferences = context.getSharedPreferences(PREFS_USER_INFO, Context.MODE_PRIVATE);
            return Md5Utils.md5(preferences.getString("wallet_id", "") + preferences.getString("wallet_api_key", ""));
        } else {
            return "";
        }
    }

    public static String getWalletMobileKey(Context c) {
        SharedPreferences preferences = c.getSharedPreferences(PREFS_USER_INFO, Context.MODE_PRIVATE);
        return preferences.getString("wallet_mobile_key", "");
    }

    /**
     * Once this key exists alongside wallet_id, hasWalletCredentials reports true even without a
     * mobile key.
     */
    public static void setWalletApiKey(Context c, String api_key) {
        SharedPreferences preferences = c.getSharedPreferences(PREFS_USER_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("wallet_api_key", api_key);
        edit.commit();
    }

    /**
     * Writes nothing when the selected merchant file lacks user_id or mobile_key, for example
     * after logoutMerchant cleared it and no other merchant was selected.
     */
    @SuppressLint("ApplySharedPref")
    public static void setMerchantToken(Context c, String token) {
        SharedPreferences preferences;
        preferences = c.getSharedPreferences(PREFS_MERCHANT_PREFIX + getCurrentUserId(c), 0);
        if (!preferences.contains("user_id") || !preferences.contains("mobile_key"))
            return;

        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("token", token);
        edit.commit();
    }

    /**
     * Read by the signing methods. It returns empty when the selected merchant has no token yet.
     */
    private static String getMerchantToken(Context c) {
        SharedPreferences preferences;
        preferences = c.getSharedPreferences(PREFS_MERCHANT_PREFIX + getCurrentUserId(c), 0);
        if (preferences.contains("token"))
            return preferences.getString("token", "");
        else
            return "";
    }

    /**
     * Like the other per-merchant getters, this returns empty when the key is absent. With no
     * merchant selected, the file name is the bare prefix.
     */
    public static String getMerchantUserId(Context c) {
        SharedPreferences preferences;
        preferences = c.getSharedPreferences(PREFS_MERCHANT_PREFIX + getCurrentUserId(c), 0);
        if (preferences.contains("user_id"))
            return preferences.getString("user_id", "");
        else
            return "";
    }

    public static String getMerchantMobileKey(Context c) {
        SharedPreferences preferences;
        preferences = c.getSharedPreferences(PREFS_MERCHANT_PREFIX + getCurrentUserId(c), 0);
        if (preferences.contains("mobile_key"))
            return preferences.getString("mobile_key", "");
        else
            return "";
    }

    public static String getSiteName(Context c) {
        SharedPreferences preferences;
        preferences = c.getSharedPreferences(PREFS_MERCHANT_PREFIX + getCurrentUserId(c), 0);
        if (preferences.contains("site_name"))
            return preferences.getString("site_name", "");
        else
            return "";
    }

    /**
     * Returns empty when no merchant is selected, and every per-merchant file name is built from
     * this value.
     */
    public static String getCurrentUserId(Context c) {
        SharedPreferences preferences = c.getSharedPreferences(PREFS_USER_INFO, Context.MODE_PRIVATE);
        return preferences.getString("user_id", "");
    }

    /**
     * Returns the stored push token when it still matches the fetched one. When the two differ,
     * the new token is committed, registerMerchant is called, and this call returns an empty string.
     * It also returns empty when fetching throws NullPointerException.
     */
    public static String getOrCreateDeviceId(Context c) {
        SharedPreferences preferences = c.getSharedPreferences(PREFS_USER_INFO, Context.MODE_PRIVATE);
        // On the first call the fetched token is stored and returned without any registration.
        if (preferences.contains("device_id")) {
            String stored = preferences.getString("device_id", "");
            try {
                String fetched = fetchPushToken();
                if (fetched.equals(stored)) {
                    return stored;
                } else {
                    // Committing first lets the getOrCreateDeviceId call inside registerMerchant find
                    // a match instead of starting another registration, as long as the token is
                    // stable.
                    SharedPreferences.Editor edit = preferences.edit();
                    edit.putString("device_id", fetchPushToken());
                    edit.commit();
                    registerMerchant(c);
                }
            } catch (NullPointerException e) {
                // push token not available yet
            }

            return "";
        } else {
            // Whatever fetchPushToken returns is stored as is, so a later call compares against
            // it.
            SharedPreferences.Editor edit = preferences.edit();
            String fetched = fetchPushToken();
            edit.putString("device_id", fetched);
            edit.commit();
            return fetched;
        }
    }

    /**
     * Every call, including each device id lookup through getOrCreateDeviceId, subscribes to the
     * news topic again before reading the token synchronously.
     */
    public static String fetchPushToken() {
        com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic("news");
        return FirebaseInstanceId.getInstance().getToken();
    }

    /**
     * Shops live in the user-info file, not the merchant file. clearAllMerchantPrefs removes them,
     * but logoutMerchant does not.
     */
    public static String getShops(Context c) {
        SharedPreferences preferences = c.getSharedPreferences(PREFS_USER_INFO, Context.MODE_PRIVATE);
        if (preferences.contains("shops"))
            return preferences.getString("shops", "");
        else
            return "";
    }

    public static void setShops(Context c, String shops) {
        SharedPreferences preferences = c.getSharedPreferences(PREFS_USER_INFO, Context.MODE_PRIVATE);

        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("shops", shops);
        edit.commit();
    }

    /**
     * Reads the merchant balance from the selected merchant's file. Wallet balance is stored
     * separately in user-info.
     */
    public static String getMerchantBalance(Context c) {
        SharedPreferences preferences = c.getSharedPreferences(PREFS_MERCHANT_PREFIX + getCurrentUserId(c), 0);
        if (preferences.contains("balance"))
            return preferences.getString("balance", "");
        else
            return "";
    }

    /**
     * Unlike setMerchantToken, there is no login check here, so with no merchant selected the
     * value goes into the bare-prefix file.
     */
    @SuppressLint("ApplySharedPref")
    public static void setMerchantBalance(Context c, String balance) {
        SharedPreferences preferences;
        preferences = c.getSharedPreferences(PREFS_MERCHANT_PREFIX + getCurrentUserId(c), 0);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("balance", balance);
        edit.commit();
    }

    /**
     * Stored per merchant, so switching with selectMerchant shows each merchant its own settings.
     */
    public static void setMerchantSettings(Context c, String settings) {
        SharedPreferences preferences;
        preferences = c.getSharedPreferences(PREFS_MERCHANT_PREFIX + getCurrentUserId(c), 0);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("settings", settings);
        edit.commit();
    }

    public static String getMerchantSettings(Context c) {
        SharedPreferences preferences = c.getSharedPreferences(PREFS_MERCHANT_PREFIX + getCurrentUserId(c), 0);
        if (preferences.contains("settings"))
            return preferences.getString("settings", "");
        else
            return "";
    }

    /**
     * Per-merchant storage, separate from the wallet credentials kept in user-info.
     */
    public static void setMerchantWallets(Context c, String wallets) {
        SharedPreferences preferences;
        preferences = c.getSharedPreferences(PREFS_MERCHANT_PREFIX + getCurrentUserId(c), 0);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("wallets", wallets);
        edit.commit();
    }

    public static String getMerchantWallets(Context c) {
        SharedPreferences preferences = c.getSharedPreferences(PREFS_MERCHANT_PREFIX + getCurrentUserId(c), 0);
        if (preferences.contains("wallets"))
            return preferences.getString("wallets", "");
        else
            return "";
    }

    /**
     * Wallet currencies are device-wide in user-info and are removed by clearAllMerchantPrefs.
     */
    public static void setFkwalletCurrencies(Context c, String currencies) {
        SharedPreferences preferences;
        preferences = c.getSharedPreferences(PREFS_USER_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("fkwallet_currencies", currencies);
        edit.commit();
    }

    public static String getFkwalletCurrencies(Context c) {
        SharedPreferences preferences = c.getSharedPreferences(PREFS_USER_INFO, Context.MODE_PRIVATE);
        if (preferences.contains("fkwallet_currencies"))
            return preferences.getString("fkwallet_currencies", "");
        else
            return "";
    }

    /**
     * Merchant currencies are stored in the selected merchant's file and are deleted along with
     * it.
     */
    public static void setMerchantCurrencies(Context c, String currencies) {
        SharedPreferences preferences;
        preferences = c.getSharedPreferences(PREFS_MERCHANT_PREFIX + getCurrentUserId(c), 0);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("currencies", currencies);
        edit.commit();
    }

    public static String getMerchantCurrencies(Context c) {
        SharedPreferences preferences = c.getSharedPreferences(PREFS_MERCHANT_PREFIX + getCurrentUserId(c), 0);
        if (preferences.contains("currencies"))
            return preferences.getString("currencies", "");
        else
            return "";
    }

    /**
     * Widget codes are kept in their own file, keyed by the widget id written as a decimal string.
     */
    public static void setWidgetInfo(Context c, int widgetId, String code) {
        SharedPreferences preferences = c.getSharedPreferences("ru.zaltato.pref.WIDGET_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();

        try {
            edit.putString(String.valueOf(widgetId), code);
            edit.commit();
        } catch (NullPointerException | NumberFormatException e) {
            // ignored
        }
    }

    /**
     * Returns empty for a widget that has no stored code.
     */
    public static String getWidgetInfo(Context c, int widgetId) {
        SharedPreferences preferences = c.getSharedPreferences("ru.zaltato.pref.WIDGET_INFO", Context.MODE_PRIVATE);
        return preferences.getString(String.valueOf(widgetId), "");
    }

    /**
     * All removals go into one commit. Ids that have no entry are ignored.
     */
    public static void removeWidgets(Context c, int[] widgetIds) {
        SharedPreferences preferences = c.getSharedPreferences("ru.zaltato.pref.WIDGET_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        for (int widgetId : widgetIds) {
            edit.remove(String.valueOf(widgetId));
        }
        edit.commit();
    }

    /**
     * Needs only user_id and mobile_key, not a token, so this is a weaker check than
     * hasMerchantData.
     */
    public static boolean isMerchantLoggedIn(Context c) {
        SharedPreferences preferences = c.getSharedPreferences(PREFS_MERCHANT_PREFIX + getCurrentUserId(c), 0);
        return preferences.contains("user_id") && preferences.contains("mobile_key");
    }

    /**
     * Requires a token as well, so a merchant added by QR code without registration does not pass.
     */
    public static boolean hasMerchantData(Context c, String user_id) {
        SharedPreferences preferences = c.getSharedPreferences(PREFS_MERCHANT_PREFIX + user_id, 0);
        return preferences.contains("user_id") && preferences.contains("mobile_key") && preferences.contains("token");
    }

    /**
     * Switches the selection only when the target merchant has all three credentials stored.
     * Otherwise it opens AuthActivity and returns false, and the current selection stays as it
     * was.
     */
    public static boolean selectMerchant(Context context, String user_id) {
        if (hasMerchantData(context, user_id)) {
            SharedPreferences preferences = context.getSharedPreferences(PREFS_USER_INFO, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = preferences.edit();
            edit.putString("user_id", user_id);
            edit.commit();
        } else {
            Intent intent = new Intent(context, AuthActivity.class);
            context.startActivity(intent);
            return false;
        }
        return true;
    }

    /**
     * Removes every merchant file and all account and wallet data from user-info, empties the
     * payments cache, and finally clears the PINs together with their keys.
     */
    public static void clearAllMerchantPrefs(Context context) {
        // The path is the app data directory plus shared_prefs, where getSharedPreferences keeps
        // its XML files.
        final String PREFS_MERCHANT_PATH = context.getFilesDir().getParent() + "/shared_prefs/";

        SharedPreferences preferences;

        // Deleting all saved merchants
        for (File temp : new File(PREFS_MERCHANT_PATH).listFiles()) {
            if (temp.getName().startsWith(PREFS_MERCHANT_PREFIX)) {
                // Stripping ".xml" turns the file name back into the preference name. The file is
                // cleared through SharedPreferences before it is deleted, so the instance that
                // getSharedPreferences caches in memory is emptied too and does not keep the old
                // values.
                context.getSharedPreferences(temp.getName().replace(".xml", ""), Context.MODE_PRIVATE).edit().clear().commit();
                temp.delete();
            }
        }

        preferences = context.getSharedPreferences(PREFS_USER_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.remove("user_id");
        edit.remove("shops");
        AppDatabase.clearPayments(context);

        edit.remove("wallet_id");
        edit.remove("wallet_api_key");
        edit.remove("fkwallet_currencies");
        edit.remove("balance");

        if (preferences.contains("email"))
            edit.remove("email");
        if (preferences.contains("wallet_mobile_key"))
            edit.remove("wallet_mobile_key");

        edit.remove("balance_currency_1");
        edit.remove("balance_currency_2");
        edit.remove("balance_currency_3");
        edit.remove("balance_currency_4");

        if (preferences.contains("fkwallet_request"))
            edit.remove("fkwallet_request");

        // The user-info removals take effect together in this single commit.
        edit.commit();

        // Runs after the commit and also deletes both keys on API 23 and above.
        ZaltaToStorage.clearPins(context);
    }

    /**
     * Clears and deletes the selected merchant's file, removes the selection, then selects the
     * first remaining merchant file found in the directory listing. File.listFiles gives no
     * defined order. The loop stops after the first match, whether or not selectMerchant
     * succeeded.
     */
    public static void logoutMerchant(Context context) {
        final String PREFS_MERCHANT_PATH = context.getFilesDir().getParent() + "/shared_prefs/";
        final String MERCHANT_PREFS_NAME = PREFS_MERCHANT_PREFIX + ZaltaToStorage.getCurrentUserId(context);

        // Clear merchants data
        SharedPreferences merchantPrefs = context.getSharedPreferences(MERCHANT_PREFS_NAME, Context.MODE_PRIVATE);
        // Clearing before deleting empties the cached in-memory preferences as well as the file,
        // the same reason as in clearAllMerchantPrefs.
        merchantPrefs.edit().clear().commit();

        File MERCHANT_PREFS_FILE = new File(PREFS_MERCHANT_PATH + MERCHANT_PREFS_NAME + ".xml");
        MERCHANT_PREFS_FILE.delete();

        SharedPreferences userInfo = context.getSharedPreferences(PREFS_USER_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor userInfoEditor = userInfo.edit();
        // Removing user_id before the scan means that when no other merchant file exists, no
        // merchant is left selected.
        userInfoEditor.remove("user_id");
        userInfoEditor.commit();

        File[] files = new File(context.getFilesDir().getParent() + "/shared_prefs/").listFiles();

        for (File file : files) {
            String fileName = file.getName();
            // For "ru.zaltato.pref.DATA_MERCHANT_12345.xml", the 30 prefix characters and 4
            // extension characters are cut, leaving "12345".
            if (fileName.startsWith(PREFS_MERCHANT_PREFIX)) {
                // strip the prefix and the ".xml" extension
                String user_id = fileName.substring(PREFS_MERCHANT_PREFIX.length(), fileName.length() - 4);
                // If that merchant has no token, selectMerchant opens AuthActivity and the
                // selection stays empty.
                selectMerchant(context, user_id);

                // The site name comes from whichever merchant is selected after selectMerchant.
                // With no selection it reads the bare-prefix file and is usually empty.
                Toast.makeText(context, context.getString(R.string.fragment_account_switch_cashbox, getSiteName(context).toUpperCase()), Toast.LENGTH_SHORT).show();

                break;
            }
        }
    }

    /**
     * Notifications default to on, and the default is written on the first read so later reads
     * find a stored value.
     */
    public static boolean areNotificationsEnabled(Context c) {
        SharedPreferences userInfo = c.getSharedPreferences(PREFS_MERCHANT_PREFIX + ZaltaToStorage.getCurrentUserId(c), Context.MODE_PRIVATE);

        if (!userInfo.contains("notifications")) {
            SharedPreferences.Editor info = userInfo.edit();
            info.putBoolean("notifications", true);
            info.commit();
        }

        return userInfo.getBoolean("notifications", true);
    }

    /**
     * The flag is stored per merchant, so each merchant keeps its own setting.
     */
    public static void setNotifications(Context c, boolean enable) {
        SharedPreferences userInfo = c.getSharedPreferences(PREFS_MERCHANT_PREFIX + ZaltaToStorage.getCurrentUserId(c), Context.MODE_PRIVATE);
        SharedPreferences.Editor info = userInfo.edit();
        if(enable)
            info.putBoolean("notifications", true);
        else
            info.putBoolean("notifications", false);
        info.commit();
    }

    /**
     * Does nothing without wallet credentials or network. Otherwise it asks the server for the
     * wallet balance, signed with getWalletSignature, and stores the returned data.
     */
    public static void refreshWalletBalance(Context context) {
        if (!hasWalletCredentials(context)) return;

        if (NetworkUtils.isNetworkAvailable(context)) {
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl(context.getResources().getString(R.string.main_api));
            builder.addConverterFactory(GsonConverterFactory.create());

            ApiRequestInterface requestInterface = builder.build().create(ApiRequestInterface.class);

            String wallet_id = ZaltaToStorage.getWalletId(context);
            // Looking up the device id can also start registerMerchant when the push token has
            // changed, and it then returns empty for this request.
            String device_id = ZaltaToStorage.getOrCreateDeviceId(context);
            String sign = ZaltaToStorage.getWalletSignature(context);

            Call<FKWalletBalancePOJO> request = requestInterface.getWalletBalance("wallet_get_balance", wallet_id, device_id, sign);

            request.enqueue(new Callback<FKWalletBalancePOJO>() {
                @Override
                public void onResponse(Call<FKWalletBalancePOJO> call, Response<FKWalletBalancePOJO> response) {
                    try {
                        // The data is saved only when desc equals "Wallet balance", ignoring case.
                        // A null body or desc throws NullPointerException, which the catch
                        // ignores, so the stored balance stays unchanged.
                        if (response.body().getDesc().equalsIgnoreCase("Wallet balance"))
                            ZaltaToStorage.saveWalletBalance(context, response.body().getData());
                    } catch (NullPointerException | JsonSyntaxException | IllegalStateException e) {
                        // malformed or empty response
                    }
                }

                @Override
                public void onFailure(Call<FKWalletBalancePOJO> call, Throwable t) {
                    call.request().url().toString();
                }
            });
        }
    }

    /**
     * The balance is stored as a Gson JSON string in user-info under "balance", which getBalance
     * returns.
     */
    public static void saveWalletBalance(Context context, FKWalletBalancePOJO.Data data) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_USER_INFO, Context.MODE_PRIVATE);
        String dataString = new Gson().toJson(data);
        preferences.edit().putString("balance", dataString).commit();
    }

    /**
     * Runs only when a merchant is selected and no wallet is configured. It requests a wallet key
     * with the merchant's user id and a token-based signature, and on success stores the wallet
     * credentials and refreshes the balance.
     */
    public static void fetchWalletApiKey(Context context) {
        if (isMerchantLoggedIn(context) && !hasWalletCredentials(context)) {
            final String action = "request_api_key_wallet_from_merchant";

            com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic("news");

            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl(context.getResources().getString(R.string.main_api));
            builder.addConverterFactory(GsonConverterFactory.create());

            ApiRequestInterface requestInterface = builder.build().create(ApiRequestInterface.class);

            final String user_id = ZaltaToStorage.getMerchantUserId(context);
            final String device_id = ZaltaToStorage.getOrCreateDeviceId(context);
            final String device_name = ZaltaToStorage.getDeviceName(context);

            Call<FKWalletAuthPOJO> request = requestInterface.requestWalletKey(action, user_id, device_id, device_name, ZaltaToStorage.signRequestWithToken(context, action));

            request.enqueue(new Callback<FKWalletAuthPOJO>() {
                @Override
                public void onResponse(Call<FKWalletAuthPOJO> call, Response<FKWalletAuthPOJO> response) {
                    try {
                        if (response.body().getType().equalsIgnoreCase("success")) {
                            String id = response.body().getData().getId();
                            String api_key = response.body().getData().getApi_key();

                            // The order matters. With only the id stored and no mobile key,
                            // hasWalletCredentials is still false. setWalletApiKey completes the
                            // credentials, so refreshWalletBalance passes its check. Passing null
                            // here keeps any stored mobile key and email.
                            ZaltaToStorage.saveWalletCredentials(context, id, null, null);
                            ZaltaToStorage.setWalletApiKey(context, api_key);
                            ZaltaToStorage.refreshWalletBalance(context);
                        }
                    } catch (NullPointerException | JsonSyntaxException | IllegalStateException e) {
                        // malformed or empty response
                    }
                }

                @Override
                public void onFailure(Call<FKWalletAuthPOJO> call, Throwable t) {
                    call.request().url().toString();
                }
            });
        }
    }

    /**
     * Registers this device for the selected merchant and stores the returned token. Any other
     * outcome, such as a non-success type, an empty token, a null body or a parse failure, logs
     * the merchant out and opens AuthActivity.
     */
    public static void registerMerchant(Context context) {
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(context.getResources().getString(R.string.main_api));
        builder.addConverterFactory(GsonConverterFactory.create());

        ApiRequestInterface requestInterface = builder.build().create(ApiRequestInterface.class);

        // merchant_id and user_id are both filled from getMerchantUserId, the user_id stored in
        // the selected merchant's file.
        final String merchant_id = ZaltaToStorage.getMerchantUserId(context);
        final String user_id = ZaltaToStorage.getMerchantUserId(context);
        final String device_id = ZaltaToStorage.getOrCreateDeviceId(context);
        final String mobile_key = ZaltaToStorage.getMerchantMobileKey(context);
        final String device_name = ZaltaToStorage.getDeviceName(context);

        Call<AuthResponsePOJO> request = requestInterface.registerUser("register", merchant_id, user_id, mobile_key, device_id, device_name);
        request.enqueue(new Callback<AuthResponsePOJO>() {
            @Override
            public void onResponse(Call<AuthResponsePOJO> call, Response<AuthResponsePOJO> response) {
                try {
                    // A non-success type is turned into NullPointerException so that it takes the
                    // same logout path as a missing body.
                    if (!response.body().getType().equalsIgnoreCase("success"))
                        throw new NullPointerException("call failed!");

                    String token = response.body().getData().getToken();

                    // A null token throws NullPointerException and ends in the catch block, like
                    // an empty one.
                    if (token.length() > 0) {
                        ZaltaToStorage.setMerchantToken(context, token);
                    } else {
                        // reads the error body
                        response.errorBody().string();
                        throw new NullPointerException("call failed!");
                    }
                } catch (NullPointerException | JsonSyntaxException | IllegalStateException | IOException e) {
                    // logoutMerchant may select another stored merchant before the auth screen
                    // opens.
                    ZaltaToStorage.logoutMerchant(context);
                    // FLAG_ACTIVITY_NEW_TASK is needed because this callback's context may not be
                    // an Activity, and Android requires the flag to start an activity from a
                    // non-Activity context.
                    Intent twoStepAuth = new Intent(context, AuthActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(twoStepAuth);
                }
            }

            @Override
            public void onFailure(Call<AuthResponsePOJO> call, Throwable t) {
                call.request().url().toString();
            }
        });
    }
}
