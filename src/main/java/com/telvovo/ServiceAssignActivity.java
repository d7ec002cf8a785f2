/*
 * Loads the services of the current member and business from the server, shows each as a checkbox,
 * and sends the checked ones back. onCreate registers the activity as a packet listener and sends
 * a "get_selected_service" request built in ServerHelper.buffer. onDataReceived parses the reply
 * and adds the checkboxes on the UI thread. The save button sends "set_selected_service" with the
 * checked tags, then unregisters and finishes. The readOffset field is the parse cursor when
 * reading and the write cursor when building requests.
 */
package com.telvovo;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.activity.BufferSteps;

import com.eshragh.MainActivity;
import com.haj_ziyarat.R;

import app.ui.ServerHelper;
import network.Packet;
import network.PacketListener;

public class ServiceAssignActivity extends Activity implements View.OnClickListener, PacketListener {

    /**
     * Replaced with a fresh instance for every checkbox, so each row gets its own layout
     * parameters.
     */
    public LinearLayout.LayoutParams itemLayoutParams = null;
    public LinearLayout itemContainer = null;
    public Button saveButton = null;

    /**
     * Kept between packets and grown only when a packet is longer than it.
     */
    public byte[] receiveBuffer = null;
    public int readOffset;
    public ImageButton backButton=null;

