/*
 * Fetches the member's transaction list from the server and shows each entry as a row of three
 * stacked buttons. onCreate registers the activity as a packet listener before sending a
 * get_trans_list request with the member id. onDataReceived copies a matching reply into buffer
 * and reads the row count. Then, on the UI thread, it reads one string per row and splits it into
 * id, member and time. The back and cancel paths remove the listener before finishing.
 */
package com.telvovo;

import android.content.Context;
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

import network.Packet;
import network.PacketListener;

import app.ui.ServerHelper;

public class TransListActivity extends BaseActivity implements View.OnClickListener, PacketListener {

    public int cursor;
    public ImageButton backButton = null;
    public Button cancelButton = null;
    /**
     * Holds the latest reply packet (4096 bytes), which cursor walks from its start.
     */
    public byte[] buffer = new byte[64 * 64];
    public LinearLayout.LayoutParams itemParams = null;

    public LinearLayout itemList = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trans_list);

        backButton = (ImageButton)findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        cancelButton = (Button)findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);

        itemList = (LinearLayout)findViewById(R.id.item_list);

        // Registered before the request is written and sent, so even an early reply reaches
        // onDataReceived.
        ServerHelper.connection.addListener(this);
        // Fields are written from offset 2 on; cursor ends at the request's length, which is
        // passed to send.
        cursor = 2;
        cursor = ServerHelper.writeString(cursor, "service");
        cursor = ServerHelper.writeString(cursor, "get_trans_list");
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
    public void onClick(View view) {
        if(view == backButton || view == cancelButton) {
            ServerHelper.connection.removeListener(this);
            finish();
        }
    }

    @Override
    public final void onDataReceived(final Packet packet, final int length) {
        System.arraycopy(packet.data, 0, buffer, 0, length);
        cursor = 0;

        // Replies for other commands on the shared connection are ignored.
        String command = ServerHelper.readString(0, buffer);
        cursor = BufferSteps.offsetAfter(command, 1, cursor);

        if(!command.equals("get_trans_list"))
            return;

        // The row count is one signed byte: 0 to 127 are used as is, while a byte of 128 or more
        // gives a negative count and no rows.
        final int count = buffer[cursor++];

        DisplayMetrics displayMetrics = BufferSteps.metricsOf(getWindowManager().getDefaultDisplay());
        // The height is cut by ceil(density * 25), e.g. 75 px at density 3.0, before the metrics
        // scale every layout below.
        int statusBarHeight = (int)Math.ceil(displayMetrics.density * 25.0F);
        displayMetrics.heightPixels -= statusBarHeight;

        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                Context context = getApplicationContext();

                for(int i = 0;i < count;i++) {
                    // Each row is a vertical 700x150 layout holding three 700x50 buttons, all
                    // sizes in layout units scaled by scaleLayoutParams.
                    itemParams = new LinearLayout.LayoutParams(700, 150);
                    itemParams.setMargins(10, 10, 10, 0);
                    ServerHelper.scaleLayoutParams(displayMetrics, itemParams);
                    LinearLayout row = new LinearLayout(context);
                    row.setOrientation(LinearLayout.VERTICAL);
                    row.setLayoutParams(itemParams);

                    // Each entry is one string 'id;member;time' read at cursor, which then moves
                    // past it. A field is taken only if its ';' comes after index 0; otherwise the
                    // field stays empty and the rest carries on. '17;42;09' gives 17, 42 and 09,
                    // while '17;42' gives id 17, an empty member and time 42.
                    String entry = ServerHelper.readString(cursor, buffer);
                    cursor = BufferSteps.offsetAfter(entry, 1, cursor);
                    String transId = "";
                    String memberId = "";
                    String transTime = "";
                    int separator = entry.indexOf(';');
                    if(separator > 0) {
                        transId = entry.substring(0, separator);
                        entry = entry.substring(separator + 1);
                    }
                    separator = entry.indexOf(';');
                    if(separator > 0) {
                        memberId = entry.substring(0, separator);
                        entry = entry.substring(separator + 1);
                    }
                    transTime = entry;

                    Button transIdButton = new Button(TransListActivity.this);
                    transIdButton.setBackgroundResource(R.drawable.bds00li00);
                    transIdButton.setText(transId);
                    transIdButton.setBackgroundColor(Color.WHITE);
                    itemParams = new LinearLayout.LayoutParams(700, 50);
                    itemParams.setMargins(0, 0, 0, 0);
                    transIdButton.setGravity(Gravity.CENTER);
                    transIdButton.setTextSize(18);
                    ServerHelper.scaleLayoutParams(displayMetrics, itemParams);
                    transIdButton.setPadding(0, 0, 10, 0);
                    transIdButton.setLayoutParams(itemParams);
                    row.addView(transIdButton);

                    Button memberIdButton = new Button(TransListActivity.this);
                    memberIdButton.setBackgroundResource(R.drawable.bds00li00);
                    memberIdButton.setText(memberId);
                    memberIdButton.setBackgroundColor(Color.WHITE);
                    itemParams = new LinearLayout.LayoutParams(700, 50);
                    itemParams.setMargins(0, 0, 0, 0);
                    memberIdButton.setGravity(Gravity.CENTER);
                    memberIdButton.setTextSize(18);
                    ServerHelper.scaleLayoutParams(displayMetrics, itemParams);
                    memberIdButton.setPadding(0, 0, 10, 0);
                    memberIdButton.setLayoutParams(itemParams);
                    row.addView(memberIdButton);

                    Button transTimeButton = new Button(TransListActivity.this);
                    transTimeButton.setBackgroundResource(R.drawable.bds00li00);
                    transTimeButton.setText(transTime);
                    transTimeButton.setBackgroundColor(Color.WHITE);
                    itemParams = new LinearLayout.LayoutParams(700, 50);
                    itemParams.setMargins(0, 0, 0, 0);
                    transTimeButton.setGravity(Gravity.CENTER);
                    transTimeButton.setTextSize(18);
                    ServerHelper.scaleLayoutParams(displayMetrics, itemParams);
                    transTimeButton.setPadding(0, 0, 10, 0);
                    transTimeButton.setLayoutParams(itemParams);
                    row.addView(transTimeButton);

                    // Rows are inserted at index i, so they fill itemList from the top in reply
                    // order.
                    itemList.addView(row, i);
                }
            }
        });
    }
}
