package app.core.common.viewmodel;

import android.os.AsyncTask;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.seltavik.cg.application.GlobalApplication;

import app.data.DbManager;
import app.model.Ingredient;
import app.model.RecipeDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * The recipe shown by RecipeDetailViewActivity and its ingredients, read from the content
 * database (DbManager) off the main thread. Each is loaded once per recipe id and kept across
 * configuration changes.
 */
public class DetailViewModel extends ViewModel {

    private MutableLiveData<RecipeDetail> recipe;
    private int recipeId;
    private MutableLiveData<List<Ingredient>> ingredients;
    private int ingredientsRecipeId;

    /** The recipe row of termId; its value stays null when there is no such recipe. */
    public LiveData<RecipeDetail> getRecipe(final int termId) {
        // A different id replaces the LiveData, so observers of the old one get nothing more; the
        // same id returns the cached one without a new read.
        if (recipe == null || recipeId != termId) {
            recipeId = termId;
            // The task posts into this local reference, not the field, so a late load for an older
            // id cannot overwrite the LiveData of a newer one.
            final MutableLiveData<RecipeDetail> data = new MutableLiveData<RecipeDetail>();
            recipe = data;
            // The read runs on a pool thread, hence postValue rather than setValue.
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    ArrayList<RecipeDetail> details = DbManager.getInstance(GlobalApplication.getAppContext()).getRecipeDetails(termId);
                    data.postValue(details.isEmpty() ? null : details.get(0));
                }
            });
        }
        return recipe;
    }

    /** The ingredients of recipe termId in display order (an empty list when it has none). */
    public LiveData<List<Ingredient>> getIngredients(final int termId) {
        // Cached apart from the recipe with its own id, so each LiveData is reloaded only when its
        // own id changes.
        if (ingredients == null || ingredientsRecipeId != termId) {
            ingredientsRecipeId = termId;
            final MutableLiveData<List<Ingredient>> data = new MutableLiveData<List<Ingredient>>();
            ingredients = data;
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    data.postValue(DbManager.getInstance(GlobalApplication.getAppContext()).getRecipeIngredients(termId));
                }
            });
        }
        return ingredients;
    }
}
