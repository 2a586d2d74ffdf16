/*
 * Binds merchant reviews to list rows and makes each row open a review dialogs screen when
 * clicked. onBindViewHolder fills a row with the order number, review text, formatted date and an
 * HTML rating label from getRatingLabel. onViewAttachedToWindow sets the click handler each time a
 * row comes on screen.
 */
package ru.zaltato.zaltato.main.reviews;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.zaltato.zaltato.R;
import ru.zaltato.zaltato.main.reviews.dialogs.ReviewDialogsFragment;

public class ReviewsAdapter extends  RecyclerView .Adapter<ReviewsAdapter.ReviewHolder>
{

    /**
     * Stored by reference, not copied. The fragment reverses this list before passing it in, and
     * row positions index straight into it.
     */
    private final List<ReviewsMerchantPOJO.Review> reviews;

    ReviewsAdapter(List<ReviewsMerchantPOJO.Review> reviews) {
        this.reviews = reviews;
    }

    @Override
    public int getItemCount() {
        return reviews.size();
    }

    @Override
    public ReviewsAdapter.ReviewHolder onCreateViewHolder(ViewGroup viewGroup, final int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_reviews_merchant_recyclerview, viewGroup, false);
        return new ReviewsAdapter.ReviewHolder(view);
    }

    @Override
    public void onViewAttachedToWindow(final ReviewHolder holder) {
        super.onViewAttachedToWindow(holder);
        final Context context = holder.itemView.getContext();

        // The position is read when the row attaches, and its review is captured in the listener
        // below. A click therefore opens the review the row held at attach time.
        final int id = holder.getAdapterPosition();
        final ReviewsMerchantPOJO.Review review = reviews.get(id);
        holder.itemView.setOnClickListener(v -> {

            // The whole Review goes into the arguments as a Serializable under the key
            // get_review_data.
            Bundle opener = (new Bundle());
            opener.putSerializable("get_review_data", review);

            Fragment fragment = new ReviewDialogsFragment();
            fragment.setArguments(opener);
            // The row's context must be an AppCompatActivity, or this cast throws. The new
            // fragment replaces the content of the fragment container and is added to the back
            // stack, so Back returns to the list.
            FragmentTransaction transaction = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.replace(R.id.fragment, fragment);
            transaction.addToBackStack(null);
            transaction.commit();

        });
    }

    /**
     * Maps the rating to an HTML font snippet: 2 gives Positive and 1 gives Neutral, both in the
     * same color, and 0 gives Negative in another color. The text is Russian when the device
     * language is ru. Any other value skips every case and returns an empty string, so the rating
     * view shows nothing.
     */
    private String getRatingLabel(Context context, int rating) {

        boolean isRussian = context.getResources().getConfiguration().locale.getLanguage().equals("ru");
        String ratingLabel = "";
        switch (rating) {
            case 2: {
                ratingLabel = "<font color=\"#62bb35\">Positive</font>";
                if ( isRussian ) {
                    ratingLabel = "<font color=\"#62bb35\">Положительный</font>";
                }
            } break;
            case 1: {
                ratingLabel = "<font color=\"#62bb35\">Neutral</font>";
                if ( isRussian ) {

                    ratingLabel = "<font color=\"#62bb35\">Нейтральный</font>";
                }
            } break;
            case 0: {
                ratingLabel = "<font color=\"#970047\">Negative</font>";
                if ( isRussian ) {

                    ratingLabel = "<font color=\"#970047\">Отрицательный</font>";
                }
            } break;
        }

        return ratingLabel;

    }

    @Override
    public void onBindViewHolder(ReviewHolder holder, int index) {
        final Context context = holder.itemView.getContext();
        // Only the Parent part is shown here. A missing or unparsable rating arrives as 0 and is
        // labelled Negative.
        ReviewsMerchantPOJO.Parent item = reviews.get(index).getParent();
        // For example, order id 123 is shown as # 123, with the review icon drawn to its right.
        holder.orderNumberView.setText("# " + item.getOrderId());
        holder.orderNumberView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_fragment_reviews_merchant_review, 0);
        holder.reviewView.setText(item.getReview());
        holder.dateView.setText(item.getDate());

        // From Android N the call passes an explicit legacy mode; older versions use the
        // one-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.ratingView.setText(Html.fromHtml(getRatingLabel(context, item.getRating()), Html.FROM_HTML_MODE_LEGACY));
        } else {
            holder.ratingView.setText(Html.fromHtml(getRatingLabel(context, item.getRating()) ));
        }
    }

    class ReviewHolder extends RecyclerView.ViewHolder {

        final TextView orderNumberView;
        final TextView reviewView;
        final TextView ratingView;
        final TextView dateView;

        ReviewHolder(View view) {
            super(view);

            orderNumberView  = view.findViewById(R.id.fragment_reviews_merchant_rv_title_order_number);
            reviewView = view.findViewById(R.id.fragment_reviews_merchant_rv_review);
            dateView = view.findViewById(R.id.fragment_reviews_merchant_rv_title_date);
            ratingView = view.findViewById(R.id.fragment_reviews_merchant_rv_tv_rating);
            view.requestLayout();

        }

    }
}
