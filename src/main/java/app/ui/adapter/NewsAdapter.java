/*
 * Binds a list of EventItem objects to news_cardlayout cards through NewsViewHolder. Each bind
 * sets the title, date and detail text, attaches a tap handler and picks one of two alternating
 * card backgrounds.
 */
package app.ui.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.carcassonne.R;

import androidx.browser.customtabs.CustomTabsIntent;

import app.model.EventItem;

import java.util.List;

/**
 * Lists news events in cards; tapping a card opens its URL using the CustomTabsIntent.Builder.
 */
public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder> {

    /**
     * The list is stored by reference, so changes made to it by the caller appear after the
     * adapter is notified.
     */
    private List<EventItem> items;

    public NewsAdapter(List<EventItem> items, String imageDir) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(NewsViewHolder holder, int position) {
        EventItem item = items.get(position);
        holder.titleView.setText(item.getTitle());
        holder.dateView.setText(item.getDate());
        holder.detailView.setText(item.getDetail());
        // The listener is set again on every bind because holders are recycled between positions.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                // The tab's main and secondary toolbars both use the title_bg colour.
                builder.setToolbarColor(ContextCompat.getColor(v.getContext(), R.color.title_bg));
                builder.setSecondaryToolbarColor(ContextCompat.getColor(v.getContext(), R.color.title_bg));
                builder.setShowTitle(true);
                CustomTabsIntent chromeTab = builder.build();
                // Uses the position captured at bind time, so it opens the URL of whatever item is
                // at that index when tapped; an unparseable or null URL reaches Uri.parse
                // unchanged.
                chromeTab.launchUrl(v.getContext(), Uri.parse(items.get(position).getUrl()));
            }
        });
        // Even and odd rows alternate: positions 0, 2, 4 use event_listcolor1 and positions 1, 3,
        // 5 use event_listcolor2.
        if (position % 2 == 1) {
            holder.cardView.setBackgroundResource(R.color.event_listcolor2);
        } else
            holder.cardView.setBackgroundResource(R.color.event_listcolor1);
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Passing the parent with false applies its layout params and leaves attaching to
        // RecyclerView.
        View view = layoutInflater.inflate(R.layout.news_cardlayout, parent, false);
        return new NewsViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class NewsViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView, dateView, detailView;
        private CardView cardView;

        NewsViewHolder(View v) {
            super(v);
            titleView = v.findViewById(R.id.event_title);
            dateView = v.findViewById(R.id.event_date);
            detailView = v.findViewById(R.id.event_detailtext);
            cardView = v.findViewById(R.id.card_view);
        }
    }

}
