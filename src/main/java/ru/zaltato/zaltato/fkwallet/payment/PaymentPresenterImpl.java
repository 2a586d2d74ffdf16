package ru.zaltato.zaltato.fkwallet.payment;

import android.content.Context;
import android.database.Cursor;
import android.util.DisplayMetrics;

import e.d0;

import g.b_2;
import g.r;
import g.s;
import g.x.a.a_2;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import ru.zaltato.zaltato.R;
import ru.zaltato.zaltato.cache.DatabaseDao;

import utils.ApiRequestInterface;
import utils.ZaltaToStorage;
import utils.NetworkUtils;

/**
 * Presenter for the wallet payment screen. It reaches the screen only through the PaymentContract
 * it is given and never touches views directly.
 */
public class PaymentPresenterImpl implements PaymentPresenter {

    final PaymentContract view;
    /**
     * Kept in a field so release() can cancel it. Only loadProviders assigns it, so payment and
     * form requests are never cancelled by release().
     */
    private b_2<ProvidersResponsePOJO> providersCall;

    public PaymentPresenterImpl(PaymentContract view) {
        this.view = view;
    }

    @Override
    public void submitPayment(String providerID, HashMap<String, String> fields) {
        view.getTag();
        new StringBuilder().append(fields.toString());

        final Context context = view.getContext();

        // A null context means the screen is gone. Returning before showProgress means no spinner
        // is left to hide.
        if (context == null) return;

        view.showProgress();

        // These keys are written into the caller's map and overwrite any caller values with the
        // same names, so the map passed in is changed.
        fields.put("action", "wallet_online_payment");
        fields.put("device_id", ZaltaToStorage.getOrCreateDeviceId(context));
        fields.put("service_id", providerID);
        fields.put("wallet_id", ZaltaToStorage.getWalletId(context));
        fields.put("device_name", ZaltaToStorage.getDeviceName(context));

        // The signature covers only amount and account, read from the map after the keys above are
        // set. A missing amount or account goes into the array as null.
        fields.put("sign", ZaltaToStorage.signWalletParams(context,
          new String[]{fields.get("amount"), fields.get("account")}));

        final s.b_2 builder = new s.b_2();
        builder.a(context.getResources().getString(R.string.main_api))
          .a(g.x.b.k.a())
          .a(a_2.a())
          .a()
          .a(ApiRequestInterface.class)
          .sendPaymentFKWallet(
            new c.a.c.e_2().a(fields)
          ).a(new g.d_2<d0>() {
              @Override
              public void a(b_2<d0> call, r<d0> response) {
                  try {
                      view.getTag();
                      new StringBuilder().append(response.f().toString());

                      // A response that is not successful becomes an IOException, so it takes the
                      // same catch path and shows the generic payment error.
                      if (response.d()) {
                          String resBodyJson = response.a().q();
                          view.getTag();
                          new StringBuilder().append(resBodyJson);

                          final ServerResponsePOJO resBodyModel =
                            new c.a.c.e_2().a(resBodyJson,
                              ServerResponsePOJO.class);

                          // Any type other than "error" counts as success and shows desc, or
                          // error_data_error when desc is null. A null type throws
                          // NullPointerException, which the catch turns into the generic payment
                          // error.
                          if (resBodyModel.getType().equals("error")) {
                              view.showMessage(R.string.fragment_payment_error_msg);
                          } else {
                              if (resBodyModel.getDesc() != null)
                                  view.showMessage(resBodyModel.getDesc());
                              else
                                  view.showMessage(R.string.error_data_error);
                          }
                      } else {
                          throw new IOException("response failed with code: " +
                            response.b());
                      }
                  } catch (NullPointerException | c.a.c.r | IllegalStateException | IOException e) {
                      view.getTag();
                      new StringBuilder().append(e.getMessage());
                      view.showMessage(R.string.fragment_payment_error_msg);
                  } finally {
                      // Both run on every outcome. In PaymentController, hideProgressDelayed hides
                      // again on the real view one second later.
                      view.hideProgressDelayed();
                      view.hideProgress();
                  }
              }

              @Override
              public void a(b_2<d0> call, Throwable t) {
                  if (!call.s()) {
                      view.getTag();
                      new StringBuilder()
                        .append(call.p().g().toString())
                        .append(t.getMessage())
                      ;
                  }
              }
          });
    }

