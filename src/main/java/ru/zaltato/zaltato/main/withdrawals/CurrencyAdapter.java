/*
 * Shows the currencies as a row of icons and lets the user pick at most one. Each currency id
 * becomes a name such as "ic_currency_" plus the id, and the holder reads a field of that name
 * from DrawableIds by reflection to get the icon resource. The picked index is kept in
 * selectedPosition. A tap updates it, reports the currency or null to the CurrencySelectListener,
 * then rebinds every row so each one redraws its background and icon from that index.
 */
package ru.zaltato.zaltato.main.withdrawals;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.util.List;

import ru.zaltato.zaltato.DrawableIds;
import ru.zaltato.zaltato.R;

public class CurrencyAdapter extends RecyclerView.Adapter<CurrencyAdapter.CurrencyViewHolder> {

    /**
     * Changed in place by replaceItems, so the list given to the constructor must accept clear and
     * addAll.
     */
    private List<CurrencyResponsePOJO.Currency> currencies;
    final CurrencySelectListener listener;
    /**
     * Adapter index of the picked row, where -1 means none is picked; replaceItems leaves it
     * unchanged.
     */
    int selectedPosition = -1;

    CurrencyAdapter(List<CurrencyResponsePOJO.Currency> currencies, final CurrencySelectListener listener) {
        this.currencies = currencies;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull final CurrencyViewHolder holder, int position) {

        final Context context = holder.itemView.getContext();
        final CurrencyResponsePOJO.Currency currency = currencies.get(position);

        String drawableName = "ic_currency_" + currency.getId();
        final String hoverDrawableName = drawableName + "_hover";

        int resId = holder.getDrawableResId(drawableName);
        // A currency with no matching field is bound with nothing: no margins are set, and the
        // image, background and click listener a recycled row had are cleared.
        if (resId == 0) {
            holder.icon.setImageDrawable(null);
            holder.icon.setBackground(null);
            holder.icon.setOnClickListener(null);
            return;
        }

        boolean selected = position == selectedPosition;

        holder.itemView.setActivated(selected);

        // Set margins programmatically
        if (position > 0) {
            // Rows after the first get no start margin and 8dp on the other sides, so neighbours
            // stay 8dp apart rather than 16; applyDimension converts dp to pixels, e.g. 8dp at
            // density 2.0 gives 16px.
            ViewGroup.MarginLayoutParams params =
                    (ViewGroup.MarginLayoutParams) holder.icon.getLayoutParams();
            int halfMarginPixelsStart = Math.round(TypedValue
                    .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, context.getResources().getDisplayMetrics()));
            int halfMarginPixelsEnd = Math.round(TypedValue
                    .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics()));

            params.setMargins(halfMarginPixelsStart, halfMarginPixelsEnd, halfMarginPixelsEnd, halfMarginPixelsEnd);
        } else {
            ViewGroup.MarginLayoutParams params =
                    (ViewGroup.MarginLayoutParams) holder.icon.getLayoutParams();
            int marginPixels = Math.round(TypedValue
                    .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics()));

            params.setMargins(marginPixels, marginPixels, marginPixels, marginPixels);
        }

        // With nothing picked, every row shows its normal icon on the not-clicked background. Once
        // a row is picked, only that row keeps its normal icon, on the clicked background, and
        // every other row switches to its "_hover" icon.
        if (selectedPosition < 0) {
            holder.icon.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_wthdrawal_currency_not_clicked));
            holder.icon.setImageDrawable(ContextCompat.getDrawable(context, resId));
        } else {
            if (!selected) {
                holder.icon.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_wthdrawal_currency_not_clicked));
                holder.icon.setImageDrawable(ContextCompat.getDrawable(context, holder.getDrawableResId(hoverDrawableName)));
            } else {
                holder.icon.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_wthdrawal_currency_clicked));
                holder.icon.setImageDrawable(ContextCompat.getDrawable(context, resId));
            }
        }

        // selected is captured at bind time. Tapping the picked row clears the pick and reports
        // null; tapping any other row picks it by its current adapter position. For example, with
        // row 1 picked, tapping row 1 sets -1 and tapping row 2 sets 2.
        holder.icon.setOnClickListener(v -> {
            selectedPosition = selected ? -1 : holder.getAdapterPosition();
            if (selectedPosition >= 0) {
                listener.onCurrencySelected(currency);
            } else {
                listener.onCurrencySelected(null);
            }
            notifyDataSetChanged();
        });

    }

    @Override
    public int getItemCount() {
        return currencies.size();
    }

    @Override
    public long getItemId(int position) {
        // The id's String hash is the stable id that the fragment turns on with setHasStableIds.
        return currencies.get(position).getId().hashCode();
    }

    /**
     * Swaps the contents of the existing list, keeping the same reference, then rebinds every row.
     */
    void replaceItems(List<CurrencyResponsePOJO.Currency> items) {
        currencies.clear();
        currencies.addAll(items);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CurrencyAdapter.CurrencyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_withdrawal_recyclerview, parent, false);
        return new CurrencyAdapter.CurrencyViewHolder(view);
    }

    class CurrencyViewHolder extends RecyclerView.ViewHolder {

        final ImageView icon;

        CurrencyViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.fragment_withdrawal_recyclerview_img);
            itemView.requestLayout();
        }

        /**
         * Reads a field of exactly this name from DrawableIds as an int; for a static field, the
         * argument passed to getInt is ignored. Any exception, such as a missing field, returns 0,
         * which onBindViewHolder treats as no icon.
         */
        int getDrawableResId(String drawableName) {
            try {
                Field idField = DrawableIds.class.getDeclaredField(drawableName);
                return idField.getInt(idField);
            } catch (Exception e) {
                return 0;
            }
        }
    }


}
