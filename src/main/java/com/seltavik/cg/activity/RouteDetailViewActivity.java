/*
 * Shows a walking route on a Google map and lets the user replay it with a moving marker. onCreate
 * loads the route's points of interest for the term in the intent extras. Once the map has loaded,
 * setupMap adds one marker per POI and starts RouteFetchTask to download driving directions
 * through them. DirectionsTask parses the JSON, draws the path and resamples it into routePoints
 * about metersPerStep metres apart. The inner RoutePlayer is a Runnable posted about every 16 ms;
 * it glides a walker marker between consecutive routePoints and pauses at nearby POIs to show
 * their details. toggleWalk, the lifecycle callbacks and the back button share the routeStarted,
 * walking and paused flags, and a screen wake lock is held while walking. A favourites button
 * records the route locally through DataProvider and, for a signed-in user, in Firestore.
 */
package com.seltavik.cg.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;

import com.seltavik.cg.carcassonne.R;
import com.seltavik.cg.widgets.CircleButton;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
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

import app.data.AppConfig;
import app.data.AppHelper;
import app.data.DataProvider;
import app.contribute.PoiInfoDialog;
import e.c.a.streetview.DirectionsJsonParser;
import e.c.a.streetview.StreetViewDialogFragment;
import app.model.FavouriteEntry;
import app.model.RoutePoint;
import shared.app.core.popup.IconPopupMenu;
import app.core.main.menu.MenuEntry;
import com.google.maps.android.SphericalUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The map is only assigned in onMapReady, so all map work starts from setupMap once the fragment
 * delivers it.
 */
public class RouteDetailViewActivity extends BaseActivity implements OnMapReadyCallback {

    // distance in meters between the interpolated points of the walk
    public static int metersPerStep = 15;
    /**
     * Created on first use by addToFavourites or removeFromFavourites.
     */
    FirebaseFirestore firestore;
    private Toolbar toolbar18;
    /**
     * Intent extras; supplies term_id, term_name, term_image, table_name and selected_subcat.
     */
    private Bundle argsBundle;
    private SharedPreferences prefs14;
    /**
     * playButton toggles the walk, streetViewButton opens the Street View dialog, and popupButton
     * opens the speed menu and is shown only while the walk runs.
     */
    private CircleButton playButton, streetViewButton, popupButton;
    GoogleMap map;
    /**
     * Resampled path built by DirectionsTask.onPostExecute; null until directions arrive, and
     * rebuilt from scratch each time they do.
     */
    ArrayList<LatLng> routePoints;
    protected StreetViewDialogFragment streetViewDialog;
    private TextView entityNameView;
    private TextView distanceView;
    private Button findPlacesButton;
    private ProgressBar mapProgress;
    private ImageView favImage;
    /**
     * One marker per routePois entry, added in the same order by addPoiMarkers; checkNearbyPois
     * and resetWalk index both lists with the same i, so the two must stay aligned.
     */
    List<com.google.android.gms.maps.model.Marker> poiMarkers = new ArrayList<>();
    private List<RoutePoint> routePois;
    private int termId;
    /**
     * Firestore document id under user_contribution; onCreate sets it to "route".
     */
    private String contributionKey;
    private String termName;
    /**
     * Positioned at the first path point by DirectionsTask; startRoute uses it to create the
     * walker marker.
     */
    private MarkerOptions startMarkerOptions;
    /**
     * Created by startSegment each time a walk starts; resetWalk removes it from the map.
     */
    private Marker walkerMarker;
    private RoutePlayer routePlayer = new RoutePlayer();
    /**
     * Main-thread handler that run() reposts frames on; pauseWalk and resetWalk remove
     * routePlayer's pending callbacks from it.
     */
    private Handler handler = new Handler();
    /**
     * True while the user wants the walk to run. toggleWalk sets it on start and on resume, and
     * clears it on a user pause; resetWalk clears it; onPause and checkNearbyPois leave it
     * unchanged.
     */
    private boolean paused = false;
    /**
     * Time to cross one resampled step; the speed menu sets 3000, 2000, 1000, 500 or 250. At 15 m
     * per step and 3000 ms the walker covers 5 m per second.
     */
    private int stepDurationMs = 3000;////3seconds for one step
    /**
     * Asset folder for marker images; onCreate picks it from the stored screen width.
     */
    private String markerFolder = "markers";
    private PoiInfoDialog poiDialog;
    /**
     * Raw values from the parsed directions; updateDistanceLabel reads the duration as whole
     * seconds and the distance as metres.
     */
    private String durationText = "";
    private String distanceText = "";
    /**
     * Unit for the distance label, persisted as showPathInKM and flipped by tapping the label.
     */
    private boolean useKm = true;
    private IconPopupMenu speedPopup;
    /**
     * Screen wake lock created in onCreate; acquired when a walk starts or resumes and released on
     * pause or reset.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Set by toggleWalk on the first start and cleared by resetWalk when the walk ends or the
     * screen is destroyed.
     */
    boolean routeStarted = false;
    /**
     * Boxed and null until the first start. Each read of it sits behind a routeStarted check, or
     * behind a prior read that found it true, and toggleWalk sets both flags together.
     */
    Boolean walking;
    /**
     * Snapshot taken by RoutePlayer.pauseWalk and restored by resumeWalk.
     */
    int savedIndex;
    LatLng savedPosition;

    /**
     * Set true by the Street View dialog's listener. Once true, every step advance pushes the new
     * position to the dialog.
     */
    Boolean streetViewEnabled;
    /**
     * The chained assignment starts both flags at false.
     */
    Boolean streetViewShown = streetViewEnabled = false;

