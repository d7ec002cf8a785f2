/*
 * Shows a member's parameter list as a column of buttons fetched from the server, and opens
 * ParamDefActivity to add or edit one. onCreate connects through ServerHelper and sends a
 * get_param_list request, and onDataReceived parses the reply and rebuilds the buttons on the UI
 * thread. A click stores the chosen button's tag in the static selectedTag and resets the static
 * actionCode before it starts ParamDefActivity with request 1. On return, onActivityResult reloads
 * the list or drops the selected button according to actionCode, and leaving through back
 * disconnects from the server.
 */
package com.telvovo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.BufferSteps;

import app.ui.ServerHelper;

import com.eshragh.MainActivity;
import com.haj_ziyarat.R;

import java.util.ArrayList;

import network.Packet;
import network.PacketListener;

public class ParamListActivity extends Activity implements android.view.View.OnClickListener, PacketListener {
	public static String selectedTag = "";
	public static int actionCode = 0;

	public static ArrayList<String> tagArray = new ArrayList<String>();
	public static ArrayList<String> textArray = new ArrayList<String>();

	public Button addButton = null;
	public ImageButton backButton = null;

	/**
	 * This cursor is shared between writing a request into ServerHelper.buffer and parsing a reply
	 * from receiveBuffer, and each write or read step moves it to the next position.
	 */
	public int readOffset;
	public byte receiveBuffer[] = new byte[4096];
	public LinearLayout.LayoutParams itemLayoutParams = null;
	public LinearLayout itemList = null;
	public int itemStartIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_param_list);
		TextView titleText = (TextView) findViewById(R.id.titletext);
		backButton = (ImageButton) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);

		itemList = (LinearLayout) findViewById(R.id.item_list);
		ImageView firstView = (ImageView) findViewById(R.id.devider);
		// Generated items go after the divider, so each reply replaces every view from this index
		// on and the views above it stay.
		itemStartIndex = itemList.indexOfChild(firstView) + 1;
		addButton = (Button) findViewById(R.id.btn1);
		addButton.setOnClickListener(this);

		ServerHelper.connect(this);

		// SEND request packet
		readOffset = 2;
		readOffset = ServerHelper.writeString(readOffset, "service");
		readOffset = ServerHelper.writeString(readOffset, "get_param_list");
		readOffset = ServerHelper.writeString(readOffset, "idmember");
		readOffset = ServerHelper.writeString(readOffset, MainActivity.memberId);
		ServerHelper.connection.send(readOffset, ServerHelper.buffer);

		actionCode = 0;
		MainActivity.scaleLayoutTree(this, null);
	}

	@Override
	public void onDataReceived(Packet packet, int packetLength) {
		// The reply is copied so the parsing in run() reads from this activity's own buffer; a
		// packetLength above 4096 makes arraycopy throw.
		System.arraycopy(packet.data, 0, receiveBuffer, 0, packetLength);
		readOffset = 0;
		final String res = ServerHelper.readString(0, receiveBuffer);
		readOffset = BufferSteps.offsetAfter(res, 1, readOffset);
		// Replies to any other request are ignored.
		if (!res.equals("get_param_list"))
			return;
		// The count is a signed byte, so values above 127 read as negative and the loop below adds
		// no buttons.
		final byte paramCount = receiveBuffer[readOffset++];

		DisplayMetrics dm = BufferSteps.metricsOf(getWindowManager().getDefaultDisplay());
		// The status bar height is estimated as 25dp and taken off the display height before
		// scaling; for example, density 2.0 gives 50 px.
		int statusBarHeight = (int) Math.ceil(25 * dm.density);
		dm.heightPixels -= statusBarHeight;

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				itemList.removeViews(itemStartIndex, itemList.getChildCount() - itemStartIndex);
				for (int i = 0; i < paramCount; i++) {
					String tag = ServerHelper.readString(readOffset, receiveBuffer);
					readOffset = BufferSteps.offsetAfter(tag, 1, readOffset);
					String text = ServerHelper.readString(readOffset, receiveBuffer);
					readOffset = BufferSteps.offsetAfter(text, 1, readOffset);

					Button item = new Button(ParamListActivity.this);
					item.setBackgroundResource(R.drawable.bds00liactive);

					item.setText(text);
					itemLayoutParams = new LinearLayout.LayoutParams(700, 80);
					itemLayoutParams.setMargins(10, 5, 10, 0);
					item.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					item.setTextSize(18);
					item.setTag(tag);
					ServerHelper.scaleLayoutParams(dm, itemLayoutParams);
					// The right padding is scaled from 65 px on a 480 px wide screen, so at 1080
					// px wide it is 65*1080/480 = 146 px.
					item.setPadding(0, 0, 65 * dm.widthPixels / 480, 0);
					item.setLayoutParams(itemLayoutParams);
					// Ids run from 1 to paramCount, and onClick treats ids 1 to 80 as list items.
					item.setId(i + 1);
					item.setOnClickListener(ParamListActivity.this);
					itemList.addView(item);
				}
			}
		});
	}

	@Override
	public void onActivityResult(int req, int res, Intent data) {
		// Only request 1, the ParamDefActivity launch, is handled. An actionCode of 1 resends the
		// same request as onCreate so that onDataReceived rebuilds the list, 2 removes the button
		// tagged with selectedTag, and any other value keeps the list as it is.
		switch (req) {
		case 1: {
			if (actionCode == 1) {// reload the list
				readOffset = 2;
				readOffset = ServerHelper.writeString(readOffset, "service");
				readOffset = ServerHelper.writeString(readOffset, "get_param_list");
				readOffset = ServerHelper.writeString(readOffset, "idmember");
				readOffset = ServerHelper.writeString(readOffset, MainActivity.memberId);
				ServerHelper.connection.send(readOffset, ServerHelper.buffer);
			} else if (actionCode == 2) {// remove the selected item
				Button item = (Button) itemList.findViewWithTag(selectedTag);
				itemList.removeView(item);
			}
			break;
		}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == addButton) {
			actionCode = 0;
			Intent intent = new Intent(ParamListActivity.this, ParamDefActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			selectedTag = "";
			startActivityForResult(intent, 1);
		} else if (v.getId() > 0 && v.getId() <= 80) {
			Intent intent = new Intent(ParamListActivity.this, ParamDefActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			actionCode = 0;
			// Stores the clicked item's tag so that a later actionCode of 2 can find and remove
			// this same button.
			selectedTag = String.valueOf(v.getTag());
			startActivityForResult(intent, 1);
		} else if (v == backButton) {
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		// Disconnects before finishing; the back button also routes here.
		ServerHelper.disconnect(this);
		finish();
	}
}
