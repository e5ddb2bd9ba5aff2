// Stand-in for the Google Maps SDK: see SupportMapFragment.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    public String title;
    public LatLng position;

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }
}
