// Stand-in for Google Maps (play-services-maps cannot show a map without Play services): only the
// members the map screen (com.telvovo.MapsActivity, app.ui.PolylineRunnable) calls, under the public names.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** A line drawn on a stand-in map: a copy of its options. */
public final class Polyline {
    private final List<LatLng> points;
    /**
     * Fixed at construction; the Maps Polyline has setters, such as setWidth.
     */
    public final float width;
    public final int color;
    public final boolean geodesic;

    public Polyline(PolylineOptions options) {
        points = new ArrayList<>(options.points);
        width = options.width;
        color = options.color;
        geodesic = options.geodesic;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
