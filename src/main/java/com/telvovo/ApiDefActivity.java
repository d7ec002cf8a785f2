/*
 * Form screen that adds, edits or deletes a web-service definition over the shared ServerHelper
 * connection rather than HTTP. Each request is written into ServerHelper.buffer as a chain of
 * strings from byte 2, alternating keys and values, and every write call returns the offset of the
 * next one. onCreate registers the screen as a packet listener and, when
 * ApiListActivity.selectedTag is set, asks for get_api_data and hides the field list until
 * onDataReceived fills it. OK sends add_api with every field and Delete sends delete_api; they set
 * ApiListActivity.mode to 1 and 2. Every path that finishes the activity removes the listener
 * first.
 */
package com.telvovo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.BufferSteps;

import com.eshragh.MainActivity;
import com.haj_ziyarat.R;

import network.Packet;
import network.PacketListener;

import app.ui.ServerHelper;

public class ApiDefActivity extends Activity implements PacketListener, View.OnClickListener {

    public ImageButton backButton = null;
    public Button deleteButton = null;
    public Button okayButton = null;
    public Button cancelButton = null;
    public TextView serviceTitle = null;
    public LinearLayout itemList = null;
    /**
     * onDataReceived copies each packet here before parsing; a length i above 4096 makes arraycopy
     * throw.
     */
    public byte[] buffer = new byte[4096];
    /**
     * Shared cursor: it is the write position in ServerHelper.buffer while a request is built, and
     * the read position in buffer while a reply is parsed.
     */
    public int readOffset;

