/*
 * Runs a searchable list of entities that the user filters with a category spinner, a sub-category
 * spinner and a SearchView query. Every trigger (submitting a query, picking a sub-category,
 * choosing "All", going back with a query) checks isLoading and then starts a SearchTask. The task
 * reads searchQuery, selectedCategory and selectedSubCat, fills searchResults off the main thread,
 * and, for small result sets, appends a header row and suggestions. It then builds a SearchAdapter
 * and a click listener. A tap goes through openSearchResult, which plays a blink animation and
 * then opens a detail screen chosen by the entity's view type, or the premium screen.
 */
package com.seltavik.cg.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.carcassonne.R;
import com.seltavik.cg.utils.FastScroller;

import app.ui.adapter.EntityCardAdapter;
import app.ui.adapter.SearchAdapter;
import app.data.AppHelper;
import app.data.DataProvider;
import app.model.Category;
import app.model.Entity;

import java.util.ArrayList;

//Category Spinner has a global category like food, place, etc.
public class GlobalSearch extends BaseActivity {

    /**
     * True from a task's onPreExecute until the end of its onPostExecute. Each trigger checks it
     * and shows a "Loading data!" toast instead of starting a second task while one runs.
     */
    private boolean isLoading = false;
    /**
     * Set when a tap starts opening a result, so a repeated tap before the next screen appears is
     * ignored. Reset in onResume, on category selection, and by any tap that the listener rejects.
     */
    private boolean itemClicking = false;
    /**
     * One Bundle reused for every detail launch; each open overwrites the per-entity keys before
     * startActivity.
     */
    private Bundle detailExtras;
    /**
     * Updated on every keystroke by onQueryTextChange, so a search started by a spinner also uses
     * whatever text is typed, even if it was never submitted.
     */
    private String searchQuery = "";
    private SearchView searchView;
    private Spinner subCatSpinner;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter resultAdapter;
    private ProgressBar progressBar;
    private TextView emptyDataView;
    private FastScroller fastScroller;
    private Toolbar toolbar9;
    private String selectedCategory;
    private String selectedSubCat;
    private Spinner categorySpinner;
    /**
     * Raw categories from DataProvider; their names are matched against the spinner label to find
     * the category key.
     */
    private ArrayList<Category> categories = new ArrayList<>();
    /**
     * Spinner labels: index 0 is "All" and index i+1 is the capitalized name of categories[i].
     */
    private ArrayList<String> categoryNames = new ArrayList<>();
    /**
     * Starts false so the first category callback only flips it. That keeps the initial selection
     * from starting a second search on top of the one launched in onCreate.
     */
    private boolean categoryReady;
    private SharedPreferences prefs6;
    /**
     * Written by doInBackground and read by onPostExecute, the adapter and the fast scroller; each
     * task replaces it.
     */
    private ArrayList<Entity> searchResults;
    private ArrayList<Entity> suggestions;
    private LinearLayout subCatLayout;

    private EntityCardAdapter.OnItemClickListener itemClickListener;

    /**
     * The non-"All" category branch starts no search itself. Searches for a specific category
     * therefore come from this spinner's selection listener, which stores the chosen sub-category
     * and runs a SearchTask.
     */
    private void loadSubCategories(String category){
        final ArrayList<String> subCategories = new DataProvider().getDistinctCategories(category);

        ArrayAdapter<String> subCatsAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, subCategories);

