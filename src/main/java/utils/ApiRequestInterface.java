/*
 * Declares the Retrofit endpoints the app uses to reach its backend, in three groups: account,
 * wallet and general request calls. Every method except sendCrashReport POSTs to the same path,
 * /mobile_api/v1.php, so requests to that path differ only in what they send: the action query
 * parameter for most calls, or the string body for the body-only calls. Retrofit builds an
 * implementation from these annotations at run time. Each method returns an unexecuted Call that
 * the caller must execute or enqueue. POJO-typed calls are decoded by the Retrofit instance's
 * converter, while ResponseBody calls hand back the raw body for the caller to parse and close.
 */
package utils;

import androidx.annotation.Keep;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

import ru.zaltato.zaltato.authorization.AuthResponsePOJO;
import ru.zaltato.zaltato.authorization.BalanceResponsePOJO;
import ru.zaltato.zaltato.fkwallet.FKWalletAuthPOJO;
import ru.zaltato.zaltato.fkwallet.FKWalletBalancePOJO;
import ru.zaltato.zaltato.fkwallet.currencies.CashoutHistoryResponsePOJO;
import ru.zaltato.zaltato.fkwallet.payment.ProviderFormResponsePOJO;
import ru.zaltato.zaltato.fkwallet.payment.ProvidersResponsePOJO;
import ru.zaltato.zaltato.fkwallet.purchase.PurchaseResponsePOJO;
import ru.zaltato.zaltato.fkwallet.reviews.ReviewResponsePOJO;
import ru.zaltato.zaltato.main.help.FaqResponsePOJO;
import ru.zaltato.zaltato.main.invoices.InvoicesResponsePOJO;
import ru.zaltato.zaltato.main.invoices.SendInvoiceResponsePOJO;
import ru.zaltato.zaltato.main.news.NewsResponsePOJO;
import ru.zaltato.zaltato.main.orders.OrdersResponsePOJO;
import ru.zaltato.zaltato.main.reviews.ReviewsMerchantPOJO;
import ru.zaltato.zaltato.fkwallet.payment.ServerResponsePOJO;
import ru.zaltato.zaltato.main.withdrawals.WithdrawalHistoryResponsePOJO;
import ru.zaltato.zaltato.widget.WidgetStatPOJO;

@Keep
public interface ApiRequestInterface {

    // --------------- Account --------------------------

    @POST("/mobile_api/v1.php")
    Call<BalanceResponsePOJO> getBalance(@Query("action") String action,
                                     @Query("device_id") String deviceId,
                                     @Query("user_id") String userId,
                                     @Query("sign") String sign);



    /**
     * Unlike getBalance, this call sends merchant_id and mobile_key and no sign; the reply is
     * decoded as AuthResponsePOJO.
     */
    @POST("/mobile_api/v1.php")
    Call<AuthResponsePOJO> registerUser(@Query("action") String action,
                                            @Query("merchant_id") String merchantId,
                                            @Query("user_id") String userId,
                                            @Query("mobile_key") String mobileKey,
                                            @Query("device_id") String deviceId,
                                            @Query("device_name") String deviceName);

    // --------------- FK Wallet --------------------------

    @POST("/mobile_api/v1.php")
    Call<FKWalletAuthPOJO> registerWallet(@Query("action") String action,
                                        @Query("user_id") String userId,
                                        @Query("mobile_key") String mobileKey,
                                        @Query("device_id") String deviceId,
                                        @Query("device_name") String deviceName);

    /**
     * Signed with sign and identified by user_id and device; it shares FKWalletAuthPOJO with
     * registerWallet, which sends mobile_key instead of sign, so callers read both replies the
     * same way.
     */
    @POST("/mobile_api/v1.php")
    Call<FKWalletAuthPOJO> requestWalletKey(@Query("action") String action,
                                                @Query("user_id") String userId,
                                                @Query("device_id") String deviceId,
                                                @Query("device_name") String deviceName,
                                                @Query("sign") String sign);

    /**
     * Wallet calls identify the account with wallet_id rather than user_id; this one sends no
     * device_name, unlike most other wallet calls here.
     */
    @POST("/mobile_api/v1.php")
    Call<FKWalletBalancePOJO> getWalletBalance(@Query("action") String action,
                                                @Query("wallet_id") String walletId,
                                                @Query("device_id") String deviceId,
                                                @Query("sign") String sign);

