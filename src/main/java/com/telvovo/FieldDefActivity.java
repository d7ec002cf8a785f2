/*
 * Lets the user create or edit one field definition of a service over the shared ServerHelper
 * connection. onCreate builds the form and registers the activity as a packet listener. When
 * ServiceOptionsActivity.selectedFieldTag is non-empty, it sends get_field_data and hides the form
 * until onDataReceived fills it; when the tag is empty, it proposes fieldCount + 1 as the new
 * index. Choosing a folder in folderSpinner sends get_list_folders, and the reply fills
 * listSpinner through the parallel keys and displayNames lists. The okay and delete buttons write
 * an add_field or delete_field request, set ServiceOptionsActivity.pendingAction, unregister and
 * close the activity.
 */
package com.telvovo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.BufferSteps;

import network.Packet;
import network.PacketListener;
import app.ui.ServerHelper;
import com.eshragh.MainActivity;
import com.haj_ziyarat.R;

import java.util.ArrayList;

/**
 * Acts as its own click listener, folderSpinner selection listener and packet listener; replies
 * reach onDataReceived and are applied to the views inside runOnUiThread runnables.
 */
public class FieldDefActivity extends Activity implements PacketListener, View.OnClickListener, AdapterView.OnItemSelectedListener {

    // layouts
    public ImageButton backButton = null;
    public Button deleteButton = null;
    public Button okayButton = null;
    public Button cancelButton = null;
    public TextView serviceTitle = null;
    /**
     * Set INVISIBLE while an existing field's data is being fetched, and made visible again by the
     * get_field_data reader.
     */
    public LinearLayout itemList = null;
    public Spinner fieldTypeSpinner = null;
    public Spinner folderSpinner = null;
    public Spinner listSpinner = null;
    public EditText folderTitle = null;
    public EditText listTitle = null;
    public EditText onclickTitle = null;
    public EditText onclickField = null;
    // service data
    public byte[] buffer = new byte[4096];
    /**
     * Shared cursor: the request writers in onCreate and onClick and both reply readers store
     * their position here, and onItemSelected keeps its own local cursor so that it does not
     * disturb a reply being read.
     */
    public int offset;
    /**
     * Index of the edited field as reported by get_field_data, capped at
     * ServiceOptionsActivity.fieldCount; it stays 0 for a new field, and the okay-button index
     * check compares against it.
     */
    public int fieldIndex = 0;
    /**
     * Folder position whose list was last requested or loaded, with -1 meaning none;
     * onItemSelected only sends a request when the chosen position differs from it.
     */
    public int selectedFolderIndex = -1;
    /**
     * Kept parallel to displayNames: listSpinner position i shows displayNames entry i, and the
     * okay button sends keys entry i as the parent.
     */
    public ArrayList keys = new ArrayList();
    public ArrayList displayNames = new ArrayList();

    /**
     * Unregisters before finishing so that the connection stops delivering packets to this closed
     * activity.
     */
    @Override
    public final void onBackPressed() {
        ServerHelper.connection.removeListener(this);
        finish();
    }

    @Override
    protected void onDestroy() {
        ServerHelper.connection.removeListener(this);
        super.onDestroy();
    }

