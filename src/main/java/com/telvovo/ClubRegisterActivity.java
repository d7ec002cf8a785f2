/*
 * Registers the member in the club or shows a registration already on file. onCreate asks for
 * get_club_register; if that reply comes, onDataReceived fills the six fields, makes them
 * non-editable and disables okay. Otherwise okay validates the typed fields, sends
 * set_club_register and closes without waiting for an answer. The bottom bar buttons either close
 * the screen or open another one, and the listener is removed whenever this screen finishes.
 */
package com.telvovo;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.activity.BufferSteps;

import com.eshragh.MainActivity;
import com.haj_ziyarat.R;

import base.BaseActivity;

import app.ui.ServerHelper;

import network.Packet;
import network.PacketListener;

public class ClubRegisterActivity
	extends BaseActivity
	implements PacketListener, View.OnClickListener
{
	public ImageButton backButton = null;
	public Button okayButton = null;
	public Button cancelButton  = null;
	public ImageButton homeButton = null;
	public ImageButton walletButton = null;
	public ImageButton qrButton = null;
	public ImageButton searchButton = null;
	/**
	 * Starts at 4096 bytes and is replaced by a larger array only when a reply does not fit.
	 */
	public byte buffer[] = new byte[4096];
	/**
	 * Shared by the request writes in onCreate and onClick and by the reply parser; each use
	 * resets it first.
	 */
	public int offset;
	
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_club_register);
		
		homeButton = (ImageButton)findViewById(R.id.btn_home);
		homeButton.setOnClickListener(this);
		walletButton = (ImageButton)findViewById(R.id.btn_wallet);
		walletButton.setOnClickListener(this);
		qrButton = (ImageButton)findViewById(R.id.btn_qr_reader);
		qrButton.setOnClickListener(this);
		searchButton = (ImageButton)findViewById(R.id.btn_search);
		searchButton.setOnClickListener(this);
		backButton = (ImageButton)findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		okayButton = (Button) findViewById(R.id.okay);
		cancelButton = (Button) findViewById(R.id.cancel);
		okayButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		
		// Ask for any registration already stored for this member
		offset = 2;
		// Fields go in from index 2 as key and value strings; each writeString returns where the
		// next one starts.
		offset = ServerHelper.writeString(offset, "service");
		offset = ServerHelper.writeString(offset, "get_club_register");
    	offset = ServerHelper.writeString(offset, "idmember");
    	offset = ServerHelper.writeString(offset, MainActivity.memberId);
        // Listening before sending, so an answer that comes back at once is not missed.
        ServerHelper.connection.addListener(this);
        ServerHelper.connection.send(offset, ServerHelper.buffer);
		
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
		// These three only close the screen; with no return, control falls through the later
		// tests, none of which match these buttons.
		if( v == backButton || v == cancelButton || v == homeButton)
		{
			ServerHelper.connection.removeListener(this);
			finish();
		}
		
		// Set only for buttons that replace this screen: the new screen is opened below and this
		// one finishes.
		Intent intent = null;
		if( v == walletButton)
		{
			intent = new Intent( ClubRegisterActivity.this, WalletActivity.class);
		} 
		else if( v == qrButton)
		{
			// The QR reader opens on top of this screen, which stays open
			intent = new Intent( ClubRegisterActivity.this, QrPayActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
			return;
		} 
		else if( v == searchButton)
		{
			intent = new Intent( ClubRegisterActivity.this, SearchActivity.class);
		}
		if( intent != null)
		{
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
			// Once finished, this screen no longer receives packets.
			ServerHelper.connection.removeListener(this);
			finish();
		}
		
		if( v == okayButton )
		{
			EditText name = (EditText) findViewById(R.id.name);
			EditText idcode = (EditText) findViewById(R.id.idcode);
			EditText mobile = (EditText) findViewById(R.id.mobile);
			EditText reagent = (EditText) findViewById(R.id.reagent);
			EditText pan = (EditText) findViewById(R.id.pan);
			EditText iban = (EditText) findViewById(R.id.iban);
			String message = null;
			// Checks run in order and only the first failure's message is shown. Length checks
			// count characters, so idcode must have exactly 10, mobile 11, pan 16 and iban 26; a
			// 9-character idcode stops here whatever the later fields hold.
			if( BufferSteps.p(name, ""))
			{
				message = "اشکال در مقدار نام و نام خانوادگی";
			} 
			else if( idcode.getText().toString().length() != 10)
			{
				message = "اشکال در مقدار کد ملی";
			} 
			else if( mobile.getText().toString().length() != 11)
			{
				message = "اشکال در مقدار تلفن همراه";
			} 
			else if( pan.getText().toString().length() != 16)
			{
				message = "اشکال در مقدار کارت بانکی";
			} 
			else if( iban.getText().toString().length() != 26)
			{
				message = "اشکال در مقدار شماره شبا";
			} 
			else
			{
				// Each typed field is written as a key string followed by its text through
				// BufferSteps.writeText, and idbusiness takes MainActivity.servicePageParam.
				offset = 2;
				offset = ServerHelper.writeString(offset, "service");
				offset = ServerHelper.writeString(offset, "set_club_register");
		    	offset = ServerHelper.writeString(offset, "idmember");
		    	offset = ServerHelper.writeString(offset, MainActivity.memberId);
		    	offset = ServerHelper.writeString(offset, "name");
		    	offset = BufferSteps.writeText(name, offset);
		    	offset = ServerHelper.writeString(offset, "idcode");
		    	offset = BufferSteps.writeText(idcode, offset);
		    	offset = ServerHelper.writeString(offset, "mobile");
		    	offset = BufferSteps.writeText(mobile, offset);
		    	offset = ServerHelper.writeString(offset, "reagent");
		    	offset = BufferSteps.writeText(reagent, offset);
		    	offset = ServerHelper.writeString(offset, "pan");
		    	offset = BufferSteps.writeText(pan, offset);
		    	offset = ServerHelper.writeString(offset, "iban");
		    	offset = BufferSteps.writeText(iban, offset);
		    	offset = ServerHelper.writeString(offset, "idbusiness");
		    	offset = ServerHelper.writeString(offset, MainActivity.servicePageParam);
		        // The listener is removed and the screen closed right after sending, so the
		        // confirmation toast shows without any server answer and no set_club_register
		        // reply is handled.
		        ServerHelper.connection.send(offset, ServerHelper.buffer);        
		        ServerHelper.connection.removeListener(this);		        
				Toast.makeText(this, "اطلاعات وارد شده، ثبت گردید", Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public final void onDataReceived(Packet pkt, int size)
	{
		// The command is read straight from pkt.data on the receiving thread; only
		// get_club_register replies are handled.
		final String command = ServerHelper.readString(0, pkt.data);
		if( command.equals("get_club_register"))
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public final void run()
				{
					// The packet is copied and read here, on the UI thread, so a later packet
					// cannot overwrite it before it is read.
					if( buffer == null || buffer.length < size)
					{
						buffer = new byte[size + 10];
					}
					System.arraycopy(pkt.data, 0, buffer, 0, size);
					// Reading starts past the command; the six values follow in the order name,
					// idcode, mobile, reagent, pan, iban, and each is read and then stepped over
					// with BufferSteps.offsetAfter.
					offset = BufferSteps.offsetAfter(command, 1, 0);
					String name = ServerHelper.readString(offset, buffer);offset = BufferSteps.offsetAfter(name, 1, offset);
					EditText nameText = (EditText) findViewById(R.id.name);
					nameText.setText(name);
					// TYPE_NULL keeps the keyboard from editing a value that came from the server;
					// the same is done for each field below.
					nameText.setInputType(InputType.TYPE_NULL);

					String idcode = ServerHelper.readString(offset, buffer);offset = BufferSteps.offsetAfter(idcode, 1, offset);
					EditText  idcodeText = (EditText) findViewById(R.id.idcode);
					idcodeText.setText(idcode);
					idcodeText.setInputType(InputType.TYPE_NULL);

					String mobile = ServerHelper.readString(offset, buffer);offset = BufferSteps.offsetAfter(mobile, 1, offset);
					EditText mobileText = (EditText) findViewById(R.id.mobile);
					mobileText.setText(mobile);
					mobileText.setInputType(InputType.TYPE_NULL);

					String reagent = ServerHelper.readString(offset, buffer);offset = BufferSteps.offsetAfter(reagent, 1, offset);
					EditText reagentText = (EditText) findViewById(R.id.reagent);
					reagentText.setText(reagent);
					reagentText.setInputType(InputType.TYPE_NULL);

					String pan = ServerHelper.readString(offset, buffer);offset = BufferSteps.offsetAfter(pan, 1, offset);
					EditText panText = (EditText) findViewById(R.id.pan);
					panText.setText(pan);
					panText.setInputType(InputType.TYPE_NULL);

					String iban = ServerHelper.readString(offset, buffer);offset = BufferSteps.offsetAfter(iban, 1, offset);
					EditText ibanText = (EditText) findViewById(R.id.iban);
					ibanText.setText(iban);
					ibanText.setInputType(InputType.TYPE_NULL);

					Button okayButton = (Button)findViewById(R.id.okay);
					// While a stored registration is shown, okay is turned off so the same form
					// cannot be sent again.
					okayButton.setEnabled(false);
					okayButton.setClickable(false);
				}
			});
		}
	 }
}
