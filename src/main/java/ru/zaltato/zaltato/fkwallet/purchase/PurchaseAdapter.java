/*
 * Shows purchases in a RecyclerView, one row per entry with order number, date, HTML description,
 * colored status and an optional review button. Rows are filled in onBindViewHolder. The review
 * click is wired when a row attaches to the window and removed when it detaches, and it passes the
 * row's purchase to the listener. setItems replaces the whole list and redraws every row.
 */
package ru.zaltato.zaltato.fkwallet.purchase;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

import java.util.List;

import ru.zaltato.zaltato.R;

public class PurchaseAdapter extends RecyclerView.Adapter<PurchaseAdapter.PurchaseViewHolder> {

    final PurchaseActionListener listener;
    /**
     * setItems clears and refills this same list object. The list given to the constructor is
     * therefore changed in place and must support clear and addAll.
     */
    List<PurchaseResponsePOJO.Data> purchases;

    PurchaseAdapter(final List<PurchaseResponsePOJO.Data> purchases,
                    final PurchaseActionListener listener) {
        super();

        this.purchases = purchases;
        this.listener = listener;
    }

    /**
     * Known statuses arrive as Russian words. Under a Russian locale they are kept as they are;
     * under any other language they become English labels. Any other status is shown unchanged in
     * both cases. Each result is wrapped in a font tag for Html.fromHtml.
     */
    private String getStatusHtml(final Context context, String status) {

        if (context.getResources().getConfiguration().locale.getLanguage().equals("ru")) {

            switch (status) {
                case "Завершена":
                    return "<font color=\"#9d0aff\">Завершена</font>";
                case "В процессе":
                    return "<font color=\"#4464ff\">В процессе</font>";
                case "Оплачена":
                    return "<font color=\"#9d0aff\">Оплачена</font>";
                default:
                    return "<font color=\"#4464ff\">" + status + "</font>";
            }

        } else {

            switch (status) {
                case "Завершена":
                    return "<font color=\"#9d0aff\">Completed</font>";
                case "В процессе":
                    return "<font color=\"#4464ff\">In process</font>";
                case "Оплачена":
                    return "<font color=\"#9d0aff\">Paid</font>";
                default:
                    return "<font color=\"#4464ff\">" + status + "</font>";
            }
        }
    }

    @Override
    public int getItemCount() {
        return purchases.size();
    }

    void setItems(final List<PurchaseResponsePOJO.Data> items) {
        purchases.clear();
        purchases.addAll(items);
        // notifyDataSetChanged rebinds every visible row, since no per-item change is computed.
        notifyDataSetChanged();
    }

    @Override
    public void onViewAttachedToWindow(final PurchaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        // The click is set only for rows without a review, and onViewDetachedFromWindow clears it again, so a reused
        // holder does not keep an old row's action.
        final int position = holder.getAdapterPosition();

        // The position is captured once at attach time, and the click later reads the purchase at
        // that same index.
        if (!purchases.get(position).hasReview()) {
            // A press shrinks the button by 0.04 of its scale over 100 ms, from 1.0 to 0.96. It
            // then restores the scale to 1 and only then calls the listener.
            holder.reviewButton.setOnClickListener(v ->
              v.animate().setDuration(100)
                              .scaleXBy(-0.04f).scaleYBy(-0.04f)
                              .withEndAction(() -> {
                                  v.animate().setDuration(100)
                                    .scaleX(1).scaleY(1).start();
                                  listener.onReviewRequested(purchases.get(position));
                              })
                              .start());
        }
    }

    @Override
    public void onBindViewHolder(PurchaseViewHolder holder, int position) {
        final Context context = holder.itemView.getContext();
        final PurchaseResponsePOJO.Data p = purchases.get(position);

        // The resource template takes desc and then amount. The result goes through Html.fromHtml,
        // so it may carry markup.
        final String desc = context.getResources().getString(
          R.string.fragment_purchase_description_template,
          p.getDesc(),
          p.getAmount());

        // Order number
        holder.titleOrderNumber.setText("№ " + p.getShopOrderId());
        holder.titleOrderNumber.setCompoundDrawablesWithIntrinsicBounds
          (0, 0, R.drawable.ic_fragment_purchase_order, 0);

        // Date
        holder.date.setText(p.getDate());

        // Review button and divider
        if (p.hasReview()) {
            // Both branches set visibility because holders are reused. A row with a review hides
            // the button and divider, and a row without one shows them again.
            holder.reviewButton.setVisibility(View.GONE);
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.reviewButton.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.VISIBLE);
        }

        // Description and status
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Android N and later take a flags argument. FROM_HTML_MODE_LEGACY keeps the same
            // parsing as the one-argument form used below.
            holder.description.setText(Html.fromHtml(desc, Html.FROM_HTML_MODE_LEGACY));
            holder.status.setText(Html.fromHtml(getStatusHtml(context, p.getStatus()), Html.FROM_HTML_MODE_LEGACY));
        } else {
            holder.description.setText(Html.fromHtml(desc));
            holder.status.setText(Html.fromHtml(getStatusHtml(context, p.getStatus())));
        }
    }

    @Override
    public PurchaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to its parent itself.
        final View v = LayoutInflater.from(parent.getContext())
                                     .inflate(R.layout.fragment_purchase_recyclerview,
                                       parent,
                                       false);
        return new PurchaseViewHolder(v);
    }

    @Override
    public void onViewDetachedFromWindow(PurchaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Clears the click set in onViewAttachedToWindow, so a recycled holder cannot report a row it no longer
        // shows.
        holder.reviewButton.setOnClickListener(null);
    }

    /**
     * Looks up each child view once per inflated row, so binding only has to set values.
     */
    class PurchaseViewHolder extends RecyclerView.ViewHolder {
        final TextView titleOrderNumber;
        final TextView description;
        final TextView date;
        final TextView status;
        final MaterialButton reviewButton;
        final View divider;

        PurchaseViewHolder(View v) {
            super(v);
            titleOrderNumber =
              v.findViewById(R.id.fragment_purchase_rv_title_order_number);
            description =
              v.findViewById(R.id.fragment_purchase_rv_description);
            date =
              v.findViewById(R.id.fragment_purchase_rv_title_date);
            status = v.findViewById(R.id.fragment_purchase_rv_tv_status);
            reviewButton = v.findViewById(R.id.fragment_purchase_rv_review_btn);
            divider = v.findViewById(R.id.fragment_purchase_rv_divider_horizontal_bottom);
            v.requestLayout();
        }
    }
}
