/*
 * Shows and edits one reservation slot. On creation it asks the server for the stored name,
 * mobile, detail and time of a slot keyed by static values from MainActivity, ServicePageActivity,
 * CalendarActivity, ShiftListActivity and reserveTime; the reply comes back through onDataReceived
 * on the shared ServerHelper connection. Save checks the name and mobile fields and then sends a
 * set request, while delete sends a delete request for the same key fields. Every request is built
 * in the shared ServerHelper.buffer by chaining writeString calls through pos. The activity stays
 * registered as a listener until onBackPressed removes it.
 */
package com.telvovo;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.BufferSteps;

import app.ui.ImageLoadTask;
import app.ui.ServerHelper;

import com.eshragh.MainActivity;
import com.haj_ziyarat.R;

import base.BaseActivity;

import network.Packet;
import network.PacketListener;

public class ReserveDefActivity extends BaseActivity implements PacketListener, View.OnClickListener {
	/**
	 * Time of the slot being edited. A caller must assign it before the activity starts, because
	 * onCreate already sends it in the get_reserve_data request.
	 */
	public static String reserveTime;
	
	public ImageButton backButton = null;
	public Button cancelButton = null;
	public Button saveButton = null;
	public Button deleteButton = null;
	/**
	 * Private copy of the latest reply. It is reused while it is large enough, and otherwise
	 * reallocated 10 bytes larger than the packet.
	 */
	public byte[] buffer = null;
	/**
	 * One cursor serves both for building requests and for parsing replies. Each writeString or
	 * offsetAfter result becomes the start of the next field.
	 */
	public int pos;
	public ImageView bgImage = null;
	
	@Override
	public void onClick(View view) 
	{
		// Back and cancel share one exit path, so the listener is always removed before the
		// activity finishes.
		if (view == backButton || view == cancelButton)
			onBackPressed();
		else if (view == saveButton)
		{
			EditText fieldName = (EditText)this.findViewById(R.id.name);
			EditText fieldMobile = (EditText)this.findViewById(R.id.mobile);
			EditText fieldDetail = (EditText)this.findViewById(R.id.detail);
			String warningText = "";
			
			// Name is checked before mobile, so when both fail only the name warning is shown.
			if (BufferSteps.p(fieldName, ""))
				warningText = "اشکال در مقدار نام مراجعه کننده";
			else if (BufferSteps.p(fieldMobile, ""))
				warningText = "اشکال در مقدار شماره تماس";
			
			// An empty warning means both checks passed. Otherwise the toast is shown and nothing
			// is sent.
			if (warningText.length() != 0)
			{
				Toast.makeText(this, warningText, Toast.LENGTH_LONG).show();
				return;
			}
			
			// Writing starts at offset 2 of ServerHelper.buffer as key/value string pairs. The
			// reservation key (member, business, item, date, time) matches the one sent by
			// onCreate and by delete.
			pos = 2;
			pos = ServerHelper.writeString(pos, "service");
			pos = ServerHelper.writeString(pos, "set_reserve_data");
			pos = ServerHelper.writeString(pos, "idmember");
			pos = ServerHelper.writeString(pos, MainActivity.memberId);
			pos = ServerHelper.writeString(pos, "idbusiness");
			pos = ServerHelper.writeString(pos, ServicePageActivity.businessId);
			pos = ServerHelper.writeString(pos, "iditem");
			pos = ServerHelper.writeString(pos, CalendarActivity.pendingServiceCode);
			pos = ServerHelper.writeString(pos, "reserve_date");
			pos = ServerHelper.writeString(pos, ShiftListActivity.reserveDate);
			pos = ServerHelper.writeString(pos, "week_day");
			pos = ServerHelper.writeString(pos, ShiftListActivity.weekDay);
			pos = ServerHelper.writeString(pos, "reserve_time");
			pos = ServerHelper.writeString(pos, reserveTime);
			pos = ServerHelper.writeString(pos, "name");
			// The typed field values go through BufferSteps.writeText rather than writeString,
			// each one after its key string.
			pos = BufferSteps.writeText(fieldName, pos);
			pos = ServerHelper.writeString(pos, "mobile");
			pos = BufferSteps.writeText(fieldMobile, pos);
			pos = ServerHelper.writeString(pos, "detail");
			pos = BufferSteps.writeText(fieldDetail, pos);
			ServerHelper.connection.send(pos, ServerHelper.buffer);
			ShiftListActivity.listMode = 123;
		}
		else if (view == deleteButton)
		{
			// Delete sends only the key fields, without week_day or the entered contact details.
			pos = 2;
			pos = ServerHelper.writeString(pos, "service");
			pos = ServerHelper.writeString(pos, "delete_reserve_data");
			pos = ServerHelper.writeString(pos, "idmember");
			pos = ServerHelper.writeString(pos, MainActivity.memberId);
			pos = ServerHelper.writeString(pos, "idbusiness");
			pos = ServerHelper.writeString(pos, ServicePageActivity.businessId);
			pos = ServerHelper.writeString(pos, "iditem");
			pos = ServerHelper.writeString(pos, CalendarActivity.pendingServiceCode);
			pos = ServerHelper.writeString(pos, "reserve_date");
			pos = ServerHelper.writeString(pos, ShiftListActivity.reserveDate);
			pos = ServerHelper.writeString(pos, "reserve_time");
			pos = ServerHelper.writeString(pos, reserveTime);
			ServerHelper.connection.send(pos, ServerHelper.buffer);
		}
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_reserve_def);
	
