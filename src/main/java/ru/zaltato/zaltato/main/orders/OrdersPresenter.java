/*
 * Operations the orders screen asks of its presenter.
 */
package ru.zaltato.zaltato.main.orders;

public interface OrdersPresenter {

    void cancelRequests();

    void loadOrders(String dateFrom, String dateTo);

    int getPageSize();
}
