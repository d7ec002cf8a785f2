/*
 * Loads, saves and deletes one service's shift settings. Requests are written into
 * ServerHelper.buffer as key/value strings, and each reply starts with a command string. onCreate
 * registers for packets and sends get_shift_setting. onDataReceived copies each packet into the
 * local buffer and, depending on the command, fills the ten input fields or shows a message.
 * onClick checks the required fields before sending set_shift_setting, or sends
 * delete_shift_setting and closes. The member, business and item ids are read from static fields
 * of other activities at request time, as are this class's month, dayOfWeek and yearMonth.
 */
package com.telvovo;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.activity.BufferSteps;

import app.ui.ServerHelper;
import com.eshragh.MainActivity;
import com.haj_ziyarat.R;

import base.BaseActivity;
import network.Packet;
import network.PacketListener;

/**
 * Screen for the shift settings of one service on one day. It fetches the current values on open,
 * and lets the user save or delete them over the shared ServerHelper connection. packetOffset is
 * the running offset for both writing requests and reading replies.
 */
public class ShiftDefActivity extends BaseActivity implements PacketListener, View.OnClickListener
{
    public ImageButton 	back = null;
    public Button 			okay = null,
            cancel = null,
            delete = null;
    /**
     * Holds a copy of the latest packet. It is replaced only when too small and is otherwise
     * reused, so bytes past the current dataLen can be left over from an earlier packet.
     */
    public byte			buffer[] = null;
    public int				packetOffset;

    /**
     * These are not assigned in this class; whatever they hold at request time is sent as decimal
     * text under month_day and week_day, so month 5 is sent as "5".
     */
    public static int		month,
            dayOfWeek;
    /**
     * Sent under the yyyymm key in the fetch, save and delete requests alike.
     */
    public static String	yearMonth;


