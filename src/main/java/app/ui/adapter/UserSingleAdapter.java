/*
 * Lists entries in a RecyclerView, one card per entry showing a star rating, the user name, the
 * description and the time. The rating arrives as a string and is parsed on each bind. The adapter
 * keeps a reference to the caller's list rather than a copy, so changes to that list appear once
 * the adapter is notified.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.RecipeItem;
import com.seltavik.cg.carcassonne.R;

import java.util.ArrayList;

/**
 * An implementation of RecycledView Adapter class to read the list corresponding to the values associated with the keys and insert them into the view
 */

public class UserSingleAdapter extends RecyclerView.Adapter<UserSingleAdapter.UserSingleViewHolder>  {

	private final ArrayList<RecipeItem> entries;
	private LayoutInflater inflater;

	public UserSingleAdapter(Context context, ArrayList<RecipeItem> entries) {
		this.entries = entries;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public void onBindViewHolder(UserSingleViewHolder holder, final int position) {
		// Float.parseFloat throws for a null or non-numeric rating string, e.g. "4.5" gives 4.5
		// but "" fails the bind.
		holder.ratingBar.setRating(Float.parseFloat(entries.get(position).getRating()));
		holder.nameView.setText(entries.get(position).getUserName());
		holder.descView.setText(entries.get(position).getDescription());
		holder.timeView.setText(entries.get(position).getTime());
	}

	@Override
	public UserSingleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView attaches the card itself.
		View entityCardView = inflater.inflate(R.layout.user_single_item, parent, false);

		// Instantiate a ViewHolder with the parent entityCardView and supply this to the parent
		UserSingleViewHolder viewHolder = new UserSingleViewHolder(entityCardView);
		return viewHolder;
	}

	@Override
	public int getItemCount() {
		// The list is read without a null check, so the adapter needs a non-null list.
		int len = entries.size();

		return len;
	}

	public class UserSingleViewHolder extends RecyclerView.ViewHolder {

		TextView nameView, descView, timeView;
		RatingBar ratingBar;
		ImageView imageView;

		public UserSingleViewHolder(View globe) {
			super(globe);
			this.nameView = (TextView) globe.findViewById(R.id.entity_name);
			this.descView = (TextView) globe.findViewById(R.id.entity_desc);
			this.timeView = (TextView) globe.findViewById(R.id.userTime);
			this.ratingBar = (RatingBar) globe.findViewById(R.id.rateBar);
			this.imageView = (ImageView) globe.findViewById(R.id.entity_image);
		}
	}
}