    /**
     * The wallet history calls name their date range from and to, while the list calls further
     * down use date_from and date_to; the values pass through as strings, with no format enforced
     * here.
     */
    @POST("/mobile_api/v1.php")
    Call<CashoutHistoryResponsePOJO> getCashoutHistory(@Query("action") String action,
                                                        @Query("from") String from,
                                                        @Query("to") String to,
                                                        @Query("wallet_id") String walletId,
                                                        @Query("device_id") String deviceId,
                                                        @Query("device_name") String deviceName,
                                                        @Query("sign") String sign);

    /**
     * Takes the same seven query parameters in the same order as getCashoutHistory, so only action
     * and the result type separate the two requests.
     */
    @POST("/mobile_api/v1.php")
    Call<PurchaseResponsePOJO> getPurchaseList(@Query("action") String action,
                                                @Query("from") String from,
                                                @Query("to") String to,
                                                @Query("wallet_id") String walletId,
                                                @Query("device_id") String deviceId,
                                                @Query("device_name") String deviceName,
                                                @Query("sign") String sign);

    /**
     * getPaymentFields below takes a separate id parameter and returns a ProviderFormResponsePOJO
     * instead of this list type.
     */
    @POST("/mobile_api/v1.php")
    Call<ProvidersResponsePOJO> getProviders(@Query("action") String action,
                                              @Query("wallet_id") String walletId,
                                              @Query("device_id") String deviceId,
                                              @Query("device_name") String deviceName,
                                              @Query("sign") String sign);

    /**
     * The argument named walletId is sent under the user_id query key, not wallet_id, so the
     * caller must pass whatever value belongs under user_id.
     */
    @POST("/mobile_api/v1.php")
    Call<ProviderFormResponsePOJO> getPaymentFields(@Query("action") String action,
                                                     @Query("id") String id,
                                                     @Query("user_id") String walletId,
                                                     @Query("device_id") String deviceId,
                                                     @Query("device_name") String deviceName,
                                                     @Query("sign") String sign);

    /**
     * Sends a prebuilt string as the whole request with an explicit JSON content type; no query
     * parameters are added, so any action, identifiers or signature must already be inside data.
     */
    @Headers("Content-Type:application/json")
    @POST("/mobile_api/v1.php")
    Call<ResponseBody> sendPaymentFKWallet(@Body String data);

    /**
     * Uses the same wallet_id, device_id, device_name and sign parameters as getProviders,
     * differing only in action and in decoding the reply as ReviewResponsePOJO.
     */
    @POST("/mobile_api/v1.php")
    Call<ReviewResponsePOJO> getWalletReviews(@Query("action") String action,
                                               @Query("wallet_id") String walletId,
                                               @Query("device_id") String deviceId,
                                               @Query("device_name") String deviceName,
                                               @Query("sign") String sign);

    /**
     * Unlike sendPaymentFKWallet, this body call and the two that follow declare no Content-Type
     * header here, so the content type sent is whatever the configured converter assigns to a
     * String body.
     */
    @POST("/mobile_api/v1.php")
    Call<ResponseBody> sendReplyToReviewFKWallet(@Body String data);


    // --------------- Requests --------------------------

    @POST("/mobile_api/v1.php")
    Call<ResponseBody> sendReplyToReview(@Body String data);

    /**
     * Posts to the same path as the reply calls with only a string body, so the contents of data
     * alone set it apart from sendReplyToReview.
     */
    @POST("/mobile_api/v1.php")
    Call<ResponseBody> leaveReview(@Body String data);

    /**
     * Takes exactly the same parameters as getOrders below but returns the raw ResponseBody,
     * leaving parsing to the caller; offset and limit are strings here, not ints as in getNews.
     */
    @POST("/mobile_api/v1.php")
    Call<ResponseBody> getAllOrders(@Query("action") String action,
                             @Query("device_id") String deviceId,
                             @Query("user_id") String userId,
                             @Query("date_from") String dateFrom,
                             @Query("date_to") String dateTo,
                             @Query("status") String status,
                             @Query("offset") String offset,
                             @Query("limit") String limit,
                             @Query("sign") String sign);


    /**
     * The only query-parameter call that sends nothing but action: no device, user or signature
     * values.
     */
    @POST("/mobile_api/v1.php")
    Call<FaqResponsePOJO> getFaq(@Query("action") String action);

