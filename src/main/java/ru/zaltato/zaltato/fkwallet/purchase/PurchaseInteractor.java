/*
 * Work the presenter hands off: loading purchases, sending reviews, cancelling requests.
 */
package ru.zaltato.zaltato.fkwallet.purchase;

public interface PurchaseInteractor {

    void cancelRequests();
    void loadPurchases(String dateFrom, String dateTo);
    void addReview(String orderID, String message, int rating);
}
