/*
 * Runs on a background thread started just after the socket thread, sleeps 3 seconds, then hands a
 * ConnectionWaiter to the activity's UI thread; the registration values are kept here so the
 * waiter can build its request from them.
 */
package com.telvovo;

// Waits 3 seconds (letting the connection thread start)
// then posts ConnectionWaiter to the UI thread
public final class DelayedConnectTask implements Runnable {

    public final RegisterActivity activity;

    public final String mobile;        // mobile number for register flow
    public final String userId;        // user id for register flow
    public final String password;      // register password

    public DelayedConnectTask(RegisterActivity activity, String mobile, String userId, String password) {
        this.activity = activity;
        this.mobile = mobile;
        this.userId = userId;
        this.password = password;
    }

    @Override
    public final void run() {
        try {
            // Allow time for the connection thread to connect before testing connection state
            Thread.sleep(3000L);
        } catch (InterruptedException ignored) {
        }
        // An interrupt only cuts the sleep short; the waiter is posted either way.
        activity.runOnUiThread(new ConnectionWaiter(this));
    }
}
