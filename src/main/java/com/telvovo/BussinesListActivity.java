/*
 * Shows the member's businesses as a column of buttons and keeps them in step with the server.
 * onCreate connects through ServerHelper and sends a get_business_list request for
 * MainActivity.memberId. onDataReceived ignores any packet whose leading string differs; otherwise
 * it rebuilds the buttons below the divider on the UI thread and refills the static businessIds
 * and businessNames lists. Tapping the add button or a business button starts another screen for a
 * result, and onActivityResult then either asks for the list again or removes one button,
 * depending on the static pendingAction. Back disconnects and closes the screen.
 */
package com.telvovo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.BufferSteps;
import androidx.core.content.res.ResourcesCompat;

import com.eshragh.MainActivity;
import com.google.android.material.navigation.NavigationView;
import com.haj_ziyarat.R;

import java.util.ArrayList;

import app.ui.ServerHelper;
import network.Packet;
import network.PacketListener;

public class BussinesListActivity extends Activity implements NavigationView.OnNavigationItemSelectedListener, PacketListener, View.OnClickListener   {
    public ImageButton 		menuButton = null, backButton = null;
    public LinearLayout 		itemList = null;
    public Button 				addButton = null;
    /**
     * Static, so they outlive this activity; after a reply is parsed, index 0 holds the
     * placeholder pair "0" and "----", and entry k+1 is the k-th business of the reply's second
     * section.
     */
    public static ArrayList businessIds = new ArrayList();
    public static ArrayList businessNames = new ArrayList();
    /**
     * Tag (business id) of the button last tapped, or empty when the add button was used;
     * onActivityResult uses it to find the button to remove.
     */
    public static String	selectedTag = "";
    /**
     * Read in onActivityResult: 1 means request the list again, 2 means remove the selected
     * button, and any other value does nothing. It is set to 0 before each child screen starts, so
     * a result acts only if the value has changed to 1 or 2 in the meantime.
     */
    public static int		pendingAction;
    /**
     * Child index just after the divider image; every child from here to the end of itemList is a
     * business button and is replaced on each reply.
     */
    public int dividerIndex;