    /**
     * Back and cancel close without sending anything. Okay and delete each send one request and
     * then reach finish() at the end; a failed okay check or a delete on a new field returns early
     * and keeps the form open.
     */
    @Override
    public void onClick(View view) {

        Toast toast;

        if (view == backButton || view == cancelButton) {

            ServerHelper.connection.removeListener(this);
            finish();

            return;
        }

        // okay button pressed...
        if (view == okayButton) {

            EditText field_index = (EditText) findViewById(R.id.field_index);
            EditText field_title = (EditText) findViewById(R.id.field_title);
            EditText field_id = (EditText) findViewById(R.id.field_id);
            Spinner field_type = (Spinner) findViewById(R.id.spinner1);
            Spinner folder_id = (Spinner) findViewById(R.id.folder_spinner);
            EditText visibility = (EditText) findViewById(R.id.visibility);
            EditText extra_data = (EditText) findViewById(R.id.extra_data);
            EditText default_value = (EditText) findViewById(R.id.default_value);
            Spinner mandetory = (Spinner) findViewById(R.id.spinner3);
            EditText min_len = (EditText) findViewById(R.id.min_len);
            EditText max_len = (EditText) findViewById(R.id.max_len);
            EditText min_val = (EditText) findViewById(R.id.min_val);
            EditText max_val = (EditText) findViewById(R.id.max_val);
            EditText hint = (EditText) findViewById(R.id.hint);
            Spinner field_state = (Spinner) findViewById(R.id.spinner4);

            int enteredIndex = 0;
            try {
                // Input that is not a number leaves enteredIndex at 0, and the check below rejects it.
                enteredIndex = Integer.valueOf(field_index.getText().toString());
            }
            catch (NumberFormatException e) {}

            // Indexes are 1-based, so 0, negative numbers and input that is not a number are all
            // rejected here.
            if (enteredIndex < 1) {
                toast = Toast.makeText(this, "اشکال در مقدار ردیف فیلد", Toast.LENGTH_LONG);
                toast.show();
                return;
            }

            // Example with fieldCount 5: for a new field, 6 passes and 7 is rejected. When editing
            // the field at index 2, entering 5 is rejected by the second clause, because it
            // differs from fieldIndex and equals fieldCount.
            if (enteredIndex > ServiceOptionsActivity.fieldCount + 1 || (enteredIndex != fieldIndex && enteredIndex == ServiceOptionsActivity.fieldCount && !ServiceOptionsActivity.selectedFieldTag.equals(""))) {
                toast = Toast.makeText(this, "اشکال در مقدار ردیف فیلد", Toast.LENGTH_LONG);
                toast.show();
                return;
            }

            // compareTo("") == 0 means the text is empty; the title and the id are the only
            // required texts, and every other box may be sent empty.
            if (field_title.getText().toString().compareTo("") == 0) {
                toast = Toast.makeText(this, "اشکال در مقدار عنوان فیلد", Toast.LENGTH_LONG);
                toast.show();
                return;
            }

            if (field_id.getText().toString().compareTo("") == 0) {
                toast = Toast.makeText(this, "اشکال در مقدار مشخصه فیلد", Toast.LENGTH_LONG);
                toast.show();
                return;
            }

            // commands...
            offset = 2;

            // Writing starts at offset 2, and each writeString call returns the position just past
            // what it wrote. The request is the words service and add_field followed by name/value
            // string pairs.
            offset = ServerHelper.writeString(offset, "service");
            offset = ServerHelper.writeString(offset, "add_field");
            offset = ServerHelper.writeString(offset, "idservice");
            offset = ServerHelper.writeString(offset, ServiceListActivity.selectedServiceTag);
            offset = ServerHelper.writeString(offset, "idtable");
            // For a new field this sends the empty selectedFieldTag as idtable, which is how
            // add_field is used both to create and to update.
            offset = ServerHelper.writeString(offset, ServiceOptionsActivity.selectedFieldTag);
            offset = ServerHelper.writeString(offset, "index");
            offset = ServerHelper.writeString(offset, field_index.getText().toString());
            offset = ServerHelper.writeString(offset, "field_title");
            offset = ServerHelper.writeString(offset, field_title.getText().toString());
            offset = ServerHelper.writeString(offset, "field_id");
            offset = ServerHelper.writeString(offset, field_id.getText().toString());
            offset = ServerHelper.writeString(offset, "field_type");
            offset = BufferSteps.writeSelection(field_type, new StringBuilder(), "", offset);
            // Type positions 4 and 14 send the key that matches the listSpinner position, which
            // works because keys and the spinner's adapter share positions; every other type, or
            // an empty key list, sends "-1". For example, with keys [-1, k1, k2] and position 2
            // selected, the parent is k2.
            if ((field_type.getSelectedItemPosition() == 4 || field_type.getSelectedItemPosition() == 14) && keys.size() > 0) {
                offset = ServerHelper.writeString(offset, "parent");
                offset = ServerHelper.writeString(offset, (String) keys.get(listSpinner.getSelectedItemPosition()));
            } else {
                offset = ServerHelper.writeString(offset, "parent");
                offset = ServerHelper.writeString(offset, "-1");
            }
            // Only type position 8 adds the onclick pair, so the request has one more name/value
            // pair for that type.
            if (field_type.getSelectedItemPosition() == 8) {
                offset = ServerHelper.writeString(offset, "onclick");
                offset = ServerHelper.writeString(offset, onclickField.getText().toString());
            }
            offset = ServerHelper.writeString(offset, "visibility");
            offset = ServerHelper.writeString(offset, visibility.getText().toString());
            offset = ServerHelper.writeString(offset, "extra_data");
            offset = ServerHelper.writeString(offset, extra_data.getText().toString());
            offset = ServerHelper.writeString(offset, "default_value");
            offset = ServerHelper.writeString(offset, default_value.getText().toString());
            offset = ServerHelper.writeString(offset, "mandetory");
            offset = BufferSteps.writeSelection(mandetory, new StringBuilder(), "", offset);
            offset = ServerHelper.writeString(offset, "min_len");
            offset = ServerHelper.writeString(offset, min_len.getText().toString());
            offset = ServerHelper.writeString(offset, "max_len");
            offset = ServerHelper.writeString(offset, max_len.getText().toString());
            offset = ServerHelper.writeString(offset, "min_val");
            offset = ServerHelper.writeString(offset, min_val.getText().toString());
            offset = ServerHelper.writeString(offset, "max_val");
            offset = ServerHelper.writeString(offset, max_val.getText().toString());
            offset = ServerHelper.writeString(offset, "hint");
            offset = ServerHelper.writeString(offset, hint.getText().toString());
            offset = ServerHelper.writeString(offset, "field_state");
            offset = BufferSteps.writeSelection(field_state, new StringBuilder(), "", offset);

            // The final cursor is passed to send as the request length.
            ServerHelper.connection.send(offset, ServerHelper.buffer);
            ServerHelper.connection.removeListener(this);
            // Add records 1 in this shared static, and delete records 2.
            ServiceOptionsActivity.pendingAction = 1;

            try {
                // Pauses the calling thread for one second before finish() runs at the end of this
                // method.
                Thread.sleep(1000);
            }
            catch (InterruptedException e) {}
        }

        // delete button pressed...
        if (view == deleteButton) {

            // A new field has nothing to delete yet, so the method returns without finishing.
            if (ServiceOptionsActivity.selectedFieldTag.equals(""))
                return;

            // commands...
            offset = 2;

            offset = ServerHelper.writeString(offset, "service");
            offset = ServerHelper.writeString(offset, "delete_field");
            offset = ServerHelper.writeString(offset, "idtable");
            offset = ServerHelper.writeString(offset, ServiceOptionsActivity.selectedFieldTag);

            ServerHelper.connection.send(offset, ServerHelper.buffer);
            ServiceOptionsActivity.pendingAction = 2;
            ServerHelper.connection.removeListener(this);
        }

        // Reached after okay and delete, and for any other view that gets past the checks above.
        finish();
    }

