/*
 * Binds Entity items to image cards in a RecyclerView and reports taps, with the bound position,
 * to an OnItemClickListener. Card images load through the hosting BaseActivity, so the context
 * passed in must be one. It also acts as a SectionIndexer for fast scrolling: buildSections, run
 * once in the constructor, maps each distinct upper-cased first letter to the first position that
 * holds it, and the section methods translate between those letters and positions. Lock icons
 * depend on the item's free flag, the premium user flag, the place and recipe flags read from
 * "myPref", and viewType.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.activity.BaseActivity;
import com.seltavik.cg.carcassonne.R;

import app.data.AppConfig;
import app.data.AppHelper;
import app.model.Entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;

public class EntityCardAdapter extends RecyclerView.Adapter<EntityCardAdapter.EntityCardViewHolder> implements SectionIndexer {

    private final ArrayList<Entity> items;
    private LayoutInflater inflater;
    private OnItemClickListener listener;
    private int cardHeight;
    private boolean showNewBadge;
    private boolean isPremiumUser;
    private boolean isPremiumRecipe;
    private boolean isPremiumPlace;
    private SharedPreferences prefs;
    /**
     * Set to true in the constructor. While it is true, every card's lock icon is hidden
     * regardless of premium state.
     */
    private boolean isLoading = false;

    /**
     * Insertion-ordered, so sections follow the order in which letters first appear in items. They
     * come out alphabetical only if items are already sorted by name.
     */
    private LinkedHashMap<String, Integer> sectionPositions;
    private String[] sectionTitles;
    private Context context;
    private String viewType;

    public EntityCardAdapter(ArrayList<Entity> array, Context context,
                             OnItemClickListener listener, int cardHeight, int layoutType, String viewType, boolean showNewBadge,boolean isPremiumUser) {
        this.items = array;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.cardHeight = cardHeight;
        this.viewType = viewType;
        buildSections(array);
        prefs = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        isLoading = true;
        isPremiumPlace = prefs.getBoolean("is_premium_place", false);
        isPremiumRecipe = prefs.getBoolean("is_premium_recipe", false);
        this.showNewBadge = showNewBadge;
        this.isPremiumUser=isPremiumUser;



    }

    /**
     * Example: names "apple", "Avocado", "banana" give A at 0 and B at 2, so sectionTitles is [A,
     * B]. Each name needs at least one character, because substring(0, 1) throws on an empty one.
     * Later changes to items are not reflected in the sections until this runs again.
     */
    void buildSections(ArrayList<Entity> array) {
        sectionPositions = new LinkedHashMap<>();
        for (int i = 0; i < array.size(); i++) {
            String section = array.get(i).getName().substring(0, 1).toUpperCase(Locale.US);
            if (!sectionPositions.containsKey(section))
                sectionPositions.put(section, i);
        }
        Set<String> sectionSet = sectionPositions.keySet();
        ArrayList<String> sectionList = new ArrayList<>(sectionSet);
        Log.d("sectionList", sectionList.toString());
        sectionTitles = new String[sectionList.size()];
        sectionList.toArray(sectionTitles);
    }

    @Override
    public EntityCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.entity_card_item_new, parent, false);
        EntityCardViewHolder holder = new EntityCardViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(EntityCardViewHolder holder, final int position) {
        // The listener captures the position at bind time. markItemSeen rebinds the card through
        // notifyItemChanged, which refreshes the captured value.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, position);
            }
        });

        String key  = "";
        if (position < items.size()) {
             key = items.get(position).getImageName();
            String url;
            // The "contribute" key gets a fixed image path and then has the bundled contribution
            // drawable set directly. Any other key is used as a file name under the category path.
            if(key.equalsIgnoreCase("contribute")) {

                url = AppConfig.imageBasePath + "/category/" + "contribution.png";
                ((BaseActivity) context).loadImageWithPicasso(context, holder.imageView,key, url,false);
                holder.imageView.setImageResource(R.drawable.contribution);

            } else {
                url = AppConfig.imageBasePath + "category/" + key;
                ((BaseActivity) context).loadImageWithPicasso(context, holder.imageView,key, url,false);
                System.out.println(url);
                System.out.println(key);


            }
            if(viewType.equalsIgnoreCase("route_view")){
                holder.nameView.setText(AppHelper.capitalizeWords(items.get(position).getName()));
            }
            else {
                holder.nameView.setText(AppHelper.capitalizeWords(items.get(position).getName()));
            }
            // The lock shows only when all of these hold: loading is off, the item is not free,
            // the user is not premium, and the view type's own premium flag is off. map_view
            // checks isPremiumPlace, food_view checks isPremiumRecipe, and any other view type
            // always locks.
            if (!isLoading) {
                if (!(items.get(position).isFree() || isPremiumUser)) {
                    if ("map_view".equalsIgnoreCase(viewType)) {
                        if (!isPremiumPlace) {
                            holder.lockIcon.setVisibility(View.VISIBLE);
                        } else {
                            holder.lockIcon.setVisibility(View.GONE);
                        }

                    } else if ("food_view".equalsIgnoreCase(viewType)) {

                        if (!isPremiumRecipe) {
                            holder.lockIcon.setVisibility(View.VISIBLE);
                        } else {
                            holder.lockIcon.setVisibility(View.GONE);
                        }
                    } else {
                        holder.lockIcon.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.lockIcon.setVisibility(View.GONE);
                }
            } else {
                holder.lockIcon.setVisibility(View.GONE);
            }
            // The badge text is fixed to "New". markItemSeen clears the item's flag, so the next
            // bind hides the badge.
            if(showNewBadge && items.get(position).isNew()){
                holder.countView.setText("New");
                holder.countView.setVisibility(View.VISIBLE);
            }
            else {
                holder.countView.setVisibility(View.GONE);
            }
        }
        ViewGroup.LayoutParams params = holder.cardLayout.getLayoutParams();
        // Scales the card to 1.25 times the given height, so 200 becomes 250. The params object is
        // changed in place.
        params.height = (int) (1.25 * cardHeight);
    }

    @Override
    public int getItemCount() {

        return items != null ? items.size() : 0;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Indexes past the last section fall back to position 0. With sections [A, B] at positions
        // 0 and 2, index 1 gives 2 and index 5 gives 0.
        return sectionIndex < sectionPositions.size() ? sectionPositions.get(sectionTitles[sectionIndex]) : 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Positions past the end are clamped to the last item. For an empty list the size check
        // below skips the lookup and section 0 is returned.
        if (position >= items.size())
            position = items.size() - 1;
        String char1 = "A";
        if (items.size() > 0) {
            // The raw first character is compared case-insensitively with the upper-cased titles,
            // so "apple" matches A. A character with no matching section falls through to 0.
            char1 = items.get(position).getName().substring(0, 1);

        {
            for (int i = 0; i < sectionTitles.length; i++) {
                if (sectionTitles[i].equalsIgnoreCase(char1))
                    return i;
            }
        }
        }
        return 0;
    }

    @Override
    public Object[] getSections() {
        return sectionTitles;
    }

    /**
     * Clears the item's new flag and rebinds it, which hides its badge when showNewBadge is on.
     */
    public void markItemSeen(int position){
        items.get(position).setNew(false);
        notifyItemChanged(position);
    }

    public class EntityCardViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView countView;
        public CardView cardLayout;
        public ImageView imageView;
        public ImageView imageLayer;
        public ImageView lockIcon;

        public EntityCardViewHolder(View view) {
            super(view);
            nameView = view
                    .findViewById(R.id.entity_name);
            countView = view.findViewById(R.id.entity_count);
            cardLayout = view
                    .findViewById(R.id.cardLayout);
            cardLayout.measure(0,0);
            lockIcon = view.findViewById(R.id.lockItem);
            imageView = view
                    .findViewById(R.id.entity_image);
            imageLayer = view.findViewById(R.id.entity_image_layer);

        }
    }

    /**
     * Receives the tapped card view and the adapter position the card was bound at.
     */
    public interface OnItemClickListener {
        public void onItemClick(View v, int position);
    }

}
