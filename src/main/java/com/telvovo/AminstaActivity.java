/*
 * Shows a media gallery split into category tabs. onCreate binds eight tab buttons, their
 * highlight strips, and nine scroll views with their lists, then requests category 0 from the
 * server. Tapping a tab hides the visible list, fetches that category unless its categoryLoaded
 * flag is set, and shows the tab's list. ContentFetchTask posts the JSON request off the UI thread
 * and hands the reply to handleResponse, which builds cards two per row on the UI thread. Tapping
 * a card opens PDFs in an external viewer and other media in AminstaViewActivity; the static
 * currentScrollView and currentSelectedButton are shared by every instance.
 */
package com.telvovo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.eshragh.MainActivity;
import com.haj_ziyarat.R;

import app.ui.ImageLoadTask;
import app.ui.ServerHelper;

import base.BaseActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for every button it wires up, so onClick tells views apart by
 * reference first and then by their tags.
 */
public class AminstaActivity extends BaseActivity implements View.OnClickListener {
    public ImageButton backButton = null;
    public ImageButton aminaButton = null;
    public ImageButton favoriteButton = null;
    public ImageButton searchButton = null;

    public LinearLayout.LayoutParams layoutParams = null;

    /**
     * Indexed by category id: onCreate fills slots 1 to 8 and leaves slot 0 null, while
     * scrollViews and categoryLists also use slot 0 for the list requested at start.
     */
    public Button[] categoryButtons = { null, null, null, null, null, null, null, null, null};
    /**
     * The highlight strip under each tab; its background switches between devider0 and devider1 to
     * mark the active tab.
     */
    public Button[] selectedButtons = { null, null, null, null, null, null, null, null, null};

    public ScrollView[] scrollViews = { null, null, null, null, null, null, null, null, null};
    /**
     * Static, so the visible list is shared across instances; onClick hides it before showing the
     * next tab, and handleResponse makes it visible again after each reply.
     */
    public static ScrollView currentScrollView = null;

    public LinearLayout[] categoryLists = { null, null, null, null, null, null, null, null, null};
    /**
     * Each instance keeps its own flags, so a new instance (after a rotation, say) fetches the
     * tabs that its own empty lists show.
     */
    public boolean[] categoryLoaded = { false, false, false, false, false, false, false, false, false };

    /**
     * Sent as lastId with each tab request; no method here changes it, so every request sends 0.
     */
    public int[] lastIds = { 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Static like currentScrollView; onClick resets its background before highlighting the newly
     * chosen tab.
     */
    public static Button currentSelectedButton = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aminsta);
        ConstraintLayout layout = findViewById(com.haj_ziyarat.R.id.aminsta);

        backButton = findViewById(com.haj_ziyarat.R.id.btn_back);
        backButton.setOnClickListener(this);

        ImageButton menuButton = findViewById(com.haj_ziyarat.R.id.btn_menu);
        menuButton.setOnClickListener(this);

        favoriteButton = findViewById(com.haj_ziyarat.R.id.btn_favorite);
        // findViewById returns null when the layout lacks an id, so the favourite and search
        // buttons are optional, unlike back, menu and amina, which are used unchecked.
        if (favoriteButton != null)
            favoriteButton.setOnClickListener(this);

        searchButton = findViewById(com.haj_ziyarat.R.id.btn_search);
        if (searchButton != null)
            searchButton.setOnClickListener(this);

        aminaButton = findViewById(com.haj_ziyarat.R.id.btn_amina);
        aminaButton.setOnClickListener(this);

        categoryButtons[1] = findViewById(com.haj_ziyarat.R.id.category1);
        categoryButtons[2] = findViewById(com.haj_ziyarat.R.id.category2);
        categoryButtons[3] = findViewById(com.haj_ziyarat.R.id.category3);
        categoryButtons[4] = findViewById(com.haj_ziyarat.R.id.category4);
        categoryButtons[5] = findViewById(com.haj_ziyarat.R.id.category5);
        categoryButtons[6] = findViewById(com.haj_ziyarat.R.id.category6);
        categoryButtons[7] = findViewById(com.haj_ziyarat.R.id.category7);
        categoryButtons[8] = findViewById(com.haj_ziyarat.R.id.category8);

