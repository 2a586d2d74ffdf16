/*
 * Passes each view call straight to the fragment and each loader call to a FaqLoaderImpl. It
 * creates that loader with itself as the loader's presenter, so network results reach the view
 * through this class.
 */
package ru.zaltato.zaltato.main.help;

import android.content.Context;

import java.util.List;

public class FaqPresenterImpl implements FaqPresenter {

    private final FaqView view;
    private final FaqLoader loader;

    FaqPresenterImpl(FaqView view) {
        this.view = view;
        // Passing this before the constructor ends works because the FaqLoaderImpl constructor
        // only stores it.
        loader = new FaqLoaderImpl(this);
    }

    @Override
    public void cancelLoad() {
        loader.cancelLoad();
    }

    @Override
    public void loadFaq() {
        loader.loadFaq();
    }

    @Override
    public void showToast(int stringResId) {
        view.showToast(stringResId);
    }

    @Override
    public void showFaqItems(List<FaqResponsePOJO.Item> items) {
        view.showFaqItems(items);
    }

    @Override
    public String getLogTag() {
        return view.getLogTag();
    }

    @Override
    public Context getSafeContext() {
        return view.getSafeContext();
    }

    @Override
    public void showContent() {
        view.showContent();
    }

    @Override
    public void showLoading() {
        view.showLoading();
    }
}