    /**
     * The packet listener is added before get_field_data is sent, so the reply reaches
     * onDataReceived.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_field_def);

        backButton = (ImageButton) this.findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        deleteButton = (Button) this.findViewById(R.id.delete);
        okayButton = (Button) this.findViewById(R.id.okay);
        cancelButton = (Button) this.findViewById(R.id.cancel);
        deleteButton.setOnClickListener(this);
        okayButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        itemList = (LinearLayout) findViewById(R.id.item_list);
        serviceTitle = (TextView) findViewById(R.id.service_title);

        fieldTypeSpinner = (Spinner) findViewById(R.id.spinner1);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, getResources().getStringArray(R.array.field_type_arrays));
        fieldTypeSpinner.setAdapter(adapter);
        // The listener uses folderTitle, listTitle, folderSpinner, listSpinner, onclickTitle and
        // onclickField, which are only assigned further below, so it depends on not running before
        // those assignments.
        fieldTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public final void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int selPos = adapterView.getSelectedItemPosition();
                // Types 4 and 14 show the folder and list widgets and leave the onclick widgets
                // untouched; type 8 hides the folder and list widgets and shows the onclick
                // widgets; every other type hides all six.
                if (selPos == 4 || selPos == 14) {
                    folderTitle.setVisibility(View.VISIBLE);
                    listTitle.setVisibility(View.VISIBLE);
                    folderSpinner.setVisibility(View.VISIBLE);
                    listSpinner.setVisibility(View.VISIBLE);
                } else {
                    folderTitle.setVisibility(View.GONE);
                    listTitle.setVisibility(View.GONE);
                    folderSpinner.setVisibility(View.GONE);
                    listSpinner.setVisibility(View.GONE);
                    if (selPos == 8) {
                        onclickTitle.setVisibility(View.VISIBLE);
                        onclickField.setVisibility(View.VISIBLE);
                    } else {
                        onclickTitle.setVisibility(View.GONE);
                        onclickField.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public final void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        folderTitle = (EditText) findViewById(R.id.folder_title);
        folderTitle.setVisibility(View.GONE);
        folderSpinner = (Spinner) findViewById(R.id.folder_spinner);
        // Spinner positions line up with ServiceListActivity.serviceIds, which both readers and
        // onItemSelected index by position; position 0 is treated as no folder.
        adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, ServiceListActivity.serviceNames);
        folderSpinner.setAdapter(adapter);
        folderSpinner.setVisibility(View.GONE);
        folderSpinner.setOnItemSelectedListener(this);
        listTitle = (EditText) findViewById(R.id.list_title);
        listTitle.setVisibility(View.GONE);
        listSpinner = (Spinner) findViewById(R.id.list_spinner);
        listSpinner.setVisibility(View.GONE);
        onclickTitle = (EditText) findViewById(R.id.onclick_title);
        onclickTitle.setVisibility(View.GONE);
        onclickField = (EditText) findViewById(R.id.onclick);
        onclickField.setVisibility(View.GONE);

        ServerHelper.connection.addListener(this);

        // A non-empty tag means an existing field is edited, so its current values are requested
        // from the server.
        if (!ServiceOptionsActivity.selectedFieldTag.equals("")) {

            serviceTitle.setText("ویرایش فیلد");

            offset = 2;

            offset = ServerHelper.writeString(offset, "service");
            offset = ServerHelper.writeString(offset, "get_field_data");
            offset = ServerHelper.writeString(offset, "idtable");
            offset = ServerHelper.writeString(offset, ServiceOptionsActivity.selectedFieldTag);

            ServerHelper.connection.send(offset, ServerHelper.buffer);
            // INVISIBLE hides the form but keeps its layout space until the reply arrives.
            itemList.setVisibility(View.INVISIBLE);
        }
        else {
            EditText field_index = (EditText) findViewById(R.id.field_index);
            // For a new field the index box is pre-filled with the next free position; for
            // example, fieldCount 5 gives "6".
            field_index.setText("" + (ServiceOptionsActivity.fieldCount + 1));
        }

        MainActivity.scaleLayoutTree(this, null);
    }

    /**
     * Reads only the command word here; the rest of the packet is parsed inside runnables posted
     * with runOnUiThread. Commands other than the two handled below are ignored.
     */
    @Override
    public final void onDataReceived(final Packet packet, final int packetLen) {

        final String command;

        //command header...
        command = ServerHelper.readString(0, packet.data);

        if (command.equals("get_list_folders")) {

            // The runnable copies the packet and reads it later, on the UI thread, so a later
            // packet cannot overwrite it before it is read.
            runOnUiThread(new Runnable() {

                @Override
                public final void run() {

                    System.arraycopy(packet.data, 0, buffer, 0, packetLen);
                    // From here each readString call moves the cursor by the returned string's
                    // length plus one.
                    offset = BufferSteps.offsetAfter(command, 1, 0);
                    String countStr = ServerHelper.readString(offset, buffer);
                    offset += countStr.length() + 1;
                    int count = 0;
                    try {
                        count = Integer.parseInt(countStr);
                    }
                    catch (NumberFormatException e) {}
                    keys.clear();
                    displayNames.clear();
                    // Reading stops when count pairs have been read or the cursor reaches
                    // packetLen. For example, count "2" with pairs (k1, A) and (k2, B) gives keys
                    // [k1, k2] and displayNames [A, B]; a count that is not a number gives 0 and
                    // empty lists.
                    for (int i = 0; i < count && offset < packetLen; i++) {
                        String key = ServerHelper.readString(offset, buffer);
                        offset += key.length() + 1;
                        String displayName = ServerHelper.readString(offset, buffer);
                        offset += displayName.length() + 1;
                        keys.add(key);
                        displayNames.add(displayName);
                    }
                    // Resetting to -1 makes the next choice of any real folder, even the same one,
                    // send a new request.
                    selectedFolderIndex = -1;
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(FieldDefActivity.this, R.layout.spinner_item, displayNames);
                    listSpinner.setAdapter(adapter);
                }
            });
        }

        // The reply holds, in order: index, title, id, type, parent, onclick, visibility,
        // extra_data, default_value, mandetory, min_len, max_len, min_val, max_val, hint and
        // field_state, optionally followed by list data.
        if (command.equals("get_field_data")) {

            runOnUiThread(new Runnable() {

                @Override
                public final void run() {

                    System.arraycopy(packet.data, 0, buffer, 0, packetLen);
                    offset = BufferSteps.offsetAfter(command, 1, 0);
                    itemList.setVisibility(View.VISIBLE);

                    Spinner field_type = (Spinner) findViewById(R.id.spinner1);
                    Spinner mandetory = (Spinner) findViewById(R.id.spinner3);
                    Spinner field_state = (Spinner) findViewById(R.id.spinner4);
                    EditText field_index = (EditText) findViewById(R.id.field_index);
                    EditText field_title = (EditText) findViewById(R.id.field_title);
                    EditText field_id = (EditText) findViewById(R.id.field_id);
                    EditText visibility = (EditText) findViewById(R.id.visibility);
                    EditText extra_data = (EditText) findViewById(R.id.extra_data);
                    EditText default_value = (EditText) findViewById(R.id.default_value);

                    String data = ServerHelper.readString(offset, buffer);
                    offset += data.length() + 1;
                    field_index.setText(data);
                    // The index string must be a decimal integer. It is capped so that the okay
                    // check treats the last position as this field's own; for example, "9" with
                    // fieldCount 5 gives fieldIndex 5.
                    fieldIndex = Integer.valueOf(data);
                    if (fieldIndex > ServiceOptionsActivity.fieldCount) {
                        fieldIndex = ServiceOptionsActivity.fieldCount;
                    }

                    data = ServerHelper.readString(offset, buffer);
                    offset += data.length() + 1;
                    field_title.setText(data);

                    data = ServerHelper.readString(offset, buffer);
                    offset += data.length() + 1;
                    field_id.setText(data);

                    data = ServerHelper.readString(offset, buffer);
                    offset += data.length() + 1;
                    // The stored type is the spinner position itself, so it must be a valid
                    // integer position in field_type_arrays.
                    field_type.setSelection(Integer.valueOf(data));

                    // Only shows widgets, never hides them, because onCreate starts all six of
                    // them as GONE.
                    if (Integer.parseInt(data) == 4 || Integer.parseInt(data) == 14) {
                        folderTitle.setVisibility(View.VISIBLE);
                        folderSpinner.setVisibility(View.VISIBLE);
                    } else if (Integer.parseInt(data) == 8 || Integer.parseInt(data) == 2 || Integer.parseInt(data) == 3){
                        onclickTitle.setVisibility(View.VISIBLE);
                        onclickField.setVisibility(View.VISIBLE);
                    }

                    data = ServerHelper.readString(offset, buffer);
                    offset += data.length() + 1;
                    // selectedFolderIndex is set before setSelection, so the resulting
                    // onItemSelected call sees the same position and does not send
                    // get_list_folders; the list is filled from the tail of this reply instead.
                    if (!data.equals("-1") && ServiceListActivity.serviceIds.size() > 0) {
                        selectedFolderIndex = ServiceListActivity.serviceIds.indexOf(data);
                        folderSpinner.setSelection(selectedFolderIndex);
                    }

                    data = ServerHelper.readString(offset, buffer);
                    offset += data.length() + 1;
                    onclickField.setText(data);

                    data = ServerHelper.readString(offset, buffer);
                    offset += data.length() + 1;
                    visibility.setText(data);

                    data = ServerHelper.readString(offset, buffer);
                    offset += data.length() + 1;
                    extra_data.setText(data);

                    data = ServerHelper.readString(offset, buffer);
                    offset += data.length() + 1;
                    default_value.setText(data);

                    data = ServerHelper.readString(offset, buffer);
                    offset += data.length() + 1;
                    BufferSteps.selectPosition(data, mandetory);

                    data = ServerHelper.readString(offset, buffer);
                    offset += data.length() + 1;
                    ((EditText) findViewById(R.id.min_len)).setText(data);

                    data = ServerHelper.readString(offset, buffer);
                    offset += data.length() + 1;
                    ((EditText) findViewById(R.id.max_len)).setText(data);

                    data = ServerHelper.readString(offset, buffer);
                    offset += data.length() + 1;
                    ((EditText) findViewById(R.id.min_val)).setText(data);

                    data = ServerHelper.readString(offset, buffer);
                    offset += data.length() + 1;
                    ((EditText) findViewById(R.id.max_val)).setText(data);

                    data = ServerHelper.readString(offset, buffer);
                    offset += data.length() + 1;
                    ((EditText) findViewById(R.id.hint)).setText(data);

                    data = ServerHelper.readString(offset, buffer);
                    offset += data.length() + 1;
                    BufferSteps.selectPosition(data, field_state);

                    // optional list data appended to the field data response
                    if (offset < packetLen) {
                        // The optional tail is the selected list key, a count, and then count
                        // key/name pairs.
                        String selKey = ServerHelper.readString(offset, buffer);
                        offset += selKey.length() + 1;
                        String countStr = ServerHelper.readString(offset, buffer);
                        offset += countStr.length() + 1;
                        int count = 0;
                        try {
                            count = Integer.parseInt(countStr);
                        } catch (NumberFormatException e) {
                        }
                        // The lists are not cleared here, and the "-1" / "---" entry takes
                        // position 0, so the okay button sends "-1" when it is chosen.
                        keys.add("-1");
                        displayNames.add("---");
                        for (int i = 0; i < count; i++) {
                            String key = ServerHelper.readString(offset, buffer);
                            offset += key.length() + 1;
                            String displayName = ServerHelper.readString(offset, buffer);
                            offset += displayName.length() + 1;
                            keys.add(key);
                            displayNames.add(displayName);
                        }
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(FieldDefActivity.this, R.layout.spinner_item, displayNames);
                        listSpinner.setAdapter(adapter);
                        // Example: selKey k2 with pairs (k1, A) and (k2, B) gives keys [-1, k1,
                        // k2], so position 2 is selected.
                        if (!selKey.equals("-1") && keys.size() > 0) {
                            int selIndex = keys.indexOf(selKey);
                            listSpinner.setSelection(selIndex);
                        }
                    }
                }
            });
        }
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

        // The request is written into the send buffer every time, but it is only sent when a
        // different real folder is chosen. Its cursor is local: get_field_data's reader selects the
        // folder while it still reads the reply with offset.
        int offset = 2;
        offset = ServerHelper.writeString(offset, "service");
        offset = ServerHelper.writeString(offset, "get_list_folders");
        offset = ServerHelper.writeString(offset, "idfolder");
        int folderIndex = folderSpinner.getSelectedItemPosition();
        // Example: with selectedFolderIndex -1, choosing position 3 sends the request with
        // serviceIds entry 3; choosing 3 again sends nothing.
        if (folderIndex > 0 && folderIndex != selectedFolderIndex) {
            selectedFolderIndex = folderIndex;
            offset = ServerHelper.writeString(offset, (String) ServiceListActivity.serviceIds.get(folderIndex));
            ServerHelper.connection.send(offset, ServerHelper.buffer);
        } else if (folderIndex <= 0){
            // Choosing position 0 (no folder) only moves listSpinner back to its first entry.
            listSpinner.setSelection(0);
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {

    }
}
