/*
 * Built around a PathFetchTask: when run, it shows a fixed short toast on the task's activity and
 * then calls its onBackPressed.
 */
package com.telvovo;

import android.widget.Toast;

public final class MapsErrorRunnable implements Runnable {
    public final MapsActivity.PathFetchTask source;

    public MapsErrorRunnable(MapsActivity.PathFetchTask pathFetchTask) {
        this.source = pathFetchTask;
    }

    @Override
    public final void run() {
        Toast.makeText(source.activity, "اشکال در دریافت اطلاعات", Toast.LENGTH_SHORT).show();
        source.activity.onBackPressed();
    }
}
