/*
 * Shows featured promoted apps as pager pages, each with a name, a scrollable description, a logo
 * and an install link that logs the choice and opens the app's store details page. Pages have two
 * looks: overlays hidden at full opacity, or upper and lower overlays shown over a layout at 0.6
 * alpha. instantiateItem gives page 0 the first look and every other page the second, tags each
 * page with its position, and keeps the container when page 0 is built. selectPage then finds
 * pages by tag in that container, giving the chosen page the first look and its neighbours the
 * second.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.data.AppConfig;
import app.data.AppHelper;
import app.model.CrossPromotion;
import com.seltavik.cg.carcassonne.R;

import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class FeaturedPagerAdapter extends PagerAdapter
{
    private Context context;
    private ArrayList<CrossPromotion> promoApps;
	/**
	 * Set when page 0 is instantiated. selectPage, dimPage and highlightPage need it set and find
	 * each page in it by the position stored as the page view's tag.
	 */
	private ViewGroup pagerParent;

    public FeaturedPagerAdapter(Context context, ArrayList<CrossPromotion> crossPromoItems) {
        this.context = context;
		new ProgressBar(context,null,android.R.attr.progressBarStyleSmall);
		context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        promoApps = crossPromoItems;
    }

    @Override
    public int getCount() {
        return promoApps.size();
    }

	/**
	 * Example with 5 pages: selectPage(0) changes pages 0 and 1, selectPage(4) changes 4 and 3,
	 * and selectPage(2) changes 2, 1 and 3.
	 */
	public void selectPage(int id){
		dimPage(id);
		if (id == 0) {
			highlightPage(id + 1);
		}else if (id == getCount() - 1){
			highlightPage(id - 1);
		}else{
			highlightPage(id - 1);
			highlightPage(id + 1);
		}
		// Pages are changed in place; since getItemPosition is not overridden, the pager keeps the
		// existing page views on this call.
		notifyDataSetChanged();
	}

	public void dimPage(int id) {
		View pageView = pagerParent.findViewWithTag(id);
		// No view carries this tag when the page is not currently held by the pager or the id is
		// out of range, so nothing happens.
		if (pageView == null) {
			return;
		}
		LinearLayout upper = (LinearLayout) pageView.findViewById(R.id.upperView);
		LinearLayout lower = (LinearLayout) pageView.findViewById(R.id.lowerView);
		LinearLayout main = (LinearLayout) pageView.findViewById(R.id.main_parent1_layout);
		lower.setVisibility(View.GONE);
		upper.setVisibility(View.GONE);
		main.setAlpha(1.0f);
	}

	public void highlightPage(int id) {
		View pageView = pagerParent.findViewWithTag(id);
		if (pageView == null) {
			return;
		}
		LinearLayout upper = (LinearLayout) pageView.findViewById(R.id.upperView);
		LinearLayout lower = (LinearLayout) pageView.findViewById(R.id.lowerView);
		LinearLayout main = (LinearLayout) pageView.findViewById(R.id.main_parent1_layout);
		lower.setVisibility(View.VISIBLE);
		upper.setVisibility(View.VISIBLE);
		main.setAlpha(0.6f);
	}

    @Override
	public Object instantiateItem(final ViewGroup container, final int position) {

		if (position == 0) {
			pagerParent = container;
		}
		View itemView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.crousal_item_new, container, false);
		TextView appName = (TextView) itemView.findViewById(R.id.label_appName);

		TextView appDesc = (TextView) itemView.findViewById(R.id.label_appDesc);
		TextView installCrossProm = (TextView) itemView.findViewById(R.id.installCrosspormotion);
		LinearLayout parentLayout = (LinearLayout) itemView.findViewById(R.id.main_parent1_layout);
		LinearLayout upperView = (LinearLayout) itemView.findViewById(R.id.upperView);
		LinearLayout lowerView = (LinearLayout) itemView.findViewById(R.id.lowerView);

		// Page 0 starts in the dimPage state and every other page in the highlightPage state, so a
		// page rebuilt later returns to this default rather than to the last selection.
		if (position == 0) {
			lowerView.setVisibility(View.GONE);
			upperView.setVisibility(View.GONE);
			parentLayout.setAlpha(1.0f);
		}else{
			lowerView.setVisibility(View.VISIBLE);
			upperView.setVisibility(View.VISIBLE);
			parentLayout.setAlpha(0.6f);
		}

		
		final ImageView imagePath = (ImageView) itemView.findViewById(R.id.image);
		appDesc.setMovementMethod(new ScrollingMovementMethod());
		appName.setMovementMethod(new ScrollingMovementMethod());
		appName.setText(promoApps.get(position).getAppName());
		appDesc.setText(promoApps.get(position).getDescription());
		String imageName = fileNameOf(promoApps.get(position).getImageUrl());
		File filePath = new File(AppConfig.basePath + "category/" + imageName);
		// A stored file under the category folder named after the URL's last segment is preferred;
		// it is loaded without using Picasso's memory cache, so a file replaced on disk is read
		// fresh.
		if (filePath.exists()) {

			Picasso.with(context).load(filePath).resize(200, 200).centerCrop().error(R.drawable.ic_default_image_logo).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(imagePath, new Callback() {
				
				@Override
				public void onError() {
					final ImageView imageView = imagePath;
					imageView.setImageResource(R.drawable.ic_default_image_logo);
					// A failed load shows the default logo and disables the image view; onSuccess
					// enables it again.
					imageView.setEnabled(false);
					
				}
				
				@Override
				public void onSuccess() {
					final ImageView imageView = imagePath;
					imageView.setEnabled(true);
				}
			});

		} else {
			// Spaces in the URL are percent-encoded before loading, e.g. "my app.png" becomes
			// "my%20app.png".
			String rline = promoApps.get(position).getImageUrl().replaceAll(" ", "%20");
			System.out.println("************ URL **************** " + "CrousalAdapterImageDownloaderViaPicasso" + " *************" + rline);
			Picasso.with(context).load(rline).resize(200, 200).centerCrop().error(R.drawable.ic_default_image_logo).into(imagePath, new Callback() {
				
				@Override
				public void onError() {
					final ImageView imageView = imagePath;
					imageView.setImageResource(R.drawable.ic_default_image_logo);
					imageView.setEnabled(false);
				}
				
				@Override
				public void onSuccess() {
					final ImageView imageView = imagePath;
					imageView.setEnabled(true);
				}
			});
		}
		installCrossProm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("market://details?id=" + promoApps.get(position).getPackageName()));
				AppHelper.getInstance(context).logSelectItem("Cross Promotion-Featured Apps App Selected", promoApps.get(position).getAppName());
				context.startActivity(i);

			}
		});

		// This Integer tag is what dimPage and highlightPage look up with findViewWithTag.
		itemView.setTag(position);
		(container).addView(itemView);
		return itemView;
	}

    private String fileNameOf(String path) {
		// With no slash, lastIndexOf gives -1, so the whole path is returned.
		return path.substring(path.lastIndexOf("/") + 1);	
	}

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
		// Any exception during removal, such as a failed cast, is ignored.
		try{
        ((ViewPager) container).removeView((ViewGroup) object);
		}catch(Exception e){
			
		}
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
		// A page matches only the very view returned from instantiateItem.
		return view == ((ViewGroup)object);
    }
}
