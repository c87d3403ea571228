/*
 * Lists a recipe's ingredients with an image, a title-cased name and a quantity, and wires two
 * icons per row. One icon shows stored tips in a dialog; the other opens the NutrientValues
 * screen. Tips, nutrient rows and gram equivalents are read from DbManager when the icon is
 * tapped, not at bind time. The context is cast to both BaseActivity and RecipeDetailViewActivity,
 * so it must be an instance of both.
 */
package app.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.activity.BaseActivity;
import com.seltavik.cg.activity.NutrientValues;
import com.seltavik.cg.activity.RecipeDetailViewActivity;
import com.seltavik.cg.carcassonne.R;

import app.data.AppConfig;
import app.data.AppHelper;
import app.data.DbManager;
import app.model.Ingredient;
import app.model.NutrientInfo;

import java.util.ArrayList;
import java.util.List;

public class IngredientAdapter2 extends RecyclerView.Adapter<IngredientAdapter2.IngredientViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<Ingredient> ingredients;
    /**
     * Passed to the nutrient screen as recipeId; it does not change what the rows show.
     */
    private int recipeId;

    public IngredientAdapter2(Context context,int recipeId, List<Ingredient> item) {
        this.ingredients = item;
        this.recipeId = recipeId;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void onBindViewHolder(final IngredientViewHolder holder, int position) {
        final String imageName = ingredients.get(position).getImage().toLowerCase();
        // The image path joins the configured base path, a path part from string resources and the
        // lowercased image name.
        final String imagePath = AppConfig.basePath + context.getResources().getString(R.string.imageSaveLocationPart) + imageName;
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                ((BaseActivity) context).loadImageWithCache(context, holder.imageView, imageName, imagePath, true);
            }
        };
        ((RecipeDetailViewActivity)context).runOnUiThread(r);
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((BaseActivity) context).loadImageWithCache(context, holder.imageView, imageName, imagePath, true);
            }
        }, 700);
        holder.nameView.setText(AppHelper.toTitleCase(ingredients.get(position).getName(), " "));

        // A unit of as required, in any case, is shown on its own. Otherwise quantity and unit are
        // joined by a space, e.g. 2 and cups give 2 cups.
        if (ingredients.get(position).getUnit().equalsIgnoreCase("as required")) {
            holder.quantityView.setText(ingredients.get(position).getUnit());
        } else {
                String qty = ingredients.get(position).getQuantity() + " "
                        + ingredients.get(position).getUnit();
                holder.quantityView.setText(qty);
        }

        holder.tipsView.setOnClickListener(v -> {
            // Tips are looked up by ingredient id on every tap.
            String tips = DbManager.getInstance(context).getTips(ingredients.get(position).getId());
            if(tips != null && !tips.equalsIgnoreCase(""))
            {
                //show tips alert
                AlertDialog.Builder avdEditMode = new AlertDialog.Builder(context);
                avdEditMode.setCancelable(true)
                        .setMessage(tips.replaceAll("~~","\n\n*"));
                AlertDialog currentTipsDialog = avdEditMode.show();
                // The message view is looked up after show() because the dialog builds its views
                // only when shown. The text is then left-aligned.
                TextView textView = (TextView) currentTipsDialog.findViewById(android.R.id.message);
                textView.setGravity(Gravity.LEFT);
                currentTipsDialog.show();
            }
            else
            {
                // Null or empty tips show a toast instead of a dialog.
                AppHelper.showStyledToast(context.getApplicationContext(),
                        "No Tips Found", 0);
            }
        });

        holder.nutritionView.setOnClickListener(v -> {
            List<String> list = new ArrayList<>();
            List<NutrientInfo> nutrientInfoList = DbManager.getInstance(context).getNutrientValues(ingredients.get(position).getId(), ingredients.get(position).getMeasure(), false);
            // The screen opens only when at least one nutrient row exists for this ingredient and
            // its measure. A null or empty result shows a toast instead.
            if(nutrientInfoList != null && nutrientInfoList.size()!=0) {
                Intent i = new Intent(context, NutrientValues.class);
                Bundle b = new Bundle();
                b.putInt("recipeId", recipeId);
                // The ingredient's name and image are sent under the recipeName and recipeImage
                // keys, with isRecipeImageClick set to false.
                b.putString("recipeName", ingredients.get(position).getName());
                b.putString("recipeImage", ingredients.get(position).getImage());
                b.putBoolean("isRecipeImageClick", false);
                b.putInt("baseingredientid", ingredients.get(position).getId());
                b.putInt("selected_ingredient_pos", position);
                // The gram equivalent for the ingredient's measure is read from DbManager at
                // launch and passed as a float.
                b.putFloat("GramEquavalentQuantity", DbManager.getInstance(context).getGramEquivalent(ingredients.get(position).getId(), ingredients.get(position).getMeasure()));
                i.putExtras(b);
                context.startActivity(i);
            } else {
                AppHelper.showStyledToast(context.getApplicationContext(),
                        context.getString(R.string.no_nutrition_information_available_for_ingredient_msg), 0);
            }
        });
    }

    @Override
    public IngredientViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new IngredientViewHolder(inflater.inflate(R.layout.ingredient_item_adapter, parent, false));
    }


    @Override
    public int getItemCount() {
        return ingredients.size();
    }

    public class IngredientViewHolder extends  RecyclerView.ViewHolder {
        TextView nameView;
        TextView quantityView;
        ImageView imageView;
        ImageView nutritionView;
        ImageView tipsView;
        public IngredientViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView)itemView.findViewById(R.id.ingredient_name);
            quantityView = (TextView)itemView.findViewById(R.id.ingredient_quantity);
            imageView = (ImageView)itemView.findViewById(R.id.ingredient_image);
            nutritionView = (ImageView)itemView.findViewById(R.id.nutrition_image);
            tipsView = (ImageView)itemView.findViewById(R.id.tips_image);
        }
    }

}
