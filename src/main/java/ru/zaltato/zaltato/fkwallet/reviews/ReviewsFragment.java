/*
 * Shows the reviews screen. Once the view exists, it sets up the list, creates a ReviewsController
 * and asks it to load reviews, then receives results, messages and progress changes back through
 * ReviewsView. Tapping a row's reply button opens a dialog, and its two switches and text are sent
 * as a reply through the same controller. Pending requests are cancelled in onPause.
 */
package ru.zaltato.zaltato.fkwallet.reviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import com.airbnb.lottie.LottieAnimationView;

import java.util.List;

import ru.zaltato.zaltato.R;

import utils.SnackbarUtils;

import static android.widget.Toast.LENGTH_SHORT;

public class ReviewsFragment extends Fragment implements ReviewsView, ReviewClickListener {

    private final String tag = ReviewsFragment.class.getSimpleName();
    private RecyclerView recyclerView;
    private LottieAnimationView progressView;
    private TextView noReviewsText;

    /**
     * Null until initViews runs from onViewCreated.
     */
    ReviewsMvpContract presenter;

    private void initViews(View view) {
        presenter = new ReviewsController(this);
        recyclerView = view.findViewById(R.id.fragment_review_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setHasFixedSize(true);
        progressView = view.findViewById(R.id.fragment_review_pb);
        noReviewsText = view.findViewById(R.id.fragment_review_no_reviews_tv);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                  @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_review, container, false);
    }

    @Override
    public void showMessage(int messageId) {
        SnackbarUtils.showToastFromRes(getActivity().getApplicationContext(), messageId, LENGTH_SHORT);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // Loading starts only after the views are found, because loadReviews calls showProgress,
        // which uses progressView, recyclerView and noReviewsText.
        presenter.loadReviews();
    }

    @Override
    public void showMessage(String message) {
        // A null or empty server message falls back to the generic error_data_error text.
        if (message == null || message.isEmpty()) showMessage(R.string.error_data_error);
        else SnackbarUtils.showToast(getActivity().getApplicationContext(), message, LENGTH_SHORT);
    }

    @Override
    public void showReviews(List<ReviewResponsePOJO.Data> reviews) {
        if (reviews != null && !reviews.isEmpty()) {
            RecyclerView.Adapter<ReviewsAdapter.ViewHolder> adapter = new ReviewsAdapter(reviews,
                    this);
            // Stable ids rely on ReviewsAdapter.getItemId, which hashes each review id.
            adapter.setHasStableIds(true);
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.VISIBLE);
            // showProgress set the list's alpha to 0, so this fades the list back in over 800 ms.
            recyclerView.animate().setDuration(800).alpha(1).start();
        } else {
            // For null or empty data, the list stays hidden as showProgress left it and only the
            // no-reviews text appears.
            noReviewsText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onReplyClick(ReviewResponsePOJO.Data review) {
        @SuppressLint("InflateParams")
        View view = getLayoutInflater().inflate(R.layout.fragment_reviews_reply_alert_dialog, null);
        Switch rating = view.findViewById(R.id.fragment_reviews_alert_dialog_switch);
        Switch arb = view.findViewById(R.id.fragment_reviews_alert_dialog_switch_2);
        EditText text = view.findViewById(R.id.fragment_reviews_alert_dialog_et);
        String orderNumber = review.getOrderId();
        text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_send_fkwallet, 0);
        text.setCompoundDrawablePadding(getActivity().getResources()
                .getDimensionPixelSize(R.dimen.drawable_padding));
        FragmentActivity a = getActivity();
        if (a != null) {
            // The dialog is built only while an activity is attached. The switch states and the
            // text are read when the positive button is pressed, not when the dialog opens, and go
            // to sendReply with this review's order id. The negative button only closes the
            // dialog.
            new MaterialAlertDialogBuilder(a, R.style.FKWalletAlertDialogTheme)
                    .setTitle(R.string.fragment_reviews_merchant_alert_dialog_reply)
                    .setView(view)
                    .setPositiveButton(R.string.fragment_reviews_merchant_alert_dialog_reply, (v, w) -> presenter
                            .sendReply(orderNumber, rating.isChecked(), arb.isChecked(),
                                    text.getText().toString()))
                    .setNegativeButton(R.string.fragment_settings_alert_dialog_cancel, null)
                    .show();
        }
    }

    @Override
    public String getLogTag() { return tag; }

    /**
     * Returns the application context. It returns null when isDetached() is true or the lookup throws, and
     * the presenter stops early on null.
     */
    @Override
    public Context getAppContext() {
        try {
            return !isDetached() ? getActivity().getApplicationContext() : null;
        } catch (NullPointerException np) { return null; }
    }

    @Override
    public void hideProgress() { progressView.setVisibility(View.GONE); }

    @Override
    public void showProgress() {
        progressView.setVisibility(View.VISIBLE);
        // Alpha 0 sets up the fade-in in showReviews, and hiding noReviewsText means a reload
        // starts from a blank screen.
        recyclerView.setAlpha(0);
        recyclerView.setVisibility(View.GONE);
        noReviewsText.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        // Cancelled calls reach onFailure with isCanceled() true and then leave this fragment's
        // views alone.
        presenter.cancelRequests();
        super.onPause();
    }

}