    /**
     * offset and limit are ints, which Retrofit writes as decimal text, so offset 20 and limit 10
     * become offset=20&limit=10; no user, device or sign parameter is sent.
     */
    @POST("/mobile_api/v1.php")
    Call<NewsResponsePOJO> getNews(@Query("action") String action,
                                      @Query("date_from") String dateFrom,
                                      @Query("date_to") String dateTo,
                                      @Query("offset") int offset,
                                      @Query("limit") int limit);

    /**
     * Shares its nine query keys, in the same order, with getAllOrders, getInvoices and
     * getWithdrawalHistory; only action and the response type differ between them.
     */
    @POST("/mobile_api/v1.php")
    Call<OrdersResponsePOJO> getOrders(@Query("action") String action,
                                           @Query("device_id") String deviceId,
                                           @Query("user_id") String userId,
                                           @Query("date_from") String dateFrom,
                                           @Query("date_to") String dateTo,
                                           @Query("status") String status,
                                           @Query("offset") String offset,
                                           @Query("limit") String limit,
                                           @Query("sign") String sign);

    /**
     * Keyed by user_id and device_id rather than wallet_id, unlike getWalletReviews, and decoded
     * as ReviewsMerchantPOJO.
     */
    @POST("/mobile_api/v1.php")
    Call<ReviewsMerchantPOJO> getMerchantReviews(@Query("action") String action,
                                                                  @Query("user_id") String userId,
                                                                  @Query("device_id") String deviceId,
                                                                  @Query("sign") String sign);

    /**
     * The Java parameter description is sent under the key desc; amount is a string, so its
     * formatting is whatever the caller produces.
     */
    @POST("/mobile_api/v1.php")
    Call<SendInvoiceResponsePOJO> sendInvoice(@Query("action") String action,
                                                  @Query("device_id") String deviceId,
                                                  @Query("user_id") String userId,
                                                  @Query("amount") String amount,
                                                  @Query("desc") String description,
                                                  @Query("email") String email,
                                                  @Query("sign") String sign);

    /**
     * Retrofit URL-encodes each string value, so a date containing spaces or colons arrives
     * encoded in the query.
     */
    @POST("/mobile_api/v1.php")
    Call<InvoicesResponsePOJO> getInvoices(@Query("action") String action,
                                              @Query("device_id") String deviceId,
                                              @Query("user_id") String userId,
                                              @Query("date_from") String dateFrom,
                                              @Query("date_to") String dateTo,
                                              @Query("status") String status,
                                              @Query("offset") String offset,
                                              @Query("limit") String limit,
                                              @Query("sign") String sign);

    /**
     * The only endpoint not on /mobile_api/v1.php; it posts to /report with just type and user_id,
     * with no device or sign, and returns the raw body.
     */
    @POST("/report")
    Call<ResponseBody> sendCrashReport(@Query("type") String type,
                                @Query("user_id") String userId);

    /**
     * Decoded as WithdrawalHistoryResponsePOJO; unlike getCashoutHistory, it keys on user_id and
     * uses date_from and date_to.
     */
    @POST("/mobile_api/v1.php")
    Call<WithdrawalHistoryResponsePOJO> getWithdrawalHistory(@Query("action") String action,
                                                                  @Query("device_id") String deviceId,
                                                                  @Query("user_id") String userId,
                                                                  @Query("date_from") String dateFrom,
                                                                  @Query("date_to") String dateTo,
                                                                  @Query("status") String status,
                                                                  @Query("offset") String offset,
                                                                  @Query("limit") String limit,
                                                                  @Query("sign") String sign);

    /**
     * Uses the minimal signed shape (action, device_id, user_id, sign) shared with getBalance,
     * getCurrencies, getShops, getWallets and getAccountSettings; only action and the response
     * type set them apart.
     */
    @POST("/mobile_api/v1.php")
    Call<WidgetStatPOJO> getWidgetStat(@Query("action") String action,
                                         @Query("device_id") String deviceId,
                                         @Query("user_id") String userId,
                                         @Query("sign") String sign);

