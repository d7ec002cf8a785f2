/*
 * Lets the member pick one of their addresses before going on. onCreate sends get_address_list on
 * the shared connection; the answer fills a spinner, and the continue button sends select_address
 * with the chosen id. onDataReceived handles three answers: the address list; select_address,
 * which opens the next screen and finishes this one; and msg, which is shown as a toast. The
 * address list screen is opened with request 2, and on return the spinner takes the lists that
 * SearchActivity holds statically. The listener is removed on back, on destroy and when
 * select_address arrives.
 */
package com.telvovo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.activity.BufferSteps;

import com.eshragh.MainActivity;
import com.haj_ziyarat.R;

import base.BaseActivity;
import app.ui.ServerHelper;

import network.Packet;
import network.PacketListener;

import java.util.ArrayList;

public class SelectAddressActivity extends BaseActivity implements View.OnClickListener,
        PacketListener
{
    public ImageButton backButton = null;
    public Button continueButton = null;
    public Button addressButton = null;
    public Spinner addressSpinner = null;
    /**
     * Parallel lists: index 0 is the --- placeholder paired with code 0, so a spinner position
     * indexes addressCodes directly. Both are null until the first list arrives.
     */
    public ArrayList<String> addressLabels = null;
    public ArrayList<String> addressCodes = null;
    /**
     * Code sent with select_address; "0" means none was chosen.
     */
    public String selectedCode;

    /**
     * Fixed at 4096 bytes; each answer is copied into it before decoding.
     */
    public byte[] receiveBuffer = new byte[4096];
    public int bufferOffset = 0;

    //---------------------------------------------------------------------
    //                        Packet Listener
    //---------------------------------------------------------------------
    @Override
    public void onDataReceived(Packet p, int len)
    {
        // Each answer is copied into receiveBuffer and read on the UI thread, so a later packet
        // cannot overwrite it first.
        final String command = ServerHelper.readString(0, p.data);

        if (command.equals("get_address_list"))
        {

            runOnUiThread(new Runnable()
            {

                @Override
                public void run()
                {
                    System.arraycopy(p.data, 0, receiveBuffer, 0, len);
                    bufferOffset = BufferSteps.offsetAfter(command, 1, 0);
                    // Unsigned count byte, 0 to 255, followed by count pairs of id and label
                    // strings.
                    int count = receiveBuffer[bufferOffset++] & 0xFF;
                    // Fresh lists with the placeholder first. For example, count 1 gives codes [0,
                    // C1] and labels [---, L1].
                    addressLabels = new ArrayList<String>();
                    addressLabels.add("---");
                    addressCodes = new ArrayList<String>();
                    addressCodes.add("0");

                    // The address button is enabled only after a list has arrived.
                    addressButton.setEnabled(true);
                    for (int i = 1; i <= count; i++) {
                        String id = ServerHelper.readString(bufferOffset, receiveBuffer);
                        bufferOffset = BufferSteps.offsetAfter(id, 1, bufferOffset);

                        String label = ServerHelper.readString(bufferOffset, receiveBuffer);
                        bufferOffset = BufferSteps.offsetAfter(label, 1, bufferOffset);

                        addressCodes.add(id);
                        addressLabels.add(label);
                    }
                    // Spinner
                    ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(SelectAddressActivity.this, R.layout.spinner_item, addressLabels);
                    addressSpinner.setAdapter(spinnerAdapter);
                }
            });
        }
        else if (command.equals("select_address"))
        {
            // The select_address answer ends this screen: listening stops, the next screen is
            // chosen and started with request 7, and this activity finishes. This branch runs on
            // the thread that delivered the packet, not through runOnUiThread.
            ServerHelper.connection.removeListener(this);
            Intent intent;
            // When MainActivity.fallbackValue is 541, sessionId is set to 2499 and the service
            // page opens; any other value opens CartDefActivity.
            if (MainActivity.fallbackValue.equals("541"))
            {
                MainActivity.sessionId = "2499";
                intent = new Intent(this, ServicePageActivity.class);
            }
            else
            {
                intent = new Intent(this, CartDefActivity.class);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivityForResult(intent, 7);
            finish();
        }
        else if (command.equals("msg"))
        {
            // msg carries one string after the command, which is shown as a long toast.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    System.arraycopy(p.data, 0, receiveBuffer, 0, len);
                    bufferOffset = BufferSteps.offsetAfter(command, 1, 0);
                    String msg = ServerHelper.readString(bufferOffset, receiveBuffer);
                    bufferOffset = BufferSteps.offsetAfter(msg, 1, bufferOffset);

                    Toast.makeText(SelectAddressActivity.this, msg, Toast.LENGTH_LONG).show();
                }
            });
        }
    }
    //---------------------------------------------------------------------
    //                        Activity
    //---------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_address);

        backButton = (ImageButton) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        addressButton = (Button) findViewById(R.id.btn_address);
        addressButton.setOnClickListener(this);
        continueButton = (Button) findViewById(R.id.btn_continue);
        continueButton.setOnClickListener(this);

        addressSpinner = (Spinner) findViewById(R.id.address_spinner);

        // Request written from offset 2 of ServerHelper.buffer as service, the command, then key
        // and value strings; the last offset is the length sent.
        bufferOffset = 2;
        bufferOffset = ServerHelper.writeString(bufferOffset, "service");
        bufferOffset = ServerHelper.writeString(bufferOffset, "get_address_list");
        bufferOffset = ServerHelper.writeString(bufferOffset, "idbusiness");
        bufferOffset = ServerHelper.writeString(bufferOffset, ServicePageActivity.businessId);
        bufferOffset = ServerHelper.writeString(bufferOffset, "idmember");
        bufferOffset = ServerHelper.writeString(bufferOffset, MainActivity.memberId);

        // Unlike SearchActivity, this screen never creates the connection, so
        // ServerHelper.connection must already exist when it starts.
        ServerHelper.connection.addListener(this);
        ServerHelper.connection.send(bufferOffset, ServerHelper.buffer);

        MainActivity.scaleLayoutTree(this, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request 2, the address list screen, is handled; request 7 is started just before
        // this activity finishes.
        switch (requestCode)
        {
            case 2:
            {
                // AddressListActivity refreshed the shared lists in SearchActivity.
                addressLabels = SearchActivity.addressLabels;
                // Taking both static lists together keeps spinner positions and codes paired after
                // the rebuild.
                addressCodes = SearchActivity.addressIds;
                // Spinner
                ArrayAdapter<String> spinnerAdapter =
                        new ArrayAdapter<String>(SelectAddressActivity.this, R.layout.spinner_item, addressLabels);
                addressSpinner.setAdapter(spinnerAdapter);
                break;
            }
        }
    }
    @Override
    protected void onDestroy()
    {
        // A screen destroyed without back (rotation, the system) stops listening too.
        ServerHelper.connection.removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        ServerHelper.connection.removeListener(this);
        finish();
    }

    //---------------------------------------------------------------------
    //                        Click Handler
    //---------------------------------------------------------------------
    @Override
    public void onClick(View view)
    {
        // Continue sends select_address only for a real address; the answer arrives in
        // onDataReceived.
        if (view == continueButton)
        {
            // Before the address list has come, no address is chosen yet.
            selectedCode = addressCodes == null ? "0" : addressCodes.get(addressSpinner.getSelectedItemPosition());
            // Position 0 is the placeholder with code 0, so leaving it selected shows a toast and
            // sends nothing.
            if (selectedCode.equals("0"))
            {
                Toast.makeText(SelectAddressActivity.this, "لطفا قبل از ادامه آدرس خود را انتخاب نمائید", Toast.LENGTH_LONG).show();
            }
            else
            {
                // Same request layout as in onCreate plus addr_code. For example, spinner position
                // 2 sends the second code received.
                bufferOffset = 2;
                bufferOffset = ServerHelper.writeString(bufferOffset, "service");
                bufferOffset = ServerHelper.writeString(bufferOffset, "select_address");
                bufferOffset = ServerHelper.writeString(bufferOffset, "idbusiness");
                bufferOffset = ServerHelper.writeString(bufferOffset, ServicePageActivity.businessId);
                bufferOffset = ServerHelper.writeString(bufferOffset, "idmember");
                bufferOffset = ServerHelper.writeString(bufferOffset, MainActivity.memberId);
                bufferOffset = ServerHelper.writeString(bufferOffset, "addr_code");
                bufferOffset = ServerHelper.writeString(bufferOffset, selectedCode);

                ServerHelper.connection.send(bufferOffset, ServerHelper.buffer);
            }
        }
        else if (view == backButton)
        {
            onBackPressed();
        }
        else if (view == addressButton)
        {
            Intent intent = new Intent(this, AddressListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // Request 2 makes onActivityResult reload the spinner from the shared lists on return.
            startActivityForResult(intent, 2);
        }
    }
}
