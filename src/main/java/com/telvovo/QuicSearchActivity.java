/*
 * A live search screen. Each edit of the search text clears the result list, and once the text has
 * at least three characters it sends a quic_search request. Replies are parsed on the UI thread
 * into one button per hit, and tapping a button stores its label in the static selectedText and
 * closes the screen. The activity listens for packets from onCreate until it closes, and every
 * exit removes the listener.
 */
package com.telvovo;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.BufferSteps;

import app.ui.ServerHelper;

import com.eshragh.MainActivity;
import com.haj_ziyarat.R;

import base.BaseActivity;

import network.Packet;
import network.PacketListener;

public class QuicSearchActivity extends BaseActivity implements View.OnClickListener, TextWatcher, PacketListener {
	public static String selectedText;

	public ImageButton backButton = null;
	public TextView searchText = null;

	// List Params
	public LinearLayout.LayoutParams itemLayoutParams = null;
	public LinearLayout itemList = null;
	public byte receiveBuffer[] = new byte[8192];
	public int readOffset;

	public QuicSearchActivity() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quic_search);
		// Reset each time the screen opens, so it stays "....." when the screen is left without a
		// pick.
		selectedText = ".....";
		backButton = (ImageButton) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		searchText = (TextView) findViewById(R.id.quic_text);
		searchText.addTextChangedListener(this);
		itemList = (LinearLayout) findViewById(R.id.item_list);

		ServerHelper.connection.addListener(this);
		MainActivity.scaleLayoutTree(this, null);
	}

	/**
	 * Event Processor
	 **/

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String searchString = searchText.getText().toString();
		// Clearing happens before the length check, so shortened text empties the list even though
		// no request is sent.
		itemList.removeViews(0, itemList.getChildCount());
		if (searchString.length() >= 3) {
			readOffset = 2;
			readOffset = ServerHelper.writeString(readOffset, "service");
			readOffset = ServerHelper.writeString(readOffset, "quic_search");
			readOffset = ServerHelper.writeString(readOffset, "idmember");
			readOffset = ServerHelper.writeString(readOffset, MainActivity.memberId);
			readOffset = ServerHelper.writeString(readOffset, "idbusiness");
			readOffset = ServerHelper.writeString(readOffset, SearchResultActivity.searchText);
			readOffset = ServerHelper.writeString(readOffset, "idservice");
			readOffset = ServerHelper.writeString(readOffset, MainActivity.sessionId);
			readOffset = ServerHelper.writeString(readOffset, "text");
			readOffset = ServerHelper.writeString(readOffset, searchString);
			ServerHelper.connection.send(readOffset, ServerHelper.buffer);
		}
	}

	@Override
	public void onDataReceived(Packet packet, int packetLength) {
		final String res = ServerHelper.readString(0, packet.data);

		// The status bar height is estimated as 25dp and taken off the display height that is used
		// to scale each item.
		DisplayMetrics dm = BufferSteps.metricsOf(getWindowManager().getDefaultDisplay());
		int statusBarHeight = (int) Math.ceil(25 * dm.density);
		dm.heightPixels -= statusBarHeight;

		if (res.equals("quic_search")) {
			runOnUiThread(new Runnable()

			{
				@Override
				public void run() {
					// The packet is copied and read here, on the UI thread, so neither a later packet
					// nor a request written on an edit can move the offset before it is read.
					System.arraycopy(packet.data, 0, receiveBuffer, 0, packetLength);
					readOffset = BufferSteps.offsetAfter(res, 1, 0);
					// This is a signed byte, so counts above 127 read as negative and add no
					// items.
					byte quicCount = receiveBuffer[readOffset++];
					itemList.removeViews(0, itemList.getChildCount());
					// The loop also stops if the text has shrunk below three characters while the
					// reply was in flight.
					for (int i = 0; i < quicCount && searchText.length() >= 3; i++) {

						String id = ServerHelper.readString(readOffset, receiveBuffer);
						readOffset = BufferSteps.offsetAfter(id, 1, readOffset);
						String text = ServerHelper.readString(readOffset, receiveBuffer);
						readOffset = BufferSteps.offsetAfter(text, 1, readOffset);

						Button item = new Button(QuicSearchActivity.this);
						item.setBackgroundResource(R.drawable.list_item);
						// Each item starts at 720 by 160 px and is then resized by
						// MainActivity.scaleView against the reduced display size.
						itemLayoutParams = new LinearLayout.LayoutParams(720, 160);
						itemLayoutParams.setMargins(0, 0, 0, 0);
						item.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
						item.setTextSize(16);
						item.setTag("I" + id);
						item.setOnClickListener(QuicSearchActivity.this);
						item.setPadding(40, 0, 130, 0);
						item.setLayoutParams(itemLayoutParams);
						// The id must be numeric, or Integer.valueOf throws. onClick takes any id
						// from 1000 up, whatever the server's id.
						item.setId(1000 + Integer.valueOf(id));
						item.setSingleLine();
						item.setText(text);

						MainActivity.scaleView(item, dm.widthPixels, dm.heightPixels, 0);
						itemList.addView(item);
					}
					// A reply that arrives after the text became too short leaves the list empty.
					if (searchText.length() < 3)
						itemList.removeViews(0, itemList.getChildCount());
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		ServerHelper.connection.removeListener(this);
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			ServerHelper.connection.removeListener(this);
			finish();
		} else
			if (v.getId() >= 1000) {
				selectedText = ((Button) v).getText().toString();
				ServerHelper.connection.removeListener(this);
				finish();
			}
	}
}
