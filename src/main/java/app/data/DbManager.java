package app.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.model.Ingredient;
import app.model.NutrientInfo;
import app.model.RecipeDetail;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * Recipe queries on the content database (the file DataProvider reads): recipe rows of table food,
 * their ingredients (recipe_ingredient, ingredient) and the nutrients of an ingredient
 * (ingredient_nutrient, nutrient). One instance per process; the database is opened read-only on
 * first use and again whenever it has been closed.
 */
public class DbManager {

    /**
     * Created lazily in getInstance under the class lock, so every caller shares one database
     * connection.
     */
    private static DbManager instance;
    private SQLiteDatabase database;

    private DbManager() {
    }

    /**
     * Synchronized so that two threads arriving first still end up with a single instance.
     */
    public static synchronized DbManager getInstance(Context context) {
        if (instance == null) {
            instance = new DbManager();
        }
        return instance;
    }

    /** The content database, at the path DataProvider uses; null when it cannot be opened. */
    private synchronized SQLiteDatabase getDatabase() {
        // Reopens after the connection was closed. A failed open leaves database null, so the next
        // call tries again rather than keeping the failure.
        if (database == null || !database.isOpen()) {
            // contentDir is joined with no separator, so it has to end with one.
            File file = new File(AppConfig.contentDir + "country_guide/country_guide.db");
            try {
                // Read-only because no query here writes. A missing or unreadable file throws, and
                // the catch turns that into null.
                database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            } catch (Exception e) {
                e.printStackTrace();
                database = null;
            }
        }
        return database;
    }

    /**
     * Returns null when the database cannot be opened, and every caller checks for that before
     * reading. Arguments are bound to the ? marks, never spliced into the SQL.
     */
    private Cursor query(String sql, String... args) {
        SQLiteDatabase db = getDatabase();
        return db == null ? null : db.rawQuery(sql, args);
    }

