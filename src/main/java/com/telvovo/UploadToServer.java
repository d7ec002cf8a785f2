/*
 * A button press starts one background thread that runs uploadFile; a second press while that
 * thread runs does nothing. uploadFile reads the picked content into memory and rejects it above
 * MAX_SIZE. Otherwise it sends the bytes as a single multipart part and reports each result
 * through a task posted with runOnUiThread. The static fields are shared with the screen that
 * opens this one: they carry the file choice in and the upload result out.
 */
package com.telvovo;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.ui.ExceptionTask;
import app.ui.FileTooLargeTask;
import app.ui.MalformedUrlTask;
import app.ui.UploadDoneTask;
import app.ui.UploadErrorTask;

import base.BaseActivity;

import com.eshragh.MainActivity;
import com.haj_ziyarat.R;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Uploads the file picked for a form field. The caller sets selectedUri, uploadFileName (the name
 * stored on the server, later linked as host/media/uploades/uploadFileName) and displayFileName,
 * and uploadMode to 0; a finished upload sets uploadMode to 1. The button starts the upload, a
 * multipart POST to the host setting's /media/uploades/, and after the end it closes the screen.
 */
public class UploadToServer extends BaseActivity implements View.OnClickListener {
    public static int uploadMode = 0;
    public static Uri selectedUri = null;
    public static String uploadFileName = "";
    public static String displayFileName = "";

    /** Largest file accepted: 3 MB. */
    public static final int MAX_SIZE = 3 * 1024 * 1024;

    public TextView messageText;
    public Button uploadButton;
    /** HTTP status of the upload answer. */
    public int responseCode = 0;
    /** 1 once the upload has ended (done, failed or too large): the button then closes. */
    public int status = 0;
    public Thread uploadThread = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_to_server);
        messageText = (TextView) findViewById(R.id.message_text);
        uploadButton = (Button) findViewById(R.id.upload_button);
        uploadButton.setOnClickListener(this);
        messageText.setText("فایل انتخاب شده: " + displayFileName);
        MainActivity.scaleLayoutTree(this, null);
    }

    @Override
    public void onClick(View view) {
        if (status == 1) {
            finish();
        } else if (uploadThread == null || !uploadThread.isAlive()) {
            messageText.setText("در حال بارگذاری فایل ...");
            uploadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    uploadFile();
                }
            });
            uploadThread.start();
        }
    }

    /** Runs on the upload thread; every result is shown by a task on the UI thread. */
    public final void uploadFile() {
        // The boundary must not occur inside the file bytes; the time suffix makes it differ for
        // each upload.
        String boundary = "*****" + System.currentTimeMillis();
        try {
            // One byte over the limit is enough to detect an oversized file. A 5 MB file stops
            // reading at 3145729 bytes, and size > MAX_SIZE then rejects it without reading the
            // rest.
            byte[] data = new byte[MAX_SIZE + 1];
            int size = 0, n;
            InputStream in = getContentResolver().openInputStream(selectedUri);
            // The loop ends when the array is full or when read returns -1 at the end of the
            // stream.
            while (size < data.length && (n = in.read(data, size, data.length - size)) > 0)
                size += n;
            in.close();
            if (size > MAX_SIZE) {
                runOnUiThread(new FileTooLargeTask(this));
                return;
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(getString(R.string.host) + "/media/uploades/").openConnection();
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            OutputStream out = connection.getOutputStream();
            // The part header names the field uploaded_file and gives the name the server stores.
            // The raw bytes follow, and the closing boundary ends with two extra dashes.
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"uploaded_file\";filename=\""
                    + uploadFileName + "\"\r\n\r\n").getBytes("UTF-8"));
            out.write(data, 0, size);
            out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.flush();
            out.close();
            // Any status other than 200 is reported as an error.
            responseCode = connection.getResponseCode();
            connection.disconnect();
            runOnUiThread(responseCode == 200 ? new UploadDoneTask(this) : new UploadErrorTask(this));
        } catch (MalformedURLException e) {
            runOnUiThread(new MalformedUrlTask(this));
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(new ExceptionTask(this));
        }
    }
}
