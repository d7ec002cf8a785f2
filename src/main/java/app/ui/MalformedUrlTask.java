/*
 * Reports a malformed URL: the message view asks the user to check the script URL, while a short
 * toast (duration 0) names only the exception.
 */
package app.ui;

import android.widget.Toast;

import com.telvovo.UploadToServer;

public final class MalformedUrlTask implements Runnable {
    public final UploadToServer server;

    public MalformedUrlTask(UploadToServer uploadToServer) {
        this.server = uploadToServer;
    }

    @Override
    public final void run() {
        this.server.messageText.setText("MalformedURLException Exception : check script url.");
        Toast.makeText(this.server, "MalformedURLException", 0).show();
    }
}
