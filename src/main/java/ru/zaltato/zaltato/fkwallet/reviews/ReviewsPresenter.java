/*
 * Operations the view side calls to load reviews, send a reply or cancel requests.
 */
package ru.zaltato.zaltato.fkwallet.reviews;

public interface ReviewsPresenter {

    void cancelRequests();

    void sendReply(String orderNumber, boolean rating, boolean sendToArbitrage, String message);

    void loadReviews();

}
