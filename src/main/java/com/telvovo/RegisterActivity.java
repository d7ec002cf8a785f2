/*
 * Shows a login panel and a registration panel, checks what was typed, and sends login_user or
 * register_user requests as key/value strings over the shared ServerHelper connection, creating
 * that connection first when there is none. Replies arrive in onDataReceived, which parses a
 * private copy and, on a "00" code, stores the returned value in config.dat and opens
 * MainActivity. onCreate reads the same file back to skip this screen for a saved member, or shows
 * PolicyActivity when nothing is stored. The fields offset and receiveBuffer are shared by the
 * send code, the reply parser and the runnables they post.
 */
package com.telvovo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.activity.BufferSteps;

import com.eshragh.MainActivity;
import com.haj_ziyarat.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import network.Packet;
import network.PacketListener;
import network.SocketClient;
import app.ui.ServerHelper;

// Login and registration screen; requests go to the server over a SocketClient connection.
public class RegisterActivity extends Activity implements View.OnClickListener, PacketListener {

    // UI fields — login panel
    public EditText userIdInput = null;          // R.id.userid
    public EditText passwordInput = null;        // R.id.password
    public Button loginButton = null;            // R.id.login

    // UI fields — register panel
    public Button registerSubmitButton = null;   // R.id.login2  (in registerPanel)
    public EditText mobileInput = null;          // R.id.mobile
    public EditText registerUserIdInput = null;  // R.id.userid2
    public EditText registerPasswordInput = null;// R.id.password2
    public EditText confirmPasswordInput = null; // R.id.password3

    // Panel visibility containers
    public ScrollView loginPanel = null;         // R.id.scroll_view
    public ScrollView registerPanel = null;      // R.id.scroll_view2

    private static final int    VIEW_STATE_LOGIN    = 0;
    private static final int    VIEW_STATE_REGISTER = 1;
    /**
     * Read by onBackPressed: in the register state Back returns to the login panel instead of
     * closing the screen.
     */
    public int viewState = VIEW_STATE_LOGIN;     // tracks which panel is visible

    public Button forgetPassButton = null;       // R.id.forget_pass
    public Button showRegisterButton = null;     // R.id.register
    /**
     * Grown in onDataReceived when a reply is longer and never shrunk; all parsing reads from this
     * copy rather than from packet.data.
     */
    public byte[] receiveBuffer = new byte[4096]; // copy of the last received packet
    /**
     * Serves as the write position while a request is built and as the read position while a reply
     * is parsed, including inside runnables posted to the UI thread.
     */
    public int offset;                           // current write/read position
    public EditText messageText = null;          // R.id.msg_text — status line

