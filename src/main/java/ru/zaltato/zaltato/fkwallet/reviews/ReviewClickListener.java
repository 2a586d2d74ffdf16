package ru.zaltato.zaltato.fkwallet.reviews;

/**
 * Implemented by ReviewsFragment, which opens the reply dialog for the given review.
 */
public interface ReviewClickListener {

    /**
     * Called from {@link ReviewsAdapter} when the reply button of a review is clicked.
     *
     * @param review - the review to reply to
     */
    void onReplyClick(ReviewResponsePOJO.Data review);

}
