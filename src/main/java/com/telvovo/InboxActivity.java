/*
 * Asks the server for the inbox of MainActivity.memberId within ServicePageActivity.businessId and
 * shows the reply as text rows. onCreate adds this activity as a packet listener before sending,
 * so the reply reaches onDataReceived. onDataReceived checks the reply's name and adds the rows on
 * the UI thread. The back button, system back and a null click each remove the listener before
 * finishing.
 */
package com.telvovo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eshragh.MainActivity;
import com.haj_ziyarat.R;

import app.ui.ServerHelper;
import network.Packet;
import network.PacketListener;

/**
 * Sends the inbox request for the current member and business and lists the answer's messages,
 * one row each.
 */
public class InboxActivity  extends Activity implements View.OnClickListener ,   	PacketListener {

	public ImageButton backButton =null  ;
	public LinearLayout itemList = null;

	/** get_inbox_list: B count, then (id, text) of each message. */
	@Override
	public final void onDataReceived(final Packet packet, final int len) {
		// The copy, trimmed to len, is final so that the Runnable below reads these exact bytes
		// later.
		final byte[] data = java.util.Arrays.copyOf(packet.data, len);
		// A packet whose first string is not get_inbox_list is a different reply and is ignored.
		if (!ServerHelper.readString(0, data).equals("get_inbox_list"))
			return;
		runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				// Parsing starts one byte past the command name. The count is one unsigned byte,
				// so 0xFF reads as 255, not -1.
				int cursor = "get_inbox_list".length() + 1, count = data[cursor++] & 0xFF;
				for (int i = 0; i < count; i++) {
					String id = ServerHelper.readString(cursor, data);
					// Each string is skipped as its length plus one byte; for example, "12"
					// advances the cursor by 3.
					cursor += id.length() + 1;
					String text = ServerHelper.readString(cursor, data);
					cursor += text.length() + 1;
					TextView row = new TextView(InboxActivity.this);
					row.setText(text);
					row.setTextSize(18);
					row.setPadding(10, 10, 10, 10);
					itemList.addView(row);
				}
			}
		});
	}

	@Override
	public final void onActivityResult (int rc,int rslt,Intent data){
	}

	@Override
	public final void onBackPressed(){
		ServerHelper.connection.removeListener(this);
		finish();
	}

	@Override
	public void onClick(View v) {
		if(v==backButton)		{
			ServerHelper.connection.removeListener(this);
			finish();
		}	
		// A call with a null view also sets ServicePageActivity.backOnResult before leaving.
		if(v==null)		{
			ServicePageActivity.backOnResult = true;
			ServerHelper.connection.removeListener(this);
			finish();			
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inbox);

		backButton = (ImageButton) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
				 
		itemList = (LinearLayout) findViewById(R.id.item_list);

		ServerHelper.connection.addListener(this);
		// Writing begins at offset 2. Each writeString returns the next free offset, and the final
		// offset is the length passed to send.
		int index = ServerHelper.writeString(2,"service");
		index = ServerHelper.writeString(index,"get_inbox_list");
		index = ServerHelper.writeString(index,"idmember");
		index = ServerHelper.writeString(index, MainActivity.memberId );
		index = ServerHelper.writeString(index,"idbusiness");
		index = ServerHelper.writeString(index, ServicePageActivity.businessId  );

		ServerHelper.connection.send(index, ServerHelper.buffer);
		MainActivity.scaleLayoutTree(this,null);
	} 
}
