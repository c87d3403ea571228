/*
 * Renders search results as cards in a RecyclerView, each showing the entity's capitalised name
 * and its category and subcategory, with a lock icon on paid entries the user has not unlocked.
 * The unlock flags are read from the "myPref" shared preferences once, in the constructor, and
 * kept in fields, so a later purchase shows only in a newly created adapter. Rows whose name
 * matches the suggestion or no-data string resources are drawn in a plain style with no category
 * and no lock. Taps go to the supplied listener along with the row position.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.carcassonne.R;

import app.model.Entity;
import app.data.AppHelper;

import java.util.ArrayList;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.SearchViewHolder> {

    private ArrayList<Entity> items;
    private Context context;
    /**
     * Each of these unlock flags is a snapshot that defaults to false when its key is absent.
     */
    private boolean premiumAll;
    private boolean premiumPlace;
    private boolean premiumRecipe;
    private SharedPreferences prefs;
    /**
     * Reuses the click listener type declared in EntityCardAdapter.
     */
    private EntityCardAdapter.OnItemClickListener listener;

    public class SearchViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView categoryView;
        private ImageView lockedIcon;
        private RelativeLayout searchLayout;
        private CardView cardLayout;

        public SearchViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.name);
            categoryView = (TextView) view.findViewById(R.id.category);
            lockedIcon = (ImageView) view.findViewById(R.id.locked);
            searchLayout = (RelativeLayout) view.findViewById(R.id.search_layout);
            cardLayout = view.findViewById(R.id.card_layout);
        }
    }

    public SearchAdapter(Context context, ArrayList<Entity> items, EntityCardAdapter.OnItemClickListener listener) {
        this.context = context;
        prefs = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        this.items = items;
        this.listener = listener;
        premiumAll = prefs.getBoolean("is_premium_all", false);
        premiumPlace = prefs.getBoolean("is_premium_place", false);
        premiumRecipe = prefs.getBoolean("is_premium_recipe", false);
    }

    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_item_card, parent, false);
        SearchViewHolder vh = new SearchViewHolder(view);
        return vh;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(SearchViewHolder holder, final int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is fixed when the row is bound, and rebinding replaces the
                // listener.
                listener.onItemClick(v, position);
            }
        });
        holder.nameView.setText(AppHelper.capitalizeFirstLetter(items.get(position).getName().toString()));
        // Shows the category, a space-dash-space separator, then the subcategory; for example,
        // "Dessert" and "Cake" give "Dessert - Cake".
        holder.categoryView.setText(items.get(position).getCategory() + " - " + items.get(position).getSubCategory());
        if (items.size() == 0 || items.size() <= 0) {
            return;
        }
        // Suggestion and "no data" rows are shown in a plain style without lock icon
        if (context.getString(R.string.suggestionString).equals(items.get(position).getName()) || context.getString(R.string.no_data_found).equals(items.get(position).getName())) {
            // The else branch sets these same four properties, so a recycled holder carries
            // nothing over from a row of the other kind.
            holder.nameView.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
            holder.categoryView.setVisibility(View.GONE);
            holder.searchLayout.setBackgroundColor(context.getResources().getColor(R.color.bg_color_icon_white_lightGrey));
            holder.lockedIcon.setVisibility(View.GONE);
        } else {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.text_color_black_white));
            holder.categoryView.setVisibility(View.VISIBLE);
            holder.searchLayout.setBackgroundColor(context.getResources().getColor(R.color.lightGrey_grey));
           // Full premium unlocks everything. Otherwise free entities are open, map_view entities
           // need the place unlock, food_view entities need the recipe unlock, and any other view
           // type is open. For example, a non-free food_view entity with premiumRecipe false shows
           // the lock.
           if (!premiumAll) {
                if (items.get(position).isFree()) {
                    holder.lockedIcon.setVisibility(View.GONE);
                } else if ("map_view".equalsIgnoreCase(items.get(position).getViewType())) {
                    if (!premiumPlace) {
                        holder.lockedIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.lockedIcon.setVisibility(View.GONE);
                    }
                } else if ("food_view".equalsIgnoreCase(items.get(position).getViewType())) {
                    if (!premiumRecipe) {
                        holder.lockedIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.lockedIcon.setVisibility(View.GONE);
                    }
                } else {
                    holder.lockedIcon.setVisibility(View.GONE);
                }
            } else {
                holder.lockedIcon.setVisibility(View.GONE);
            }
        }
    }
}
