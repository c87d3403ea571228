package app.ui.adapter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.data.AppConfig;
import app.data.AppHelper;
import app.model.Entity;
import com.seltavik.cg.activity.BaseActivity;
import com.seltavik.cg.carcassonne.R;

import java.util.ArrayList;

/**
 * An implementation of RecycledView Adapter class to read the list corresponding to the values associated with the keys and insert them into the view
 */
public class CategoryCardAdapter extends RecyclerView.Adapter<CategoryCardAdapter.CategoryViewHolder> {

    /**
     * Held as passed in, not copied; decrementCount changes the entries of this same list.
     */
    private final ArrayList<Entity> categories;
    private LayoutInflater inflater;
    private EntityCardAdapter.OnItemClickListener clickListener;
    private int cardBaseSize;
    private boolean showCounts;
    private Context context;
    /**
     * Set by decrementCount and read once by the next bind that animates. A card whose count is 12
     * after lowering by 3 animates from 15 down to 12.
     */
    private int animationDelta=0;
    /**
     * Cleared by the first bind that reaches the count animation, so each decrementCount call
     * gives one animation at most.
     */
    private boolean pendingCountAnimation;

    /**
     * class constructor
     * @param categoryList list of categories
     * @param ctx Context for the parent adapter class
     * @param clickListButton onClickListener for the Adapter class
     * @param cardBaseSize basic card size so that all cards are relative
     * @param showCounts setting to control when the counts of the category cards are to be shown
     */

    public CategoryCardAdapter(ArrayList<Entity> categoryList, Context ctx, EntityCardAdapter.OnItemClickListener clickListButton, int cardBaseSize, boolean showCounts) {
       this.categories= categoryList;
        this.context = ctx;
        this.showCounts = showCounts;
        inflater = LayoutInflater.from(ctx);
        this.clickListener = clickListButton;
        this.cardBaseSize = cardBaseSize;
    }

