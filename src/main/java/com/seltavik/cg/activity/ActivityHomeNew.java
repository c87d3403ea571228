package com.seltavik.cg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.carcassonne.R;
import com.seltavik.cg.service.SyncCrossAppFirebaseService;

import app.data.AppHelper;
import app.data.DataProvider;
import app.model.Category;
import app.model.EventItem;
import app.ui.adapter.CardAdapter;
import app.ui.adapter.EntityCardAdapter;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The home screen: the guide's sections from the content database as cards, each opening its
 * section's screen, with the navigation drawer.
 */
public class ActivityHomeNew extends BaseActivity {

    /** The latest news items, filled by NewsLoader and shown by FlyerActivity. */
    public static ArrayList<EventItem> searchableCategories;

    private ArrayList<Category> categories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_new);
        drawerToggleEnabled = true;
        setupToolbar(false, (Toolbar) findViewById(R.id.custom_toolbar));
        setupDrawer();
        setToolbarTitle(getString(R.string.app_name));
        loadBannerAd();

        categories = DataProvider.getInstance().getAllHomeCategories();
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        // Two cards per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(new CardAdapter(this, categories, new EntityCardAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // The listener indexes the same list the adapter shows, so a card's position is
                // its category's index.
                openSection(categories.get(position));
            }
        }, getResources().getDimensionPixelSize(R.dimen.home_card_height), false, 1));
        // The other apps whose fact images the fact screens show (cross_app) are refreshed from
        // Firestore once per start of the home screen.
        if (savedInstanceState == null && AppHelper.checkNetworkWithToast(this, false, null)) {
            SyncCrossAppFirebaseService.enqueueSync(getApplicationContext(), new Intent(), getString(R.string.app_name),
                    () -> System.out.println("ActivityHomeNew : cross app sync started"));
        }
        // The welcome flyer, over the home screen on the first launch and after an update.
        if (savedInstanceState == null && getIntent().getBooleanExtra("isAppFirstLaunchOrUpdate", false)) {
            startActivity(new Intent(this, HomeScreenFlyerActivity.class));
        }
        // A recreated screen (rotation, restore) carries the same intent. Without this check the
        // notification's detail screen would open a second time.
        if (savedInstanceState == null) {
            openNotificationEntity(getIntent().getExtras());
        }
    }

    /**
     * A tapped notification (a push message or the term of the day) reaches the home screen through
     * CheckSDCard and SplashScreen with the entity it names (term_id, table_name): that entity's
     * detail screen opens over the home screen with the same extras, which the detail screens read
     * (intentFromGcm / intent_from_termofday set their title). A locked entity stays closed.
     */
    private void openNotificationEntity(Bundle extras) {
        // Only a push message or the term of the day opens a detail screen; any other extras are
        // ignored.
        if (extras == null || !(extras.getBoolean("intentFromGcm") || extras.getBoolean("intent_from_termofday"))) {
            return;
        }
        int termId = extras.getInt("term_id", 0);
        String tableName = extras.getString("table_name");
        // A missing term_id reads as 0, so 0 counts as no entity.
        if (termId == 0 || tableName == null || tableName.trim().isEmpty()) {
            return;
        }
        String detailView = extras.getString("detail_view_type");
        // A notification may name only the table; that table's own detail view is then used.
        if (detailView == null || detailView.isEmpty()) {
            detailView = DataProvider.getInstance().getFlagDetailView(tableName);
        }
        Class<?> detailScreen;
        if ("map_view".equalsIgnoreCase(detailView)) {
            detailScreen = MapViewDetailActivity.class;
        } else if ("list_view".equalsIgnoreCase(detailView)) {
            detailScreen = ListViewDetailActivity.class;
        } else if ("food_view".equalsIgnoreCase(detailView)) {
            detailScreen = RecipeDetailViewActivity.class;
        } else {
            // An unknown view type opens nothing rather than the wrong screen.
            return;
        }
        // Checked after the screen is chosen, since the lock depends on the detail view type as
        // well.
        if (DataProvider.getInstance().isLocked(this, termId, tableName, detailView)) {
            return;
        }
        // All extras go on unchanged, so the detail screen sees term_id, table_name and the
        // notification flags.
        startActivity(new Intent(this, detailScreen).putExtras(extras));
    }

    /** The toolbar's search, across the searchable sections (GlobalSearch). */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Added after the base items, so the language entry, when shown, stays in the menu.
        menu.add(Menu.NONE, R.id.i4_menu_search, Menu.NONE, R.string.i4_search)
                .setIcon(android.R.drawable.ic_menu_search)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.i4_menu_search) {
            startActivity(new Intent(this, GlobalSearch.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Opens the screen of a section: entity tables by their detail view, the others by data line. */
    void openSection(Category category) {
        Intent intent;
        String detailView = category.getFlagDetailView();
        if ("language_view".equals(detailView)) {
            // The phrasebook needs a base language (LanguagesGridViewActivity): on a fresh install it is chosen first.
            if (getSharedPreferences("myPref", MODE_PRIVATE).getString("base_lang_selected", null) == null) {
                // After a choice the chooser calls openSection again, which then finds the
                // preference set. A dismissed chooser opens nothing.
                showLanguageChooser(() -> openSection(category));
                return;
            }
            intent = new Intent(this, LanguagesGridViewActivity.class);
        } else if (detailView != null) {
            intent = new Intent(this, SubCatGridViewActivity.class);
        } else if ("facts".equals(category.getDataLine())) {
            intent = new Intent(this, FactsActivity.class);
        } else if ("events".equals(category.getDataLine())) {
            intent = new Intent(this, HistoricalEventsActivity.class);
            // Calendar.MONTH counts from 0, so January is sent as 1.
            intent.putExtra("month", Calendar.getInstance().get(Calendar.MONTH) + 1);
        } else if ("outlook".equals(category.getDataLine())) {
            intent = new Intent(this, OutlookActivity.class);
        } else {
            // A section with neither a detail view nor a known data line has no screen, and the
            // tap does nothing.
            return;
        }
        intent.putExtra("table_name", category.getTableName());
        intent.putExtra("catName", category.getName());
        // This is null for the sections opened by their data line.
        intent.putExtra("detail_view_type", detailView);
        startActivity(intent);
    }
}
