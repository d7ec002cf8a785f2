package app.ui;

import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.PolylineOptions;
import com.telvovo.MapsActivity;

public final class PolylineRunnable implements Runnable {
    
    public final MapsActivity activity;
    
    public PolylineRunnable(MapsActivity mapsInstance) {
        super();
        this.activity = mapsInstance;
    }
    
    @Override
    public final void run() {
        // Clearing the map removes the old line before polylineOptions is drawn again.
        GoogleMap map = this.activity.googleMap;
        map.clear();
        
        GoogleMap currentMap = this.activity.googleMap;
        PolylineOptions line = this.activity.polylineOptions;
        currentMap.addPolyline(line);
        // lastPathPoint is read here, so clearing it must stay after this call.
        this.activity.googleMap.moveCamera(CameraUpdateFactory.newLatLng(this.activity.lastPathPoint));
        this.activity.lastPathPoint = null;
        // 1 is Toast.LENGTH_LONG.
        Toast toast = Toast.makeText(this.activity, "به روز رسانی مسیر انجام شد", 1);
        toast.show();
        this.activity.lastPathPoint = null;
    }
    
}
