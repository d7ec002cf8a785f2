/*
 * Shows one content item named by the static mediaUrl and contentId, and lets the member like or
 * save it. onCreate sends a content_detail request and picks a viewer from the URL: an image for
 * ".jpg", no viewer for ".pdf", otherwise a streaming VideoView. Like and save clicks flip a local
 * flag and icon first, then post the new state. Every request goes through PostJsonTask, which
 * posts JSON to the api_url resource on a background thread and passes the reply to
 * handleResponse. handleResponse switches on the reply's "service" field and applies each view
 * change through runOnUiThread.
 */
package com.telvovo;

import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.eshragh.MainActivity;
import com.haj_ziyarat.R;

import base.BaseActivity;

import app.ui.ImageLoadTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class AminstaViewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read in onCreate, where its extension chooses the viewer, and again in onPrepared.
     */
    public static String mediaUrl = "";
    public static String contentId = "";
    public ImageButton backButton = null;
    public ImageView imageView = null;
    public VideoView videoView = null;
    public ImageView voiceBackground = null;
    public EditText titleText = null;
    public EditText likeCountText = null;
    public ProgressDialog progressDialog;
    /**
     * isSaved and isLiked start false, are set true by a content_detail reply, and are flipped by
     * each click; the click sends the flipped value.
     */
    public boolean isSaved = false;
    public boolean isLiked = false;
    public ImageButton likeButton = null;
    public ImageButton saveButton = null;

    /**
     * Called from PostJsonTask's background thread, so each view change is posted with
     * runOnUiThread. A "msg" reply becomes a long toast, a "content_detail" reply fills the title,
     * icons and like count, and any other service is ignored. A body that is not JSON or has no
     * "service" key throws, and the outer catch only prints the trace.
     */
    public final void handleResponse(String response, boolean flag) {
        try {
            // Declared final so both Runnables can capture it after this method has returned.
            final JSONObject replyJson = new JSONObject(response);
            String service = replyJson.getString("service");
            Log.d("response", response);
            getWindowManager().getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            displayMetrics.heightPixels = (displayMetrics.widthPixels * 1280) / 720;
            if (service.equals("msg")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            Toast.makeText(AminstaViewActivity.this, replyJson.getString("msg"), Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else if (service.equals("content_detail")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            String title = replyJson.getString("title");
                            String likeCount = replyJson.getString("likeCount");
                            String saved = replyJson.getString("isSave");
                            String liked = replyJson.getString("isLike");
                            AminstaViewActivity.this.titleText.setText(title);
                            // The flags are only ever set true here, so a reply of "0" leaves
                            // whatever state and icon the screen already has.
                            if (saved.equals("1")) {
                                AminstaViewActivity.this.saveButton.setImageResource(R.drawable.save1);
                                AminstaViewActivity.this.isSaved = true;
                            }
                            if (liked.equals("1")) {
                                AminstaViewActivity.this.likeButton.setImageResource(R.drawable.like1);
                                AminstaViewActivity.this.isLiked = true;
                            }
                            // A count of "0" is not written, so the field keeps its layout text;
                            // for example "3" is shown and "0" is skipped.
                            if (!likeCount.equals("0")) {
                                AminstaViewActivity.this.likeCountText.setText(likeCount);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view == this.backButton) {
            onBackPressed();
        } else if (view == this.likeButton) {
            // The new value is sent as state: a false flag becomes true and sends "1", a true flag
            // becomes false and sends "0".
            this.isLiked = !this.isLiked;
            this.likeButton.setImageResource(this.isLiked ? R.drawable.like1 : R.drawable.like0);
            try {
                JSONObject likeRequest = new JSONObject();
                likeRequest.put("service", "content_like");
                likeRequest.put("idBusiness", ServicePageActivity.businessId);
                likeRequest.put("idMember", MainActivity.memberId);
                likeRequest.put("idContent", contentId);
                likeRequest.put("state", this.isLiked ? "1" : "0");
                // An AsyncTask instance can be executed only once, so each click builds a fresh
                // task.
                new PostJsonTask().execute(likeRequest.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (view == this.saveButton) {
            this.isSaved = !this.isSaved;
            this.saveButton.setImageResource(this.isSaved ? R.drawable.save1 : R.drawable.save0);
            try {
                JSONObject saveRequest = new JSONObject();
                saveRequest.put("service", "content_save");
                saveRequest.put("idBusiness", ServicePageActivity.businessId);
                saveRequest.put("idMember", MainActivity.memberId);
                saveRequest.put("idContent", contentId);
                saveRequest.put("state", this.isSaved ? "1" : "0");
                new PostJsonTask().execute(saveRequest.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_aminsta_view);
        this.imageView = (ImageView) findViewById(R.id.image_view);
        this.voiceBackground = (ImageView) findViewById(R.id.voice_bg);
        this.titleText = (EditText) findViewById(R.id.title);
        this.likeCountText = (EditText) findViewById(R.id.like_cnt);
        this.backButton = (ImageButton) findViewById(R.id.btn_back);
        this.backButton.setOnClickListener(this);
        this.likeButton = (ImageButton) findViewById(R.id.btn_like);
        this.likeButton.setOnClickListener(this);
        this.saveButton = (ImageButton) findViewById(R.id.btn_save);
        this.saveButton.setOnClickListener(this);
        MainActivity.scaleLayoutTree(this, null);
        try {
            JSONObject detailRequest = new JSONObject();
            detailRequest.put("service", "content_detail");
            detailRequest.put("idBusiness", ServicePageActivity.businessId);
            detailRequest.put("idMember", MainActivity.memberId);
            detailRequest.put("idContent", contentId);
            // The detail reply arrives later through handleResponse, while the media view below is
            // already being set up.
            new PostJsonTask().execute(detailRequest.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // indexOf must be above 0, so the extension may appear anywhere except at the very start.
        // For example ".../a.jpg" shows the image, ".../b.pdf" shows neither view, and ".../c.mp4"
        // or ".../d.mp3" goes to the VideoView.
        if (mediaUrl.indexOf(".jpg") > 0) {
            this.imageView.setVisibility(View.VISIBLE);
            new ImageLoadTask(this, this.imageView, mediaUrl, "", R.drawable.default_img1);
        } else if (mediaUrl.indexOf(".pdf") <= 0) {
            this.videoView = (VideoView) findViewById(R.id.video_view);
            this.videoView.setVisibility(View.VISIBLE);
            // The dialog cannot be cancelled; onPrepared or onError dismisses it.
            this.progressDialog = new ProgressDialog(this);
            this.progressDialog.setTitle("پخش آنلاین");
            this.progressDialog.setMessage("در حال دریافت اطلاعات");
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
            try {
                MediaController mediaController = new MediaController(this);
                mediaController.setAnchorView(this.videoView);
                this.videoView.setVideoURI(Uri.parse(mediaUrl));
                this.videoView.setMediaController(mediaController);
                // setZOrderOnTop puts the video surface above the window's other views.
                this.videoView.setZOrderOnTop(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.videoView.requestFocus();
            // Preparation runs asynchronously after setVideoURI; on success the dialog is closed
            // and playback starts.
            this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public final void onPrepared(MediaPlayer mediaPlayer) {
                    AminstaViewActivity.this.progressDialog.dismiss();
                    AminstaViewActivity.this.videoView.start();
                    // An ".mp3" stream has no picture, so voiceBackground is shown for audio only.
                    if (AminstaViewActivity.mediaUrl.indexOf(".mp3") > 0) {
                        AminstaViewActivity.this.voiceBackground.setVisibility(View.VISIBLE);
                    }
                }
            });
            // A stream that cannot be loaded or decoded never prepares. Returning false leaves
            // the VideoView to tell the user.
            this.videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    AminstaViewActivity.this.progressDialog.dismiss();
                    return false;
                }
            });
        }
    }

    /**
     * An inner class, so it can reach the activity's resources and handleResponse. It takes one
     * argument, the JSON body in strArr[0], and returns nothing; its whole effect is the
     * handleResponse call or the error runnable.
     */
    public final class PostJsonTask extends AsyncTask<String, Void, Void> {
        public final AminstaViewActivity activity = AminstaViewActivity.this;

        @Override
        public final Void doInBackground(String... strArr) {
            try {
                // The cast throws if api_url does not open an HTTPS connection, and the catch
                // below then runs.
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) new URL(getString(R.string.api_url)).openConnection();
                httpsURLConnection.setRequestMethod("POST");
                httpsURLConnection.setRequestProperty("Content-Type", "application/json; utf-8");
                httpsURLConnection.setRequestProperty("Accept", "application/json");
                httpsURLConnection.setDoOutput(true);
                // try-with-resources closes the output stream, which ends the request body before
                // the reply is read.
                try (OutputStream outputStream = httpsURLConnection.getOutputStream()) {
                    byte[] bytes = strArr[0].getBytes("utf-8");
                    outputStream.write(bytes, 0, bytes.length);
                }
                // getInputStream throws for an HTTP error status, so such replies go to the catch
                // rather than to handleResponse.
                try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpsURLConnection.getInputStream(), "utf-8"))) {
                    StringBuilder sb = new StringBuilder();
                    while (true) {
                        String readLine = bufferedReader.readLine();
                        if (readLine == null) {
                            break;
                        }
                        // Each line is trimmed and joined with no separator, so line breaks in the
                        // reply are dropped; JSON allows this between tokens.
                        sb.append(readLine.trim());
                    }
                    bufferedReader.close();
                    // An empty body produces no handleResponse call at all.
                    if (sb.length() > 0) {
                        AminstaViewActivity.this.handleResponse(sb.toString(), false);
                    }
                }
                httpsURLConnection.disconnect();
            } catch (Exception e) {
                // Any failure in connecting, writing or reading ends here, and the error runnable,
                // built with this task, runs on the UI thread.
                AminstaViewActivity.this.runOnUiThread(new AminstaViewErrorRunnable(this));
                e.printStackTrace();
            }
            return null;
        }
    }
}
