/*
 * Sends a single get_comment_list request from onCreate, keyed by member, business and session id,
 * and turns the reply into a column of text views. The packet listener is registered before the
 * send and removed in onBackPressed, which every click also goes through.
 */
package com.telvovo;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eshragh.MainActivity;
import com.haj_ziyarat.R;

import app.ui.ServerHelper;
import base.BaseActivity;

import network.Packet;
import network.PacketListener;

/**
 * Lists the comments written on the page (get_comment_list); the layout's "no comments" line
 * stays when there are none.
 */
public class ReadCommentActivity extends BaseActivity implements PacketListener, View.OnClickListener {
	public ImageButton backButton = null;
	public LinearLayout itemList = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read_comment);
		backButton = (ImageButton) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		itemList = (LinearLayout) findViewById(R.id.item_list);

		ServerHelper.connection.addListener(this);
		// As in the other requests, writing starts at byte 2 of ServerHelper.buffer and each
		// writeString returns the next offset.
		int offset = 2;
		offset = ServerHelper.writeString(offset, "service");
		offset = ServerHelper.writeString(offset, "get_comment_list");
		offset = ServerHelper.writeString(offset, "idmember");
		offset = ServerHelper.writeString(offset, MainActivity.memberId);
		offset = ServerHelper.writeString(offset, "idbusiness");
		offset = ServerHelper.writeString(offset, ServicePageActivity.businessId);
		offset = ServerHelper.writeString(offset, "idservice");
		offset = ServerHelper.writeString(offset, MainActivity.sessionId);
		ServerHelper.connection.send(offset, ServerHelper.buffer);
		MainActivity.scaleLayoutTree(this, null);
	}

	/** get_comment_list: B count, then each comment's text. */
	@Override
	public final void onDataReceived(Packet packet, int length) {
		// The copy is taken on the receiving thread so that run() parses a fixed array of exactly
		// length bytes.
		final byte[] data = java.util.Arrays.copyOf(packet.data, length);
		if (!ServerHelper.readString(0, data).equals("get_comment_list"))
			return;
		runOnUiThread(new Runnable() {
			public void run() {
				// Skips the reply name plus the one byte after it, 17 bytes in all, and masking
				// with 0xFF reads the count as 0 to 255.
				int offset = "get_comment_list".length() + 1, count = data[offset++] & 0xFF;
				if (count > 0)
					itemList.removeAllViews();
				for (int i = 0; i < count; i++) {
					String text = ServerHelper.readString(offset, data);
					offset += text.length() + 1;
					TextView comment = new TextView(ReadCommentActivity.this);
					comment.setText(text);
					comment.setTextSize(18);
					comment.setPadding(10, 10, 10, 10);
					itemList.addView(comment);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the back button has this listener, so any click leaves the screen.
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		ServerHelper.connection.removeListener(this);
		finish();
	}
}
