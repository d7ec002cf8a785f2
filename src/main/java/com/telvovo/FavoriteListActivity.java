/*
 * Shows the member's favorites as a grid of icon buttons, two per row. onCreate saves the shared
 * business and session ids, connects, and sends a get_favorite request. onDataReceived posts the
 * handling of each reply to the UI thread: a toast for "msg", and a rebuilt item list for
 * "get_favorite". Tapping a favorite disconnects and opens ServicePageActivity with request code
 * 1. onActivityResult then either goes back or reconnects. Going back restores the saved statics
 * in MainActivity and ServicePageActivity, disconnects, and finishes, so the other screens see the
 * values they had before this one opened.
 */
package com.telvovo;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.BufferSteps;

import app.ui.ImageLoadTask;
import app.ui.ServerHelper;

import com.eshragh.MainActivity;
import com.haj_ziyarat.R;

import base.BaseActivity;
import network.Packet;
import network.PacketListener;

public class FavoriteListActivity extends BaseActivity implements View.OnClickListener, PacketListener {
    public ImageButton btnBack = null;
    public ImageButton btnMenu = null;
    public ImageButton btnAmina = null;
    public ImageButton btnMedia = null;
    public ImageButton btnSearch = null;
    public EditText titleText = null;
    /**
     * Captured in onCreate and written back to the shared statics when leaving.
     */
    public String savedSessionId = "0";
    public String savedBusinessId = "0";
    public String hostUrl = "";

    /**
     * Reply copy area; replaced by a larger array when a reply is longer.
     */
    public byte[] buffer = new byte[8196];
    /**
     * Shared cursor: onCreate uses it to write the request, and the UI runnables use it to read
     * replies.
     */
    public int readOffset;
    public LinearLayout.LayoutParams layoutParams = null;
    public LinearLayout itemList = null;

    @Override
    public final void onDataReceived(final Packet packet, final int length) {
        // Lengths below zero or beyond the packet's data are dropped before any copy.
        if (length < 0 || length > packet.data.length) return;
        final String command = ServerHelper.readString(0, packet.data);

        final DisplayMetrics metrics = BufferSteps.metricsOf(getWindowManager().getDefaultDisplay());
        // The bar height is 25 density units rounded up; density 3.0 gives 75 pixels taken off the
        // height used for scaling.
        int barHeight = (int) Math.ceil(metrics.density * 25.0F);
        metrics.heightPixels -= barHeight;

        // Each runnable copies its packet into buffer and reads it on the UI thread, so a later
        // packet cannot overwrite it before it is read. The buffer only grows, never shrinks.
        if (command.equals("msg")) runOnUiThread(new Runnable() {
            @Override public void run() {
                if (length > buffer.length) buffer = new byte[length];
                System.arraycopy(packet.data, 0, buffer, 0, length);
                // The cursor is moved past the command string before the message text is read.
                readOffset = BufferSteps.offsetAfter(command, 1, 0);
                String value = ServerHelper.readString(readOffset, buffer);
                readOffset = BufferSteps.offsetAfter(value, 1, readOffset);
                Toast.makeText(FavoriteListActivity.this, value, Toast.LENGTH_LONG).show();
            }});
        else if (command.equals("get_favorite")) {
            runOnUiThread(new Runnable() { @Override public void run() {
                if (length > buffer.length) buffer = new byte[length];
                System.arraycopy(packet.data, 0, buffer, 0, length);
                readOffset = BufferSteps.offsetAfter(command, 1, 0);
                // The count is one unsigned byte, 0 to 255, so 0xFF makes byte -1 read as 255; an
                // offset outside the reply gives 0, which leaves the list empty.
                final int count = (readOffset >= 0 && readOffset < length) ? buffer[readOffset++] & 0xFF : 0;
                itemList.removeAllViews();
                // The title is only ever made visible here, never hidden.
                if (count > 0) titleText.setVisibility(View.VISIBLE);
                LinearLayout rowLayout = null;

                // two favorites per row
                for (int i = 1, j = 0; i <= count; i++, j++) {
                    final String itemId = ServerHelper.readString(readOffset, buffer);
                    readOffset = BufferSteps.offsetAfter(itemId, 1, readOffset);
                    final String itemText = ServerHelper.readString(readOffset, buffer);
                    readOffset = BufferSteps.offsetAfter(itemText, 1, readOffset);

                    LinearLayout frame = new LinearLayout(getApplicationContext());
                    frame.setOrientation(LinearLayout.VERTICAL);
                    frame.setGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL);
                    frame.setBackgroundResource(R.drawable.fav_frame);
                    // Base frame size of 360 by 360, rescaled against the reduced metrics.
                    layoutParams = new LinearLayout.LayoutParams(360, 360);
                    ServerHelper.scaleLayoutParams(metrics, layoutParams);
                    frame.setLayoutParams(layoutParams);

                    Button button = new Button(FavoriteListActivity.this);
                    button.setBackgroundResource(R.drawable.shop);
                    // The button's size and 60-pixel top margin are scaled later by
                    // MainActivity.scaleView, not by scaleLayoutParams.
                    layoutParams = new LinearLayout.LayoutParams(120, 120);
                    layoutParams.setMargins(0, 60, 0, 0);
                    button.setGravity(Gravity.CENTER);
                    button.setTextSize(22);
                    // onClick reads this tag: "B42" makes businessId "42".
                    button.setTag("B" + itemId);
                    button.setLayoutParams(layoutParams);
                    // Every button gets id 1001, so onClick always sets itemId to "1".
                    button.setId(1001);
                    button.setOnClickListener(FavoriteListActivity.this);
                    MainActivity.scaleView(button, metrics.widthPixels, metrics.heightPixels, 0);

                    // The icon address is built from the host string resource and the item id, and
                    // loaded into the button with the shop drawable also supplied.
                    String address = hostUrl + "/pics/icon/icon2_" + itemId + ".png";
                    new ImageLoadTask(FavoriteListActivity.this, button, address, "", R.drawable.shop);

                    // A background-less Button is used as a two-line caption beneath the icon.
                    Button text = new Button(FavoriteListActivity.this);
                    text.setBackgroundResource(0);
                    layoutParams = new LinearLayout.LayoutParams(360, 120);
                    layoutParams.setMargins(0, 0, 0, 0);
                    ServerHelper.scaleLayoutParams(metrics, layoutParams);
                    text.setLayoutParams(layoutParams);
                    text.setText(itemText);
                    text.setSingleLine(false);
                    text.setLines(2);
                    text.setMaxLines(2);
                    text.setTextSize(14);

                    frame.addView(button);
                    frame.addView(text);
                    if (j % 2 == 0) {
                        rowLayout = new LinearLayout(getApplicationContext());
                        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                        rowLayout.setGravity(Gravity.CENTER);
                    }
                    rowLayout.addView(frame);
                    if (j % 2 == 1 || i == count) {
                        itemList.addView(rowLayout);
                        j = -1;
                    }
                }
            }});
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 1 is the request used when a favorite is opened; this screen ignores code 8.
        if (requestCode == 1) {
            if (ServicePageActivity.backOnResult) {
                onBackPressed();
                // brief pause after going back
                try { Thread.sleep(5); } catch (InterruptedException e) { }
            } else ServerHelper.connect(this);
        }
    }

