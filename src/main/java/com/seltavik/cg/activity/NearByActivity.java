package com.seltavik.cg.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.seltavik.cg.carcassonne.R;

import app.data.AppHelper;
import app.data.DataProvider;
import app.model.Category;
import app.model.Entity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The places around one place, on a full-screen map. The place screen's "go to map" button opens
 * it with the place's name (term_name) and position (term_lat_lng) and the marker categories ticked
 * there (intent_selected_category_list). The place has its own marker; the places of those
 * categories within 10 km (the box the place screen's map uses) get their category's marker, and
 * places sharing one spot get a single marker. Tapping a marker's info window opens that place
 * (a shared spot first asks which place).
 */
public class NearByActivity extends BaseActivity implements OnMapReadyCallback {

    /** Half the side of the box searched around the place, in km. */
    private static final double NEARBY_DISTANCE_KM = 10.0;
    private static final float NEARBY_ZOOM = 12f;

    private String termName;
    private LatLng termLatLng;
    private ArrayList<Category> categories;
    private String markerFolder;
    private GoogleMap googleMap;
    /** The place behind each marker of a nearby place (the chosen place's own marker is not in it). */
    private final HashMap<Marker, Entity> markerPlaces = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_by);
        drawerToggleEnabled = false;
        Toolbar toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
        setupToolbar(true, toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Bundle extras = getIntent().getExtras();
        if (extras == null || extras.getParcelable("term_lat_lng") == null) {
            // Without the place's position there is nothing to centre on.
            finish();
            return;
        }
        termName = extras.getString("term_name");
        termLatLng = extras.getParcelable("term_lat_lng");
        categories = extras.getParcelableArrayList("intent_selected_category_list");
        if (categories == null) {
            categories = new ArrayList<>();
        }
        setToolbarTitle(termName != null ? getString(R.string.nearby_title, AppHelper.capitalizeWords(termName))
                : getString(R.string.nearby_title_plain));
        loadBannerAd();

        // The same marker image folders as the place screen, by the stored screen width.
        int screenWidth = prefs.getInt("screenWidth", 0);
        if (screenWidth >= 360 && screenWidth < 400) {
            markerFolder = "markers360";
        } else if (screenWidth >= 400 && screenWidth < 600) {
            markerFolder = "markers410";
        } else {
            markerFolder = "markers";
        }

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.nearby_map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(termLatLng, NEARBY_ZOOM));
        addMarkers();
        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                Entity place = markerPlaces.get(marker);
                if (place != null) {
                    choosePlace(place);
                }
            }
        });
    }

    /** Marks the chosen place and the places of the chosen categories around it. */
    private void addMarkers() {
        googleMap.clear();
        markerPlaces.clear();
        googleMap.addMarker(new MarkerOptions().position(termLatLng).title(termName)
                .icon(BitmapDescriptorFactory.fromAsset(markerFolder + "/currentMarker.png")));
        if (categories.isEmpty()) {
            return;
        }
        LatLng north = MapViewDetailActivity.computeDestination(termLatLng, NEARBY_DISTANCE_KM, 0.0);
        LatLng east = MapViewDetailActivity.computeDestination(termLatLng, NEARBY_DISTANCE_KM, 90.0);
        LatLng south = MapViewDetailActivity.computeDestination(termLatLng, NEARBY_DISTANCE_KM, 180.0);
        LatLng west = MapViewDetailActivity.computeDestination(termLatLng, NEARBY_DISTANCE_KM, 270.0);
        ArrayList<Entity> places = DataProvider.getInstance().getEntitiesInBounds(categories,
                (float) north.latitude, (float) south.latitude, (float) east.longitude, (float) west.longitude);
        for (Entity place : places) {
            boolean atChosenPlace = place.getLatitude() == termLatLng.latitude
                    && place.getLongitude() == termLatLng.longitude;
            // The chosen place already has its marker; only other places sharing its spot need one.
            if (atChosenPlace && place.getCount() <= 1) {
                continue;
            }
            MarkerOptions options = new MarkerOptions().position(place.getLatLng());
            if (place.getCount() > 1) {
                options.title(getString(R.string.nearby_places_at_spot, place.getCount()))
                        .icon(BitmapDescriptorFactory.fromAsset(markerFolder + "/currentMultipleMarker1.png"));
            } else {
                options.title(AppHelper.capitalizeWords(place.getName()))
                        .snippet(categoryName(place.getTableName()))
                        .icon(BitmapDescriptorFactory.fromAsset(markerFolder + "/" + place.getTableName() + "Marker.png"));
            }
            markerPlaces.put(googleMap.addMarker(options), place);
        }
    }

    /** Opens the place, or for a spot shared by several places asks which one first. */
    private void choosePlace(Entity spot) {
        if (spot.getCount() <= 1) {
            openPlace(spot);
            return;
        }
        final ArrayList<Entity> places = DataProvider.getInstance().getNearbyEntities(spot, categories);
        if (places.isEmpty()) {
            return;
        }
        ArrayList<String> names = new ArrayList<>();
        for (Entity place : places) {
            names.add(AppHelper.capitalizeWords(place.getName()));
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.nearby_select_place)
                .setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openPlace(places.get(which));
                            }
                        })
                .setCancelable(true)
                .show();
    }

    /** The place screen for one place, marked as opened from the nearby map. */
    private void openPlace(Entity place) {
        Intent intent = new Intent(this, MapViewDetailActivity.class);
        intent.putExtra("term_id", place.getId());
        intent.putExtra("table_name", place.getTableName());
        intent.putExtra("catName", categoryName(place.getTableName()));
        intent.putExtra("intentFromNearby", true);
        startActivity(intent);
    }

    /** The display name of the chosen category with this table, or null. */
    private String categoryName(String tableName) {
        for (Category category : categories) {
            if (category.getTableName() != null && category.getTableName().equalsIgnoreCase(tableName)) {
                return category.getDisplayName();
            }
        }
        return null;
    }
}
