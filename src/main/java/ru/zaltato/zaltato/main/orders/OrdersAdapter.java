/*
 * Shows each order as a row with its order number, date, sum, an HTML description built from a
 * string template, and a colored status label in the device language. The list passed to the
 * constructor is kept. From then on, updateOrders clears and refills that same list object.
 */
package ru.zaltato.zaltato.main.orders;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.zaltato.zaltato.R;

public class OrdersAdapter extends RecyclerView.Adapter<OrdersAdapter.OrderViewHolder> {

    /**
     * Backing list. Its size is the row count, and each adapter position indexes it directly.
     */
    private List<OrdersResponsePOJO.Order> orders;

    OrdersAdapter(List<OrdersResponsePOJO.Order> orders) {
        this.orders = orders;
    }

    /**
     * Maps a status code to a colored HTML label, with Russian text when the device language is
     * "ru" and English otherwise. "completed" and "paid" share the green paid label, "all" becomes
     * an empty string, and "new" gets the in-process label. Any other code is returned unchanged,
     * and the caller renders it as HTML.
     */
    private String getStatusHtml(Context context, String status) {

        String alias = context.getResources().getConfiguration().locale.getLanguage();
        if (alias.equals("ru")) {
            switch (status) {
                case "completed":
                case "paid":
                    status = "<font color=\"#62bb35\">Оплачен</font>";
                    break;
                case "all":
                    status = "";
                    break;
                case "new":
                    status = "<font color=\"#970047\">В процессе</font>";
            }
        } else {
            switch (status) {
                case "completed":
                case "paid":
                    status = "<font color=\"#62bb35\">Paid</font>";
                    break;
                case "all":
                    status = "";
                    break;
                case "new":
                    status = "<font color=\"#970047\">In process</font>";
            }
        }
        return status;

    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the hash of the order id string, because the fragment turns on stable
        // ids. Equal order ids give equal row ids.
        return orders.get(position).getId().hashCode();
    }

    /**
     * Replaces the content in place instead of swapping the reference, then redraws every row. No
     * per-item change events are sent.
     */
    void updateOrders(List<OrdersResponsePOJO.Order> orders) {
        this.orders.clear();
        this.orders.addAll(orders);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(OrdersAdapter.OrderViewHolder holder, int position) {
        final Context context = holder.itemView.getContext();
        OrdersResponsePOJO.Order order = orders.get(position);
        // The template receives the currency name, order id and email in that order. The result is
        // parsed as HTML below.
        String description = context.getResources().getString(R.string.fragment_orders_description_template, order.getCurrency_name(), order.getId(), order.getEmail());
        // Places the order icon on the right of the number label. The arguments are left, top,
        // right and bottom drawables, where 0 means none.
        holder.orderNumberView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_fk_order, 0);
        holder.orderNumberView.setText(order.getIntid());
        holder.dateView.setText(order.getDate());
        holder.sumView.setText(order.getAmount());


        // Android N and later use the flags form of fromHtml. Older versions have only the
        // deprecated one-argument form, so each branch parses both texts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.descriptionView.setText(Html.fromHtml(description, Html.FROM_HTML_MODE_LEGACY));
            holder.statusView.setText(Html.fromHtml(getStatusHtml(context, order.getStatus()), Html.FROM_HTML_MODE_LEGACY));
        } else {
            @SuppressWarnings("deprecation")
            Spanned descSpanned = Html.fromHtml(description);
            holder.descriptionView.setText(descSpanned);
            @SuppressWarnings("deprecation")
            Spanned statusSpanned = Html.fromHtml(getStatusHtml(context, order.getStatus()));
            holder.statusView.setText(statusSpanned);
        }
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_orders_recyclerview, parent, false);
        return new OrderViewHolder(itemView);
    }

    /**
     * Looks up the five row text views once per inflated row, so binding never searches the layout
     * again.
     */
    class OrderViewHolder extends RecyclerView.ViewHolder {

        final TextView descriptionView;
        final TextView orderNumberView;
        final TextView dateView;
        final TextView sumView;
        final TextView statusView;

        OrderViewHolder(View itemView) {
            super(itemView);
            orderNumberView = (TextView) itemView.findViewById(R.id.fragment_orders_rv_title_order_number);
            descriptionView = (TextView) itemView.findViewById(R.id.fragment_orders_rv_description);
            dateView = (TextView) itemView.findViewById(R.id.fragment_orders_rv_title_date);
            statusView = (TextView) itemView.findViewById(R.id.fragment_orders_rv_tv_status);
            sumView = (TextView) itemView.findViewById(R.id.fragment_orders_rv_sum);
            itemView.requestLayout();
        }
    }
}
