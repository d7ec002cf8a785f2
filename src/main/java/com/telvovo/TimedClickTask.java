/*
 * Timer task that, when it fires on the timer's thread, posts a TimedClickRunnable to the
 * activity's UI thread. That runnable clicks the stored button and cancels the stored timer.
 */
package com.telvovo;

import android.widget.Button;

import java.util.Timer;
import java.util.TimerTask;

public final class TimedClickTask  extends TimerTask {
    public final ServicePageRenderer renderer;
    public final Button button;
    public final Timer timer;


    public TimedClickTask(ServicePageRenderer renderer, Button button, Timer timer) {
        this.renderer = renderer;
        this.button = button;
        this.timer = timer;
    }

    @Override
    public final void run() {
        renderer.activity.runOnUiThread(new TimedClickRunnable(this));
    }
}
