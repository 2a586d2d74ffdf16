/*
 * Binds invoice bills to list rows: number, date, amount, description and a status label. The
 * status code becomes HTML with a colored, language-specific word, which Html.fromHtml renders.
 * The fragment creates the adapter once and later pushes new results through updateBills, which
 * refills the same list and redraws every row.
 */
package ru.zaltato.zaltato.main.invoices;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.zaltato.zaltato.R;

public class InvoicesAdapter extends RecyclerView.Adapter<InvoicesAdapter.InvoicesViewHolder> {

    /**
     * Backing list. updateBills clears and refills it in place, so the list passed in must be
     * mutable.
     */
    private List<InvoicesResponsePOJO.Bill> bills;

    InvoicesAdapter(List<InvoicesResponsePOJO.Bill> bills) {
        this.bills = bills;
    }

    @Override
    public InvoicesViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Context context = viewGroup.getContext();
        View v = LayoutInflater.from(context).inflate(R.layout.fragment_orders_recyclerview, viewGroup, false);
        return new InvoicesViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return bills.size();
    }

    public void updateBills(List<InvoicesResponsePOJO.Bill> bills) {
        this.bills.clear();
        this.bills.addAll(bills);
        // notifyDataSetChanged redraws every row because the new list may differ in both size and
        // content.
        notifyDataSetChanged();
    }

    /**
     * Picks the label by the device locale's language: ru selects Russian words, and any other
     * language selects English ones. Known codes become font-tagged HTML. all becomes a space in
     * Russian and an empty string in English. Any other code is returned unchanged and still
     * passes through fromHtml. A null status throws in the switch.
     */
    private String getStatusLabel(Context context, String status) {
        String statusLabel;
        String language = context.getResources().getConfiguration().locale.getLanguage();
        boolean russianLang = language.equals("ru");
        if (russianLang) {
            switch (status) {
                case "new":
                    statusLabel = "<font color=\"#970047\">Новый</font>";
                    break;
                case "send":
                    statusLabel = "<font color=\"#970047\">Отправлен</font>";
                    break;
                case "paid":
                    statusLabel = "<font color=\"#62bb35\">Оплачен</font>";
                    break;
                case "all":
                    statusLabel = " ";
                    break;
                default:
                    statusLabel = status;
            }
        } else {
            switch (status) {
                case "new":
                    statusLabel = "<font color=\"#970047\">New</font>";
                    break;
                case "send":
                    statusLabel = "<font color=\"#970047\">Send</font>";
                    break;
                case "paid":
                    // Example: status paid on an English device gives the word Paid wrapped in a
                    // font tag, and fromHtml renders it in that color.
                    statusLabel = "<font color=\"#62bb35\">Paid</font>";
                    break;
                case "all":
                    statusLabel = "";
                    break;
                default:
                    statusLabel = status;
            }
        }
        return statusLabel;
    }

    @Override
    public void onBindViewHolder(InvoicesViewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        InvoicesResponsePOJO.Bill bill = bills.get(position);
        // Example: a bill id of 42 gives the row title № 42.
        String orderNumber = "№ " + bill.getId();
        // The two branches differ only in the fromHtml overload; the mode flag exists from API 24.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.orderNumberView.setText(orderNumber);
            holder.dateView.setText(bill.getDate());
            holder.sumView.setText(bill.getAmount());
            holder.descriptionView.setText(bill.getDesc());
            holder.statusView.setText(Html.fromHtml(getStatusLabel(context, bill.getStatus()), Html.FROM_HTML_MODE_LEGACY));
        } else {
            holder.orderNumberView.setText(orderNumber);
            holder.dateView.setText(bill.getDate());
            holder.sumView.setText(bill.getAmount());
            holder.descriptionView.setText(bill.getDesc());
            holder.statusView.setText(Html.fromHtml(getStatusLabel(context, bill.getStatus())));
        }
    }

    /**
     * Looks up the five row views once per holder, so binding only has to set text.
     */
    class InvoicesViewHolder extends RecyclerView.ViewHolder {

        final TextView orderNumberView;
        final TextView descriptionView;
        final TextView dateView;
        final TextView statusView;
        final TextView sumView;

        InvoicesViewHolder(View itemView) {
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
