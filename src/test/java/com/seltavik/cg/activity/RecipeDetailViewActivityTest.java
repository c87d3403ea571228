/*
 * Walks the app from its launch intent to a recipe, across the home, sub-category and recipe-grid
 * screens. Each hop builds the activity named in the intent the previous screen started. The tests
 * check the recipe's texts, its favourite toggle in the local DataProvider and in Firestore, and
 * the nutrient screens it opens. Rows are found by their text inside any RecyclerView on screen,
 * so the lists must have laid out their rows first. Data arrives through background work, so waits
 * alternate short real sleeps with advances of Robolectric's main looper.
 */
package com.seltavik.cg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.seltavik.cg.carcassonne.R;
import com.seltavik.cg.host.Host;

import app.data.DataProvider;
import app.model.NutrientInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The recipe screen as the program reaches it: home "Recipes" card, the "Main Course" sub-category, the
 * Cassoulet card (shipped data: recipe 1 of table food).
 */
@RunWith(RobolectricTestRunner.class)
public class RecipeDetailViewActivityTest {

    @Test
    public void recipeOpensWithItsIngredientsAndIsSavedAndRemovedAsFavourite() throws Exception {
        // Signs in anonymously before the screen opens so the favourite is written under this uid;
        // getResult is read at once, so the task must already be complete.
        String uid = FirebaseAuth.getInstance().signInAnonymously().getResult().getUser().getUid();
        Activity recipe = openCassoulet();

        List<String> texts = Host.visibleTexts(recipe);
        assertTrue(texts.toString(), texts.containsAll(List.of("Cassoulet", "Dried White Beans", "500 g",
                "Duck Leg Confit", "4 piece", "Garlic", "4 clove", "Salt", "as required")));
        // Nine ingredient rows in all; the texts above cover only some of them.
        assertEquals(9, ((RecyclerView) recipe.findViewById(R.id.ingredients_recycler_view)).getAdapter().getItemCount());

        // A separate DataProvider reads the favourite the screen stores on the device.
        DataProvider userDb = new DataProvider(true);
        DocumentSnapshot stored = favouriteDoc(uid);
        // The local check uses id 18 and table "food", the same pair that names the Firestore
        // document food_18.
        assertFalse(userDb.isFavorite(18, "food"));
        assertFalse(stored.exists());

        // eduBank is the favourite toggle: this click adds the recipe and the click at 321 removes
        // it again.
        recipe.findViewById(R.id.eduBank).performClick();
        // One second of looper time lets the Firestore write posted by the click finish before the
        // snapshot is read.
        Host.idle(Duration.ofSeconds(1));
        stored = favouriteDoc(uid);
        assertTrue(userDb.isFavorite(18, "food"));
        assertTrue(stored.exists());
        // The document stores the recipe's name in lower case.
        assertEquals("cassoulet", stored.get("entity_name"));

        recipe.findViewById(R.id.eduBank).performClick();
        Host.idle(Duration.ofSeconds(1));
        assertFalse(userDb.isFavorite(18, "food"));
        assertFalse(favouriteDoc(uid).exists());
    }

    @Test
    public void tappedIngredientShowsItsNutrientsAtItsQuantity() throws Exception {
        Activity recipe = openCassoulet();

        // 4 duck legs of 250 g: 1000 g at 330 kcal, 28 g fat and 420 mg sodium per 100 g
        row(recipe, "Duck Leg Confit").findViewById(R.id.nutrition_image).performClick();
        // nextStarted waits up to 5000 ms for the intent the click starts; open then builds that
        // activity.
        Activity duck = open(Host.nextStarted(recipe, 5000));
        assertEquals("Duck Leg Confit", ((TextView) duck.findViewById(R.id.ingredient_textview)).getText().toString().trim());
        // Each value is per 100 g scaled to 1000 g, so 28 g fat gives 280, 420 mg sodium gives
        // 4200 and 330 kcal gives 3300; 3300 kcal shown as 165% means a 2000 kcal reference.
        assertEquals(List.of("Total Fat 280 358.97%", "Sodium 4200 182.61%", "Protein 190 380%", "Energy 3300 165%",
                "Carbohydrate 0 0%"), shown(duck));
        assertTrue(Host.visibleTexts(duck).containsAll(List.of("3300 (kcal)", "165%")));

        // thyme has no nutrient data: a message, and no screen
        row(recipe, "Thyme").findViewById(R.id.nutrition_image).performClick();
        Host.idle(Duration.ofMillis(200));
        // Thyme's click starts no activity and only shows the toast.
        assertNull(shadowOf(recipe).getNextStartedActivity());
        assertEquals(recipe.getString(R.string.no_nutrition_information_available_for_ingredient_msg),
                ShadowToast.getTextOfLatestToast());

        // the recipe's button: the sum over its ingredients, thyme and salt ("as required") left out
        recipe.findViewById(R.id.nutrition).performClick();
        Activity total = open(Host.nextStarted(recipe, 5000));
        // The total is worked out off the main thread, so this polls up to 100 times, about 5 s,
        // until the list has an adapter.
        for (int i = 0; i < 100 && ((ListView) total.findViewById(android.R.id.list)).getAdapter() == null; i++) {
            Thread.sleep(50);
            Host.idle(Duration.ofMillis(50));
        }
        // These totals add the other ingredients to the duck's 280 g fat and 3300 kcal; Thyme and
        // Salt are left out.
        assertEquals(List.of("Total Fat 537.79 689.48%", "Sodium 7320.04 318.26%", "Protein 396.68 793.36%",
                "Energy 7712.08 385.6%", "Carbohydrate 331.58 120.57%"), shown(total));
        assertTrue(Host.visibleTexts(total).toString(), Host.visibleTexts(total).contains(
                "Nutrition values of Thyme  and Salt  are not included, as no data is available for them."));
    }

