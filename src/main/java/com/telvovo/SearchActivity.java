/*
 * Runs a search screen that asks the server for the member's address list, fills a spinner from
 * the answer, and starts the result screen with the typed text and the chosen address code.
 * onCreate registers this activity as a PacketListener on the shared ServerHelper.connection and
 * sends a get_address_list request. If no connection exists yet, it first creates one and starts
 * its socket thread. onDataReceived decodes the answer on the UI thread. The static searchText and
 * addressCode pass the query to SearchResultActivity, which reads them in its own onCreate. The
 * static address lists are also read by SelectAddressActivity. The listener is removed whenever
 * this screen leaves or starts the result screen.
 */
package com.telvovo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.activity.BufferSteps;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.eshragh.MainActivity;
import com.google.android.material.navigation.NavigationView;
import com.haj_ziyarat.R;

import java.io.File;
import java.util.ArrayList;

import app.ui.ServerHelper;
import network.Packet;
import network.PacketListener;
import network.SocketClient;

public class SearchActivity extends Activity implements View.OnClickListener,
        NavigationView.OnNavigationItemSelectedListener,
        PacketListener
{
    public ImageButton menuButton = null;
    public DrawerLayout drawerLayout = null;
    public ImageButton aminaButton = null;
    public ImageButton backButton = null;
    public ImageButton favoriteButton = null;
    public ImageButton mediaButton = null;
    public Button query1Button = null;
    public Button query2Button = null;
    public Button addressButton = null;
    public Spinner addressSpinner = null;
    public EditText keywordInput = null;

    /**
     * Holds a private copy of each answer while it is decoded. It starts at 4096 bytes and is
     * replaced by a larger array when a packet is longer.
     */
    public byte[] receiveBuffer = new byte[4096];
    /**
     * Shared cursor with two uses: onCreate uses it as the write position in ServerHelper.buffer,
     * and onDataReceived uses it as the read position in receiveBuffer.
     */
    public int bufferOffset = 0;

    /**
     * Last typed search text. SearchResultActivity.onCreate sends it as query_str, so it must be
     * set before that activity starts.
     */
    public static String searchText = "";
    /**
     * Address id sent as addr_code by the result screen; "0" means no address was chosen.
     */
    public static String addressCode = "0";
    /**
     * Spinner labels. Null until the first answer is decoded; after that, index 0 is the "---"
     * placeholder.
     */
    public static ArrayList<String> addressLabels;
    /**
     * Ids kept parallel to addressLabels, so spinner position k maps to addressIds.get(k); index 0
     * is "0", pairing with the placeholder.
     */
    public static ArrayList<String> addressIds;

    /**
     * Drawer items are accepted without any action; returning true lets the drawer treat the item
     * as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return true;
    }

    //---------------------------------------------------------------------
    //                        Packet Listener
    //---------------------------------------------------------------------
    @Override
    public void onDataReceived(final Packet p, final int len)
    {
        // Every answer starts with a command string, read here on the socket thread straight from
        // p.data. Only get_address_list is handled; other commands are ignored.
        final String command = ServerHelper.readString(0, p.data);

        if (command.equals("get_address_list"))
        {

            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // The packet is copied and read here, on the UI thread, so a later packet
                    // cannot overwrite it before it is read. The buffer grows to a longer packet.
                    if (len > receiveBuffer.length) receiveBuffer = new byte[len];
                    System.arraycopy(p.data, 0, receiveBuffer, 0, len);
                    bufferOffset = BufferSteps.offsetAfter(command, 1, 0);
                    // One unsigned count byte follows the command. Masking turns a stored byte of
                    // -56 into 200, so a list can hold 0 to 255 entries.
                    int count = receiveBuffer[bufferOffset++] & 0xFF;
                    // Fresh lists replace the old ones, so a repeated answer does not append
                    // duplicates. The placeholder pair goes in first so that spinner positions
                    // line up with ids.
                    addressLabels = new ArrayList<String>();
                    addressLabels.add("---");
                    addressIds = new ArrayList<String>();
                    addressIds.add("0");

                    // The address button becomes usable only once a list has arrived.
                    addressButton.setEnabled(true);
                    // Each entry is an id string followed by a label string. For example, count 2
                    // gives labels [---, L1, L2] and ids [0, I1, I2]; with count 0 only the
                    // placeholder remains.
                    for (int i = 1; i <= count; i++)
                    {
                        String id = ServerHelper.readString(bufferOffset, receiveBuffer);
                        bufferOffset = BufferSteps.offsetAfter(id, 1, bufferOffset);

                        String label = ServerHelper.readString(bufferOffset, receiveBuffer);
                        bufferOffset = BufferSteps.offsetAfter(label, 1, bufferOffset);

                        addressIds.add(id);
                        addressLabels.add(label);
                    }
                    // Spinner
                    ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(SearchActivity.this, R.layout.spinner_item, addressLabels);
                    addressSpinner.setAdapter(spinnerAdapter);
                }
            });
        }
    }
    //---------------------------------------------------------------------
    //                        Activity
    //---------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // The socket client is created once and kept in ServerHelper, so later screens reuse it
        // instead of opening their own.
        if (ServerHelper.connection == null) {
            ServerHelper.connection = new SocketClient(ServerHelper.port, this);
            Thread t = new Thread(ServerHelper.connection);
            t.start();
        }

        menuButton = (ImageButton) findViewById(R.id.btn_menu);
        menuButton.setOnClickListener(this);
        backButton = (ImageButton) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        keywordInput = (EditText) findViewById(R.id.keyword);
        query1Button = (Button) findViewById(R.id.btn_query1);
        query1Button.setOnClickListener(this);
        query2Button = (Button) findViewById(R.id.btn_query2);
        query2Button.setOnClickListener(this);
        addressButton = (Button) findViewById(R.id.btn_address);
        addressButton.setOnClickListener(this);
        aminaButton = (ImageButton) findViewById(R.id.btn_amina);
        menuButton.setOnClickListener(this);
        aminaButton.setOnClickListener(this);
        favoriteButton = (ImageButton) findViewById(R.id.btn_favorite);
        // The favorite and media buttons may be absent from the layout, so they are wired only
        // when found.
        if (favoriteButton != null) favoriteButton.setOnClickListener(this);
        mediaButton = (ImageButton) findViewById(R.id.btn_media);
        if (mediaButton != null) mediaButton.setOnClickListener(this);

        addressSpinner = (Spinner) findViewById(R.id.address_spinner);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(this);

        // The request is written into the shared ServerHelper.buffer from offset 2 as service, the
        // command name, then key and value strings. Each writeString returns the next free offset,
        // and the final offset is the length passed to send.
        bufferOffset = 2;
        bufferOffset = ServerHelper.writeString(bufferOffset, "service");
        bufferOffset = ServerHelper.writeString(bufferOffset, "get_address_list");
        bufferOffset = ServerHelper.writeString(bufferOffset, "idbusiness");
        bufferOffset = ServerHelper.writeString(bufferOffset, ServicePageActivity.businessId);
        bufferOffset = ServerHelper.writeString(bufferOffset, "idmember");
        bufferOffset = ServerHelper.writeString(bufferOffset, MainActivity.memberId);

        // The listener is added before sending, so the answer cannot arrive before this screen is
        // listening.
        ServerHelper.connection.addListener(this);
        ServerHelper.connection.send(bufferOffset, ServerHelper.buffer);

        MainActivity.scaleLayoutTree(this, null);
    }
    /**
     * Request 1 is the result screen and request 2 the address list screen; other codes, such as
     * 8, fall through with no action.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode)
        {
            case 1:
            {
                // ServicePageActivity.backOnResult asks the screens on the way back to close. The
                // flag is cleared here so that only one return acts on it. This screen then
                // finishes, and the calling thread pauses for 300 ms.
                if (ServicePageActivity.backOnResult)
                {
                    ServicePageActivity.backOnResult = false;
                    finish();
                    try {
                        Thread.sleep(300);
                    }
                    catch (InterruptedException e)
                    {}
                }
                break;
            }
            case 2:
            {
                // Spinner
                ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, addressLabels);
                addressSpinner.setAdapter(spinnerAdapter);
                break;
            }
        }
    }
    @Override
    public void onBackPressed()
    {
        // Back first closes an open drawer. Only when the drawer is closed does it stop listening
        // and finish the screen.
        if  (drawerLayout.isDrawerOpen(GravityCompat.START))
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run() {
                    drawerLayout.closeDrawers();
                }
            });
        }
        else
        {
            ServerHelper.connection.removeListener(this);
            finish();
        }
    }
    //---------------------------------------------------------------------
    //                        Click Handler
    //---------------------------------------------------------------------
    @Override
    public void onClick(View view)
    {
        if (view == menuButton)
        {
            drawerLayout.openDrawer(GravityCompat.START);
        }
        else if ((view == query1Button) || (view == query2Button))
        {
            // Some typed texts act as commands rather than searches: clear_cache in any letter
            // case, text with a leading #, and text with a leading m:.
            searchText = keywordInput.getText().toString();
            if (searchText.toLowerCase().equals("clear_cache"))
            {
                // Deletes every cached file in the image directory except .nomedia, then empties
                // the field and shows a long toast.
                String[] list = ServicePageActivity.imageDirectory.list();
                for (int i = 0; i < list.length; i++)
                {
                    if (!list[i].equals(".nomedia"))
                    {
                        new File(ServicePageActivity.imageDirectory, list[i]).delete();
                    }
                }
                keywordInput.setText("");
                Toast.makeText(this, "فایلهای ذخیره شده حذف شد", Toast.LENGTH_LONG).show();
            }
            else if (searchText.indexOf('#') == 0)
            {
                // Text starting with # neither searches nor changes anything.
                return;
            }
            else if (searchText.indexOf("m:") == 0)
            {
                // Everything after m: becomes the member id used by later requests. For example,
                // m:123 sets memberId to 123.
                MainActivity.memberId = searchText.substring(2);
                keywordInput.setText("");
                Toast.makeText(this, "کد کاربری شما تغییر کرد", Toast.LENGTH_LONG).show();
            }
            else
            {
                Intent intent = new Intent(this, SearchResultActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // This screen stops listening while the result screen runs, so answers meant for
                // that screen are not decoded here.
                ServerHelper.connection.removeListener(this);
                // Until the address list has come in, nothing is selected: every address ("0").
                addressCode = addressSpinner.getSelectedItemPosition() > 0 ? addressIds.get(addressSpinner.getSelectedItemPosition()) : "0";
                startActivityForResult(intent, 1);
            }
        }
        else if (view == addressButton)
        {
            Intent intent = new Intent(this, AddressListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // Request 2 makes onActivityResult rebuild the spinner when the address list screen
            // returns.
            startActivityForResult(intent, 2);
        }
        else if ((view == aminaButton) || (view == backButton))
        {
            onBackPressed();
        }
        else if (view == favoriteButton)
        {
            // onBackPressed runs first. With the drawer closed, this screen stops listening and
            // finishes before the favorite list starts; with the drawer open, only the drawer
            // closes.
            onBackPressed();
            Intent intent = new Intent(this, FavoriteListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivityForResult(intent, 8);
        }
        else if (view == mediaButton)
        {
            // Same order as the favorite button, but the media screen is opened instead.
            onBackPressed();
            Intent intent = new Intent(this, AminstaActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivityForResult(intent, 8);
        }
    }

}
