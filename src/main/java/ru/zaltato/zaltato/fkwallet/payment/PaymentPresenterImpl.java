/*
 * Drives the wallet payment screen over HTTP. loadProviders refreshes the cached provider data,
 * subscribe reads the top providers from the local database, loadPayments fetches the form fields
 * for one provider, and submitPayment posts the filled form. Every entry point first asks the view
 * for an application context and stops quietly when it is null. Each request builds its own
 * Retrofit client from the main_api string resource and reports back through the view in its
 * callbacks. Only the provider request is kept in a field, so release can cancel that one; payment
 * and form requests are not tracked.
 */
package ru.zaltato.zaltato.fkwallet.payment;

import android.content.Context;
import android.database.Cursor;
import android.util.DisplayMetrics;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import ru.zaltato.zaltato.R;
import ru.zaltato.zaltato.cache.DatabaseDao;

import utils.ApiRequestInterface;
import utils.ZaltaToStorage;
import utils.NetworkUtils;

public class PaymentPresenterImpl implements PaymentPresenter {

    /**
     * Receives every result. In PaymentController it is the controller itself, which forwards
     * calls to the real screen.
     */
    final PaymentContract view;
    /**
     * Set only when loadProviders sends a request. release reads it to cancel a request still in
     * flight.
     */
    private Call<ProvidersResponsePOJO> providersCall;

    public PaymentPresenterImpl(PaymentContract view) {
        this.view = view;
    }

