// Stand-in for fused location (play-services-location cannot answer without Play services): only
// the members the map screen (com.telvovo.MapsActivity) calls. The device location comes from
// Android's LocationManager, which the host sets.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** The last location is LocationManager's last GPS fix, or null when there is none. */
public class FusedLocationProviderClient {
    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    public Task<Location> getLastLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Already finished and GPS fix only; the real client fuses providers and may finish later.
        return Tasks.forResult(manager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
    }
}
