/*
 * Sits between the fragment and the reply logic. View callbacks go to the given DialogsView, and
 * reply calls go to a ReplyPresenterImpl created here with this object as its view, so that
 * presenter reaches the fragment only through these forwarding methods.
 */
package ru.zaltato.zaltato.main.reviews.dialogs;

import android.content.Context;

public class DialogsPresenterImpl implements DialogsPresenter {

    private final DialogsView view;
    private final ReplyPresenter presenter;

    DialogsPresenterImpl(DialogsView view) {
        this.view = view;
        this.presenter = new ReplyPresenterImpl(this);
    }

    @Override
    public void cancel() {
        presenter.cancel();
    }

    @Override
    public void showToast(int resId) {
        view.showToast(resId);
    }

    @Override
    public void sendReply(String id, boolean closeDialog, String text) {
        presenter.sendReply(id, closeDialog, text);
    }

    @Override
    public String getLogTag() {
        return view.getLogTag();
    }

    @Override
    public Context getAppContext() {
        return view.getAppContext();
    }

    @Override
    public void close() {
        view.close();
    }
}