    @Override
    public void submitPayment(String providerID, HashMap<String, String> fields) {
        view.getLogTag();
        new StringBuilder().append(fields.toString());

        final Context context = view.getAppContext();

        // Returning before showProgress means nothing on screen changes when the context is gone.
        if (context == null) return;

        view.showProgress();

        // These puts overwrite any caller values under the same keys, and they change the caller's
        // map rather than a copy.
        fields.put("action", "wallet_online_payment");
        fields.put("device_id", ZaltaToStorage.getOrCreateDeviceId(context));
        fields.put("service_id", providerID);
        fields.put("wallet_id", ZaltaToStorage.getWalletId(context));
        fields.put("device_name", ZaltaToStorage.getDeviceName(context));

        // The signature covers only the amount and account entries. If either key is absent, the
        // array holds null in its place.
        fields.put("sign", ZaltaToStorage.signWalletParams(context,
          new String[]{fields.get("amount"), fields.get("account")}));

        final Retrofit.Builder builder = new Retrofit.Builder();
        // Converters are tried in the order they are added, so String values go through the
        // scalars converter before Gson. The map is already turned into JSON text by the Gson call
        // passed below.
        builder.baseUrl(context.getResources().getString(R.string.main_api))
          .addConverterFactory(retrofit2.converter.scalars.ScalarsConverterFactory.create())
          .addConverterFactory(GsonConverterFactory.create())
          .build()
          .create(ApiRequestInterface.class)
          .sendPaymentFKWallet(
            new com.google.gson.Gson().toJson(fields)
          ).enqueue(new retrofit2.Callback<ResponseBody>() {
              @Override
              public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                  try {
                      view.getLogTag();

                      if (response.isSuccessful()) {
                          String resBodyJson = response.body().string();
                          view.getLogTag();

                          final ServerResponsePOJO resBodyModel =
                            new com.google.gson.Gson().fromJson(resBodyJson,
                              ServerResponsePOJO.class);

                          // A body of type "error" gets the generic payment error. Any other type
                          // shows the server's desc, or the data-error message when desc is
                          // missing. A null body or type raises NullPointerException, which the
                          // catch turns into the payment error.
                          if (resBodyModel.getType().equals("error")) {
                              view.showMessage(R.string.fragment_payment_error_msg);
                          } else {
                              if (resBodyModel.getDesc() != null)
                                  view.showMessage(resBodyModel.getDesc());
                              else
                                  view.showMessage(R.string.error_data_error);
                          }
                      } else {
                          // Throwing here sends non-2xx codes into the same catch as parse
                          // failures, so the user sees one error message for both.
                          throw new IOException("response failed with code: " +
                            response.code());
                      }
                  } catch (NullPointerException | com.google.gson.JsonSyntaxException | IllegalStateException | IOException e) {
                      view.getLogTag();
                      view.showMessage(R.string.fragment_payment_error_msg);
                  } finally {
                      // Both run on every outcome. In PaymentController, refreshBalance reaches
                      // the real view one second later.
                      view.refreshBalance();
                      view.hideProgress();
                  }
              }

              @Override
              public void onFailure(Call<ResponseBody> call, Throwable t) {
                  // A cancelled call changes nothing on screen, so progress stays shown. Any other
                  // failure shows the payment error and hides progress.
                  if (!call.isCanceled()) {
                      view.getLogTag();
                      new StringBuilder()
                        .append(call.request().url().toString())
                        .append(t.getMessage())
                      ;
                      view.showMessage(R.string.fragment_payment_error_msg);
                      view.hideProgress();
                  }
              }
          });
    }

    @Override
    public void loadPayments(final Cursor payment) {
        final Context c = view.getAppContext();
        if (c == null) return;

        // When offline, only the no-connection message is shown and no progress indicator appears.
        if (NetworkUtils.isNetworkAvailable(c)) {

            view.showProgress();

            final Retrofit.Builder builder = new Retrofit.Builder();
            // The provider id is read from the cursor's current row before the request is sent, so
            // the cursor must already be positioned on a row. The same cursor object is later
            // handed back to showPaymentFields.
            builder.baseUrl(c.getResources().getString(R.string.main_api))
                   .addConverterFactory(GsonConverterFactory.create())
                   .build()
                   .create(ApiRequestInterface.class)
                   .getPaymentFields("wallet_provider_form",
                     payment.getString(payment.getColumnIndex("providerId")),
                     ZaltaToStorage.getWalletId(c),
                     ZaltaToStorage.getOrCreateDeviceId(c),
                     ZaltaToStorage.getDeviceName(c),
                     ZaltaToStorage.getWalletSignature(c))
                   .enqueue(new retrofit2.Callback<ProviderFormResponsePOJO>() {
                        @Override
                        public void onResponse(Call<ProviderFormResponsePOJO> call,
                                      Response<ProviderFormResponsePOJO> response) {
                            try {
                                view.getLogTag();

                                // Only an "info" response shows fields. Any other type just hides
                                // progress with no message, and a null body ends in the data-error
                                // message.
                                if (response.body().getType().equals("info")) {
                                    final List<ProviderFormResponsePOJO.Field> fields =
                                      response.body().getData().getFields();

                                    view.showPaymentFields(payment, fields);
                                }
                            } catch (NullPointerException | com.google.gson.JsonSyntaxException e) {
                                view.getLogTag();
                                view.showMessage(R.string.error_data_error);
                            } finally {
                                view.hideProgress();
                            }
                       }
                       @Override
                       public void onFailure(Call<ProviderFormResponsePOJO> call, Throwable t) {
                           // As with the payment call, a cancelled request leaves progress
                           // showing. Other failures show the data-error message and hide it.
                           if (!call.isCanceled()) {
                               view.getLogTag();
                               new StringBuilder()
                                 .append(call.request().url().toString())
                                 .append(t.getMessage())
                               ;
                               view.showMessage(R.string.error_data_error);
                               view.hideProgress();
                           }
                      }
                   });
        } else {
            view.showMessage(R.string.msg_no_internet_connection);
        }
    }

    @Override
    public void loadProviders() {
        final Context context = view.getAppContext();

        if (context == null) return;

        // When the cached provider data is not outdated, the method does nothing, not even
        // subscribe. In that case the list has to come from a separate subscribe call.
        if (ZaltaToStorage.isWalletDbOutdated(context)) {

            if (NetworkUtils.isNetworkAvailable(context)) {

                final Retrofit.Builder builder = new Retrofit.Builder();
                builder.baseUrl(context.getResources().getString(R.string.main_api))
                       .addConverterFactory(GsonConverterFactory.create());

                // Stored in the field before enqueue so that release can reach it.
                providersCall =
                  builder.build().create(ApiRequestInterface.class)
                         .getProviders("wallet_providers",
                           ZaltaToStorage.getWalletId(context),
                           ZaltaToStorage.getOrCreateDeviceId(context),
                           ZaltaToStorage.getDeviceName(context),
                           ZaltaToStorage.getWalletSignature(context));

                providersCall.enqueue(new retrofit2.Callback<ProvidersResponsePOJO>() {
                     @Override
                     public void onResponse(Call<ProvidersResponsePOJO> call,
                                   Response<ProvidersResponsePOJO> response) {
                        try {
                            view.getLogTag();

                            // An "info" response shows the updating message and saves the
                            // providers. Any other type shows the server's desc as the message.
                            if (response.body().getType().equals("info")) {
                                final List<ProvidersResponsePOJO.Data> data;

                                data = response.body().getData();

                                view.showMessage(R.string.fragment_payment_updating_data_msg);
                                // subscribe is passed as the completion callback rather than
                                // called here, so saveProviders decides when the list is reloaded
                                // from the database.
                                DatabaseDao.saveProviders(context, data, PaymentPresenterImpl.this::subscribe);
                            } else
                                view.showMessage(response.body().getDesc());
                        } catch (NullPointerException | com.google.gson.JsonSyntaxException e) {
                            view.getLogTag();
                            view.showMessage(R.string.error_data_error);
                        } finally {
                            // hideProgress runs for every response, including server errors and
                            // parse failures.
                            view.hideProgress();
                        }
                     }

                     @Override
                     public void onFailure(Call<ProvidersResponsePOJO> call,
                                   Throwable t) {
                         // A failure here shows the data-error message but does not hide progress.
                         // Cancelled calls are ignored.
                         if (!call.isCanceled()) {
                             view.getLogTag();
                             new StringBuilder()
                               .append(call.request().url().toString())
                               .append(t.getMessage())
                             ;
                             view.showMessage(R.string.error_data_error);
                         }
                     }
                });
            } else
                view.showMessage(R.string.msg_no_internet_connection);
        }
    }

    @Override
    public void release() {
        // isExecuted becomes true once enqueue has run. Cancelling makes Retrofit call onFailure
        // with isCanceled true, which the callback above ignores. Calling release before any
        // provider request is a no-op.
        if (providersCall != null && providersCall.isExecuted())
            providersCall.cancel();
    }

    @Override
    public void subscribe() {
        final Context context = view.getAppContext();
        if (context == null) return;

        int limit;

        final DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Screens with density above 1.5 list 20 providers and all others list 10. For example,
        // density 2.0 gives 20, while exactly 1.5 gives 10.
        if (dm.density > 1.5f) limit = 20;
        else limit = 10;

        final Cursor providers = DatabaseDao.getTopProviders(context, limit);

        // A non-empty cursor is passed to the view still open, so closing it is left to the view.
        // An empty cursor is closed here, and a null one also leads to the empty state.
        if (providers != null && providers.getCount() > 0) {
            view.showProviders(providers);
            view.showProviderList();
        } else {
            view.showEmptyState();
            if (providers != null) providers.close();
        }
    }
}
