package ru.zaltato.zaltato.fkwallet.payment;

import android.content.Context;
import android.database.Cursor;

import java.util.List;

/**
 * Screen operations the presenter drives. getAppContext may return null, and the presenter checks for
 * that before doing any work.
 */
public interface PaymentView {
    void showMessage(int messageResId);

    void showProviders(Cursor providers);

    void showPaymentFields(Cursor provider,
                           List<ProviderFormResponsePOJO.Field> fields);

    void showMessage(String msg);

    String getLogTag();

    Context getAppContext();

    void hideProgress();

    void showProgress();

    void refreshBalance();

    void showEmptyState();

    void showProviderList();
}
