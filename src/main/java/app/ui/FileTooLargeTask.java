package app.ui;

import com.telvovo.UploadToServer;

/**
 * Sets the message and button text and sets status to 1; uploadMode stays unchanged, as the file
 * was not uploaded. It touches views, so it runs on the UI thread.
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
    }
}
