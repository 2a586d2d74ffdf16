package ru.zaltato.zaltato.fkwallet.withdrawal;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import java.util.List;

/**
 * Sits between the real view and WithdrawalPresenterImpl. The presenter is built with this proxy, so
 * every UI call from it passes through here.
 */
public class WithdrawalController implements WithdrawalContract {
    final WithdrawalView view;
    private final WithdrawalPresenter presenter;

    public WithdrawalController(WithdrawalView view) {
        this.view = view;
        presenter = new WithdrawalPresenterImpl(this);
    }

    @Override
    public void showMessage(int messageResId) {
        view.showMessage(messageResId);
    }

    @Override
    public void showMessage(String message) {
        view.showMessage(message);
    }

    /**
     * Снять средства с кошелька FK Wallet.
     *
     * @param currency       - ID валюты платежа
     * @param account        - реквизиты получателя
     * @param amount         - сумма
     */
    @Override
    public void withdraw(final String currency, final String account, final String amount) {
        presenter.withdraw(currency, account, amount);
    }

    @Override
    public void showWithdrawals(List<WithdrawalResponsePOJO.Data> withdrawals) {
        view.showWithdrawals(withdrawals);
    }

    @Override
    public String getLogTag() {
        return view.getLogTag();
    }

    @Override
    public void showHistory(Cursor cursor) {
        view.showHistory(cursor);
    }

    @Override
    public Context getAppContext() {
        return view.getAppContext();
    }

    @Override
    public void hideProgress() {
        view.hideProgress();
    }

    @Override
    public void showProgress() {
        view.showProgress();
    }

    @Override
    public void loadWithdrawals() {
        presenter.loadWithdrawals();
    }

    @Override
    public void refreshBalance() {
        // new Handler() binds to the looper of the calling thread, so this must run on a thread
        // that has one. The real view is called 1000 ms later.
        new Handler().postDelayed(() -> view.refreshBalance(), 1000);
    }

    @Override
    public void unsubscribe() {
        presenter.unsubscribe();
    }

    @Override
    public void subscribe() {
        presenter.subscribe();
    }
}
