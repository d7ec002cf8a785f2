/*
 * Built around a PostJsonTask: when run, it pops a fixed short toast on the task's activity and
 * then calls that activity's onBackPressed to leave it.
 */
package com.telvovo;

import android.widget.Toast;

public final class AminstaViewErrorRunnable implements Runnable {
    public final AminstaViewActivity.PostJsonTask source;

    public AminstaViewErrorRunnable(AminstaViewActivity.PostJsonTask postJsonTask) {
        this.source = postJsonTask;
    }

    @Override
    public final void run() {
        Toast.makeText(source.activity, "اشکال در دریافت اطلاعات", Toast.LENGTH_SHORT).show();
        source.activity.onBackPressed();
    }
}
