package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.data.AppConfig;
import app.model.RecipeItem;
import com.seltavik.cg.activity.BaseActivity;
import com.seltavik.cg.activity.UserActivity;
import com.seltavik.cg.carcassonne.R;

import java.util.ArrayList;

/**
 * An implementation of RecycledView Adapter class to read the list corresponding to the values associated with the keys and insert them into the view
 */

public class UserEntityAdapter extends RecyclerView.Adapter<UserEntityAdapter.UserEntityViewHolder> {

	/**
	 * Held as passed in; must be non-null because getItemCount reads its size directly.
	 */
	private final ArrayList<RecipeItem> entries;


	private LayoutInflater inflater;
	private Context context;


	/**
	 * Constructor
	 * @param entries list of entries to show
	 * @param context Context for the parent adapter class
	 * @param listener unused
	 */

	public UserEntityAdapter(Context context, ArrayList<RecipeItem> entries, final EntityCardAdapter.OnItemClickListener listener) {

		this.entries = entries;
		this.context = context;
		inflater = LayoutInflater.from(context);
		context.getSharedPreferences("myPref", Context.MODE_PRIVATE);

	}

	/**
	 * This function populates the TextFields and loads the image into the ImageView.
	 * @param holder the view holder to fill
	 * @param position Variable used to get a specific entry from the associated dataset.
	 */
	@Override
	public void onBindViewHolder(UserEntityViewHolder holder, final int position) {
		// Set item views based on the data model
		holder.cardView.setOnClickListener(new View.OnClickListener() {
			// context must be a UserActivity, or the click throws ClassCastException.
			@Override
			public void onClick(View view) {
				((UserActivity) context).onReviewClick(position);
			}
		});

		// The rating string must parse as a float, e.g. "3.5" gives three and a half stars. A null
		// rating or one that is not a number throws.
		holder.ratingBar.setRating(Float.parseFloat(entries.get(position).getRating()));
		holder.nameView.setText(entries.get(position).getEntityName());
		// Doubled single quotes become one, e.g. "it''s" shows as "it's".
		holder.descriptionView.setText(entries.get(position).getDescription().replaceAll("''","'"));
		holder.timeView.setText(entries.get(position).getTime());

		// The path is basePath plus the imageSaveLocationPart string plus the file name. context
		// must be a BaseActivity to load it.
		String fileName = entries.get(position).getImageName();
		String imagePath = AppConfig.basePath
				+ context.getResources().getString(
				R.string.imageSaveLocationPart) + fileName;
		((BaseActivity) context).loadImageWithPicasso(context, holder.imageView, fileName, imagePath, false);

	}



	/**
	 * @param parent View group the new view is inflated into
	 * @param viewType unused
	 * @return A holder to be passed to the @OnBindViewHolder
	 */
	@Override
	public UserEntityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View entityCardView = inflater.inflate(R.layout.user_entity_item, parent, false);

		// Instantiate a ViewHolder with the parent entityCardView and supply this to the parent
		UserEntityViewHolder viewHolder = new UserEntityViewHolder(entityCardView);
		return viewHolder;
	}


	/**
	 * Find and return the size of the entry list
	 * @return the size of the list
	 */
	@Override
	public int getItemCount() {
		int len = entries.size();

		return len;
	}

	/**
	 * Holds the views of one entry.
	 */
	public class UserEntityViewHolder extends RecyclerView.ViewHolder {

		TextView nameView, descriptionView, timeView;
		RatingBar ratingBar;
		ImageView imageView;
		LinearLayout detailsLayout;
		CardView cardView;

		public UserEntityViewHolder(View globe) {
			super(globe);

			this.nameView = (TextView) globe.findViewById(R.id.entity_name);
			this.descriptionView = (TextView) globe.findViewById(R.id.entity_description);
			this.timeView = (TextView) globe.findViewById(R.id.entity_time);
			this.ratingBar = (RatingBar) globe.findViewById(R.id.rateBar);
			this.imageView = (ImageView) globe.findViewById(R.id.entity_image);
			this.detailsLayout = (LinearLayout) globe.findViewById(R.id.ll_entity_details);
			this.cardView = (CardView) globe.findViewById(R.id.card_view);

		}
	}
}
