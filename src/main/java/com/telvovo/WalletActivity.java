/*
 * Wallet screen that talks to the server through the shared ServerHelper connection and buffer.
 * onCreate registers this activity as a packet listener and sends a get_wallet request, whose
 * reply fills the balance and discount fields. The charge and transfer buttons build key/value
 * string requests in ServerHelper.buffer and send them. onDataReceived answers wallet_charge by
 * opening a call page with the returned token, and msg_back by showing the server text and closing
 * four seconds later. Every finish() call in the class comes right after removeListener, so a
 * closed screen stops receiving packets.
 */
package com.telvovo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.activity.BufferSteps;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.ui.ServerHelper;

import com.eshragh.MainActivity;
import com.google.android.material.navigation.NavigationView;
import com.haj_ziyarat.R;

import base.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

import network.Packet;
import network.PacketListener;

public class WalletActivity extends BaseActivity implements PacketListener, View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {

    public ImageButton backButton = null;
    public DrawerLayout drawerLayout = null;
    public Button walletChargeButton = null;
    public Button statementButton = null;
    public Button transferButton = null;
    public byte[] buffer = new byte[4096];
    /**
     * Cursor shared by request building and reply parsing; it holds the next free or next unread
     * byte index, and every use of it here runs on the UI thread.
     */
    public int offset;

    @Override
    public void onClick(View view) {
        // A null view is taken as the request to open the navigation drawer from the start edge.
        if (view == null) {
            drawerLayout.openDrawer(GravityCompat.START);
        } else if (view == backButton) {
            // Leaving the screen unregisters from the shared connection first, so no later reply
            // reaches a finished activity.
            ServerHelper.connection.removeListener(this);
            finish();
        } else if (view == statementButton) {
            Intent intent = new Intent(this, TransListActivity.class);
            // The statement list opens on top without a transition; this screen stays open and
            // keeps listening.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        } else if (view == walletChargeButton) {
            EditText amount = findViewById(R.id.amount);
            // If the BufferSteps.p check of the amount field against an empty string holds, only a
            // toast is shown and nothing is sent.
            if (BufferSteps.p(amount, "")) {
                Toast.makeText(this, "اشکال در مبلغ ", Toast.LENGTH_LONG).show();
            } else {
                // Request layout: after the two leading bytes come alternating key and value
                // strings, service=wallet_charge, idmember, then amount. Each writeString returns
                // the index after what it wrote, so the final offset is the request end passed to
                // send.
                offset = 2;
                offset = ServerHelper.writeString(2, "service");
                offset = ServerHelper.writeString(offset, "wallet_charge");
                offset = ServerHelper.writeString(offset, "idmember");
                offset = ServerHelper.writeString(offset, MainActivity.memberId);
                offset = ServerHelper.writeString(offset, "amount");
                // The amount is written straight from the field by BufferSteps.writeText, which
                // returns the new end offset.
                offset = BufferSteps.writeText(amount, offset);
                // No reply is awaited here; the server's wallet_charge answer arrives later in
                // onDataReceived.
                ServerHelper.connection.send(offset, ServerHelper.buffer);
            }
        } else if (view == transferButton) {
            // Checks run in order: the amount check first, then the BufferSteps.p check of the
            // balance field against "0", then the amount check again. The first one that holds
            // shows its toast and stops the send.
            EditText cashBalance = findViewById(R.id.cash_balance);
            EditText amount = findViewById(R.id.amount);
            if (BufferSteps.p(amount, "")) {
                Toast.makeText(this, "اشکال در مبلغ وارد شده", Toast.LENGTH_LONG).show();
            } else if (BufferSteps.p(cashBalance, "0")) {
                Toast.makeText(this, "موجودی کیف پول کمتر از مبلغ درخواستی  انتقال می باشد", Toast.LENGTH_LONG).show();
            } else if (BufferSteps.p(amount, "")) {
                Toast.makeText(this, "اشکال در مبلغ ", Toast.LENGTH_LONG).show();
            } else {
                // Same layout as the charge request, with service=transfer and the current
                // business id added under idbusiness before the amount.
                offset = 2;
                offset = ServerHelper.writeString(2, "service");
                offset = ServerHelper.writeString(offset, "transfer");
                offset = ServerHelper.writeString(offset, "idmember");
                offset = ServerHelper.writeString(offset, MainActivity.memberId);
                offset = ServerHelper.writeString(offset, "idbusiness");
                offset = ServerHelper.writeString(offset, ServicePageActivity.businessId);
                offset = ServerHelper.writeString(offset, "amount");
                offset = BufferSteps.writeText(amount, offset);
                ServerHelper.connection.send(offset, ServerHelper.buffer);
                // Disabled once the transfer is sent, so another tap cannot send it twice; nothing
                // in this class enables it again.
                transferButton.setEnabled(false);
            }
        }
    }

    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        // Account opens club registration and closes this screen. Wallet is the current screen, so
        // it just returns true and leaves the drawer as it is. Any other item closes the drawer
        // and is passed to onOptionsItemSelected.
        int itemId = item.getItemId();
        if (itemId != R.id.account) {
            if (itemId != R.id.wallet) {
                drawerLayout.closeDrawers();
                return super.onOptionsItemSelected(item);
            }
        } else {
            drawerLayout.closeDrawers();
            Intent intent = new Intent(this, ClubRegisterActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            ServerHelper.connection.removeListener(this);
            finish();
        }
        return true;
    }

