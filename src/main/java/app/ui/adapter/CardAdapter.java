/*
 * Binds a list of Category items to RecyclerView cards and acts as a SectionIndexer for fast
 * scrolling by first letter. The constructor adjusts the requested card height for wide screens
 * and builds the letter sections once from the list it is given. onCreateViewHolder picks a layout
 * by card mode. onBindViewHolder fills each card, wires the shared click listener and calls
 * loadCategoryImage for the main image and, when titles are shown, for the flag image.
 * loadCategoryImage prefers a bundled drawable in modes 1 and 3 and otherwise asks the hosting
 * BaseActivity to load the file. Later changes to items reach the section lookups only if
 * buildSections is called again.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.activity.BaseActivity;
import com.seltavik.cg.carcassonne.R;

import app.data.AppConfig;
import app.data.AppHelper;
import app.model.Category;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;

public class CardAdapter extends RecyclerView.Adapter<CardAdapter.CardViewHolder> implements SectionIndexer {

    /**
     * The caller's list is kept by reference, not copied, so changes the caller makes show up in
     * getItemCount and in later binds.
     */
    private final ArrayList<Category> items;
    /**
     * First letters in the order they first appear in the list, filled by buildSections; entry i
     * is section i for the SectionIndexer methods.
     */
    private String[] sections;
    private EntityCardAdapter.OnItemClickListener clickListener;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Maps each uppercase first letter to the position of the first item whose name starts with
     * it; a LinkedHashMap keeps the keys in list order, which fixes the section order.
     */
    private LinkedHashMap<String, Integer> sectionIndex;
    /**
     * When true, bound cards show the flag image with its tap-to-reveal other name; when false,
     * both views are hidden.
     */
    private boolean showTitles;
    /**
     * Height written into each card's layout params in onBindViewHolder, after the wide-screen
     * adjustment in the constructor.
     */
    private int cardHeight;
    /**
     * Selects the layout and the image source: 2 uses the city layout, 1 and 3 use bundled
     * drawables and the item's background color, and any other value loads images through the
     * activity with the category layout.
     */
    private int cardMode;

    /**
     * The context must be a BaseActivity because image loading casts it to one. The screen width
     * is read from the myPref preferences, and a missing value reads as 0, which leaves the height
     * unchanged.
     */
    public CardAdapter(Context context, ArrayList<Category> items, EntityCardAdapter.OnItemClickListener clickListener, int cardHeight, Boolean showTitles, int cardMode) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
        SharedPreferences sharedPreferences = context.getSharedPreferences("myPref", 0);
        int screenWidth = sharedPreferences.getInt("screenWidth", 0);
        // On screens 600 or wider, small heights grow and large ones shrink: 150 becomes 200, 300
        // becomes 195, and any height from 180 to 290 is kept as given.
        if (screenWidth >= 600) {
            if (cardHeight < 180) {
                cardHeight += 50;
            } else if (cardHeight > 290) {
                cardHeight -= 105;
            }
        }
        // buildSections reads only the list, so building the sections before showTitles and
        // cardMode are assigned does not change the result.
        buildSections(items);
        this.showTitles = showTitles;
        this.cardMode = cardMode;
        if (cardMode == 2)
            this.cardHeight = 1 * cardHeight;
        else
            this.cardHeight = 1 * cardHeight;
        System.out.println("Card height : " + cardHeight + " - " + this.cardHeight);
    }

    /**
     * Shows a category image. In card modes 1 and 3 known category names use a bundled drawable,
     * otherwise (or when the drawable is missing) the image is loaded through the activity.
     */
    private void loadCategoryImage(ImageView entityImage, String imageUrl) {
        // This path is used only by the activity loader; imageUrl is the bare file name, so
        // cuisine.png gives imageBasePath followed by category/cuisine.png.
        String imageName = AppConfig.imageBasePath + "category/" + imageUrl;
        if (cardMode == 1 || cardMode == 3) {
            int cIndex = -1;
            // Maps known file names to an index that only links this switch to the one below, so
            // adding a category needs a case in both. Matching is exact and case-sensitive, and
            // any other spelling keeps -1. A null imageUrl throws here, and the try blocks in
            // onBindViewHolder catch that.
            switch (imageUrl) {
                case "facts.png":
                    cIndex = 19;
                    break;
                case "book.png ":
                    cIndex = 24;
                    break;
                case "inventions & discoveries.png":
                    cIndex = 21;
                    break;
                case "celebrities cells.png":
                    cIndex = 5;
                    break;
                case "business boulevards.png":
                    cIndex = 6;
                    break;
                case "spiritual sanctuaries.png":
                    cIndex = 3;
                    break;
                case "educational excellence.png":
                    cIndex = 20;
                    break;
                case "what's news.png":
                    cIndex = 17;
                    break;
                case "art & history aficionados.png":
                    cIndex = 0;
                    break;
                case "entertainment.png":
                    cIndex = 12;
                    break;
                case "nature nomads.png":
                    cIndex = 2;
                    break;
                case "sports.png":
                    cIndex = 15;
                    break;
                case "transportation hubs.png":
                    cIndex = 7;
                    break;
                case "geo & socio outlook.png":
                    cIndex = 16;
                    break;
                case "fauna.png":
                    cIndex = 14;
                    break;
                case "routes.png":
                    cIndex = 9;
                    break;
                case "flora.png":
                    cIndex = 13;
                    break;
                case "food entertainment.png":
                    cIndex = 23;
                    break;
                case "wildlife wanderings.png":
                    cIndex = 4;
                    break;
                case "cuisine.png":
                    cIndex = 8;
                    break;
                case "carnivals & festivals.png":
                    cIndex = 1;
                    break;
                case "lingo sense.png":
                    cIndex = 18;
                    break;
                case "cities.png":
                    cIndex = 11;
                    break;
                case "obituaries.png":
                    cIndex = 22;
                    break;
                case "historical events.png":
                    cIndex = 10;
                    break;
            }
            // An index of -1 matches no named case here, so an unknown name falls back to loading
            // through the activity.
            switch (cIndex) {
                // Every numbered case tries its bundled drawable first. If the resource lookup
                // throws NotFoundException, it prints the trace and falls back to the activity
                // loader with the same arguments the default branch uses.
                case 0:
                    try {
                        entityImage.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_category_art_history_aficionados));
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                        ((BaseActivity) context).loadImageWithPicasso(context, entityImage, imageUrl, imageName, false);
                        entityImage.setEnabled(true);
                    }
                    break;
                case 1:
                    try {
                        entityImage.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_category_carnivals_festivals));
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                        ((BaseActivity) context).loadImageWithPicasso(context, entityImage, imageUrl, imageName, false);
                        entityImage.setEnabled(true);
                    }
                    break;
                case 2:
                    try {
                        entityImage.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_category_nature_nomads));
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                        ((BaseActivity) context).loadImageWithPicasso(context, entityImage, imageUrl, imageName, false);
                        entityImage.setEnabled(true);
                    }
                    break;
                case 3:
                    try {
                        entityImage.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_category_spiritual_sanctuaries));
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                        ((BaseActivity) context).loadImageWithPicasso(context, entityImage, imageUrl, imageName, false);
                        entityImage.setEnabled(true);
                    }
                    break;
                case 4:
                    try {
                        entityImage.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_category_wildlife_wanderings));
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                        ((BaseActivity) context).loadImageWithPicasso(context, entityImage, imageUrl, imageName, false);
                        entityImage.setEnabled(true);
                    }
                    break;
                case 5:
                    try {
                        entityImage.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_category_celebrities_cells));
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                        ((BaseActivity) context).loadImageWithPicasso(context, entityImage, imageUrl, imageName, false);
                        entityImage.setEnabled(true);
                    }
                    break;
                case 6:
                    try {
                        entityImage.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_category_business_boulevards));
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                        ((BaseActivity) context).loadImageWithPicasso(context, entityImage, imageUrl, imageName, false);
                        entityImage.setEnabled(true);
                    }
                    break;
                case 7:
                    try {
                        entityImage.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_category_transportation_hubs));
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                        ((BaseActivity) context).loadImageWithPicasso(context, entityImage, imageUrl, imageName, false);
                        entityImage.setEnabled(true);
                    }
                    break;
                case 8:
                    try {
                        entityImage.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_category_cuisine));
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                        ((BaseActivity) context).loadImageWithPicasso(context, entityImage, imageUrl, imageName, false);
                        entityImage.setEnabled(true);
                    }
                    break;
                case 9:
                    try {
                        entityImage.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_category_routes));
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                        ((BaseActivity) context).loadImageWithPicasso(context, entityImage, imageUrl, imageName, false);
                        entityImage.setEnabled(true);
                    }
                    break;
                case 10:
                    try {
                        entityImage.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_category_historical_events));
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                        ((BaseActivity) context).loadImageWithPicasso(context, entityImage, imageUrl, imageName, false);
                        entityImage.setEnabled(true);
                    }
                    break;
                case 11:
                    try {
                        // cities.png maps to the general places drawable rather than to one named
                        // for a category.
                        entityImage.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_places_black));
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                        ((BaseActivity) context).loadImageWithPicasso(context, entityImage, imageUrl, imageName, false);
                        entityImage.setEnabled(true);
                    }
                    break;
                case 12:
                    try {
                        entityImage.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_category_entertainment));
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                        ((BaseActivity) context).loadImageWithPicasso(context, entityImage, imageUrl, imageName, false);
                        entityImage.setEnabled(true);
                    }
                    break;
                case 13:
                    try {
                        entityImage.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_category_flora));
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                        ((BaseActivity) context).loadImageWithPicasso(context, entityImage, imageUrl, imageName, false);
                        entityImage.setEnabled(true);
                    }
                    break;
                case 14:
                    try {
                        entityImage.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_category_fauna));
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                        ((BaseActivity) context).loadImageWithPicasso(context, entityImage, imageUrl, imageName, false);
                        entityImage.setEnabled(true);
                    }
                    break;
                case 15:
                    try {
                        entityImage.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_category_sports));
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                        ((BaseActivity) context).loadImageWithPicasso(context, entityImage, imageUrl, imageName, false);
                        entityImage.setEnabled(true);
                    }
                    break;
                case 16:
                    try {
                        entityImage.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_category_outlook));
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                        ((BaseActivity) context).loadImageWithPicasso(context, entityImage, imageUrl, imageName, false);
                        entityImage.setEnabled(true);
                    }
                    break;
                case 17:
                    try {
                        entityImage.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_category_news));
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                        ((BaseActivity) context).loadImageWithPicasso(context, entityImage, imageUrl, imageName, false);
                        entityImage.setEnabled(true);
                    }
                    break;
                case 18:
                    try {
                        entityImage.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_category_lingosense));
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                        ((BaseActivity) context).loadImageWithPicasso(context, entityImage, imageUrl, imageName, false);
                        entityImage.setEnabled(true);
                    }
                    break;
                case 19:
                    try {
                        entityImage.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_category_facts));
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                        ((BaseActivity) context).loadImageWithPicasso(context, entityImage, imageUrl, imageName, false);
                        entityImage.setEnabled(true);
                    }
                    break;
                case 20:
                    try {
                        entityImage.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_category_educational_excellence));
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                        ((BaseActivity) context).loadImageWithPicasso(context, entityImage, imageUrl, imageName, false);
                        entityImage.setEnabled(true);
                    }
                    break;
                case 21:
                    try {
                        entityImage.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_category_inventions_discoveries));
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                        ((BaseActivity) context).loadImageWithPicasso(context, entityImage, imageUrl, imageName, false);
                        entityImage.setEnabled(true);
                    }
                    break;
                case 22:
                    try {
                        entityImage.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_category_obituaries));
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                        ((BaseActivity) context).loadImageWithPicasso(context, entityImage, imageUrl, imageName, false);
                        entityImage.setEnabled(true);
                    }
                    break;
                case 23:
                    try {
                        entityImage.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_category_food_entertainment));
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                        ((BaseActivity) context).loadImageWithPicasso(context, entityImage, imageUrl, imageName, false);
                        entityImage.setEnabled(true);
                    }
                    break;
                case 24:
                    try {
                        entityImage.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_category_books));
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                        ((BaseActivity) context).loadImageWithPicasso(context, entityImage, imageUrl, imageName, false);
                        entityImage.setEnabled(true);
                    }
                    break;
                default:
                    ((BaseActivity) context).loadImageWithPicasso(context, entityImage, imageUrl, imageName, false);
                    entityImage.setEnabled(true);
                    break;
            }
        } else {
            ((BaseActivity) context).loadImageWithPicasso(context, entityImage, imageUrl, imageName, false);
            entityImage.setEnabled(true);
        }
    }

    /**
     * This method inflates a view that is rendered when it's needed. It holds the cards view which
     * will be displayed in a collection.
     */
    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent,
                                                             int viewType) {
        // Mode 2 inflates the city layout and every other mode inflates the category layout; both
        // layouts must contain the ids that CardViewHolder looks up. attachToRoot is false because
        // RecyclerView attaches the view itself.
        View view = null;
        if (cardMode != 2) {
            view = inflater.inflate(R.layout.entity_card_item_home_cat, parent, false);
        } else {
            view = inflater.inflate(R.layout.entity_card_item_home_city, parent, false);
        }
        return new CardViewHolder(view);
    }

    /**
     * This method gets called by the layout manager to populate our cards
     */
    @Override
    public void onBindViewHolder(final CardViewHolder holder,
                                 final int position) {
        // A new listener is set on every bind, replacing the one a recycled holder carried, and it
        // reports the position passed to this bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onItemClick(v, position);
            }
        });
        // Only modes 1 and 3 color the card from the item; in other modes the card keeps the
        // background its layout defines.
        if (cardMode == 1 || cardMode == 3) {
            holder.mainItem.setBackgroundColor(items.get(position).getBackgroundColor());
        }
        // The height is changed on the existing layout params, so it takes effect at the view's
        // next layout pass after binding.
        holder.cardLayout.getLayoutParams().height = cardHeight;
        // The name and images are filled only for positions inside the list.
        if (position < items.size()) {
            holder.name.setText(AppHelper.capitalizeWords(items.get(position).getName()));
            if (showTitles) {
                holder.flag.setVisibility(View.VISIBLE);
                // A failed image load is printed and swallowed, so one bad item does not stop the
                // rest of the card from binding.
                try {
                    loadCategoryImage(holder.flag, items.get(position).getFlagImage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Tapping the flag shows the other name for 1500 ms. Each tap posts its own hide,
                // so taps at 0 and 1000 ms both end at 1500 ms, when the first timer fires.
                holder.flag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        holder.otherName.setVisibility(View.VISIBLE);
                        holder.otherName.setText(items.get(position).getOtherName());
                        // Handler() attaches to the looper of the current thread, which here is
                        // the UI thread handling the click.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                holder.otherName.setVisibility(View.GONE);
                            }
                        }, 1500);
                    }
                });
            } else {
                // Both views are hidden explicitly so that a holder recycled from a titled bind
                // stops showing them.
                holder.flag.setVisibility(View.GONE);
                holder.otherName.setVisibility(View.GONE);
            }
            try {
                loadCategoryImage(holder.image, items.get(position).getImage());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    /**
     * This class contains the view holder, and all the cards will be built based on
     * what's in this class.
     */
    public class CardViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public ImageView flag;
        public TextView name;
        public TextView otherName;
        public LinearLayout mainItem;
        public RelativeLayout cardLayout;

        public CardViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.entity_name);
            otherName = itemView.findViewById(R.id.other_name);
            mainItem = itemView.findViewById(R.id.llMainItem);
            cardLayout = itemView.findViewById(R.id.cardLayout);
            // The card is measured with unspecified constraints right after lookup, so cardLayout
            // must exist in both layouts or this call throws.
            cardLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            image = itemView.findViewById(R.id.entity_image);
            flag = itemView.findViewById(R.id.countryFlag);
        }
    }

    /**
     * Records, for every item with a non-null name, its first character uppercased under
     * Locale.US, together with the first position where that character appears. For the names
     * apple, Art and banana, this gives A→0 and B→2, and sections becomes [A, B]. An empty name
     * makes substring throw. Letters follow list order, so sections are alphabetical only when the
     * list is sorted by name.
     */
    void buildSections(ArrayList<Category> mItems) {
        sectionIndex = new LinkedHashMap<>();
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).getName() != null) {
                // get the first letter of the name
                String ch = mItems.get(i).getName().substring(0, 1).toUpperCase(Locale.US);
                // put only one occurrence of the first letter
                if (!sectionIndex.containsKey(ch)) {
                    sectionIndex.put(ch, i);
                }
            }
        }

        Set<String> sectionLetters = sectionIndex.keySet();

        // create a list from the set
        ArrayList<String> sectionList = new ArrayList<>(sectionLetters);

        Log.d("sectionList", sectionList.toString());

        // Copies the ordered keys into the array that the SectionIndexer methods index into.
        sections = new String[sectionList.size()];

        sectionList.toArray(sections);
    }

    @Override
    public int getPositionForSection(int section) {
        // Returns the first item position for a section, so section 1 in the example above gives
        // 2; a section at or past the last one returns 0.
        Integer result = 0;
        if (section < sectionIndex.size()) {
            result = sectionIndex.get(sections[section]);
        }
        return result;
    }

    @Override
    public int getSectionForPosition(int position) {

        String l;

        // Positions past the end are clamped to the last item, so 5 on a three-item list reads
        // item 2.
        if (position >= items.size())
            position = items.size() - 1;

        int counter = 0;

        // An empty list skips the lookup and returns section 0.
        if (items.size() > 0) {
            // Compares the first character, case-insensitively, with the uppercase section
            // letters, so banana at position 2 matches B and returns 1; a letter not found in
            // sections returns 0.
            l = items.get(position).getName().substring(0, 1);

            for (int i = 0; i < sections.length; i++) {
                if (sections[i].equalsIgnoreCase(l)) {
                    return i;
                }

            }
        }
        return counter;
    }

    @Override
    public Object[] getSections() {
        // Returns the internal array itself, not a copy.
        return sections;
    }


}
