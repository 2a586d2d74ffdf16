/*
 * Runs the merchant reviews screen. When the view is created it builds the presenter, which builds
 * the repository, and starts a load. The repository then drives the screen through the ReviewsView
 * callbacks, moving it from a skeleton loading state to the list or an empty message. Pausing the
 * fragment cancels an in-flight request.
 */
package ru.zaltato.zaltato.main.reviews;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import ru.zaltato.zaltato.R;
import ru.zaltato.zaltato.main.ZaltaToMainActivity;

import utils.SnackbarUtils;

public class ReviewsFragment extends Fragment implements ReviewsView
{
    private final String tag = ReviewsFragment.class.getSimpleName();
    private RecyclerView recyclerView;
    private TextView emptyView;
    private ReviewsPresenter presenter;

    private Group skeletonGroup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reviews_merchant, container, false);
    }

    @Override
    public void showMessage(int stringRes) {
        SnackbarUtils.showToastFromRes(getActivity().getApplicationContext(), stringRes, Toast.LENGTH_SHORT);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        presenter = new ReviewsPresenterImpl(this);

        skeletonGroup = view.findViewById(R.id.skeleton_stub_group);
        emptyView = view.findViewById(R.id.fragment_reviews_merchant_no_reviews_tv);
        recyclerView = view.findViewById(R.id.fragment_reviews_merchant_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        presenter.loadReviews();
    }

    @Override
    public void showReviews(List<ReviewsMerchantPOJO.Review> items) {
        // Null or empty input only shows the empty text. showContent, which is called after this,
        // still makes the list without an adapter visible.
        if (items == null || items.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {

            // Reverses the caller's list in place before building the adapter. A list of A, B, C
            // is displayed as C, B, A, and the shared list itself is changed.
            Collections.reverse(items);

            RecyclerView.Adapter reviewsAdapter = new ReviewsAdapter(items);
            recyclerView.setAdapter(reviewsAdapter);
            // Fades the list in from the zero alpha that showLoading set.
            recyclerView.animate().setDuration(800).alpha(1).start();
        }
    }

    @Override
    public String getLogTag() {
        return tag;
    }

    @Override
    public void showError(String message) {
        // The message is shown only when the host is ZaltaToMainActivity; otherwise it is
        // dropped.
        if ( getActivity() != null && getActivity() instanceof ZaltaToMainActivity ) {
            ((ZaltaToMainActivity) getActivity()).showMessage(message);
        }
    }

    /**
     * Returns the application context, not the activity. It returns null once the fragment is
     * detached or has no activity, and the repository then skips the load.
     */
    @Override
    public Context getSafeContext() {
        if (!isDetached() && getActivity() != null) {
            return getActivity().getApplicationContext();
        }
        return null;
    }

    @Override
    public void showContent() {
        skeletonGroup.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoading() {
        skeletonGroup.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        // Alpha is reset so that the next successful showReviews can fade the list in again.
        recyclerView.setAlpha(0);
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.cancelRequest();
    }

}