    @Override
    public final void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);

        setContentView (R.layout.activity_shift_def);
        back = (ImageButton) findViewById(R.id.btn_back);
        back.setOnClickListener (this);


        okay = (Button) findViewById(R.id.okay);
        okay.setOnClickListener (this);


        cancel = (Button) findViewById(R.id.cancel);
        cancel.setOnClickListener (this);


        delete = (Button) findViewById(R.id.delete);
        delete.setOnClickListener (this);

        // The listener is registered before the request at the end of onCreate is sent, so the
        // reply has a receiver.
        ServerHelper.connection.addListener(this);


        MainActivity.scaleLayoutTree (this,null);


        //send packet to fetch the current shift settings
        packetOffset = 2;

        // Each writeString call stores one string at the given offset and returns the offset where
        // the next string is written, so the calls must stay chained in this order. The request is
        // a flat run of key, value, key, value.
        packetOffset = ServerHelper.writeString (packetOffset, "service");
        packetOffset = ServerHelper.writeString (packetOffset, "get_shift_setting");
        packetOffset = ServerHelper.writeString (packetOffset, "idmember");
        packetOffset = ServerHelper.writeString (packetOffset, MainActivity.memberId);

        packetOffset = ServerHelper.writeString (packetOffset, "idbusiness");
        packetOffset = ServerHelper.writeString (packetOffset, ServicePageActivity.businessId);
        packetOffset = ServerHelper.writeString (packetOffset, "yyyymm");
        packetOffset = ServerHelper.writeString (packetOffset, yearMonth);
        packetOffset = ServerHelper.writeString (packetOffset, "iditem");
        packetOffset = ServerHelper.writeString (packetOffset, CalendarActivity.pendingServiceCode);
        packetOffset = ServerHelper.writeString (packetOffset, "month_day");
        packetOffset = ServerHelper.writeString (packetOffset, ""+month);
        packetOffset = ServerHelper.writeString (packetOffset, "week_day");
        packetOffset = ServerHelper.writeString (packetOffset, ""+dayOfWeek);

        ServerHelper.connection.addListener(this);
        // Sends ServerHelper.buffer up to packetOffset. The reply comes back later through
        // onDataReceived.
        ServerHelper.connection.send(packetOffset, ServerHelper.buffer);
    }

    @Override
    public final void onDataReceived (Packet packet, int dataLen)
    {
        // The buffer is grown with 10 spare bytes. For example, a 300-byte packet with a 200-byte
        // buffer gives a new 310-byte array, and a 150-byte packet then reuses it.
        if (buffer == null || buffer.length < dataLen)
        {
            buffer = null;
            buffer = new byte [dataLen + 10];
        }
        System.arraycopy (packet.data, 0, buffer, 0, dataLen);
        // Reading restarts at 0 for every packet. The command string comes first, and the fields
        // that follow depend on the command.
        packetOffset = 0;

        String cmd = ServerHelper.readString (packetOffset, buffer);
        // packetOffset now points at the first field after the command. The posted runnables read
        // buffer and packetOffset when they run, so they rely on both still holding this packet at
        // that moment.
        packetOffset = BufferSteps.offsetAfter(cmd, 1, packetOffset);

        if (cmd.equals ("msg"))
        {
            // Toasts and views are only touched inside runOnUiThread.
            runOnUiThread (new Runnable ()
            {
                @Override
                public void run ()
                {
                    String replyText = ServerHelper.readString (packetOffset, buffer);
                    packetOffset = BufferSteps.offsetAfter(replyText, 1, packetOffset);

                    Toast.makeText (ShiftDefActivity.this, replyText, Toast.LENGTH_LONG).show();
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

                    Toast.makeText (ShiftDefActivity.this, replyText, Toast.LENGTH_LONG).show();
                }
            });
            // onBackPressed runs right away on the calling thread, not inside the runnable, so the
            // screen starts closing while the message is still queued.
            onBackPressed();
        }
        else if (cmd.equals ("get_shift_setting"))
        {
            runOnUiThread (new Runnable ()
            {
                @Override
                public void run ()
                {
                    // The reply carries ten strings in a fixed order: service_time, gap_time,
                    // staff_count, reserve_price, then the start and end of shifts 1 to 3. Each
                    // string is read, the offset is moved past it, and it goes into its field, so
                    // the server's order must match this one.
                    EditText editText;
                    String replyText;
                    replyText = ServerHelper.readString (packetOffset, buffer);
                    packetOffset = BufferSteps.offsetAfter(replyText, 1, packetOffset);
                    editText = (EditText) findViewById(R.id.service_time);
                    editText.setText (replyText);

                    replyText = ServerHelper.readString (packetOffset, buffer);
                    packetOffset = BufferSteps.offsetAfter(replyText, 1, packetOffset);
                    editText = (EditText) findViewById(R.id.gap_time);
                    editText.setText (replyText);

                    replyText = ServerHelper.readString (packetOffset, buffer);
                    packetOffset = BufferSteps.offsetAfter(replyText, 1, packetOffset);
                    editText = (EditText) findViewById(R.id.staff_count);
                    editText.setText (replyText);

                    replyText = ServerHelper.readString (packetOffset, buffer);
                    packetOffset = BufferSteps.offsetAfter(replyText, 1, packetOffset);
                    editText = (EditText) findViewById(R.id.reserve_price);
                    editText.setText (replyText);

                    replyText = ServerHelper.readString (packetOffset, buffer);
                    packetOffset = BufferSteps.offsetAfter(replyText, 1, packetOffset);
                    editText = (EditText) findViewById(R.id.from_time1);
                    editText.setText (replyText);

                    replyText = ServerHelper.readString (packetOffset, buffer);
                    packetOffset = BufferSteps.offsetAfter(replyText, 1, packetOffset);
                    editText = (EditText) findViewById(R.id.to_time1);
                    editText.setText (replyText);

                    replyText = ServerHelper.readString (packetOffset, buffer);
                    packetOffset = BufferSteps.offsetAfter(replyText, 1, packetOffset);
                    editText = (EditText) findViewById(R.id.from_time2);
                    editText.setText (replyText);

                    replyText = ServerHelper.readString (packetOffset, buffer);
                    packetOffset = BufferSteps.offsetAfter(replyText, 1, packetOffset);
                    editText = (EditText) findViewById(R.id.to_time2);
                    editText.setText (replyText);

                    replyText = ServerHelper.readString (packetOffset, buffer);
                    packetOffset = BufferSteps.offsetAfter(replyText, 1, packetOffset);
                    editText = (EditText) findViewById(R.id.from_time3);
                    editText.setText (replyText);

                    replyText = ServerHelper.readString (packetOffset, buffer);
                    packetOffset = BufferSteps.offsetAfter(replyText, 1, packetOffset);
                    editText = (EditText) findViewById(R.id.to_time3);
                    editText.setText (replyText);
                }
            });
        }
    }

    @Override
    public final void onBackPressed ()
    {
        // Removing the listener stops the closed screen from handling later packets. super is not
        // called; finish alone closes it.
        ServerHelper.connection.removeListener (this);

        finish();
    }

    @Override
    public void onClick(View v)
    {
        EditText editText;

        // Back and cancel both close the screen without sending anything.
        if (v == back || v == cancel)
            onBackPressed();
        else if (v == okay)
        {
            // Five guards run in order, and the first that is true shows its message and returns
            // before anything is written, so a save attempt reports at most one problem.
            // reserve_price and the second and third shifts are not checked here.
            if (BufferSteps.p((EditText) findViewById(R.id.service_time), ""))
            {
                Toast.makeText (this, "اشکال در مقدار مدت ارائه خدمت", Toast.LENGTH_LONG).show();
                return;
            }
            else if (BufferSteps.p((EditText) findViewById(R.id.gap_time), ""))
            {
                Toast.makeText (this, "اشکال در مقدار فاصله زمانی بین وقت ها", Toast.LENGTH_LONG).show();
                return;
            }
            else if (BufferSteps.p((EditText) findViewById(R.id.staff_count), ""))
            {
                Toast.makeText (this, "اشکال در مقدار تعداد ارائه دهنده خدمت", Toast.LENGTH_LONG).show();
                return;
            }
            else if (BufferSteps.p((EditText) findViewById(R.id.from_time1), ""))
            {
                Toast.makeText (this, "اشکال در مقدار شروع شیف یک", Toast.LENGTH_LONG).show();
                return;
            }
            else if (BufferSteps.p((EditText) findViewById(R.id.to_time1), ""))
            {
                Toast.makeText (this, "اشکال در مقدار پایان شیف یک", Toast.LENGTH_LONG).show();
                return;
            }


            // The save request repeats the fetch keys, then adds each field's key followed by its
            // text written by writeText.
            packetOffset = 2;

            packetOffset = ServerHelper.writeString (packetOffset, "service");
            packetOffset = ServerHelper.writeString (packetOffset, "set_shift_setting");
            packetOffset = ServerHelper.writeString (packetOffset, "idmember");
            packetOffset = ServerHelper.writeString (packetOffset, MainActivity.memberId);
            packetOffset = ServerHelper.writeString (packetOffset, "idbusiness");
            packetOffset = ServerHelper.writeString (packetOffset, ServicePageActivity.businessId);
            packetOffset = ServerHelper.writeString (packetOffset, "yyyymm");
            packetOffset = ServerHelper.writeString (packetOffset, yearMonth);
            packetOffset = ServerHelper.writeString (packetOffset, "iditem");
            packetOffset = ServerHelper.writeString (packetOffset, CalendarActivity.pendingServiceCode);
            packetOffset = ServerHelper.writeString (packetOffset, "month_day");
            packetOffset = ServerHelper.writeString (packetOffset, ""+month);
            packetOffset = ServerHelper.writeString (packetOffset, "week_day");
            packetOffset = ServerHelper.writeString (packetOffset, ""+dayOfWeek);

            packetOffset = ServerHelper.writeString (packetOffset, "service_time");
            editText = (EditText) findViewById(R.id.service_time);
            packetOffset = BufferSteps.writeText(editText, packetOffset);

            packetOffset = ServerHelper.writeString (packetOffset, "gap_time");
            editText = (EditText) findViewById(R.id.gap_time);
            packetOffset = BufferSteps.writeText(editText, packetOffset);

            packetOffset = ServerHelper.writeString (packetOffset, "staff_count");
            editText = (EditText) findViewById(R.id.staff_count);
            packetOffset = BufferSteps.writeText(editText, packetOffset);

            packetOffset = ServerHelper.writeString (packetOffset, "reserve_price");
            editText = (EditText) findViewById(R.id.reserve_price);
            packetOffset = BufferSteps.writeText(editText, packetOffset);

            packetOffset = ServerHelper.writeString (packetOffset, "from_time1");
            editText = (EditText) findViewById(R.id.from_time1);
            packetOffset = BufferSteps.writeText(editText, packetOffset);

            packetOffset = ServerHelper.writeString (packetOffset, "to_time1");
            editText = (EditText) findViewById(R.id.to_time1);
            packetOffset = BufferSteps.writeText(editText, packetOffset);

            // Shift 2 is sent as a pair only when its start field is non-empty, and to_time2 is
            // then sent as typed, even if empty. A filled to_time2 with an empty from_time2 is
            // left out.
            if ( ! ((EditText) findViewById(R.id.from_time2)).getText().toString().equals (""))
            {
                packetOffset = ServerHelper.writeString (packetOffset, "from_time2");
                editText = (EditText) findViewById(R.id.from_time2);
                packetOffset = BufferSteps.writeText(editText, packetOffset);

                packetOffset = ServerHelper.writeString (packetOffset, "to_time2");
                editText = (EditText) findViewById(R.id.to_time2);
                packetOffset = BufferSteps.writeText(editText, packetOffset);
            }

            // Shift 3 follows the same rule as shift 2, keyed on from_time3.
            if ( ! ((EditText) findViewById(R.id.from_time3)).getText().toString().equals (""))
            {
                packetOffset = ServerHelper.writeString (packetOffset, "from_time3");
                editText = (EditText) findViewById(R.id.from_time3);
                packetOffset = BufferSteps.writeText(editText, packetOffset);

                packetOffset = ServerHelper.writeString (packetOffset, "to_time3");
                editText = (EditText) findViewById(R.id.to_time3);
                packetOffset = BufferSteps.writeText(editText, packetOffset);
            }

            // The screen stays open after saving and closes only if the reply is msg_back.
            ServerHelper.connection.send(packetOffset, ServerHelper.buffer);
        }
        else if (v == delete)
        {
            // The delete request carries only the member, business, yyyymm and item keys, without
            // month_day or week_day.
            packetOffset = 2;

            packetOffset = ServerHelper.writeString (packetOffset, "service");
            packetOffset = ServerHelper.writeString (packetOffset, "delete_shift_setting");
            packetOffset = ServerHelper.writeString (packetOffset, "idmember");
            packetOffset = ServerHelper.writeString (packetOffset, MainActivity.memberId);

            packetOffset = ServerHelper.writeString (packetOffset, "idbusiness");
            packetOffset = ServerHelper.writeString (packetOffset, ServicePageActivity.businessId);
            packetOffset = ServerHelper.writeString (packetOffset, "yyyymm");
            packetOffset = ServerHelper.writeString (packetOffset, yearMonth);
            packetOffset = ServerHelper.writeString (packetOffset, "iditem");
            packetOffset = ServerHelper.writeString (packetOffset, CalendarActivity.pendingServiceCode);

            ServerHelper.connection.send(packetOffset, ServerHelper.buffer);

            // The listener is removed and the screen finished right after sending, so any reply to
            // the delete is not handled by this screen.
            ServerHelper.connection.removeListener (this);

            finish();
        }
    }
}