    /**
     * Needs the cursor already moved to a row that has a "providerId" column.
     */
    @Override
    public void loadPayments(final Cursor payment) {
        final Context c = view.getContext();
        if (c == null) return;

        // Without a network only a message is shown, and no progress is started.
        if (NetworkUtils.isNetworkAvailable(c)) {

            view.showProgress();

            final s.b_2 builder = new s.b_2();
            builder.a(c.getResources().getString(R.string.main_api))
                   .a(a_2.a())
                   .a()
                   .a(ApiRequestInterface.class)
                   .getPaymentFields("wallet_provider_form",
                     payment.getString(payment.getColumnIndex("providerId")),
                     ZaltaToStorage.getWalletId(c),
                     ZaltaToStorage.getOrCreateDeviceId(c),
                     ZaltaToStorage.getDeviceName(c),
                     ZaltaToStorage.getWalletSignature(c))
                   .a(new g.d_2<ProviderFormResponsePOJO>() {
                        @Override
                        public void a(b_2<ProviderFormResponsePOJO> call,
                                      r<ProviderFormResponsePOJO> response) {
                            try {
                                view.getTag();
                                new StringBuilder().append(response.f().toString());

                                // Only type "info" shows the fields. Any other type just hides
                                // progress and shows no message.
                                if (response.a().getType().equals("info")) {
                                    final List<ProviderFormResponsePOJO.Field> fields =
                                      response.a().getData().getFields();

                                    view.showPaymentFields(payment, fields);
                                }
                            } catch (NullPointerException | c.a.c.r e) {
                                view.getTag();
                                new StringBuilder().append(e.getMessage());
                                view.showMessage(R.string.error_data_error);
                            } finally {
                                view.hideProgress();
                            }
                       }
                       @Override
                       public void a(b_2<ProviderFormResponsePOJO> call, Throwable t) {
                           if (!call.s()) {
                               view.getTag();
                               new StringBuilder()
                                 .append(call.p().g().toString())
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

    /**
     * Runs the request only when the local provider data is marked outdated; otherwise this method
     * does nothing.
     */
    @Override
    public void loadProviders() {
        final Context context = view.getContext();

        if (context == null) return;

        if (ZaltaToStorage.isWalletDbOutdated(context)) {

            if (NetworkUtils.isNetworkAvailable(context)) {

                final s.b_2 builder = new s.b_2();
                builder.a(context.getResources().getString(R.string.main_api))
                       .a(a_2.a());

                // Stored before it is enqueued, so release() can cancel it while it is still in
                // flight.
                providersCall =
                  builder.a().a(ApiRequestInterface.class)
                         .getProviders("wallet_providers",
                           ZaltaToStorage.getWalletId(context),
                           ZaltaToStorage.getOrCreateDeviceId(context),
                           ZaltaToStorage.getDeviceName(context),
                           ZaltaToStorage.getWalletSignature(context));

                providersCall.a(new g.d_2<ProvidersResponsePOJO>() {
                     @Override
                     public void a(b_2<ProvidersResponsePOJO> call,
                                   r<ProvidersResponsePOJO> response) {
                        try {
                            view.getTag();
                            new StringBuilder().append(response.f().toString());

                            if (response.a().getType().equals("info")) {
                                final List<ProvidersResponsePOJO.Data> data;

                                data = response.a().getData();

                                // Providers are saved before subscribe(), so the list is read back
                                // from the freshly written rows.
                                view.showMessage(R.string.fragment_payment_updating_data_msg);
                                DatabaseDao.saveProviders(context, data);
                                subscribe();
                            } else
                                view.showMessage(response.a().getDesc());
                        } catch (NullPointerException | c.a.c.r e) {
                            view.getTag();
                            new StringBuilder().append(e.getMessage());
                            view.showMessage(R.string.error_data_error);
                        } finally {
                            view.hideProgress();
                        }
                     }

                     @Override
                     public void a(b_2<ProvidersResponsePOJO> call,
                                   Throwable t) {
                         if (!call.s()) {
                             view.getTag();
                             new StringBuilder()
                               .append(call.p().g().toString())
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
        // Only the providers request is cancelled. Payment and form callbacks can still reach the
        // view after this.
        if (providersCall != null && providersCall.t())
            providersCall.cancel();
    }

    @Override
    public void subscribe() {
        final Context context = view.getContext();
        if (context == null) return;

        int limit;

        final DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // A density above 1.5 gets 20 rows and anything else gets 10; exactly 1.5 gives 10.
        if (dm.density > 1.5f) limit = 20;
        else limit = 10;

        final Cursor providers = DatabaseDao.getTopProviders(context, limit);

        // A null cursor and an empty one both lead to the empty state.
        if (providers != null && providers.getCount() > 0) {
            view.showProviders(providers);
            view.showProviderList();
        } else {
            view.showEmptyState();
        }
    }
}