    @Override
    public final void onDataReceived(Packet packet, int packetLength) {
        // A packet of 120 bytes with a 100-byte buffer makes a new 130-byte buffer, with 10 spare
        // bytes. A shorter packet reuses the old buffer.
        if ((this.receiveBuffer == null) || (this.receiveBuffer.length < packetLength)) {
            this.receiveBuffer = null;
            this.receiveBuffer = new byte[packetLength + 10];
        }

        System.arraycopy(packet.data, 0, this.receiveBuffer, 0, packetLength);

        // Parsing starts at the front of every packet, whatever the previous packet left in
        // readOffset.
        this.readOffset = 0;

        String command = ServerHelper.readString(this.readOffset, this.receiveBuffer);
        this.readOffset = BufferSteps.offsetAfter(command, 1, this.readOffset);

        if (command.equals("get_selected_service")) {
            // A reply with nothing after the command adds no checkboxes.
            if (this.readOffset >= packetLength) {
                return;
            }
            // Number of services listed in the reply
            int count = ((receiveBuffer[readOffset++]) & 0xFF) + (0);
            // The height is reduced by 25 density units before use, so at density 2 it drops by 50
            // pixels. These metrics feed the scaling of each row.
            DisplayMetrics metrics = BufferSteps.metricsOf(getWindowManager().getDefaultDisplay());
            metrics.heightPixels -= (int) Math.ceil(25 * metrics.density);
            // The views are built later on the UI thread, and the loop reads readOffset and
            // receiveBuffer from the fields at that time.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Each record is three strings: tag, label and checked flag. The loop stops
                    // after count records or at the packet end. A record cut off after its tag or
                    // label adds no checkbox.
                    for (int i = 0; i < count && readOffset < packetLength; i++) {
                        String tag = ServerHelper.readString(readOffset, receiveBuffer);
                        readOffset = BufferSteps.offsetAfter(tag, 1, readOffset);
                        if (readOffset >= packetLength) {
                            break;
                        }
                        String serviceLabel = ServerHelper.readString(readOffset, receiveBuffer);
                        readOffset = BufferSteps.offsetAfter(serviceLabel, 1, readOffset);
                        if (readOffset >= packetLength) {
                            break;
                        }
                        String checked = ServerHelper.readString(readOffset, receiveBuffer);
                        readOffset = BufferSteps.offsetAfter(checked, 1, readOffset);
                        CheckBox cb = new CheckBox(ServiceAssignActivity.this);
                        cb.setText(serviceLabel);
                        // Only the exact string "1" marks a service as checked.
                        cb.setChecked(checked.equals("1"));
                        // The tag is what onClick sends back for a checked box.
                        cb.setTag(tag);
                        itemLayoutParams = new LinearLayout.LayoutParams(700, 80);
                        itemLayoutParams.setMargins(15, 0, 10, 5);
                        cb.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        cb.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                        cb.setBackgroundResource(R.drawable.p11bssl01);
                        cb.setTextSize(18);
                        ServerHelper.scaleLayoutParams(metrics, itemLayoutParams);
                        // The right padding scales 15 pixels against a width of 480, so a
                        // 1080-pixel-wide screen gets 33.
                        cb.setPadding(0, 0, (15 * metrics.widthPixels) / 480, 0);
                        cb.setLayoutParams(itemLayoutParams);
                        // Ids run from 1 to count in reply order.
                        cb.setId(i + 1);
                        cb.setOnClickListener(ServiceAssignActivity.this);
                        itemContainer.addView(cb);
                    }
                }
            });
        }
    }

    @Override
    public final void onBackPressed() {

        // Unregistering stops further packets from reaching the closing activity.
        ServerHelper.connection.removeListener(this);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v == this.saveButton) {
            // readOffset is reused here as the write position. Writing starts at 2, past the first
            // two bytes of ServerHelper.buffer.
            readOffset = 2;
            readOffset = ServerHelper.writeString(readOffset, "service");
            readOffset = ServerHelper.writeString(readOffset, "set_selected_service");
            readOffset = ServerHelper.writeString(readOffset, "idmember");
            readOffset = ServerHelper.writeString(readOffset, MainActivity.memberId);
            readOffset = ServerHelper.writeString(readOffset, "idbusiness");
            readOffset = ServerHelper.writeString(readOffset, BussinesListActivity.selectedTag);
            // checkedRow numbers only the checked boxes, from 0. If the second and fourth boxes
            // are checked, the pairs sent are ("0", second tag) and ("1", fourth tag).
            int checkedRow = 0;
            for (int i = 0; i <itemContainer.getChildCount(); i++) {
                CheckBox checkBox = (CheckBox) itemContainer.getChildAt(i);
                if (checkBox.isChecked()) {
                    readOffset = ServerHelper.writeString(readOffset, (checkedRow++) + "");
                    readOffset = ServerHelper.writeString(readOffset, checkBox.getTag().toString());
                }
            }
            // readOffset now holds the end of the written request and is passed as the length to
            // send.
            ServerHelper.connection.send(readOffset, ServerHelper.buffer);
            ServerHelper.connection.removeListener(this);
            // Sets ServiceOptionsActivity.pendingAction to 1, and only after a save.
            ServiceOptionsActivity.pendingAction = 1;
        } else if (v ==backButton) {
            ServerHelper.connection.removeListener(this);
        } else {
            // Clicks on the checkboxes return here, so the activity stays open.
            return;
        }

        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_assign);
        itemContainer = (LinearLayout) findViewById(R.id.item_list);
        saveButton = (Button) findViewById(R.id.btn1);
        saveButton.setOnClickListener(this);
        backButton=(ImageButton) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        // The listener is added before the request is sent, so the reply finds it registered.
        ServerHelper.connection.addListener(this);
        // Builds the same header fields as the save request, with "get_selected_service" as the
        // command.
        readOffset = 2;
        readOffset = ServerHelper.writeString(readOffset, "service");
        readOffset = ServerHelper.writeString(readOffset, "get_selected_service");
        readOffset = ServerHelper.writeString(readOffset, "idmember");
        readOffset = ServerHelper.writeString(readOffset, MainActivity.memberId);
        readOffset = ServerHelper.writeString(readOffset, "idbusiness");
        readOffset = ServerHelper.writeString(readOffset, BussinesListActivity.selectedTag);
        ServerHelper.connection.send(readOffset, ServerHelper.buffer);
        MainActivity.scaleLayoutTree(ServiceAssignActivity.this, null);

    }
}
