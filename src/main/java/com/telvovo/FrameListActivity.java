/*
 * Shows the member's folders as a list of buttons and opens editors for frames and folders.
 * onCreate connects and sends a "get_frame_list" request with the member id. onDataReceived turns
 * the reply into buttons and into the static parallel lists folderIds and folderNames, which
 * FrameTreeActivity reads for its folder spinner. Each click disconnects and starts a child with
 * request code 1. Static fields such as frameId and frameAction carry choices between the
 * activities, and onActivityResult registers the listener again.
 */
package com.telvovo;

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

import base.BaseActivity;
import network.Packet;
import network.PacketListener;
import app.ui.ServerHelper;

import com.eshragh.MainActivity;
import com.haj_ziyarat.R;

import java.util.ArrayList;

public class FrameListActivity extends BaseActivity implements View.OnClickListener, PacketListener {

    /**
     * Empty means a new frame; FrameTreeActivity loads frame data only when this is non-empty.
     */
    public static String frameId = "";
    /**
     * Reset to 0 in onCreate and before a new frame or folder screen opens; FrameTreeActivity sets
     * it to 1 after a save or delete.
     */
    public static int frameAction;
    /**
     * Parallel with folderNames: index 0 holds the placeholder id "0", and folder i of the reply
     * sits at index i + 1.
     */
    public static ArrayList folderIds = new ArrayList();
    public static ArrayList folderNames = new ArrayList();
    public ImageButton btnBack = null;
    public LinearLayout itemList = null;
    public Button btnNewFrame = null;
    public Button btnNewFolder = null;
    /**
     * Index just after the divider view; every child from here to the end is a generated folder
     * button.
     */
    public int insertIndex;
    public LinearLayout.LayoutParams itemParams = null;
    /**
     * Holds a copy of the last reply; readPos is both the read position in it and the write length
     * of outgoing requests.
     */
    public byte[] buffer = null;
    public int readPos;

    @Override
    public final void onDataReceived(Packet packet, int bytes) {
        // Reallocates only when the reply does not fit, with 10 spare bytes: a 500-byte reply into
        // a null buffer gives 510 bytes, while a larger buffer is reused.
        if (buffer == null || buffer.length < bytes) {
            buffer = null;
            buffer = new byte[(bytes + 10)];
        }
        System.arraycopy(packet.data, 0, buffer, 0, bytes);
        readPos = 0;
        // the first string of a reply names the service it answers
        String ids = ServerHelper.readString(0, buffer);
        readPos = BufferSteps.offsetAfter(ids, 1, readPos);
        if (ids.equals("get_frame_list")) {
            DisplayMetrics metrics = BufferSteps.metricsOf(getWindowManager().getDefaultDisplay());
            // Subtracts a 25 dp title bar, rounded up: density 1.5 gives ceil(37.5) = 38 pixels;
            // these reduced metrics go to scaleLayoutParams below.
            int titlebarHeight = (int) Math.ceil(25.0f * metrics.density);
            metrics.heightPixels -= titlebarHeight;
            runOnUiThread(new Runnable() {
                public void run() {
                    // Removes the buttons of an earlier reply so a refresh does not duplicate
                    // them.
                    itemList.removeViews(insertIndex, itemList.getChildCount() - insertIndex);
                    // folder count is a single unsigned byte
                    int itemCount = buffer[readPos++] & 255;
                    // Rebuilt with a leading placeholder each time, so spinner position 0 in
                    // FrameTreeActivity means no folder.
                    folderIds.clear();
                    folderNames.clear();
                    folderIds.add("0");
                    folderNames.add("----");
                    for (int i = 0; i < itemCount; i++) {
                        String folderId = ServerHelper.readString(readPos, buffer);
                        readPos = BufferSteps.offsetAfter(folderId, 1, readPos);
                        String folderName = ServerHelper.readString(readPos, buffer);
                        readPos = BufferSteps.offsetAfter(folderName, 1, readPos);
                        Button b = new Button(FrameListActivity.this);
                        b.setText(folderName);
                        b.setBackgroundResource(R.drawable.bds11li03);
                        // The 700 by 80 size and margins are passed through
                        // ServerHelper.scaleLayoutParams with the reduced metrics.
                        itemParams = new LinearLayout.LayoutParams(700, 80);
                        itemParams.setMargins(10, 0, 10, 5);
                        b.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        b.setTextSize(18.0f);
                        b.setTag(folderId);
                        ServerHelper.scaleLayoutParams(metrics, itemParams);
                        // Right padding is 95/720 of the screen width with integer division: 1080
                        // pixels gives 142.
                        b.setPadding(0, 0, (metrics.widthPixels * 95) / 720, 0);
                        b.setLayoutParams(itemParams);
                        // Ids from 1001 up mark folder buttons; onClick sends those to
                        // FolderOptionsActivity.
                        b.setId(i + 1001);
                        b.setOnClickListener(FrameListActivity.this);
                        itemList.addView(b);
                        folderIds.add(folderId);
                        folderNames.add(folderName);
                    }
                }
            });
        }
    }

