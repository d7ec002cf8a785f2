/*
 * Shows the subjects of one business for subjectDate as buttons and opens SubjectDefActivity to
 * add or edit one. requestList sends get_subject_list, and onDataReceived ignores any other
 * command and rebuilds the list from the reply. selectedSubjectId passes the choice to
 * SubjectDefActivity, and when that screen returns the list is requested again.
 */
package com.telvovo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.eshragh.MainActivity;
import com.haj_ziyarat.R;

import app.ui.ServerHelper;
import base.BaseActivity;

import network.Packet;
import network.PacketListener;

public class SubjectListActivity extends BaseActivity
        implements View.OnClickListener, PacketListener
{
    public ImageButton 	back = null;
    public Button 			add = null;
    public LinearLayout	itemList = null;

    /**
     * "0" means a new subject. SubjectDefActivity sets it back to "0" when it closes.
     */
    public static String	selectedSubjectId = "0";
    /**
     * Copied into the titletext field when the screen is created. It is not assigned in this
     * class.
     */
    public static String	titleText = "";
    /** The day (yyyy/mm/dd) whose subjects are listed, set by CalendarActivity. */
    public static String	subjectDate = "";

    @Override
    public final void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);

        setContentView (R.layout.activity_subject_list);


        back = (ImageButton) findViewById(R.id.btn_back);
        back.setOnClickListener (this);

        ((EditText) findViewById(R.id.titletext)).setText (titleText);

        add = (Button) findViewById(R.id.add_subject);
        add.setOnClickListener (this);

        itemList = (LinearLayout) findViewById(R.id.item_list);
        getResources().getColor(R.color.list_text_color);

        MainActivity.scaleLayoutTree (this, null);
        // The listener is registered before requestList sends, so the reply has a receiver.
        ServerHelper.connection.addListener(this);
        requestList();
    }

    /** Asks for the day's subjects. */
    public final void requestList ()
    {
        // Writing starts at offset 2, as in every request of these screens, and each writeString
        // returns where the next string goes.
        int offset = 2;
        offset = ServerHelper.writeString (offset, "service");
        offset = ServerHelper.writeString (offset, "get_subject_list");
        offset = ServerHelper.writeString (offset, "idmember");
        offset = ServerHelper.writeString (offset, MainActivity.memberId);
        offset = ServerHelper.writeString (offset, "idbusiness");
        offset = ServerHelper.writeString (offset, ServicePageActivity.businessId);
        offset = ServerHelper.writeString (offset, "subject_date");
        offset = ServerHelper.writeString (offset, subjectDate);
        ServerHelper.connection.send(offset, ServerHelper.buffer);
    }

    /** get_subject_list: B count, then (id, title) of each subject, one button each with its id as tag. */
    @Override
    public final void onDataReceived (Packet packet, int length)
    {
        final byte[] data = java.util.Arrays.copyOf(packet.data, length);
        // Only get_subject_list replies are handled; every other packet is dropped here.
        if (!ServerHelper.readString(0, data).equals("get_subject_list"))
            return;
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                // Clearing first makes a refreshed reply replace the list instead of adding to it.
                itemList.removeAllViews();
                // The count byte sits right after the command, at 16 + 1 = 17, and is masked to
                // 0–255. The first id starts at 18.
                int offset = "get_subject_list".length() + 1, count = data[offset++] & 0xFF;
                for (int i = 0; i < count; i++)
                {
                    String id = ServerHelper.readString(offset, data);
                    // Each string is followed by one separator byte, so the offset moves by its
                    // length plus 1.
                    offset += id.length() + 1;
                    String title = ServerHelper.readString(offset, data);
                    offset += title.length() + 1;
                    Button item = new Button(SubjectListActivity.this);
                    item.setText(title);
                    item.setTag(id);
                    item.setOnClickListener(SubjectListActivity.this);
                    itemList.addView(item);
                }
            }
        });
    }

    @Override
    public final void onActivityResult (int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return, whatever the request or result code, triggers a fresh list request.
        requestList();
    }
    @Override
    public void onClick(View v)
    {
        if (v == add)
        {
            Intent intent = new Intent (this, SubjectDefActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // With "0", SubjectDefActivity hides delete and loads nothing.
            selectedSubjectId = "0";

            startActivityForResult(intent, 1);
        }
        else if (v == back)
        {
            ServerHelper.connection.removeListener(this);
            finish();
        }
        else
        {
            Intent intent = new Intent (this, SubjectDefActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // The tag holds the subject id set when the button was built.
            selectedSubjectId = v.getTag().toString();
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public final void onBackPressed ()
    {
        super.onBackPressed();
        // Unregisters from the connection so the closed list no longer handles packets.
        ServerHelper.connection.removeListener(this);
        finish();
    }
}
