/*
 * Lists withdrawal orders, one row each with the order number, date, purse, amount and a coloured
 * status. WithdrawalFragment creates the adapter with the first non-empty result and passes later
 * results to replaceOrders. getStatusText turns each status into a small HTML snippet, and
 * onBindViewHolder renders it with Html.fromHtml.
 */
package ru.zaltato.zaltato.main.withdrawals;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.zaltato.zaltato.R;

public class WithdrawalHistoryAdapter extends RecyclerView.Adapter<WithdrawalHistoryAdapter.HistoryViewHolder> {

    /**
     * This is the constructor's list itself, emptied and refilled by replaceOrders, so it must
     * accept clear and addAll.
     */
    private final List<WithdrawalHistoryResponsePOJO.Order> orders;

    WithdrawalHistoryAdapter(List<WithdrawalHistoryResponsePOJO.Order> items) {
        this.orders = items;
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    /**
     * Replaces the contents in place and rebinds every row.
     */
    void replaceOrders(List<WithdrawalHistoryResponsePOJO.Order> items) {
        orders.clear();
        orders.addAll(items);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_withdrawals_history_recyclerview, parent, false);
        return new HistoryViewHolder(view);
    }

    /**
     * Chooses labels by device language: "ru" gets Russian text and any other language gets
     * English. completed gets one colour; process and new share a second colour with canceled and
     * error. A status matching no case comes back unchanged and still goes through Html.fromHtml.
     */
    private String getStatusText(Context context, String raw) {

        String locale = context.getResources().getConfiguration().locale.getLanguage();

        switch (locale) {

            case "ru":

                switch (raw) {
                    case "completed":
                        raw = "<font color=\"#62bb35\">Завершен</font>";
                        break;
                    case "process":
                    case "new":
                        raw = "<font color=\"#970047\">В обработке</font>";
                        break;
                    case "canceled":
                    case "error":
                        raw = "<font color=\"#970047\">Отменен</font>";
                        break;
                }

                break;

            default:

                switch (raw) {
                    case "completed":
                        raw = "<font color=\"#62bb35\">Completed</font>";
                        break;
                    case "process":
                    case "new":
                        raw = "<font color=\"#970047\">In process</font>";
                        break;
                    case "canceled":
                    case "error":
                        raw = "<font color=\"#970047\">Cancelled</font>";
                        break;
                }

                break;

        }

        return raw;
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryViewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        WithdrawalHistoryResponsePOJO.Order order = orders.get(position);

        // For example, an order id "15" shows as "№ 15".
        holder.orderNumberText.setText("№ " + order.getId());

        // Puts the same icon on the right side of every order number.
        holder.orderNumberText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_fk_withdraw, 0);

        // getDate returns the reformatted date, not the stored text.
        holder.dateText.setText(order.getDate());
        holder.descriptionText.setText(order.getPurse());

        holder.sumText.setText(order.getAmount());

        // Check for Android version and show proper text
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The two-argument fromHtml with FROM_HTML_MODE_LEGACY exists from API 24 (N); older
            // devices use the one-argument form.
            holder.statusText.setText(Html.fromHtml(getStatusText(context, order.getStatus()),
                    Html.FROM_HTML_MODE_LEGACY));
        } else {
            holder.statusText.setText(Html.fromHtml(getStatusText(context, order.getStatus())));
        }

    }



    /**
     * Holds the five text views of a row, looked up once when the holder is created.
     */
    class HistoryViewHolder extends RecyclerView.ViewHolder {

        final TextView orderNumberText;
        final TextView dateText;
        final TextView descriptionText;
        final TextView sumText;
        final TextView statusText;

        HistoryViewHolder(View itemView) {
            super(itemView);
            orderNumberText = itemView.findViewById(R.id.fragment_withdrawal_history_rv_title_order_number);
            descriptionText = itemView.findViewById(R.id.fragment_withdrawal_history_rv_description);
            dateText = itemView.findViewById(R.id.fragment_withdrawal_history_rv_title_date);
            statusText = itemView.findViewById(R.id.fragment_withdrawal_history_rv_tv_status);
            sumText = itemView.findViewById(R.id.fragment_withdrawal_history_rv_sum);
            itemView.requestLayout();
        }

    }

}
