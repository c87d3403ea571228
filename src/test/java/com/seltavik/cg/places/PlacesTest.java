/*
 * Drives the place screens as a user reaches them, starting each test from a fresh launch that is
 * followed to the home screen. Helpers wait for each started intent and build its activity, lay
 * lists out on a very tall area so every row is bound, and get maps through their fragment
 * callbacks to click markers and info windows. Favourites are checked both in the local database
 * through DataProvider and in Firestore documents under the anonymous user's path. The lock tests
 * write the purchase flags in myPref and build the place screen directly. Signing out after each
 * test keeps the static auth state from leaking into the next one.
 */
package com.seltavik.cg.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.seltavik.cg.activity.ActivityHomeNew;
import com.seltavik.cg.activity.EntityGridViewActivity;
import com.seltavik.cg.activity.GlobalSearch;
import com.seltavik.cg.activity.ListViewDetailActivity;
import com.seltavik.cg.activity.MapViewDetailActivity;
import com.seltavik.cg.activity.NearByActivity;
import com.seltavik.cg.activity.PremiumActivity;
import com.seltavik.cg.activity.SubCatGridViewActivity;
import com.seltavik.cg.carcassonne.R;
import com.seltavik.cg.host.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.data.DataProvider;
import app.model.ExpandableItem;

/**
 * The place screens, each reached from the home screen as a user does: section card, sub-category,
 * place card, place screen, its map, the nearby map, the list details and the search.
 */
@RunWith(RobolectricTestRunner.class)
public class PlacesTest {

    /**
     * Runs after every test, failed ones too, so the next test starts signed out.
     */
    @After
    public void signOut() {
        // the Firebase Auth stand-in keeps its user in a static field
        ReflectionHelpers.setStaticField(FirebaseAuth.class, "currentUser", null);
    }

    @Test
    public void aSubcategoryOpensItsPlaces() throws Exception {
        // The Castles card opens its sub-categories, listed in this order.
        Activity subcats = open(tap(home(), R.id.my_recycler_view, "Castles"), SubCatGridViewActivity.class);
        assertEquals(Arrays.asList("Castle", "Cathar Castle", "Fortified City", "Palace"),
                rows(subcats, R.id.my_recycler_view));

        Activity places = open(tap(subcats, R.id.my_recycler_view, "Cathar Castle"), EntityGridViewActivity.class);
        assertEquals("Cathar Castle", title(places));
        // The grid ends with an Add tile after its places.
        assertEquals(Arrays.asList("Château De Peyrepertuse", "Châteaux De Lastours", "Add"),
                rows(places, R.id.my_recycler_view));
    }

    @Test
    public void aPlaceOpensItsDetailsWithTheMarkersAroundIt() throws Exception {
        Activity place = chateauComtal();
        List<String> texts = Host.visibleTexts(place);
        assertTrue(texts.toString(), texts.contains("Château Comtal"));
        assertEquals("The 12th-century castle of the Trencavel viscounts inside the Cité, the starting point of the walk on"
                + " the ramparts.", ((TextView) place.findViewById(R.id.desc_textView)).getText().toString());

        place.findViewById(R.id.iv_share).performClick();
        // The share button starts a chooser that wraps the SEND intent.
        Intent share = shadowOf(place).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("The 12th-century castle"));

        // the place and the places of every category within about 10 km (Peyrepertuse, 38 km away, is not)
        GoogleMap map = map(place, R.id.map);
        // Compared as a list, so the order in which the markers are added matters as well as the
        // set.
        assertEquals(Arrays.asList("Cité de Carcassonne", "Château Comtal", "Basilique Saint-Nazaire", "Pont Vieux",
                "Musée des Beaux-Arts de Carcassonne", "Écluse de Carcassonne"), titles(map));
        // Zoom 15, centred on the place; the latitude must match within 1e-9.
        assertEquals(15f, map.getCameraPosition().zoom, 0f);
        assertEquals(43.2072, map.getCameraPosition().target.latitude, 1e-9);

