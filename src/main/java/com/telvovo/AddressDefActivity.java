/*
 * Edits one address record. When opened for an existing entry, it asks the server for that address
 * and fills the form from the reply. On save or delete it sends the matching request and closes at
 * once, without waiting for an answer. The static selectedId, set by the caller before launch,
 * picks the mode: "0" means a new address, and any other value is the server id sent as idlog.
 * Requests are written into the shared ServerHelper.buffer and sent over ServerHelper.connection,
 * and replies reach onDataReceived only while this activity is registered as a listener.
 */
package com.telvovo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.activity.BufferSteps;

import com.eshragh.MainActivity;
import com.haj_ziyarat.R;

import base.BaseActivity;

import app.ui.ServerHelper;

import network.Packet;
import network.PacketListener;

public class AddressDefActivity extends BaseActivity implements View.OnClickListener, PacketListener {
    public ImageButton backButton = null;
    public Button positionButton = null;
    public Button saveButton = null;
    public Button deleteButton = null;
    /**
     * Read position shared by reply parsing and request building. The UI-thread runnable in
     * onDataReceived continues from whatever value this holds when it runs.
     */
    public int offset;
    /**
     * Private copy of the last reply, starting at 4096 bytes and replaced by a larger array when a
     * reply exceeds its length.
     */
    public byte[] buffer = new byte[4096];