    @Test
    public void recipeShowsItsServingsTimeMethodAndQuantitiesAsWritten() throws Exception {
        // Each recipe starts from a fresh launch, since openRecipes runs again for each one.
        Activity ratatouille = openRecipe(openRecipes(), "Vegetarian", "Ratatouille", "Eggplant");
        assertEquals("4", text(ratatouille, R.id.serving_count));
        assertEquals("75", text(ratatouille, R.id.total_time));
        assertTrue(text(ratatouille, R.id.method_text).startsWith(
                "Cut all the vegetables into 2 cm cubes.\nFry the onion and garlic in olive oil until soft.\n"));

        Activity soup = openRecipe(openRecipes(), "Soup", "French Onion Soup", "Beef Stock");
        assertEquals("4", text(soup, R.id.serving_count));
        assertEquals("90", text(soup, R.id.total_time));
        assertTrue(text(soup, R.id.method_text).endsWith("\nGrill until the cheese bubbles."));
        // A fractional quantity is shown as written, not converted to a decimal.
        assertTrue(Host.visibleTexts(soup).contains("1 1/2 l"));
    }

    private static String text(Activity activity, int id) {
        // The text is returned untrimmed, unlike the trimmed matches used by row.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** From the program's start to the Cassoulet recipe, with its data shown. */
    private static Activity openCassoulet() throws Exception {
        return openRecipe(openRecipes(), "Main Course", "Cassoulet", "Duck Leg Confit");
    }

    /** From the program's start to the sub-categories of the home "Recipes" card. */
    private static Activity openRecipes() throws Exception {
        // Set before the launch so the first screens see the device as online.
        Host.online();
        // SplashScreen, through CheckSDCard on a first start, to the home screen (stopping there: waiting on it
        // longer brings up the fact flyer)
        Activity home = Host.start(Host.launchIntent(), 0);
        // At most three hops, each waiting up to 20 s; if home is still not reached, the "Recipes"
        // lookup below finds nothing.
        for (int hop = 0; hop < 3 && !(home instanceof ActivityHomeNew); hop++) {
            home = open(Host.nextStarted(home, 20000));
        }
        row(home, "Recipes").performClick();
        return open(Host.nextStarted(home, 5000));
    }

    /** A recipe of a sub-category, once its ingredients are shown. */
    private static Activity openRecipe(Activity subcategories, String subcategory, String name, String ingredient)
            throws Exception {
        row(subcategories, subcategory).performClick();
        Activity grid = open(Host.nextStarted(subcategories, 5000));
        row(grid, name).performClick();
        Activity recipe = open(Host.nextStarted(grid, 5000));
        // Waits up to 100 rounds for the named ingredient's row, which appears only once the
        // recipe's data has loaded.
        for (int i = 0; i < 100 && row(recipe, ingredient) == null; i++) {
            Thread.sleep(50);
            Host.idle(Duration.ofMillis(50));
        }
        // Two more seconds let a login dialog appear; whatever dialog is latest is dismissed so it
        // does not sit over the recipe.
        Host.idle(Duration.ofSeconds(2));
        Dialog login = ShadowDialog.getLatestDialog();
        if (login != null) {
            login.dismiss();
        }
        return recipe;
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        // setup() takes the activity through create, start and resume; the intent is passed so its
        // extras reach the screen.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                intent).setup().get();
    }

    private static DocumentSnapshot favouriteDoc(String uid) {
        // The favourite's path: the table name, the user's uid, then the document food_18 in
        // favourite_collection.
        return FirebaseFirestore.getInstance().collection("user_contribution").document("food")
                .collection("user_collection").document(uid).collection("favourite_collection").document("food_18")
                .get().getResult();
    }

    /** The nutrient list of a nutrient screen: "name value dri" per row. */
    private static List<String> shown(Activity nutrients) {
        ListView list = nutrients.findViewById(android.R.id.list);
        List<String> rows = new ArrayList<>();
        // Reads items from the adapter rather than from views, so rows that were never drawn are
        // included.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            NutrientInfo n = (NutrientInfo) list.getAdapter().getItem(i);
            // Each row joins name, value and DRI with single spaces, in the form the expected
            // lists use.
            rows.add(n.getName() + " " + n.getValue() + " " + n.getDri());
        }
        return rows;
    }

    /** The row of a RecyclerView on the screen that shows the text, or null. */
    private static View row(Activity activity, String text) {
        return row(activity.getWindow().getDecorView(), text);
    }

    private static View row(View view, String text) {
        // The list's own children are tested first, so the match returned is the row itself, not
        // the TextView inside it.
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (shows(list.getChildAt(i), text)) {
                    return list.getChildAt(i);
                }
            }
        }
        // Any ViewGroup, including a RecyclerView with no match, is searched depth-first, which
        // also reaches nested lists.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        // The match is exact apart from case and surrounding whitespace.
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString().trim())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
