/*
 * Shows the news screen: a Lottie progress animation while loading, then a RecyclerView of news
 * once loaded. It builds its NewsViewPresenterImpl in onViewCreated, asks it to load news on every
 * onResume and to cancel on onPause. It also implements the NewsView callbacks the presenter
 * drives: the loading state hides the list at zero alpha, and showNews fades it back in.
 */
package ru.zaltato.zaltato.main.news;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

import java.util.List;

import ru.zaltato.zaltato.R;

import utils.SnackbarUtils;

public class NewsFragment extends Fragment implements NewsView {
    // fields
    private static final String TAG = NewsFragment.class.getName();

    // views
    private LottieAnimationView progressBar;
    private RecyclerView recyclerView;

    // special fields
    private NewsViewPresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news, container, false);
    }

    @Override
    public void showToast(int resId) {
        SnackbarUtils.showToastFromRes(getActivity().getApplicationContext(), resId, Toast.LENGTH_SHORT);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The presenter must exist before onResume calls loadNews; onViewCreated runs earlier in
        // the fragment lifecycle.
        presenter = new NewsViewPresenterImpl(this);
        progressBar = view.findViewById(R.id.fragment_news_pb);
        recyclerView = view.findViewById(R.id.fragment_news_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        // Fixed size tells RecyclerView that item changes do not resize the list view itself.
        recyclerView.setHasFixedSize(true);
    }

    @Override
    public void showNews(List<NewsResponsePOJO.News> news) {
        // A fresh adapter is set for each result instead of updating the old one; its stable ids
        // come from NewsAdapter.getItemId.
        final RecyclerView.Adapter adapter = new NewsAdapter(news);
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        // Fades the list from the zero alpha set in showLoading to fully opaque over 800 ms.
        recyclerView.animate().setDuration(800).alpha(1).start();
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    public Context getSafeContext() {
        // Returns null when isDetached() is true or when getting the context throws NullPointerException;
        // presenters stop their load on null.
        if (!isDetached()) {
            try {
                return getActivity().getApplicationContext();
            } catch (NullPointerException ignored) {

            }
        }
        return null;
    }

    @Override
    public void showContent() {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoading() {
        // Alpha is reset to 0 so the fade in showNews starts from transparent.
        recyclerView.setAlpha(0);
        recyclerView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels a news request still running; a later onResume() starts a new one.
        presenter.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.loadNews();
    }
}
