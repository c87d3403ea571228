package com.seltavik.cg.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.seltavik.cg.carcassonne.R;
import com.seltavik.cg.helper.CustomViewPager;
import com.seltavik.cg.utils.ExpandCollapseAnimation;
import com.seltavik.cg.widgets.CircleButton;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import app.ui.adapter.EntityCardAdapter;
import app.ui.adapter.FullscreenImageAdapter;
import app.ui.adapter.MapInfoWindowAdapter;
import app.ui.adapter.QuizListAdapter;
import app.ui.adapter.TermDetailAdapter;
import app.data.AppConfig;
import app.data.AppHelper;
import app.data.DataProvider;
import app.core.main.menu.CategoryDialog;
import app.core.main.menu.MenuEntry;
import app.model.Category;
import app.model.Entity;
import app.model.FactGif;
import app.model.FactRecord;
import app.model.FavouriteEntry;
import app.model.RecipeItem;
import app.model.RoutePoint;
import e.c.a.streetview.DirectionsJsonParser;
import com.google.maps.android.SphericalUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

// Activity that shows detailed information about a place on a map
public class MapViewDetailActivity extends BaseActivity implements OnMapReadyCallback {

    private boolean pendingFeedback = false;  // Flag to track if feedback is pending to be submitted
    private TextView entityNameView, descriptionView;  // TextViews to show entity name and description
    private ImageView favouriteButton, shareButton;  // Buttons for favourite and share actions
    private ImageView detailImage;   // Image showing the detail of the selected place
    private ImageView createEtView;  // Button that opens the marker category menu
    private CircleButton editButton;   // Button for editing the entity
    private int termId;  // ID of the selected place (term)
    FirebaseFirestore firestore;  // Firestore instance for database interactions
    private List<RoutePoint> waypoints;  // List of route waypoints for navigation
    private ProgressBar userProgressBar, mapProgressBar;  // Progress bars for showing loading state
    private EntityCardAdapter.OnItemClickListener itemClickListener;   // Listener for item click events
    private MapInfoWindowAdapter infoWindowAdapter;   // Adapter for showing map markers' information windows
    private CategoryDialog markerAdapter;   // Adapter for managing the marker categories
    private GoogleMap googleMap;   // Google Map instance
    private String markerFolder;   // Folder name for marker icons
    private ArrayList<Category> allCategories, selectedCategories, markerCategories;   // Categories of places (for filtering markers)
    private ArrayList<Entity> entityDetails, nearbyEntities, selectableLocations;  // Selected place, places shown on the map, places at a clicked marker
    private SharedPreferences.Editor prefsEditor;   // SharedPreferences editor for saving data
    private Bundle intentExtras;    // Extras passed with the intent
    private String termName, imageName;    // Name and image of the selected place
    private String directionsUrl;   // URL for getting directions
    private LinearLayout imageSlidingLayout;  // Layout for sliding through images
    private RelativeLayout mapLayout;   // Layout that hosts the map
    private View marginList;   // Margin view above the expandable list
    private View detailLayout;   // Layout showing detailed information of the place
    private ExpandableListView termDetailList;  // List to expand and display details of the place
    private Button gotoMapButton;   // Button to navigate to the map
    private int screenHeight;  // Height of the screen
    private int mapHeight, slidingHeight;  // Measured heights for map and sliding layout
    private SharedPreferences prefs;   // SharedPreferences instance for accessing saved preferences
    private LatLng termLatLng;   // Latitude and longitude of the term/place
    private boolean suppressResume = false, isPremiumAd = false;
    public static ArrayList<RecipeItem> userFeedbackList;   // List of feedback items for the place
    private String shareSubject, selectedSubcategory, placesCollection = "places";  // Subject for sharing, selected subcategory, and collection name
    private boolean hasSelectedName = false;  // Set when a place was picked from the map
    // Returned to the caller on back: a review was edited, a favourite was removed (as ListViewDetailActivity does)
    private boolean reviewEdited = false, edubankRemoved = false;
    RelativeLayout factLayout;   // Layout to show facts or additional information
    ImageView factImage;    // Image view to show a fact related to the place

