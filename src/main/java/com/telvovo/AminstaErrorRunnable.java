/*
 * Shows a fixed short toast on the activity held by the given ContentFetchTask, then calls that
 * activity's onBackPressed so the screen handles a back press.
 */
package com.telvovo;

import android.widget.Toast;

public final class AminstaErrorRunnable implements Runnable {
    public final AminstaActivity.ContentFetchTask source;

    public AminstaErrorRunnable(AminstaActivity.ContentFetchTask fetchTask) {
        this.source = fetchTask;
    }

    @Override
    public final void run() {
        Toast.makeText(source.activity, "اشکال در دریافت اطلاعات", Toast.LENGTH_SHORT).show();
        source.activity.onBackPressed();
    }
}
