/*
 * Renders the messages of one review thread as a vertical list of text-and-date rows.
 * getItemViewType picks each row's layout from the message's shop id, and onCreateViewHolder
 * inflates the matching layout. onBindViewHolder fills in the text and date; for rows of type 1
 * only, it also picks a bubble background, type style and padding from the user id.
 */
package ru.zaltato.zaltato.main.reviews.dialogs;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.zaltato.zaltato.R;
import ru.zaltato.zaltato.main.reviews.ReviewsMerchantPOJO;

public class DialogsAdapter extends RecyclerView.Adapter<DialogsAdapter.ViewHolder> {

    /**
     * This is the caller's list itself, not a copy, and every count and bind reads it directly.
     */
    private final List<ReviewsMerchantPOJO.Dialog> items;

    DialogsAdapter(List<ReviewsMerchantPOJO.Dialog> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Context context = holder.itemView.getContext();

        ReviewsMerchantPOJO.Dialog item = items.get(position);
        holder.text.setText(item.getText());
        holder.date.setText(item.getDate());

        // Type 1 rows can be recycled between customer and support messages, so both branches set
        // the background and style each time instead of relying on what the recycled view had.
        if (holder.getItemViewType() > 0) {
            // Messages with a user id are from the customer, the rest from support
            if (item.getUserId() != null && !item.getUserId().isEmpty()) {
                holder.text.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_chat_bubble_customer));
                holder.text.setTypeface(null, Typeface.NORMAL);

            } else {
                holder.text.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_chat_bubble_support));
                holder.text.setTypeface(null, Typeface.BOLD);
            }
            final int drawablePadding = context.getResources().getDimensionPixelOffset(R.dimen.drawable_padding);
            final int textPadding = context.getResources().getDimensionPixelOffset(R.dimen.text_padding);
            // The top gets the text padding and the other three sides get the drawable padding.
            // This is applied after the background because setting a new background drawable can
            // replace the view's padding.
            holder.text.setPadding(drawablePadding, textPadding, drawablePadding, drawablePadding);
        }

    }


    @Override
    public int getItemViewType(int position) {
        ReviewsMerchantPOJO.Dialog item = items.get(position);

        // A non-empty shop id gives type 0, and anything else, null or empty included, gives type
        // 1. For example, shop id "" with a user id set is type 1 and is drawn as a customer
        // bubble.
        if (item.getShopId() != null && !item.getShopId().isEmpty()) {
            return 0;
        } else {
            return 1;
        }

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType > 0) {

            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_reviews_merchant_dialogs_recyclerview_1, parent, false);
        } else {

            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_reviews_merchant_dialogs_recyclerview_0, parent, false);
        }

        return new ViewHolder(view);
    }


    class ViewHolder extends RecyclerView.ViewHolder {

        final TextView text;
        final TextView date;

        ViewHolder(View view) {
            super(view);
            text = view.findViewById(R.id.fragment_reviews_dialogs_merchant_rv_text);
            date = view.findViewById(R.id.fragment_reviews_dialogs_merchant_rv_date);
            view.requestLayout();
        }

    }
}