    @Override
    public final void onDataReceived(Packet packet, int length) {
        // The first string of a reply names the service that answered. The runnables below copy
        // the reply into buffer (length must not exceed its 4096 bytes) and read it on the UI thread,
        // so a later packet cannot overwrite it first.
        final String service = ServerHelper.readString(0, packet.data);

        if (service.equals("wallet_charge")) {
            // The token after the service name is read straight from packet.data on the calling
            // thread, without the copy the other replies use.
            String value = ServerHelper.readString(BufferSteps.offsetAfter(service, 1, 0), packet.data);
            // Uri.encode escapes characters such as spaces or & in the token, so it stays one
            // query value of the fixed call page URL.
            String url = "https://203.0.113.7/call.html?token=" + Uri.encode(value);
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            ServerHelper.connection.removeListener(this);
            // The view intent is started before this screen unregisters and finishes.
            finish();
        } else if (service.equals("msg_back")) {
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    System.arraycopy(packet.data, 0, buffer, 0, length);
                    // Reply order is the service name, then the message; offsetAfter gives the
                    // start of the string that follows the one just read.
                    offset = BufferSteps.offsetAfter(service, 1, 0);
                    final String serverMessage = ServerHelper.readString(offset, buffer);
                    offset = BufferSteps.offsetAfter(serverMessage, 1, offset);
                    // The 4000 ms delay lets the long toast be read before the TimerTask
                    // unregisters and finishes the screen. The task runs on the Timer's own
                    // thread.
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public final void run() {
                            ServerHelper.connection.removeListener(WalletActivity.this);
                            finish();
                        }
                    }, 4000L);
                    Toast.makeText(WalletActivity.this, serverMessage, Toast.LENGTH_LONG).show();
                }
            });
        }
        // This is a separate if rather than else if; a service name equals at most one of these
        // strings, so at most one branch runs.
        if (service.equals("get_wallet")) {
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    System.arraycopy(packet.data, 0, buffer, 0, length);
                    // get_wallet reply order: service, wallet balance, one field that is read only
                    // to step past it, then the discount sum.
                    offset = BufferSteps.offsetAfter(service, 1, 0);
                    final String walletBalance = ServerHelper.readString(offset, buffer);
                    offset = BufferSteps.offsetAfter(walletBalance, 1, offset);
                    final EditText cashBalance = findViewById(R.id.cash_balance);
                    cashBalance.setText(walletBalance);
                    final String ignoredField = ServerHelper.readString(offset, buffer);
                    offset = BufferSteps.offsetAfter(ignoredField, 1, offset);
                    final String discountSum = ServerHelper.readString(offset, buffer);
                    offset = BufferSteps.offsetAfter(discountSum, 1, offset);
                    final EditText discountSumField = findViewById(R.id.discount_sum);
                    discountSumField.setText(discountSum);
                }
            });
        }
    }

    @Override
    public final void onBackPressed() {
        // With the drawer open, back only closes it. Otherwise the screen unregisters and
        // finishes, and the default super handling is never called.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    drawerLayout.closeDrawers();
                }
            });
        } else {
            ServerHelper.connection.removeListener(this);
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        walletChargeButton = findViewById(R.id.wallet_charge);
        transferButton = findViewById(R.id.transfer);
        statementButton = findViewById(R.id.statement);
        walletChargeButton.setOnClickListener(this);
        statementButton.setOnClickListener(this);
        transferButton.setOnClickListener(this);
        drawerLayout = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(this);
        // get_wallet request: key/value strings after the two leading bytes, with appName sent
        // under business_id and businessId under idbusiness.
        offset = 2;
        offset = ServerHelper.writeString(offset, "service");
        offset = ServerHelper.writeString(offset, "get_wallet");
        offset = ServerHelper.writeString(offset, "business_id");
        offset = ServerHelper.writeString(offset, ServicePageActivity.appName);
        offset = ServerHelper.writeString(offset, "idmember");
        offset = ServerHelper.writeString(offset, MainActivity.memberId);
        offset = ServerHelper.writeString(offset, "idbusiness");
        offset = ServerHelper.writeString(offset, ServicePageActivity.businessId);
        // The listener is registered before the get_wallet request is sent, so a quick answer is not missed.
        ServerHelper.connection.addListener(this);
        ServerHelper.connection.send(offset, ServerHelper.buffer);
        MainActivity.scaleLayoutTree(this, null);
    }
}