        // Specify the layout to use when the list of choices appears
        subCatsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        subCatSpinner.setAdapter(subCatsAdapter);
        subCatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!isLoading) {
                    // The final list captured here backs the adapter, so the position maps
                    // directly to the chosen sub-category.
                    selectedSubCat = subCategories.get(position);
                    SearchTask searchTask = new SearchTask();
                    searchTask.execute();
                }
                else {
                    AppHelper.showStyledToast(GlobalSearch.this, "Loading data!", Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * isPremium starts true and each branch that schedules a launch clears it. Only a map_view or
     * food_view entity that is not free, with neither the "is_premium_all" preference nor its own
     * premium preference set, reaches the premium screen. Example: a map_view entity with isFree()
     * false and no premium flags skips the map branch body, so isPremium stays true and
     * PremiumActivity opens after the blink.
     */
    private void openSearchResult(final ArrayList<Entity> entities, final int position, View v) {
        boolean isPremium = true;

        //view map
        if ("map_view".equalsIgnoreCase(entities.get(position).getViewType())) {
            // A map entity opens if the user has all-premium, place premium, or the entity is
            // marked free.
            if (prefs6.getBoolean("is_premium_all", false) || prefs6.getBoolean("is_premium_place", false) || entities.get(position).isFree()) {
                // The detail activity is started in onAnimationEnd, so the blink on the tapped
                // view plays fully before the screen changes.
                final Animation myFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.blink);
                myFadeInAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation arg0) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {
                    }

                    @Override
                    public void onAnimationEnd(Animation arg0) {

                        final Intent in = new Intent(GlobalSearch.this, MapViewDetailActivity.class);

                        // Keys the detail screen reads; "selected_subcat" gets the entity's
                        // category name, the same value as "catName".
                        detailExtras.putInt("term_id", entities.get(position).getTermId());
                        detailExtras.putString("term_name", entities.get(position).getTermName());
                        detailExtras.putString("table_name", entities.get(position).getTableName());
                        detailExtras.putString("catName", entities.get(position).getCatName());
                        detailExtras.putString("selected_subcat",entities.get(position).getCatName());
                        detailExtras.putBoolean("intent_from_search",true);
                        in.putExtras(detailExtras);
                        startActivity(in);
                    }
                });
                v.startAnimation(myFadeInAnimation);
                isPremium = false;
            }
        }

        //view list
        else if ("list_view".equalsIgnoreCase(entities.get(position).getViewType())) {

            // List entities have no premium check and always open ListViewDetailActivity after the
            // blink.
            final Animation myFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.blink);
            myFadeInAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {

                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {

                    final Intent in = new Intent(GlobalSearch.this, ListViewDetailActivity.class);
                    detailExtras.putInt("term_id", entities.get(position).getTermId());
                    detailExtras.putString("term_name", entities.get(position).getTermName());
                    detailExtras.putString("table_name", entities.get(position).getTableName());
                    detailExtras.putString("catName", entities.get(position).getCatName());
                    detailExtras.putString("selected_subcat",entities.get(position).getCatName());
                    in.putExtras(detailExtras);
                    startActivity(in);
                }
            });
            v.startAnimation(myFadeInAnimation);
            isPremium = false;
        }

        //view food recipe
        else if ("food_view".equalsIgnoreCase(entities.get(position).getViewType())) {
            // A recipe opens with all-premium, recipe premium, or a free entity; otherwise it
            // falls through to the premium screen.
            if (prefs6.getBoolean("is_premium_all", false) || prefs6.getBoolean("is_premium_recipe", false) || entities.get(position).isFree()) {
                final Animation myFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.blink);

                myFadeInAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation arg0) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {
                    }

                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        // Recipe View for Details Page

                        final Intent in = new Intent(GlobalSearch.this, RecipeDetailViewActivity.class);
                        detailExtras.putInt("term_id", entities.get(position).getTermId());
                        detailExtras.putString("term_name", entities.get(position).getTermName());
                        detailExtras.putString("table_name", entities.get(position).getTableName());
                        detailExtras.putString("catName", entities.get(position).getCatName());
                        detailExtras.putString("selected_subcat",entities.get(position).getCatName());
                        in.putExtras(detailExtras);
                        startActivity(in);
                    }
                });
                v.startAnimation(myFadeInAnimation);
                isPremium = false;
            }
        }

        //view route; any other view type never leads to the premium screen
        else {
            // A route opens only when the network check returns true. For a route without network,
            // or any unknown view type, nothing launches.
            if ("route_view".equalsIgnoreCase(entities.get(position).getViewType())
                    && AppHelper.checkNetworkWithToast(GlobalSearch.this, true, null)) {
                final Animation myFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.blink);
                myFadeInAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation arg0) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {
                    }

                    @Override
                    public void onAnimationEnd(Animation arg0) {

                        final Intent in = new Intent(GlobalSearch.this, RouteDetailViewActivity.class);
                        detailExtras.putInt("term_id", entities.get(position).getTermId());
                        detailExtras.putString("term_name", entities.get(position).getTermName());
                        detailExtras.putString("table_name", entities.get(position).getTableName());
                        detailExtras.putString("catName", entities.get(position).getCatName());
                        // Only the route screen also receives the term image.
                        detailExtras.putString("term_image", entities.get(position).getTermImage());
                        detailExtras.putString("selected_subcat",entities.get(position).getCatName());
                        in.putExtras(detailExtras);
                        startActivity(in);
                    }
                });
                v.startAnimation(myFadeInAnimation);
            }
            // Cleared outside the if, so neither a failed network check nor an unrecognized view
            // type sends the user to the premium screen.
            isPremium = false;
        }
        //launch premium activity
        if (isPremium) {
            final Animation myFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.blink);
            myFadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation arg0) {

                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                public void onAnimationEnd(Animation arg0) {
                    Intent intent = new Intent(GlobalSearch.this, PremiumActivity.class);
                    startActivity(intent);
                }
            });
            v.startAnimation(myFadeInAnimation);
        }

    }

    @Override
    public void onBackPressed() {
        // A non-empty query makes Back clear the search instead of leaving. setQuery("", false)
        // changes the text without submitting, which resets searchQuery through the text-change
        // listener, and the re-run search then lists unfiltered results. A second Back with an
        // empty query leaves the screen.
        String query = this.searchQuery;
        if (query != null && !query.equalsIgnoreCase("")) {
            searchView.setQuery("", false);
            searchView.setIconified(false);
            searchView.clearFocus();
            if (!isLoading) {
                SearchTask searchTask = new SearchTask();
                searchTask.execute();
            }
            else {
                AppHelper.showStyledToast(this, "Loading data!", Toast.LENGTH_SHORT);
            }
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_global_search);
        // BaseActivity flag, set before setupToolbar runs.
        drawerToggleEnabled = false;

        toolbar9 = (Toolbar)findViewById(R.id.custom_toolbar);
        setupToolbar(true, toolbar9);
        toolbar9.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors onBackPressed: clear and re-search when a query exists, otherwise
                // delegate to onBackPressed, which then takes the super path because the query is
                // empty.
                if (searchQuery != null && !searchQuery.equalsIgnoreCase("")) {
                    searchView.setQuery("", false);
                    searchView.setIconified(false);
                    searchView.clearFocus();
                    if (!isLoading) {
                        SearchTask searchTask = new SearchTask();
                        searchTask.execute();
                    }
                    else {
                        AppHelper.showStyledToast(GlobalSearch.this, "Loading data!", Toast.LENGTH_SHORT);
                    }
                }
                else {
                    onBackPressed();
                }
            }
        });
        setToolbarTitle("Search");

        // Another BaseActivity flag, set before the banner ad is loaded.
        flyerEnabled = false;

        // Created before the first task is started, so every click listener finds it ready.
        detailExtras = new Bundle();

        loadBannerAd();

        searchView = (SearchView)findViewById(R.id.searchView);
        searchView.setIconified(false);
        searchView.clearFocus();
        searchView.setQueryHint("Search");
        subCatSpinner = (Spinner)findViewById(R.id.selectSubCat);
        subCatLayout = (LinearLayout)findViewById(R.id.llSubcat);
        // Sub-category controls stay hidden until a specific category is chosen.
        subCatLayout.setVisibility(View.INVISIBLE);
        recyclerView = (RecyclerView)findViewById(R.id.recycler_view);
        emptyDataView = (TextView)findViewById(R.id.txtEmptyData);
        progressBar = (ProgressBar)findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);
        emptyDataView.setVisibility(View.GONE);

        // Premium flags are read from this private preferences file on each tap.
        prefs6 = getSharedPreferences("myPref", MODE_PRIVATE);

        // "All" is passed as the sub-category filter until a sub-category is picked.
        selectedSubCat = "All";

        // null is passed to get the category list that feeds the spinner.
        categories = new DataProvider().getMapListCategories(null);
        categoryNames.add("All");
        for(int i=0; i< categories.size(); i++) {
            categoryNames.add(AppHelper.capitalizeWords(categories.get(i).getName()));//Captialize category name
        }
        categorySpinner = (Spinner)findViewById(R.id.selectCat);

        ArrayAdapter<String> categoryAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, categoryNames);

        // Specify the layout to use when the list of choices appears
        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        categorySpinner.setAdapter(categoryAdapter);

        // Reset before the listener is attached; see the field comment.
        categoryReady = false;

        selectedCategory = "All";
        // isLoading is still false in a fresh activity, so this first search always starts.
        if (!isLoading) {
            SearchTask searchTask = new SearchTask();
            searchTask.execute();
            subCatLayout.setVisibility(View.INVISIBLE);
        }
        else {
            AppHelper.showStyledToast(GlobalSearch.this, "Loading data!", Toast.LENGTH_SHORT);
        }

        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Any category change re-enables taps on results.
                itemClicking = false;

                // The capitalized label is compared ignoring case with raw names to find the key.
                // Example: label "Food" matches a category named "food". If nothing matches,
                // catName stays "" and is passed on as the key.
                selectedCategory = categoryNames.get(position);
                if(categoryReady) {
                    if (!selectedCategory.equalsIgnoreCase("All")) {
                        subCatLayout.setVisibility(View.VISIBLE);
                        String catName = "";
                        for (int i = 0; i < categories.size(); i++) {
                            if (selectedCategory.equalsIgnoreCase(categories.get(i).getName())) {
                                catName = categories.get(i).getCategoryKey();
                                break;
                            }
                        }
                        // Hooks up the sub-category spinner; the search for this category comes
                        // from that spinner's listener.
                        loadSubCategories(catName);
                    } else {
                        // Choosing "All" searches straight away and hides the sub-category row
                        // again.
                        if (!isLoading) {
                            SearchTask searchTask = new SearchTask();
                            searchTask.execute();
                            subCatLayout.setVisibility(View.INVISIBLE);
                        }
                        else {
                            AppHelper.showStyledToast(GlobalSearch.this, "Loading data!", Toast.LENGTH_SHORT);
                        }
                    }
                }

                // From here on, every selection is treated as a user choice.
                categoryReady = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Both branches run the same search. An empty submit lists results with no query
                // filter; a non-empty one filters by the text.
                searchQuery = s;
                if (searchQuery != null && !searchQuery.equalsIgnoreCase("")) {
                    searchView.setIconified(false);
                    if (!isLoading) {
                        SearchTask searchTask = new SearchTask();
                        searchTask.execute();
                    }
                    else {
                        AppHelper.showStyledToast(GlobalSearch.this, "Loading data!", Toast.LENGTH_SHORT);
                    }
                }
                else {
                    searchView.setIconified(false);
                    if (!isLoading) {
                        SearchTask searchTask = new SearchTask();
                        searchTask.execute();
                    }
                    else {
                        AppHelper.showStyledToast(GlobalSearch.this, "Loading data!", Toast.LENGTH_SHORT);
                    }
                }
                // Returning false lets the SearchView perform its default submit action as well.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Only records the text; searching happens on submit or on a spinner or back
                // trigger.
                searchQuery = s;
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        System.out.println("Double Click : Global Search : onResume"  );
        // Clears a tap lock left set when a detail or premium screen was opened.
        itemClicking = false;
    }

    /**
     * Each instance is executed once; callers create a new one per search, gated by isLoading.
     */
    private class SearchTask extends AsyncTask<Void, Void, Void> {
        /**
         * Set when the main search is small, and passed to the second query to ask for
         * suggestions.
         */
        boolean suggestionMode = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            isLoading = true;
        }

        @Override
        protected Void doInBackground(Void... params) {
            ArrayList<String> termId_Category = new ArrayList<String>();

            // The rewarded-video categories are fetched once and passed to both the main and the
            // suggestion query.
            ArrayList<Category> videoAd = new DataProvider(true).getRewardedVideos();
            searchResults = DataProvider.getInstance().searchEntities(searchQuery, selectedCategory, selectedSubCat, false, videoAd);

            System.out.println("Search LoadDataAsync : entity search list size : " + searchResults.size());

            // Small result sets get a suggestion section. Example: 10 matches gives suggestion
            // mode, while 16 matches shows only the main results.
            if (searchResults.size() <= 15) {
                suggestionMode = true;
                suggestions = new DataProvider().searchEntities(searchQuery, selectedCategory, selectedSubCat, suggestionMode, videoAd);

                // A header row whose term name is the suggestion string; the click listener
                // ignores rows with that name.
                Entity suggestionEntity = new Entity();
                suggestionEntity.setTermName(getString(R.string.suggestionString));

                // Suggestions whose term name equals a main result's name are removed so they are
                // not shown twice.
                for (int i = 0; i < searchResults.size(); i++) {
                    for (int j = 0; j < suggestions.size(); j ++) {
                        if (suggestions.get(j).getTermName().equals(
                                searchResults.get(i).getTermName())) {
                            suggestions.remove(j);
                        }
                    }
                }

                if(suggestions != null || suggestions.size()!=0){
                    searchResults.add(suggestionEntity);
                }
                // With no suggestions left the header is dropped. If the main list is empty too,
                // the same entity is renamed to the "no data" string and becomes the only row,
                // which is also unclickable.
                if(suggestions == null || suggestions.size()==0){
                    searchResults.remove(suggestionEntity);
                    if (searchResults == null || searchResults.size() == 0) {
                        suggestionEntity.setTermName(getString(R.string.no_data_found));
                        searchResults.add(suggestionEntity);
                    }
                }
                // Suggestions follow the header, so the list reads: main results, header,
                // suggestions.
                searchResults.addAll(suggestions);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressBar.setVisibility(View.GONE);
            if (searchResults != null || searchResults.size() > 0) {
                emptyDataView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);

                // The listener holds this task's list, so positions stay consistent with the
                // adapter it is paired with even after a later task replaces searchResults.
                final ArrayList<Entity> shownResults = searchResults;
                itemClickListener = new EntityCardAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {

                        try {
                            // Opens only when no open is pending and the row is not the suggestion
                            // header or the "no data" row. Example: tap A opens and sets the lock;
                            // tap B is rejected and clears it; tap C opens again.
                            if (!itemClicking
                                    && !getString(R.string.suggestionString).equals(shownResults.get(position).getTermName())
                                    && !getString(R.string.no_data_found).equals(shownResults.get(position).getTermName())) {
                                itemClicking = true;
                                openSearchResult(shownResults, position, view);
                            } else {
                                itemClicking = false;
                            }
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                            itemClicking = false;
                        }
                    }
                };

                recyclerView.setHasFixedSize(true);
                recyclerView.setVisibility(View.VISIBLE);

                // A new adapter and click listener are built for every search.
                resultAdapter = new SearchAdapter(GlobalSearch.this, searchResults, itemClickListener);

                //Fastscroll
                fastScroller = (FastScroller) findViewById(R.id.fastscroller);

                // Connect the recycler to the scroller (to let the scroller scroll the list)
                fastScroller.attachRecyclerView(recyclerView, searchResults);

                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(GlobalSearch.this);
                recyclerView.setLayoutManager(layoutManager);

                recyclerView.setAdapter(resultAdapter);
            }
            // Re-enables the search triggers once the new results are in place.
            isLoading = false;
        }
    }
}
