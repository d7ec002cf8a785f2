// Stand-in for Google Maps (play-services-maps cannot show a map without Play services): only the
// members the map screen (com.telvovo.MapsActivity, app.ui.PolylineRunnable) calls, under the public names.
package com.google.android.gms.maps;

public final class UiSettings {
    public boolean zoomControlsEnabled;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
