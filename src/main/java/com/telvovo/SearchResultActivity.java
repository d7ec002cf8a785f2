/*
 * Shows search hits as a grid of tiles, two per row, each an icon button above a caption, for the
 * text and address code left in SearchActivity's static fields. onCreate registers with the shared
 * ServerHelper.connection and sends a get_query_result request; onDataReceived decodes the answer
 * on the UI thread and rebuilds itemList. The query button resends the request with new text.
 * Tapping an icon sets ServicePageActivity.businessId to that hit's id and opens the service page,
 * and this screen stops listening until it returns. Leaving through onBackPressed restores
 * businessId to MainActivity.primaryValue.
 */
package com.telvovo;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.BufferSteps;

import com.eshragh.MainActivity;
import com.google.android.material.navigation.NavigationView;
import com.haj_ziyarat.R;

import base.BaseActivity;
import app.ui.ImageLoadTask;
import app.ui.ServerHelper;
import network.Packet;
import network.PacketListener;
import network.SocketClient;

public class SearchResultActivity extends BaseActivity implements View.OnClickListener,
        NavigationView.OnNavigationItemSelectedListener,
        PacketListener
{
    public ImageButton menuButton = null;
    public ImageButton backButton = null;
    public Button queryButton = null;
    public EditText keywordInput = null;
    /**
     * Reused for each view's params. Every assignment creates a new object, so views already built
     * keep their own.
     */
    public LinearLayout.LayoutParams itemLayoutParams = null;
    public LinearLayout itemList = null;

    /**
     * Copy of the current answer, 4096 bytes at first and replaced by a larger array for a longer
     * packet.
     */
    public byte[] receiveBuffer = new byte[4096];
    public int bufferOffset;

    /**
     * Server base read from the host string resource in onCreate; used as the prefix of every icon
     * URL.
     */
    public String hostUrl = "";
    /**
     * Text of the last query sent from the query button.
     */
    public String queryText;

    public static String searchText = "";

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return true;
    }

    //---------------------------------------------------------------------
    //                        Packet Listener
    //---------------------------------------------------------------------
    @Override
    public void onDataReceived(final Packet p, final int len)
    {
        // Only get_query_result answers are handled; any other command is ignored.
        final String command = ServerHelper.readString(0, p.data);

        if (command.equals("get_query_result"))
        {
            // The display metrics are read on the socket thread and captured by the UI runnable.
            // Height is reduced by 25 dp in pixels before any sizes are scaled; for example,
            // density 2.0 gives ceil(50.0) = 50 px.
            DisplayMetrics dm = BufferSteps.metricsOf(getWindowManager().getDefaultDisplay());
            int shift = (int) Math.ceil(dm.density * 25f);
            dm.heightPixels -= shift;

            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // The packet is copied and read here, on the UI thread, so a later packet
                    // cannot overwrite it before it is read. The buffer grows to a longer packet.
                    if (len > receiveBuffer.length) receiveBuffer = new byte[len];
                    System.arraycopy(p.data, 0, receiveBuffer, 0, len);
                    bufferOffset = BufferSteps.offsetAfter(command, 1, 0);
                    // Unsigned hit count from 0 to 255, followed by count pairs of id and title
                    // strings.
                    int count = receiveBuffer[bufferOffset++] & 0xFF;

                    // With no hits, a toast appears and the cleared list stays empty.
                    if (count == 0)
                    {
                        Toast.makeText(SearchResultActivity.this, "اطلاعاتی موجود نیست", Toast.LENGTH_LONG).show();
                    }

                    // Old tiles are removed first, so each answer replaces the grid rather than
                    // adding to it.
                    itemList.removeAllViews();
                    LinearLayout resultRow = null;
                    // j numbers the hits from 1 and also becomes each icon's view id; i is the
                    // column within the current row and is always 0 or 1.
                    for (int i = 0, j = 1; j <= count; j++)
                    {
                        String id = ServerHelper.readString(bufferOffset, receiveBuffer);
                        bufferOffset = BufferSteps.offsetAfter(id, 1, bufferOffset);

                        String title = ServerHelper.readString(bufferOffset, receiveBuffer);
                        bufferOffset = BufferSteps.offsetAfter(title, 1, bufferOffset);

                        LinearLayout element = new LinearLayout(SearchResultActivity.this.getApplicationContext());
                        element.setOrientation(LinearLayout.VERTICAL);
                        element.setGravity(Gravity.CENTER);
                        element.setBackgroundResource(R.drawable.fav_frame);

                        // Set form size and scale.
                        itemLayoutParams = new LinearLayout.LayoutParams(360, 360);
                        ServerHelper.scaleLayoutParams(dm, itemLayoutParams);
                        element.setLayoutParams(itemLayoutParams);
                        //--------------------------------
                        // Image
                        Button iconButton = new Button(SearchResultActivity.this);

                        itemLayoutParams = new LinearLayout.LayoutParams(120, 120);
                        iconButton.setGravity(Gravity.CENTER);
                        itemLayoutParams.setMargins(0, 60, 0, 0);
                        iconButton.setTextSize(22f);
                        // The hit id is stored as the tag and j as the view id; onClick reads both
                        // to decide which hit to open.
                        iconButton.setTag(id);
                        iconButton.setLayoutParams(itemLayoutParams);
                        iconButton.setId(j);
                        iconButton.setOnClickListener(SearchResultActivity.this);

                        // The icon's params are not passed to scaleLayoutParams; instead
                        // MainActivity.scaleView gets the view together with the adjusted width
                        // and height.
                        MainActivity.scaleView(iconButton, dm.widthPixels, dm.heightPixels, 0);

                        // The icon URL is built from hostUrl and the hit id. For example, id 42
                        // gives hostUrl + /pics/icon/icon2_42.png. ImageLoadTask also receives the
                        // shop drawable.
                        new ImageLoadTask(SearchResultActivity.this, iconButton, hostUrl + "/pics/icon/icon2_" + id + ".png", "", R.drawable.shop);
                        //--------------------------------
                        // Button
                        Button captionButton = new Button(SearchResultActivity.this);
                        // The caption has no background and no click listener, so only the icon
                        // opens a hit. Its text wraps to at most two lines.
                        captionButton.setBackgroundResource(0);
                        itemLayoutParams = new LinearLayout.LayoutParams(360, 120);
                        itemLayoutParams.setMargins(0, 0, 0, 0);
                        ServerHelper.scaleLayoutParams(dm, itemLayoutParams);
                        captionButton.setLayoutParams(itemLayoutParams);
                        captionButton.setText(title);
                        captionButton.setSingleLine(false);
                        captionButton.setLines(2);
                        captionButton.setMaxLines(2);
                        captionButton.setTextSize(14f);

                        element.addView(iconButton);
                        element.addView(captionButton);

                        // Two elements per row.
                        int column = i % 2;
                        // A new row starts on column 0. With 3 hits: hit 1 opens a row and i
                        // becomes 1; hit 2 fills that row, which is added; hit 3 opens a row and,
                        // being last, is added on its own.
                        if (column == 0)
                        {
                            resultRow = new LinearLayout(SearchResultActivity.this.getApplicationContext());
                            resultRow.setOrientation(LinearLayout.HORIZONTAL);
                            resultRow.setGravity(Gravity.CENTER);
                        }

                        resultRow.addView(element);

                        // A row is added to itemList when its second tile is placed or when the
                        // last hit is reached, so every tile ends up on screen.
                        if ((column != 1) && (j != count))
                        {
                            i++;
                        }
                        else
                        {
                            itemList.addView(resultRow);

                            i = 0; // Reset panel
                        }
                    }
                }
            });
        }
    }
    //---------------------------------------------------------------------
    //                        Activity
    //---------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        hostUrl = getResources().getString(R.string.host);

        menuButton = (ImageButton) findViewById(R.id.btn_menu);
        backButton = (ImageButton) findViewById(R.id.btn_back);
        itemList = (LinearLayout) findViewById(R.id.item_list);
        queryButton = (Button) findViewById(R.id.btn_query);
        keywordInput = (EditText) findViewById(R.id.keyword);
        menuButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        queryButton.setOnClickListener(this);
        // The field starts with the text SearchActivity stored before starting this screen.
        keywordInput.setText(SearchActivity.searchText);

        // Creates and starts the shared socket client if no earlier screen did.
        if (ServerHelper.connection == null)
        {
            ServerHelper.connection = new SocketClient(ServerHelper.port, this);
            Thread t = new Thread(ServerHelper.connection);
            t.start();
        }
        // The listener is registered before the request goes out, so the answer is caught.
        ServerHelper.connection.addListener(this);

        // Get query result.
        bufferOffset = 2;
        bufferOffset = ServerHelper.writeString(bufferOffset, "service");
        bufferOffset = ServerHelper.writeString(bufferOffset, "get_query_result");
        bufferOffset = ServerHelper.writeString(bufferOffset, "idbusiness");
        bufferOffset = ServerHelper.writeString(bufferOffset, ServicePageActivity.businessId);
        bufferOffset = ServerHelper.writeString(bufferOffset, "idmember");
        bufferOffset = ServerHelper.writeString(bufferOffset, MainActivity.memberId);
        bufferOffset = ServerHelper.writeString(bufferOffset, "query_str");
        bufferOffset = ServerHelper.writeString(bufferOffset, SearchActivity.searchText);
        bufferOffset = ServerHelper.writeString(bufferOffset, "addr_code");
        bufferOffset = ServerHelper.writeString(bufferOffset, SearchActivity.addressCode);

        ServerHelper.connection.send(bufferOffset, ServerHelper.buffer);

        MainActivity.scaleLayoutTree(this, null);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            case 1:
            {
                // backOnResult was set by the service page. This screen leaves through
                // onBackPressed without clearing the flag, so SearchActivity's request 1 handler
                // sees it too, clears it and finishes as well.
                if (ServicePageActivity.backOnResult)
                {
                    onBackPressed();
                    try {
                        Thread.sleep(300);
                    }
                    catch (InterruptedException e)
                    {}
                }
                else
                {
                    // Otherwise listening resumes, because the listener was removed before the
                    // service page started.
                    ServerHelper.connection.addListener(this);
                }
                break;
            }
        }
    }
    @Override
    public void onBackPressed()
    {
        // A hit tap replaces businessId with that hit's id; leaving restores it to
        // MainActivity.primaryValue for the screens behind this one.
        ServicePageActivity.businessId = MainActivity.primaryValue;
        ServerHelper.connection.removeListener(this);

        finish();
    }

    //---------------------------------------------------------------------
    //                        Click Handler
    //---------------------------------------------------------------------
    @Override
    public void onClick(View view)
    {
        if (view == queryButton)
        {
            // The grid empties at once, and the new answer refills it in onDataReceived.
            itemList.removeAllViews();

            queryText = keywordInput.getText().toString();
            // Stored back into SearchActivity, so that screen and any later result screen start
            // with this text.
            SearchActivity.searchText = queryText;
            bufferOffset = 2;
            bufferOffset = ServerHelper.writeString(bufferOffset, "service");
            bufferOffset = ServerHelper.writeString(bufferOffset, "get_query_result");
            bufferOffset = ServerHelper.writeString(bufferOffset, "idbusiness");
            bufferOffset = ServerHelper.writeString(bufferOffset, ServicePageActivity.businessId);
            bufferOffset = ServerHelper.writeString(bufferOffset, "idmember");
            bufferOffset = ServerHelper.writeString(bufferOffset, MainActivity.memberId);
            bufferOffset = ServerHelper.writeString(bufferOffset, "query_str");
            bufferOffset = ServerHelper.writeString(bufferOffset, queryText);
            bufferOffset = ServerHelper.writeString(bufferOffset, "addr_code");
            bufferOffset = ServerHelper.writeString(bufferOffset, SearchActivity.addressCode);
            ServerHelper.connection.send(bufferOffset, ServerHelper.buffer);
        }
        else if ((view.getId() > 0) && (view.getId() <= 80))
        {
            Intent intent = new Intent(this, ServicePageActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

            // The tag holds the hit's id. sessionId is reset to 0 and bookmarked is cleared before
            // the service page opens.
            ServicePageActivity.businessId = String.valueOf(view.getTag());
            MainActivity.sessionId = "0";
            ServicePageActivity.bookmarked = false;

            // Listening stops while the service page runs; onActivityResult adds the listener back
            // unless backOnResult is set.
            ServerHelper.connection.removeListener(this);
            startActivityForResult(intent, 1);
        }
        else if (view == backButton)
        {
            ServerHelper.connection.removeListener(this);
            finish();
        }
    }
}