    // Adds the selected place/entity to the favorites list
    private void addFavourite(Entity entity) {
        // Add the entity to local favorites using DataProvider
        new DataProvider(true).addFavorite(entityDetails.get(0).getId(),
                entityDetails.get(0).getName(), entityDetails.get(0).getImageName(),
                entityDetails.get(0).getTableName(),
                DataProvider.getInstance().getCategoryName(entityDetails.get(0).getTableName()), "map_view".toLowerCase(), 0);

        // The Firestore write happens only for a signed-in user. The local favourite above is
        // added either way.
        String uid = getCurrentUserId();    // Get current logged-in user's ID
        if (uid != null) {
            if (firestore == null) {
                firestore = FirebaseFirestore.getInstance();    // Get Firestore instance
            }
            String app_name = "app_id_840_" + uid;
            // The document ID is the lower-case table name plus "_" plus the entity ID, for
            // example "castle_12". removeFavourite builds the same ID, so it deletes this
            // document.
            String docName = entity.getTableName().toLowerCase() + "_" + entity.getId();   // Create document name using category name and entity ID

            Map<String, Object> data = new FavouriteEntry(entity.getId(), entity.getName().toLowerCase(),
                    entity.getTableName().toLowerCase(), entity.getImageName(),
                    "840", "Carcassonne").toMap();    // Prepare data to be saved in Firestore

            // Add this entity to the Firestore favorites collection
            firestore.collection("user_contribution")
                    .document(placesCollection)
                    .collection("user_collection")
                    .document(uid)
                    .collection("favourite_collection")
                    .document(docName)
                    .set(data)
                    .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            if (task.isSuccessful()) {
                                // If the task is successful, update the favourite button's icon to red
                                favouriteButton.setImageDrawable(getResources().getDrawable(R.drawable.edubank_red));

                                // Mark the entity as synced in local favorites
                                new DataProvider(true).markFavoriteSynced(entityDetails.get(0).getId(), entityDetails.get(0).getTableName());
                                Log.d("Firestore", "Added in edubank");
                            }
                        }
                    }).addOnFailureListener(this, new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            // Handle failure to add to global favorites
                            Log.w("Firestore", "Error adding in edubank", e);
                        }
                    });
        }
    }

    // Sets up the list of markers for categories in the map view
    private void setupMarkerList() {
        markerAdapter = new CategoryDialog(this, 1);    // Initialize an adapter to handle marker selection

        // Loop through all categories and load marker icons
        for (int i = 0; i < allCategories.size(); i++) {
            try {
                // Open marker icon from assets using the category name
                Drawable dr = Drawable.createFromStream(getAssets().open("markers/" +
                        allCategories.get(i).getTableName() + "Marker.png"), null);

                // Add the category and its marker to the adapter's menu entries
                markerAdapter.addEntry(new MenuEntry(1, allCategories.get(i).getDisplayName(), dr));
                // markerCategories gets only the categories whose icon loaded, so menu positions
                // match this list rather than allCategories.
                markerCategories.add(allCategories.get(i)); // Add the category to the list of marker categories
            } catch (Exception ex) {
                ex.printStackTrace();   // Handle exceptions if any error occurs while loading markers
            }
        }

        // Mark every category as selected with a tick icon
        for (int i = 0; i < markerCategories.size(); i++) {
            ImageView imgTick = markerAdapter.getItemView(i).findViewById(R.id.chk_icon);  // Find the tick icon
            imgTick.setImageResource(R.drawable.selected_tick);  // Set the tick icon image
        }

        // Set listener for item click in the marker list (when a marker is selected)
        markerAdapter.setOnCategorySelectListener(new CategoryDialog.CategorySelectListener() {
            @Override
            public void onItemClick(final CategoryDialog dialog, final int position, int which) {
                System.out.println("on item click " + position);  // Debug log for the selected marker position
                dialog.toggleSelection(position);

                // If a category is already selected
                if (selectedCategories.size() > 0) {
                    boolean isCategoryAdded = false;  // Flag to track if category is already added

                    // Loop through selected categories to see if the current one is already selected
                    for (int i = 0; i < selectedCategories.size(); i++) {
                        // Compare names of selected categories
                        if (selectedCategories.get(i).getName().equalsIgnoreCase(markerCategories.get(position).getName())) {
                            selectedCategories.remove(i);  // Deselect the marker
                            ImageView imgTick = dialog.getItemView(position).findViewById(R.id.chk_icon);  // Find the tick icon
                            imgTick.setImageResource(0);  // Remove the selection (clear the tick icon)
                            isCategoryAdded = true;  // Set the flag as added
                        }
                    }

                    // If the category was not already added, select the new category
                    if (!isCategoryAdded) {
                        selectedCategories.add(markerCategories.get(position));  // Add the selected category
                        ImageView imgTick = dialog.getItemView(position).findViewById(R.id.chk_icon);  // Find the tick icon
                        imgTick.setImageResource(R.drawable.selected_tick);  // Set the tick icon for selection
                    }
                } else {
                    // If no category is selected yet, add the new category
                    selectedCategories.add(markerCategories.get(position));
                    ImageView imgTick = dialog.getItemView(position).findViewById(R.id.chk_icon);  // Find the tick icon
                    imgTick.setImageResource(R.drawable.selected_tick);  // Set the tick icon image
                }

                // Clear the map and re-add the markers based on the selected categories
                googleMap.clear();
                addMarkers(true);  // Re-add markers to the map
            }
        }, false);
    }

    // Computes destination point based on source latitude, longitude, distance, and bearing
    public static LatLng computeDestination(LatLng source, double distanceKNM, double bearingDEG) {
        // Dividing by 6371, the Earth's mean radius in kilometres, gives the angular distance, so
        // distanceKNM must be in kilometres. For example, 10 km becomes 10 / 6371 ≈ 0.00157 rad,
        // which is about 0.0899°.
        double distRad = distanceKNM / 6371.0;  // Convert distance to radians
        double bearingRad = Math.toRadians(bearingDEG);  // Convert bearing to radians

        double srcLatRad = Math.toRadians(source.latitude);  // Convert source latitude to radians
        double srcLngRad = Math.toRadians(source.longitude);  // Convert source longitude to radians

        // Compute the destination point using geographic formulas
        double destLatRad = Math.asin(Math.sin(srcLatRad) * Math.cos(distRad) +
                Math.cos(srcLatRad) * Math.sin(distRad) * Math.cos(bearingRad));
        // The longitude is not wrapped into the -180..180 range, so a source close to the
        // antimeridian can give a value beyond 180°.
        double destLngRad = srcLngRad + Math.atan2(Math.sin(bearingRad) * Math.sin(distRad) * Math.cos(srcLatRad),
                Math.cos(distRad) - Math.sin(srcLatRad) * Math.sin(destLatRad));

        // Convert radian values to degrees and return the destination LatLng
        return new LatLng(Math.toDegrees(destLatRad), Math.toDegrees(destLngRad));
    }

    // Converts LatLng coordinates to a Location object
    private Location toLocation(LatLng latLng) {
        Location location = new Location("someLoc");  // Create a new Location object
        location.setLatitude(latLng.latitude);  // Set latitude
        location.setLongitude(latLng.longitude);  // Set longitude
        return location;  // Return the Location object
    }

    // Expands the detail panel to show additional information on the screen
    private void expandDetailPanel() {
        // detailLayout is enabled only while the panel is collapsed, so expanding a second time
        // does nothing.
        if (detailLayout.isEnabled()) {  // Check if the detail layout is enabled
            // Map scrolling stays off while expanded. collapseDetailPanel turns it back on.
            googleMap.getUiSettings().setScrollGesturesEnabled(false);  // Disable map scrolling

            // Create an animation to expand the map layout
            Animation mapAnimation = new ExpandCollapseAnimation(mapLayout, 0f,
                    screenHeight - mapHeight, 0f, mapHeight, false);
            mapAnimation.setDuration(800);  // Set animation duration

            // Set the animation listener to handle animation events
            mapAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    createEtView.setVisibility(View.GONE);  // Hide the category menu button
                    gotoMapButton.setVisibility(View.GONE);  // Hide the "go to map" button
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    editButton.setVisibility(View.VISIBLE);  // Show the edit button

                    // Without the premium ad option, show a fact once the counter reaches the interval
                    if (!isPremiumAd) {
                        // With factInterval N, the counter counts up from 0 through N-1 on each
                        // expand. When it reaches N, a fact is shown and the counter goes back to
                        // 0, so a fact appears on every (N+1)th expand.
                        if (prefs.getInt("sp_app_fact_counter", 0) < factInterval) {
                            System.out.println("Fact interval below");
                            prefsEditor.putInt("sp_app_fact_counter", prefs.getInt("sp_app_fact_counter", 0) + 1).apply();
                        } else {
                            // The counter resets only when a fact is actually requested. If
                            // factLayout is null, the counter stays at the interval and the fact
                            // is tried again next time.
                            if (factLayout != null && MapViewDetailActivity.this != null) {
                                showFact();
                                prefsEditor.putInt("sp_app_fact_counter", 0).apply();
                            }
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            // Start the map animation
            mapLayout.startAnimation(mapAnimation);
            // These flags mark the expanded state. Click handlers and onConfigurationChanged read
            // them to decide what to do.
            mapLayout.setEnabled(true);  // Enable map layout interaction

            // Disable the detail layout
            detailLayout.setEnabled(false);
            entityNameView.setEnabled(false);
            descriptionView.setClickable(false);

            // Create an animation to slide the image layout up
            Animation slideAnimation = new ExpandCollapseAnimation(imageSlidingLayout, 0f,
                    screenHeight - slidingHeight, 0f, slidingHeight, true);
            slideAnimation.setDuration(800);
            imageSlidingLayout.startAnimation(slideAnimation);

            // Create an animation to adjust the margin of the list view
            Animation mapMarginAnimation = new ExpandCollapseAnimation(marginList, 0f, 0, 0f, 0f, false);
            slideAnimation.setDuration(900);
            marginList.startAnimation(mapMarginAnimation);
        }
    }

    // Downloads data from the provided URL
    private String downloadUrl(String strUrl) throws IOException {
        System.out.println("string url " + strUrl);  // Log the URL
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            // Open connection to the URL
            URL url = new URL(strUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();  // Connect to the URL

            // Read data from the input stream
            iStream = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
            StringBuffer sb = new StringBuffer();
            String line = "";
            while ((line = br.readLine()) != null) {
                sb.append(line);  // Append each line of data
            }
            data = sb.toString();  // Convert StringBuffer to String
            br.close();  // Close the reader
        } catch (Exception e) {
            e.printStackTrace();  // Log any exceptions
        } finally {
            iStream.close();  // Close the input stream
            urlConnection.disconnect();  // Disconnect the connection
        }
        return data;  // Return the fetched data
    }

    // Builds the URL for getting directions between origin and destination
    private String buildDirectionsUrl(LatLng origin, LatLng dest) {
        // Create origin and destination strings
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;

        // The points between the first and the last waypoint become the route's waypoints
        String str_waypoints = "";
        // The first and last waypoints are sent as origin and destination, so only the points in
        // between go into "waypoints". With fewer than three points the string stays empty.
        for (int i = 1; i < waypoints.size() - 1; i++) {
            LatLng latLng = new LatLng(waypoints.get(i).getLatitude(), waypoints.get(i).getLongitude());

            if (i == 1) {
                str_waypoints = "waypoints=";
            }
            // Each point ends with "|", so the last one also carries a trailing separator.
            str_waypoints += latLng.latitude + "," + latLng.longitude + "|";
        }

        String sensor = "sensor=false";

        // Building the parameters to the web service, key
        String parameters = str_origin + "&" + str_dest + "&" + sensor + "&" + str_waypoints;
        String key = "&key=" + getResources().getString(R.string.app_server_key);

        // Build the full url to the web service
        String url = "https://maps.googleapis.com/maps/api/directions/json?" + parameters + key;
        System.out.println("string return url " + url);
        return url;
    }

    // Loads data for the specified place (term) from the database
    private void loadEntity(int termID, String tableName) {
        // Fetch place details from the DataProvider (database)
        entityDetails = DataProvider.getInstance().getPlaceDetails(termID, tableName);
        String countryName = DataProvider.getInstance().getCountryName(termID, tableName);

        intentExtras.putString("intentCountryName", countryName);  // Store country name in intent extras

        boolean doc_alr_watched = false;  // Flag to check if the document is already watched
        long currentTime = System.currentTimeMillis();  // Current time in milliseconds
        String dbTime = new DataProvider(true).getRewardedVideoDate(tableName);  // Get the video watch date from DB
        System.out.println("Current time video: " + currentTime + ":" + dbTime);

        if (dbTime != null) {
            try {
                // Check if the video watch time is within 1 hour of the current time
                if (currentTime <= (Long.parseLong(dbTime) + 3600000L)) {
                    doc_alr_watched = true; // Document already watched within 1 hour
                } else {
                    doc_alr_watched = false; // Not watched within 1 hour
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // Check if the document is locked based on various conditions
        boolean isLocked;
        // The entry locks only when every way of unlocking is absent: a recent video, a free
        // entry, either premium flag, opening from favourites, or opening from user feedback.
        if (!doc_alr_watched && !entityDetails.get(0).isFree() && !prefs.getBoolean("is_premium_all", false) &&
                !prefs.getBoolean("is_premium_place", false) && !intentExtras.getBoolean("fromfavorites", false)
                && !intentExtras.getBoolean("intentFromUserFeedback", false)) {
            isLocked = true;
        } else {
            // The feedback flag is used once. It is cleared here, so a later reload of the same
            // activity goes through the normal lock check again.
            intentExtras.putBoolean("intentFromUserFeedback", false); // Reset feedback intent flag
            isLocked = false;
        }

        // If the document is locked, show a dialog asking the user to go premium
        if (isLocked) {
            TextView tv = new TextView(this);
            tv.setText("Locked!");
            tv.setBackgroundColor(getResources().getColor(R.color.title_bg));
            tv.setPadding(10, 10, 10, 10);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(Color.WHITE);
            tv.setTextSize(20);

            // Build and display the "BePro" and "Cancel" dialog
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setCancelable(false).setCustomTitle(tv)
                    .setMessage(R.string.premiumTermMessage)
                    .setPositiveButton("BePro", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent premiumIntent = new Intent(MapViewDetailActivity.this, PremiumActivity.class);
                            startActivity(premiumIntent);
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog diag = alert.show();
            Button btnP = (Button) diag.findViewById(android.R.id.button1);
            btnP.setTransformationMethod(null); // No transformation for the positive button
            Button btnN = (Button) diag.findViewById(android.R.id.button2);
            btnN.setTransformationMethod(null); // No transformation for the negative button
            TextView tx = (TextView) diag.findViewById(android.R.id.message);
            tx.setGravity(Gravity.CENTER); // Center the message text
            diag.show(); // Show the dialog
        } else {
            System.out.println(hasSelectedName); // Log if a name has been selected

            // The toolbar title changes only after a place was picked on the map. The first load
            // keeps the title set in onCreate.
            if (hasSelectedName) {
                if (selectedSubcategory != null) {
                    setToolbarTitle(AppHelper.capitalizeWords(selectedSubcategory)); // Set toolbar title to subcategory
                } else {
                    setToolbarTitle(intentExtras.getString("catName")); // Fallback to category name
                }
            }

            // Check if the item is marked as favorite and set the button image accordingly
            if (new DataProvider(true).isFavorite(termID, tableName)) {
                favouriteButton.setImageResource(R.drawable.edubank_red); // Favorite
            } else {
                favouriteButton.setImageResource(R.drawable.edubank_grsy); // Not favorite
            }

            // Set the click listener for the favorite button
            favouriteButton.setOnClickListener(v -> {
                // The local favourite state decides whether the click adds or removes.
                DataProvider dp = new DataProvider(true);
                if (dp.isFavorite(entityDetails.get(0).getId(), entityDetails.get(0).getTableName())) {
                    suppressResume = false;
                    // If it's already a favorite, remove it
                    new DataProvider(true).deleteFavoriteEntity(entityDetails.get(0).getId(), entityDetails.get(0).getTableName());
                    edubankRemoved = true;
                    // The remote copy is removed only when a Firebase user is signed in.
                    if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                        removeFavourite(entityDetails.get(0)); // Remove from Firebase
                    }
                    favouriteButton.setImageResource(R.drawable.edubank_grsy); // Change back to non-favorite icon
                    Snackbar.make(v, R.string.successfully_removed_from_favourites, 0).show();
                } else {
                    // If it's not a favorite, add it
                    if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                        addFavourite(entityDetails.get(0));  // Add to Firebase as favorite
                    } else if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                        // Prompt the user to log in if they're not already logged in
                        if (!prefs.getBoolean("edubank_firebase_login_dialog_shown", false)) {
                            // suppressResume makes the next onResume skip opening feedback when
                            // the login screen closes.
                            suppressResume = true;
                            requireLogin(null, true, null, null, true, true);
                            prefsEditor.putBoolean("edubank_firebase_login_dialog_shown", true).apply();
                        }
                        // Add entity to local favorites
                        new DataProvider(true).addFavorite(entityDetails.get(0).getId(), entityDetails.get(0).getName(), entityDetails.get(0).getImageName(), entityDetails.get(0).getTableName(),
                                DataProvider.getInstance().getCategoryName(entityDetails.get(0).getTableName()), "map_view".toLowerCase(), 0);
                    }
                    favouriteButton.setImageResource(R.drawable.edubank_red); // Change to favorite icon
                    Snackbar.make(v, R.string.successfully_added_to_favourites, 0).show();

                    // Rating logic: increment the favorite count
                    int getShowRatingCount = prefs.getInt("appirater_fav_count", 0);
                    getShowRatingCount = getShowRatingCount + 1;
                    prefsEditor.putInt("appirater_fav_count", getShowRatingCount);

                    long launch_date = prefs.getLong("appirater_launch_date", 0);

                    // Reset the counter after enough favorites once a day has passed since launch
                    if (getShowRatingCount >= 6 && System.currentTimeMillis() >= launch_date + 86400000L) {
                        prefsEditor.putInt("appirater_fav_count", 0);
                    }
                    // A single apply commits both the increment and any reset together.
                    prefsEditor.apply();
                }
            });

            // Set the click listener for the share button
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppHelper.isNetworkAvailable(getApplicationContext())) {
                        shareSubject = "";
                        // Find the description of the entity to include in the share message
                        for (int i = 0; i < entityDetails.get(0).getFieldNames().size(); i++) {
                            if (entityDetails.get(0).getFieldNames().get(i).equalsIgnoreCase("description")) {
                                shareSubject = entityDetails.get(0).getFieldValues().get(i);
                                break;
                            }
                        }

                        // Create and start the share intent
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.seltavik.cg.carcassonne");
                        startActivity(Intent.createChooser(shareIntent, "Share the app using"));
                        return;
                    }
                    // Show a message if there's no network connection
                    AppHelper.checkNetworkWithToast(MapViewDetailActivity.this, true, null);
                }
            });

            // Load the detail image
            String filePath = AppConfig.basePath + getString(R.string.imageSaveLocationPart) +
                    entityDetails.get(0).getImageName();
            loadImageWithPicasso(this, detailImage,
                    entityDetails.get(0).getImageName(), filePath, true);

            // Set the term name and other details
            termName = entityDetails.get(0).getName();
            imageName = entityDetails.get(0).getImageName();
            termLatLng = entityDetails.get(0).getLatLng();
            if (entityNameView == null) {
                entityNameView.setText(termName);  // Set entity name
            } else {
                entityNameView.setText(termName);  // Set entity name
            }
            descriptionView.setText(entityDetails.get(0).getDescription());  // Set entity description
            descriptionView.scrollTo(0, 0);  // Scroll to the top of the description

            // Set up the expandable list of terms/details
            TermDetailAdapter adapt = new TermDetailAdapter(this,
                    entityDetails.get(0).getFieldNames(), entityDetails.get(0).getFieldTypes(),
                    entityDetails.get(0).getFieldValues(), tableName, intentExtras);
            adapt.notifyDataSetChanged();
            termDetailList.setAdapter(adapt);

            // Disable click on group items
            termDetailList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    // Return true to disable expanding/collapsing of the group
                    return true;
                }
            });
            termDetailList.setSelection(0);

            // Expand all groups by default
            for (int i = 0; i < adapt.getGroupCount(); i++) {
                termDetailList.expandGroup(i);
            }

            // If the map is ready, set up the map markers
            if (googleMap != null) {
                setupMap();
            }
        }
        // Load user contributions if network is available
        if (AppHelper.checkNetworkWithToast(this, false, null)) {
            new LoadContributionsTask().execute();  // Start loading contributions asynchronously
        }
    }

    private void showFact() {
        new FactTask(this).execute();
    }

    // Shows the place's downloaded image full screen, where it can be zoomed and panned
    private void showFullscreenImage() {
        String imagePath = AppConfig.basePath + getString(R.string.imageSaveLocationPart) + imageName;
        // Only an image stored on the device can be opened; otherwise the tap does nothing.
        if (imageName == null || !new File(imagePath).isFile()) {
            return;
        }
        Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.dialog_fullscreen_image);
        CustomViewPager pager = (CustomViewPager) dialog.findViewById(R.id.fullscreen_pager);
        ArrayList<String> imagePaths = new ArrayList<String>();
        imagePaths.add(imagePath);
        // "fromTravelogue" makes the adapter decode the local file itself.
        pager.setAdapter(new FullscreenImageAdapter(this, imagePaths, "fromTravelogue", pager));
        dialog.show();
    }

    // Method to set up the Google Map
    private void setupMap() {

        googleMap.setBuildingsEnabled(true);  // Enable building layer
        googleMap.setIndoorEnabled(false);  // Disable indoor maps
        googleMap.setTrafficEnabled(false);  // Disable traffic layer
        // Any previous markers and polylines are removed before the map is set up again for the
        // newly loaded entity.
        googleMap.clear();  // Clear any previous map markers

        // Markers are added on a separate 10 ms post, after the current setup call finishes and
        // after clear().
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                addMarkers(true);  // Add markers after a short delay (10ms)
            }
        }, 10);

        // Set listener for when the map is clicked
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                // Check if the map layout is currently expanded
                if (mapLayout.isEnabled()) {
                    collapseDetailPanel();  // Collapse the detail panel if it's expanded
                }
            }
        });

        // Set listener for when a marker is clicked
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(final Marker marker) {
                // If the detail layout is disabled, collapse the detail panel
                if (!detailLayout.isEnabled()) {
                    collapseDetailPanel();
                } else {
                    // Loop through the list of nearby entities and check if the clicked marker corresponds to one
                    for (int i = 0; i < nearbyEntities.size(); i++) {
                        // Markers are placed at the exact stored coordinates, so exact equality
                        // finds the entity behind a clicked marker.
                        if (marker.getPosition().latitude == nearbyEntities.get(i).getLatitude()
                                && marker.getPosition().longitude == nearbyEntities.get(i).getLongitude()) {
                            // If more than one entity shares the location, a chooser list opens
                            // instead of the info window.
                            if (nearbyEntities.get(i).getCount() > 1) {
                                // If there are multiple entities at this location, open a selection dialog
                                itemClickListener = new EntityCardAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, final int position) {
                                        // hasSelectedName makes loadEntity set the toolbar title
                                        // to the picked place's category.
                                        hasSelectedName = true;
                                        selectedSubcategory = "";  // Set the selected subcategory to empty
                                        // Fetch the selected subcategory based on the clicked entity
                                        selectedSubcategory = DataProvider.getInstance()
                                                .getEntityCategory(selectableLocations.get(position).getId(),
                                                        selectableLocations.get(position).getTableName());

                                        termId = selectableLocations.get(position).getId();  // Get the selected place ID
                                        // Reloading replaces entityDetails. Later marker and share
                                        // actions then use the newly picked place.
                                        loadEntity(termId, selectableLocations.get(position).getTableName());  // Load entity details
                                    }
                                };

                                ArrayList<Category> categoryList = new ArrayList<Category>();  // Create an empty category list

                                // With no category selected, the chooser looks only in the current
                                // entity's table.
                                if (selectedCategories.size() == 0) {
                                    // If no category is selected, add the entity's category
                                    categoryList.add(new Category("", entityDetails.get(0).getTableName()));
                                    selectableLocations = DataProvider.getInstance().getNearbyEntities(
                                            nearbyEntities.get(i), categoryList);  // Get nearby entities for this location
                                } else {
                                    // If a category is selected, fetch the nearby entities with these categories
                                    selectableLocations = DataProvider.getInstance().getNearbyEntities(
                                            nearbyEntities.get(i), selectedCategories);
                                }

                                // Create a dialog for the user to select a location
                                AlertDialog.Builder builder = new AlertDialog.Builder(MapViewDetailActivity.this);
                                TextView tv = new TextView(MapViewDetailActivity.this);
                                tv.setText("Select Location");
                                tv.setPadding(10, 10, 10, 10);
                                tv.setGravity(Gravity.CENTER);
                                tv.setBackgroundColor(getResources().getColor(R.color.title_bg));
                                tv.setTextColor(Color.WHITE);
                                tv.setTextSize(20);

                                // Use QuizListAdapter to display the nearby locations in a dialog
                                QuizListAdapter adapter = new QuizListAdapter(MapViewDetailActivity.this, selectableLocations,
                                        termName, markerFolder);
                                builder.setCancelable(true).setCustomTitle(tv)
                                        .setAdapter(adapter,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        hasSelectedName = true;
                                                        selectedSubcategory = "";  // Reset selected subcategory
                                                        // Fetch the selected subcategory based on user choice
                                                        selectedSubcategory = DataProvider.getInstance()
                                                                .getEntityCategory(selectableLocations.get(which).getId(),
                                                                        selectableLocations.get(which).getTableName());
                                                        termId = selectableLocations.get(which).getId();  // Get selected term ID
                                                        loadEntity(termId, selectableLocations.get(which).getTableName());  // Load selected entity
                                                    }
                                                })
                                        .show();  // Show the dialog
                            } else {
                                // If only one entity is at this location, create a custom info window
                                infoWindowAdapter = new MapInfoWindowAdapter(MapViewDetailActivity.this);
                                googleMap.setInfoWindowAdapter(infoWindowAdapter);
                                marker.showInfoWindow();  // Display the info window for the marker
                            }
                        }
                    }
                }
                // Returning true stops the map's default marker handling, so the camera stays put
                // and only the code above opens an info window.
                return true;  // Return true to indicate the click was handled
            }
        });

        // Set listener for when an info window is clicked
        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // Check if the clicked marker corresponds to a nearby entity
                for (int i = 0; i < nearbyEntities.size(); i++) {
                    // If the marker lies at the entity's location
                    if (SphericalUtil.computeDistanceBetween(marker.getPosition(), nearbyEntities.get(i).getLatLng()) < 1) {
                        hasSelectedName = true;
                        selectedSubcategory = "";  // Reset selected subcategory
                        // Fetch the selected subcategory based on the clicked entity
                        selectedSubcategory = DataProvider.getInstance()
                                .getEntityCategory(nearbyEntities.get(i).getId(),
                                        nearbyEntities.get(i).getTableName());
                        termId = nearbyEntities.get(i).getId();  // Get the selected term ID
                        loadEntity(termId, nearbyEntities.get(i).getTableName());  // Load the selected entity details
                        break;  // Exit the loop after finding the correct marker
                    }
                }
            }
        });
    }

    // Method to collapse the detail panel when the user is done with it
    private void collapseDetailPanel() {
        // Re-enable scrolling on the map
        googleMap.getUiSettings().setScrollGesturesEnabled(true);

        // Create a collapse animation for the map layout
        Animation mapAnimation = new ExpandCollapseAnimation(mapLayout, 0f,
                mapHeight, 0f, screenHeight - mapHeight, true);
        mapAnimation.setDuration(800);  // Set the duration of the collapse animation to 800ms

        // Set up the listener for the animation end event
        mapAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Hide the edit button and fact layout while the animation starts
                editButton.setVisibility(View.GONE);
                // The fact is hidden when collapsing. It may appear again on the next expand,
                // depending on the counter.
                factLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Show the category menu button after collapsing
                createEtView.setVisibility(View.VISIBLE);

                // Check if the "goto map" button should be visible based on API availability
                if (!getResources().getBoolean(R.bool.is_direction_api_available)) {
                    gotoMapButton.setVisibility(View.GONE);
                } else {
                    gotoMapButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // No action needed on animation repeat
            }
        });

        // Start the animation for the map layout
        mapLayout.startAnimation(mapAnimation);

        // Disable the map layout while the detail panel is collapsed
        mapLayout.setEnabled(false);
        // Re-enable the detail layout after the collapse
        detailLayout.setEnabled(true);
        // Re-enable the entity name view
        entityNameView.setEnabled(true);
        // Allow the description view to be clickable again
        descriptionView.setClickable(true);
        // Collapse the image sliding layout
        Animation slidingAnimation = new ExpandCollapseAnimation(imageSlidingLayout, 0f,
                slidingHeight, 0f, screenHeight - slidingHeight, true);

        slidingAnimation.setDuration(800);
        imageSlidingLayout.startAnimation(slidingAnimation);

        // Animate the margin list layout during collapse
        Animation mapMarginAnimation = new ExpandCollapseAnimation(marginList, 0f,
                0, 0f, 100, true);

        slidingAnimation.setDuration(900);
        marginList.startAnimation(mapMarginAnimation);
    }

    /**
     * This disables the fact's cross-app entry and then records it as used. Any error is logged
     * and ignored, and a null fact does nothing.
     */
    final void recordFactUsage(FactGif fact)
    {
        if (fact != null)
        {
            try {
                FactRecord record = new FactRecord();
                record.setId(fact.getId());
                record.setTitle(fact.getTitle());
                record.setLinkUrl(fact.getLinkUrl());

                DataProvider provider = new DataProvider(true);
                provider.disableCrossApp(record.getId());

                // Store this as the used fact
                provider = new DataProvider(true);
                provider.insertCrossAppUsed(record);

                System.out.println("Fact gif used & updated db for:" + record.getTitle());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    // Remove a favorite item from Firestore
    private void removeFavourite(Entity entity) {
        // Get current user's UID (User ID)
        String uid = getCurrentUserId();

        // Without a user ID, only the local entry removed by the caller goes away.
        if (uid != null) {
            String app_name = "app_id_840_" + uid;

            if (firestore == null) {
                firestore = FirebaseFirestore.getInstance();
            }

            // Prepare document name for deletion
            String docName = entity.getTableName().toLowerCase() + "_" + entity.getId();

            // Delete the favorite entry from Firestore
            firestore.collection("user_contribution")
                    .document(placesCollection)
                    .collection("user_collection")
                    .document(uid)
                    .collection("favourite_collection")
                    .document(docName)
                    .delete()
                    .addOnSuccessListener(this, new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    // Update the favorite button image to gray on success
                    favouriteButton.setImageDrawable(getResources().getDrawable(R.drawable.edubank_grsy));
                    Log.d("Firestore", "DocumentSnapshot successfully deleted!");
                }
            })
                    .addOnFailureListener(MapViewDetailActivity.this, new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    // Log failure if deletion fails
                    Log.w("Firestore", "Error deleting ", e);
                }
            });
        }
    }


    // Helper class to compare two RecipeItems by their ID
    public class ReverseIdComparator implements Comparator<RecipeItem> {
        @Override
        public int compare(RecipeItem recipeItemLeft, RecipeItem recipeItemRight) {
            // Compare two RecipeItems by converting their IDs to string and comparing
            String ls = String.valueOf(recipeItemRight.getId());
            String rs = String.valueOf(recipeItemLeft.getId());
            return ls.compareTo(rs); // Reverse the comparison to sort in descending order
        }
    }

    // Add markers for the selected locations to the map
    public void addMarkers(boolean flag) {
        // Fetching the coordinates of the current entity
        LatLng coordinate = new LatLng(entityDetails.get(0).getLatitude(), entityDetails.get(0).getLongitude());

        // Computing new destinations (coordinates) based on direction
        LatLng destinationEast = computeDestination(coordinate, 10.0, 90.0);
        // Bearings 0, 90, 180 and 270 give the four edges of a box about 20 km across, centred on
        // the current entity. Going 10 km north adds about 0.0899° of latitude. The east and west
        // offsets widen in degrees as latitude grows, because they are divided by cos(latitude).
        LatLng destinationSouth = computeDestination(coordinate, 10.0, 180.0);
        LatLng destinationWest = computeDestination(coordinate, 10.0, 270.0);
        LatLng destinationNorth = computeDestination(coordinate, 10.0, 0.0);

        // If no categories are selected, display the entity without filtering
        if (selectedCategories.size() == 0) {
            nearbyEntities = new ArrayList<Entity>();
            nearbyEntities.add(entityDetails.get(0));
        } else {
            // Otherwise, fetch entities that match the selected categories and are within bounds
            nearbyEntities = DataProvider.getInstance().getEntitiesInBounds(selectedCategories,
                    (float) destinationNorth.latitude, (float) destinationSouth.latitude,
                    (float) destinationEast.longitude, (float) destinationWest.longitude);

            boolean isContainsCategory = false;

            // Check if the selected category includes the category of the current entity
            for (int i = 0; i < selectedCategories.size(); i++) {
                // The name is compared with the entity's table name, because categories and
                // entities share that key.
                if (selectedCategories.get(i).getTableName().equalsIgnoreCase(entityDetails.get(0).getTableName())) {
                    isContainsCategory = true;
                }
            }

            // If the entity category is not in the selection, still include the entity
            if (!isContainsCategory) {
                nearbyEntities.add(entityDetails.get(0));
            }
        }

        // Loop through all nearby entities and add markers to the map
        for (int i = 0; i < nearbyEntities.size(); i++) {
            MarkerOptions mo = new MarkerOptions();  // Create marker options for each entity
            mo.position(new LatLng(nearbyEntities.get(i).getLatitude(), nearbyEntities.get(i).getLongitude()));  // Set marker position

            // Add a special marker for the currently selected entity
            if (Double.compare(entityDetails.get(0).getLatitude(), nearbyEntities.get(i).getLatitude()) == 0
                    && Double.compare(entityDetails.get(0).getLongitude(), nearbyEntities.get(i).getLongitude()) == 0) {
                if (nearbyEntities.get(i).getCount() > 1) {
                    // Use custom marker if multiple entities share the same location
                    LayoutInflater inflater = (LayoutInflater) getSystemService(
                            LAYOUT_INFLATER_SERVICE);
                    View layout = inflater.inflate(R.layout.custom_marker_current, null);
                    TextView markerTxt = (TextView) layout.findViewById(R.id.markerTxt);

                    // Counts above 99 show as "99+" in a smaller font so the text fits in the
                    // marker; two-digit counts keep 15sp.
                    if (nearbyEntities.get(i).getCount() > 99) {
                        markerTxt.setText("99+");  // Show "99+" for more than 99 entities
                        markerTxt.setTextSize(12f);
                    } else {
                        markerTxt.setText("" + nearbyEntities.get(i).getCount());
                        markerTxt.setTextSize(15f);
                    }
                    try {
                        mo.icon(BitmapDescriptorFactory.fromAsset(markerFolder + "/" + "currentMultipleMarker1" + ".png"));
                    } catch (Exception ex) {
                        mo.icon(BitmapDescriptorFactory.fromAsset(markerFolder + "/" + "currentMultipleMarker1" + ".png"));
                        ex.printStackTrace();
                    }
                } else {
                    mo.icon(BitmapDescriptorFactory.fromAsset(markerFolder + "/" + "currentMarker.png"));
                    mo.title(nearbyEntities.get(i).getName());  // Set the title for the marker
                }

                // Add the marker to the map and optionally move the camera to it
                googleMap.addMarker(mo);
                // Only callers that pass true move the camera, to zoom 15 on the current entity;
                // the other markers never move it.
                if (flag) {
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(nearbyEntities.get(i).getLatLng(), 15F));
                }
            } else {
                // For other entities, choose appropriate marker type based on the number of entities
                if (nearbyEntities.get(i).getCount() > 1) {
                    // Use a custom marker if multiple entities share the same location
                    LayoutInflater inflater = (LayoutInflater) getSystemService(
                            LAYOUT_INFLATER_SERVICE);
                    View layout = inflater.inflate(R.layout.custom_marker, null);
                    TextView markerTxt = (TextView) layout.findViewById(R.id.markerTxt);
                    if (nearbyEntities.get(i).getCount() > 99) {
                        markerTxt.setText("99+");
                        markerTxt.setTextSize(12f);
                    } else {
                        markerTxt.setText("" + nearbyEntities.get(i).getCount());
                        markerTxt.setTextSize(15f);
                    }
                    try {
                        mo.icon(BitmapDescriptorFactory.fromAsset(markerFolder + "/" + "currentMultipleMarker1" + ".png"));
                    } catch (Exception ex) {
                        mo.icon(BitmapDescriptorFactory.fromAsset(markerFolder + "/" + "currentMultipleMarker1" + ".png"));
                        ex.printStackTrace();
                    }
                } else {
                    // The icon asset name is the table name plus "Marker.png", inside the folder
                    // chosen for this screen width.
                    mo.icon(BitmapDescriptorFactory.fromAsset(markerFolder + "/" +
                            nearbyEntities.get(i).getTableName() + "Marker.png"));
                    mo.title(nearbyEntities.get(i).getName());
                }

                googleMap.addMarker(mo);
            }

        }
    }

    public void openFeedback() {
        // The feedback screen gets the current term, which after a map pick is the picked place.
        Intent i = new Intent(this, UserFeedbackActivity.class);
        i.putExtra("term_id", termId)
                .putExtra("term_name", termName)
                .putExtra("imageName", imageName)
                .putExtra("table_name", intentExtras.getString("table_name"))
                .putExtra("detail_view_type", "map_view");
        // Request code 720 is matched in onActivityResult to refresh contributions after the
        // feedback screen closes.
        startActivityForResult(i, 720);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 711 stores remote feedback and sets pendingFeedback. The feedback screen
        // then opens when the reload of contributions finishes.
        if (requestCode == 711) {
            if (prefs.getBoolean("is_facebook_login", false)) {
                new StoreFeedbackTask().execute();
                // This is set after the task starts. It is read only in
                // LoadContributionsTask.onPostExecute, which runs on the main thread after this
                // method returns, so the order still holds.
                pendingFeedback = true;
            }
        } else if (requestCode == 720) {
            if (resultCode == RESULT_OK && data != null) {
                reviewEdited = data.getBooleanExtra("review_edited", false);
            }
            if (AppHelper.checkNetworkWithToast(this, false, null)) {
                if (prefs.getBoolean("is_contribution_happened", false)) {
                    long getShowRatingCountUpdate = prefs.getLong(
                            "appirater_contribute_entity_count", 0) + 1;
                    prefsEditor.putLong(
                            "appirater_contribute_entity_count",
                            getShowRatingCountUpdate).apply();

                    long launch_dateUpdate = prefs.getLong(
                            "appirater_launch_date", 0);

                    if (!prefs.getBoolean("appirater_show_after_already_rated", false)) {
                        // Counting starts again after every second contribution. Only when it
                        // reaches 2 is the rate dialog considered.
                        if (getShowRatingCountUpdate >= 2) {
                            prefsEditor.putLong(
                                    "appirater_contribute_entity_count", 0).apply();
                            if (prefs.getBoolean("appirate_show_after_on_rate", false)
                                    && System.currentTimeMillis() >= launch_dateUpdate + 1296000000L) {
                                AppHelper.showRateDialog(this);
                            } else if (prefs.getBoolean("appirater_show_after_remind_later", false)
                                    && System.currentTimeMillis() >= launch_dateUpdate + 86400000L) {
                                AppHelper.showRateDialog(this);
                            } else if (!prefs.getBoolean("appirate_show_after_on_rate", false)
                                    && !prefs.getBoolean("appirater_show_after_remind_later",
                                    false)) {
                                AppHelper.showRateDialog(this);
                            }
                        }
                    }
                    // The flag is cleared so the same contribution is not counted again on a later
                    // result.
                    prefsEditor.putBoolean("is_contribution_happened", false).apply();
                    new LoadContributionsTask().execute();
                }
            }
        }
    }


    @Override
    public void onBackPressed() {
        // The callers (the entity grid for 721, the reviews screen for 720) refresh their lists
        // from these two flags, which they read only with RESULT_OK.
        Intent intent = new Intent();
        intent.putExtra("review_edited", reviewEdited);
        intent.putExtra("edubank_removed", edubankRemoved);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    // Handles configuration changes such as orientation changes
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Point size = new Point();
        WindowManager windowManager = getWindowManager();
        screenHeight = 0;
        // getSize is used from API 13 on. Older devices fall back to the deprecated getHeight.
        if (Build.VERSION.SDK_INT >= 13) {
            windowManager.getDefaultDisplay().getSize(size);
            screenHeight = size.y;
        } else {
            Display d = windowManager.getDefaultDisplay();
            screenHeight = d.getHeight();
            d.getWidth();
        }

        // Calculate dimensions for mapLayout, detailLayout, and imageSlidingLayout based on orientation
        mapHeight = (int) ((double) screenHeight / 3.5);
        int detailLayoutHeight = screenHeight - mapHeight;
        slidingHeight = (int) ((double) screenHeight / 4.4);

        mapLayout.getLayoutParams().height = mapHeight;
        detailLayout.getLayoutParams().height = detailLayoutHeight;
        imageSlidingLayout.getLayoutParams().height = slidingHeight;

        // If the detailLayout is in the correct state, adjust heights accordingly
        if (detailLayout.isEnabled()) {
            // While detailLayout is enabled, the map and image strip are resized to the remaining
            // space, matching what the collapse animation leaves.
            mapLayout.getLayoutParams().height = screenHeight - mapHeight;
            imageSlidingLayout.getLayoutParams().height = screenHeight - slidingHeight;
        }
        System.out.println("MapViewDetailActivity : onConfigurationChanged : loadData");
        // Load data for the entity after handling the configuration change
        loadEntity(termId, intentExtras.getString("table_name"));
    }

    // Called when the activity is starting, performing initial setup
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_view);
        // Initialize Firebase Authentication
        firebaseAuth = FirebaseAuth.getInstance();
        currentUser = firebaseAuth.getCurrentUser();
        drawerToggleEnabled = false;

        // Set up the custom toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
        setupToolbar(true, toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed(); // Handle back press
            }
        });
        // The layout heights are calculated for portrait, so portrait is fixed here.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // Force portrait orientation

        // Initialize SharedPreferences
        prefs = getSharedPreferences("myPref", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // The premium ad flag is read once here. When set, no facts are shown at all.
        isPremiumAd = prefs.getBoolean("is_premium_ad", false);

        // Initialize ProgressBars
        mapProgressBar = (ProgressBar) findViewById(R.id.Progressbar);
        mapProgressBar.setVisibility(View.VISIBLE);

        hasSelectedName = false;

        loadBannerAd();

        // Initialize layouts and views
        mapLayout = (RelativeLayout) findViewById(R.id.mapLayout);
        marginList = (View) findViewById(R.id.marginExpandableList);
        detailLayout = findViewById(R.id.detailLayout);
        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.main_relative_layout);
        entityNameView = (TextView) findViewById(R.id.txt_entityName);
        descriptionView = (TextView) findViewById(R.id.desc_textView);
        favouriteButton = (ImageView) findViewById(R.id.iv_fav_btn);
        shareButton = (ImageView) findViewById(R.id.iv_share);
        shareButton.setVisibility(View.VISIBLE);
        descriptionView.setMovementMethod(new ScrollingMovementMethod());
        RatingBar userRateBar = (RatingBar) findViewById(R.id.userRate);
        userProgressBar = (ProgressBar) findViewById(R.id.userProgress);
        ImageView go_to_map = (ImageView) findViewById(R.id.goto_google_map);

        // Check if the direction API is available, and set the map button visibility
        if (!getResources().getBoolean(R.bool.is_direction_api_available)) {
            go_to_map.setVisibility(View.GONE);
        }
        userProgressBar.setVisibility(View.GONE);
        editButton = (CircleButton) findViewById(R.id.editButton);
        editButton.setVisibility(View.VISIBLE);
        gotoMapButton = (Button) findViewById(R.id.btn_goto_map);
        gotoMapButton.setVisibility(View.GONE);
        detailImage = (ImageView) findViewById(R.id.detailImage);
        detailImage.setOnClickListener(v -> showFullscreenImage());
        // Initialize fact layout and fact image view
        factLayout = (RelativeLayout) findViewById(R.id.fact_layout);
        factLayout.setVisibility(View.GONE);
        factImage = (ImageView) findViewById(R.id.fact_image);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // Asynchronously retrieve details about the map and notify the application when the map is ready
        mapFragment.getMapAsync(this);

        imageSlidingLayout = (LinearLayout) findViewById(R.id.imageSlidingView);
        termDetailList = (ExpandableListView) findViewById(R.id.termDetaillist);
        createEtView = (ImageView) findViewById(R.id.createEt);
        createEtView.setVisibility(View.GONE);
        Button drawPolyButton = (Button) findViewById(R.id.drawPoly);

        // Retrieve the intent extras, which are used to pass data between activities
        intentExtras = getIntent().getExtras();
        // The intent must carry "table_name" and "term_id". The table name is used without a null
        // check.
        String tableName = intentExtras.getString("table_name");
        termId = intentExtras.getInt("term_id");

        try {
            System.out.println("MapViewDetailActivity : onCreate : entityDetail");
            // If the database cannot open, entityDetails stays null and the later loadEntity has
            // no data.
            entityDetails = DataProvider.getInstance().getPlaceDetails(termId, tableName);
        } catch (SQLiteCantOpenDatabaseException ex) {
            ex.printStackTrace();
        }

        // Show or hide the Google Map navigation button based on the table name
        if (getResources().getBoolean(R.bool.is_direction_api_available)) {
            // Map navigation is hidden for the "Carnival_Connoisseurs" table. The name is compared
            // ignoring case.
            if (tableName.toLowerCase().equalsIgnoreCase("Carnival_Connoisseurs")) {
                go_to_map.setVisibility(View.GONE);
            } else {
                go_to_map.setVisibility(View.VISIBLE);
            }
        }

        // Set the toolbar title depending on how the activity was started (from GCM, NEARBY, etc.)
        if (intentExtras.getBoolean("intentFromGcm") ||
                intentExtras.getBoolean("intent_from_termofday") ||
                intentExtras.getBoolean("intentFromNearby")) {
            // Titles for GCM, term-of-day and nearby launches use the passed category name, then
            // the display name from the database, and finally "Details".
            String categoryName = intentExtras.getString("catName", null);
            if (categoryName == null) {
                categoryName = DataProvider.getInstance().getCategoryDisplayName(intentExtras.getString("table_name"));
            }
            if (categoryName != null && categoryName.length() > 0) {
                setToolbarTitle(AppHelper.capitalizeWords(categoryName));
            } else {
                setToolbarTitle("Details");
            }
        } else {
            // if opened from user feedback from category
            if (intentExtras.getBoolean("intentFromUserFeedback")) {
                setToolbarTitle("From Feedback");
            } else if (intentExtras.getString("selected_subcat") != null && intentExtras.getString("selected_subcat").length() > 0) {
                setToolbarTitle(AppHelper.capitalizeWords(intentExtras.getString("selected_subcat")));
            } else if (intentExtras.getString("catName") != null && intentExtras.getString("catName").length() > 0) {
                setToolbarTitle(AppHelper.capitalizeWords(intentExtras.getString("catName")));
            } else {
                setToolbarTitle(AppHelper.capitalizeWords(tableName));
            }
        }

        isPremiumTerm = false;

        Point size = new Point();
        WindowManager windowManager = getWindowManager();
        screenHeight = 0;
        if (Build.VERSION.SDK_INT >= 13) {
            windowManager.getDefaultDisplay().getSize(size);
            screenHeight = size.y;
        } else {
            Display d = windowManager.getDefaultDisplay();
            screenHeight = d.getHeight();
            d.getWidth();
        }
        // calculate screen height from action bar
        screenHeight = screenHeight - (screenHeight / 10);

        mapHeight = (int) ((double) screenHeight / 3.75);
        slidingHeight = (int) ((double) screenHeight / 4.4);
        new ArrayList<>();
        mapLayout.getLayoutParams().height = mapHeight;
        detailLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        imageSlidingLayout.getLayoutParams().height = slidingHeight;
        waypoints = new ArrayList<RoutePoint>();
        // The panel starts with these flags cleared. The detail click listeners check them before
        // expanding.
        detailLayout.setEnabled(false);
        entityNameView.setEnabled(false);
        descriptionView.setClickable(false);
        allCategories = DataProvider.getInstance().getPlaceCategories();
        selectedCategories = new ArrayList<Category>();
        markerCategories = new ArrayList<Category>();
        // Every category starts out selected. This matches the ticks set in setupMarkerList.
        for (int i = 0; i < allCategories.size(); i++) {
            selectedCategories.add(allCategories.get(i));
        }

        // Set the appropriate folder for marker icons based on device screen width
        markerFolder = "markers";
        // Marker folder by stored width: below 360 uses "markers", 360 to 399 uses "markers360",
        // 400 to 599 uses "markers410", and 600 or more uses "markers" again. If no width was
        // stored, the default of 0 gives "markers".
        if (prefs.getInt("screenWidth", 0) >= 360
                && prefs.getInt("screenWidth", 0) < 400) {
            markerFolder = "markers360";
        } else if (prefs.getInt("screenWidth", 0) >= 400
                && prefs.getInt("screenWidth", 0) < 600) {
            markerFolder = "markers410";
        }

        // Load entity details and set up UI elements
        loadEntity(termId, intentExtras.getString("table_name"));
        // This must run after allCategories and markerFolder are set. It reads both.
        setupMarkerList();

        // Expand the detail panel when the detail layout is clicked
        detailLayout.setOnClickListener(v -> expandDetailPanel());

        if (!isPremiumAd) {
            // The same fact counter and the same shared preference key are used on expand, so
            // opening the screen and expanding the panel both move toward the next fact.
            if (prefs.getInt("sp_app_fact_counter", 0) < factInterval) {
                System.out.println("Fact interval below");
                prefsEditor.putInt("sp_app_fact_counter", prefs.getInt("sp_app_fact_counter", 0) + 1).apply();
            } else {
                if (factLayout != null) {
                    showFact();

                    prefsEditor.putInt("sp_app_fact_counter", 0).apply();
                }
            }
        }

        // Edit button: log in first if needed, otherwise open the feedback screen
        editButton.setOnClickListener(v -> {
            if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                if (AppHelper.checkNetworkWithToast(MapViewDetailActivity.this, true,
                        getResources().getString(R.string.internet_connection_to_login))) {
                    suppressResume = false;
                    // loginInProgress makes onResume open the feedback screen once the login flow
                    // returns.
                    loginInProgress = true;
                    requireLogin(null, true, null, null, true, true);
                }
            } else if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                openFeedback();
            }
        });

        // Set up the "Go to Map" button functionality
        gotoMapButton.setOnClickListener(v -> {
            if (AppHelper.checkNetworkWithToast(MapViewDetailActivity.this, true, null)) {
                Bundle b = new Bundle();
                b.putString("term_name", termName);
                b.putParcelable("term_lat_lng", termLatLng);
                // The selected categories are passed on so the nearby screen starts with the same
                // filter.
                b.putParcelableArrayList("intent_selected_category_list", selectedCategories);

                // Open the Nearby activity with the relevant data
                Intent myIntent = new Intent(MapViewDetailActivity.this, NearByActivity.class);
                myIntent.putExtras(b);
                startActivity(myIntent);
            }
        });

        // Set up a click listener for the entity name to expand the detail view
        entityNameView.setOnClickListener(v -> expandDetailPanel());

        descriptionView.setOnClickListener(v -> expandDetailPanel());

        // Set up the "Draw Route" button functionality (currently invisible and disabled)
        drawPolyButton.setVisibility(View.GONE);
        drawPolyButton.setEnabled(false);
        drawPolyButton.setOnClickListener(v -> {
            // This button is hidden and disabled here. The handler needs at least one waypoint to
            // build a route.
            if (waypoints != null && waypoints.size() > 0) {
                LatLng source = waypoints.get(0).getLatLng();
                LatLng dest = waypoints.get(waypoints.size() - 1).getLatLng();

                // Build the directions URL and execute the task to get route details
                directionsUrl = buildDirectionsUrl(source, dest);
                new DownloadDirectionsTask().execute(directionsUrl);
            }
        });

        // Show the marker category menu
        createEtView.setOnClickListener(v -> {
            markerAdapter.show(v);
        });

        // Set up the "Go to Google Maps" button functionality
        go_to_map.setOnClickListener(view -> {
            if (AppHelper.checkNetworkWithToast(MapViewDetailActivity.this, true, null)) {
                try {
                    // Create the search URL for Google Maps based on entity details
                    String url = "";
                    // A city is added to the search only when one is present. The country name
                    // always closes the query.
                    if (entityDetails.get(0).getCity() != null) {
                        url = "https://maps.google.com/maps?q=" +
                                entityDetails.get(0).getName() + ", "
                                + entityDetails.get(0).getCity()
                                + ", "
                                + getResources().getString(
                                R.string.countryName);
                    } else {
                        url = "https://maps.google.com/maps?q=" +
                                entityDetails.get(0).getName() + ", "
                                + getResources().getString(
                                R.string.countryName);
                    }

                    // Open Google Maps with the generated URL
                    Intent mapsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // The explicit component targets the Maps app. If Maps is missing, this throws
                    // ActivityNotFoundException, which opens the store page.
                    mapsIntent.setClassName("com.google.android.apps.maps",
                            "com.google.android.maps.MapsActivity");
                    startActivity(mapsIntent);
                } catch (ActivityNotFoundException ex) {
                    // Handle the case where Google Maps app is not installed
                    if (AppHelper.isNetworkAvailable(getApplicationContext())) {
                        String appPackageName = getPackageName();
                        try {
                            // Open the Google Maps page in the Play Store
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.maps")));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.maps")));
                        }
                    } else {
                        // Show a message if there is no network connection
                        AppHelper.checkNetworkWithToast(MapViewDetailActivity.this, true, null);
                    }
                    ex.printStackTrace();
                }
            }

        });
    }

    @Override
    // Lifecycle method called when the activity is destroyed
    protected void onDestroy() {
        System.out.println("MapViewDetailActivity : onDestroy");
        super.onDestroy();
    }

    @Override
    // This method is called when the Google Map is ready to be used
    public void onMapReady(GoogleMap googleMap) {
        // Assign the provided GoogleMap instance to the field
        this.googleMap = googleMap;
        // A failure in setupMap is logged, so the progress bar below is still hidden.
        try {
            // Set up the map by calling setupMap() method
            setupMap();
        } catch (Exception ex) {
            // Catch any exceptions and print the stack trace to help with debugging
            ex.printStackTrace();
        }
        // Disable scrolling gestures on the map
        this.googleMap.getUiSettings().setScrollGesturesEnabled(false);
        // Set padding for the map (the values define how much space to leave on the edges)
        this.googleMap.setPadding(10, 230, 0, 0);
        // Hide the progress bar after the map is ready
        mapProgressBar.setVisibility(View.GONE);
    }

    @Override
    // Lifecycle method called when the activity is paused
    protected void onPause() {
        System.out.println("MapViewDetailActivity : onPause");
        super.onPause();
    }

    @Override
    // Lifecycle method called when the activity is restarted
    protected void onRestart() {
        System.out.println("MapViewDetailActivity : onRestart");
        super.onRestart();
    }

    @Override
    // Lifecycle method called when the activity is resumed
    protected void onResume() {
        System.out.println("MapViewDetailActivity : onResume");
        super.onResume();
        // suppressResume skips exactly one resume and then clears itself. Otherwise, a login
        // started from the edit button opens the feedback screen on return.
        if (!suppressResume) {
            if (loginInProgress) {
                loginInProgress = false;
                openFeedback();
            }
        } else {
            suppressResume = false;
        }
    }

    @Override
    // Lifecycle method called when the activity is starting
    public void onStart() {
        System.out.println("MapViewDetailActivity : onStart");
        super.onStart();
    }

    @Override
    // Lifecycle method called when the activity is stopping
    public void onStop() {
        System.out.println("MapViewDetailActivity : onStop");
        super.onStop();
    }

    // Inner class to handle loading user feedback (contributions) in a background thread
    private class LoadContributionsTask extends AsyncTask<Void, Void, Void> {
        String docID = null;
        @Override
        // This method is called in a background thread to fetch user feedback
        protected Void doInBackground(Void... params) {
            // The feedback list is filled only for a signed-in user. Otherwise it keeps its
            // earlier value.
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                // Initialize the user feedback list with data fetched from the local database
                userFeedbackList = new DataProvider(true).getFeedbackForEntity(
                        termId);

                // If feedback exists, sort it and fetch the first feedback document
                if (userFeedbackList != null && userFeedbackList.size() > 0) {
                    // Sort feedback in reverse order by ID
                    Collections.sort(userFeedbackList, new ReverseIdComparator());

                    // Get the document ID of the first feedback item
                    docID = userFeedbackList.get(0).getDocumentId();
                    // Update the stored user name when the document ID is empty
                    if ((docID == null || docID.equalsIgnoreCase("")) && docID != null) {
                        new DataProvider(true).
                                updateUserName("" +
                                        userFeedbackList.get(0).getUserId(), docID);
                    }
                }
            }
            return null;
        }

        @Override
        // This method is called after the background task completes
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Hide the user progress bar once the task is complete
            userProgressBar.setVisibility(View.GONE);
            // If there is a pending feedback, open the feedback activity
            if (pendingFeedback) {
                pendingFeedback = false;
                openFeedback();
            }
        }

        @Override
        // This method is called before the background task starts
        protected void onPreExecute() {
            super.onPreExecute();
            // Show the user progress bar before the task starts
            userProgressBar.setVisibility(View.VISIBLE);
        }
    }

    // Inner class to store feedback to the local database in a background task
    private class StoreFeedbackTask extends AsyncTask<Void, Void, Void> {
        /**
         * The dialog is built when the task is created, so this task must be created on the main
         * thread while the activity is alive.
         */
        ProgressDialog dialog = new ProgressDialog(MapViewDetailActivity.this);

        @Override
        // This method is called in a background thread to store user feedback
        protected Void doInBackground(Void... params) {
            // Remote reviews are fetched only once. The stored flag stops later runs until
            // something clears it.
            if (AppHelper.isNetworkAvailable(MapViewDetailActivity.this) && !prefs.getBoolean("is_user_feedback_data_stored", false)) {
                // Fetch remote feedback (reviews) from the server
                ArrayList<RecipeItem> tempUserFeedbackList = AppHelper.fetchRemoteReviews();

                // A failed fetch (null) keeps the stored feedback and leaves the fetch for later
                if (tempUserFeedbackList != null) {
                    // Clear existing user feedback before storing new ones
                    new DataProvider(true).clearUserFeedback();

                    // If there is new feedback, insert it into the local database
                    if (tempUserFeedbackList.size() > 0) {
                        new DataProvider(true).insertUserFeedbacks(tempUserFeedbackList);
                    }
                    // Mark that the user feedback data has been stored
                    prefsEditor.putLong("sp_get_user_feedback_data_time", System.currentTimeMillis()).putBoolean("is_user_feedback_data_stored", true).apply();
                }
            }
            return null;
        }

        @Override
        // This method is called after the background task completes
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismiss the progress dialog once the task is complete
            dialog.dismiss();
            // Load contributions after storing feedback
            new LoadContributionsTask().execute();
        }

        @Override
        // This method is called before the background task starts
        protected void onPreExecute() {
            super.onPreExecute();
            // Set the message and show the progress dialog
            dialog.setMessage(getString(R.string.fetch_user_data));
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Parses a directions response into polylines and 15 m step points along the last route.
     */
    private class RouteParseTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {
        protected int startIndex;
        private ArrayList<LatLng> routePoints;
        private float segmentLength;
        private LatLng firstPoint;
        private double bearing;

        public RouteParseTask() {
        }

        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {
            JSONObject jsonObject;
            List<List<HashMap<String, String>>> routes = null;

            try {
                jsonObject = new JSONObject(jsonData[0]);
                DirectionsJsonParser parser = new DirectionsJsonParser();

                // Calling parse method, return routes
                routes = parser.parse(jsonObject);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Return the route coordinates
            return routes;
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> route) {

            PolylineOptions polyLineOptions = null;
            for (int i = 0; i < route.size(); i++) {

                routePoints = new ArrayList<LatLng>();
                polyLineOptions = new PolylineOptions();
                List<HashMap<String, String>> point = route.get(i);

                for (int j = 0; j < point.size(); j++) {
                    HashMap<String, String> itemArray = point.get(j);

                    // Each point map must hold "lat" and "lng" strings that parse as doubles.
                    double lat = Double.parseDouble(itemArray.get("lat"));
                    double lng = Double.parseDouble(itemArray.get("lng"));
                    LatLng latLng = new LatLng(lat, lng);
                    routePoints.add(latLng);
                }

                polyLineOptions.addAll(routePoints);
                polyLineOptions.width(4);
                polyLineOptions.color(Color.BLUE);
            }

            // A polyline is added only when at least one route was parsed. Each later route
            // replaces routePoints, so only the last route is drawn and stepped.
            if (routePoints != null) {
                googleMap.addPolyline(polyLineOptions);
            }
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(routePoints.get(startIndex));
            markerOptions.draggable(true);

            // Split each route segment into 15 m steps
            ArrayList<LatLng> positions = new ArrayList<LatLng>();
            for (int i = 0; i < routePoints.size() - 1; i++) {
                LatLng segmentStart = routePoints.get(i);
                LatLng secondPoint = routePoints.get(i + 1);
                segmentLength = toLocation(segmentStart).distanceTo(
                        toLocation(secondPoint));
                // Each segment is cut into 15 m steps, rounded up. A 40 m segment gives ceil(40 /
                // 15) = 3 steps: the start point, offsets at 15 m and 30 m, and then the end
                // point.
                int stepCount = (int) Math.ceil(segmentLength / 15);
                LatLng latLong = null;

                for (int j = 1; j <= stepCount; j++) {
                    firstPoint = segmentStart;
                    bearing = SphericalUtil.computeHeading(segmentStart,
                            secondPoint);
                    // Steps that still fit inside the segment are offset along the bearing. The
                    // final step adds the segment's end point instead.
                    if (j * 15 < segmentLength) {
                        try {
                            // The first offset of each segment also records the segment's start
                            // point, so every segment begins at its real start.
                            if (latLong == null) {
                                positions.add(firstPoint);
                                latLong = SphericalUtil.computeOffset(
                                        firstPoint, 15, bearing);
                            } else {
                                latLong = SphericalUtil.computeOffset(latLong,
                                        15, bearing);
                            }
                            positions.add(latLong);

                            System.out.println("lat long "
                                    + latLong.latitude + ", "
                                    + latLong.longitude);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        positions.add(secondPoint);
                    }
                }
            }
        }
    }

    /**
     * Downloads the directions JSON off the main thread and hands the result to RouteParseTask.
     */
    private class DownloadDirectionsTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... url) {
            String data = "";
            try {
                // Fetching the data from web service
                data = downloadUrl(url[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            String jsonStr = result;
            System.out.println("string json " + jsonStr);
            // The download returns an empty string on failure, not null, so parsing still starts
            // in that case.
            if (jsonStr != null) {
                RouteParseTask parseTask = new RouteParseTask();
                // Invokes the thread for parsing the JSON data
                parseTask.execute(jsonStr);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
    }

    // Loads the next fact and shows it in the fact layout
    class FactTask extends AsyncTask<Void, Void, Void>
    {
        private MapViewDetailActivity activity;
        private FactGif factGif;

        public FactTask(MapViewDetailActivity myActivity)
        {
            super();
            activity = myActivity;
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            // The fact is loaded in the background. Views are touched only in onPostExecute, on
            // the main thread.
            factGif = DataProvider.getInstance().getFactGif();
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            // A fact is shown only when it is ready, and its usage is recorded before the image
            // loads.
            if (factGif != null && factGif.isReady())
            {
                activity.recordFactUsage(factGif);
                activity.factImage.setVisibility(View.VISIBLE);
                activity.factLayout.setVisibility(View.VISIBLE);
                Glide.with(activity)
                        .load(factGif.getImageUrl())
                        .into(activity.factImage);
            } else
                activity.factLayout.setVisibility(View.GONE);
        }
    }
}
