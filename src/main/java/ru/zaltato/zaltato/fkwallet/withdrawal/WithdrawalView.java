/*
 * Lists what the withdrawal screen must give its presenter: messages, progress, the currency list,
 * the history cursor, a balance refresh, a context and a log tag.
 */
package ru.zaltato.zaltato.fkwallet.withdrawal;

import android.content.Context;
import android.database.Cursor;

import java.util.List;

public interface WithdrawalView {
    void showMessage(int messageResId);

    void showMessage(String message);

    void showWithdrawals(List<WithdrawalResponsePOJO.Data> data);

    String getLogTag();

    void showHistory(Cursor cursor);

    Context getAppContext();

    void hideProgress();

    void showProgress();

    void refreshBalance();
}