    /**
     * Carries the write position while a request is built and the read position while a reply is
     * parsed.
     */
    public int 					readOffset;
    /**
     * Replaced with an array of length + 10 whenever a packet is longer than the current array,
     * and otherwise reused.
     */
    public byte					receiveBuffer[] = null;
    public LinearLayout.LayoutParams buttonLayoutParams = null;
    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        return true;
    }

    @Override
    public final void onBackPressed() {
        // Same shutdown as the back button in onClick: disconnect first, then finish.
        ServerHelper.disconnect(this);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the shared connection so that onDataReceived is not called on a
        // destroyed activity.
        ServerHelper.connection.removeListener(this);
        super.onDestroy();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (BussinesListActivity.pendingAction == 1 && requestCode == 1) {
            // Request the business list again for the current member
            this.readOffset = 2;
            this.readOffset = ServerHelper.writeString(this.readOffset, "service");
            this.readOffset = ServerHelper.writeString(this.readOffset, "get_business_list");
            this.readOffset = ServerHelper.writeString(this.readOffset, "idmember");
            this.readOffset = ServerHelper.writeString(this.readOffset, MainActivity.memberId);
            ServerHelper.connection.send(this.readOffset, ServerHelper.buffer);
        }
        // Removes only the button whose tag equals selectedTag; the static business lists stay as
        // they are until the next reply.
        if (BussinesListActivity.pendingAction == 2 && requestCode == 1) {
            Button btn = (Button) this.itemList.findViewWithTag(this.selectedTag);
            this.itemList.removeView(btn);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == this.addButton) {
            this.pendingAction = 0;
            Intent intent = new Intent(this, BussinesDefActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            BussinesListActivity.selectedTag = "";
            startActivityForResult(intent, 1);
        }
        // List buttons get ids 1 to count, and count comes from one byte masked with 255, so every
        // list button falls in this range; its tag is the business id.
        if (v.getId() > 0 && v.getId() <= 255) {
            Intent intent = new Intent(this, BusinessOptionActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            this.pendingAction = 0;
            this.selectedTag = String.valueOf(v.getTag());
            startActivityForResult(intent, 1);
        }
        if (v == backButton) {
            ServerHelper.disconnect(this);
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bussines_list);
        this.menuButton = (ImageButton) findViewById(R.id.btn_menu);
        this.backButton = (ImageButton) findViewById(R.id.btn_back);
        this.menuButton.setOnClickListener(this);
        this.backButton.setOnClickListener(this);
        this.itemList = (LinearLayout) findViewById(R.id.item_list);
        ImageView devider = (ImageView) findViewById(R.id.devider);
        this.dividerIndex = this.itemList.indexOfChild(devider) + 1;
        this.addButton = (Button) findViewById(R.id.btn1);
        this.addButton.setOnClickListener(this);
        ((EditText) findViewById(R.id.service_title)).setTypeface(ResourcesCompat.getFont(this, R.font.iran_sans));
        ServerHelper.connect(this);
        // Writing starts at offset 2; each writeString returns the position after the string it
        // wrote, and send receives that final position together with ServerHelper.buffer.
        // onActivityResult sends the same four strings again.
        this.readOffset = 2;
        this.readOffset = ServerHelper.writeString(this.readOffset, "service");
        this.readOffset = ServerHelper.writeString(this.readOffset, "get_business_list");
        this.readOffset = ServerHelper.writeString(this.readOffset, "idmember");
        this.readOffset = ServerHelper.writeString(this.readOffset, MainActivity.memberId);
        ServerHelper.connection.send(this.readOffset, ServerHelper.buffer);
        BussinesListActivity.pendingAction = 0;
        MainActivity.scaleLayoutTree(this, null);
    }

    @Override
    public final void onDataReceived(final Packet packet, final int length) {
        if (this.receiveBuffer == null || this.receiveBuffer.length < length) {
            this.receiveBuffer = null;
            this.receiveBuffer = new byte[(length + 10)];
        }
        // Only replies whose first string is get_business_list are handled; any other packet on
        // the shared connection returns here.
        final String header = ServerHelper.readString(0, packet.data);
        if (!header.equals("get_business_list")) {
            return;
        }

        DisplayMetrics display = BufferSteps.metricsOf(getWindowManager().getDefaultDisplay());
        // topOffset is ceil(density * 25) pixels, for example 50 at density 2.0, and is taken off
        // the height before these metrics are used to scale the buttons.
        int topOffset = (int) Math.ceil(display.density * 25.0f);
        display.heightPixels -= topOffset;
        final DisplayMetrics displayMetrics = display;
        // The packet is copied and read when the Runnable runs, on the UI thread, so a later
        // packet cannot overwrite it before it is read.
        runOnUiThread(new Runnable() {
            public final void run() {
                System.arraycopy(packet.data, 0, receiveBuffer, 0, length);
                readOffset = BufferSteps.offsetAfter(header, 1, 0);
                // The list count is the single byte right after the header, read as a value from 0
                // to 255.
                int i = receiveBuffer[readOffset++] & 255;
                // Drop the buttons of the previous list, keep everything up to the divider
                LinearLayout linearLayout = itemList;
                int firstIndex = dividerIndex;
                linearLayout.removeViews(firstIndex, linearLayout.getChildCount() - dividerIndex);
                for (int i2 = 0; i2 < i; i2++) {
                    // Each list entry is three strings in order: id, title and status. A status of
                    // "0" picks the bds00liactive background; any other value picks
                    // bds00lideactive.
                    String businessId = ServerHelper.readString(readOffset, receiveBuffer);
                    readOffset = BufferSteps.offsetAfter(businessId, 1, readOffset);
                    String str = ServerHelper.readString(readOffset, receiveBuffer);
                    readOffset = BufferSteps.offsetAfter(str, 1, readOffset);
                    String statusStr = ServerHelper.readString(readOffset, receiveBuffer);
                    readOffset = BufferSteps.offsetAfter(statusStr, 1, readOffset);
                    Button btn = new Button(BussinesListActivity.this);
                    btn.setText(str);
                    btn.setBackgroundResource(statusStr.equals("0") ? R.drawable.bds00liactive : R.drawable.bds00lideactive);
                    buttonLayoutParams = new LinearLayout.LayoutParams(700, 85);
                    buttonLayoutParams.setMargins(10, 5, 10, 0);
                    btn.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    btn.setTextSize(18.0f);
                    btn.setTag(businessId);
                    ServerHelper.scaleLayoutParams(displayMetrics, buttonLayoutParams);
                    // Right padding scales with screen width: at 1080 pixels wide it is 1080 * 65
                    // / 480 = 146 after integer division.
                    btn.setPadding(0, 0, (displayMetrics.widthPixels * 65) / 480, 0);
                    btn.setLayoutParams(buttonLayoutParams);
                    btn.setId(i2 + 1);
                    btn.setOnClickListener(BussinesListActivity.this);
                    itemList.addView(btn);
                }
                // A second section follows the buttons: a decimal count string, then that many
                // id/name pairs. parseInt throws NumberFormatException if the count string is not
                // a number.
                String countStr = ServerHelper.readString(readOffset, receiveBuffer);
                readOffset = BufferSteps.offsetAfter(countStr, 1, readOffset);
                int totalCount = Integer.parseInt(countStr);
                businessIds.clear();
                businessNames.clear();
                // The placeholder pair is added first, so even a count of 0 leaves one entry in
                // each list.
                businessIds.add("0");
                businessNames.add("----");
                for (int i3 = 0; i3 < totalCount; i3++) {
                    String businessId = ServerHelper.readString(readOffset, receiveBuffer);
                    readOffset = BufferSteps.offsetAfter(businessId, 1, readOffset);
                    String str = ServerHelper.readString(readOffset, receiveBuffer);
                    readOffset = BufferSteps.offsetAfter(str, 1, readOffset);
                    businessIds.add(businessId);
                    businessNames.add(str);
                }
            }
        });
    }
}
