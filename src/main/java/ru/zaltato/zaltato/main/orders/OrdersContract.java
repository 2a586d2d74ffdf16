/*
 * Joins the view and presenter interfaces into one type that the mediator implements.
 */
package ru.zaltato.zaltato.main.orders;

interface OrdersContract
        extends
        OrdersView,
        OrdersPresenter {

}
