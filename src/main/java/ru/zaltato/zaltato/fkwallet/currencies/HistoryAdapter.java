/*
 * Lists cash-out history entries, one card per entry showing the id, date, amount, description and
 * a colored status. Bind reads each entry through the model's getters, so missing fields arrive as
 * empty text, then renders the description and status as HTML. The status markup comes from
 * getStatusHtml, which picks the label language from the device locale.
 */
package ru.zaltato.zaltato.fkwallet.currencies;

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

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {

    class HistoryViewHolder extends RecyclerView.ViewHolder {
        final TextView idText;
        final TextView amountText;
        final TextView descriptionText;
        final TextView dateText;
        final TextView statusText;

        HistoryViewHolder(View view) {
            super(view);

            idText = view.findViewById(R.id.fragment_currencies_history_rv_title_application_number);
            amountText = view.findViewById(R.id.fragment_currencies_history_rv_tv_amount);
            descriptionText = view.findViewById(R.id.fragment_currencies_history_rv_description);
            dateText = view.findViewById(R.id.fragment_currencies_history_rv_title_date);
            statusText = view.findViewById(R.id.fragment_currencies_history_rv_tv_status);
            view.requestLayout();
        }

    }

    /**
     * The same list object the fragment passed in. setItems empties and refills it in place rather
     * than swapping the reference.
     */
    private List<CashoutHistoryResponsePOJO.Data> history;

    HistoryAdapter(List<CashoutHistoryResponsePOJO.Data> data) {
        history = data;
    }

    @Override
    public int getItemCount() {
        return history.size();
    }

    void setItems(List<CashoutHistoryResponsePOJO.Data> data) {
        history.clear();
        history.addAll(data);
        // Redraws every row, since the whole list may have changed.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {

        Context context = holder.itemView.getContext();
        CashoutHistoryResponsePOJO.Data item = history.get(position);
        holder.idText.setText(item.getId());
        holder.idText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_fragment_currencies_history_application, 0);
        holder.dateText.setText(item.getDate());
        // The amount fills a placeholder in a string resource template.
        holder.amountText.setText(context.getResources().getString(R.string.fragment_currencies_amount_template, item.getAmount()));
        // API 24 and up uses the fromHtml overload that takes a mode flag; older versions only
        // have the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.descriptionText.setText(Html.fromHtml(item.getDesc(), Html.FROM_HTML_MODE_LEGACY));
            holder.statusText.setText(Html.fromHtml(getStatusHtml(context, item.getStatus()), Html.FROM_HTML_MODE_LEGACY));
        } else {
            holder.descriptionText.setText(Html.fromHtml(item.getDesc()));
            holder.statusText.setText(Html.fromHtml(getStatusHtml(context, item.getStatus())));
        }

    }

    @Override
    public HistoryAdapter.HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_currencies_history_recyclerview, parent, false);

        return new HistoryViewHolder(view);
    }

    /**
     * Wraps a status in a font tag with a color. On a Russian locale the three known statuses keep
     * their text, and on any other locale they are replaced by English labels. The completed
     * status gets its own color and the others share one. An unknown status is wrapped as given in
     * both branches. value is never null here, because the model's getStatus turns null into an
     * empty string, which yields an empty font tag.
     */
    private String getStatusHtml(Context context, String value) {
        // Configuration.locale is the device's primary locale, and only its language code is
        // compared.
        String language = context.getResources().getConfiguration().locale.getLanguage();
        if (language.equals("ru")) { // Russian status labels
            switch (value) {
                case "Завершена":
                    value = "<font color=\"#9d0aff\">Завершена</font>";
                    break;
                case "Отменена":
                    value = "<font color=\"#4464ff\">Отменена</font>";
                    break;
                case "Новая":
                    value = "<font color=\"#4464ff\">Новая</font>";
                    break;
                default:
                    value = "<font color=\"#4464ff\">" + value + "</font>";
                    break;
            }
        } else { // English status labels
            switch (value) {
                case "Завершена":
                    value = "<font color=\"#9d0aff\">Completed</font>";
                    break;
                case "Отменена":
                    value = "<font color=\"#4464ff\">Cancelled</font>";
                    break;
                case "Новая":
                    value = "<font color=\"#4464ff\">New</font>";
                    break;
                default:
                    value = "<font color=\"#4464ff\">" + value + "</font>";
                    break;
            }
        }
        return value;
    }
}
