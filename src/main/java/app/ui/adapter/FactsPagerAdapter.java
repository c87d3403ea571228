/*
 * Builds a ViewPager with one page per title. instantiateItem inflates a vertical RecyclerView,
 * fetches that title's facts from DataProvider, shows them through a FactsAdapter and adds the
 * page to the pager. Page removal goes through the ViewGroup overload of destroyItem, which the
 * library routes to the View overload that detaches the page.
 */
package app.ui.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.PagerAdapter;

import com.seltavik.cg.carcassonne.R;

import app.data.DataProvider;
import app.model.Fact;

import java.util.ArrayList;

public class FactsPagerAdapter extends PagerAdapter {

    /**
     * Both fields hold only the page instantiated most recently; each call to instantiateItem
     * overwrites them.
     */
    private RecyclerView factsList;
    private ArrayList<Fact> currentFacts;
    private ArrayList<String> titles = null;

    public FactsPagerAdapter(ArrayList<String> titles) {
        this.titles = titles;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View)object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are matched by identity because instantiateItem returns the inflated page view
        // itself as the key object.
        return view==((View)object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater)container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view =inflater.inflate(R.layout.facts_recycler_view, null);
        factsList = (RecyclerView) view.findViewById(R.id.fact_cardList);
        factsList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(view.getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        factsList.setLayoutManager(llm);
        // The title at this position selects which facts the page shows, so titles and pages line
        // up one to one.
        currentFacts = DataProvider.getInstance().getFacts(titles.get(position), true);
        FactsAdapter fa = new FactsAdapter(currentFacts);

        factsList.setAdapter(fa);
        ((ViewPager)container).addView(view,0);
        return view;
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

}
