/*
 * Shows one row per NutrientInfo: the capitalised name, the value formatted to two decimals
 * followed by its unit, and the DRI text or "-". Colours are applied on every call, and a row is
 * inflated only when no recycled view is supplied.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.seltavik.cg.activity.NutrientValues;
import com.seltavik.cg.carcassonne.R;

import app.data.AppHelper;
import app.model.NutrientInfo;

import java.util.List;
import java.util.Locale;

public class NutrientAdapter extends BaseAdapter {
    private Context context;
    List<NutrientInfo> nutrients;
    private NutrientValues nutrientValues;

    public NutrientAdapter(Context context, NutrientValues nutrientValues, List<NutrientInfo> nutrients) {
        this.nutrientValues = nutrientValues;
        this.nutrients = nutrients;
        this.context = context;
    }

    @Override
    public int getCount() {
        return nutrients.size();
    }

    @Override
    public Object getItem(int position) {
        return nutrients.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates with nutrientValues' application context, while the colours below come from
            // the context field.
            convertView = LayoutInflater.from(nutrientValues.getApplicationContext()).inflate(R.layout.one_nutrient_layout, null);
        }

        TextView nutritionName = convertView.findViewById(R.id.nutrition_name);
        TextView nutritionValue = convertView.findViewById(R.id.nutrition_value);

        TextView nutritionDri = convertView.findViewById(R.id.nutrition_dri);

        CardView cardView = convertView.findViewById(R.id.card_layout);
        LinearLayout ll_main = convertView.findViewById(R.id.ll_main);

        cardView.setCardBackgroundColor(context.getResources().getColor(R.color.bg_color_white_darkGrey));
        nutritionName.setTextColor(context.getResources().getColor(R.color.text_color_black_white));
        nutritionValue.setTextColor(context.getResources().getColor(R.color.text_color_darkGrey_lightGrey));
        nutritionDri.setTextColor(context.getResources().getColor(R.color.text_color_darkGrey_lightGrey));

        nutritionName.setText(AppHelper.capitalizeWords(nutrients.get(position).getName()));
        System.out.println("Nutrient Name : " + nutrients.get(position).getName());

        // A null value or "-" (in any case) is shown as it is, with no unit and no formatting.
        if (nutrients.get(position).getValue() != null && !nutrients.get(position).getValue().equalsIgnoreCase("-")) {
            String value = nutrients.get(position).getValue();
            if (value != null) {
                // Values with a decimal point are normalised to two decimals. "12.345" has 3
                // digits after the point and is cut to "12.34" without rounding. "12.5" has 1
                // digit and becomes "12.50" through %.2f. "12.25" and "12" are left unchanged. A
                // non-numeric value with one digit after the point, such as "1.x", makes
                // parseDouble throw NumberFormatException.
                int decimalIndex = value.indexOf(".");
                if (decimalIndex != -1) {
                    String decVal = value.substring(decimalIndex+1);
                    if (decVal.length() > 2) {
                        value = value.substring(0, decimalIndex+3);
                    } else if (decVal.length() == 1) {
                        // format is String's static method called through the instance;
                        // Locale.ENGLISH keeps the decimal separator as '.'.
                        value = value.format(Locale.ENGLISH,"%.2f", Double.parseDouble(value));
                    }
                }
            }
            // For example, a value of "12.5" with unit "mg" displays as "12.50 (mg)".
            nutritionValue.setText(value + " (" + nutrients.get(position).getUnit() + ")");
        } else {
            nutritionValue.setText(nutrients.get(position).getValue());
        }

        // A null, empty or whitespace-only DRI displays as "-".
        if (nutrients.get(position).getDri() != null && !nutrients.get(position).getDri().trim().equalsIgnoreCase("")) {
            nutritionDri.setText(nutrients.get(position).getDri());
        } else {
            nutritionDri.setText("-");
        }


        return convertView;
    }
}