		bgImage = this.findViewById(R.id.bg);
		backButton = (ImageButton)findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		saveButton = (Button)findViewById(R.id.save);
		saveButton.setOnClickListener(this);
		deleteButton = (Button)findViewById(R.id.delete);
		deleteButton.setOnClickListener(this);
		cancelButton = (Button)findViewById(R.id.cancel);
		cancelButton.setOnClickListener(this);
		LinearLayout itemList = this.findViewById(R.id.item_list);
		
		// Loads the business background image from a name built from the business id; for example,
		// id 42 gives b42.png under the host's /pics/business/ path, with R.drawable.bg passed as
		// the drawable resource.
		new ImageLoadTask(ReserveDefActivity.this,bgImage,getString(R.string.host) + "/pics/business/","b"+ServicePageActivity.businessId + ".png",R.drawable.bg);
		ServerHelper.connection.addListener(this);
		MainActivity.scaleLayoutTree(this, null);
		
		// Requests the stored data for this slot. The reply is handled by the get_reserve_data
		// branch of onDataReceived.
		pos = 2;
		pos = ServerHelper.writeString(pos, "service");
		pos = ServerHelper.writeString(pos, "get_reserve_data");
		pos = ServerHelper.writeString(pos, "idmember");
		pos = ServerHelper.writeString(pos, MainActivity.memberId);
		pos = ServerHelper.writeString(pos, "idbusiness");
		pos = ServerHelper.writeString(pos, ServicePageActivity.businessId);
		pos = ServerHelper.writeString(pos, "iditem");
		pos = ServerHelper.writeString(pos, CalendarActivity.pendingServiceCode);
		pos = ServerHelper.writeString(pos, "reserve_date");
		pos = ServerHelper.writeString(pos, ShiftListActivity.reserveDate);
		pos = ServerHelper.writeString(pos, "reserve_time");
		pos = ServerHelper.writeString(pos, reserveTime);
		ServerHelper.connection.addListener(this);
		ServerHelper.connection.send(pos, ServerHelper.buffer);
		
		getResources().getColor(R.color.list_text_color);
	}
	
	@Override
	public final void onDataReceived(final Packet packet, final int packetSize) 
	{
		final String command;
		
		this.getWindowManager().getDefaultDisplay();
		DisplayMetrics  metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics );
		metrics.heightPixels = metrics.widthPixels *1280/720;
		
		// The first string of every reply names the command, and that command selects the branch
		// below.
		command = ServerHelper.readString(0, packet.data);
		
		// Each runnable copies its packet into buffer (grown when too small) and reads it on the UI
		// thread, so a later packet cannot overwrite it before it is read.
		if (command.equals("msg"))
		{
			this.runOnUiThread(new Runnable() 
			{
				public void run()
				{
					if (buffer == null || buffer.length < packetSize) buffer = new byte[packetSize + 10];
					System.arraycopy(packet.data, 0, buffer, 0, packetSize);
					pos = BufferSteps.offsetAfter(command, 1, 0);
					String message = ServerHelper.readString(pos, buffer);
					pos = BufferSteps.offsetAfter(message, 1, pos);
					Toast.makeText(ReserveDefActivity.this, message, Toast.LENGTH_LONG).show();
				}
			});
		}
		else if (command.equals("msg_back"))
		{
			this.runOnUiThread(new Runnable() 
			{
				public void run()
				{
					if (buffer == null || buffer.length < packetSize) buffer = new byte[packetSize + 10];
					System.arraycopy(packet.data, 0, buffer, 0, packetSize);
					pos = BufferSteps.offsetAfter(command, 1, 0);
					String message = ServerHelper.readString(pos, buffer);
					pos = BufferSteps.offsetAfter(message, 1, pos);
					Toast.makeText(ReserveDefActivity.this, message, Toast.LENGTH_LONG).show();
				}
			});
			onBackPressed();
		}
		else if (command.equals("get_reserve_data"))
		{
			this.runOnUiThread(new Runnable() 
			{
				public void run()
				{
					if (buffer == null || buffer.length < packetSize) buffer = new byte[packetSize + 10];
					System.arraycopy(packet.data, 0, buffer, 0, packetSize);
					// Fields follow the command in a fixed order: name, mobile, detail, reserve
					// time. Each read advances pos past the string it returned, so changing the
					// order here or on the server shifts every later field.
					pos = BufferSteps.offsetAfter(command, 1, 0);
					String temp = "";
					
					temp = ServerHelper.readString(pos, buffer);
					pos = BufferSteps.offsetAfter(temp, 1, pos);
					((EditText)findViewById(R.id.name)).setText(temp);
					temp = ServerHelper.readString(pos, buffer);
					pos = BufferSteps.offsetAfter(temp, 1, pos);
					((EditText)findViewById(R.id.mobile)).setText(temp);
					temp = ServerHelper.readString(pos, buffer);
					pos = BufferSteps.offsetAfter(temp, 1, pos);
					((EditText)findViewById(R.id.detail)).setText(temp);
					temp = ServerHelper.readString(pos, buffer);
					pos = BufferSteps.offsetAfter(temp, 1, pos);
					((EditText)findViewById(R.id.reserve_time)).setText(temp);
				}
			});
		}
	}

	@Override
	public final void onBackPressed()
	{
		// Unregistering first keeps the shared connection from delivering replies to a finished
		// activity.
		ServerHelper.connection.removeListener(this);
		this.finish();
	}
}
