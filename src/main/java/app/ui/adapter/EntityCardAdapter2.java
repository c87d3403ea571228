/*
 * Shows category cards in a RecyclerView and implements SectionIndexer so scrolling UI can jump by
 * first letter. Two lists are involved. items comes from the caller and supplies image file names
 * and section letters. cards is fetched from DataProvider for the language, with a contribute
 * entry appended, and sets the item count and the card titles. Sections are computed once in the
 * constructor, and each click forwards the bound position to the caller's listener.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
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
import app.data.DataProvider;

import app.model.Entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;

public class EntityCardAdapter2 extends RecyclerView.Adapter<EntityCardAdapter2.EntityViewHolder> implements SectionIndexer {

    private LayoutInflater inflater;
    private final ArrayList<Entity> items;
    private EntityCardAdapter.OnItemClickListener clickListener;
    private int cardHeight;
    private Context context;
    private String language;
    private final ArrayList<Entity> cards;
    private LinkedHashMap<String, Integer> sectionPositions; //section letters and start position
    private String[] sectionLetters;
    private ArrayList<String> msgKeys = new ArrayList<>();
    private HashMap<String, String> translations = new HashMap<>();

    public EntityCardAdapter2(final ArrayList<Entity> items,String language, Context context, EntityCardAdapter.OnItemClickListener clickListener, int cardHeight, int pageWidth) {
        msgKeys.add("msg_contribute_lang");
        // Looks up the localized text for the contribute card once. onBindViewHolder shows "Add"
        // when no value is found.
        translations = new DataProvider(true).getTranslations(msgKeys);
        DataProvider.getInstance().getLocalizedMessages(language);
        this.items = items;
        this.language = language;
        this.cards = DataProvider.getInstance().getWordCategoryEntities(language);
        // Appends the contribute card last, so getItemCount is one more than the number of
        // categories returned.
        this.cards.add(new Entity("contribute", "contribution.png"));
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
        this.cardHeight = cardHeight;
        buildSections(items);
    }


    @Override
    public void onBindViewHolder(EntityViewHolder holder, final int position) {

        // The listener captures the position at bind time and passes it unchanged to the caller's
        // listener.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onItemClick(v, position);
            }
        });

        // Positions at or past the size of cards skip the image and title update and only reach
        // the height step below.
        if(position < cards.size()){
            final String imgFileName = items.get(position) + ".png";
            // The contribute card is recognized by its name, ignoring case. It gets the bundled
            // icon and fixed padding instead of a category image.
            if (cards.get(position).getName().equalsIgnoreCase("contribute")) {
                String imgUrl = AppConfig.baseUrl + "/category/contribution.png";
                ((BaseActivity) context).loadImageWithPicasso(context, holder.imageView, imgFileName, imgUrl,false);
                holder.imageView.setImageResource(R.drawable.ic_contribution);
                holder.imageView.setPadding(22, 0, 22, 45);
                if (translations.containsValue(translations.get("msg_contribute_lang"))) {
                    if (translations.get("msg_contribute_lang") != null)
                        holder.nameText.setText(translations.get("msg_contribute_lang"));
                    else
                        holder.nameText.setText("Add");
                } else {
                    holder.nameText.setText("Add");
                }
            } else {

                ((BaseActivity) context).loadImageWithPicasso(context, holder.imageView, imgFileName, AppConfig.baseUrl + "/category/" + items.get(position).getImageFileName(),false);

                // If capitalizing throws, the raw name is shown instead, so a title is always set.
                try {
                    holder.nameText.setText(AppHelper.capitalizeFirstLetter(cards.get(position).getName()));
                } catch (Exception e) {
                    e.printStackTrace();
                    holder.nameText.setText(cards.get(position).getName());
                }
            }
        }

        ViewGroup.LayoutParams params = holder.cardView.getLayoutParams();
        // The height is 1.2 times cardHeight, truncated: a cardHeight of 101 gives 121.
        params.height = (int) (cardHeight * 1.2);
    }

    @Override
    public EntityViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View itemView = inflater.inflate(R.layout.entity_card_item, parent, false);
        return new EntityViewHolder(itemView);
    }

    /**
     * Records the first index at which each upper-cased first letter appears, and the
     * LinkedHashMap keeps letters in first-seen order, not sorted. For names Apple, avocado,
     * Banana the map is A→0, B→2 and sectionLetters is [A, B]. An empty name makes substring
     * throw.
     */
    void buildSections(ArrayList<Entity> items) {
        // create a LinkedHashMap, key is item first character, value is index position for first appearance.
        // only first character and his position will add in the map
        sectionPositions = new LinkedHashMap<>();
        for (int i = 0; i < items.size(); i++) {
            String name = items.get(i).getName();
            String section = name.substring(0, 1).toUpperCase(Locale.US);
            if (!sectionPositions.containsKey(section)) {
                sectionPositions.put(section, i);
            }
        }

        Set<String> sectionLetters = sectionPositions.keySet();
        ArrayList<String> sectionList = new ArrayList<>(sectionLetters);
        Log.d("sectionList", sectionList.toString());
        this.sectionLetters = new String[sectionList.size()];
        sectionList.toArray(this.sectionLetters);
    }

    public class EntityViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public CardView cardView;
        public ImageView imageView;

        public EntityViewHolder(View itemView) {
            super(itemView);

            nameText = (TextView) itemView.findViewById(R.id.entity_name);
            cardView = (CardView) itemView.findViewById(R.id.cardLayout);
            // A MeasureSpec of 0 means UNSPECIFIED with size 0, so the card measures at its own
            // preferred size.
            cardView.measure(0, 0);
            imageView = (ImageView) itemView.findViewById(R.id.entity_image);

            // Punjabi and four other languages get a font loaded from assets, which is loaded
            // again for each holder created. Every other language keeps the layout's typeface.
            if (language.equalsIgnoreCase("punjabi")) {
                Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/bulara_5.ttf");
                nameText.setTypeface(typeface);
            } else if (language.equalsIgnoreCase("gujarati") || language.equalsIgnoreCase("telugu") || language.equalsIgnoreCase("malayalam") || language.equalsIgnoreCase("tamil")) {
                Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/shruti.ttf");
                nameText.setTypeface(typeface);
            }

        }
    }

    @Override
    public int getItemCount() {
        if (cards != null)
            return cards.size();
        else
            return 0;
    }


    @Override
    public int getPositionForSection(int sectionIndex) {
        // Section indexes at or beyond the section count return 0. For [A, B] with B first at 2,
        // index 1 returns 2.
        int position = 0;
        if (sectionIndex < sectionPositions.size())
            position = sectionPositions.get(sectionLetters[sectionIndex]);
        return position;
    }

    @Override
    public int getSectionForPosition(int position) {
        int xx = position;
        // Clamps the position to the last card, so with 4 cards position 6 is read as 3.
        if (xx >= cards.size())
            xx = cards.size()-1;

        int sec = 0;
        if (cards.size() > 0) {
            String section = items.get(xx).getName().substring(0,1);
            for (int i=0; i<sectionLetters.length; i++) {
                // The first letter here is not upper-cased, so the match ignores case to meet the
                // stored upper-case letters. When nothing matches, the result stays 0.
                if(sectionLetters[i].equalsIgnoreCase(section)) {
                    sec = i;
                    break;
                }
            }
        }
        return sec;
    }

    @Override
    public Object[] getSections() {
        return sectionLetters;
    }
}