    @Override
    public void onClick(View view) {
        // If BufferSteps.p is true for the title or the id, a toast is shown and the method
        // returns, so nothing is sent and the screen stays open.
        if (view == this.okayButton) {
            EditText editText = (EditText) findViewById(R.id.api_title);
            EditText apiIdEdit = (EditText) findViewById(R.id.api_id);
            String str = "";
            if (BufferSteps.p(editText, str)) {
                Toast.makeText(this, "اشکال در مقدار عنوان وب سرویس", Toast.LENGTH_LONG).show();
                return;
            }
            if (BufferSteps.p(apiIdEdit, str)) {
                Toast.makeText(this, "اشکال در مقدار نماه وب سرویس", Toast.LENGTH_LONG).show();
                return;
            }
            this.readOffset = 2;
            // Writing starts at byte 2, leaving bytes 0 and 1 ahead of the first key. Each call
            // takes the current offset and returns the offset just after the string it wrote.
            this.readOffset = ServerHelper.writeString(2, "service");
            this.readOffset = ServerHelper.writeString(this.readOffset, "add_api");
            this.readOffset = ServerHelper.writeString(this.readOffset, "idmember");
            this.readOffset = ServerHelper.writeString(this.readOffset, MainActivity.memberId);
            this.readOffset = ServerHelper.writeString(this.readOffset, "idbusiness");
            this.readOffset = ServerHelper.writeString(this.readOffset, MainActivity.fallbackValue);
            this.readOffset = ServerHelper.writeString(this.readOffset, "idapi");
            // idapi carries the selected tag, which is empty when the form was opened for a new
            // definition.
            this.readOffset = ServerHelper.writeString(this.readOffset, ApiListActivity.selectedTag);
            this.readOffset = ServerHelper.writeString(this.readOffset, "api_title");
            this.readOffset = BufferSteps.writeText(editText, this.readOffset);
            this.readOffset = ServerHelper.writeString(this.readOffset, "api_id");
            this.readOffset = BufferSteps.writeText(apiIdEdit, this.readOffset);
            this.readOffset = ServerHelper.writeString(this.readOffset, "api_extra");
            this.readOffset = BufferSteps.writeText((EditText) findViewById(R.id.api_extra), this.readOffset);
            this.readOffset = ServerHelper.writeString(this.readOffset, "method_type");
            // Spinner choices go through writeSelection, each call with a new StringBuilder and
            // the same empty string.
            this.readOffset = BufferSteps.writeSelection((Spinner) findViewById(R.id.spinner1), new StringBuilder(), str, this.readOffset);
            this.readOffset = ServerHelper.writeString(this.readOffset, "api_type");
            Spinner spinner = (Spinner) findViewById(R.id.spinner2);
            EditText urlEdit = (EditText) findViewById(R.id.url);
            EditText portEdit = (EditText) findViewById(R.id.port);
            EditText headerEdit = (EditText) findViewById(R.id.http_header);
            EditText actionEdit = (EditText) findViewById(R.id.action);
            EditText paramsEdit = (EditText) findViewById(R.id.params);
            EditText dataTagEdit = (EditText) findViewById(R.id.data_tag);
            EditText idItemsEdit = (EditText) findViewById(R.id.id_items);
            Spinner spinner2 = (Spinner) findViewById(R.id.spinner3);
            this.readOffset = BufferSteps.writeSelection(spinner, new StringBuilder(), str, this.readOffset);
            this.readOffset = ServerHelper.writeString(this.readOffset, "url");
            this.readOffset = BufferSteps.writeText(urlEdit, this.readOffset);
            this.readOffset = ServerHelper.writeString(this.readOffset, "port");
            this.readOffset = BufferSteps.writeText(portEdit, this.readOffset);
            this.readOffset = ServerHelper.writeString(this.readOffset, "header");
            this.readOffset = BufferSteps.writeText(headerEdit, this.readOffset);
            this.readOffset = ServerHelper.writeString(this.readOffset, "action");
            this.readOffset = BufferSteps.writeText(actionEdit, this.readOffset);
            this.readOffset = ServerHelper.writeString(this.readOffset, "params");
            this.readOffset = BufferSteps.writeText(paramsEdit, this.readOffset);
            this.readOffset = ServerHelper.writeString(this.readOffset, "data_tag");
            this.readOffset = BufferSteps.writeText(dataTagEdit, this.readOffset);
            this.readOffset = ServerHelper.writeString(this.readOffset, "id_items");
            this.readOffset = BufferSteps.writeText(idItemsEdit, this.readOffset);
            this.readOffset = ServerHelper.writeString(this.readOffset, "api_state");
            this.readOffset = BufferSteps.writeSelection(spinner2, new StringBuilder(), str, this.readOffset);
            // The final offset is passed to send as the number of bytes filled.
            ServerHelper.connection.send(this.readOffset, ServerHelper.buffer);
            // Removed before finish so no further packet reaches this screen.
            ServerHelper.connection.removeListener(this);
            // 1 is set after an add and 2 after a delete; back and cancel leave mode unchanged.
            ApiListActivity.mode = 1;
            try {
                Thread.sleep(1000);
            } catch (InterruptedException unused) {
            }
        } else {
            // Back and cancel skip any request and fall through to removeListener and finish.
            // Delete with no selected tag returns early, leaving the screen open and the listener
            // registered.
            if (view != this.backButton && view != this.cancelButton) {
                if (view != this.deleteButton || ApiListActivity.selectedTag.equals("")) {
                    return;
                }
                // delete_api names the row only by idtable, given the selected tag.
                this.readOffset = 2;
                this.readOffset = ServerHelper.writeString(this.readOffset, "service");
                this.readOffset = ServerHelper.writeString(this.readOffset, "delete_api");
                this.readOffset = ServerHelper.writeString(this.readOffset, "idtable");
                this.readOffset = ServerHelper.writeString(this.readOffset, ApiListActivity.selectedTag);
                ServerHelper.connection.send(this.readOffset, ServerHelper.buffer);
                ApiListActivity.mode = 2;
            }
            ServerHelper.connection.removeListener(this);
        }
        finish();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_api_def);
        this.backButton = (ImageButton) findViewById(R.id.btn_back);
        this.backButton.setOnClickListener(this);
        this.deleteButton = (Button) findViewById(R.id.delete);
        this.okayButton = (Button) findViewById(R.id.okay);
        this.cancelButton = (Button) findViewById(R.id.cancel);
        this.deleteButton.setOnClickListener(this);
        this.okayButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        this.itemList = (LinearLayout) findViewById(R.id.item_list);
        LinearLayout buttonList = (LinearLayout) findViewById(R.id.btn_list);
        this.serviceTitle = (TextView) findViewById(R.id.service_title);
        // Registered before get_api_data is sent, so its reply is delivered to this screen.
        ServerHelper.connection.addListener(this);
        // A non-empty tag means edit mode: the tag is shown in parentheses, the heading changes
        // and the stored values are requested.
        if (!ApiListActivity.selectedTag.equals("")) {
            ((EditText) findViewById(R.id.idapi)).setText("(" + ApiListActivity.selectedTag + ")");
            this.serviceTitle.setText("ویرایش وب سرویس");
            this.readOffset = 2;
            this.readOffset = ServerHelper.writeString(this.readOffset, "service");
            this.readOffset = ServerHelper.writeString(this.readOffset, "get_api_data");
            this.readOffset = ServerHelper.writeString(this.readOffset, "idtable");
            this.readOffset = ServerHelper.writeString(this.readOffset, ApiListActivity.selectedTag);
            // The offset after the last string is the byte count passed to send.
            ServerHelper.connection.send(this.readOffset, ServerHelper.buffer);
            // The list keeps its space but stays hidden until get_api_data is answered.
            this.itemList.setVisibility(View.INVISIBLE);
        }
        MainActivity.scaleLayoutTree(this, null);
    }

    @Override
    public final void onBackPressed() {
        ServerHelper.connection.removeListener(this);
        finish();
    }

    @Override
    public final void onDataReceived(Packet packet, int i) {
        // The packet's first i bytes are copied so the parse below reads from this activity's own
        // buffer.
        System.arraycopy(packet.data, 0, this.buffer, 0, i);
        this.readOffset = 0;
        String readString = ServerHelper.readString(0, this.buffer);
        // The first string names the reply's service; offsetAfter moves readOffset past it so the
        // field reads start at the next string.
        this.readOffset = BufferSteps.offsetAfter(readString, 1, 0);
        // Only get_api_data replies are handled; any other packet is copied and then ignored.
        if (readString.equals("get_api_data")) {
            // The fields must be read in the order the server writes them: title, id, one unshown
            // value, extra, the method and type spinners, url, port, header, action, params, data
            // tag, items and the state spinner. Each read moves readOffset, so a missing or extra
            // read shifts every later field.
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    ApiDefActivity.this.itemList.setVisibility(View.VISIBLE);
                    ApiDefActivity apiDefActivity = ApiDefActivity.this;
                    ((EditText) ApiDefActivity.this.findViewById(R.id.api_title)).setText(readStringValue(apiDefActivity));
                    ((EditText) ApiDefActivity.this.findViewById(R.id.api_id)).setText(readStringValue(apiDefActivity));
                    // this field is read but not shown
                    readStringValue(apiDefActivity);
                    ((EditText) ApiDefActivity.this.findViewById(R.id.api_extra)).setText(readStringValue(apiDefActivity));
                    // Spinner values are applied with selectPosition; the first two follow the
                    // method_type and api_type order used by add_api.
                    BufferSteps.selectPosition(readStringValue(apiDefActivity), (Spinner) ApiDefActivity.this.findViewById(R.id.spinner1));
                    BufferSteps.selectPosition(readStringValue(apiDefActivity), (Spinner) ApiDefActivity.this.findViewById(R.id.spinner2));
                    ((EditText) ApiDefActivity.this.findViewById(R.id.url)).setText(readStringValue(apiDefActivity));
                    ((EditText) ApiDefActivity.this.findViewById(R.id.port)).setText(readStringValue(apiDefActivity));
                    ((EditText) ApiDefActivity.this.findViewById(R.id.http_header)).setText(readStringValue(apiDefActivity));
                    ((EditText) ApiDefActivity.this.findViewById(R.id.action)).setText(readStringValue(apiDefActivity));
                    ((EditText) ApiDefActivity.this.findViewById(R.id.params)).setText(readStringValue(apiDefActivity));
                    ((EditText) ApiDefActivity.this.findViewById(R.id.data_tag)).setText(readStringValue(apiDefActivity));
                    ((EditText) ApiDefActivity.this.findViewById(R.id.id_items)).setText(readStringValue(apiDefActivity));
                    BufferSteps.selectPosition(readStringValue(apiDefActivity), (Spinner) ApiDefActivity.this.findViewById(R.id.spinner3));
                }

                // reads the string at the current offset and moves the offset past it
                private String readStringValue(ApiDefActivity apiDefActivity) {
                    // Reads from this activity's buffer at readOffset, then stores the offset just
                    // past that string so the next call reads the next one.
                    String value = ServerHelper.readString(apiDefActivity.readOffset, apiDefActivity.buffer);
                    apiDefActivity.readOffset = BufferSteps.offsetAfter(value, 1, apiDefActivity.readOffset);
                    return value;
                }
            });
        }
    }
}