    /**
     * Sends amount and currency as separate strings and decodes the reply as ServerResponsePOJO,
     * the same type registerNewUser uses.
     */
    @POST("/mobile_api/v1.php")
    Call<ServerResponsePOJO> proccessCashout(@Query("action") String action,
                                                  @Query("device_id") String deviceId,
                                                  @Query("user_id") String userId,
                                                  @Query("amount") String amount,
                                                  @Query("currency") String currency,
                                                  @Query("sign") String sign);

    /**
     * Same JSON-body form as sendPaymentFKWallet and saveAccountSettings; nothing but fields is
     * sent, and the reply comes back raw.
     */
    @Headers("Content-Type:application/json")
    @POST("/mobile_api/v1.php")
    Call<ResponseBody> withdrawMoney(@Body String fields);

    /**
     * Sends settings as a JSON body, whereas sendSettings below carries its settings value as a
     * query parameter.
     */
    @Headers("Content-Type:application/json")
    @POST("/mobile_api/v1.php")
    Call<ResponseBody> saveAccountSettings(@Body String data);

    /**
     * The whole settings string travels in one query parameter, so Retrofit URL-encodes it and a
     * serialized object containing braces or quotes arrives percent-encoded.
     */
    @POST("/mobile_api/v1.php")
    Call<ResponseBody> sendSettings(@Query("action") String action,
                             @Query("device_id") String deviceId,
                             @Query("user_id") String userId,
                             @Query("settings") String data,
                             @Query("sign") String sign);

    @POST("/mobile_api/v1.php")
    Call<ResponseBody> getSettings(@Query("action") String action,
                            @Query("device_id") String deviceId,
                            @Query("user_id") String userId,
                            @Query("key") String key,
                            @Query("sign") String sign);

    /**
     * coordinates is a single string, so the caller decides how the values are joined and
     * formatted before sending.
     */
    @POST("/mobile_api/v1.php")
    Call<ResponseBody> sendLocation(@Query("action") String action,
                             @Query("device_id") String deviceId,
                             @Query("user_id") String userId,
                             @Query("coordinates") String coordinates,
                             @Query("sign") String sign);

    /**
     * Keyed by user_id; getFKWalletCurrencies below keys on wallet_id instead and also sends
     * device_name.
     */
    @POST("/mobile_api/v1.php")
    Call<ResponseBody> getCurrencies(@Query("action") String action,
                              @Query("device_id") String deviceId,
                              @Query("user_id") String userId,
                              @Query("sign") String sign);

    @POST("/mobile_api/v1.php")
    Call<ResponseBody> getFKWalletCurrencies(@Query("action") String action,
                              @Query("wallet_id") String wallet_id,
                              @Query("device_id") String deviceId,
                              @Query("device_name") String deviceName,
                              @Query("sign") String sign);

    @POST("/mobile_api/v1.php")
    Call<ResponseBody> getShops(@Query("action") String action,
                         @Query("device_id") String deviceId,
                         @Query("user_id") String userId,
                         @Query("sign") String sign);

    @POST("/mobile_api/v1.php")
    Call<ResponseBody> getWallets(@Query("action") String action,
                           @Query("device_id") String deviceId,
                           @Query("user_id") String userId,
                           @Query("sign") String sign);

    @POST("/mobile_api/v1.php")
    Call<ResponseBody> getAccountSettings(@Query("action") String action,
                                   @Query("device_id") String deviceId,
                                   @Query("user_id") String userId,
                                   @Query("sign") String sign);

    /**
     * Unsigned: it sends email and code rather than user_id and sign, along with device_id and
     * device_name.
     */
    @POST("/mobile_api/v1.php")
    Call<ResponseBody> confirmCode(@Query("action") String action,
                            @Query("device_id") String deviceId,
                            @Query("device_name") String deviceName,
                            @Query("email") String email,
                            @Query("code") String code);

    @POST("/mobile_api/v1.php")
    Call<ResponseBody> requestActivation(@Query("action") String action,
                                  @Query("user_id") String userId,
                                  @Query("device_id") String deviceId,
                                  @Query("device_name") String deviceName,
                                  @Query("sign") String sign);

    /**
     * Unsigned like confirmCode; email and password go out as query parameters, and Retrofit
     * URL-encodes them, so special characters arrive percent-encoded.
     */
    @POST("/mobile_api/v1.php")
    Call<ServerResponsePOJO> registerNewUser(@Query("action") String action,
                                                @Query("device_id") String deviceId,
                                                @Query("email") String email,
                                                @Query("password") String password);


}
