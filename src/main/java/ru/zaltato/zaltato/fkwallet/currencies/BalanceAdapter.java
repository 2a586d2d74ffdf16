/*
 * Shows a wallet's balance as a fixed list of eight currency strings in a RecyclerView, one cell
 * per currency. The constructor copies the values out of the balance data in a set order. Each
 * bind writes one string into a cell and picks the cell's background by its position, so
 * neighbouring cells in the fragment's two-column grid look different.
 */
package ru.zaltato.zaltato.fkwallet.currencies;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.zaltato.zaltato.R;
import ru.zaltato.zaltato.fkwallet.FKWalletBalancePOJO;

public class BalanceAdapter extends RecyclerView.Adapter<BalanceAdapter.BalanceViewHolder> {

    private final ArrayList<String> items;

    /**
     * Order here is display order: RUR, USD, EUR, UAH, KZT, BTC, LTC, ETH. Position 0 is RUR and
     * position 7 is ETH, and the list never changes after construction.
     */
    BalanceAdapter(FKWalletBalancePOJO.Data balance) {

        items = new ArrayList<>();
        items.add(balance.getRUR());
        items.add(balance.getUSD());
        items.add(balance.getEUR());
        items.add(balance.getUAH());
        items.add(balance.getKZT());
        items.add(balance.getBTC());
        items.add(balance.getLTC());
        items.add(balance.getETH());

    }

    class BalanceViewHolder extends RecyclerView.ViewHolder {
        final TextView valueText;

        BalanceViewHolder(View view) {
            super(view);

            valueText = view.findViewById(R.id.fragment_currencies_balance_rv_tv);
            view.requestLayout();
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(BalanceViewHolder holder, int position) {

        Context context = holder.itemView.getContext();
        String text = items.get(position);
        holder.valueText.setText(text);
        holder.valueText.setSelected(true);

        // Alternate the background between neighbouring cells
        Resources resources = context.getResources();
        // In the fragment's two-column grid, even positions fall in the left column: position 0
        // (RUR) gets the left-cell drawable and position 1 (USD) gets the other one.
        if (position % 2 == 0) {
            holder.valueText.setBackground(resources.getDrawable(R.drawable.bg_navigation_right_header_balance_left));
        } else {
            holder.valueText.setBackground(resources.getDrawable(R.drawable.bg_navigation_right_header_balance));
        }

    }

    @Override
    public BalanceAdapter.BalanceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_currencies_balance_recyclerview, parent, false);

        return new BalanceViewHolder(view);
    }
}
