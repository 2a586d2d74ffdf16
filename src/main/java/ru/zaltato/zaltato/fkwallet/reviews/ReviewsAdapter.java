/*
 * Binds each review from the list into an inflated row: order number, text, reformatted date,
 * rating icon, an HTML shop line, and one TextView per dialog message added to a container.
 * Binding makes the reply button visible only for rating "0". The button's click listener is added
 * when the row attaches to the window and removed when it detaches, and a click passes the review
 * to the ReviewClickListener given to the constructor. Item ids come from the review id, which
 * lets the RecyclerView use stable ids.
 */
package ru.zaltato.zaltato.fkwallet.reviews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;

import java.util.List;

import ru.zaltato.zaltato.R;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class ReviewsAdapter extends RecyclerView.Adapter<ReviewsAdapter.ViewHolder> {

    /**
     * The adapter keeps the list reference it was given and reads it by position in every
     * callback, so changes to that list must be reported to the adapter.
     */
    private final List<ReviewResponsePOJO.Data> reviews;
    final ReviewClickListener listener;

    ReviewsAdapter(List<ReviewResponsePOJO.Data> reviews, ReviewClickListener listener) {
        this.reviews = reviews;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return reviews.size();
    }

    @Override
    public long getItemId(int position) {
        // Backs setHasStableIds(true) in ReviewsFragment. The String hash of the review id becomes
        // the item id, which requires getId() to be non-null.
        return reviews.get(position).getId().hashCode();
    }

    /**
     * Sets the reply listener only on holders whose button was left visible during binding. The
     * review is looked up by the position h.getAdapterPosition() gives at this point. onViewDetachedFromWindow clears the listener
     * again.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull ViewHolder h) {
        super.onViewAttachedToWindow(h);
        if (h.replyButton.getVisibility() == View.VISIBLE) {
            // The lambda below keeps the review object itself, so a click reports the review that
            // sat at this position when the row attached.
            int position = h.getAdapterPosition();
            ReviewResponsePOJO.Data review = reviews.get(position);
            h.replyButton.setOnClickListener(v -> listener.onReplyClick(review));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder h, int position) {
        Context c = h.itemView.getContext();
        ReviewResponsePOJO.Data review = reviews.get(position);
        h.orderNumberText.setText("# " + review.getOrderId());
        h.reviewText.setText(review.getText());
        h.dateText.setText(review.getDate());

        Drawable image;
        // Any rating other than "2" or "0", including "1", gets the neutral icon. getRating()
        // cannot return null here, because the getter substitutes "2".
        switch (review.getRating()) {
            case "2": // POSITIVE
                image = ContextCompat.getDrawable(c, R.drawable.ic_fragment_review_positive);
                break;
            case "0": // NEGATIVE
                image = ContextCompat.getDrawable(c, R.drawable.ic_fragment_review_negative);
                break;
            case "1": // NEUTRAL
            default:
                image = ContextCompat.getDrawable(c, R.drawable.ic_fragment_review_neutral);
                break;
        }

        // Both branches set visibility because holders are reused: a row recycled from a "0"
        // review would otherwise keep a visible button. onViewAttachedToWindow reads this
        // visibility to decide whether to attach the listener.
        if (review.getRating().equals("0")) {
            h.replyButton.setVisibility(View.VISIBLE);
        } else {
            h.replyButton.setVisibility(View.GONE);
        }

        h.ratingImage.setImageDrawable(image);

        // The template is filled with the shop name and URL and then parsed as HTML; both API
        // branches below use legacy parsing.
        String shopString = c.getResources().getString(R.string.fragment_reviews_shopname_template, review.getShopName(),
                review.getShopUrl());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            h.shopText.setText(Html.fromHtml(shopString, Html.FROM_HTML_MODE_LEGACY));
        } else {
            //noinspection deprecation
            h.shopText.setText(Html.fromHtml(shopString));
        }

        // A recycled holder still contains the previous review's dialog TextViews, so they are
        // cleared first; without this they would pile up with every bind.
        h.dialogsContainer.removeAllViews();
        if (review.getDialogs() != null) {
            if (!review.getDialogs().isEmpty()) {
                h.dialogsContainer.setVisibility(View.VISIBLE);
                for (int i = 0; i < review.getDialogs().size(); i++) {
                    ReviewResponsePOJO.Dialog d = review.getDialogs().get(i);
                    String finalText = null;
                    // The author label checks user, then shop, then admin, and the first non-empty
                    // id wins. If all three are empty, finalText stays null and the message is
                    // skipped.
                    if (!d.getUserId().isEmpty()) {
                        finalText = c.getResources()
                                .getString(R.string.fragment_reviews_dialogs_template_you, d.getText());
                    } else if (!d.getShopId().isEmpty()) {
                        finalText = c.getResources()
                                .getString(R.string.fragment_reviews_dialogs_template_shop, d.getText());
                    } else if (!d.getAdminId().isEmpty()) {
                        finalText = c.getResources().getString(R.string.fragment_reviews_dialogs_template_admin,
                                d.getText());
                    }

                    if (finalText != null && !finalText.isEmpty()) {
                        TextView t = new TextView(c);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            t.setText(Html.fromHtml(finalText, Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            //noinspection deprecation
                            t.setText(Html.fromHtml(finalText));
                        }

                        t.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
                        // Every line except the last gets text_padding below it. With three
                        // dialogs, i = 0 and i = 1 get the padding, and i = 2 gets 0 because 2 + 1
                        // equals the size 3.
                        t.setPadding(0, 0, 0,
                                i + 1 == review.getDialogs().size() ? 0 :
                                        c.getResources().getDimensionPixelSize(R.dimen.text_padding));
                        h.dialogsContainer.addView(t);
                    }
                }
            }
        }
    }

    /**
     * Removes the listener set in onViewAttachedToWindow(ViewHolder), so the holder stops holding that review.
     */
    @Override
    public void onViewDetachedFromWindow(@NonNull ViewHolder h) {
        super.onViewDetachedFromWindow(h);
        // Clearing the listener drops the lambda and the review it captured. The next attach sets
        // a fresh listener if the button is visible.
        h.replyButton.setOnClickListener(null);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int position) {
        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_reviews_recyclerview, parent, false);
        return new ViewHolder(v);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        final TextView
                orderNumberText,
                shopText,
                reviewText,
                dateText;

        final ImageView ratingImage;
        final MaterialButton replyButton;
        final LinearLayout dialogsContainer;

        ViewHolder(View itemView) {
            super(itemView);
            orderNumberText = itemView.findViewById(R.id.fragment_review_rv_title_order_number);
            shopText = itemView.findViewById(R.id.fragment_review_rv_title_order_shop);
            reviewText = itemView.findViewById(R.id.fragment_review_rv_review);
            dateText = itemView.findViewById(R.id.fragment_review_rv_title_date);
            ratingImage = itemView.findViewById(R.id.fragment_review_rv_tv_rating);
            replyButton = itemView.findViewById(R.id.fragment_review_rv_reply_btn);
            dialogsContainer = itemView.findViewById(R.id.fragment_review_dialogs);

            itemView.requestLayout();
        }

    }

}
