package ru.zaltato.zaltato.main.reviews.dialogs;

/**
 * Sends a reply to a review. cancel stops a request that has not finished.
 */
public interface ReplyPresenter {

    /**
     * closeDialog is sent to the server as the "close" flag, as 1 or 0.
     */
    void sendReply(String id, boolean closeDialog, String text);

    void cancel();
}
