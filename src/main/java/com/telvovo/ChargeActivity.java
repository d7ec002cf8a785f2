/*
 * Takes a mobile number and amount for a phone top-up and sends them to the server as a
 * topup_service request. Any of the three operator buttons swaps the menu for the form; OK checks
 * both fields with BufferSteps.p and writes key and value strings into ServerHelper.buffer. The
 * listener registered in onCreate gets the reply: a "msg" header shows its body as a toast, while
 * a "link" header opens the body as a URI, unregisters and closes the activity. Back and cancel
 * also unregister before finishing, and readPos is shared by request building and reply parsing.
 */
package com.telvovo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.activity.BufferSteps;

import com.eshragh.MainActivity;
import com.haj_ziyarat.R;

import base.BaseActivity;

import app.ui.ServerHelper;

import network.Packet;
import network.PacketListener;

public class ChargeActivity extends BaseActivity implements PacketListener, View.OnClickListener
{
	@Override
	public final void onDataReceived(final Packet packet,int packSize)
	{
		// Drops null packets and sizes that do not fit both receiveBuffer and packet.data, so the
		// copy below cannot run past either array.
		if (packet == null || packet.data == null || packSize < 0
				|| packSize > receiveBuffer.length || packSize > packet.data.length)
		{
			return;
		}
		final String type = ServerHelper.readString(0, packet.data);
		// Replies of any other type are ignored.
		if (type.equals("topup_service")) 
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// The packet is copied and read here, on the UI thread, so a later packet
					// cannot overwrite it before it is read.
					System.arraycopy(packet.data,0, receiveBuffer, 0, packSize);
					// readPos advances past each string read, so the header follows the type and
					// the body follows the header within receiveBuffer.
					readPos = BufferSteps.offsetAfter(type, 1, 0);
					String header = ServerHelper.readString(readPos,receiveBuffer);		
					readPos = BufferSteps.offsetAfter(header, 1, readPos);	
					String body = ServerHelper.readString(readPos,receiveBuffer);		
					readPos = BufferSteps.offsetAfter(header, 1, readPos);	
					if (header.equals("msg")) 
					{
						Toast.makeText(ChargeActivity.this, body, Toast.LENGTH_LONG).show();
					}
					else if (header.equals("link")) 
					{ 
						// The body is opened with ACTION_VIEW as a URI; the listener is removed
						// before finishing so no reply reaches a closed activity.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(body));
						startActivity(intent);
						ServerHelper.connection.removeListener(ChargeActivity.this);
						ChargeActivity.this.finish();
					}
				}
			});
  		}
	}
	/**
	 * Used both as the write offset while building a request and as the read offset while parsing
	 * a reply.
	 */
	public int readPos;
	public ImageButton backButton = null;
	public Button okButton = null;
	public Button cancelButton = null;
	public Button mciButton = null;
	public Button mtnButton = null;
	public Button rightelButton = null;
	/**
	 * Fixed at 4096 bytes; onDataReceived rejects any packet longer than this.
	 */
	public byte[] receiveBuffer = new byte[4096];
	public ScrollView menuScrollView = null;
	public ScrollView formScrollView = null;
	public ImageView formBackground = null;
	public ImageView menuBackground = null;
	public ImageView titleImage = null;
	public EditText titleText = null;
	public EditText mobileInput = null;
	public EditText amountInput = null;

	@Override
	public final void onBackPressed()
	{
		ServerHelper.connection.removeListener(this);;
		finish();
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charge);
		formBackground = (ImageView)findViewById(R.id.bg1);
		menuBackground = (ImageView)findViewById(R.id.bg2);
		titleImage = (ImageView)findViewById(R.id.title);
		titleText = (EditText)findViewById(R.id.titletext);
		backButton = (ImageButton)findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		okButton = (Button)findViewById(R.id.okay);
		okButton.setOnClickListener(this);
		cancelButton = (Button)findViewById(R.id.cancel);
		cancelButton.setOnClickListener(this);
		mciButton = (Button)findViewById(R.id.mci);
		mciButton.setOnClickListener(this);
		mtnButton = (Button)findViewById(R.id.mtn);
		mtnButton.setOnClickListener(this);
		rightelButton = (Button)findViewById(R.id.rightel);
		rightelButton.setOnClickListener(this);
		mobileInput = (EditText)findViewById(R.id.mobile);
		amountInput = (EditText)findViewById(R.id.amount);
		menuScrollView = (ScrollView)findViewById(R.id.scroll_view1);
		formScrollView = (ScrollView)findViewById(R.id.scroll_view2);
		ServerHelper.connection.addListener(this);
		MainActivity.scaleLayoutTree(this, null);
	}

	@Override
	public void onClick(View view)
	{
		// These checks are separate ifs rather than a chain, but a view matches at most one of
		// them.
		if (view==backButton || view==cancelButton)
		{
			ServerHelper.connection.removeListener(this);;
			finish();
		}
		if (view==okButton)	
		{
			String error = "";
			// A true result from BufferSteps.p for the mobile field picks its error first; the
			// amount is checked only when the mobile passes.
			if (BufferSteps.p(mobileInput, ""))
				error = "اشکال در شماره موبایل وارد شده";
			else if (BufferSteps.p(amountInput, ""))
				error = "اشکال در مبلغ شارژ";
			if (!error.equals(""))
			{
				Toast.makeText(this, error, Toast.LENGTH_LONG).show();
			}
			else
			{
				readPos = 2;
				// Writing starts at offset 2 of ServerHelper.buffer, and the final offset is
				// passed to send as the length.
				readPos = ServerHelper.writeString(2, "service");
				readPos = ServerHelper.writeString(readPos, "topup_service");
				readPos = ServerHelper.writeString(readPos, "idmember");
				readPos = ServerHelper.writeString(readPos, MainActivity.memberId);
				readPos = ServerHelper.writeString(readPos, "mobile");
				// The field text is written through BufferSteps.writeText, whose return becomes
				// the next write offset.
				readPos = BufferSteps.writeText(mobileInput, readPos);
				readPos = ServerHelper.writeString(readPos, "amount");
				readPos = BufferSteps.writeText(amountInput, readPos);
				ServerHelper.connection.send(readPos, ServerHelper.buffer);
			}
		}
		// All three operator buttons make the same change, hiding the menu and showing the form
		// with its background and title.
		if (view==mciButton || view==mtnButton || view==rightelButton)
		{
			menuScrollView.setVisibility(View.GONE);
			formScrollView.setVisibility(View.VISIBLE);
			formBackground.setVisibility(View.VISIBLE);
			menuBackground.setVisibility(View.GONE);
			titleImage.setVisibility(View.VISIBLE);
			titleText.setVisibility(View.VISIBLE);
		}
	}

}
