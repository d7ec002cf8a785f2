/*
 * Comment composer: the OK button checks the comment field and, if it is not empty, sends a
 * write_comment request through the shared ServerHelper buffer and connection, then closes at
 * once. Back, cancel and the system back key all close without sending. The activity registers no
 * packet listener, so any server answer is not handled here.
 */
package com.telvovo;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.ServerHelper;

import com.eshragh.MainActivity;
import com.haj_ziyarat.R;

import base.BaseActivity;

public class WriteCommentActivity extends BaseActivity implements View.OnClickListener {

    public ImageButton backButton = null;
    public Button okayButton = null;
    public Button cancelButton = null;
    public TextView commentField = null;

    @Override
    public final void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view == backButton) {
            finish();
        } else if (view == cancelButton) {
            finish();
        } else if (view == okayButton) {
            // The field is looked up on each OK tap; empty text shows a toast and keeps the screen
            // open for editing.
            commentField = findViewById(R.id.comment);
            if (commentField.getText().toString().equals("")) {
                Toast.makeText(this, "اشکال در مقدار فیلد نظر", Toast.LENGTH_LONG).show();
            } else {
                // Key/value strings follow the two leading bytes. Each writeString returns the
                // next free index, and the final value is the request end given to send.
                int offset = 2;
                offset = ServerHelper.writeString(2, "service");
                offset = ServerHelper.writeString(offset, "write_comment");
                offset = ServerHelper.writeString(offset, "idmember");
                offset = ServerHelper.writeString(offset, MainActivity.memberId);
                // The page it is written on, whose comments ReadCommentActivity lists.
                offset = ServerHelper.writeString(offset, "idbusiness");
                offset = ServerHelper.writeString(offset, ServicePageActivity.businessId);
                offset = ServerHelper.writeString(offset, "idservice");
                // The idservice key carries MainActivity.sessionId.
                offset = ServerHelper.writeString(offset, MainActivity.sessionId);
                offset = ServerHelper.writeString(offset, "comment");
                offset = ServerHelper.writeString(offset, commentField.getText().toString());
                ServerHelper.connection.send(offset, ServerHelper.buffer);
                // Closes right after sending without waiting for a server reply.
                finish();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.activity_write_comment);
        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        okayButton = findViewById(R.id.okay);
        okayButton.setOnClickListener(this);
        cancelButton = findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);
        LinearLayout mainLayout = findViewById(R.id.item_list);
        MainActivity.scaleLayoutTree(this, null);
    }
}
