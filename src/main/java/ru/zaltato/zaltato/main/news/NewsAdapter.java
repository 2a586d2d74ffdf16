/*
 * Binds a list of news items to a RecyclerView. Each row renders its title and body from HTML,
 * shows a reformatted date and has a read-more icon that opens the item's web page in a browser.
 * The click listener is set when a holder is attached to the window and cleared when it is
 * detached, so it stays tied to the item currently shown.
 */
package ru.zaltato.zaltato.main.news;

import android.content.Context;
import android.content.Intent;
import android.graphics.text.LineBreaker;
import android.net.Uri;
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

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder> {

    /**
     * The list is kept by reference, not copied; the item count, ids and bound data all read it
     * directly.
     */
    private final List<NewsResponsePOJO.News> news;

    NewsAdapter(List<NewsResponsePOJO.News> news) {
        this.news = news;
    }

    @Override
    public int getItemCount() {
        return news.size();
    }

    @Override
    public long getItemId(int i) {
        // Ids come from the hash of the item's id string, which backs the stable ids the fragment
        // turns on with setHasStableIds(true).
        return news.get(i).getId().hashCode();
    }

    @Override
    public void onViewAttachedToWindow(NewsViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        final Context context = holder.itemView.getContext();
        // The link is built from the item at the holder's adapter position at attach time, with
        // that item's id appended as the query value.
        final String url_forum = "https://www.merchant-portal.example/news.php?id=" + news.get(holder.getAdapterPosition()).getId();
        holder.readMoreView.setOnClickListener(view -> {
            Intent intent =
                    new Intent(Intent.ACTION_VIEW, Uri.parse(url_forum));
            // startActivity runs only when some installed activity can handle the view intent;
            // otherwise the tap does nothing.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            }
        });
    }

    @Override
    public void onBindViewHolder(NewsViewHolder holder, int position) {
        NewsResponsePOJO.News news = this.news.get(position);

        // From Android N the two-argument fromHtml with legacy mode is used; older versions fall
        // back to the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.titleView.setText(Html.fromHtml(news.getTitle(), Html.FROM_HTML_MODE_LEGACY));
            holder.bodyView.setText(Html.fromHtml(news.getText(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            holder.titleView.setText(Html.fromHtml(news.getTitle()));
            holder.bodyView.setText(Html.fromHtml(news.getText()));
        }
        // Inter-word justification of the title needs API 26 (Android O), so older devices keep
        // the default alignment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            holder.titleView.setJustificationMode(LineBreaker.JUSTIFICATION_MODE_INTER_WORD);
        }
        holder.dateView.setText(news.getDate());
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.fragment_news_recyclerview, viewGroup, false);
        return new NewsViewHolder(view);
    }

    @Override
    public void onViewDetachedFromWindow(NewsViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Removes the listener set in onViewAttachedToWindow so a recycled holder never opens an earlier item's link.
        holder.readMoreView.setOnClickListener(null);
    }

    class NewsViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final TextView bodyView;
        final TextView dateView;
        final ImageView readMoreView;

        NewsViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.fragment_news_rv_title_tv);
            bodyView = itemView.findViewById(R.id.fragment_news_rv_body_tv);
            dateView = itemView.findViewById(R.id.fragment_news_date);
            readMoreView = itemView.findViewById(R.id.fragment_news_rv_read_more_iv);
            itemView.requestLayout();
        }
    }
}