    /**
     * Static so the launching screen can set it before startActivity. AddressListActivity sets "0"
     * for the add button and the tapped button's numeric id otherwise.
     */
    public static String selectedId = "0";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_def);
        backButton = (ImageButton)findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        positionButton = (Button)findViewById(R.id.position);
        positionButton.setOnClickListener(this);
        saveButton = (Button)findViewById(R.id.btn_save);
        saveButton.setOnClickListener(this);
        deleteButton = (Button)findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(this);

        // A new address has nothing to load or delete, so the listener is not registered and no
        // request is sent in that case.
        if (selectedId.equals("0")) {
            deleteButton.setVisibility(View.GONE);
        } else {
            // Registering before sending makes sure the get_address_data reply is delivered to
            // onDataReceived.
            ServerHelper.connection.addListener(AddressDefActivity.this);
            // Request is built as key/value strings starting at offset 2
            offset = 2;
            offset = ServerHelper.writeString(offset, "service");
            offset = ServerHelper.writeString(offset, "get_address_data");
            offset = ServerHelper.writeString(offset, "idlog");
            offset = ServerHelper.writeString(offset, selectedId);
            ServerHelper.connection.send(offset,ServerHelper.buffer);
        }

        MainActivity.scaleLayoutTree(this, null);
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            onBackPressed();
        } else if (v == positionButton){
            // Request code 1 is the one onActivityResult checks when reading the location back.
            Intent myIntent = new Intent(this, MapsActivity.class);
            myIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            MapsActivity.mode = 1;
            // When editing, the current position text is handed to the map screen. For a new
            // address savedLocation keeps whatever value it already had.
            if (!selectedId.equals("0")) {
                MapsActivity.savedLocation = positionButton.getText().toString();
            }
            startActivityForResult(myIntent,1);
        } else if (v == saveButton){
            EditText titleText = (EditText)findViewById(R.id.title);
            EditText cityText = (EditText)findViewById(R.id.city);
            EditText addressText = (EditText)findViewById(R.id.address);
            EditText zipcodeText = (EditText)findViewById(R.id.zipcode);
            EditText nameText = (EditText)findViewById(R.id.name);
            EditText mobileText = (EditText)findViewById(R.id.mobile);
            String toastMessage = "";
            // Checks run in a fixed order and stop at the first failure, so only one message is
            // shown. Zipcode is the one field sent without a check.
            if (BufferSteps.p(titleText, "")) {
                toastMessage = "اشکال در مقدار عنوان";
            } else if (BufferSteps.p(cityText, "")) {
                toastMessage = "اشکال در مقدار شهر";
            } else if (BufferSteps.p(addressText, "")) {
                toastMessage = "اشکال در مقدار آدرس";
            } else if (positionButton.getText().toString().equals("....")) {
                toastMessage = "اشکال در مقدار موقعیت";
            } else if (BufferSteps.p(mobileText, "")) {
                toastMessage = "اشکال در مقدار موبایل";
            } else if (BufferSteps.p(nameText, "")) {
                toastMessage = "اشکال در مقدار تحویل گیرنده";
            } else {
                offset = 2;
                offset = ServerHelper.writeString(offset, "service");
                offset = ServerHelper.writeString(offset, "set_address_data");
                // Every save carries idbusiness, idmember and idlog. For a new address idlog is
                // "0", the same value that hides the delete button.
                offset = ServerHelper.writeString(offset, "idbusiness");
                offset = ServerHelper.writeString(offset, ServicePageActivity.businessId);
                offset = ServerHelper.writeString(offset, "idmember");
                offset = ServerHelper.writeString(offset, MainActivity.memberId);
                offset = ServerHelper.writeString(offset, "idlog");
                offset = ServerHelper.writeString(offset, selectedId);
                offset = ServerHelper.writeString(offset, "title");
                offset = BufferSteps.writeText(titleText, offset);
                offset = ServerHelper.writeString(offset, "city");
                offset = BufferSteps.writeText(cityText, offset);
                offset = ServerHelper.writeString(offset, "address");
                offset = BufferSteps.writeText(addressText, offset);
                offset = ServerHelper.writeString(offset, "position");
                offset = ServerHelper.writeString(offset, positionButton.getText().toString());
                offset = ServerHelper.writeString(offset, "zipcode");
                offset = BufferSteps.writeText(zipcodeText, offset);
                offset = ServerHelper.writeString(offset, "name");
                offset = BufferSteps.writeText(nameText, offset);
                offset = ServerHelper.writeString(offset, "mobile");
                offset = BufferSteps.writeText(mobileText, offset);
                ServerHelper.connection.send(offset,ServerHelper.buffer);
                // Closing right after sending returns control to the caller's onActivityResult,
                // where AddressListActivity requests its list again.
                onBackPressed();
            }
            // An empty message means validation passed and the request was already sent.
            if (!toastMessage.equals("")) {
                Toast toastMessageObj = Toast.makeText(this, toastMessage, Toast.LENGTH_LONG);
                toastMessageObj.show();
            }  //if (!toastMessage.equals("")) {
        }else if (v == deleteButton){
            // Delete uses the same id keys as save but no form fields.
            offset = 2;
            offset = ServerHelper.writeString(offset, "service");
            offset = ServerHelper.writeString(offset, "delete_address");
            offset = ServerHelper.writeString(offset, "idbusiness");
            offset = ServerHelper.writeString(offset, ServicePageActivity.businessId);
            offset = ServerHelper.writeString(offset, "idmember");
            offset = ServerHelper.writeString(offset, MainActivity.memberId);
            offset = ServerHelper.writeString(offset, "idlog");
            offset = ServerHelper.writeString(offset, selectedId);
            ServerHelper.connection.send(offset,ServerHelper.buffer);
            onBackPressed();
        }
    }

    @Override
    public final void onBackPressed() {
        // Unregistering keeps replies from reaching this activity after it finishes.
        ServerHelper.connection.removeListener(this);
        finish();
    }

    @Override
    public final void onDataReceived(Packet pkt, int dataSize) {
        // Rejects a missing packet or a size that would read past pkt.data, so the arraycopy below
        // cannot overrun.
        if (pkt == null || pkt.data == null || dataSize < 0 || dataSize > pkt.data.length) {
            return;
        }
        if (dataSize > buffer.length) {
            buffer = new byte[dataSize];
        }
        System.arraycopy(pkt.data, 0, buffer, 0, dataSize);
        offset = 0;
        // Each reply starts with its action name, which is read from position 0.
        String actionStr = ServerHelper.readString(offset, buffer);
        offset = BufferSteps.offsetAfter(actionStr, 1, 0);
        if (actionStr.equals("get_address_data")) {
            // Views may only be changed on the UI thread. The runnable reads the reply from the
            // copy in buffer, starting at the offset set just above.
            runOnUiThread(new Runnable(){
                @Override
                public void run(){
                    // Fields are read in the order title, city, address, position, zipcode, name,
                    // mobile. Each read advances offset past the string it just took, so this
                    // order must match the server's.
                    String extractedString = "";
                    extractedString = ServerHelper.readString(offset, buffer);
                    offset = BufferSteps.offsetAfter(extractedString, 1, offset);
                    ((EditText)findViewById(R.id.title)).setText(extractedString);

                    extractedString = ServerHelper.readString(offset, buffer);
                    offset = BufferSteps.offsetAfter(extractedString, 1, offset);
                    ((EditText)findViewById(R.id.city)).setText(extractedString);

                    extractedString = ServerHelper.readString(offset, buffer);
                    offset = BufferSteps.offsetAfter(extractedString, 1, offset);
                    ((EditText)findViewById(R.id.address)).setText(extractedString);

                    // Position goes into the button's text, which is the same value the save check
                    // compares against "....".
                    extractedString = ServerHelper.readString(offset, buffer);
                    offset = BufferSteps.offsetAfter(extractedString, 1, offset);
                    ((Button)findViewById(R.id.position)).setText(extractedString);

                    extractedString = ServerHelper.readString(offset, buffer);
                    offset = BufferSteps.offsetAfter(extractedString, 1, offset);
                    ((EditText)findViewById(R.id.zipcode)).setText(extractedString);

                    extractedString = ServerHelper.readString(offset, buffer);
                    offset = BufferSteps.offsetAfter(extractedString, 1, offset);
                    ((EditText)findViewById(R.id.name)).setText(extractedString);

                    extractedString = ServerHelper.readString(offset, buffer);
                    offset = BufferSteps.offsetAfter(extractedString, 1, offset);
                    ((EditText)findViewById(R.id.mobile)).setText(extractedString);
                }
            });

        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the map request uses code 1. An empty savedLocation leaves the current position
        // text unchanged.
        if(requestCode == 1){
            if (!MapsActivity.savedLocation.equals("")) {
                positionButton.setText(MapsActivity.savedLocation);
            }
        }
    }
}
