package app.ui;

import android.os.RemoteException;
import android.widget.Toast;

import com.telvovo.MapsActivity;

import g1.c_2;
import g3.l_2;
import r8.w;

public final class PolylineRunnable implements Runnable {
    
    public final MapsActivity activity;
    
    public PolylineRunnable(MapsActivity mapsInstance) {
        super();
        this.activity = mapsInstance;
    }
    
    @Override
    public final void run() {
        // Clearing the map removes the old line before routeLine is drawn again.
        u3.a map = this.activity.googleMap;
        try {
            map.a.clear();
        } catch (RemoteException e) {
            throw new c_2(e);
        }
        
        u3.a currentMap = this.activity.googleMap;
        w3.i_2 line = this.activity.routeLine;
        try {
            l_2.f(line, "PolylineOptions must not be null");
            // A RemoteException from the map is rethrown unchecked as c_2.
            l_2.e(currentMap.a.O(line));
        } catch (RemoteException e) {
            throw new c_2(e);
        }
        // previousPoint is read here, so clearing it must stay after this call.
        this.activity.googleMap.b(w.Y(this.activity.previousPoint));
        this.activity.previousPoint = null;
        // 1 is Toast.LENGTH_LONG.
        Toast toast = Toast.makeText(this.activity, "به روز رسانی مسیر انجام شد", 1);
        toast.show();
        this.activity.previousPoint = null;
    }
    
}
