package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.seltavik.cg.activity.ActivityHomeNew;
import com.seltavik.cg.host.Host;

import app.model.Ingredient;
import app.model.NutrientInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rules behind the nutrient screen, on the shipped data (ingredient grams_per_unit, nutrient values per
 * 100 g and DRIs of src/main/db/country_guide.sql).
 */
@RunWith(RobolectricTestRunner.class)
public class NutrientArithmeticTest {
    private DbManager db;

    /** The program's start puts the shipped content database in place. */
    @Before
    public void shippedData() throws Exception {
        Activity screen = Host.start(Host.launchIntent(), 0);
        // Follows at most three started screens until the home screen is up. By then the content
        // database is in place.
        for (int hop = 0; hop < 3 && !(screen instanceof ActivityHomeNew); hop++) {
            Intent next = Host.nextStarted(screen, 20000);
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        }
        db = DbManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void recipeQuantitiesConvertToGrams() {
        // Mixed numbers, fractions and padded decimals parse. Empty, null, unparsable and
        // divide-by-zero quantities all give 0.
        assertEquals(1.5f, measure("1 1/2"), 0f);
        assertEquals(0.5f, measure("1/2"), 0f);
        assertEquals(2.5f, measure(" 2.5 "), 0f);
        assertEquals(0f, measure(""), 0f);          // "as required"
        assertEquals(0f, measure(null), 0f);
        assertEquals(0f, measure("a pinch"), 0f);
        assertEquals(0f, measure("1/0"), 0f);

        // Amount times grams per unit: 4 x 3 = 12, 500 x 1.03 = 515, 1.5 x 1000 = 1500. An unknown
        // ingredient gives 0.
        assertEquals(12f, db.getGramEquivalent(6, 4f), 0.001f);       // 4 cloves of garlic, 3 g each
        assertEquals(515f, db.getGramEquivalent(19, 500f), 0.001f);   // 500 ml of milk, 1.03 g per ml
        assertEquals(1500f, db.getGramEquivalent(14, 1.5f), 0.001f);  // 1 1/2 l of stock
        assertEquals(0f, db.getGramEquivalent(999, 3f), 0f);          // no such ingredient

        // the recipe-wide sum counts in the ingredient's unit, the ingredient screen in grams: the same amounts
        assertEquals(rows(db.getNutrients(11, 54f, false)), rows(db.getNutrients(11, 4f, true)));  // 4 tbsp of oil
        // 54 g of oil at 884 kcal per 100 g gives 477.36 kcal, which is 23.87% of 2000 kcal. 54 g
        // of fat is 69.23% of 78 g.
        assertEquals(List.of("Energy 477.36 kcal 23.87%", "Protein 0 g 0%", "Total Fat 54 g 69.23%",
                "Carbohydrate 0 g 0%", "Sodium 1.08 mg 0.05%"), rows(db.getNutrients(11, 4f, true)));
    }

    @Test
    public void nutrientsScaleFromPer100gAndAddUpOverARecipe() {
        // 12 g of garlic: two decimals, rounded half up, trailing zeros dropped; DRI share in percent
        List<NutrientInfo> garlic = db.getNutrients(6, 12f, false);
        // Garlic at 149 kcal per 100 g: 149 x 0.12 = 17.88 kcal, and 17.88 / 2000 rounds to 0.89%.
        assertEquals(List.of("Energy 17.88 kcal 0.89%", "Protein 0.77 g 1.54%", "Total Fat 0.06 g 0.08%",
                "Carbohydrate 3.97 g 1.44%", "Sodium 2.04 mg 0.09%"), rows(garlic));
        assertEquals(List.of("Energy 0 kcal 0%", "Protein 0 g 0%", "Total Fat 0 g 0%", "Carbohydrate 0 g 0%",
                "Sodium 0 mg 0%"), rows(db.getNutrients(6, 0f, false)));
        // An ingredient with no nutrient rows gives an empty list, not a list of zeros.
        assertTrue(db.getNutrients(12, 1f, true).isEmpty());   // thyme: no data
        assertTrue(db.getNutrients(999, 1f, true).isEmpty());

        // the recipe total: same names (any case) add up, values and DRI shares; others are kept as they are
        List<NutrientInfo> total = Arrays.asList(new NutrientInfo("Energy", "100.5", "kcal", "5.03%"),
                new NutrientInfo("Fibre", "2", "g", ""), new NutrientInfo("Sodium", "-", "mg", "-"));
        List<NutrientInfo> more = Arrays.asList(new NutrientInfo("energy", "17.88", "kcal", "0.89%"),
                new NutrientInfo("Sodium", "2.04", "mg", "0.09%"), new NutrientInfo("Iron", "1", null, null));
        // Energy adds 100.5 + 17.88 = 118.38 and 5.03% + 0.89% = 5.92%. The "-" sodium counts as
        // 0. Fibre is kept, and Iron is appended as given.
        List<NutrientInfo> merged = NutrientInfo.merge(total, more);
        assertEquals(List.of("Energy 118.38 kcal 5.92%", "Fibre 2 g ", "Sodium 2.04 mg 0.09%", "Iron 1 null null"),
                rows(merged));
        assertEquals("100.5", total.get(0).getValue());        // the running total is not changed in place
        // With either side null, the merge returns the other side's rows.
        assertEquals(rows(garlic), rows(NutrientInfo.merge(null, garlic)));
        assertEquals(rows(garlic), rows(NutrientInfo.merge(garlic, null)));
        assertTrue(NutrientInfo.merge(new ArrayList<>(), null).isEmpty());
    }

    private static float measure(String quantity) {
        return new Ingredient(1, "x", "x.png", quantity, "g", null, 1, 1).getMeasure();
    }

    private static List<String> rows(List<NutrientInfo> nutrients) {
        List<String> rows = new ArrayList<>();
        for (NutrientInfo n : nutrients) {
            rows.add(n.getName() + " " + n.getValue() + " " + n.getUnit() + " " + n.getDri());
        }
        return rows;
    }
}
