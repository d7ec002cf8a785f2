/*
 * Lets a member create, edit or delete a business record held on a server, all through the shared
 * ServerHelper connection. When BussinesListActivity.selectedTag is set, onCreate asks the server
 * for that record and onDataReceived fills the form from the reply on the UI thread. The okay
 * button validates the form, then sends it as an add_business request. The delete button sends
 * delete_business after a confirmation dialog. Both set BussinesListActivity.pendingAction and
 * close the screen. The activity registers itself as a packet listener in onCreate, and every exit
 * path removes it again.
 */
package com.telvovo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.BufferSteps;

import app.ui.ServerHelper;
import network.Packet;
import network.PacketListener;
import com.eshragh.MainActivity;
import com.google.android.material.navigation.NavigationView;
import com.haj_ziyarat.R;

/**
 * Acts as both the packet listener and the click listener for every control on the form, so
 * onClick tells the source apart by comparing view references.
 */
public class BussinesDefActivity extends Activity implements NavigationView.OnNavigationItemSelectedListener, PacketListener, View.OnClickListener {
    /**
     * A single cursor shared by packet building (into ServerHelper.buffer) and packet reading
     * (from buffer). It is reset before each use.
     */
    public int offset;
    /**
     * Its checked state decides whether the four delivery views are shown. An incoming record with
     * a non-empty delivery cost also checks it.
     */
    public CheckBox deliveryCheckBox = null;
    public ImageButton backButton = null;
    /**
     * Hidden while an edit request is waiting for its reply, and shown again when the reply
     * arrives.
     */
    public LinearLayout itemList = null;
    public Button deleteButton = null;
    public Button okayButton = null;
    public Button cancelButton = null;
    public TextView serviceTitle = null;

    /**
     * Holds a copy of the last get_business_data reply so it can be read on the UI thread. It is
     * separate from ServerHelper.buffer, which carries outgoing requests. It starts at 4096 bytes
     * and is replaced by a larger array when a reply needs more room.
     */
    public byte [] buffer = new byte [4096];

