/*
 * Creates, edits or deletes one subject of a business for the day in
 * SubjectListActivity.subjectDate. The subject comes from SubjectListActivity.selectedSubjectId,
 * where "0" means a new subject; for any other id, onCreate sends get_subject_data to fill the
 * title field. okay sends set_subject_data with the date and title, and delete sends
 * delete_subject_data, both built on writeKeys. The screen closes on a msg_back reply or on
 * back/cancel, which also resets selectedSubjectId to "0".
 */
package com.telvovo;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.activity.BufferSteps;

import com.eshragh.MainActivity;
import com.haj_ziyarat.R;

import app.ui.ServerHelper;
import base.BaseActivity;

import network.Packet;
import network.PacketListener;

public class SubjectDefActivity extends BaseActivity implements View.OnClickListener, PacketListener
{
    public ImageButton 	back = null;
    public Button 			okay = null,
            cancel = null,
            delete = null;
    /** The end of the request being written into ServerHelper.buffer. */
    public int offset;

    @Override
    public final void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);

        setContentView (R.layout.activity_subject_def);

        back = (ImageButton) findViewById(R.id.btn_back);
        back.setOnClickListener (this);


        okay = (Button) findViewById(R.id.okay);
        okay.setOnClickListener (this);


        cancel = (Button) findViewById(R.id.cancel);
        cancel.setOnClickListener (this);


        delete = (Button) findViewById(R.id.delete);
        delete.setOnClickListener (this);


        MainActivity.scaleLayoutTree (this,null);


        // The listener is registered before the load request is sent, so its reply has a receiver.
        ServerHelper.connection.addListener(this);
        // A new subject has nothing to delete, so the delete button is hidden; a chosen one is loaded.
        if (SubjectListActivity.selectedSubjectId.equals ("0"))
            delete.setVisibility (View.GONE);
        else
        {
            writeKeys("get_subject_data");
            ServerHelper.connection.send(offset, ServerHelper.buffer);
        }
    }

    /** Writes a request's service and the subject's keys into ServerHelper.buffer, up to offset. */
    public final void writeKeys (String service)
    {
        offset = 2;
        offset = ServerHelper.writeString (offset, "service");
        offset = ServerHelper.writeString (offset, service);
        offset = ServerHelper.writeString (offset, "idmember");
        offset = ServerHelper.writeString (offset, MainActivity.memberId);
        offset = ServerHelper.writeString (offset, "idbusiness");
        offset = ServerHelper.writeString (offset, ServicePageActivity.businessId);
        offset = ServerHelper.writeString (offset, "idsubject");
        offset = ServerHelper.writeString (offset, SubjectListActivity.selectedSubjectId);
    }

    /** get_subject_data: the subject's title; msg: a message; msg_back: a message, then the screen closes. */
    @Override
    public final void onDataReceived (Packet packet, int length)
    {
        // Copies the first length bytes so the posted runnable reads its own array, not
        // packet.data.
        final byte[] data = java.util.Arrays.copyOf(packet.data, length);
        final String command = ServerHelper.readString(0, data);
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                // The value starts one byte past the command, so for msg it is at 3 + 1 = 4. It is
                // read for every command, even ones that ignore it.
                String text = ServerHelper.readString(command.length() + 1, data);
                if (command.equals("get_subject_data"))
                    ((EditText) findViewById(R.id.subject_title)).setText(text);
                else if (command.startsWith("msg"))
                    Toast.makeText(SubjectDefActivity.this, text, Toast.LENGTH_LONG).show();
                // msg_back also matched startsWith("msg") above, so its toast is shown before the
                // screen closes.
                if (command.equals("msg_back"))
                    onBackPressed();
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        if (v == back || v == cancel)
            onBackPressed();
        else if (v == okay)
        {

            // If the guard is true, a message is shown and nothing is sent.
            if (BufferSteps.p((EditText) findViewById(R.id.subject_title), ""))
            {
                Toast.makeText(this, "اشکال در مقدار عنوان موضوع", Toast.LENGTH_LONG).show();
                return;
            }
            // writeKeys restarts offset at 2, so the date and title are appended after the keys.
            writeKeys("set_subject_data");
            offset = ServerHelper.writeString (offset, "subject_date");
            offset = ServerHelper.writeString (offset, SubjectListActivity.subjectDate);
            offset = ServerHelper.writeString (offset, "title");
            offset = BufferSteps.writeText((EditText) findViewById(R.id.subject_title), offset);
            ServerHelper.connection.send(offset, ServerHelper.buffer);
        }
        else if (v == delete)
        {
            writeKeys("delete_subject_data");
            // The screen stays open after sending; it closes only if the reply is msg_back.
            ServerHelper.connection.send(offset, ServerHelper.buffer);
        }
    }

    @Override
    public final void onBackPressed ()
    {
        super.onBackPressed();
        ServerHelper.connection.removeListener(this);

        // Resetting to "0" makes the next SubjectDefActivity start count as a new subject unless a
        // list item sets an id first.
        SubjectListActivity.selectedSubjectId = "0";

        finish();
    }
}