    /** The recipe with this id (table food), as a list of at most one. */
    public ArrayList<RecipeDetail> getRecipeDetails(int recipeId) {
        ArrayList<RecipeDetail> details = new ArrayList<RecipeDetail>();
        String sql = "SELECT name, image, method, taste, cooking_type, cooking_time, servings, rating "
                + "FROM food WHERE id = ?";
        Cursor cursor = null;
        try {
            cursor = query(sql, String.valueOf(recipeId));
            // No matching row and no database both give an empty list.
            while (cursor != null && cursor.moveToNext()) {
                RecipeDetail detail = new RecipeDetail();
                detail.setName(cursor.getString(0));
                detail.setImage(cursor.getString(1));
                detail.setMethod(cursor.getString(2));
                detail.setTaste(cursor.getString(3));
                detail.setCookingType(cursor.getString(4));
                detail.setCookingTime(cursor.getString(5));
                detail.setServings(cursor.getInt(6));
                detail.setRating(cursor.getString(7));
                details.add(detail);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return details;
    }

    /** The ingredients of a recipe in display order, with the quantity and unit as written. */
    public List<Ingredient> getRecipeIngredients(int recipeId) {
        List<Ingredient> ingredients = new ArrayList<Ingredient>();
        String sql = "SELECT i.id, i.name, i.image, ri.quantity, ri.unit, ri.sequence FROM recipe_ingredient ri "
                + "JOIN ingredient i ON i.id = ri.ingredient_id WHERE ri.recipe_id = ? ORDER BY ri.sequence";
        Cursor cursor = null;
        try {
            cursor = query(sql, String.valueOf(recipeId));
            while (cursor != null && cursor.moveToNext()) {
                // Columns come in SELECT order: id, name, image, quantity, unit, sequence.
                // Quantity and unit stay text exactly as stored.
                ingredients.add(new Ingredient(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), null, recipeId, cursor.getInt(5)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ingredients;
    }

    /**
     * The nutrients in a quantity of one ingredient: each nutrient's amount (in its unit) and its
     * share of the daily reference intake as a percentage ("12.5%"). The stored values are per
     * 100 g. With inRecipeUnits the quantity counts the ingredient's own unit (pieces, tbsp, ...,
     * converted with its grams_per_unit), otherwise it is in grams. Empty when the ingredient has
     * no nutrient data.
     */
    public List<NutrientInfo> getNutrients(int ingredientId, float quantity, boolean inRecipeUnits) {
        List<NutrientInfo> nutrients = new ArrayList<NutrientInfo>();
        String sql = "SELECT n.name, inn.value_per_100g, n.unit, n.dri, i.grams_per_unit FROM ingredient_nutrient inn "
                + "JOIN nutrient n ON n.id = inn.nutrient_id JOIN ingredient i ON i.id = inn.ingredient_id "
                + "WHERE inn.ingredient_id = ? ORDER BY n.id";
        Cursor cursor = null;
        try {
            cursor = query(sql, String.valueOf(ingredientId));
            while (cursor != null && cursor.moveToNext()) {
                // grams_per_unit comes from the joined ingredient row, so it is the same on every
                // row. With 2 pieces at 50 g per piece the grams are 100, and value_per_100g 3.2
                // then gives amount 3.2.
                double grams = inRecipeUnits ? quantity * cursor.getDouble(4) : quantity;
                double amount = cursor.getDouble(1) * grams / 100.0;
                String dri = "";
                // No percentage for a NULL or non-positive DRI, which also avoids dividing by
                // zero; dri then stays "". With amount 3.2 and DRI 64, 3.2 * 100 / 64 gives "5%".
                if (!cursor.isNull(3) && cursor.getDouble(3) > 0) {
                    dri = format(amount * 100.0 / cursor.getDouble(3)) + "%";
                }
                nutrients.add(new NutrientInfo(cursor.getString(0), format(amount), cursor.getString(2), dri));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return nutrients;
    }

    /**
     * A quantity in the ingredient's own unit (pieces, tbsp, ...) converted to grams with its
     * grams_per_unit: 1.5 l of stock (1000 g per l) gives 1500. 0 for an unknown ingredient.
     */
    public float getGramEquivalent(int ingredientId, float quantity) {
        // Stays 0 when the database cannot be opened or the query fails, as well as for an unknown
        // id.
        float grams = 0f;
        Cursor cursor = null;
        try {
            cursor = query("SELECT grams_per_unit FROM ingredient WHERE id = ?", String.valueOf(ingredientId));
            if (cursor != null && cursor.moveToFirst()) {
                grams = quantity * cursor.getFloat(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return grams;
    }

    /** Same as getNutrients (IngredientAdapter2's name for it). */
    public List<NutrientInfo> getNutrientValues(int ingredientId, float quantity, boolean inRecipeUnits) {
        return getNutrients(ingredientId, quantity, inRecipeUnits);
    }

    /** The ingredient's tips, "~~" between two tips; null when it has none. */
    public String getTips(int ingredientId) {
        String tips = null;
        Cursor cursor = null;
        try {
            cursor = query("SELECT tips FROM ingredient WHERE id = ?", String.valueOf(ingredientId));
            if (cursor != null && cursor.moveToFirst()) {
                // Returned as stored; callers split it on "~~".
                tips = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return tips;
    }

    /** The names of all known ingredients, alphabetically (suggestions of the recipe form). */
    public List<String> getIngredientNames() {
        List<String> names = new ArrayList<String>();
        Cursor cursor = null;
        try {
            // NOCASE sorts "apple" and "Banana" by letter regardless of case.
            cursor = query("SELECT name FROM ingredient ORDER BY name COLLATE NOCASE");
            while (cursor != null && cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return names;
    }

    /** At most two decimals, without trailing zeros: 12.345 gives "12.35", 40.0 gives "40". */
    private static String format(double value) {
        // valueOf goes through the double's shortest decimal text, so 2.675 rounds to "2.68"
        // rather than to the binary value just below it. toPlainString keeps 40 as "40" instead of
        // "4E+1".
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }
}