    /**
     * Every child is started with request code 1 after a disconnect, so this listens again; a child
     * that saved or deleted something (frameAction not 0) has the folder list sent again.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            ServerHelper.connection.addListener(this);
            if (frameAction != 0) {
                // Writing starts at offset 2 of the shared ServerHelper.buffer; each writeString
                // returns the next offset, which becomes the length passed to send. The body is
                // key and value strings: service, then idmember.
                readPos = 2;
                readPos = ServerHelper.writeString(readPos, "service");
                readPos = ServerHelper.writeString(readPos, "get_frame_list");
                readPos = ServerHelper.writeString(readPos, "idmember");
                readPos = ServerHelper.writeString(readPos, MainActivity.memberId);
                ServerHelper.connection.send(readPos, ServerHelper.buffer);
            }
        }
    }

    /**
     * Disconnects before finishing; super.onBackPressed is not called, finish alone closes the
     * screen.
     */
    public final void onBackPressed() {
        ServerHelper.disconnect(this);
        finish();
    }

    /**
     * The three fixed buttons are matched by reference first; any other view is routed by its id.
     */
    public void onClick(View v) {
        Intent intent;
        if (v == btnNewFrame) {
            frameAction = 0;
            intent = new Intent(this, FrameTreeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            frameId = "";
        } else if (v == btnNewFolder) {
            frameAction = 0;
            intent = new Intent(this, FolderDefActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            ListActivity.selectedFolderTag = "";
            FolderDefActivity.folderType = 3;
        } else if (v == btnBack) {
            onBackPressed();
            return;
        } else {
            // Ids 1 to 150 open FrameTreeActivity with the view tag as frameId; ids above 1000
            // open FolderOptionsActivity with the tag as the selected folder; any other id, such
            // as 0 or 500, is ignored.
            if (v.getId() <= 0 || v.getId() > 150) {
                if (v.getId() <= 1000) {
                    return;
                }
                intent = new Intent(this, FolderOptionsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                ListActivity.selectedFolderTag = String.valueOf(v.getTag());
                FolderOptionsActivity.folderType = 3;
            } else {
                intent = new Intent(this, FrameTreeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                frameId = String.valueOf(v.getTag());
            }
        }
        // Reached by every branch that chose an intent; the back button and ignored ids return
        // before it.
        ServerHelper.disconnect(this);
        startActivityForResult(intent, 1);
    }

    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_frame_list);
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        itemList = (LinearLayout) findViewById(R.id.item_list);
        // indexOfChild returns -1 when the divider is not a child, which would make insertIndex 0
        // so a reply clears the whole list.
        insertIndex = itemList.indexOfChild((ImageView) findViewById(R.id.devider)) + 1;
        btnNewFrame = (Button) findViewById(R.id.btn1);
        btnNewFrame.setOnClickListener(this);
        btnNewFolder = (Button) findViewById(R.id.btn2);
        btnNewFolder.setOnClickListener(this);
        ServerHelper.connect(this);
        // The same request that onActivityResult sends, here sent once on creation.
        readPos = 2;
        readPos = ServerHelper.writeString(readPos, "service");
        readPos = ServerHelper.writeString(readPos, "get_frame_list");
        readPos = ServerHelper.writeString(readPos, "idmember");
        readPos = ServerHelper.writeString(readPos, MainActivity.memberId);
        ServerHelper.connection.send(readPos, ServerHelper.buffer);
        frameAction = 0;
        MainActivity.scaleLayoutTree(this, null);
    }
}
