/*
 * Callbacks the loader and presenter use to update the FAQ screen and obtain a context.
 */
package ru.zaltato.zaltato.main.help;

import android.content.Context;

import java.util.List;

public interface FaqView {

    void showToast(int stringResId);

    void showFaqItems(List<FaqResponsePOJO.Item> items);

    String getLogTag();

    Context getSafeContext();

    void showContent();

    void showLoading();

}
