package app.ui;

import com.telvovo.MapsActivity;

/**
 * Sleeps two seconds, then clears flag; an interrupt leaves it unchanged. Blocks its thread.
 */
public final class DelayedFlagReset implements Runnable {
    
    public final MapsActivity activity;
    
    public DelayedFlagReset(MapsActivity mapsInstance) {
        super();
        this.activity = mapsInstance;
    }
    
    @Override
    public final void run() {
        try {
            Thread.sleep(2000L);
            activity.flag = false;
            return ;
        } catch (InterruptedException e) {
            return ;
        }
    }
    
}
