// Stand-in for fused location (play-services-location cannot answer without Play services): only
// the members the map screen (com.telvovo.MapsActivity) calls. The device location comes from
// Android's LocationManager, which the host sets.
package com.google.android.gms.location;

import android.app.Activity;

public final class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
