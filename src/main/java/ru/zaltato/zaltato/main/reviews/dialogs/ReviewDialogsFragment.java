/*
 * Shows one review thread with a reply button and a back button. onCreateView takes the review
 * from the arguments, and onViewCreated wires the list, buttons and HTML description, then shows
 * the thread. The reply dialog hands the typed text to a DialogsPresenterImpl, which calls back
 * through the DialogsView methods here to toast or pop the screen. Pausing cancels any reply in
 * flight.
 */
package ru.zaltato.zaltato.main.reviews.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.zaltato.zaltato.R;
import ru.zaltato.zaltato.main.reviews.ReviewsMerchantPOJO;

import utils.SnackbarUtils;

public class ReviewDialogsFragment extends Fragment implements DialogsView {

    private static final String TAG = ReviewDialogsFragment.class.getSimpleName();

    /**
     * Null until onCreateView finds it in the arguments, and it stays null when the key is
     * missing.
     */
    private ReviewsMerchantPOJO.Review review;

    private RecyclerView recyclerView;

    /**
     * Created anew each time the view is created, replacing any earlier presenter.
     */
    DialogsPresenter presenter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final Bundle bundle = getArguments();
        if (bundle != null) {
            // The review must have been stored under this key as a Serializable.
            if (bundle.containsKey("get_review_data")) {
                review = (ReviewsMerchantPOJO.Review) bundle.getSerializable("get_review_data");
            }
        }
        return inflater.inflate(R.layout.fragment_reviews_merchant_dialogs, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter = new DialogsPresenterImpl(this);
        recyclerView = view.findViewById(R.id.fragment_reviews_dialogs_merchant_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) recyclerView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

        ((Button) view.findViewById(R.id.fragment_reviews_dialogs_merchant_msg_btn)).setOnClickListener(v -> {
            animateClick(v);
            showReplyDialog();
        });
        ((Button) view.findViewById(R.id.fragment_reviews_dialogs_merchant_back_btn)).setOnClickListener(v -> {
            animateClick(v);
            // The 200 ms delay equals the two 100 ms steps of animateClick, so the press animation
            // finishes before the screen is popped.
            new Handler().postDelayed(this::close, 200);
        });
        TextView desc = view.findViewById(R.id.fragment_reviews_dialogs_merchant_desc);
        // A null review or parent throws here and is swallowed, leaving the description view as
        // the layout defines it.
        try {
            String descText = review.getParent().getDesc();
            if (descText != null && !descText.isEmpty()) {
                // Html.fromHtml with a mode flag exists only from Android N; older versions use
                // the one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    desc.setText(Html.fromHtml(descText, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    desc.setText(Html.fromHtml(descText));
                }
            } else desc.setVisibility(View.GONE);
        } catch (NullPointerException ignored) {
        }


        if (review != null) showReview(review);

    }

    public void showReview(ReviewsMerchantPOJO.Review review) {


        // With no replies, the list holds only the review's own message, and no adapter is set
        // when there is no parent.
        if (review.getDialogs() == null || review.getDialogs().isEmpty()) {

            if (review.getParent() != null) {
                List<ReviewsMerchantPOJO.Dialog> items = new ArrayList<>();

                items.add(review.getParent().getDialog());
                recyclerView.setAdapter(new DialogsAdapter(items));
            }

        } else {

            // The review's own message goes first, followed by the replies
            // (in a copy, so a review shown again does not list its message twice).
            List<ReviewsMerchantPOJO.Dialog> items = new ArrayList<>(review.getDialogs());
            items.add(0, review.getParent().getDialog());
            recyclerView.setAdapter(new DialogsAdapter(items));

            // Scrolls to the last reply. For example, three replies give four items, so the list
            // scrolls to position 3.
            recyclerView.scrollToPosition(recyclerView.getAdapter().getItemCount() - 1);
        }
    }


    @Override
    public String getLogTag() {
        return TAG;
    }

    void animateClick(View view) {

        // Shrinks the view's scale by 0.04 over 100 ms, then returns it to full size over another
        // 100 ms.
        view.animate().setDuration(100)
                .scaleXBy(-0.04f).scaleYBy(-0.04f).withEndAction(() -> view.animate()
                .setDuration(100)
                .scaleX(1f).scaleY(1f).start()).start();

    }

    void showReplyDialog() {
        @SuppressLint("InflateParams") final View dialogView = getLayoutInflater().inflate(R.layout.fragment_reviews_merchant_dialogs_reply_alert_dialog, null);
        final Switch closeDialogSwitch = dialogView.findViewById(R.id.fragment_reviews_merchant_alert_dialog_switch);
        final EditText mEditText = dialogView.findViewById(R.id.fragment_reviews_merchant_alert_dialog_et);

        // Read once before the dialog opens, so the reply goes to the thread shown at that moment.
        final String id = review.getParent().getId();
        
        mEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_send, 0);
        mEditText.setCompoundDrawablePadding(getActivity().getResources().getDimensionPixelSize(R.dimen.drawable_padding));

        final FragmentActivity activity = getActivity();
        if (activity != null) {
            final AlertDialog.Builder mBuilder = new AlertDialog.Builder(activity, R.style.AlertDialogTheme);
            // The positive button sends the text, with the switch state as the close flag, and
            // nothing checks the text for emptiness here. The negative button only dismisses the
            // dialog.
            mBuilder.setTitle(R.string.fragment_reviews_merchant_alert_dialog_reply)
                    .setView(dialogView)
                    .setPositiveButton(R.string.fragment_reviews_merchant_alert_dialog_reply, (dialog, which) -> presenter.sendReply(id, closeDialogSwitch.isChecked(), mEditText.getText().toString()))
                    .setNegativeButton(R.string.fragment_settings_alert_dialog_cancel, null);

            final AlertDialog mAlertDialog = mBuilder.create();

            mAlertDialog.show();
        }
    }


    @Override
    public void close() {
        try {
            getParentFragmentManager().popBackStack();
        } catch (NullPointerException ignored) {

        }
    }

    @Override
    public Context getAppContext() {
        // Returning null here makes ReplyPresenterImpl.sendReply send nothing.
        if (isDetached() || getActivity() == null) return null;
        else return getActivity().getApplicationContext();
    }

    @Override
    public void showToast(int resId) {
        SnackbarUtils.showToastFromRes(getActivity().getApplicationContext(), resId, Toast.LENGTH_SHORT);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops a pending reply; the cancelled call then shows no toast and does not close the
        // screen.
        presenter.cancel();
    }


}
