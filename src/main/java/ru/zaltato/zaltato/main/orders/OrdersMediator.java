/*
 * Sits between the fragment and the presenter, implementing both interfaces. It forwards screen
 * calls to the presenter it creates, and presenter callbacks to the fragment. Only showTotal is
 * moved to the main thread, because the completed-order sum calls it from a worker thread. The
 * other callbacks run on the calling thread.
 */
package ru.zaltato.zaltato.main.orders;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class OrdersMediator
        implements
        OrdersContract {

    private final OrdersPresenter presenter;
    private final OrdersView view;

    OrdersMediator(OrdersView view) {
        this.view = view;
        // The presenter receives this mediator, not the view, so all of its callbacks pass through
        // here.
        presenter = new OrdersPresenterImpl(this);
    }

    @Override
    public void cancelRequests() {
        presenter.cancelRequests();
    }

    @Override
    public void showToast(int resId) {
        view.showToast(resId);
    }

    @Override
    public void showTotal(int total, String amount) {
        // Posts through a Handler on the main looper, since views may only be touched from the
        // main thread.
        new Handler(Looper.getMainLooper()).post(() -> view.showTotal(total, amount));
    }

    @Override
    public void loadOrders(String dateFrom, String dateTo) {
        presenter.loadOrders(dateFrom, dateTo);
    }

    @Override
    public void showOrders(OrdersResponsePOJO.Data data) {
        view.showOrders(data);
    }

    @Override
    public String getLogTag() {
        return view.getLogTag();
    }

    @Override
    public void showError(String message) {
        view.showError(message);
    }

    @Override
    public Context getSafeContext() {
        return view.getSafeContext();
    }

    @Override
    public int getPageSize() {
        return presenter.getPageSize();
    }

    @Override
    public void showLoading() {
        view.showLoading();
    }
}
