/*
 * Hosts the FAQ list and acts as the view for the presenter it creates in onViewCreated. Each
 * pause cancels the request. The loader then calls back to switch between the progress animation
 * and the list, to hand over the items, or to show a message.
 */
package ru.zaltato.zaltato.main.help;

import android.content.Context;
import android.os.Build;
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

public class FaqFragment extends Fragment implements FaqView{


    private static final String TAG = FaqFragment.class.getName();
    private FaqPresenter presenter;
    private RecyclerView recyclerView;
    private LottieAnimationView progressView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_help, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter = new FaqPresenterImpl(this);
        progressView = view.findViewById(R.id.fragment_help_pb);
        recyclerView = view.findViewById(R.id.fragment_help_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        // setHasFixedSize tells the list that content updates do not change its own size. It is
        // applied only above API 19.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            recyclerView.setHasFixedSize(true);
        }
    }

    @Override
    public void showToast(int stringResId) {
        SnackbarUtils.showToastFromRes(getActivity().getApplicationContext(), stringResId, Toast.LENGTH_SHORT);
    }

    @Override
    public void showFaqItems(List<FaqResponsePOJO.Item> items) {
        // A new adapter is built on every successful load, so each response replaces the list and
        // collapses all rows. Stable ids make the list use FaqAdapter.getItemId.
        RecyclerView.Adapter<FaqAdapter.FaqViewHolder> adapter = new FaqAdapter(items);
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    public Context getSafeContext() {
        try {
            // Returns null when isDetached() is true or when the lookup throws NullPointerException. The
            // loader sends no request when it gets null.
            return !isDetached() ? getActivity().getApplicationContext() : null;
        } catch (NullPointerException e) {
            return null;
        }
    }

    @Override
    public void showContent() {
        // The loader calls this after handing over the items, so the list appears already filled.
        progressView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoading() {
        // INVISIBLE keeps the list's layout space while the progress animation plays.
        recyclerView.setVisibility(View.INVISIBLE);
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling here stops the request started in onResume. The loader shows no message for
        // cancelled calls in onFailure.
        presenter.cancelLoad();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each call to onResume starts a fresh load.
        presenter.loadFaq();
    }
}
