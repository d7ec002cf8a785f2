/*
 * Runs on the UI thread, delivers a click on the stored button, then cancels the stored timer.
 */
package com.telvovo;

public final class TimedClickRunnable  implements Runnable {
    public final TimedClickTask task;

    public TimedClickRunnable(TimedClickTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        task.renderer.activity.onClick(task.button);
        task.timer.cancel();
    }
}
