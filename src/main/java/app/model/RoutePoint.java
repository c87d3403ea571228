/*
 * Holds one point of a route with its texts, links and coordinates, all fixed by the constructor.
 * The shown flag is the only field that can change after construction, through setShown, so
 * whoever shows the point's dialog must set it and reset it for a new walk. getLatLng turns the
 * two stored doubles into a Maps LatLng on every call.
 */
package app.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * One point of interest on a route (a row of the routepoint table). The shown flag records
 * whether its info dialog has been opened during the current walk.
 */
public class RoutePoint {
    private String routeName;
    private int pointId;
    private String name;
    private String longDescription;
    private String shortDescription;
    private double latitude;
    private double longitude;
    private String region;
    private String country;
    private String city;
    private String wikipedia;
    private String youtube;
    private String picasa;
    /**
     * The only mutable field; the constructor takes its starting value, so a point loaded as
     * already shown stays shown until setShown(false).
     */
    private boolean shown;

    public RoutePoint(String routeName, int pointId, String name, String longDescription,
                      String shortDescription, double latitude, double longitude, String region,
                      String country, String city, String wikipedia, String youtube, String picasa,
                      boolean shown) {
        this.routeName = routeName;
        this.pointId = pointId;
        this.name = name;
        this.longDescription = longDescription;
        this.shortDescription = shortDescription;
        this.latitude = latitude;
        this.longitude = longitude;
        this.region = region;
        this.country = country;
        this.city = city;
        this.wikipedia = wikipedia;
        this.youtube = youtube;
        this.picasa = picasa;
        this.shown = shown;
    }

    public String getName() {
        return name;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Builds a new LatLng on each call, so results compare by value, not identity; LatLng clamps
     * latitude to [-90, 90] and wraps longitude, so 190 becomes -170, while the raw getters return
     * the stored numbers.
     */
    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }

    public boolean isShown() {
        return shown;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }
}
