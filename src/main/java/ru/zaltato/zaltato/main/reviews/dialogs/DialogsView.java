/*
 * Callbacks the reply logic needs from the screen hosting it.
 */
package ru.zaltato.zaltato.main.reviews.dialogs;

import android.content.Context;

public interface DialogsView {

    String getLogTag();

    Context getAppContext();

    void showToast(int resId);

    void close();
}
