/*
 * Shows a generic failure in the message view and in a short toast; it touches views, so it must
 * run on the UI thread.
 */
package app.ui;

import android.widget.Toast;

import com.telvovo.UploadToServer;

public final class ExceptionTask implements Runnable {
    public final UploadToServer server;

    public ExceptionTask(UploadToServer uploadToServer) {
        this.server = uploadToServer;
    }

    @Override
    public final void run() {
        this.server.messageText.setText("Got Exception : see logcat ");
        Toast.makeText(this.server, "Got Exception : see logcat ", 0).show();
    }
}