    @Override
    public void onClick(View view) {
        // Set only by the validation branches that fail; every other path returns before the Toast
        // at the end.
        String toastMsg;
        // The forgot-password button leads to the same register panel as the register button.
        if (view == forgetPassButton || view == showRegisterButton) {
            // Switch to register panel
            viewState = VIEW_STATE_REGISTER;
            loginPanel.setVisibility(View.GONE);
            registerPanel.setVisibility(View.VISIBLE);
            return;
        } else if (view == registerSubmitButton) {
            String mobile = mobileInput.getText().toString();
            String userId = registerUserIdInput.getText().toString();
            String password = registerPasswordInput.getText().toString();
            String passwordConfirm = confirmPasswordInput.getText().toString();
            // The length test runs first, so substring(0, 2) is never reached for a shorter
            // string; an empty or 10-character entry fails here without an exception. Only the
            // length and the prefix are checked, not that the rest are digits.
            if (mobile.length() != 11 || !mobile.substring(0, 2).equals("09")) {
                // Mobile number must be 11 digits starting with 09
                toastMsg = "\u0627\u0634\u06a9\u0627\u0644 \u062f\u0631 \u062a\u0644\u0641\u0646 \u0647\u0645\u0631\u0627\u0647 \u0648\u0627\u0631\u062f \u0634\u062f\u0647";
            } else if (userId.length() != 10) {
                // User id must be exactly 10 characters
                toastMsg = "\u062a\u0639\u062f\u0627\u062f \u062d\u0631\u0648\u0641 \u0646\u0627\u0645 \u06a9\u0627\u0631\u0628\u0631\u06cc \u0646\u0628\u0627\u06cc\u062f \u06a9\u0645\u062a\u0631 \u06cc\u0627 \u0628\u06cc\u0634\u062a\u0631 \u0627\u0632 10 \u0628\u0627\u0634\u062f";
            } else if (password.length() < 6) {
                // The checks run in order and only the first failure is shown; a short password
                // with a mismatched confirmation reports only the length.
                toastMsg = "\u0637\u0648\u0644 \u06a9\u0644\u0645\u0647 \u0639\u0628\u0648\u0631 \u0646\u0628\u0627\u06cc\u062f \u06a9\u0645\u062a\u0631 \u0627\u0632 6 \u0628\u0627\u0634\u062f";
            } else if (!password.equals(passwordConfirm)) {
                toastMsg = "\u06a9\u0644\u0645\u0647 \u06cc \u0639\u0628\u0648\u0631 \u0628\u0627 \u062a\u06a9\u0631\u0627\u0631 \u0622\u0646 \u0645\u063a\u0627\u06cc\u0631 \u0645\u06cc \u0628\u0627\u0634\u062f";
            } else {
                // With an existing connection the request goes out at once; otherwise a connection
                // is created and sending is left to DelayedConnectTask and ConnectionWaiter.
                if (ServerHelper.connection != null) {
                    messageText.setText("\u062f\u0631\u062d\u0627\u0644 \u0627\u0631\u0633\u0627\u0644....");
                    // Bytes 0 and 1 of ServerHelper.buffer are skipped; strings are written from
                    // index 2, and each call returns the next offset.
                    this.offset = 2;
                    this.offset = ServerHelper.writeString(2, "service");
                    this.offset = ServerHelper.writeString(this.offset, "register_user");
                    this.offset = ServerHelper.writeString(this.offset, "app_id");
                    this.offset = ServerHelper.writeString(this.offset, MainActivity.appKey);
                    this.offset = ServerHelper.writeString(this.offset, "idbusiness");
                    this.offset = ServerHelper.writeString(this.offset, MainActivity.fallbackValue);
                    this.offset = ServerHelper.writeString(this.offset, "mobile");
                    this.offset = ServerHelper.writeString(this.offset, mobile);
                    this.offset = ServerHelper.writeString(this.offset, "userid");
                    // This path writes the user id and password from the EditText fields through
                    // BufferSteps.writeText, while the deferred path sends the strings taken when
                    // the form was checked.
                    this.offset = BufferSteps.writeText(registerUserIdInput, this.offset);
                    this.offset = ServerHelper.writeString(this.offset, "password");
                    this.offset = BufferSteps.writeText(registerPasswordInput, this.offset);
                    ServerHelper.connection.send(this.offset, ServerHelper.buffer);
                    return;
                }
                messageText.setText("\u062f\u0631 \u062d\u0627\u0644 \u0627\u062a\u0635\u0627\u0644....");
                // The waiter thread is created first but started after the socket thread, so its
                // 3-second sleep starts once the connection thread is running.
                ServerHelper.thread = new Thread(new DelayedConnectTask(this, mobile, userId, password));
                // Replaces ServerHelper.connection and passes this activity, a PacketListener, so
                // replies come to onDataReceived.
                ServerHelper.connection = new SocketClient(ServerHelper.port, this);
                new Thread(ServerHelper.connection).start();
                ServerHelper.thread.start();
                return;
            }
        } else if (view != loginButton) {
            return;
        } else {
            // A 5-character user id or password is rejected here before any connection is made.
            if (userIdInput.getText().length() < 6 || passwordInput.getText().length() < 6) {
                // Both fields must contain at least 6 characters before sending login
                toastMsg = "\u0627\u0634\u06a9\u0627\u0644 \u062f\u0631 \u0645\u0642\u062f\u0627\u0631 \u0646\u0627\u0645 \u06a9\u0627\u0631\u0628\u0631\u06cc \u0648 \u06cc\u0627 \u06a9\u0644\u0645\u0647 \u06cc \u0639\u0628\u0648\u0631";
            } else if (ServerHelper.connection != null) {
                messageText.setText("\u062f\u0631 \u062d\u0627\u0644 \u0627\u0631\u0633\u0627\u0644....");
                // Same layout as the register request, with login_user as the service and no
                // mobile pair.
                this.offset = 2;
                this.offset = ServerHelper.writeString(2, "service");
                this.offset = ServerHelper.writeString(this.offset, "login_user");
                this.offset = ServerHelper.writeString(this.offset, "app_id");
                this.offset = ServerHelper.writeString(this.offset, MainActivity.appKey);
                this.offset = ServerHelper.writeString(this.offset, "idbusiness");
                this.offset = ServerHelper.writeString(this.offset, MainActivity.fallbackValue);
                this.offset = ServerHelper.writeString(this.offset, "userid");
                this.offset = BufferSteps.writeText(userIdInput, this.offset);
                this.offset = ServerHelper.writeString(this.offset, "password");
                this.offset = BufferSteps.writeText(passwordInput, this.offset);
                ServerHelper.connection.send(this.offset, ServerHelper.buffer);
                return;
            } else {
                messageText.setText("\u062f\u0631 \u062d\u0627\u0644 \u0627\u062a\u0635\u0627\u0644....");
                // The same flow as DelayedConnectTask and ConnectionWaiter, written inline for
                // login: sleep 3 s on this thread, then check on the UI thread up to 20 times, a
                // second apart.
                ServerHelper.thread = new Thread(new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            Thread.sleep(3000L);
                        } catch (InterruptedException e) {
                        }
                        RegisterActivity.this.runOnUiThread(new Runnable() {
                            // Seconds waited; the check is posted again each second, so the UI thread is not held.
                            int secondsWaited = 0;

                            @Override
                            public final void run() {
                                loginButton.setEnabled(false);
                                if (secondsWaited < 20 && !ServerHelper.connection.connected && !ServerHelper.connection.failed) {
                                    secondsWaited++;
                                    loginButton.postDelayed(this, 1000L);
                                    return;
                                }
                                if (ServerHelper.connection.connected) {
                                    messageText.setText("\u062f\u0631\u062d\u0627\u0644 \u0627\u0631\u0633\u0627\u0644..");
                                    // Only this deferred login sets MainActivity.pendingAction to
                                    // 1; the immediate login path above leaves it as it was.
                                    MainActivity.pendingAction = 1;
                                    RegisterActivity.this.offset = 2;
                                    RegisterActivity.this.offset = ServerHelper.writeString(2, "service");
                                    RegisterActivity.this.offset = ServerHelper.writeString(RegisterActivity.this.offset, "login_user");
                                    RegisterActivity.this.offset = ServerHelper.writeString(RegisterActivity.this.offset, "app_id");
                                    RegisterActivity.this.offset = ServerHelper.writeString(RegisterActivity.this.offset, MainActivity.appKey);
                                    RegisterActivity.this.offset = ServerHelper.writeString(RegisterActivity.this.offset, "idbusiness");
                                    RegisterActivity.this.offset = ServerHelper.writeString(RegisterActivity.this.offset, MainActivity.fallbackValue);
                                    RegisterActivity.this.offset = ServerHelper.writeString(RegisterActivity.this.offset, "userid");
                                    RegisterActivity.this.offset = BufferSteps.writeText(userIdInput, RegisterActivity.this.offset);
                                    RegisterActivity.this.offset = ServerHelper.writeString(RegisterActivity.this.offset, "password");
                                    RegisterActivity.this.offset = BufferSteps.writeText(passwordInput, RegisterActivity.this.offset);
                                    // offset here is the activity's field, the same value assigned
                                    // on the line before.
                                    ServerHelper.connection.send(offset, ServerHelper.buffer);
                                } else {
                                    loginButton.setEnabled(true);
                                    messageText.setText("\u0627\u0634\u06a9\u0627\u0644 \u062f\u0631 \u0627\u0631\u062a\u0628\u0627\u0637 \u0628\u0627 \u0633\u0631\u0648\u06cc\u0633 \u062f\u0647\u0646\u062f\u0647");
                                }
                            }
                        });
                    }
                });
                ServerHelper.connection = new SocketClient(ServerHelper.port, this);
                new Thread(ServerHelper.connection).start();
                ServerHelper.thread.start();
                return;
            }
        }
        Toast.makeText(this, toastMsg, Toast.LENGTH_LONG).show();
    }

    @Override
    public final void onDataReceived(Packet packet, int length) {
        // A null packet, or a length outside 0 to packet.data.length, is dropped, so the copy
        // below never reads past the packet.
        if (packet == null || packet.data == null || length < 0 || length > packet.data.length) {
            return;
        }
        if (length > receiveBuffer.length) {
            receiveBuffer = new byte[length];
        }
        System.arraycopy(packet.data, 0, receiveBuffer, 0, length);
        // Each readString is followed by offsetAfter to move offset past the string it returned;
        // the first string names the service the reply answers.
        offset = 0;
        String temp = ServerHelper.readString(0, receiveBuffer);
        offset = BufferSteps.offsetAfter(temp, 1, offset);
        // As parsed here, a reply holds the service name and a code, then either the key msg with
        // a message, or a value, one skipped string and an optional extra string.
        if (temp.equals("login_user")) {
            String code = ServerHelper.readString(offset, receiveBuffer);
            // The code is stepped over by a fixed 3 bytes rather than with offsetAfter, so the
            // parse relies on the code always taking exactly that many bytes.
            String field = ServerHelper.readString(offset += 3, receiveBuffer);
            offset = BufferSteps.offsetAfter(field, 1, offset);
            if (field.equals("msg")) {
                // The runnable reads offset and receiveBuffer when it runs on the UI thread, not
                // when it is posted, so it relies on no other reply being parsed in between.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String temp;
                        temp = ServerHelper.readString(offset, receiveBuffer);
                        offset = BufferSteps.offsetAfter(temp, 1, offset);
                        Toast.makeText(RegisterActivity.this, temp, Toast.LENGTH_LONG).show();
                        loginButton.setEnabled(true);
                        messageText.setText("....");
                    }
                });
                return;
            }
            final String value = ServerHelper.readString(offset, receiveBuffer);
            offset = BufferSteps.offsetAfter(value, 1, offset);
            // Any code other than "00" shows the value string as the message and re-enables login;
            // nothing is saved.
            if (!code.equals("00")) {
                // Server code other than "00": show the error text from the reply
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(RegisterActivity.this, value, Toast.LENGTH_LONG).show();
                        loginButton.setEnabled(true);
                        messageText.setText("....");
                    }
                });
                return;
            }
            // The string after the value is read only to step over it; its content is not kept.
            offset = BufferSteps.offsetAfter(ServerHelper.readString(offset, receiveBuffer), 1, offset);
            String extra;
            // The extra string is optional: it is read only while offset is still below the reply
            // length; otherwise it stays empty and servicePageParam keeps its value.
            if (offset < length) {
                extra = ServerHelper.readString(offset, receiveBuffer);
                offset = BufferSteps.offsetAfter(extra, 1, offset);
            } else {
                extra = "";
            }
            getBaseContext();
            try {
                new File("config.dat").delete();
            } catch (Exception e) {
            }
            try {
                // config.dat gets two entries, each a length byte followed by the bytes, the
                // layout onCreate reads back. write(int) keeps only the low 8 bits, so lengths
                // must stay under 256. Example: value "123" with no extra gives the bytes 3, '1',
                // '2', '3', 0.
                FileOutputStream config = openFileOutput("config.dat", MODE_PRIVATE);
                config.write(value.length());
                config.write(value.getBytes());
                config.write(extra.length());
                config.write(extra.getBytes());
                config.flush();
                config.close();
                if (!extra.equals("")) {
                    MainActivity.servicePageParam = extra;
                }
                // The listener is removed before finish, so later packets on the shared connection
                // no longer reach this activity.
                ServerHelper.connection.removeListener(this);
                // Set before startActivity, so the static already holds the new value when
                // MainActivity starts.
                MainActivity.memberId = value;
                startActivity(new Intent(this, MainActivity.class));
                finish();
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception from writing the file or starting MainActivity keeps this screen
                // open and only shows a message.
                Toast.makeText(this, "\u062e\u0637\u0627 \u062f\u0631 \u0627\u064a\u062c\u0627\u062f \u0641\u0627\u06cc\u0644", Toast.LENGTH_LONG).show();
            }
        } else if (temp.equals("register_user")) {
            // Parsed the same way as the login reply; the differences are that the msg case
            // re-enables the register submit button and a failing code only shows its text.
            String code = ServerHelper.readString(offset, receiveBuffer);
            String field = ServerHelper.readString(offset += 3, receiveBuffer);
            offset = BufferSteps.offsetAfter(field, 1, offset);
            if (field.equals("msg")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String temp;
                        temp = ServerHelper.readString(offset, receiveBuffer);
                        offset = BufferSteps.offsetAfter(temp, 1, offset);
                        Toast.makeText(RegisterActivity.this, temp, Toast.LENGTH_LONG).show();
                        registerSubmitButton.setEnabled(true);
                        messageText.setText("....");
                    }
                });
                return;
            }
            final String value = ServerHelper.readString(offset, receiveBuffer);
            offset = BufferSteps.offsetAfter(value, 1, offset);
            // Unlike the login reply, no button or status text changes here.
            if (!code.equals("00")) {
                // Server code other than "00": show the error text from the reply
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(RegisterActivity.this, value, Toast.LENGTH_LONG).show();
                    }
                });
                return;
            }
            offset = BufferSteps.offsetAfter(ServerHelper.readString(offset, receiveBuffer), 1, offset);
            String extra;
            if (offset < length) {
                extra = ServerHelper.readString(offset, receiveBuffer);
                offset = BufferSteps.offsetAfter(extra, 1, offset);
            } else {
                extra = "";
            }
            getBaseContext();
            try {
                new File("config.dat").delete();
            } catch (Exception e) {
            }
            try {
                FileOutputStream config = openFileOutput("config.dat", MODE_PRIVATE);
                // Same two-entry layout as the login branch, so either reply leaves a file
                // onCreate can read.
                config.write(value.length());
                config.write(value.getBytes());
                config.write(extra.length());
                config.write(extra.getBytes());
                config.flush();
                config.close();
                if (!extra.equals("")) {
                    MainActivity.servicePageParam = extra;
                }
                ServerHelper.connection.removeListener(this);
                MainActivity.memberId = value;
                startActivity(new Intent(this, MainActivity.class));
                finish();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "\u062e\u0637\u0627 \u062f\u0631 \u0627\u064a\u062c\u0627\u062f \u0641\u0627\u06cc\u0644", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Runs for any request code; this screen closes unless PolicyActivity.policyAccepted is
        // set by then.
        if (!PolicyActivity.policyAccepted)
            finish();
    }

    @Override
    public final void onBackPressed() {
        if (viewState == VIEW_STATE_REGISTER) {
            // On register panel, Back returns to login panel
            registerPanel.setVisibility(View.GONE);
            loginPanel.setVisibility(View.VISIBLE);
            viewState = VIEW_STATE_LOGIN;
        } else {
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_register);
        getApplicationContext();
        // appKey and fallbackValue are loaded before the saved file is read, because the parse
        // below uses fallbackValue and every request sends both.
        MainActivity.appKey = getResources().getString(R.string.app_id);
        MainActivity.fallbackValue = getResources().getString(R.string.id_business);
        getResources().getString(R.string.club_id_business);
        loginPanel = (ScrollView) findViewById(R.id.scroll_view);
        registerPanel = (ScrollView) findViewById(R.id.scroll_view2);
        userIdInput = (EditText) findViewById(R.id.userid);
        passwordInput = (EditText) findViewById(R.id.password);
        loginButton = (Button) findViewById(R.id.login);
        loginButton.setOnClickListener(this);
        mobileInput = (EditText) findViewById(R.id.mobile);
        registerUserIdInput = (EditText) findViewById(R.id.userid2);
        registerPasswordInput = (EditText) findViewById(R.id.password2);
        confirmPasswordInput = (EditText) findViewById(R.id.password3);
        registerSubmitButton = (Button) findViewById(R.id.login2);
        registerSubmitButton.setOnClickListener(this);
        forgetPassButton = (Button) findViewById(R.id.forget_pass);
        forgetPassButton.setOnClickListener(this);
        showRegisterButton = (Button) findViewById(R.id.register);
        showRegisterButton.setOnClickListener(this);
        messageText = (EditText) findViewById(R.id.msg_text);
        try {
            getBaseContext();
            // A missing file makes openFileInput throw, which lands in the catch and counts as no
            // saved member.
            InputStream is = openFileInput("config.dat");
            if (is != null) {
                int available = is.available();
                int index = 0;
                int bytesRead = 0;
                String[] arr = new String[10];
                // Each entry is a length byte followed by that many bytes of text
                while (true) {
                    // The loop stops once the counted bytes reach what available() reported.
                    // Example: bytes 3, '1', '2', '3', 0 give available 5; the first pass reads
                    // length 3 (bytesRead 4, arr[0] "123"), the second reads length 0 (bytesRead
                    // 5, arr[1] ""), and then it stops.
                    if (bytesRead >= available)
                        break;
                    // At end of stream read() returns -1, the array size is then negative, and the
                    // exception this raises sets memberId to "-1" in the catch below.
                    int data = is.read();
                    bytesRead += data + 1;
                    byte[] bytes = new byte[data];
                    is.read(bytes);
                    arr[index] = new String(bytes);
                    index++;
                }
                // The stored second entry is always replaced by fallbackValue, so primaryValue
                // comes from the resource string, and is set only when that string is not empty.
                arr[1] = MainActivity.fallbackValue;
                MainActivity.memberId = arr[0]; // id
                if (!arr[1].equals(""))
                    MainActivity.primaryValue = arr[1];
                if (MainActivity.fallbackValue.equals(MainActivity.primaryValue) && !arr[0].equals("6")
                        && !arr[0].equals("40")) {
                    arr[0].equals("7461");
                }
            } else {
                MainActivity.memberId = "-1";
            }
        } catch (Exception e) {
            MainActivity.memberId = "-1";
        }
        // "-1" marks that no member was saved, whether the file was missing, unreadable or badly
        // formed.
        if (MainActivity.memberId.equals("-1")) {
            // No saved member: the login form stays, under the policy; a refusal finishes it (onActivityResult).
            startActivityForResult(new Intent(this, PolicyActivity.class), 0);
        } else {
            // A saved member skips both the policy and the form and goes straight to MainActivity.
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
        // Runs in both branches, even after finish has been called.
        MainActivity.scaleLayoutTree(this, null);
    }
}
