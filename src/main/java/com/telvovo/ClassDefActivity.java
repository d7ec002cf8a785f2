package com.telvovo;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.eshragh.MainActivity;
import com.haj_ziyarat.R;

import base.BaseActivity;

import app.ui.ServerHelper;

import network.Packet;
import network.PacketListener;

/**
 * Screen with okay, cancel and delete buttons. Only back and cancel act in onClick, and both close
 * the screen.
 */
public class ClassDefActivity
	extends BaseActivity
	implements PacketListener, View.OnClickListener
{
	public Button cancelButton = null;
	public ImageButton backButton = null;
	public byte buffer[] = null;
	
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_def);

		backButton = (ImageButton)findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		
		Button okayButton = (Button)findViewById(R.id.okay);
		okayButton.setOnClickListener(this);
		
		cancelButton = (Button)findViewById(R.id.cancel);
		cancelButton.setOnClickListener(this);
		
		Button deleteButton = (Button)findViewById(R.id.delete);
		deleteButton.setOnClickListener(this);
		
		ServerHelper.connection.addListener(this);
        
		MainActivity.scaleLayoutTree(this, null);
	}
		
	@Override
	public final void onBackPressed()
	{
		// Pairs with addListener in onCreate.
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
	}
	
	@Override
	public final void onDataReceived(Packet pkt, int size)
	{
		// The buffer grows to size + 10 when too small and is otherwise reused. The command is
		// read, but no reply changes this screen.
		if( buffer == null || buffer.length < size)
		{
			buffer = null;
			buffer = new byte[size + 10];
		}	
		System.arraycopy(pkt.data, 0, buffer, 0, size);
		int offset = 0;
		String command = ServerHelper.readString(offset, buffer);
		command.length();
	 }
}
