/*
 * Pages through promotion categories, one page per title, each page a grid of app cards. For each
 * page, instantiateItem fetches that title's promotions from a new DataProvider and hands them to
 * an AllAppsAdapter sized by the card base size. It lays the cards out with itemsPerRow columns.
 * The titles list also supplies the page count and the page titles.
 */
package app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.data.DataProvider;
import app.model.CrossPromotion;
import com.seltavik.cg.carcassonne.R;

import java.util.ArrayList;

public class CrossPromoAdapter extends PagerAdapter 
{
	private ArrayList<String> titles = null;
	/**
	 * Refers only to the most recently instantiated page's list; each new page overwrites it.
	 */
	private RecyclerView recyclerView;
	private int itemsPerRow;
	private Activity activity;
	private int cardBaseSize;
	public CrossPromoAdapter(Activity activity,ArrayList<String> titleList, int itemsPerRow, int cardBaseSize)
	{
		titles = titleList;
		this.itemsPerRow = itemsPerRow;
		this.activity =activity;
		this.cardBaseSize = cardBaseSize;
	}

	@Override
	public void destroyItem(View container, int position, Object object) 
	{
		((ViewPager) container).removeView((View)object);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

		// The library's ViewGroup overload forwards to the View overload above, so the page is
		// actually removed from the pager there.
		super.destroyItem(container, position, object);
	}
	
	@Override
	public int getCount() 
	{
		return titles.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) 
	{
		return view == ((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) 
	{
        View recyclerViewParent  = ((LayoutInflater) container.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.crousal_recycler_view, null);

		container.getContext();
		recyclerView = (RecyclerView) recyclerViewParent.findViewById(R.id.event_cardList) ;
        recyclerView.setHasFixedSize(true);
		// Promotions are fetched each time a page is built, so a page rebuilt after destroyItem
		// queries the provider again.
		ArrayList<CrossPromotion> crossUrl = new DataProvider(true).getCrossPromotions(0, titles.get(position)); 
		AllAppsAdapter adapter = new AllAppsAdapter(crossUrl, activity,cardBaseSize);
		GridLayoutManager spanManager = new GridLayoutManager(activity,itemsPerRow);
		recyclerView.setLayoutManager(spanManager);
		recyclerView.setAdapter(adapter);

        ((ViewPager) container).addView(recyclerViewParent, 0);

		
		return recyclerViewParent;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		
		return titles.get(position);
	}
	
	@Override
	public Parcelable saveState() {
		// Returning null means the pager saves no adapter state.
		return null;
	}
}
