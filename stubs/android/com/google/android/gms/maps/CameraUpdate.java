// Stand-in for Google Maps (play-services-maps cannot show a map without Play services): only the
// members the map screen (com.telvovo.MapsActivity, app.ui.PolylineRunnable) calls, under the public names.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/** A camera change: a new target, a new zoom, or a whole position (the others null or NaN). */
public final class CameraUpdate {
    final LatLng target;
    final float zoom;
    final CameraPosition position;

    CameraUpdate(LatLng target, float zoom, CameraPosition position) {
        this.target = target;
        this.zoom = zoom;
        this.position = position;
    }

    CameraPosition applyTo(CameraPosition p) {
        if (position != null) {
            return position;
        }
        return new CameraPosition(target != null ? target : p.target, Float.isNaN(zoom) ? p.zoom : zoom, p.tilt, p.bearing);
    }
}