    /**
     * This function animates the count shown on a category card from one value to another while pulsing the view
     * @param initialValue the value the animation starts from
     * @param finalValue the value the animation ends at
     * @param countView the TextView where the count is to be shown
     */
    private void animateCount(int initialValue, int finalValue, final TextView countView) {
        // Counts from initialValue to finalValue over 1500 ms. With 15 and 12 the text goes "+15",
        // "+14", "+13", "+12".
        ValueAnimator valueAnimator = ValueAnimator.ofInt(initialValue, finalValue);
        valueAnimator.setDuration(1500);
        final ObjectAnimator objectAnimator_X = ObjectAnimator.ofFloat(countView, View.SCALE_X, 1f, 0.3f, 1f);
        objectAnimator_X.setDuration(1500);
        // The pulse repeats without end. Only onAnimationEnd of the count animator stops it, so
        // both animators have to be started together.
        objectAnimator_X.setRepeatCount(ValueAnimator.INFINITE);
        objectAnimator_X.start();

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                countView.setText("+" + valueAnimator.getAnimatedValue().toString());
            }
        });

        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Placeholder until the first update listener call replaces it with "+value".
                countView.setText("...");
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Ends the infinite scale pulse, which leaves the view at its last keyframe scale
                // of 1.
                objectAnimator_X.end();

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        valueAnimator.start();
    }

    /**
     * This function loads the category image into the given ImageView
     * @param imageView The ImageView where the image is to be shown
     * @param position index of the category in the list
     */
    private void loadCategoryImage(ImageView imageView,int position){
        // Images are read from the "category/" folder under AppConfig.basePath, named by the
        // entity's image name.
        String fileName = categories.get(position).getImageName();
        String imagePath =AppConfig.basePath + "category/" + categories.get(position).getImageName() ;
        ((BaseActivity)context).loadImageWithPicasso(context,imageView,fileName,imagePath,false);
    }

    /**
     * This function inserts the data from the dataset to the required textviews/ImageViews in the view.
     * @param holder the view holder to fill
     * @param position Variable used to get a specific category from the associated dataset.
     */
    @Override
    public void onBindViewHolder(final CategoryViewHolder holder, final int position) {
        // Set item views based on the data model
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the position captured at bind time, not the holder's current adapter
                // position.
                clickListener.onItemClick(view, position);
            }
        });

        // Only fills the views when the position has an entry. The card height below is set either
        // way.
        if (position < categories.size()) {
            // on failure the image load is tried once more
            try {
                loadCategoryImage(holder.imageView,position);

            } catch (Exception e) {
                e.printStackTrace();
                loadCategoryImage(holder.imageView,position);
            }

            //Name associated with each category being written to the textView
            try {
                holder.nameView.setText(AppHelper.capitalizeWords(categories.get(position).getName()));
            } catch (Exception mE) {
                mE.printStackTrace();
            }

            //if the counts are to be shown, 'New' is displayed for new categories and '+count' for counts of 10 or more; otherwise the count is hidden.
            if (showCounts) {
                // "New" takes precedence over the count. A new category never shows its number.
                if (categories.get(position).isNew()) {

                    holder.countView.setVisibility(View.VISIBLE);
                    holder.countView.setText("New");

                } else if (categories.get(position).getCount()>=10) {

                    if (pendingCountAnimation) {
                        pendingCountAnimation = false;
                        // Starts delta above the current count and runs down to it, e.g. count 20
                        // and delta 5 animates from 25 to 20.
                        animateCount(categories.get(position).getCount()+animationDelta,categories.get(position).getCount(),holder.countView);
                    }else {
                        holder.countView.setText("+"+categories.get(position).getCount());
                    }
                    holder.countView.setVisibility(View.VISIBLE);
                } else {
                    holder.countView.setVisibility(View.GONE);
                }
            } else {
                holder.countView.setVisibility(View.GONE);

            }
        }
        //setting the card height relative to the base card size
        ViewGroup.LayoutParams params = holder.cardLayout.getLayoutParams();
        // The card is 1.2 times the base size, e.g. a base of 100 gives a height of 120.
        params.height = (int) (cardBaseSize * 1.2);
    }

    /**
     * @param parent View group the new view is inflated into
     * @param viewType unused
     * @return A holder to be passed to the @OnBindViewHolder
     */
    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View categoryCardView = inflater.inflate(R.layout.entity_card_item_subcat, parent, false);

        // Instantiate a ViewHolder with the parent categoryCardView and supply this to the parent
        CategoryViewHolder viewHolder = new CategoryViewHolder(categoryCardView);
        return viewHolder;
    }

    /**
     * Find and return the size of the category list
     * @return the size of the list, or 0 if there is none
     */
    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        int len=0;
        if (categories != null) {
            len = categories.size();
        }
        return len;
    }

    /**
     * Lowers a category's count, clears its 'new' flag and animates the change on the next bind.
     * @param pos Current index
     * @param delta animationDelta. The amount by which the count is lowered
     */
    public void decrementCount(int pos, int delta) {
        // pos must be a valid index. The count drops by delta, and the 'new' flag is cleared so
        // the card shows a count or hides it. If the count ends below 10 the card hides it, and
        // the pending animation waits for another card.
        animationDelta = delta;
        categories.get(pos).setCount(categories.get(pos).getCount()-delta);
        categories.get(pos).setNew(false);
        pendingCountAnimation= true;
        notifyItemChanged(pos);
    }

    /**
     * Holds the views of one category card.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView countView;
        public CardView cardLayout;
        public ImageView imageView;
        public CategoryViewHolder(View globe) {
            super(globe);
            nameView = (TextView) globe.findViewById(R.id.entity_name);
            countView = (TextView) globe.findViewById(R.id.entity_count);
            cardLayout = (CardView)globe.findViewById(R.id.cardLayout);
            // A spec of 0 is UNSPECIFIED mode, so the card is measured at its natural size.
            cardLayout.measure(0,0);
            imageView = (ImageView) globe.findViewById(R.id.entity_image);
        }
    }
}
