/*
 * Marks an upload as finished: sets message and button text and status to 1, and, unlike the error
 * tasks, also sets static uploadMode to 1.
 */
package app.ui;

import com.telvovo.UploadToServer;

public final class UploadDoneTask implements Runnable {
    public final UploadToServer server;

    public UploadDoneTask(UploadToServer uploadToServer) {
        this.server = uploadToServer;
    }

    @Override
    public final void run() {
        this.server.messageText.setText("بارگذاری فایل انجام شد");
        this.server.uploadButton.setText("بازگشت");
        this.server.status = 1;
        UploadToServer.uploadMode = 1;
    }
}