        // Each category button reports to onClick, which reads its tag as the category id.
        categoryButtons[1].setOnClickListener(this);
        categoryButtons[2].setOnClickListener(this);
        categoryButtons[3].setOnClickListener(this);
        categoryButtons[4].setOnClickListener(this);
        categoryButtons[5].setOnClickListener(this);
        categoryButtons[6].setOnClickListener(this);
        categoryButtons[7].setOnClickListener(this);
        categoryButtons[8].setOnClickListener(this);

        selectedButtons[1] = findViewById(com.haj_ziyarat.R.id.selected1);
        selectedButtons[2] = findViewById(com.haj_ziyarat.R.id.selected2);
        selectedButtons[3] = findViewById(com.haj_ziyarat.R.id.selected3);
        selectedButtons[4] = findViewById(com.haj_ziyarat.R.id.selected4);
        selectedButtons[5] = findViewById(com.haj_ziyarat.R.id.selected5);
        selectedButtons[6] = findViewById(com.haj_ziyarat.R.id.selected6);
        selectedButtons[7] = findViewById(com.haj_ziyarat.R.id.selected7);
        selectedButtons[8] = findViewById(com.haj_ziyarat.R.id.selected8);

        scrollViews[0] = findViewById(com.haj_ziyarat.R.id.scroll_view0);
        scrollViews[1] = findViewById(com.haj_ziyarat.R.id.scroll_view1);
        scrollViews[2] = findViewById(com.haj_ziyarat.R.id.scroll_view2);
        scrollViews[3] = findViewById(com.haj_ziyarat.R.id.scroll_view3);
        scrollViews[4] = findViewById(com.haj_ziyarat.R.id.scroll_view4);
        scrollViews[5] = findViewById(com.haj_ziyarat.R.id.scroll_view5);
        scrollViews[6] = findViewById(com.haj_ziyarat.R.id.scroll_view6);
        scrollViews[7] = findViewById(com.haj_ziyarat.R.id.scroll_view7);
        scrollViews[8] = findViewById(com.haj_ziyarat.R.id.scroll_view8);

        categoryLists[0] = findViewById(com.haj_ziyarat.R.id.category_list0);
        categoryLists[1] = findViewById(com.haj_ziyarat.R.id.category_list1);
        categoryLists[2] = findViewById(com.haj_ziyarat.R.id.category_list2);
        categoryLists[3] = findViewById(com.haj_ziyarat.R.id.category_list3);
        categoryLists[4] = findViewById(com.haj_ziyarat.R.id.category_list4);
        categoryLists[5] = findViewById(com.haj_ziyarat.R.id.category_list5);
        categoryLists[6] = findViewById(com.haj_ziyarat.R.id.category_list6);
        categoryLists[7] = findViewById(com.haj_ziyarat.R.id.category_list7);
        categoryLists[8] = findViewById(com.haj_ziyarat.R.id.category_list8);

