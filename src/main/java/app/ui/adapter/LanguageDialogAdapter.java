/*
 * Builds the rows of a language list, each showing the language name and its translated name side
 * by side. The currently selected language is drawn on a light gray background with black text.
 * Translations come from DataProvider and are read at the same position as the languages, so the
 * two lists must line up and the translations list must be at least as long.
 */
package app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.data.AppHelper;
import app.data.DataProvider;
import com.seltavik.cg.carcassonne.R;

import java.util.ArrayList;

public class LanguageDialogAdapter extends BaseAdapter
{
    private ArrayList<String> languages;
    private LayoutInflater inflater;
    private Activity activity;
    private String selectedLanguage;
    private ArrayList<String> translations;


    public LanguageDialogAdapter(Activity activity, ArrayList<String> languages, String selected) {
        this.languages = languages;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.activity = activity;
        this.selectedLanguage=selected;

        translations = DataProvider.getInstance().getKeyTypeTranslations();

    }

    @Override
    public int getCount() {
        return languages.size();
    }

    @Override
    public Object getItem(int position) {
        return languages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is ignored, so the typeface and
        // gray highlight set below never carry over from a reused row to a row that does not set
        // them.
        View v = inflater.inflate(R.layout.quiz_list_item, parent, false);



        final TextView language = (TextView) v.findViewById(R.id.label);
        final ImageView translationImage = (ImageView) v.findViewById(R.id.labelImage);
        final TextView separator = (TextView) v.findViewById(R.id.separator);
        final TextView translatedName = (TextView) v.findViewById(R.id.lable_localized);
        // Language names are compared case-insensitively to pick a bundled font for the translated
        // name; other languages keep the layout's typeface.
        if(languages.get(position).equalsIgnoreCase("punjabi")){
            Typeface font = Typeface.createFromAsset(activity.getAssets(), "fonts/bulara_5.ttf");
            translatedName.setTypeface(font);
        } else if(languages.get(position).equalsIgnoreCase("gujarati") || languages.get(position).equalsIgnoreCase("telugu") || languages.get(position).equalsIgnoreCase("malayalam") || languages.get(position).equalsIgnoreCase("tamil")){
            Typeface font = Typeface.createFromAsset(activity.getAssets(), "fonts/shruti.ttf");
            translatedName.setTypeface(font);
        }
        separator.setVisibility(View.VISIBLE);
        translatedName.setVisibility(View.VISIBLE);
        // The image slot is always hidden, and the separator and translated name are always shown
        // in this list.
        translationImage.setVisibility(View.GONE);



        language.setText(AppHelper.capitalizeWords(languages.get(position)));
        language.setTextColor(activity.getResources().getColor(R.color.text_color_black_white));
        translatedName.setText(AppHelper.capitalizeWords(translations.get(position)));
        translatedName.setTextColor(activity.getResources().getColor(R.color.text_color_black_white));

        // The match with the selected language is also case-insensitive, e.g. "Hindi" matches a
        // selection of "hindi"; the black colours set here replace the colours set just above.
        if(languages.get(position).equalsIgnoreCase(selectedLanguage)){
            language.setBackgroundColor(Color.LTGRAY);
            translatedName.setBackgroundColor(Color.LTGRAY);
            separator.setBackgroundColor(Color.LTGRAY);

            language.setTextColor(activity.getResources().getColor(R.color.black));
            translatedName.setTextColor(activity.getResources().getColor(R.color.black));
            separator.setTextColor(activity.getResources().getColor(R.color.black));
        }


        language.setSelected(true);


        return v;
    }
}
