/*
 * Shows reviews held as RecipeItem records. Each row gives the reviewer's name, a star rating, the
 * review time, the description and an avatar that Picasso loads and cropToCircle cuts to a circle.
 * Rows whose name is missing, empty or "Guest" in any case display "Guest" and have their
 * description masked. The name colour is fixed per holder at creation from the app-wide default
 * night mode. It reads colours through the adapter's context, which the constructor sets before
 * any holder can be created.
 */
package app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.carcassonne.R;

import app.model.RecipeItem;

import java.util.ArrayList;

public class ReviewAdapter extends RecyclerView.Adapter<ReviewAdapter.ReviewViewHolder>{

    private final ArrayList<RecipeItem> reviews;
    private LayoutInflater inflater;
    private Context context;
    private Activity activity;




    public class ReviewViewHolder extends RecyclerView.ViewHolder {
        ImageView userImageView;
        TextView userNameView;
        TextView reviewTimeView;
        TextView descriptionView;
        RatingBar ratingBar;

        public ReviewViewHolder(View itemView) {
            super(itemView);
            userNameView = itemView
                    .findViewById(R.id.user_name);
            reviewTimeView = itemView.findViewById(R.id.review_time);
            descriptionView = itemView
                    .findViewById(R.id.review_description);
            ratingBar = itemView
                    .findViewById(R.id.review_rateBar);
            userImageView = itemView.findViewById(R.id.user_image);
            // Only the explicit yes and no night modes set a colour. Any other default mode, such
            // as following the system, keeps the layout's colour.
            if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES){
                    userNameView
                            .setTextColor(context.getResources().getColor(R.color.white));

                }
                else if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_NO)
                {
                    userNameView.setTextColor(context.getResources().getColor(R.color.black));

                }
            }
        }


    public ReviewAdapter(Context context, ArrayList<RecipeItem> data, Activity activity) {
        this.reviews = data;
        this.context = context;
        this.activity = activity;
        inflater = LayoutInflater.from(context);
    }

    /**
     * The output is always a width-by-width square, and the whole source is scaled into it, so a
     * non-square bitmap is stretched or squeezed vertically. Example: a 100 by 150 bitmap gives a
     * 100 by 100 output clipped to a circle centred at 49.5 with radius 50.
     */
    public Bitmap cropToCircle(Bitmap bitmap) {
        // generate the bitmap where we will write to
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getWidth(), Bitmap.Config.ARGB_8888);

        // generate the canvas where we paint
        Canvas canvas = new Canvas(output);

        Path clippingPath = new Path();

        //-1 in order to make the bitmap fully visible
        clippingPath.addCircle((bitmap.getWidth() - 1) / 2.0f, (bitmap.getWidth() - 1) / 2.0f,
                (float) (Math.min(bitmap.getWidth(), bitmap.getWidth()) / 2.0f), Path.Direction.CCW);
        // Clipping before drawing leaves every pixel outside the circle at the new ARGB_8888
        // bitmap's initial transparent value.
        canvas.clipPath(clippingPath);

        // paint the bitmap on the circle
        canvas.drawBitmap(bitmap,
                new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new Rect(0, 0, bitmap.getWidth(), bitmap.getWidth()),
                null);
        return output;
    }

    @Override
    public void onBindViewHolder(final ReviewViewHolder holder, int position) {
        String name = reviews.get(position).getUserName();
        if (name == null || name.isEmpty()) {
            name = "Guest";
        }
        holder.userNameView.setText(name);
        // The rating string must parse as a float, because Float.parseFloat throws on null or
        // non-numeric text.
        holder.ratingBar.setRating(Float.parseFloat(reviews.get(position).getRating()));
        holder.reviewTimeView.setText(reviews.get(position).getReviewTime());
        // A reviewer actually named "guest", in any case, is treated the same as a missing name. A
        // null description is not equal to "", so it also shows "...".
        if (name.equalsIgnoreCase("Guest")){
            if(!"".equals(reviews.get(position).getDescription()))
                holder.descriptionView.setText("...");
            else
                holder.descriptionView.setText("");
        }else {
            holder.descriptionView.setText(reviews.get(position).getDescription());
        }

        // Loads into a Target rather than straight into the ImageView so the bitmap can be cropped
        // before display. Both the placeholder stage and a failure show user_default.
        com.squareup.picasso.Picasso.with(context)
                .load(reviews.get(position).getUserImageUrl())
                .into(new com.squareup.picasso.Target() {

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        holder.userImageView.setImageResource(R.drawable.user_default);
                        holder.userImageView.setEnabled(false);

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                        holder.userImageView.setImageResource(R.drawable.user_default);
                        // The avatar is disabled while loading or after a failure, and the success
                        // callback does not re-enable it.
                        holder.userImageView.setEnabled(false);
                    }

                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, com.squareup.picasso.Picasso.LoadedFrom from) {
                        holder.userImageView.setImageBitmap(cropToCircle(bitmap));

                    }
                });

    }

    @Override
    public ReviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.users_entity_reviews, parent, false);
        ReviewViewHolder holder = new ReviewViewHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        return reviews.size();
    }
}
