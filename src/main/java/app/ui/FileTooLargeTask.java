package app.ui;

import com.telvovo.UploadToServer;

/**
 * Sets the message and button text and sets status and uploadMode to 1; it touches views, so it
 * runs on the UI thread.
 */
public final class FileTooLargeTask implements Runnable {
    public final UploadToServer server;

    public FileTooLargeTask(UploadToServer uploadToServer) {
        this.server = uploadToServer;
    }

    @Override
    public final void run() {
        this.server.messageText.setText("حجم فایل انتخاب شده، بیشتر از اندازه مجاز 3 مگابایت می باشد");
        this.server.uploadButton.setText("بازگشت");
        this.server.status = 1;
        UploadToServer.uploadMode = 1;
    }
}