    @Override
    public final void onBackPressed() {
        // itemId and logId are cleared rather than restored.
        ServicePageActivity.businessId = savedBusinessId;
        ServicePageActivity.itemId = "";
        ServicePageActivity.logId = "";
        MainActivity.sessionId = savedSessionId;

        ServerHelper.disconnect(this);
        finish();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        if (v == btnBack || v == btnAmina) {
            onBackPressed();
        }
        else if (v == btnMenu) {
            // the menu button has no action on this screen
        }
        else if (v == btnMedia) {
            // onBackPressed has already called finish, so the new screen is started from a
            // finishing activity and no result returns here.
            onBackPressed();
            intent = new Intent(this, AminstaActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivityForResult(intent, 8);
        }
        else if (v == btnSearch) {
            onBackPressed();
            intent = new Intent(this, SearchActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivityForResult(intent, 8);
        }
        else {
            // Any other clicked view is treated as a favorite button, so it is expected to carry a
            // tag.
            String tag = v.getTag().toString();
            try {
                intent = new Intent(this, ServicePageActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                ServicePageActivity.itemId = ""+(v.getId() - 1000);
                // Only a "B" tag switches to business mode, which resets the session to "0" and
                // marks the request as coming from favorites.
                if (tag.length() > 0 && tag.charAt(0) == 'B') {
                    MainActivity.sessionId = "0";
                    ServicePageActivity.extraData = "favorite";
                    ServicePageActivity.businessId = tag.substring(1);
                }
                ServerHelper.disconnect(this);
                startActivityForResult(intent, 1);
            }
            catch (NumberFormatException e) {
                ServicePageActivity.logId = "";
                MainActivity.sessionId = savedSessionId;
                ServerHelper.connection.removeListener(this);
                finish();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_list);

        hostUrl = getResources().getString(R.string.host);
        //----------------- top bar -----------------
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        btnMenu = (ImageButton) findViewById(R.id.btn_menu);
        btnMenu.setOnClickListener(this);
        // Only the media and search buttons are null-checked, so the layout may leave them out.
        btnMedia = (ImageButton) findViewById(R.id.btn_media); if (btnMedia != null)
            btnMedia.setOnClickListener(this);
        btnSearch = (ImageButton) findViewById(R.id.btn_search); if (btnSearch != null)
            btnSearch.setOnClickListener(this);
        btnAmina = (ImageButton) findViewById(R.id.btn_amina);
        btnAmina.setOnClickListener(this);
        titleText = ((EditText) findViewById(R.id.titletext));
        itemList = ((LinearLayout) findViewById(R.id.item_list));

        // Saved before connecting, so onBackPressed can put these values back.
        savedBusinessId = ServicePageActivity.businessId;
        savedSessionId = MainActivity.sessionId;
        ServerHelper.connect(this);
        //----------------- get_favorite -----------------
        readOffset = 2;
        readOffset = ServerHelper.writeString(readOffset, "service");
        readOffset = ServerHelper.writeString(readOffset, "get_favorite");
        readOffset = ServerHelper.writeString(readOffset, "app_id");
        readOffset = ServerHelper.writeString(readOffset, MainActivity.appKey);
        readOffset = ServerHelper.writeString(readOffset, "idmember");
        readOffset = ServerHelper.writeString(readOffset, MainActivity.memberId);
        ServerHelper.connection.send(readOffset, ServerHelper.buffer);

        // Runs after the content view is set, so the whole inflated layout is scaled.
        MainActivity.scaleLayoutTree(this, null);
    }
}
