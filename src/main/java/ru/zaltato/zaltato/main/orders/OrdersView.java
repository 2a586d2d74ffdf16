/*
 * Callbacks through which the presenter drives the orders screen: loading state, results, pending
 * or final total, and messages.
 */
package ru.zaltato.zaltato.main.orders;

import android.content.Context;

public interface OrdersView {

    void showToast(int resId);

    void showTotal(int total, String amount);

    void showOrders(OrdersResponsePOJO.Data data);

    String getLogTag();

    void showError(String message);

    Context getSafeContext();

    void showLoading();
}
