/*
 * Lets the member save or delete a class on the date held in classDate and reports the server's
 * answer. onClick sends set_class_data for okay or delete_class_data for delete, built from
 * member, business, pending service code, log id and that date. onDataReceived copies each reply,
 * shows any msg-type message and closes the screen on msg_back. The screen stays a packet listener
 * from onCreate until onBackPressed.
 */
package com.telvovo;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.activity.BufferSteps;

import com.eshragh.MainActivity;
import com.haj_ziyarat.R;

import base.BaseActivity;

import app.ui.ServerHelper;

import network.Packet;
import network.PacketListener;

/**
 * Defines (okay) or deletes (delete) a class of the saved record on classDate for the calendar's
 * service; back and cancel close the screen.
 */
public class ClassDefActivity
	extends BaseActivity
	implements PacketListener, View.OnClickListener
{
	public Button cancelButton = null;
	public Button okayButton = null;
	public Button deleteButton = null;
	public ImageButton backButton = null;
	/**
	 * Grown to fit each reply and reused across replies.
	 */
	public byte buffer[] = null;
	/** The day (yyyy/mm/dd) of the class, set by CalendarActivity. */
	public static String classDate = "";
	
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_def);

		backButton = (ImageButton)findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		
		okayButton = (Button)findViewById(R.id.okay);
		okayButton.setOnClickListener(this);
		
		cancelButton = (Button)findViewById(R.id.cancel);
		cancelButton.setOnClickListener(this);
		
		deleteButton = (Button)findViewById(R.id.delete);
		deleteButton.setOnClickListener(this);
		
		// Removed only in onBackPressed, which the back and cancel buttons and a msg_back reply
		// all go through.
		ServerHelper.connection.addListener(this);
        
		MainActivity.scaleLayoutTree(this, null);
	}
		
	@Override
	public final void onBackPressed()
	{
		ServerHelper.connection.removeListener(this);
		finish();
	}

	@Override
	public void onClick(View v) 
	{
		if( v == backButton)
		{
			onBackPressed();
		}
		else if( v == cancelButton)
		{
			onBackPressed();
		}
		else if( v == okayButton || v == deleteButton)
		{
			int offset = 2;
			offset = ServerHelper.writeString(offset, "service");
			// Okay and delete send the same fields and differ only in the service name; for
			// example, delete gives service=delete_class_data followed by idmember, idbusiness,
			// iditem, idlog and class_date.
			offset = ServerHelper.writeString(offset, v == okayButton ? "set_class_data" : "delete_class_data");
			offset = ServerHelper.writeString(offset, "idmember");
			offset = ServerHelper.writeString(offset, MainActivity.memberId);
			offset = ServerHelper.writeString(offset, "idbusiness");
			offset = ServerHelper.writeString(offset, ServicePageActivity.businessId);
			offset = ServerHelper.writeString(offset, "iditem");
			offset = ServerHelper.writeString(offset, CalendarActivity.pendingServiceCode);
			offset = ServerHelper.writeString(offset, "idlog");
			offset = ServerHelper.writeString(offset, app.ui.DrawerActivity.logId);
			offset = ServerHelper.writeString(offset, "class_date");
			offset = ServerHelper.writeString(offset, classDate);
			ServerHelper.connection.send(offset, ServerHelper.buffer);
		}
	}
	
	@Override
	public final void onDataReceived(Packet pkt, int size)
	{
		// The buffer grows to size + 10 when too small and is otherwise reused. msg shows its
		// message; msg_back shows it and closes the screen.
		if( buffer == null || buffer.length < size)
		{
			buffer = null;
			buffer = new byte[size + 10];
		}	
		System.arraycopy(pkt.data, 0, buffer, 0, size);
		int offset = 0;
		// Replies hold the command at index 0 and its message string right after it.
		final String command = ServerHelper.readString(offset, buffer);
		final String message = ServerHelper.readString(BufferSteps.offsetAfter(command, 1, offset), buffer);
		// The toast and closing touch the UI, so they run on the UI thread; a command that does
		// not start with "msg" changes nothing.
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				if (command.startsWith("msg"))
					Toast.makeText(ClassDefActivity.this, message, Toast.LENGTH_LONG).show();
				if (command.equals("msg_back"))
					onBackPressed();
			}
		});
	 }
}
