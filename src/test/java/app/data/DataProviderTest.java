/*
 * Starts the program through Host, then checks that DataProvider's home categories number eleven,
 * run from "Castles" (with the map_view detail flag) to "Outlook", and that none of them uses the
 * ed_city_master table.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.seltavik.cg.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import app.model.Category;

/** DataProvider's own SQL against the shipped content database. */
@RunWith(RobolectricTestRunner.class)
public class DataProviderTest {

    @Test
    public void homeCategoriesComeInSequenceWithoutTheCityMaster() throws Exception {
        Host.start(Host.launchIntent(), 3);

        ArrayList<Category> categories = DataProvider.getInstance().getAllHomeCategories();

        assertEquals(11, categories.size());
        assertEquals("Castles", categories.get(0).getName());
        assertEquals("map_view", categories.get(0).getFlagDetailView());
        // With eleven rows, index 10 is the last one, so "Outlook" must close the list.
        assertEquals("Outlook", categories.get(10).getName());
        // Every row is checked, not just the two ends, because the left-out table could sit
        // anywhere in the list.
        for (Category category : categories) {
            assertFalse("ed_city_master".equals(category.getTableName()));
        }
    }
}
