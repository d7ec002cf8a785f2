/*
 * Lists a day's shifts for one service as buttons and opens ReserveDefActivity for the one picked.
 * onCreate loads the business background picture, registers for packets and sends get_shift_list,
 * or get_admin_shift_list when listMode is not 0. onDataReceived copies each packet into buffer,
 * reads the command and, for get_shift_list, builds one button per returned string. A picked
 * button's tag becomes ReserveDefActivity.reserveTime; a get_reserve_data reply sets it from the
 * packet instead and closes this list. reserveDate, weekDay and listMode are static and are not
 * assigned in this class.
 */
package com.telvovo;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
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

public class ShiftListActivity extends BaseActivity
        implements PacketListener, View.OnClickListener
{
    public ImageButton 	back = null;
    public byte			buffer[] = null;
    public ImageView 		background = null;

    /**
     * reserveDate is sent in every list request. weekDay, which defaults to "0", is sent only when
     * listMode is 0.
     */
    public static String	reserveDate,
            weekDay = "0";
    public static int		listMode;

    /**
     * A fresh 600 by 135 params object is stored here for each button built.
     */
    public LinearLayout.LayoutParams 	itemParams = null;
    public int				packetOffset;
    public LinearLayout	itemList = null;
    /**
     * Read at the end of onCreate and applied to every list button.
     */
    public int				textColor = 0;

    @Override
    public final void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);

        setContentView (R.layout.activity_shift_list);

        background = (ImageView) findViewById(R.id.bg);

        back = (ImageButton) findViewById(R.id.btn_back);
        back.setOnClickListener (this);

        itemList = (LinearLayout) findViewById(R.id.item_list);


        // The picture path is the host string plus "/pics/business/b", the business id and ".png",
        // so business 7 gives .../pics/business/b7.png, with R.drawable.bg also passed.
        new ImageLoadTask (this, background, getString(R.string.host) + "/pics/business/", "b"+ ServicePageActivity.businessId+".png", R.drawable.bg);

        //request items list
        ServerHelper.connection.addListener(this);
        MainActivity.scaleLayoutTree (this, null);


        packetOffset = 2;
        packetOffset = ServerHelper.writeString (packetOffset, "service");
        // listMode 0 asks for get_shift_list; any other value asks for get_admin_shift_list.
        packetOffset = ServerHelper.writeString (packetOffset, (listMode == 0) ? "get_shift_list" : "get_admin_shift_list");
        packetOffset = ServerHelper.writeString (packetOffset, "idmember");
        packetOffset = ServerHelper.writeString (packetOffset, MainActivity.memberId);
        packetOffset = ServerHelper.writeString (packetOffset, "idbusiness");
        packetOffset = ServerHelper.writeString(packetOffset, ServicePageActivity.businessId);
        packetOffset = ServerHelper.writeString(packetOffset, "iditem");
        packetOffset = ServerHelper.writeString (packetOffset, CalendarActivity.pendingServiceCode);
        packetOffset = ServerHelper.writeString (packetOffset, "reserve_date");
        packetOffset = ServerHelper.writeString (packetOffset, reserveDate);
        if (listMode == 0)
        {
            packetOffset = ServerHelper.writeString(packetOffset, "week_day");
            packetOffset = ServerHelper.writeString(packetOffset, weekDay);
        }

        ServerHelper.connection.addListener(this);
        ServerHelper.connection.send(packetOffset, ServerHelper.buffer);


        textColor = getResources().getColor(R.color.list_text_color);
    }

    @Override
    public final void onDataReceived (Packet packet, int dataLen)
    {
        getWindowManager().getDefaultDisplay();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager ().getDefaultDisplay ().getMetrics (displaymetrics);
        // Height is forced to a 1280:720 ratio of the width before scaling the buttons. For
        // example, a width of 1080 gives 1080 * 1280 / 720 = 1920.
        displaymetrics.heightPixels = displaymetrics.widthPixels*1280 / 720;

        // The buffer is grown with 10 spare bytes only when too small, and is otherwise reused as
        // in the other screens.
        if (buffer == null || buffer.length < dataLen)
        {
            buffer = null;
            buffer = new byte [dataLen + 10];
        }
        System.arraycopy (packet.data, 0, buffer, 0, dataLen);
        packetOffset = 0;

        final String cmd = ServerHelper.readString (packetOffset, buffer);
        packetOffset = BufferSteps.offsetAfter(cmd, 1, packetOffset);

        if (cmd.equals ("msg"))
        {
            runOnUiThread (new Runnable ()
            {
                @Override
                public void run ()
                {
                    String replyText = ServerHelper.readString (packetOffset, buffer);
                    packetOffset = BufferSteps.offsetAfter(replyText, 1, packetOffset);

                    Toast.makeText (ShiftListActivity.this, replyText, Toast.LENGTH_LONG).show();
                }
            });
        }
        else if (cmd.equals ("msg_back"))
        {
            runOnUiThread (new Runnable ()
            {
                @Override
                public void run ()
                {
                    String replyText = ServerHelper.readString (packetOffset, buffer);
                    packetOffset = BufferSteps.offsetAfter(replyText, 1, packetOffset);

                    Toast.makeText (ShiftListActivity.this, replyText, Toast.LENGTH_LONG).show();
                }
            });
            onBackPressed();
        }
        else if (cmd.equals ("get_reserve_data"))
        {
            // This branch runs on the calling thread, not through runOnUiThread. reserveTime is
            // read from the packet here, ReserveDefActivity is started, and this list closes at
            // once.
            Intent intent = new Intent (this, ReserveDefActivity.class);
            intent.setFlags (Intent.FLAG_ACTIVITY_NO_ANIMATION);
            ReserveDefActivity.reserveTime = ServerHelper.readString (packetOffset, buffer);
            packetOffset = BufferSteps.offsetAfter(ReserveDefActivity.reserveTime, 1, packetOffset);
            startActivityForResult (intent, 1);
            onBackPressed();
        }
        else if (cmd.equals ("get_shift_list"))
        {
            runOnUiThread (new Runnable ()
            {
                @Override
                public void run ()
                {
                    String str;
                    // A single count byte is masked to 0–255, so a stored byte of -1 means 255
                    // items. Each item is one string after it.
                    int len = buffer[packetOffset++]&0xFF, i;
                    for (i = 0; i < len; i++)
                    {
                        str = ServerHelper.readString (packetOffset, buffer);
                        packetOffset = BufferSteps.offsetAfter(str, 1, packetOffset);

                        Button b = new Button(ShiftListActivity.this);
                        b.setBackgroundResource(0);
                        // The item background path is the host string plus "/drawable/item_", the
                        // business id and ".png", for example item_7.png for business 7.
                        new ImageLoadTask (ShiftListActivity.this, b, getString(R.string.host) + "/drawable/item_", ServicePageActivity.businessId+".png", R.drawable.list_item);
                        itemParams = new LinearLayout.LayoutParams(600, 135);
                        itemParams.setMargins(0, 0, 0, 0);
                        b.setGravity(Gravity.CENTER);
                        b.setTextSize(18f);
                        b.setPadding(50, 0, 40, 0);
                        b.setLayoutParams(itemParams);
                        b.setSingleLine(false);
                        b.setLines(2);
                        b.setMaxLines(2);
                        b.setText(str);
                        // Any string containing '*' is shown in bold.
                        if (str.indexOf('*') >= 0)
                        {
                            b.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                            b.setTextSize(18f);
                        }
                        // Buttons only get a click listener in listMode 0 and when the text is not
                        // exactly "****". Other buttons are display-only.
                        if (listMode == 0 && ! str.equals("****"))
                            b.setOnClickListener(ShiftListActivity.this);
                        // The id is the list index. The tag keeps the shown text, which onClick
                        // passes on as reserveTime.
                        b.setId(i);
                        b.setTag(str);
                        b.setTextColor(textColor);
                        // Each button is scaled against the width and the derived height computed
                        // above.
                        MainActivity.scaleView(b, displaymetrics.widthPixels, displaymetrics.heightPixels, 0);
                        itemList.addView(b);
                    }
                }
            });
        }
    }
    @Override
    public void onClick(View v)
    {
        if (v == back)
        {
            ServerHelper.connection.removeListener (this);
            finish();
        }
        else
        {
            // Every view other than back that reaches here is an item button. The listener is
            // removed before ReserveDefActivity starts, so this list stops handling packets while
            // that screen is open.
            Intent intent = new Intent (this, ReserveDefActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            ReserveDefActivity.reserveTime = v.getTag().toString();
            ServerHelper.connection.removeListener (this);
            startActivityForResult(intent, 1);
        }
    }
    @Override
    public final void onActivityResult (int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from both ReserveDefActivity launches. On return, the list closes
        // itself only for the listMode value tested here.
        switch(requestCode)
        {
            case 1: if (listMode == 123)
                onBackPressed();
                break;
        }
    }

    @Override
    public final void onBackPressed ()
    {
        // Unregisters from the connection and finishes without calling super.
        ServerHelper.connection.removeListener (this);
        finish();
    }
}
