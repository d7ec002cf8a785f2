/*
 * Shows the member's saved addresses for the current business as a column of buttons built from
 * the server's get_address_list reply, and opens AddressDefActivity to add or edit one. The same
 * request is sent on creation and again each time AddressDefActivity returns with request code 1,
 * so the list is fetched afresh after the editor closes. While building the buttons it also
 * refills the static SearchActivity.addressIds and addressLabels lists. Replies arrive through
 * onDataReceived while the activity is registered on ServerHelper.connection, and onBackPressed
 * unregisters it.
 */
package com.telvovo;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.activity.BufferSteps;

import com.eshragh.MainActivity;
import com.haj_ziyarat.R;

import base.BaseActivity;

import app.ui.ImageLoadTask;
import app.ui.ServerHelper;

import network.Packet;
import network.PacketListener;

import util.StringUtils;

import java.util.ArrayList;

public class AddressListActivity extends BaseActivity implements View.OnClickListener, PacketListener {
    public ImageButton backButton = null;
    public Button addButton = null;
    public LinearLayout itemList = null;
    public LinearLayout.LayoutParams itemLayoutParams = null;
    public int offset;
    /**
     * Holds a copy of the last list reply and grows when a reply is longer than its current size.
     */
    public byte[] buffer = new byte[4096];

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_list);
        backButton = (ImageButton)findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        addButton = (Button)findViewById(R.id.btn_add);
        addButton.setOnClickListener(this);
        itemList = (LinearLayout)findViewById(R.id.item_list);

        // The listener is added before sending so the reply is not missed.
        ServerHelper.connection.addListener(this);
        // Request is built as key/value strings starting at offset 2
        offset = 2;
        offset = ServerHelper.writeString(offset, "service");
        offset = ServerHelper.writeString(offset, "get_address_list");
        offset = ServerHelper.writeString(offset, "idbusiness");
        offset = ServerHelper.writeString(offset, ServicePageActivity.businessId);
        offset = ServerHelper.writeString(offset, "idmember");
        offset = ServerHelper.writeString(offset, MainActivity.memberId);
        ServerHelper.connection.send(offset,ServerHelper.buffer);

        MainActivity.scaleLayoutTree(this, null);
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            onBackPressed();
        } else if (v == addButton){
            Intent myIntent = new Intent(this, AddressDefActivity.class);
            myIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            AddressDefActivity.selectedId = "0";
            startActivityForResult(myIntent,1);
        } else {
            Intent myIntent = new Intent(this, AddressDefActivity.class);
            myIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            AddressDefActivity.selectedId = "" + v.getId();
            startActivityForResult(myIntent,1);
        }
    }

    @Override
    public final void onBackPressed() {
        ServerHelper.connection.removeListener(this);
        finish();
    }

    @Override
    public final void onDataReceived(Packet pkt, int dataSize) {
        if (pkt == null || pkt.data == null || dataSize < 0 || dataSize > pkt.data.length) {
            return;
        }
        // The action name is read straight from pkt.data, and the full copy is made later on the
        // UI thread.
        final String actionStr = ServerHelper.readString(0, pkt.data);
        if (actionStr.equals("get_address_list")) {
            // If nothing follows the action name, there is no item count to read, so the reply is
            // ignored.
            if (BufferSteps.offsetAfter(actionStr, 1, 0) >= dataSize) {
                return;
            }

            final DisplayMetrics dm = BufferSteps.metricsOf(getWindowManager().getDefaultDisplay());
            final float density = dm.density;
            // Reserves 25 dp for the toolbar. At density 2.0 that is ceil(50.0) = 50 pixels taken
            // off the height passed to scaleView.
            int toolbarHeight = (int)Math.ceil(25 * density);
            dm.heightPixels -= toolbarHeight;

            runOnUiThread(new Runnable(){
                @Override
                public void run(){
                    // The answer is copied and read here, on the UI thread, so a later packet
                    // cannot overwrite it before it is read.
                    if (dataSize > buffer.length) {
                        buffer = new byte[dataSize];
                    }
                    System.arraycopy(pkt.data, 0, buffer, 0, dataSize);
                    offset = BufferSteps.offsetAfter(actionStr, 1, 0);
                    // The count is one unsigned byte, so it ranges from 0 to 255. A byte of 0xFF
                    // reads as 255, not -1.
                    final int itemCount = (buffer[offset++]&0xFF);
                    // Both lists are rebuilt in parallel with a placeholder at index 0 ("---" with
                    // id "0"), so the item at position n in the reply sits at index n in each
                    // list.
                    SearchActivity.addressLabels = new ArrayList<String>();
                    SearchActivity.addressLabels.add("---");
                    SearchActivity.addressIds = new ArrayList<String>();
                    SearchActivity.addressIds.add("0");

                    // Clearing first means each reply replaces the list instead of adding
                    // duplicates.
                    itemList.removeAllViews();

                    for (int itemIndex = 1; itemIndex <= itemCount; itemIndex++) {
                        // Each item is an id string followed by a label string, and offset
                        // advances past each in turn.
                        String itemIdString = ServerHelper.readString(offset, buffer);
                        offset = BufferSteps.offsetAfter(itemIdString, 1, offset);
                        String itemLabel = ServerHelper.readString(offset, buffer);
                        offset = BufferSteps.offsetAfter(itemLabel, 1, offset);
                        SearchActivity.addressIds.add(itemIdString);
                        SearchActivity.addressLabels.add(itemLabel);

                        Button newButton = new Button(AddressListActivity.this);
                        newButton.setBackgroundResource(0);
                        // The button background is loaded from the host's item image for the
                        // current business, with R.drawable.list_item also passed in.
                        new ImageLoadTask(AddressListActivity.this, newButton, getString(R.string.host) + "/drawable/item_", StringUtils.concat(new StringBuilder(), ServicePageActivity.businessId, ".png"), R.drawable.list_item);

                        // The 700 by 120 size is a base value that scaleView then adjusts to the
                        // screen size computed above.
                        itemLayoutParams = new LinearLayout.LayoutParams(700, 120);
                        itemLayoutParams.setMargins(0, 0, 0, 0);
                        newButton.setGravity(Gravity.CENTER);
                        newButton.setTextSize(16);
                        newButton.setTag(itemIdString);
                        newButton.setOnClickListener(AddressListActivity.this);
                        newButton.setPadding(50, 0, 40, 0);
                        newButton.setLayoutParams(itemLayoutParams);
                        // Integer.valueOf throws NumberFormatException unless the id is a decimal
                        // integer. onClick relies on this numeric view id.
                        newButton.setId(Integer.valueOf(itemIdString));
                        newButton.setSingleLine(false);
                        newButton.setLines(2);
                        newButton.setMaxLines(2);
                        newButton.setText(itemLabel);
                        // The label stays in the button text but is drawn in a transparent colour.
                        newButton.setTextColor(Color.TRANSPARENT);
                        MainActivity.scaleView(newButton, dm.widthPixels, dm.heightPixels, dm.heightPixels);
                        itemList.addView(newButton);
                    }//for (int itemIndex = 1; itemIndex <= itemCount; itemIndex++) {
                }//public void run(){
            });
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Code 1 is used for both add and edit, so returning from either sends the list request
        // again. Its reply rebuilds the buttons through onDataReceived.
        if(requestCode == 1){
            offset = 2;
            offset = ServerHelper.writeString(offset, "service");
            offset = ServerHelper.writeString(offset, "get_address_list");
            offset = ServerHelper.writeString(offset, "idbusiness");
            offset = ServerHelper.writeString(offset, ServicePageActivity.businessId);
            offset = ServerHelper.writeString(offset, "idmember");
            offset = ServerHelper.writeString(offset, MainActivity.memberId);
            ServerHelper.connection.send(offset,ServerHelper.buffer);
        }
    }
}
