/*
 * Shows FAQ entries as an accordion list in which at most one row shows its answer at a time.
 * expandedPosition holds the index of that row. A tap, handled by a listener that is set while the
 * row is attached, updates the index and rebinds the old and the new expanded rows. Binding then
 * reads the index to set the answer and divider visibility, the activated state and the icon.
 */
package ru.zaltato.zaltato.main.help;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.zaltato.zaltato.R;

public class FaqAdapter extends RecyclerView.Adapter<FaqAdapter.FaqViewHolder> {

    private final List<FaqResponsePOJO.Item> items;
    /**
     * Adapter position of the row last bound as expanded. The click handler rebinds it so that row
     * can collapse. It is -1 until a row is first expanded.
     */
    int previousPosition = -1;
    /**
     * Position of the single expanded row, or -1 when all rows are collapsed.
     */
    int expandedPosition = -1;

    FaqAdapter(List<FaqResponsePOJO.Item> items) {
        this.items = items;
    }


    @Override
    public FaqViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Context context = viewGroup.getContext();
        View v = LayoutInflater.from(context).inflate(R.layout.fragment_help_recyclerview, viewGroup, false);
        return new FaqViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int pos) {
        // Each row id is the hash code of the entry's id string, which must not be null. The
        // fragment turns on stable ids, so these values identify rows across rebinds.
        return items.get(pos).getId().hashCode();
    }

    @Override
    public void onBindViewHolder(FaqViewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        FaqResponsePOJO.Item item = items.get(position);
        // Html.fromHtml with a mode flag exists from API 24, and older devices use the
        // one-argument form. Both render the HTML in the title and the answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.questionView.setText(Html.fromHtml(item.getTitle(), Html.FROM_HTML_MODE_LEGACY));
            holder.answerView.setText(Html.fromHtml(item.getAnswer(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            holder.questionView.setText(Html.fromHtml(item.getTitle()));
            holder.answerView.setText(Html.fromHtml(item.getAnswer()));
        }
        boolean isExpanded = holder.getAdapterPosition() == expandedPosition;
        holder.answerView.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
        // Both dividers copy the answer's visibility, so they appear and vanish with it.
        holder.horizontalDivider.setVisibility(holder.answerView.getVisibility());
        holder.verticalDivider.setVisibility(holder.answerView.getVisibility());
        holder.itemView.setActivated(isExpanded);
        if (isExpanded) {
            previousPosition = holder.getAdapterPosition();
            holder.questionIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_fragment_help_check_hover));
        } else {
            holder.questionIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_fragment_help_check));
        }
    }

    @Override
    public void onViewAttachedToWindow(FaqViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        holder.itemView.setOnClickListener(v -> {
            // Example: row 2 is expanded and row 5 is tapped. expandedPosition becomes 5, row 2 is
            // rebound collapsed and row 5 is rebound expanded. Tapping row 5 again sets -1 and
            // collapses it.
            boolean isExpanded = holder.getAdapterPosition() == expandedPosition;
            expandedPosition = isExpanded ? -1 : holder.getAdapterPosition();
            notifyItemChanged(previousPosition);
            notifyItemChanged(holder.getAdapterPosition());
        });
    }

    @Override
    public void onViewDetachedFromWindow(FaqViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Removing the listener here pairs with setting it on attach, so only rows on screen react
        // to taps.
        holder.itemView.setOnClickListener(null);
    }


    class FaqViewHolder extends RecyclerView.ViewHolder {

        final TextView questionView;
        final TextView answerView;
        final View horizontalDivider;
        final View verticalDivider;
        final ImageView questionIcon;

        FaqViewHolder(View itemView) {
            super(itemView);
            questionView = (TextView) itemView.findViewById(R.id.fragment_help_rv_question_tv);
            answerView = (TextView) itemView.findViewById(R.id.fragment_help_rv_answer_tv);
            horizontalDivider = itemView.findViewById(R.id.fragment_help_horizontal_divider);
            verticalDivider = itemView.findViewById(R.id.fragment_help_vertical_divider);
            questionIcon = (ImageView) itemView.findViewById(R.id.fragment_help_rv_question_ic);
            itemView.requestLayout();
        }
    }

}
