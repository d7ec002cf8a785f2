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

        ServerHelper.connection.addListener(this);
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

        String oId = ServerHelper.readString(0, buffer);
        cursor = BufferSteps.g(oId, 1, cursor);

        if(!oId.equals("get_trans_list"))
            return;

        final int count = buffer[cursor++];

        DisplayMetrics displayMetrics = BufferSteps.h(getWindowManager().getDefaultDisplay());
        int bottomMargin = (int)Math.ceil(displayMetrics.density * 25.0F);
        displayMetrics.heightPixels -= bottomMargin;

        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                Context context = getApplicationContext();

                for(int i = 0;i < count;i++) {
                    itemParams = new LinearLayout.LayoutParams(700, 150);
                    itemParams.setMargins(10, 10, 10, 0);
                    ServerHelper.scaleLayoutParams(displayMetrics, itemParams);
                    LinearLayout row = new LinearLayout(context);
                    row.setOrientation(LinearLayout.VERTICAL);
                    row.setLayoutParams(itemParams);

                    String str = ServerHelper.readString(cursor, buffer);
                    cursor = BufferSteps.g(str, 1, cursor);
                    String transId = "";
                    String memberId = "";
                    String transTime = "";
                    int p = str.indexOf(';');
                    if(p > 0) {
                        transId = str.substring(0, p);
                        str = str.substring(p + 1);
                    }
                    p = str.indexOf(';');
                    if(p > 0) {
                        memberId = str.substring(0, p);
                        str = str.substring(p + 1);
                    }
                    transTime = str;

                    Button button1 = new Button(TransListActivity.this);
                    button1.setBackgroundResource(R.drawable.bds00li00);
                    button1.setText(transId);
                    button1.setBackgroundColor(Color.WHITE);
                    itemParams = new LinearLayout.LayoutParams(700, 50);
                    itemParams.setMargins(0, 0, 0, 0);
                    button1.setGravity(Gravity.CENTER);
                    button1.setTextSize(18);
                    ServerHelper.scaleLayoutParams(displayMetrics, itemParams);
                    button1.setPadding(0, 0, 10, 0);
                    button1.setLayoutParams(itemParams);
                    row.addView(button1);

                    Button button2 = new Button(TransListActivity.this);
                    button2.setBackgroundResource(R.drawable.bds00li00);
                    button2.setText(memberId);
                    button2.setBackgroundColor(Color.WHITE);
                    itemParams = new LinearLayout.LayoutParams(700, 50);
                    itemParams.setMargins(0, 0, 0, 0);
                    button2.setGravity(Gravity.CENTER);
                    button2.setTextSize(18);
                    ServerHelper.scaleLayoutParams(displayMetrics, itemParams);
                    button2.setPadding(0, 0, 10, 0);
                    button2.setLayoutParams(itemParams);
                    row.addView(button2);

                    Button button3 = new Button(TransListActivity.this);
                    button3.setBackgroundResource(R.drawable.bds00li00);
                    button3.setText(transTime);
                    button3.setBackgroundColor(Color.WHITE);
                    itemParams = new LinearLayout.LayoutParams(700, 50);
                    itemParams.setMargins(0, 0, 0, 0);
                    button3.setGravity(Gravity.CENTER);
                    button3.setTextSize(18);
                    ServerHelper.scaleLayoutParams(displayMetrics, itemParams);
                    button3.setPadding(0, 0, 10, 0);
                    button3.setLayoutParams(itemParams);
                    row.addView(button3);

                    itemList.addView(row, i);
                }
            }
        });
    }
}