        // The list for category 0 is the one shown first, which matches the request sent below.
        currentScrollView = scrollViews[0];
        MainActivity.scaleLayoutTree(this, null);
        try {
            // The first request asks for category 0 from lastId 0; the reply names its own
            // category, and handleResponse fills that list.
            JSONObject obj = new JSONObject();
            obj.put("service", "category_content");
            // businessId and memberId are static fields of other activities and must already hold
            // values when this screen opens.
            obj.put("idBusiness", ServicePageActivity.businessId);
            obj.put("idMember", MainActivity.memberId);
            obj.put("category_type", "0");
            obj.put("lastId", "0");
            String jsonMessage = obj.toString();
            ContentFetchTask task = new ContentFetchTask();
            // AsyncTask.execute must be called on the UI thread, which onCreate and onClick both
            // run on.
            task.execute(jsonMessage);
        } catch (Exception ex) { ex.printStackTrace();};

    }

    @Override
    public final void onBackPressed() {
        // Clears every loaded flag before finishing; the favourite and search clicks also come
        // through here, so they close this screen before opening their own.
        super.onBackPressed();
        int i;
        for (i = 0; i < categoryLoaded.length; i ++)
            categoryLoaded[i] = false;
        finish();
    }

    @Override
    public void onClick(View view) {
        // Back and amina both simply close the screen.
        if (view == backButton || view == aminaButton)
            onBackPressed();

        else if (view == favoriteButton) {
            onBackPressed();
            Intent intent = new Intent(this, FavoriteListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // Both the favourite and search screens open with request code 8 and no transition
            // animation.
            startActivityForResult(intent, 8);
        }

        else if (view == searchButton) {
            onBackPressed();
            Intent intent = new Intent(this, SearchActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivityForResult(intent, 8);

        } else if (view == categoryButtons[1] || view == categoryButtons[2] ||
                view == categoryButtons[3] || view == categoryButtons[4] ||
                view == categoryButtons[5] || view == categoryButtons[6] ||
                view == categoryButtons[7] || view == categoryButtons[8]
        ) {
            // The tag must parse as an int from 1 to 8, because slot 0 has no highlight button;
            // e.g. tag "3" selects scrollViews[3], selectedButtons[3] and categoryLists[3]. A bad
            // tag throws here uncaught.
            int categoryId = Integer.parseInt(view.getTag().toString());

            if (currentScrollView != null)
                currentScrollView.setVisibility(View.GONE);
            if (currentSelectedButton != null)
                currentSelectedButton.setBackgroundResource(R.drawable.devider0);

            // Fetches only a tab that is not yet loaded; the reply arrives later, so the tab shows
            // its old or empty list until handleResponse rebuilds it.
            if (!categoryLoaded[categoryId]) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("service", "category_content");
                    jsonObject.put("idBusiness", ServicePageActivity.businessId);
                    jsonObject.put("idMember", MainActivity.memberId);
                    jsonObject.put("category_type", "" + categoryId);
                    jsonObject.put("lastId", "" + lastIds[categoryId]);
                    String jsonMessage = jsonObject.toString();
                    ContentFetchTask task = new ContentFetchTask();
                    task.execute(jsonMessage);
                } catch (Exception ex) { ex.printStackTrace(); }
            }
            // The state switches before any reply arrives, so currentScrollView already points at
            // this tab when handleResponse runs.
            currentScrollView = scrollViews[categoryId];
            currentSelectedButton = selectedButtons[categoryId];
            currentScrollView.setVisibility(View.VISIBLE);
            currentSelectedButton.setBackgroundResource(R.drawable.devider1);

        } else {
            // Any other clicked view is a media card button whose tag holds the lowercased media
            // URL and whose id holds the content id, both set in handleResponse.
            String token = view.getTag().toString();
            Intent intent;
            // indexOf > 0 needs ".pdf" after the first character; e.g. ".../guide.pdf" opens in an
            // external ACTION_VIEW app, while ".../clip.mp4" goes to AminstaViewActivity.
            if (token.indexOf(".pdf") > 0)
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(token));
            else {
                // The URL and id travel through static fields, not Intent extras, so they must be
                // set before startActivity.
                AminstaViewActivity.mediaUrl = token;
                AminstaViewActivity.contentId = "" + view.getId();
                intent = new Intent(this, AminstaViewActivity.class);
            }
            startActivity(intent);
        }
    }

    /**
     * All the work happens in doInBackground: the reply goes to handleResponse on the worker
     * thread, and the task's own result is always null.
     */
    public final class ContentFetchTask extends AsyncTask<String, Integer, String> {
        /**
         * Holds the enclosing activity for code that is given the task rather than the activity.
         */
        public final AminstaActivity activity = AminstaActivity.this;

        @Override
        public final String doInBackground(String... params) {
            try {
                String request = params[0];
                // The endpoint comes from the api_url string resource; the body is the JSON string
                // passed to execute, sent as UTF-8.
                URL url = new URL(getString(R.string.api_url));
                HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json; utf-8");
                connection.setRequestProperty("Accept", "application/json");
                connection.setDoOutput(true);
                try (OutputStream os = connection.getOutputStream()) {
                    byte[] input = request.getBytes("utf-8");
                    os.write(input, 0, input.length);
                }
                try (BufferedReader br = new BufferedReader(
                        new InputStreamReader(connection.getInputStream(), "utf-8"))) {
                    StringBuilder response = new StringBuilder();
                    String responseLine;
                    // Each line is trimmed and appended with no separator; e.g. lines " {\"a\":"
                    // and "1}" become {"a":1}.
                    while ((responseLine = br.readLine()) != null)
                        response.append(responseLine.trim());
                    br.close();
                    // An empty body produces no UI update and no error.
                    if (response.length() > 0)
                        handleResponse(response.toString(), false);
                }
                connection.disconnect();
            } catch (Exception ex) {
                // Any failure, such as no network or an HTTP error status that makes
                // getInputStream throw, is reported on the UI thread through AminstaErrorRunnable.
                runOnUiThread(new AminstaErrorRunnable(this));
                ex.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Runs on the worker thread, so it parses and measures there and posts all view changes
     * through runOnUiThread. Malformed JSON or a missing service key only prints a stack trace.
     */
    public final void handleResponse(String jsonResponse, boolean deleteable) {
        try {
            JSONObject replyJson = new JSONObject(jsonResponse);
            final String service = replyJson.getString("service");
            Log.d("response", jsonResponse);
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display = getWindowManager().getDefaultDisplay();
            display.getMetrics(metrics);
            // Layout sizes are designed for a 720x1280 reference screen
            metrics.heightPixels = metrics.widthPixels * 1280 / 720;

            // A msg reply shows the server's text in a long toast; any other service value except
            // category_content is ignored.
            if (service.equals("msg")) {
                final JSONObject json = replyJson;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String message = json.getString("msg");
                            Toast toast = Toast.makeText(AminstaActivity.this, message, Toast.LENGTH_LONG);
                            toast.show();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            } else if (service.equals("category_content")) {
                final JSONObject json = replyJson;
                final DisplayMetrics displayMetrics = metrics;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ServicePageActivity spa = new ServicePageActivity();
                        Context context = getApplicationContext();
                        try {
                            // The reply's category field picks the list to rebuild; a value
                            // outside 0 to 8 throws, is caught below, and leaves the lists
                            // unchanged.
                            int categoryId = json.getInt("category");
                            LinearLayout categoryList = categoryLists[categoryId];
                            // Hides and then shows the same currentScrollView, so it ends up
                            // visible whichever tab's list is rebuilt.
                            if (currentScrollView != null)
                                currentScrollView.setVisibility(View.GONE);
                            currentScrollView.setVisibility(View.VISIBLE);
                            // The list is cleared first, so each reply replaces the tab's content
                            // instead of appending to it.
                            categoryList.removeAllViews();

                            int mediaCount = json.getInt("mediaCount");
                            // Category 1 is never marked loaded, so it is fetched again on every
                            // tap. Other categories stay cached once a reply carries at least one
                            // item, and an empty reply lets the next tap retry.
                            if (mediaCount > 0)
                                if (categoryId != 1)
                                    categoryLoaded[categoryId] = true;

                            JSONArray mediaItems = json.getJSONArray("mediaList");
                            LinearLayout lineLayout = null;
                            int i;
                            String idContent, title, mediaUrl;
                            int mediaType;
                            // i starts at 1 so that i % 2 closes a row after every second card.
                            // mediaCount must not exceed the array length, or getJSONObject throws
                            // and the remaining cards are skipped.
                            for (i = 1; i <= mediaCount; i ++) {
                                JSONObject mediaJson = mediaItems.getJSONObject(i - 1);
                                idContent = mediaJson.getString("idtable");
                                title = mediaJson.getString("title");
                                mediaUrl = mediaJson.getString("url");
                                mediaType = mediaJson.getInt("type");
                                // Lowercasing lets the extension replacements below and the .pdf
                                // check in onClick match whatever casing the server sends; the
                                // lowercased URL is also the one that gets opened.
                                mediaUrl = mediaUrl.toLowerCase();
                                // Two items per row
                                if (lineLayout == null) {
                                    // A new row starts whenever the previous one has been added to
                                    // the list and cleared.
                                    lineLayout = new LinearLayout(context);
                                    lineLayout.setOrientation(LinearLayout.HORIZONTAL);
                                    // A row holding one item centres that item.
                                    lineLayout.setGravity(Gravity.CENTER);
                                }
                                LinearLayout linearLayout = new LinearLayout(context);
                                linearLayout.setOrientation(LinearLayout.VERTICAL);
                                linearLayout.setGravity(Gravity.TOP);
                                linearLayout.setBackgroundResource(R.drawable.aminsta_frame);
                                // Card sizes use the 720x1280 reference units noted above and are
                                // scaled with displayMetrics; two 360-wide cards span the 720
                                // reference width.
                                layoutParams = new LinearLayout.LayoutParams(360, 480);
                                ServerHelper.scaleLayoutParams(displayMetrics, layoutParams);
                                linearLayout.setLayoutParams(layoutParams);
                                Button itemButton = new Button(AminstaActivity.this);
                                itemButton.setPadding(0, 0, 0, 0);
                                layoutParams = new LinearLayout.LayoutParams(348, 348);
                                layoutParams.setMargins(6, 20, 6, 0);
                                itemButton.setLayoutParams(layoutParams);
                                MainActivity.scaleView(itemButton, displayMetrics.widthPixels, displayMetrics.heightPixels, 0);

                                // Overlay drawn on top of the thumbnail
                                Button playButton = new Button(AminstaActivity.this);
                                playButton.setPadding(0, 0, 0, 0);
                                layoutParams = new LinearLayout.LayoutParams(348, 348);
                                // A top margin of -348, equal to the thumbnail height, pulls the
                                // overlay up onto the 348x348 thumbnail above it.
                                layoutParams.setMargins(6, -348, 6, 0);
                                playButton.setLayoutParams(layoutParams);
                                // Type 4 documents get the document overlay and all other types
                                // get the play icon, though the overlay is only added for types 2
                                // to 4.
                                if (mediaType == 4)
                                    playButton.setBackgroundResource(R.drawable.doc_play);
                                else playButton.setBackgroundResource(R.drawable.video_play);
                                MainActivity.scaleView(playButton, displayMetrics.widthPixels, displayMetrics.heightPixels, 0);

                                ImageButton deviderButton = new ImageButton(AminstaActivity.this);
                                layoutParams = new LinearLayout.LayoutParams(350, 2);
                                layoutParams.setMargins(5, 0, 5, 0);
                                deviderButton.setPadding(0, 0, 0, 0);
                                deviderButton.setLayoutParams(layoutParams);
                                MainActivity.scaleView(deviderButton, displayMetrics.widthPixels, displayMetrics.heightPixels, 0);
                                deviderButton.setBackgroundResource(R.drawable.devider1);

                                Button titleButton = new Button(AminstaActivity.this);
                                titleButton.setBackgroundResource(0);
                                layoutParams = new LinearLayout.LayoutParams(350, 130);
                                layoutParams.setMargins(5, -10, 5, 0);
                                ServerHelper.scaleLayoutParams(displayMetrics, layoutParams);
                                titleButton.setLayoutParams(layoutParams);
                                titleButton.setText(title);
                                titleButton.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                                titleButton.setSingleLine(false);
                                // Five fixed lines reserve the same title height on every card, so
                                // cards in a row line up whatever the title length.
                                titleButton.setLines(5);
                                titleButton.setMaxLines(5);
                                titleButton.setTextSize(14f);
                                // The title carries the same URL tag and content id as the
                                // thumbnail, but it gets no click listener here.
                                titleButton.setTag(mediaUrl);
                                // Integer.parseInt throws on a non-numeric idtable, which ends the
                                // loop through the catch below; rows already added stay in the
                                // list.
                                titleButton.setId(Integer.parseInt(idContent));

                                linearLayout.addView(itemButton);
                                // The media type decides how the thumbnail URL is derived: type 1
                                // swaps /image for /icon, and types 2, 3 and 4 swap .mp4, .mp3 or
                                // .pdf for .jpg; e.g. .../clip.mp4 becomes .../clip.jpg. Other
                                // types make no thumbnail request.
                                if (mediaType == 1) {
                                    String thumbUrl = mediaUrl.replace("/image", "/icon");
                                    ImageLoadTask task = new ImageLoadTask(AminstaActivity.this, itemButton, thumbUrl, "", R.drawable.default_img1);
                                } else if (mediaType == 2) {
                                    linearLayout.addView(playButton);
                                    String thumbUrl = mediaUrl.replace(".mp4", ".jpg");
                                    ImageLoadTask task = new ImageLoadTask(AminstaActivity.this, itemButton, thumbUrl, "", R.drawable.default_img1);
                                    playButton.setTag(mediaUrl);
                                    playButton.setId(Integer.parseInt(idContent));
                                    playButton.setOnClickListener(AminstaActivity.this);
                                } else if (mediaType == 3) {
                                    linearLayout.addView(playButton);
                                    String thumbUrl = mediaUrl.replace(".mp3", ".jpg");
                                    ImageLoadTask task = new ImageLoadTask(AminstaActivity.this, itemButton, thumbUrl, "", R.drawable.default_img1);
                                    playButton.setTag(mediaUrl);
                                    playButton.setId(Integer.parseInt(idContent));
                                    playButton.setOnClickListener(AminstaActivity.this);
                                } else if (mediaType == 4) {
                                    linearLayout.addView(playButton);
                                    String thumbUrl = mediaUrl.replace(".pdf", ".jpg");
                                    // Documents fall back to the doc_play drawable instead of
                                    // default_img1.
                                    ImageLoadTask task = new ImageLoadTask(AminstaActivity.this, itemButton, thumbUrl, "", R.drawable.doc_play);
                                    playButton.setTag(mediaUrl);
                                    playButton.setId(Integer.parseInt(idContent));
                                    playButton.setOnClickListener(AminstaActivity.this);
                                }
                                // Set on every card, so tapping the thumbnail opens the media
                                // through the last branch of onClick, just as the overlay does for
                                // types 2 to 4.
                                itemButton.setId(Integer.parseInt(idContent));
                                itemButton.setTag(mediaUrl);
                                itemButton.setOnClickListener(AminstaActivity.this);

                                linearLayout.addView(deviderButton);
                                linearLayout.addView(titleButton);

                                lineLayout.addView(linearLayout);
                                // Adds the row after every second card or after the last one; e.g.
                                // a mediaCount of 3 gives rows [1,2] and [3], and the row's centre
                                // gravity centres the lone card.
                                if (i % 2 == 0 || i == mediaCount) {
                                    categoryList.addView(lineLayout);
                                    lineLayout = null;
                                }
                            }
                        } catch (Exception ex) { ex.printStackTrace(); }
                    }
                });
            }
        } catch (Exception ex) { ex.printStackTrace(); }
    }
}
