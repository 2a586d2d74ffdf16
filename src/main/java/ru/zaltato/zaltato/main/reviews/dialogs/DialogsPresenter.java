/*
 * Joins the view callbacks and the reply actions into one type.
 */
package ru.zaltato.zaltato.main.reviews.dialogs;

public interface DialogsPresenter extends DialogsView, ReplyPresenter {
}
