/*
 * Callback an adapter row uses to ask for a review of a purchase.
 */
package ru.zaltato.zaltato.fkwallet.purchase;

public interface PurchaseActionListener {
    void onReviewRequested(PurchaseResponsePOJO.Data purchase);
}
