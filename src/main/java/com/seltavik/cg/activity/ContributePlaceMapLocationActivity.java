package com.seltavik.cg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.seltavik.cg.carcassonne.R;

import app.data.DataProvider;
import app.model.Entity;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Picks where a contributed place is. The map opens on the country's capital; a tap on the map
 * puts the marker there (a later tap moves it), and "use this location" returns the marker's
 * position to the place form (request 505) as RESULT_OK with the String extra "result",
 * "latitude,longitude" in degrees. Back returns RESULT_CANCELED.
 */
public class ContributePlaceMapLocationActivity extends AppCompatActivity implements OnMapReadyCallback {

    public static final String EXTRA_RESULT = "result";

    private static final String STATE_PICKED = "picked_location";
    private static final String MAP_TAG = "contribute_place_map";
    private static final float START_ZOOM = 12f;
    private static final float PICKED_ZOOM = 15f;

    private GoogleMap map;
    private Marker marker;
    private LatLng picked;
    private TextView locationText;
    private Button doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contribute_place_map_location);
        setTitle(R.string.contribution_pick_location_title);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        locationText = (TextView) findViewById(R.id.map_location_text);
        doneButton = (Button) findViewById(R.id.map_location_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnLocation();
            }
        });

        if (savedInstanceState != null) {
            picked = savedInstanceState.getParcelable(STATE_PICKED);
        }
        showPicked();

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentByTag(MAP_TAG);
        if (mapFragment == null) {
            mapFragment = new SupportMapFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.map_location_container, mapFragment, MAP_TAG)
                    .commitNow();
        }
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        if (picked != null) {
            marker = map.addMarker(new MarkerOptions().position(picked));
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(picked, PICKED_ZOOM));
        } else {
            LatLng start = startPoint();
            if (start != null) {
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(start, START_ZOOM));
            }
        }
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                pick(point);
            }
        });
    }

    /** The capital's coordinates from the guide's data, or null when they are not there. */
    private LatLng startPoint() {
        try {
            ArrayList<Entity> capitals = DataProvider.getInstance().getCityCoordinates();
            if (capitals != null && !capitals.isEmpty()) {
                return capitals.get(0).getLatLng();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void pick(LatLng point) {
        picked = point;
        if (marker == null) {
            marker = map.addMarker(new MarkerOptions().position(point));
        } else {
            marker.setPosition(point);
        }
        showPicked();
    }

    private void showPicked() {
        if (picked == null) {
            locationText.setText(R.string.contribution_pick_location_hint);
            doneButton.setEnabled(false);
        } else {
            locationText.setText(formatLocation(picked));
            doneButton.setEnabled(true);
        }
    }

    /** "latitude,longitude" with six decimals (about 10 cm), e.g. "43.206000,2.363600". */
    static String formatLocation(LatLng point) {
        return String.format(Locale.US, "%.6f,%.6f", point.latitude, point.longitude);
    }

    private void returnLocation() {
        if (picked == null) {
            return;
        }
        Intent result = new Intent();
        result.putExtra(EXTRA_RESULT, formatLocation(picked));
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (picked != null) {
            outState.putParcelable(STATE_PICKED, picked);
        }
    }
}
