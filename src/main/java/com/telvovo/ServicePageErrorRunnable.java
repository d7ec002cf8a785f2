/*
 * Holds a ServerRequestTask; running it shows a fixed short toast on that task's activity and then
 * calls the activity's onBackPressed to back out of the screen.
 */
package com.telvovo;

import android.widget.Toast;

public final class ServicePageErrorRunnable implements Runnable {
    public final ServicePageActivity.ServerRequestTask source;

    public ServicePageErrorRunnable(ServicePageActivity.ServerRequestTask serverRequestTask) {
        this.source = serverRequestTask;
    }

    @Override
    public final void run() {
        Toast.makeText(source.activity, "اشکال در دریافت اطلاعات", Toast.LENGTH_SHORT).show();
        source.activity.onBackPressed();
    }
}
