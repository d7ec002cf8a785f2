/*
 * Waits on the UI thread for the shared connection to come up, then sends the registration request
 * that was put off while the socket was being opened. DelayedConnectTask creates it after its own
 * 3-second sleep. Each run either posts itself again on the login button's handler or ends the
 * chain. It reads the form values from DelayedConnectTask and writes into the activity's offset
 * and ServerHelper.buffer.
 */
package com.telvovo;

import android.util.Log;

import com.eshragh.MainActivity;

import app.ui.ServerHelper;

// Runs on UI thread after 3-second delay.
// Polls the connection state once a second for up to 20 seconds, posting itself again so the UI
// thread is not held, then either sends the deferred registration packet or re-enables the login button.
public final class ConnectionWaiter implements Runnable {

    public final DelayedConnectTask delayedConnectTask;
    /**
     * Counts reposts and is never reset, so one instance waits at most 20 times, a second apart.
     * Example: a connection that is up 5.5 s after the tap is seen on the fourth run, about 6 s in
     * (the 3 s sleep plus three reposts).
     */
    private int secondsWaited = 0;

    public ConnectionWaiter(DelayedConnectTask delayedConnectTask) {
        this.delayedConnectTask = delayedConnectTask;
    }

    @Override
    public final void run() {
        // Disabled on every run, even for a registration; only the failure branch below turns the
        // login button back on.
        delayedConnectTask.activity.loginButton.setEnabled(false);
        // A connection that reports failed ends the chain at once, so the error shows without
        // waiting out the 20 seconds.
        if (secondsWaited < 20 && !ServerHelper.connection.connected && !ServerHelper.connection.failed) {
            Log.d("cnt", "" + secondsWaited);
            secondsWaited++;
            delayedConnectTask.activity.loginButton.postDelayed(this, 1000L);
            return;
        }
        if (ServerHelper.connection.connected) {
            // Connection is live — send the deferred register_user packet
            delayedConnectTask.activity.messageText.setText("\u062f\u0631\u062d\u0627\u0644 \u0627\u0631\u0633\u0627\u0644..");
            MainActivity.pendingAction = 1;
            // Writing starts at index 2 of ServerHelper.buffer as alternating key and value
            // strings; each writeString returns the offset after what it wrote, so these calls
            // must stay in this order.
            delayedConnectTask.activity.offset = 2;
            delayedConnectTask.activity.offset = ServerHelper.writeString(2, "service");
            delayedConnectTask.activity.offset = ServerHelper.writeString(delayedConnectTask.activity.offset, "register_user");
            delayedConnectTask.activity.offset = ServerHelper.writeString(delayedConnectTask.activity.offset, "app_id");
            delayedConnectTask.activity.offset = ServerHelper.writeString(delayedConnectTask.activity.offset, MainActivity.appKey);
            delayedConnectTask.activity.offset = ServerHelper.writeString(delayedConnectTask.activity.offset, "idbusiness");
            delayedConnectTask.activity.offset = ServerHelper.writeString(delayedConnectTask.activity.offset, MainActivity.fallbackValue);
            delayedConnectTask.activity.offset = ServerHelper.writeString(delayedConnectTask.activity.offset, "mobile");
            delayedConnectTask.activity.offset = ServerHelper.writeString(delayedConnectTask.activity.offset, delayedConnectTask.mobile);
            delayedConnectTask.activity.offset = ServerHelper.writeString(delayedConnectTask.activity.offset, "userid");
            delayedConnectTask.activity.offset = ServerHelper.writeString(delayedConnectTask.activity.offset, delayedConnectTask.userId);
            delayedConnectTask.activity.offset = ServerHelper.writeString(delayedConnectTask.activity.offset, "password");
            delayedConnectTask.activity.offset = ServerHelper.writeString(delayedConnectTask.activity.offset, delayedConnectTask.password);
            // The end offset goes to send with the shared buffer, so nothing else may write
            // ServerHelper.buffer between the first writeString and this call.
            ServerHelper.connection.send(delayedConnectTask.activity.offset, ServerHelper.buffer);

        } else {
            // Connection unavailable — re-enable button and show error
            delayedConnectTask.activity.loginButton.setEnabled(true);
            delayedConnectTask.activity.messageText.setText("\u0627\u0634\u06a9\u0627\u0644 \u062f\u0631 \u0627\u0631\u062a\u0628\u0627\u0637 \u0628\u0627 \u0633\u0631\u0648\u06cc\u0633 \u062f\u0647\u0646\u062f\u0647");
        }
    }
}