        // the panel collapses on a map tap; a marker then shows its info window, whose tap opens that place
        map.getOnMapClickListener().onMapClick(map.getCameraPosition().target);
        // A full second of idling lets the panel finish collapsing before any marker is clicked.
        Host.idle(Duration.ofMillis(1000));
        Marker bridge = marker(map, "Pont Vieux");
        map.getOnMarkerClickListener().onMarkerClick(bridge);
        // A marker click shows its info window, whose title view is then read.
        assertTrue(bridge.isInfoWindowShown());
        assertEquals("Pont Vieux", ((TextView) map.getInfoWindowView().findViewById(R.id.title)).getText().toString());
        map.getOnInfoWindowClickListener().onInfoWindowClick(bridge);
        Host.idle(Duration.ofMillis(500));
        // The info window click reloads this same screen with Pont Vieux, so the old reference now
        // shows the new place and its category title.
        assertEquals("Pont Vieux", ((TextView) place.findViewById(R.id.txt_entityName)).getText().toString());
        assertEquals("Bridge", title(place));
    }

    @Test
    public void favouritesOfTwoSectionsAreSavedAndRemovedLocallyAndInFirestore() throws Exception {
        // An anonymous sign-in gives the uid that makes up the Firestore path below.
        FirebaseAuth.getInstance().signInAnonymously();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Activity place = chateauComtal();
        // Documents under this prefix are named by the lower-cased table and the id, for example
        // castle_2 or art_lovers_12.
        String saved = "user_contribution/places/user_collection/" + uid + "/favourite_collection/";

        place.findViewById(R.id.iv_fav_btn).performClick();
        Host.idle(Duration.ofMillis(500));
        // A new DataProvider reads the favourite back from the database, not from the screen's
        // state.
        assertTrue(new DataProvider(true).isFavorite(2, "castle"));
        // The entity name is stored lower-cased.
        assertEquals("château comtal", FirebaseFirestore.getInstance().document(saved + "castle_2").get().getResult().get("entity_name"));

        // Pont Vieux, a historic site, through its marker: both favourites stay
        GoogleMap map = map(place, R.id.map);
        map.getOnMapClickListener().onMapClick(map.getCameraPosition().target);
        Host.idle(Duration.ofMillis(1000));
        map.getOnInfoWindowClickListener().onInfoWindowClick(marker(map, "Pont Vieux"));
        Host.idle(Duration.ofMillis(500));
        place.findViewById(R.id.iv_fav_btn).performClick();
        Host.idle(Duration.ofMillis(500));
        assertTrue(new DataProvider(true).isFavorite(12, "Art_Lovers"));
        assertTrue(new DataProvider(true).isFavorite(2, "castle"));
        assertTrue(FirebaseFirestore.getInstance().document(saved + "art_lovers_12").get().getResult().exists());
        assertTrue(FirebaseFirestore.getInstance().document(saved + "castle_2").get().getResult().exists());

        // A second tap on the same heart removes only that place; the castle stays saved locally.
        place.findViewById(R.id.iv_fav_btn).performClick();
        Host.idle(Duration.ofMillis(500));
        assertFalse(new DataProvider(true).isFavorite(12, "Art_Lovers"));
        assertFalse(FirebaseFirestore.getInstance().document(saved + "art_lovers_12").get().getResult().exists());
        assertTrue(new DataProvider(true).isFavorite(2, "castle"));

        // back tells the caller (the favourites grid, request 721) to drop the card
        place.onBackPressed();
        // Back sets RESULT_OK with the removed flag, because the bridge is no longer a favourite.
        assertEquals(Activity.RESULT_OK, shadowOf(place).getResultCode());
        assertTrue(shadowOf(place).getResultIntent().getBooleanExtra("edubank_removed", false));
    }

    @Test
    public void theDrawerOpensTheFavouritesOfEachSection() throws Exception {
        FirebaseAuth.getInstance().signInAnonymously();
        Activity place = chateauComtal();
        place.findViewById(R.id.iv_fav_btn).performClick();
        GoogleMap map = map(place, R.id.map);
        map.getOnMapClickListener().onMapClick(map.getCameraPosition().target);
        Host.idle(Duration.ofMillis(1000));
        map.getOnInfoWindowClickListener().onInfoWindowClick(marker(map, "Pont Vieux"));
        Host.idle(Duration.ofMillis(500));
        // Leaves two favourites from two sections, a castle and a historic site, before the phrase
        // is added.
        place.findViewById(R.id.iv_fav_btn).performClick();
        // a phrase: the Phrasebook card in English, Greetings, the heart of "Bonjour"
        Activity home = tap(home(), R.id.my_recycler_view, "Phrasebook");
        // The first chooser row picks English as the base language.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // open with null builds whatever starts next: first the category grid, then Greetings.
        Activity greetings = open(tap(open(home, null), R.id.my_recycler_view, "Greetings"), null);
        row(greetings, R.id.lstView_Detail, "Bonjour").findViewById(R.id.iv_fav_btn).performClick();
        Host.idle(Duration.ofMillis(500));

        // A fresh home screen is started so that its drawer reads the favourites saved above.
        home = home();
        assertEquals(Arrays.asList("Historic Sites", "Castles", "Phrasebook"),
                favouriteSections(home.findViewById(R.id.nav_menu_list)));
        Activity phrases = openFavourites(home, "Phrasebook");
        // The phrase favourites open under the Edubank title.
        assertEquals("Edubank", title(phrases));
        assertTrue(Host.visibleTexts(phrases).contains("Bonjour"));
        assertEquals(Arrays.asList("Château Comtal"), rows(openFavourites(home, "Castles"), R.id.my_recycler_view));

        // a favourite removed on its detail screen leaves the list on return (request 721)
        Activity sites = openFavourites(home, "Historic Sites");
        assertEquals(Arrays.asList("Pont Vieux"), rows(sites, R.id.my_recycler_view));
        Activity bridge = open(tap(sites, R.id.my_recycler_view, "Pont Vieux"), MapViewDetailActivity.class);
        bridge.findViewById(R.id.iv_fav_btn).performClick();
        Host.idle(Duration.ofMillis(500));
        bridge.onBackPressed();
        // Robolectric does not hand the result back by itself, so the closed screen's result is
        // delivered to the grid here as the system would.
        shadowOf(sites).receiveResult(bridge.getIntent(), shadowOf(bridge).getResultCode(), shadowOf(bridge).getResultIntent());
        Host.idle(Duration.ofMillis(500));
        // The grid dropped the removed place, so no rows remain.
        assertEquals(new ArrayList<String>(), rows(sites, R.id.my_recycler_view));
    }

    @Test
    public void theNearbyMapShowsThePlacesAroundAPlace() throws Exception {
        Activity place = chateauComtal();
        // A null point still collapses the panel, so the map click's location does not matter
        // here.
        map(place, R.id.map).getOnMapClickListener().onMapClick(null);
        Host.idle(Duration.ofMillis(1000));
        assertEquals(View.VISIBLE, place.findViewById(R.id.btn_goto_map).getVisibility());
        place.findViewById(R.id.btn_goto_map).performClick();
        Activity nearby = open(place, NearByActivity.class);
        assertEquals("Near Château Comtal", title(nearby));

        GoogleMap map = map(nearby, R.id.nearby_map);
        // This map title-cases the names, unlike the place screen's map.
        assertEquals(Arrays.asList("Château Comtal", "Cité De Carcassonne", "Basilique Saint-Nazaire", "Pont Vieux",
                "Musée Des Beaux-Arts De Carcassonne", "Écluse De Carcassonne"), titles(map));
        map.getOnInfoWindowClickListener().onInfoWindowClick(marker(map, "Musée Des Beaux-Arts De Carcassonne"));
        Activity museum = open(nearby, MapViewDetailActivity.class);
        // The museum opens on the place screen with its own category as title.
        assertEquals("Museums", title(museum));
        assertEquals("Musée des Beaux-Arts de Carcassonne",
                ((TextView) museum.findViewById(R.id.txt_entityName)).getText().toString());
    }

    @Test
    public void aListEntryShowsItsDetailsAndIsSharedAndKeptAsFavourite() throws Exception {
        Activity people = open(tap(home(), R.id.my_recycler_view, "Famous People"), SubCatGridViewActivity.class);
        Activity architects = open(tap(people, R.id.my_recycler_view, "Architect"), EntityGridViewActivity.class);
        // The architect opens on the list detail screen rather than the map one.
        Activity person = open(tap(architects, R.id.my_recycler_view, "Eugène Viollet-le-Duc"), ListViewDetailActivity.class);
        List<String> texts = Host.visibleTexts(person);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Eugène Viollet-le-Duc", "Born On", "27 January 1814")));

        person.findViewById(R.id.iv_fav_btn).performClick();
        Host.idle(Duration.ofMillis(500));
        // Each tap flips the favourite in the database, so two taps leave it unsaved.
        assertTrue(new DataProvider(true).isFavorite(22, "Celebrity_Cells"));
        person.findViewById(R.id.iv_fav_btn).performClick();
        Host.idle(Duration.ofMillis(500));
        assertFalse(new DataProvider(true).isFavorite(22, "Celebrity_Cells"));

        // Storage permissions are granted before the share, whose intent carries a stream extra.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        person.findViewById(R.id.share_layout).performClick();
        // Waits up to five seconds for the chooser that the share starts.
        Intent chooser = Host.nextStarted(person, 5000);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

        person.onBackPressed();
        // After the heart is tapped twice the entry ends up unsaved, so back still reports it
        // removed.
        assertTrue(shadowOf(person).getResultIntent().getBooleanExtra("edubank_removed", false));
    }

    @Test
    public void theSearchFindsAPlaceByPartOfItsName() throws Exception {
        Activity home = home();
        // The search menu item starts the GlobalSearch screen.
        shadowOf(home).clickMenuItem(R.id.i4_menu_search);
        Activity search = open(home, GlobalSearch.class);
        SearchView field = search.findViewById(R.id.searchView);
        // the screen opens with a search for the empty query, which lists every searchable entry
        // (GlobalSearch: "An empty submission still searches, which lists everything")
        assertEquals(32, rowsAfterSearch(search).size());

        // Passing true submits the query and starts the background search.
        field.setQuery("Peyre", true);
        assertEquals(Arrays.asList("Château de Peyrepertuse"), rowsAfterSearch(search));
        // The second text of a result row names its section and sub-category.
        assertEquals("Castles - Cathar castle", texts(row(search, R.id.recycler_view, "Château de Peyrepertuse")).get(1));
        field.setQuery("Louvre museum", true);
        // A query that matches nothing shows a single "No data found" row.
        assertEquals(Arrays.asList("No data found"), rowsAfterSearch(search));
        field.setQuery("Peyre", true);
        // Searches again and waits for the rows before tapping, since the row is found only after
        // the results are shown.
        rowsAfterSearch(search);
        Activity place = open(tap(search, R.id.recycler_view, "Château de Peyrepertuse"), MapViewDetailActivity.class);
        assertEquals("Château de Peyrepertuse", ((TextView) place.findViewById(R.id.txt_entityName)).getText().toString());
    }

    @Test
    public void aLockedPlaceLeadsToThePremiumScreen() throws Exception {
        Activity home = home();
        // Cleared after the home screen is reached, because the launch sets the purchase flags.
        notPremium(home);
        Activity subcats = open(tap(home, R.id.my_recycler_view, "Castles"), SubCatGridViewActivity.class);
        Activity places = open(tap(subcats, R.id.my_recycler_view, "Cathar Castle"), EntityGridViewActivity.class);
        Activity place = open(tap(places, R.id.my_recycler_view, "Château De Peyrepertuse"), MapViewDetailActivity.class);

        AlertDialog locked = lockDialog();
        assertNotNull(locked);
        // The positive button leads to the premium screen, which must be what starts next.
        locked.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        open(place, PremiumActivity.class);
    }

    @Test
    public void theLockCheckOpensFreePlacesPurchasesAndRecentVideosOnly() throws Exception {
        Activity home = home();
        notPremium(home);
        // Castle 2 is free and castle 3 is paid.
        assertFalse("a free place", locks(2));
        assertTrue("a paid place", locks(3));
        DataProvider videos = new DataProvider(true);
        // 30 × 60000 = 1,800,000 ms ago, inside the window in which a watched video unlocks the
        // castle table.
        videos.updateRewardedVideoDate("castle", "" + (System.currentTimeMillis() - 30 * 60000L));
        assertFalse("a video watched half an hour ago", locks(3));
        // 2 × 3600000 = 7,200,000 ms ago is outside that window, so the lock returns.
        videos.updateRewardedVideoDate("castle", "" + (System.currentTimeMillis() - 2 * 3600000L));
        assertTrue("a video watched two hours ago", locks(3));
        // The places purchase alone unlocks the paid castle, whatever the video date.
        home.getSharedPreferences("myPref", 0).edit().putBoolean("is_premium_place", true).commit();
        assertFalse("the places purchase", locks(3));
    }

    @Test
    public void theCategoryFilterChoosesTheMarkers() throws Exception {
        Activity place = chateauComtal();
        GoogleMap map = map(place, R.id.map);
        map.getOnMapClickListener().onMapClick(null);
        Host.idle(Duration.ofMillis(1000));
        place.findViewById(R.id.createEt).performClick();
        // The filter is the latest popup the application shows.
        PopupWindow filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(filter.isShowing());

        // Each tap toggles one category, so turning Museums off removes only the museum.
        tapEntry(filter, "Museums");
        assertFalse(titles(map).contains("Musée des Beaux-Arts de Carcassonne"));
        assertTrue(titles(map).contains("Pont Vieux"));
        tapEntry(filter, "Castles");
        // Once Castles and Historic Sites are also off, no category is ticked.
        tapEntry(filter, "Historic Sites");
        // with no category ticked only the place itself stays
        assertEquals(Arrays.asList("Château Comtal"), titles(map));
        tapEntry(filter, "Museums");
        // Turning Museums back on adds the museum marker ahead of the place's own marker.
        assertEquals(Arrays.asList("Musée des Beaux-Arts de Carcassonne", "Château Comtal"), titles(map));
    }

    @Test
    public void theSortOrdersThePlacesByPopularityOrName() throws Exception {
        Activity subcats = open(tap(home(), R.id.my_recycler_view, "Museums"), SubCatGridViewActivity.class);
        Activity places = open(tap(subcats, R.id.my_recycler_view, "Art Museum"), EntityGridViewActivity.class);
        List<String> byRank = Arrays.asList("Musée Du Louvre", "Musée Des Augustins", "Musée Des Beaux-Arts De Carcassonne", "Add");
        assertEquals(byRank, rows(places, R.id.my_recycler_view));

        // For this grid the sort menu offers alphabetical order but hides the free sort.
        places.findViewById(R.id.btnSorting).performClick();
        assertEquals(View.VISIBLE, places.findViewById(R.id.txtSortByAlphabets).getVisibility());
        assertEquals(View.GONE, places.findViewById(R.id.txtSortFree).getVisibility());
        places.findViewById(R.id.txtSortByAlphabets).performClick();
        assertEquals(Arrays.asList("Musée Des Augustins", "Musée Des Beaux-Arts De Carcassonne", "Musée Du Louvre", "Add"),
                rows(places, R.id.my_recycler_view));
        places.findViewById(R.id.txtSortByPopularity).performClick();
        assertEquals(byRank, rows(places, R.id.my_recycler_view));

        // the grid's own search keeps the places whose name has a word starting with the query
        ((SearchView) places.findViewById(R.id.searchView)).setQuery("beaux", true);
        // The Add tile stays at the end whatever the filter.
        assertEquals(Arrays.asList("Musée Des Beaux-Arts De Carcassonne", "Add"), rows(places, R.id.my_recycler_view));
    }

    // ---------- the program's start and the user's taps ----------

    /** Starts the program and follows it to the home screen. */
    private static Activity home() throws Exception {
        // Online on every launch, because this runs once or more per test.
        Host.online();
        Activity current = Host.start(Host.launchIntent(), 0);
        // Follows at most four started activities, passing over screens such as flyers, and fails
        // below unless home was reached.
        for (int hop = 0; hop < 4 && !(current instanceof ActivityHomeNew); hop++) {
            current = open(current, null);
        }
        assertTrue(current.getClass().getName(), current instanceof ActivityHomeNew);
        return current;
    }

    private static Activity chateauComtal() throws Exception {
        // The castle is reached by Castles, then Castle, then Château Comtal.
        Activity subcats = open(tap(home(), R.id.my_recycler_view, "Castles"), SubCatGridViewActivity.class);
        Activity places = open(tap(subcats, R.id.my_recycler_view, "Castle"), EntityGridViewActivity.class);
        return open(tap(places, R.id.my_recycler_view, "Château Comtal"), MapViewDetailActivity.class);
    }

    /** Creates the activity that from started next (of the given class; the home's flyers are passed over). */
    private static Activity open(Activity from, Class<? extends Activity> expected) throws Exception {
        // Skips started intents of any other class, each time waiting up to 20 seconds. The
        // assertion ends the loop when nothing more starts.
        while (true) {
            Intent next = Host.nextStarted(from, 20000);
            assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
            String name = next.getComponent().getClassName();
            if (expected == null || expected.getName().equals(name)) {
                Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), next)
                        .setup().get();
                Host.idle(Duration.ofMillis(500));
                return activity;
            }
        }
    }

    /** Taps the row of the list that shows the text; returns the activity. */
    private static Activity tap(Activity activity, int listId, String text) {
        // The second of idling lets the click's start and animations settle before the caller
        // reads the next intent.
        row(activity, listId, text).performClick();
        Host.idle(Duration.ofMillis(1000));
        return activity;
    }

    private static View row(Activity activity, int listId, String text) {
        RecyclerView list = laidOut(activity, listId);
        // Every adapter position has a holder only because the list was laid out tall first;
        // otherwise a row beyond the visible ones would be null here.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (texts(row).contains(text)) {
                return row;
            }
        }
        // The message lists the rows that are there.
        throw new AssertionError(text + " is not in " + rows(activity, listId));
    }

    /** Opens the drawer's favourites (Edubank) and returns the sections it lists. */
    private static List<String> favouriteSections(ExpandableListView menu) {
        int group = favouritesGroup(menu);
        // Expands the group only when it is collapsed, because a click on an expanded group would
        // collapse it.
        if (!menu.isGroupExpanded(group)) {
            menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), group);
        }
        List<String> sections = new ArrayList<>();
        for (int i = 0; i < menu.getExpandableListAdapter().getChildrenCount(group); i++) {
            sections.add(((ExpandableItem) menu.getExpandableListAdapter().getChild(group, i)).title);
        }
        return sections;
    }

    private static int favouritesGroup(ExpandableListView menu) {
        int group = 0;
        // Finds the favourites group by its key rather than by position.
        while (!"eduBank".equals(((ExpandableItem) menu.getExpandableListAdapter().getGroup(group)).key)) {
            group++;
        }
        return group;
    }

    /** Taps a section of the drawer's favourites and returns the screen it opens. */
    private static Activity openFavourites(Activity screen, String section) throws Exception {
        ExpandableListView menu = screen.findViewById(R.id.nav_menu_list);
        int child = favouriteSections(menu).indexOf(section);
        // The packed child position is turned into the flat position that performItemClick
        // expects.
        menu.performItemClick(null, menu.getFlatListPosition(
                ExpandableListView.getPackedPositionForChild(favouritesGroup(menu), child)), 0);
        return open(screen, null);
    }

    /** The first text of every row of the list. */
    private static List<String> rows(Activity activity, int listId) {
        RecyclerView list = laidOut(activity, listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Takes the first visible text of each row, so a row that shows no text fails here.
            rows.add(texts(list.findViewHolderForAdapterPosition(i).itemView).get(0));
        }
        return rows;
    }

    /** The result rows once the search running in the background has shown them (its progress bar hidden). */
    private static List<String> rowsAfterSearch(Activity search) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Runs at least one round, then polls about every 20 ms for up to 10 seconds until the
        // progress bar is no longer visible.
        do {
            Thread.sleep(20);
            Host.idle(Duration.ofMillis(20));
        } while (search.findViewById(R.id.progress_bar).getVisibility() == View.VISIBLE && System.currentTimeMillis() < end);
        return rows(search, R.id.recycler_view);
    }

    private static RecyclerView laidOut(Activity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        // Laid out like the phrasebook lists, so every adapter position gets a bound holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Hidden or gone subtrees and empty TextViews add nothing, so only what a user can read is
        // collected.
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return texts;
    }

    private static String title(Activity activity) {
        // The title goes through String.valueOf, so a missing title reads as "null" instead of
        // throwing.
        return String.valueOf(((androidx.appcompat.app.AppCompatActivity) activity).getSupportActionBar().getTitle());
    }

    private static GoogleMap map(Activity activity, int fragmentId) {
        // A one-element array lets the callback hand the map out; the idle below runs the
        // callback.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(fragmentId))
                .getMapAsync(ready -> map[0] = ready);
        Host.idle(Duration.ofMillis(100));
        return map[0];
    }

    private static List<String> titles(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    private static Marker marker(GoogleMap map, String title) {
        for (Marker marker : map.getMarkers()) {
            if (title.equals(marker.getTitle())) {
                return marker;
            }
        }
        throw new AssertionError(title + " is not on the map: " + titles(map));
    }

    private static void tapEntry(PopupWindow popup, String title) {
        // The filter's entries are the children of the first child of the popup's content.
        ViewGroup entries = (ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0);
        for (int i = 0; i < entries.getChildCount(); i++) {
            if (texts(entries.getChildAt(i)).contains(title)) {
                entries.getChildAt(i).performClick();
                Host.idle(Duration.ofMillis(100));
                return;
            }
        }
        throw new AssertionError(title + " is not in the filter");
    }

    // ---------- the lock ----------

    /** SplashScreen sets the purchase flags on a first launch; a user without purchases has none. */
    private static void notPremium(Activity activity) {
        // commit writes synchronously, so screens opened next read the cleared flags.
        activity.getSharedPreferences("myPref", 0).edit().putBoolean("is_premium_all", false)
                .putBoolean("is_premium_place", false).commit();
    }

    /** Opens a castle as its grid does and tells whether the place screen shows the lock. */
    private static boolean locks(int castleId) {
        // Resetting drops dialogs from earlier calls, so only a lock shown by this screen can
        // count.
        ShadowAlertDialog.reset();
        // The extras are those a castle grid passes to the place screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapViewDetailActivity.class)
                .putExtra("table_name", "castle").putExtra("catName", "Castles").putExtra("term_id", castleId)
                .putExtra("detail_view_type", "map_view");
        Robolectric.buildActivity(MapViewDetailActivity.class, intent).setup();
        Host.idle(Duration.ofMillis(200));
        return lockDialog() != null;
    }

    private static AlertDialog lockDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = RuntimeEnvironment.getApplication().getString(R.string.premiumTermMessage);
        // Only a showing dialog with the premium message counts as the lock; any other dialog
        // gives null.
        return dialog != null && dialog.isShowing() && message.contentEquals(shadowOf(dialog).getMessage()) ? dialog : null;
    }
}
