/*
 * Pages through a list of country titles, one page each. Every page inflates a vertical
 * RecyclerView filled by an OutlookAdapter with the titles, descriptions and colours that
 * DataProvider returns for that page's title. Each page view is its own key object, and no state
 * is saved between instances.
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
import app.model.CountryDetails;

import java.util.ArrayList;

public class OutlookPagerAdapter extends PagerAdapter {

    /**
     * Each title is both the tab label and the lookup key passed to DataProvider.
     */
    private ArrayList<String> titles = null;
	private CountryDetails outlookItem;
	/**
	 * These fields are overwritten on every instantiateItem, so they only ever hold the last page
	 * built.
	 */
	private RecyclerView recyclerView;

	public OutlookPagerAdapter(
			ArrayList<String> titles) {
		this.titles = titles;
	}

	/**
	 * PagerAdapter's default destroyItem(ViewGroup, ...) calls this View overload, which removes
	 * the page view that instantiateItem returned.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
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
		LayoutInflater inflater = (LayoutInflater)container.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no root and added to the pager below.
		View outlookScreen = inflater.inflate(R.layout.outlook_recycler_view, null);
		recyclerView = outlookScreen.findViewById(R.id.outlook_cardList);
		recyclerView.setHasFixedSize(true);
		LinearLayoutManager llm = new LinearLayoutManager(outlookScreen.getContext());
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(llm);
		// A null detail for the title would throw on the next line when getTitles is called.
		outlookItem = DataProvider.getInstance().getCountryDetail(titles.get(position));
		OutlookAdapter adapter = new OutlookAdapter(outlookItem.getTitles(), outlookItem.getDescriptions(), outlookItem.getColors());
		recyclerView.setAdapter(adapter);
		((ViewPager) container).addView(outlookScreen, 0);
		// The page view itself is the key object, matched by identity in isViewFromObject.
		return outlookScreen;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((View) object);
	}

	@Override
	public Parcelable saveState() {
		// Nothing is saved, so pages are rebuilt from titles after a restore.
		return null;
	}
}