    /**
     * The local favourite is written first. When a user id is available, a FavouriteEntry is also
     * written to Firestore under
     * user_contribution/{contributionKey}/user_collection/{user}/favourite_collection.
     */
    private void addToFavourites(Bundle bundle) {
        // The local record is saved whatever happens to the Firestore write below.
        new DataProvider(true).addFavorite(termId, argsBundle.getString("term_name"), argsBundle.getString("term_image"), getIntent().getStringExtra("table_name"), getIntent().getStringExtra("catName"), "route_view", 0);
        String usercode = getCurrentUserId();
        if (usercode != null) {
            if (firestore == null) {
                firestore = FirebaseFirestore.getInstance();
            }
            String collectionName = "app_id_840_" + usercode;
            // Lower-cased table name plus term id; for example, table "Routes" and termId 12 give
            // "routes_12". removeFromFavourites builds the same id to delete it.
            String documentId = bundle.getString("table_name").toLowerCase() + "_" + termId;
            Map<String, Object> map = new FavouriteEntry(termId, argsBundle.getString("term_name").toLowerCase(), bundle.getString("table_name").toLowerCase(), argsBundle.getString("term_image"), "840", "Carcassonne").toMap();
            firestore.collection("user_contribution").document(contributionKey).collection("user_collection").document(usercode).collection("favourite_collection").document(documentId).set(map).addOnCompleteListener(this, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    // Only a successful write turns the icon red and marks the local row synced. A
                    // failure is just logged and leaves the local entry unsynced.
                    if (task.isSuccessful()) {
                        favImage.setImageDrawable(getResources().getDrawable(R.drawable.edubank_red));
                        new DataProvider(true).markFavoriteSynced(termId, getIntent().getStringExtra("table_name"));
                        Log.d("Firestore", "Added in edubank");
                    }
                }
            }).addOnFailureListener(this, new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    Log.w("Firestore", "Error adding in edubank", e);
                }
            });
        }
    }

    /**
     * Location.bearingTo returns the initial bearing in degrees east of true north; startSegment
     * uses it to turn the camera along the first step.
     */
    private float bearingBetween(LatLng latLng1, LatLng latLng2) {
        return toLocation(latLng1).bearingTo(toLocation(latLng2));
    }

    /**
     * Wraps a LatLng in a Location so that Location's distance and bearing methods can be used.
     * The provider name is only a label.
     */
    private Location toLocation(LatLng latLng) {
        Location location = new Location("someLoc");
        location.setLatitude(latLng.latitude);
        location.setLongitude(latLng.longitude);
        return location;
    }

    /**
     * Reads the whole response body into one string. Exceptions during connect or read are printed
     * and swallowed, so the caller gets "" or whatever was read before the failure.
     */
    private String fetchUrl(String distanceMatrixUrl) throws IOException {

        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;

        try {
            URL url = new URL(distanceMatrixUrl);

            // Creating an http connection to communicate with url
            urlConnection = (HttpURLConnection) url.openConnection();

            // Connecting to url
            urlConnection.connect();

            // Reading data from url
            iStream = urlConnection.getInputStream();

            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

            StringBuffer sb = new StringBuffer();

            String line = "";
            // Lines are joined without separators, which does not change the meaning of the JSON.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            data = sb.toString();

            br.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed and the connection released in finally, whether or not reading
            // succeeded.
            iStream.close();
            urlConnection.disconnect();
        }
        return data;
    }

   /**
    * Each run() call works out what fraction of stepDurationMs has passed since segmentStart and
    * places the walker that far along the current step. It reposts itself every 16 ms until the
    * step is done, then moves on to the next step or ends the walk.
    */
   public class RoutePlayer implements Runnable {
        private final Interpolator interpolator = new LinearInterpolator();
        /**
         * Index in routePoints where the current step begins; the step ends at segmentIndex + 1.
         */
        int segmentIndex = 0;
        /**
         * Uptime in ms at which the current step began; resumeWalk moves it back by pausedAt.
         */
        long segmentStart = SystemClock.uptimeMillis();
        /**
         * fromPoint holds the step's end (getNextPoint) and toPoint its start (getCurrentPoint).
         * run() weights fromPoint by t, so the walker still moves from the current point towards
         * the next.
         */
        LatLng fromPoint = null;
        LatLng toPoint = null;

        private LatLng getCurrentPoint() {
            return routePoints.get(segmentIndex);
        }

        private LatLng getNextPoint() {
            return routePoints.get(segmentIndex + 1);
        }

        /**
         * Called each time a step ends. Every POI marker within 30 m turns hue 330. The first time
         * a POI comes into range its details dialog opens and a running walk is paused. The shown
         * flag stops later steps inside the same 30 m from reopening it.
         */
        private void checkNearbyPois(LatLng position) {
            Location markerLoc = new Location("Avatar");
            markerLoc.setLatitude(position.latitude);
            markerLoc.setLongitude(position.longitude);
            Location poiLoc = new Location("Pois");
            for (int i = 0; i < poiMarkers.size(); i++) {
                poiLoc.setLatitude(poiMarkers.get(i).getPosition().latitude);
                poiLoc.setLongitude(poiMarkers.get(i).getPosition().longitude);
                float distance = markerLoc.distanceTo(poiLoc);
                System.out.println("distance " + distance);
                // With 15 m steps, a POI near the path usually falls within 30 m of at least one
                // step end.
                if (distance >= 0 && distance < 30) {
                    poiMarkers.get(i).setIcon(BitmapDescriptorFactory.defaultMarker(330));
                    Bundle bundle = new Bundle();
                    bundle.putString("rt_poiName", routePois.get(i).getName());
                    bundle.putString("rt_poiLongDesc", routePois.get(i).getLongDescription());
                    bundle.putString("rt_poiShortDesc", routePois.get(i).getShortDescription());
                    if (!routePois.get(i).isShown()) {
                        poiDialog = new PoiInfoDialog();
                        poiDialog.setArguments(bundle);
                        try {
                            // Skips the dialog on a closing activity. FragmentManager throws
                            // IllegalStateException if show is called after the state is saved, so
                            // that case is caught.
                            if (!isFinishing()) {
                                poiDialog.show(getSupportFragmentManager(), "showRoutePoiInfoDialog");
                            }
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                        // Pauses through RoutePlayer directly, so paused stays true and a later
                        // onPause/onResume pair resumes the walk. The speed button is not hidden
                        // here.
                        if (routeStarted) {
                            if (walking) {
                                playButton.setImageResource(R.drawable.ic_routeplay);
                                routePlayer.pauseWalk();
                            }
                        }
                        routePois.get(i).setShown(true);
                    }
                }
            }
        }

        /**
         * This needs at least two route points; startRoute only calls it when there are at least
         * two.
         */
        public void startWalk(MarkerOptions options) {
            // Sets index 0 and the endpoints to points 0 and 1 before the camera move, so the
            // first frame starts at the route's beginning.
            resetSegment();
            LatLng started = routePoints.get(0);
            LatLng destination = routePoints.get(1);
            startSegment(started, destination, options);

        }

        /**
         * pausedAt stores the time already spent in the current segment, so that resumeWalk can
         * continue the segment from the point where it was paused.
         */
        public void pauseWalk() {
            walking = false;
            // Cancels the frame that run() had queued on handler.
            handler.removeCallbacks(routePlayer);
            // Example: a step started at uptime 10,000 and paused at 11,200 gives pausedAt 1,200.
            pausedAt = SystemClock.uptimeMillis() - segmentStart;
            savedPosition = walkerMarker.getPosition();
            savedIndex = segmentIndex;
            // Lets the screen turn off while paused; resumeWalk acquires the lock again.
            if (wakeLock != null) {
                wakeLock.release();
            }
        }

        private void resumeWalk() {
            // Continuing the example, resuming at uptime 20,000 sets segmentStart to 18,800. run()
            // then sees 1,200 ms elapsed and goes on from 40% of a 3000 ms step.
            segmentStart = SystemClock.uptimeMillis() - pausedAt;
            segmentIndex = savedIndex;
            walkerMarker.setPosition(savedPosition);
            // The first frame after a resume goes through a new main-thread Handler; run() posts
            // later frames through handler.
            new Handler().postDelayed(this, 16);
            walking = true;
            if (wakeLock != null) {
                wakeLock.acquire();
            }
        }

        public void startRoute(MarkerOptions options) {
            // A route needs at least two interpolated points before the walk starts; toggleWalk
            // returns early with fewer points.
            if (routePoints.size()>=2) {
                routePlayer.startWalk(options);
            }
        }

        /**
         * Adds the walker marker with the running icon, then tilts and turns the camera to face
         * along the first step. Frames start only when the 500 ms camera animation finishes. If
         * the animation is cancelled, onCancel only logs and no frame is posted.
         */
        private void startSegment(LatLng from, LatLng to, MarkerOptions options) {
            float bearing = bearingBetween(from, to);


            walkerMarker = map.addMarker(options);
            walkerMarker.setIcon(BitmapDescriptorFactory.fromAsset(markerFolder+"/selectedMarkerRunning.png"));

            // Keeps the current zoom but never less than 16; a zoom of 14 becomes 16, and 17 stays
            // 17.
            float zoom = map.getCameraPosition().zoom;
            if (zoom < 16) {
                zoom = 16;
            }

            CameraPosition cameraPosition = new CameraPosition.Builder()

                    .target(from)
                    .bearing(bearing + 20)
                    .tilt(45)
                    .zoom(zoom)
                    .build();

            map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 500, new GoogleMap.CancelableCallback() {

                @Override
                public void onFinish() {

                    // Restarts the step clock so the 500 ms camera animation is not counted as
                    // walking time.
                    routePlayer.resetSegment();
                    new Handler().post(routePlayer);

                }

                @Override
                public void onCancel() {
                    System.out.println("cancelling camera");
                }
            });
        }

        /**
         * Rewinds to the first step. It reads routePoints[0] and [1], so it needs at least two
         * points.
         */
        public void resetSegment() {
            segmentStart = SystemClock.uptimeMillis();
            segmentIndex = 0;
            fromPoint = getNextPoint();
            toPoint = getCurrentPoint();
        }

        /**
         * Removes the walker, cancels frames, rewinds, clears routeStarted, walking and paused,
         * and restores the play icon. It also clears every POI's shown flag and gives each POI
         * marker the default icon at hue 240.
         */
        public void resetWalk() {

            walkerMarker.remove();
            walkerMarker.setPosition(routePoints.get(0));
            handler.removeCallbacks(routePlayer);
            resetSegment();
            routeStarted=false;
            // The walk is over (or the screen is closing), so the screen may turn off again.
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
            walking=false;
            popupButton.setVisibility(View.GONE);
            paused = false;
            playButton.setImageResource(R.drawable.ic_routeplay);
            for(int i=0;i<routePois.size();i++){
                routePois.get(i).setShown(false);
                poiMarkers.get(i).setIcon(BitmapDescriptorFactory.defaultMarker(240));
            }
        }
        public void finishWalk() {

            routePlayer.resetWalk();
        }

        private long pausedAt;

        @Override
        public void run() {
            // Example: 1,500 ms into a 3,000 ms step gives t = 0.5, so the marker sits halfway
            // between the two points.
            long elapsed = SystemClock.uptimeMillis() - segmentStart;
            // LinearInterpolator returns its input unchanged, and t is not clamped: a frame at
            // 3,010 ms gives t ≈ 1.003, a hair past the step end.
            double t = interpolator.getInterpolation((float) elapsed / stepDurationMs);
            // A straight-line blend in degrees, over a step of about 15 m.
            double lat = t * fromPoint.latitude + (1 - t) * toPoint.latitude;
            double lng = t * fromPoint.longitude + (1 - t) * toPoint.longitude;
            LatLng newPosition = new LatLng(lat, lng);
            walkerMarker.setPosition(newPosition);
            if (t < 1) {
                handler.postDelayed(this, 16);
            } else {
                // The last step starts at index size - 2. With 5 points, steps start at 0 to 3.
                // Finishing step 2 moves on to step 3, and finishing step 3 ends the walk in the
                // else branch.
                if (segmentIndex < routePoints.size() - 2) {

                    segmentIndex++;
                    fromPoint = getNextPoint();
                    toPoint = getCurrentPoint();
                    segmentStart = SystemClock.uptimeMillis();
                    // Checks POIs against the point just reached; this may pause the walk.
                    checkNearbyPois(newPosition);
                    if(streetViewEnabled) {
                        streetViewShown = true;
                        // The heading for the dialog comes from computeBearing between the new
                        // step's start and end.
                        streetViewDialog.updateLocation(
                                routePoints.get(segmentIndex),
                                computeBearing(routePoints.get(segmentIndex), routePoints.get(segmentIndex + 1)),
                                0,
                                streetViewShown

                        );
                    }
                    // After the advance, fromPoint is the new step's end, so the camera leads the
                    // walker by one step. The zoom is kept as it is.
                    CameraPosition cameraPosition = new CameraPosition.Builder()

                            .target(fromPoint)
                            .zoom(map.getCameraPosition().zoom)
                            .build();
                    map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 500, null);
                    // checkNearbyPois may have paused the walk just above, so the next frame is
                    // posted only while walking is still true.
                    if (routeStarted) {
                        if (walking) {
                            segmentStart = SystemClock.uptimeMillis();
                            handler.postDelayed(routePlayer, 16);
                        }
                    }
                } else {
                    // finishWalk resets all walk state before the completion dialog appears.
                    segmentIndex++;
                    finishWalk();

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(RouteDetailViewActivity.this);
                    TextView customTitleView = new TextView(RouteDetailViewActivity.this);
                    customTitleView.setText("Congratulations!");
                    customTitleView.setBackgroundColor(Color.BLACK);
                    customTitleView.setPadding(10, 10, 10, 10);
                    customTitleView.setGravity(Gravity.CENTER);
                    customTitleView.setTextColor(Color.WHITE);
                    customTitleView.setTextSize(22);

                    // Setting Dialog Title
                    alertDialogBuilder.setCancelable(false)
                            .setCustomTitle(customTitleView)
                            .setMessage("You have completed an enthralling walk on one of the most-walked routes of the Carcassonne. But there's a lot more to be explored. So take a deep breathe, have rest for a while, then replay to have another exciting ride!")
                            .setCancelable(false)
                            .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alertDialog = alertDialogBuilder.create();

                    alertDialog.show();
                }
            }
        }

    }

    /**
     * Computes a compass-style angle from the raw latitude and longitude differences. It takes
     * atan(|Δlng| / |Δlat|) and maps it by quadrant. From (0,0): to (1,1) gives 45; to (-1,1)
     * gives 135; to (-1,-1) gives 225; to (1,-1) gives 315. Equal latitudes heading east give
     * atan(∞) = 90, and the second branch returns 90.
     */
    final float computeBearing(LatLng start, LatLng end) {
        double deltaX = Math.abs(start.latitude - end.latitude);
        double deltaY = Math.abs(start.longitude - end.longitude);
        // The four branches cover every ordering of the two coordinate pairs.
        if (start.latitude < end.latitude && start.longitude < end.longitude) {
            return (float) Math.toDegrees(Math.atan(deltaY / deltaX));
        }
        if (start.latitude >= end.latitude && start.longitude < end.longitude) {
            return (float) ((90 - Math.toDegrees(Math.atan(deltaY / deltaX))) + 90);
        }
        if (start.latitude >= end.latitude && start.longitude >= end.longitude) {
            return (float) (Math.toDegrees(Math.atan(deltaY / deltaX)) + 180);
        }
        if (start.latitude < end.latitude && start.longitude >= end.longitude) {
            return (float) ((90 - Math.toDegrees(Math.atan(deltaY / deltaX))) + 270);
        }
        return -1;
    }


    /**
     * Uses the first and last POI as origin and destination, and the POIs between them as
     * waypoints. With 4 POIs, entries 1 and 2 become waypoints; with 2, the loop adds nothing and
     * waypoints stays "".
     */
    private String buildDirectionsUrl(LatLng origin, LatLng dest) {
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;


        String waypoints = "";
        for (int i = 1; i < routePois.size() - 1; i++) {
            LatLng point = new LatLng(routePois.get(i).getLatitude(),
                    routePois.get(i).getLongitude());
            if (i == 1) {
                // The prefix ends with "|" after "optimize:true", so the first coordinate is
                // separated from it, and a "|" is left after the last waypoint.
                waypoints = "waypoints=optimize:true|";
            }
            waypoints = waypoints + point.latitude + "," + point.longitude + "|";
        }
        // The waypoint string is appended here, so it sits between the sensor flag and
        // mode=driving.
        String sensor = "sensor=false&" + waypoints;
        String params = str_origin + "&" + str_dest + "&" + sensor + "&mode=driving";
        // The server key comes from a string resource and is appended last.
        String key = "&key=" + getResources().getString(R.string.app_server_key);

        String url = AppConfig.directionsBaseUrl + "/maps/api/directions/json?" + params + key;

        return url;
    }

    private Drawable getDrawableCompat(int id) {
        // API 21 and newer use the theme-aware getDrawable. Older versions go through
        // AppCompatResources, which can also inflate vector drawables.
        if (Build.VERSION.SDK_INT >= 21) {
            return getResources().getDrawable(id, getTheme());
        } else {
            return AppCompatResources.getDrawable(this, id);
        }
    }

    /**
     * Examples: 45 gives "45 sec"; 125 gives "02 min "; 3725 gives 62 min, which splits into "01 h
     * 02 min ". Minutes are padded to two digits, and the minute forms end with a space.
     */
    private static String formatDuration(int seconds) {
        if (seconds < 60) {
            return seconds + " sec";
        }
        int min = seconds / 60;
        if (min < 60) {
            return ((min >= 10) ? "" : "0") + min + " min ";
        }
        int hrs = min / 60;
        min = (min - (hrs * 60));
        return ((hrs < 10) ? "0" : "") + hrs + " h " + ((min >= 10) ? "" : "0") + min + " min ";
    }

    /**
     * Called from onMapReady. Turns off buildings, indoor maps, traffic and the map toolbar, then
     * hooks map loading and marker taps.
     */
    private void setupMap() {
        map.setBuildingsEnabled(false);
        map.setIndoorEnabled(false);
        map.setTrafficEnabled(false);
        map.getUiSettings().setMapToolbarEnabled(false);

        map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // When a network is available, the POI markers are added and the route is
                // requested. Otherwise every walk control is hidden, so no walk can start.
                if (AppHelper.isNetworkAvailable(RouteDetailViewActivity.this)) {
                    mapProgress.setVisibility(View.GONE);
                    addPoiMarkers();
                    // An origin and a destination need two separate entries; with fewer POIs no
                    // route is requested and the play button stays hidden.
                    if (routePois.size() >= 2) {
                        LatLng origin = routePois.get(0).getLatLng();
                        LatLng dest = routePois.get(routePois.size() - 1).getLatLng();
                        String url = buildDirectionsUrl(origin, dest);
                        RouteFetchTask downloadTask = new RouteFetchTask();
                        downloadTask.execute(url);
                    }
                } else {
                    AppHelper.checkNetworkWithToast(RouteDetailViewActivity.this, true, null);
                    playButton.setVisibility(View.GONE);
                    popupButton.setVisibility(View.GONE);
                    streetViewButton.setVisibility(View.GONE);
                    findPlacesButton.setVisibility(View.GONE);
                }
            }
        });

        // Matches a tapped marker to POIs by position. Every POI that matches opens its own dialog
        // and pauses a running walk.
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                for (int i = 0; i < routePois.size(); i++) {
                    // A marker counts as a POI marker when its position is within 1 of that POI,
                    // as measured by SphericalUtil.computeDistanceBetween.
                    double distance = SphericalUtil.computeDistanceBetween(marker.getPosition(), routePois.get(i).getLatLng());
                    // SphericalUtil measures in metres, so only markers practically on the POI
                    // match; this includes the walker when it stands on one.
                    if (distance < 1) {
                        Bundle bundle = new Bundle();
                        bundle.putString("rt_poiName", routePois.get(i).getName());
                        bundle.putString("rt_poiLongDesc", routePois.get(i).getLongDescription());
                        bundle.putString("rt_poiShortDesc", routePois.get(i).getShortDescription());
                        poiDialog = new PoiInfoDialog();
                        poiDialog.setArguments(bundle);
                        try {
                            if (!isFinishing()) {
                                poiDialog.show(getSupportFragmentManager(), "showRoutePoiInfoDialog");
                            }
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                        if (routeStarted) {
                            if (walking) {
                                playButton.setImageResource(R.drawable.ic_routeplay);
                                routePlayer.pauseWalk();
                            }
                        }

                    }
                }
                // Returning false lets the map also run its default marker-tap handling.
                return false;
            }
        });
    }

    /**
     * Toggles rather than only pausing. onBackPressed calls it once to stop the walk before its
     * dialog, and again from Not Now to resume. The paused flag is left unchanged.
     */
    private void pauseWalk() {
        if (walking) {
            if (routePlayer != null) {
                routePlayer.pauseWalk();
            }

            playButton.setImageResource(R.drawable.ic_routeplay);
            popupButton.setVisibility(View.GONE);
        } else {
            if (routePlayer != null) {
                routePlayer.resumeWalk();
            }
            playButton.setImageResource(R.drawable.ic_routepause);
            popupButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The play button drives three states: not started, so start; walking, so pause; paused, so
     * resume.
     */
    private void toggleWalk() {
        // Nothing happens until DirectionsTask has produced at least two route points.
        if (routePoints == null || routePoints.size() < 2) {
            return;
        }
        if (!routeStarted) {
            paused = true;
            // Frames begin only after startSegment's camera animation finishes, so routeStarted
            // and walking, set just below, are already true when run() first checks them.
            routePlayer.startRoute(startMarkerOptions);
            routeStarted = true;
            walking=true;
            popupButton.setVisibility(View.VISIBLE);
            playButton.setImageResource(R.drawable.ic_routepause);
            streetViewButton.setVisibility(View.VISIBLE);
            // Acquired without a timeout; held until a pause or resetWalk releases it.
            if (wakeLock != null) {
                wakeLock.acquire();
            }
        } else if (walking) {
            paused = false;
            playButton.setImageResource(R.drawable.ic_routeplay);
            popupButton.setVisibility(View.GONE);
            routePlayer.pauseWalk();

        } else {
            paused = true;
            playButton.setImageResource(R.drawable.ic_routepause);
            popupButton.setVisibility(View.VISIBLE);
            routePlayer.resumeWalk();

        }

    }

    /**
     * Deletes the Firestore document whose id addToFavourites built. The caller has already
     * removed the local record. Success turns the icon grey; failure is only logged.
     */
    private void removeFromFavourites(Bundle b) {
        String usercode = getCurrentUserId();
        if (usercode != null) {
            String collectionName = "app_id_840_" + usercode;
            if (firestore == null) {
                firestore = FirebaseFirestore.getInstance();
            }
            String documentId = b.getString("table_name").toLowerCase() + "_" + termId;
            firestore.collection("user_contribution").document(contributionKey).collection("user_collection").document(usercode).collection("favourite_collection").document(documentId).delete().addOnSuccessListener(this, new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {

                        favImage.setImageDrawable(getResources().getDrawable(R.drawable.edubank_grsy));
                    Log.d("Firestore", "DocumentSnapshot successfully deleted!");
                }
            }).addOnFailureListener(this, new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    Log.w("Firestore", "Error deleting document", e);
                }
            });
        }
    }

    /**
     * Hidden by default. The label appears only when both strings are present, both parse, and the
     * distance is positive.
     */
    private void updateDistanceLabel() {
        distanceView.setVisibility(View.GONE);
        try {
            if (distanceText == null || distanceText.trim().equalsIgnoreCase("") || durationText == null || durationText.trim().equalsIgnoreCase(""))
                return;
            // parseInt rejects a non-integer duration such as "12.5". The NumberFormatException is
            // caught below and the label stays hidden.
            String duration = formatDuration(Integer.parseInt(durationText));
            double distance = Double.parseDouble(distanceText);
            // Examples: "850" m with "600" s gives "850 m - 10 min ". "12345" gives "12.3 km", or
            // "7.7 mile" when miles are chosen. String.format follows the default locale, so the
            // decimal separator can be a comma.
            if (distance > 0) {
                String dist = null;
                if (useKm) {
                    if (distance < 1000)
                        dist = String.format("%.0f", distance) + " m";
                    else
                        dist = String.format("%.1f", distance / 1000) + " km";
                } else {
                    dist = String.format("%.1f", (distance * 0.000621371192)) + " mile";
                }

                distanceView.setVisibility(View.VISIBLE);
                distanceView.setText(dist + " - " + duration);
            } else {
                distanceView.setVisibility(View.GONE);
            }
            System.out.println("Distance: " + distanceText + " Duration: " + durationText);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            distanceView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
            distanceView.setVisibility(View.GONE);
        }
    }

    /**
     * Parses the directions JSON on a background thread with DirectionsJsonParser. Each route is a
     * list of maps read for lat, lng, duration and distance. onPostExecute then draws the path and
     * builds routePoints for the player.
     */
    private class DirectionsTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

        /**
         * Index of the path point where the start marker is placed.
         */
        protected int startIndex = 0;
        private ArrayList<LatLng> pathPoints;
        /**
         * Holds the heading in degrees from SphericalUtil.computeHeading, not a length.
         */
        private double segmentLength;
        private LatLng segmentStart;
        /**
         * Length in metres of the path segment being resampled.
         */
        private float totalDistance;
        ProgressBar progressBar;

        public DirectionsTask(ProgressBar progressBar) {
            super();
            this.progressBar = progressBar;
        }

        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {

            // Stays null when the JSON fails to parse; onPostExecute then hides the play button.
            List<List<HashMap<String, String>>> routes = null;

            try {
                JSONObject jObject = new JSONObject(jsonData[0]);
                DirectionsJsonParser parser = new DirectionsJsonParser();
                routes = parser.parse(jObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            PolylineOptions lineOptions = null;
            // Each route replaces pathPoints and lineOptions, so only the last route in the result
            // is drawn and walked.
            for (int i = 0; result != null && i < result.size(); i++) {
                pathPoints = new ArrayList<>();
                lineOptions = new PolylineOptions();
                List<HashMap<String, String>> path = result.get(i);
                for (int j = 0; j < path.size(); j++) {

                    HashMap<String, String> point = path.get(j);

                    double lat = Double.parseDouble(point.get("lat"));
                    double lng = Double.parseDouble(point.get("lng"));
                    try {
                        // Overwritten on every point, so the last point's values are kept. A point
                        // without these keys stores null, which updateDistanceLabel treats as
                        // nothing to show.
                        durationText = point.get("duration");
                        distanceText = point.get("distance");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    LatLng position = new LatLng(lat, lng);
                    pathPoints.add(position);
                }
                lineOptions.addAll(pathPoints);
                lineOptions.width(4);
                lineOptions.color(Color.BLUE);
            }
            // pathPoints is still null only when the result was null or empty.
            if(pathPoints != null) {
                playButton.setVisibility(View.VISIBLE);
                findPlacesButton.setVisibility(View.GONE);
                map.addPolyline(lineOptions);
                startMarkerOptions = new MarkerOptions();
                startMarkerOptions.position(pathPoints.get(startIndex));
                startMarkerOptions.draggable(true);
                routePoints = new ArrayList<>();
                // Resamples each pair of path points. Example with a 40 m segment: 40/15 rounds up
                // to 3 steps. The 15 m and 30 m offsets are added, then the third step (45 ≥ 40)
                // adds the segment end. A 30 m segment gives one offset plus the end. A
                // zero-length segment adds nothing.
                for (int i = 0; i < pathPoints.size() - 1; i++) {
                    LatLng fromPointCoordinates = pathPoints.get(i);
                    LatLng toPointCoordinates = pathPoints.get(i + 1);
                    totalDistance = (float) toLocation(fromPointCoordinates).
                            distanceTo(toLocation(toPointCoordinates));
                    double num = (totalDistance / metersPerStep);
                    int numberOfSteps = (int) Math.ceil(num);
                    LatLng lastCoordinate = null;
                    for (int stepIndex = 1; stepIndex <= numberOfSteps; stepIndex++) {
                        segmentStart = fromPointCoordinates;
                        // The heading from segment start to end is the same for every step, so
                        // each offset continues along the same line.
                        segmentLength = SphericalUtil.computeHeading(fromPointCoordinates, toPointCoordinates);
                        if (stepIndex * metersPerStep < totalDistance) {
                            LatLng nextPoint = null;
                            try {
                                if (lastCoordinate == null) {
                                    // The route's first point is added only once; later segments
                                    // start at the previous segment's end, already in the list.
                                    if (routePoints.isEmpty()) {
                                        routePoints.add(segmentStart);
                                    }
                                    nextPoint = SphericalUtil.computeOffset(segmentStart,
                                            metersPerStep,
                                            segmentLength);
                                } else {
                                    nextPoint = SphericalUtil.computeOffset(lastCoordinate,
                                            metersPerStep,
                                            segmentLength);
                                }
                                lastCoordinate = nextPoint;
                                routePoints.add(lastCoordinate);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            routePoints.add(toPointCoordinates);
                        }
                    }
                }
                // Runs after durationText and distanceText were filled in the loop above.
                updateDistanceLabel();
                progressBar.setVisibility(View.GONE);
            }
            else{
                playButton.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Adds markers in routePois order, which keeps poiMarkers aligned with it. On each pass the
     * camera centres on the first POI at zoom 14, then zooms in one level over 2000 ms.
     */
    public void addPoiMarkers() {
        for (int i = 0; i < routePois.size(); i++) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(routePois.get(i).getLatLng());
            if (i == 0) {
                markerOptions.icon(BitmapDescriptorFactory.fromAsset(markerFolder + "/selectedMarker.png"));
            } else {
                markerOptions.icon(BitmapDescriptorFactory.fromAsset(markerFolder + "/selectedMarker.png"));
            }
            Marker marker = map.addMarker(markerOptions);
            poiMarkers.add(marker);
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(routePois.get(0).getLatLng(), 14));
            map.animateCamera(CameraUpdateFactory.zoomIn(), 2000, null);

        }

    }

    /**
     * Used by onResume. It needs routeStarted and paused both true, and only onPause stops a walk
     * without clearing paused.
     */
    public void resumeWalkIfRunning() {
        if (routeStarted && paused) {
            playButton.setImageResource(R.drawable.ic_routepause);
            popupButton.setVisibility(View.VISIBLE);
            routePlayer.resumeWalk();
        }
    }

    @Override
    public void onBackPressed() {
        // Short-circuit evaluation means walking is read only after routeStarted is true, when it
        // is no longer null.
        if (routeStarted == true && walking == true) {
            pauseWalk();
            new AlertDialog.Builder(this)

                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            // Tells the caller whether the favourite was removed on this screen.
                            intent.putExtra("edubank_removed", edubankRemoved);
                            setResult(Activity.RESULT_OK, intent);
                            finish();

                        }
                    })
                    .setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            pauseWalk();
                            dialog.dismiss();
                        }
                    })
                    .setMessage(getResources().getString(R.string.routeRunningWhileBackMsg))
                    .setCancelable(false)
                    .show();
        } else {
            Intent intent = new Intent();
            intent.putExtra("edubank_removed", edubankRemoved);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Set true when the favourite is removed and false when it is added; returned to the caller on
     * exit.
     */
    private boolean edubankRemoved = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_detail_view);
        // Fields inherited from BaseActivity; set before the rest of the screen is built.
        drawerToggleEnabled = false;

        toolbar18 = findViewById(R.id.custom_toolbar);
        setupToolbar(true, toolbar18);

        toolbar18.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();

            }
        });

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        argsBundle = getIntent().getExtras();
        termId = argsBundle.getInt("term_id");
        termName = argsBundle.getString("term_name");
        // The POIs are read synchronously by term name; every map step depends on this list.
        routePois = DataProvider.getInstance().getRoutePoints(termName);
        contributionKey = "route";

        setToolbarTitle(argsBundle.getString("selected_subcat"));
        this.flyerEnabled = false;

        prefs14 = getSharedPreferences("myPref", MODE_PRIVATE);

        entityNameView = (TextView) findViewById(R.id.txt_entityName);
        entityNameView.setVisibility(View.VISIBLE);
        entityNameView.setText(AppHelper.capitalizeWords(termName));

        mapProgress = (ProgressBar) findViewById(R.id.progressBar_detailmap);
        mapProgress.setVisibility(View.VISIBLE);

        // finish() only schedules the close, so the rest of onCreate still runs when offline.
        if (!AppHelper.checkNetworkWithToast(RouteDetailViewActivity.this, true, null)) {
            finish();
        }

        playButton = findViewById(R.id.iv_route_play);
        streetViewButton = findViewById(R.id.iv_streetview);
        popupButton = findViewById(R.id.btn_popup);
        playButton.setVisibility(View.GONE);
        findPlacesButton = (Button) findViewById(R.id.findPlaces);
        findPlacesButton.setVisibility(View.GONE);

        distanceView = (TextView) findViewById(R.id.txt_pathDistance);
        distanceView.setVisibility(View.GONE);

        loadBannerAd();

        // Created here but acquired only when a walk starts, so opening the screen alone does not
        // keep it lit.
        PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK, RouteDetailViewActivity.class.getName());

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady receives the map later and runs setupMap.
        mapFragment.getMapAsync(this);

        markerFolder = "markers";
        // The stored width picks the asset set: 360–399 gives markers360, 400–599 gives
        // markers410, and anything else keeps markers. For example, 411 gives markers410.
        if (prefs14.getInt("screenWidth", 0) >= 360 & prefs14.getInt("screenWidth", 0) < 400) {
            markerFolder = "markers360";
        } else if (prefs14.getInt("screenWidth", 0) >= 400 & prefs14.getInt("screenWidth", 0) < 600) {
            markerFolder = "markers410";
        }

        if (map != null) {
            setupMap();
        }

        useKm = prefs14.getBoolean("showPathInKM", true);

        distanceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (useKm) {
                    useKm = false;
                    prefsEditor.putBoolean("showPathInKM", false).apply();
                } else {
                    useKm = true;
                    prefsEditor.putBoolean("showPathInKM", true).apply();
                }
                updateDistanceLabel();

            }
        });

        // The click handler switches on the item's position, not its id. Position 0 to 4 map to
        // 3000, 2000, 1000, 500 and 250 ms per step.
        speedPopup = new IconPopupMenu(RouteDetailViewActivity.this, 0);
        speedPopup.setAnimStyle(1);
        MenuEntry onex = new MenuEntry(5, getDrawableCompat(R.drawable.ic_onex));
        MenuEntry twox = new MenuEntry(4, getDrawableCompat(R.drawable.ic_twox));
        MenuEntry threex = new MenuEntry(3, getDrawableCompat(R.drawable.ic_threex));
        MenuEntry fourx = new MenuEntry(2, getDrawableCompat(R.drawable.ic_fourx));
        MenuEntry fivex = new MenuEntry(1, getDrawableCompat(R.drawable.ic_fivex));

        speedPopup.addItem(onex);
        speedPopup.addItem(twox);
        speedPopup.addItem(threex);
        speedPopup.addItem(fourx);
        speedPopup.addItem(fivex);

        speedPopup.setOnItemClickListener(new IconPopupMenu.IconPopupMenuListener() {
            @Override
            public void onItemClick(IconPopupMenu menu, int index, int id) {

                // run() reads stepDurationMs on every frame, so a change applies mid-step. At
                // 1,500 ms into a 3,000 ms step, switching to 1,000 gives t = 1.5 and finishes the
                // step at once.
                switch (index) {
                    case 0:
                        popupButton.setImageResource(R.drawable.ic_onex);
                        stepDurationMs = 3000;
                        break;
                    case 1:
                        popupButton.setImageResource(R.drawable.ic_twox);
                        stepDurationMs = 2000;
                        break;
                    case 2:
                        popupButton.setImageResource(R.drawable.ic_threex);
                        stepDurationMs = 1000;
                        break;
                    case 3:
                        popupButton.setImageResource(R.drawable.ic_fourx);
                        stepDurationMs = 500;
                        break;
                    case 4:
                        popupButton.setImageResource(R.drawable.ic_fivex);
                        stepDurationMs = 250;
                        break;
                }
                popupButton.setVisibility(View.VISIBLE);
                // Picking a speed also enables the Street View button.
                streetViewButton.setImageResource(R.drawable.ic_streetview_enable);
                streetViewButton.setEnabled(true);
            }
        });
        speedPopup.setOnDismissListener(new IconPopupMenu.IconPopupDismissListener() {
            @Override
            public void onDismiss() {
                popupButton.setVisibility(View.VISIBLE);
            }
        });
        // The button is hidden while the menu is open, and the dismiss listener shows it again.
        popupButton.setOnClickListener(view -> {
            popupButton.setVisibility(View.GONE);
            speedPopup.show(view);

        });
        streetViewButton.setOnClickListener(view -> {

            // Each tap creates a new dialog. Its listener sets streetViewEnabled, which nothing in
            // this class sets back to false.
            streetViewDialog = new StreetViewDialogFragment();
            streetViewDialog.show(getSupportFragmentManager(), "TAG_STREETVIEW_DIALOG");
            streetViewDialog.setStreetViewListener(() -> streetViewEnabled = true);


        });
        findPlacesButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleWalk();
            }
        });

        favImage = (ImageView) findViewById(R.id.iv_fav_btn);

        DataProvider dataProvider = new DataProvider(true);
        // The icon's starting state comes from the local favourites store.
        if (dataProvider.isFavorite(termId, getIntent().getStringExtra("table_name"))) {
            favImage.setBackgroundResource(R.drawable.edubank_red);
        } else {
            favImage.setBackgroundResource(R.drawable.edubank_grsy);
        }

        favImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Re-read on every tap, so the button follows the stored state, not the icon.
                DataProvider dataProvider = new DataProvider(true);
                if (dataProvider.isFavorite(termId, getIntent().getStringExtra("table_name"))) {
                    new DataProvider(true).deleteFavoriteEntity(termId, getIntent().getStringExtra("table_name"));
                    edubankRemoved = true;

                    if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                        removeFromFavourites(argsBundle);
                    }
                    favImage.setBackgroundResource(R.drawable.edubank_grsy);

                    Snackbar.make(view, R.string.successfully_removed_from_favourites, Snackbar.LENGTH_LONG).show();
                } else {
                    // A signed-in user goes through addToFavourites, which also saves locally.
                    // Otherwise the favourite is saved only locally, and the login prompt appears
                    // once, tracked by a preference flag.
                    if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                        addToFavourites(argsBundle);
                    } else if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                        new DataProvider(true).addFavorite(termId, argsBundle.getString("term_name"), argsBundle.getString("term_image"), getIntent().getStringExtra("table_name"), getIntent().getStringExtra("catName"), "route_view", 0);
                        if (!prefs14.getBoolean("edubank_firebase_login_dialog_shown", false)) {
                            requireLogin(null, true, null, null, true, true);
                            prefsEditor.putBoolean("edubank_firebase_login_dialog_shown", true).apply();
                        }
                    }
                    edubankRemoved = false;
                    favImage.setBackgroundResource(R.drawable.edubank_red);

                    Snackbar.make(view, R.string.successfully_added_to_favourites, Snackbar.LENGTH_LONG).show();
                    // Counts favourites added. At six or more, and at least a day after the stored
                    // launch time, the count goes back to 0. Otherwise it keeps growing.
                    int countFavourite = prefs14.getInt("appirater_fav_count", 0) + 1;
                    prefsEditor.putInt("appirater_fav_count", countFavourite);
                    long appirater_launch_date = prefs14.getLong("appirater_launch_date", 0);
                    // 24 × 60 × 60 × 1000 = 86,400,000 ms, which fits in an int.
                    long appirater_date_millis = appirater_launch_date + 24 * 60 * 60 * 1000;//24 hrs after
                    if ((countFavourite >= 6) && System.currentTimeMillis() >= appirater_date_millis) {
                        countFavourite = 0;
                        prefsEditor.putInt("appirater_fav_count", countFavourite);
                    }
                    // Commits the counter written above, including a reset.
                    prefsEditor.apply();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Clean up callbacks
        super.onDestroy();
        // Runs only if a walk was ever started, since walkerMarker exists only then. resetWalk
        // cancels frames and releases the wake lock before the references are dropped.
        if (routePlayer != null && handler != null && walkerMarker != null) {
            routePlayer.resetWalk();
            handler = null;
            routePlayer = null;
            streetViewDialog = null;
            System.gc();
        }

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The only place map is assigned.
        map = googleMap;
        setupMap();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops a running walk without clearing paused, so onResume can pick it up again.
        if (routeStarted) {
            if (walking) {
                playButton.setImageResource(R.drawable.ic_routeplay);
                if (routePlayer != null) {
                    routePlayer.pauseWalk();
                }

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A walk that was running when onPause paused it is resumed here; a walk the user paused
        // stays paused.
        if (routeStarted) {
            resumeWalkIfRunning();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The tracking calls are wrapped so that a failure there cannot break the activity's
        // start.
        try {
            AppHelper.getInstance(RouteDetailViewActivity.this).onAppStart(getApplicationContext());
            AppHelper.getInstance(RouteDetailViewActivity.this).logEvent("Route Detail View");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onStop() {

        // Tracking runs before super.onStop; exceptions are printed and ignored.
        try {
            AppHelper.getInstance(RouteDetailViewActivity.this).trackScreen("Route Detail View");
            AppHelper.getInstance(RouteDetailViewActivity.this).onAppStop(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    /**
     * Downloads the directions JSON off the main thread, then hands the text to DirectionsTask for
     * parsing.
     */
    private class RouteFetchTask extends AsyncTask<String, Void, String> {



        @Override
        protected String doInBackground(String... url) {

            String data = "";

            try {
                // Fetching the data from web service
                data = fetchUrl(url[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the map spinner again for the download; setupMap had hidden it.
            mapProgress.setVisibility(View.VISIBLE);

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A failed download returns "" rather than null, so DirectionsTask still runs. Its
            // JSON parse then fails and the play button stays hidden.
            if (result != null) {
                DirectionsTask directionsTask = new DirectionsTask(mapProgress);
                directionsTask.execute(result);
            } else {
                mapProgress.setVisibility(View.GONE);
            }

        }
    }
}
