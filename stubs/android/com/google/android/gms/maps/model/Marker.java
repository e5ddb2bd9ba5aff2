// Stand-in for the Google Maps SDK: see SupportMapFragment.
package com.google.android.gms.maps.model;

public final class Marker {

    private final String id;
    public final String title;
    public final LatLng position;
    public boolean infoWindowShown;

    public Marker(String id, String title, LatLng position) {
        this.id = id;
        this.title = title;
        this.position = position;
    }

    public String getId() {
        return id;
    }

    /**
     * Only sets a flag, unlike the real Marker's popup.
     */
    public void showInfoWindow() {
        infoWindowShown = true;
    }
}