    @Override
    public void onClick(View v) {
        // A click from a view that matches none of the branches below, such as delete while adding
        // a new business, does nothing.
        if (v == deliveryCheckBox)
        {
            // The same four views are also made visible in onDataReceived, so the two lists must
            // be kept in step.
            if (deliveryCheckBox.isChecked()) {
                findViewById(R.id.delivery_state).setVisibility(View.VISIBLE);
                findViewById(R.id.delivery_cost).setVisibility(View.VISIBLE);
                findViewById(R.id.delivery_state_title).setVisibility(View.VISIBLE);
                findViewById(R.id.delivery_cost_title).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.delivery_state).setVisibility(View.GONE);
                findViewById(R.id.delivery_cost).setVisibility(View.GONE);
                findViewById(R.id.delivery_state_title).setVisibility(View.GONE);
                findViewById(R.id.delivery_cost_title).setVisibility(View.GONE);
            }
        } else if (v == okayButton)
        {
            EditText businessTitle = (EditText) findViewById(R.id.business_title);
            Spinner folderList = (Spinner) findViewById(R.id.folder_list);
            Spinner subjectSpinner = (Spinner) findViewById(R.id.spinner1);
            EditText businessDesc = (EditText) findViewById(R.id.business_desc);
            Spinner domainList = (Spinner) findViewById(R.id.spinner2);
            EditText mobile = (EditText) findViewById(R.id.owner_mobile);
            EditText deliveryState = (EditText) findViewById(R.id.delivery_state);
            EditText deliveryCost = (EditText) findViewById(R.id.delivery_cost);
            EditText serviceCode = (EditText) findViewById(R.id.service_code);
            EditText splashCode = (EditText) findViewById(R.id.splash_scode);
            EditText regId = (EditText) findViewById(R.id.reg_idservice);
            EditText uiVer = (EditText) findViewById(R.id.ui_ver);
            EditText titleHeight = (EditText) findViewById(R.id.title_height);
            EditText titleRow = (EditText) findViewById(R.id.title_row);
            EditText bgColor = (EditText) findViewById(R.id.bg_color);
            EditText serviceTitleColor = (EditText) findViewById(R.id.service_title_color);
            EditText titleFieldColor = (EditText) findViewById(R.id.title_field_color);
            EditText fieldNameColor = (EditText) findViewById(R.id.field_name_color);
            EditText iconTextColor = (EditText) findViewById(R.id.icon_text_color);
            EditText btnTextColor = (EditText) findViewById(R.id.btn_text_color);
            EditText listTextColor = (EditText) findViewById(R.id.list_text_color);
            EditText editTextColor = (EditText) findViewById(R.id.edit_text_color);
            EditText hintTextColor = (EditText) findViewById(R.id.hint_text_color);
            Spinner actionState = (Spinner) findViewById(R.id.spinner3);

            // An empty string means every check passed. Any other value is the message shown to
            // the user.
            String warningText = "";

            // The else-if chain stops at the first failing check, so only one warning is shown at
            // a time, in the order listed.
            if (BufferSteps.p(businessTitle, ""))
            {
                warningText = "اشکال در مقدار عنوان کسب و کار";
            } else if (!BussinesListActivity.selectedTag.equals("") && folderList.getSelectedItemPosition() < 1) {
                warningText = "اشکال در مقدار پوشه سرویس ها";
            } else if (BufferSteps.p(businessDesc, "")) {
                warningText = "اشکال در کلیدواژه های جستجو";
            } else if (bgColor.getText().toString().length() != 7) {
                warningText = "اشکال در مقدار رنگ پس زمینه";
            } else if (serviceTitleColor.getText().toString().length() != 7) {
                warningText = "اشکال در مقدار رنگ عنوان سرویس";
            } else if (titleFieldColor.getText().toString().length() != 7) {
                warningText = "اشکال در مقدار رنگ فیلد عنوان";
            } else if (fieldNameColor.getText().toString().length() != 7) {
                warningText = "اشکال در مقدار رنگ نام فیلد";
            } else if (iconTextColor.getText().toString().length() != 7) {
                warningText = "اشکال در مقدار رنگ متن آیکون";
            } else if (btnTextColor.getText().toString().length() != 7) {
                warningText = "اشکال در مقدار رنگ متن دکمه فرمان";
            } else if (listTextColor.getText().toString().length() != 7) {
                warningText = "اشکال در مقدار رنگ متن فهرست";
            } else if (editTextColor.getText().toString().length() != 7) {
                warningText = "اشکال در مقدار رنگ متن ویرایش";
            } else if (hintTextColor.getText().toString().length() != 7) {
                warningText = "اشکال در مقدار رنگ متن توضیحات";
            }
            if (warningText.equals("")) {
                // Writing starts at 2 so the first two bytes stay free for the header filled in
                // after the payload.
                offset = 2;
                // The payload is a service name, an action name, then alternating key and value
                // strings. Each write returns the next free offset, which is fed into the
                // following write.
                offset = ServerHelper.writeString(offset, "service");
                offset = ServerHelper.writeString(offset, "add_business");
                offset = ServerHelper.writeString(offset, "idmember");
                offset = ServerHelper.writeString(offset, MainActivity.memberId);
                offset = ServerHelper.writeString(offset, "idbusiness");
                // Empty when adding a new business, or the id of the record being edited.
                offset = ServerHelper.writeString(offset, BussinesListActivity.selectedTag);
                offset = ServerHelper.writeString(offset, "business_title");
                offset = BufferSteps.writeText(businessTitle, offset);
                offset = ServerHelper.writeString(offset, "idfolder");
                // businessIds is read by the folder spinner's position, so it must stay in the
                // same order as businessNames, which fills that spinner. For example, position 2
                // sends businessIds.get(2).
                offset = ServerHelper.writeString(offset, (String) BussinesListActivity.businessIds.get(folderList.getSelectedItemPosition()));
                offset = ServerHelper.writeString(offset, "action_subject");
                offset = BufferSteps.writeSelection(subjectSpinner, new StringBuilder(), "", offset);
                offset = ServerHelper.writeString(offset, "business_desc");
                offset = BufferSteps.writeText(businessDesc, offset);
                offset = ServerHelper.writeString(offset, "action_domain");
                offset = BufferSteps.writeSelection(domainList, new StringBuilder(), "", offset);
                offset = ServerHelper.writeString(offset, "owner_mobile");
                offset = BufferSteps.writeText(mobile, offset);
                offset = ServerHelper.writeString(offset, "delivery_state");
                offset = BufferSteps.writeText(deliveryState, offset);
                offset = ServerHelper.writeString(offset, "delivery_cost");
                offset = BufferSteps.writeText(deliveryCost, offset);
                offset = ServerHelper.writeString(offset, "service_code");
                offset = BufferSteps.writeText(serviceCode, offset);
                offset = ServerHelper.writeString(offset, "splash_scode");
                offset = BufferSteps.writeText(splashCode, offset);
                offset = ServerHelper.writeString(offset, "reg_idservice");
                offset = BufferSteps.writeText(regId, offset);
                offset = ServerHelper.writeString(offset, "ui_ver");
                offset = BufferSteps.writeText(uiVer, offset);
                offset = ServerHelper.writeString(offset, "title_height");
                offset = BufferSteps.writeText(titleHeight, offset);
                offset = ServerHelper.writeString(offset, "title_row");
                offset = BufferSteps.writeText(titleRow, offset);
                offset = ServerHelper.writeString(offset, "bg_color");
                offset = BufferSteps.writeText(bgColor, offset);
                offset = ServerHelper.writeString(offset, "service_title_color");
                offset = BufferSteps.writeText(serviceTitleColor, offset);
                offset = ServerHelper.writeString(offset, "title_field_color");
                offset = BufferSteps.writeText(titleFieldColor, offset);
                offset = ServerHelper.writeString(offset, "field_name_color");
                offset = BufferSteps.writeText(fieldNameColor, offset);
                offset = ServerHelper.writeString(offset, "icon_text_color");
                offset = BufferSteps.writeText(iconTextColor, offset);
                offset = ServerHelper.writeString(offset, "btn_text_color");
                offset = BufferSteps.writeText(btnTextColor, offset);
                offset = ServerHelper.writeString(offset, "list_text_color");
                offset = BufferSteps.writeText(listTextColor, offset);
                offset = ServerHelper.writeString(offset, "edit_text_color");
                offset = BufferSteps.writeText(editTextColor, offset);
                offset = ServerHelper.writeString(offset, "hint_text_color");
                offset = BufferSteps.writeText(hintTextColor, offset);
                offset = ServerHelper.writeString(offset, "action_state");
                offset = BufferSteps.writeSelection(actionState, new StringBuilder(), "", offset);

                // two-byte header: payload length after the header
                ServerHelper.buffer[1] = (byte) (offset - 2);
                ServerHelper.buffer[0] = 0;
                ServerHelper.connection.send(offset, ServerHelper.buffer);
                // The listener is removed before closing so no later packet reaches this finishing
                // activity.
                ServerHelper.connection.removeListener(this);
                // pendingAction is 1 after an add or edit, 2 after a delete and 0 after a
                // cancelled delete.
                BussinesListActivity.pendingAction = 1;
                try {
                    // Pauses the calling thread for one second before closing. An interruption
                    // just ends the pause early.
                    Thread.sleep(1000);
                } catch (InterruptedException ie) {
                }
                finish();

            } else
                Toast.makeText(this, warningText, Toast.LENGTH_LONG).show();
        } else if ((v == backButton)||(v == cancelButton))
        {
            // Cancel and the back image button leave without sending anything.
            ServerHelper.connection.removeListener(this);
            finish();
        } else if ((v == deleteButton)&&(!BussinesListActivity.selectedTag.equals("")))
        {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

            dialogBuilder.setTitle("حذف کسب و کار");
            dialogBuilder.setMessage("مایل به حذف این مولفه هستید؟");

            // The request is built only if the user confirms, and it reuses the same offset field
            // and ServerHelper.buffer as the other requests.
            dialogBuilder.setPositiveButton("بله", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    offset = 2;
                    offset = ServerHelper.writeString(offset, "service");
                    offset = ServerHelper.writeString(offset, "delete_business");
                    offset = ServerHelper.writeString(offset, "idtable");
                    offset = ServerHelper.writeString(offset, BussinesListActivity.selectedTag);
                    ServerHelper.connection.send(offset, ServerHelper.buffer);
                    // Set before the activity finishes so the value is in place as the screen
                    // closes.
                    BussinesListActivity.pendingAction = 2;
                    ServerHelper.connection.removeListener(BussinesDefActivity.this);
                    finish();
                    dialog.dismiss();
                }
            });

            // On "no", CancelListener resets pendingAction to 0 and dismisses the dialog.
            dialogBuilder.setNegativeButton("خیر", new CancelListener());

            AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.show();

        }
    }

    @Override
    public void onDataReceived(final Packet packet, final int dataLength) {

        // Drops packets that have no data, a negative length, or a length larger than their data
        // array. The bounds check keeps the arraycopy below within packet.data.
        if (packet.data == null || dataLength < 0 || dataLength > packet.data.length) {
            return;
        }
        // Grows the buffer when a packet is larger than it, for example 5000 bytes against the initial
        // 4096.
        if (dataLength > buffer.length) {
            buffer = new byte [dataLength];
        }
        // The code is read straight from packet.data at offset 0, before any copy. Replies with
        // any other code are ignored.
        final String packetCode = ServerHelper.readString(0, packet.data);

        if (packetCode.equals("get_business_data"))
        {
            // The packet is copied and read on the UI thread, so a later packet cannot overwrite
            // it before it is read.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only dataLength bytes are copied, so bytes past them keep values from an
                    // earlier packet. The cursor moves past the packet code first.
                    System.arraycopy(packet.data, 0, buffer, 0, dataLength);
                    offset = BufferSteps.offsetAfter(packetCode, 1, 0);

                    // Reveals the form that onCreate hid while waiting for this reply.
                    itemList.setVisibility(View.VISIBLE);

                    // The reply carries values only, with no keys, in fixed positions. The read
                    // order below must match the server's order. After business_code, it follows
                    // the key order of the add_business request from business_title through
                    // action_state.
                    String str = ServerHelper.readString(offset, buffer);
                    offset = BufferSteps.offsetAfter(str, 1, offset);
                    ((EditText) findViewById(R.id.business_code)).setText(str);
                    str = ServerHelper.readString(offset, buffer);
                    offset = BufferSteps.offsetAfter(str, 1, offset);
                    ((EditText) findViewById(R.id.business_title)).setText(str);
                    str = ServerHelper.readString(offset, buffer);
                    offset = BufferSteps.offsetAfter(str, 1, offset);
                    Spinner folderListSpinner = (Spinner) findViewById(R.id.folder_list);

                    // "0" means no folder, and an empty id list means the spinner has nothing to
                    // match. In either case the spinner's selection is left as it is.
                    if ((!str.equals("0")) && (BussinesListActivity.businessIds.size() > 0))
                    {
                        int pos = BussinesListActivity.businessIds.indexOf(str);
                        folderListSpinner.setSelection(pos);
                    }


                    str = ServerHelper.readString(offset, buffer);
                    offset = BufferSteps.offsetAfter(str, 1, offset);
                    Spinner subjectSpinner = (Spinner) findViewById(R.id.spinner1);
                    // Spinner fields arrive as text and are matched to a spinner position by
                    // BufferSteps.selectPosition, as are the domain and state fields below.
                    BufferSteps.selectPosition(str, subjectSpinner);
                    str = ServerHelper.readString(offset, buffer);
                    offset = BufferSteps.offsetAfter(str, 1, offset);
                    ((EditText) findViewById(R.id.business_desc)).setText(str);
                    str = ServerHelper.readString(offset, buffer);
                    offset = BufferSteps.offsetAfter(str, 1, offset);
                    Spinner domainSpinner = (Spinner) findViewById(R.id.spinner2);
                    BufferSteps.selectPosition(str, domainSpinner);
                    str = ServerHelper.readString(offset, buffer);
                    offset = BufferSteps.offsetAfter(str, 1, offset);
                    ((EditText) findViewById(R.id.owner_mobile)).setText(str);
                    str = ServerHelper.readString(offset, buffer);
                    offset = BufferSteps.offsetAfter(str, 1, offset);
                    ((EditText) findViewById(R.id.delivery_state)).setText(str);
                    str = ServerHelper.readString(offset, buffer);
                    offset = BufferSteps.offsetAfter(str, 1, offset);
                    ((EditText) findViewById(R.id.delivery_cost)).setText(str);
                    // A non-empty delivery cost turns the delivery section on. An empty cost
                    // leaves the checkbox and the views as they already were.
                    if (str.length() > 0) {
                        deliveryCheckBox.setChecked(true);
                        findViewById(R.id.delivery_state).setVisibility(View.VISIBLE);
                        findViewById(R.id.delivery_cost).setVisibility(View.VISIBLE);
                        findViewById(R.id.delivery_state_title).setVisibility(View.VISIBLE);
                        findViewById(R.id.delivery_cost_title).setVisibility(View.VISIBLE);
                    }
                    str = ServerHelper.readString(offset, buffer);
                    offset = BufferSteps.offsetAfter(str, 1, offset);
                    ((EditText) findViewById(R.id.service_code)).setText(str);
                    str = ServerHelper.readString(offset, buffer);
                    offset = BufferSteps.offsetAfter(str, 1, offset);
                    ((EditText) findViewById(R.id.splash_scode)).setText(str);
                    str = ServerHelper.readString(offset, buffer);
                    offset = BufferSteps.offsetAfter(str, 1, offset);
                    ((EditText) findViewById(R.id.reg_idservice)).setText(str);
                    str = ServerHelper.readString(offset, buffer);
                    offset = BufferSteps.offsetAfter(str, 1, offset);
                    ((EditText) findViewById(R.id.ui_ver)).setText(str);
                    str = ServerHelper.readString(offset, buffer);
                    offset = BufferSteps.offsetAfter(str, 1, offset);
                    ((EditText) findViewById(R.id.title_height)).setText(str);
                    str = ServerHelper.readString(offset, buffer);
                    offset = BufferSteps.offsetAfter(str, 1, offset);
                    ((EditText) findViewById(R.id.title_row)).setText(str);
                    str = ServerHelper.readString(offset, buffer);
                    offset = BufferSteps.offsetAfter(str, 1, offset);
                    ((EditText) findViewById(R.id.bg_color)).setText(str);
                    str = ServerHelper.readString(offset, buffer);
                    offset = BufferSteps.offsetAfter(str, 1, offset);
                    ((EditText) findViewById(R.id.service_title_color)).setText(str);
                    str = ServerHelper.readString(offset, buffer);
                    offset = BufferSteps.offsetAfter(str, 1, offset);
                    ((EditText) findViewById(R.id.title_field_color)).setText(str);
                    str = ServerHelper.readString(offset, buffer);
                    offset = BufferSteps.offsetAfter(str, 1, offset);
                    ((EditText) findViewById(R.id.field_name_color)).setText(str);
                    str = ServerHelper.readString(offset, buffer);
                    offset = BufferSteps.offsetAfter(str, 1, offset);
                    ((EditText) findViewById(R.id.icon_text_color)).setText(str);
                    str = ServerHelper.readString(offset, buffer);
                    offset = BufferSteps.offsetAfter(str, 1, offset);
                    ((EditText) findViewById(R.id.btn_text_color)).setText(str);
                    str = ServerHelper.readString(offset, buffer);
                    offset = BufferSteps.offsetAfter(str, 1, offset);
                    ((EditText) findViewById(R.id.list_text_color)).setText(str);
                    str = ServerHelper.readString(offset, buffer);
                    offset = BufferSteps.offsetAfter(str, 1, offset);
                    ((EditText) findViewById(R.id.edit_text_color)).setText(str);
                    str = ServerHelper.readString(offset, buffer);
                    offset = BufferSteps.offsetAfter(str, 1, offset);
                    ((EditText) findViewById(R.id.hint_text_color)).setText(str);

                    // action_state is the last field, so nothing after it in buffer is read.
                    str = ServerHelper.readString(offset, buffer);
                    offset = BufferSteps.offsetAfter(str, 1, offset);
                    Spinner stateSpinner = (Spinner) findViewById(R.id.spinner3);
                    BufferSteps.selectPosition(str, stateSpinner);

                }});
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Consumes every navigation selection without acting on it.
        return true;
    }

    @Override
    public void onBackPressed() {
        // The system back action unregisters and finishes here without calling the superclass.
        ServerHelper.connection.removeListener(this);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Removal here also covers closes that go through none of the buttons or the back action.
        ServerHelper.connection.removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Views must be looked up after setContentView, because findViewById returns views from
        // that layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bussines_def);
        backButton = (ImageButton) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        deleteButton = (Button) findViewById(R.id.delete);
        okayButton = (Button) findViewById(R.id.okay);
        cancelButton = (Button) findViewById(R.id.cancel);
        deleteButton.setOnClickListener(this);
        okayButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        deliveryCheckBox = (CheckBox) findViewById(R.id.delivery_option);
        deliveryCheckBox.setOnClickListener(this);
        itemList = (LinearLayout) findViewById(R.id.item_list);
        MainActivity.scaleLayoutTree(this,null);
        serviceTitle = (TextView) findViewById(R.id.service_title);

        Spinner bussinesTypes = findViewById(R.id.spinner1);
        // Both spinners are filled from fixed string arrays, so positions in these arrays are what
        // selectPosition and writeSelection work with.
        ArrayAdapter<String> bussinesTypesAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, getResources().getStringArray(R.array.business_arrays));
        bussinesTypes.setAdapter(bussinesTypesAdapter);

        Spinner bussinesDomain = findViewById(R.id.spinner2);
        ArrayAdapter<String> bussinesDomainAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, getResources().getStringArray(R.array.business_domain_arrays));
        bussinesDomain.setAdapter(bussinesDomainAdapter);

        Spinner folderList = findViewById(R.id.folder_list);
        // Folder names come from BussinesListActivity.businessNames. Their positions line up with
        // businessIds, which the okay branch reads by spinner position.
        ArrayAdapter<String> folderAdapter = new ArrayAdapter<> (this, R.layout.spinner_item, BussinesListActivity.businessNames);
        folderList.setAdapter(folderAdapter);

        // The listener is registered before the edit request below is sent, so the reply can be
        // delivered to onDataReceived.
        ServerHelper.connection.addListener(this);

        // A non-empty selectedTag means an existing business is being edited. An empty one opens a
        // blank form for a new business, and no request is sent.
        if (!BussinesListActivity.selectedTag.equals(""))
        {
            serviceTitle.setText("ویرایش کسب و کار");
            // Builds a get_business_data request carrying the record id under the key idtable.
            offset = 2;
            offset = ServerHelper.writeString(offset, "service");
            offset = ServerHelper.writeString(offset, "get_business_data");
            offset = ServerHelper.writeString(offset, "idtable");
            offset = ServerHelper.writeString(offset, BussinesListActivity.selectedTag);
            ServerHelper.connection.send(offset, ServerHelper.buffer);
            // The form stays hidden until onDataReceived has the record and shows it again.
            itemList.setVisibility(View.INVISIBLE);
        }
    }
}
