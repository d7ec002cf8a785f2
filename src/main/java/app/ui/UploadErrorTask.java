package app.ui;

import android.support.v4.media.StringSteps;

import androidx.activity.BufferSteps;

import com.telvovo.UploadToServer;

/**
 * Like FileTooLargeTask, but server.responseCode goes into the message; uploadMode stays unchanged.
 * It touches views, so it runs on the UI thread.
 */
public final class UploadErrorTask implements Runnable {
    public final UploadToServer server;

    public UploadErrorTask(UploadToServer uploadToServer) {
        this.server = uploadToServer;
    }

    @Override
    public final void run() {
        this.server.messageText.setText(BufferSteps.appendNumber(StringSteps.b("خطای "), this.server.responseCode, " در بارگزاری فایل"));
        this.server.uploadButton.setText("بازگشت");
        this.server.status = 1;
    }
}
