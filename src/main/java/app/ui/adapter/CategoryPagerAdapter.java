/*
 * Supplies one ViewPager page per entry in titles. Each page is a vertical RecyclerView showing,
 * through EventListAdapter, the events that DataProvider returns for that page's title and the
 * sourceType fixed at construction. instantiateItem inflates the page, adds it to the ViewPager
 * and returns the page view itself as its key. That is why isViewFromObject compares by identity
 * and the View-based destroyItem can remove the key directly.
 */
package app.ui.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.seltavik.cg.carcassonne.R;

import app.data.DataProvider;
import app.model.Event;

import java.util.ArrayList;

public class CategoryPagerAdapter extends PagerAdapter {

    /**
     * Gives both the page count and, for each position, the title used as the event lookup key. It
     * must be non-null before the ViewPager asks for getCount.
     */
    private ArrayList<String> titles = null;
    /**
     * Overwritten by every instantiateItem call, so it only points at the list of the most
     * recently built page.
     */
    private RecyclerView recyclerView;
    private int sourceType = 0;

    public CategoryPagerAdapter(ArrayList<String> titles, int sourceType) {
        this.titles = titles;
        this.sourceType = sourceType;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) container.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so it is not attached yet; it is added to the pager
        // explicitly once its list is set up.
        View layout = inflater.inflate(R.layout.event_recycler_view, null);
        Context ctx = container.getContext();
        recyclerView = (RecyclerView) layout.findViewById(R.id.event_cardList);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(layout.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Events are fetched again each time a page is instantiated, for example when a destroyed
        // page scrolls back into range.
        ArrayList<Event> eventList = DataProvider.getInstance().getEvents(titles.get(position).toString(), sourceType);
        recyclerView.setAdapter(new EventListAdapter(eventList));

        ((ViewPager) container).addView(layout, 0);

        return layout;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == ((View) obj);
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        // The base implementation forwards to the View overload below, which removes the page from
        // the pager.
        super.destroyItem(collection, position, view);
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the adapter saves and restores no state with the ViewPager.
        return null;
    }

    @Override
    public void destroyItem(View container, int position, Object view) {
        ((ViewPager) container).removeView((View) view);
    }
}
