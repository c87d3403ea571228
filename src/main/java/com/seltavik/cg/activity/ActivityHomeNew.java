package com.seltavik.cg.activity;

import android.content.Intent;
import android.os.Bundle;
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
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(new CardAdapter(this, categories, new EntityCardAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                openSection(categories.get(position));
            }
        }, getResources().getDimensionPixelSize(R.dimen.home_card_height), false, 1));

        // The other apps whose fact images the fact screens show (cross_app) are refreshed from
        // Firestore once per start of the home screen.
        if (savedInstanceState == null && AppHelper.checkNetworkWithToast(this, false, null)) {
            SyncCrossAppFirebaseService.enqueueSync(getApplicationContext(), new Intent(), getString(R.string.app_name),
                    () -> System.out.println("ActivityHomeNew : cross app sync started"));
        }
    }

    /** Opens the screen of a section: entity tables by their detail view, the others by data line. */
    void openSection(Category category) {
        Intent intent;
        String detailView = category.getFlagDetailView();
        if ("language_view".equals(detailView)) {
            intent = new Intent(this, LanguagesGridViewActivity.class);
        } else if (detailView != null) {
            intent = new Intent(this, SubCatGridViewActivity.class);
        } else if ("facts".equals(category.getDataLine())) {
            intent = new Intent(this, FactsActivity.class);
        } else if ("events".equals(category.getDataLine())) {
            intent = new Intent(this, HistoricalEventsActivity.class);
            intent.putExtra("month", Calendar.getInstance().get(Calendar.MONTH) + 1);
        } else if ("outlook".equals(category.getDataLine())) {
            intent = new Intent(this, OutlookActivity.class);
        } else {
            return;
        }
        intent.putExtra("table_name", category.getTableName());
        intent.putExtra("catName", category.getName());
        intent.putExtra("detail_view_type", detailView);
        startActivity(intent);
    }
}
