/*
 * Backs the event list on each CategoryPagerAdapter page. Each row shows an Event's title and
 * detail text on a card whose background alternates between two colours.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.carcassonne.R;
import com.seltavik.cg.widgets.CircleButton;

import app.model.Event;

import java.util.List;

public class EventListAdapter extends RecyclerView.Adapter<EventListAdapter.EventViewHolder> {

    /**
     * Kept by reference, and both getItemCount and binding read it directly, so it must not be
     * null.
     */
    private List<Event> events;

    public EventListAdapter(List<Event> events) {
        this.events = events;
    }

    @Override
    public void onBindViewHolder(EventViewHolder holder, int position) {
        Event event = events.get(position);
        holder.titleView.setText(event.getTitle());
        holder.detailView.setText(event.getDetail());


        // Even rows use event_listcolor1 and odd rows event_listcolor2, so rows 0, 1, 2 get
        // colours 1, 2, 1. The colour is set on every bind because holders are reused across
        // positions.
        if (position % 2 == 1) {
            holder.card.setBackgroundResource(R.color.event_listcolor2);
        } else {
            holder.card.setBackgroundResource(R.color.event_listcolor1);
        }

    }

    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.historical_cardlayout, parent, false);
        EventViewHolder holder = new EventViewHolder(view);
        return holder;

    }

    @Override
    public int getItemCount() {
        return events.size();
    }


    public class EventViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private CardView card;
        private CircleButton dotButton;
        private TextView detailView;

        EventViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.event_title);
            card = (CardView) itemView.findViewById(R.id.card_view);
            dotButton = (CircleButton) itemView.findViewById(R.id.circle_dot);
            detailView = (TextView) itemView.findViewById(R.id.event_detailtext);
        }

    }
}
