// Stand-in for the Google Maps SDK: see SupportMapFragment.
package com.google.android.gms.maps;

public class UiSettings {

    public boolean gesturesEnabled = true;

    public void setAllGesturesEnabled(boolean enabled) {
        gesturesEnabled = enabled;
    }
}
