/*
 * Shows promoted apps as cards in a RecyclerView, each card with the app name and a logo. The logo
 * comes from a file already stored under the base path's category folder when one exists, and
 * otherwise from the app's image URL, with a default logo while loading or on failure. Tapping a
 * card logs the selection and opens the store details page for the app's package through a market:
 * URI. Card height and width are derived from the base size passed to the constructor.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.AppConfig;
import app.data.AppHelper;
import app.model.CrossPromotion;
import com.seltavik.cg.carcassonne.R;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class AllAppsAdapter extends RecyclerView.Adapter<AllAppsAdapter.AllAppsViewHolder> {

	private final ArrayList<CrossPromotion> apps;
	private LayoutInflater inflater;
	private int cardBaseSize;
	private Context context;

	public AllAppsAdapter(ArrayList<CrossPromotion> apps, Context context, int cardBaseSize) {
        this.apps = apps;
        this.context = context;
		
		inflater = LayoutInflater.from(context);
		this.cardBaseSize = cardBaseSize;
	}
	
	@Override
	public void onBindViewHolder(final AllAppsViewHolder holder, final int position) {
		// Set item views based on the data model
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The position was captured at bind time, so a tap reads the app at the index this
				// holder was last bound to.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("market://details?id=" + apps.get(position).getPackageName()));
				AppHelper.getInstance(context).logSelectItem("Cross Promotion-All Apps App Selected", apps.get(position).getAppName());
				context.startActivity(i);
			}
		});
		// Guards against a position past the end of the list; the sizing below still runs for such
		// a holder.
		if (position < apps.size()) {
			try {
				loadAppImage(holder.imageView, position);

			} catch (Exception e) {
				e.printStackTrace();
				// If loading throws, for example from a null image URL reaching fileNameOf, the
				// card falls back to the default logo instead of failing the bind.
				holder.imageView.setImageResource(R.drawable.ic_default_image_logo);
			}

			holder.nameView.setText(apps.get(position).getAppName());
		}
		// Both size changes go to the card layout's params: with a base size of 200 the card
		// becomes 300 high and 190 wide.
		ViewGroup.LayoutParams imageViewLayoutParam = holder.cardLayout.getLayoutParams();
		imageViewLayoutParam.height = (int)(cardBaseSize *1.5);
		ViewGroup.LayoutParams cardLayoutParam = holder.cardLayout.getLayoutParams();
		cardLayoutParam.width = (int)(cardBaseSize *0.95);
	}

	@Override
	public AllAppsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the layout file for showing entity card
        View categoryCardView = inflater.inflate(R.layout.crousal_all_apps_card_item, parent, false);
		
        // Instantiate a ViewHolder with the parent categoryCardView and supply this to the parent
        AllAppsViewHolder viewHolder = new AllAppsViewHolder(categoryCardView);
        return viewHolder;
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty.
		if (apps != null) {
			return apps.size();
		}
		return 0;
	}

	public class AllAppsViewHolder extends RecyclerView.ViewHolder {
		public TextView nameView;
		public View cardLayout;
		public ImageView imageView;
		public AllAppsViewHolder(View globe) {
			super(globe);
			nameView = (TextView) globe.findViewById(R.id.crousalEntity_name);
			cardLayout = (View)globe.findViewById(R.id.crousalLayout);
			// Measuring with 0,0 (unspecified width and height) sizes the card to its content
			// once, when the holder is created.
			cardLayout.measure(0,0);
			imageView = (ImageView) globe.findViewById(R.id.crousalEntity_image);
		}
	}
	private void loadAppImage(ImageView imageView, int position) {

		String imageName = fileNameOf(apps.get(position).getImageUrl());
		// A file under the category folder with the same name as the URL's last segment is loaded
		// instead of fetching over the network.
		File filePath = new File(AppConfig.basePath + "category/" + imageName);
		if (filePath.exists()) {
			Picasso.with(context).load(filePath).placeholder(R.drawable.ic_default_image_logo).error(R.drawable.ic_default_image_logo).into(imageView);
		} else {
			Picasso.with(context).load(apps.get(position).getImageUrl()).placeholder(R.drawable.ic_default_image_logo).error(R.drawable.ic_default_image_logo).into(imageView);
		}
	}
	private String fileNameOf(String path) {
		// Returns the part after the last slash, e.g. "a/b/logo.png" gives "logo.png"; with no
		// slash lastIndexOf is -1, so the whole string is returned.
		return path.substring(path.lastIndexOf("/") + 1);
	}
}
