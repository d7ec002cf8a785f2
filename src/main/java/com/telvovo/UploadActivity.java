/*
 * Lists the member's uploaded videos or images, chosen by the static mode, and opens
 * UploadItemDefActivity to add or edit one. onCreate records the position after the divider, then
 * requests get_video_list or get_image_list. Each matching reply replaces every row below the
 * divider with one button per item. Item buttons carry the item's id as tag and their row number
 * as view id, which onClick uses to pass the chosen tag through selectedTag. When the child
 * returns, pendingAction decides whether to request the list again or drop the chosen row.
 */
package com.telvovo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.BufferSteps;

import com.eshragh.MainActivity;
import com.haj_ziyarat.R;

import network.Packet;
import network.PacketListener;

import app.ui.ServerHelper;

public class UploadActivity extends Activity implements View.OnClickListener, PacketListener {

    public int cursor;
    // 1 lists videos, 2 lists images; the caller sets it before starting this screen.
    public static int mode;
    public ImageButton backButton = null;
    public Button addButton = null;
    public byte[] buffer = new byte[64 * 64];
    /**
     * The request name for the current mode, which replies are matched against; for a mode other
     * than 1 or 2 it stays empty.
     */
    public String requestType = "";
    public static String selectedTag = "";
    /**
     * Read in onActivityResult: 1 refreshes the list, 2 removes the row tagged selectedTag, and
     * any other value does nothing. onClick resets it to 0 before each launch.
     */
    public static int pendingAction;
    public LinearLayout.LayoutParams itemParams = null;

    public LinearLayout itemList = null;
    /**
     * Index just past the divider: views from here down are server rows and are rebuilt on each
     * reply, while those above stay.
     */
    public int dividerIndex;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);

        backButton = (ImageButton)findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        itemList = (LinearLayout)findViewById(R.id.item_list);
        ImageView devider = (ImageView)findViewById(R.id.devider);
        dividerIndex = itemList.indexOfChild(devider) + 1;

        addButton = (Button)findViewById(R.id.btn1);
        addButton.setOnClickListener(this);

        switch(mode) {
            case 1:
                requestType = "get_video_list";
                break;
            case 2:
                requestType = "get_image_list";
                addButton.setText("افزودن تصویر");
                addButton.setBackgroundResource(R.drawable.bds15li01);
                break;
        }

        ServerHelper.connection.addListener(this);
        cursor = 2;
        cursor = ServerHelper.writeString(cursor, "service");
        cursor = ServerHelper.writeString(cursor, requestType);
        cursor = ServerHelper.writeString(cursor, "idmember");
        cursor = ServerHelper.writeString(cursor, MainActivity.memberId);

        // Send byte array
        ServerHelper.connection.send(cursor, ServerHelper.buffer);
        MainActivity.scaleLayoutTree(this, null);
    }

    @Override
    public final void onBackPressed() {
        ServerHelper.connection.removeListener(this);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Also removed here, so a screen closed any other way stops receiving packets.
        ServerHelper.connection.removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;

        if(view == addButton) {
            // The add button launches with an empty selectedTag, marking a new item.
            pendingAction = 0;
            intent = new Intent(this, UploadItemDefActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            selectedTag = "";
            startActivityForResult(intent, 1);
        }
        else if(view.getId() > 0 && view.getId() <= 80) {
            intent = new Intent(this, UploadItemDefActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            pendingAction = 0;
            selectedTag = String.valueOf(view.getTag());
            startActivityForResult(intent, 1);
        }
        else if(view == backButton) {
            ServerHelper.connection.removeListener(this);
            finish();
        }
    }

    @Override
    public final void onDataReceived(final Packet packet, final int length) {
        // Only the id is read on the calling thread, straight from packet.data, so unrelated
        // replies are dropped early.
        final String oId = ServerHelper.readString(0, packet.data);

        if(!oId.equals(requestType))
            return;

        DisplayMetrics displayMetrics = BufferSteps.metricsOf(getWindowManager().getDefaultDisplay());
        int bottomMargin = (int)Math.ceil(displayMetrics.density * 25.0F);
        displayMetrics.heightPixels -= bottomMargin;

        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // The packet is copied and read here, on the UI thread, so a later packet cannot
                // overwrite it before it is read.
                System.arraycopy(packet.data, 0, buffer, 0, length);
                cursor = BufferSteps.offsetAfter(oId, 1, 0);
                // The count is read as an unsigned byte, 0 to 255.
                int count = buffer[cursor++] & 0xFF;
                // Old rows after the divider are removed before the new ones are added, so a
                // refresh does not duplicate them.
                itemList.removeViews(dividerIndex, itemList.getChildCount() - dividerIndex);

                for(int i = 0;i < count;i++) {
                    // Each item is three strings in order (id, caption and a thumbnail address),
                    // and cursor must step past all three.
                    String uniqueId = ServerHelper.readString(cursor, buffer);
                    cursor = BufferSteps.offsetAfter(uniqueId, 1, cursor);
                    String caption = ServerHelper.readString(cursor, buffer);
                    cursor = BufferSteps.offsetAfter(caption, 1, cursor);
                    String thumbUrl = ServerHelper.readString(cursor, buffer);
                    cursor = BufferSteps.offsetAfter(thumbUrl, 1, cursor);

                    Button button = new Button(UploadActivity.this);
                    button.setText(caption);
                    button.setBackgroundResource(R.drawable.bds00liactive);
                    itemParams = new LinearLayout.LayoutParams(700, 80);
                    itemParams.setMargins(10, 5, 10, 0);
                    button.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                    button.setTextSize(18);
                    button.setTag(uniqueId);
                    ServerHelper.scaleLayoutParams(displayMetrics, itemParams);
                    // Right padding grows with screen width: a 1080 px wide screen gives 1080 * 65
                    // / 480 = 146 px.
                    button.setPadding(0, 0, displayMetrics.widthPixels * 65 / 480, 0);
                    button.setLayoutParams(itemParams);
                    button.setId(i + 1);
                    button.setOnClickListener(UploadActivity.this);
                    itemList.addView(button);
                }
            }
        });
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(requestCode == 1) {
            if(pendingAction == 1) {
                // Sends the same list request as onCreate, and its reply rebuilds the rows below
                // the divider.
                cursor = 2;
                cursor = ServerHelper.writeString(cursor, "service");
                cursor = ServerHelper.writeString(cursor, requestType);
                cursor = ServerHelper.writeString(cursor, "idmember");
                cursor = ServerHelper.writeString(cursor, MainActivity.memberId);

                // Send byte array
                ServerHelper.connection.send(cursor, ServerHelper.buffer);
            }
            else if(pendingAction == 2) {
                // Finds the row by the tag saved in onClick and removes it without asking the
                // server.
                Button button = (Button)itemList.findViewWithTag(selectedTag);
                itemList.removeView(button);
            }
        }
    }

}
