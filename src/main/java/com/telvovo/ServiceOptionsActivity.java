/*
 * Lists the fields of the service chosen on the service list screen as buttons below a divider,
 * and opens FieldDefActivity to edit a field or add one. onCreate registers for packets and sends
 * get_field_list with ServiceListActivity.selectedServiceTag. onDataReceived copies the reply and
 * reads the command on the receiving thread, then rebuilds the buttons on the UI thread. On return
 * from a child screen, pendingAction decides whether to resend the request, remove one button or
 * close this screen.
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

import androidx.activity.BufferSteps;

import com.eshragh.MainActivity;
import com.haj_ziyarat.R;

import network.Packet;
import network.PacketListener;
import app.ui.ServerHelper;

public class ServiceOptionsActivity extends Activity implements PacketListener, View.OnClickListener {

	public ImageButton backButton = null;	
	public Button addServiceButton = null;
	public Button addFieldButton = null;

	/**
	 * Read on return from a child: 1 reloads the list, 2 removes the selected field's button and 3
	 * closes this screen. A tap clears it before the child is opened.
	 */
	static public int 	pendingAction;

	/**
	 * Shared cursor for building requests and parsing replies. onDataReceived leaves it just past
	 * the command, and the UI-thread parse continues from there.
	 */
	public int readOffset = 0;
	public int listStartIndex;
	
	public byte[] responseBuffer = null;
	public LinearLayout.LayoutParams buttonLayoutParams = null;
	public LinearLayout itemListLayout = null;
	
	/**
	 * Number of fields in the last reply. It drops by one when a field button is removed.
	 */
	static public int 	fieldCount;
	/**
	 * Tag of the field tapped for editing. The add-field button sets it to empty.
	 */
	static public String selectedFieldTag = "";

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_options);

		backButton = (ImageButton)findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);

		addServiceButton = (Button)findViewById( R.id.btn1 );
		addServiceButton.setOnClickListener(this);
		addFieldButton = (Button)findViewById( R.id.btn2 );
		addFieldButton.setOnClickListener(this);

		// try resize
		MainActivity.scaleLayoutTree(this, null);


		itemListLayout = (LinearLayout)findViewById(R.id.item_list);
		ImageView dev = (ImageView)findViewById(R.id.devider);
		listStartIndex = itemListLayout.indexOfChild( dev );
		++listStartIndex;
		
		// listen for server packets
		ServerHelper.connection.addListener( this );
		
		// request the field list
		fieldCount = 0;

		// writeString returns the position after each string, and the last value is the byte count
		// passed to send.
		readOffset = 2;// writing starts after the first 2 bytes
		int len = readOffset = ServerHelper.writeString( readOffset, "service");
		len = readOffset = ServerHelper.writeString( len, "get_field_list");
		len = readOffset = ServerHelper.writeString( len, "idservice");
		len = readOffset = ServerHelper.writeString( len, ServiceListActivity.selectedServiceTag );

		ServerHelper.connection.send(len, ServerHelper.buffer);

	}

	@Override
	public final void onBackPressed() {
		
		ServerHelper.connection.removeListener( this );
		finish();
	}
	
	@Override
	public void onClick(View v) {

		// Cleared on every tap, including back, so a value left from an earlier return does not
		// act again.
		pendingAction = 0;
		if ( v == addServiceButton ) {

            Intent intent = new Intent(this, ServiceDefActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivityForResult(intent, 1);
            
		} else if ( v == addFieldButton ) {

			// add a new one
            Intent intent = new Intent(this, FieldDefActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            selectedFieldTag = "";
            
            startActivityForResult(intent, 1);
            
		} else if ( v == backButton ) {
			ServerHelper.connection.removeListener( this );
			finish();

		} else if ( v.getId() > 0 && v.getId() <= 250 ) {
			// field id
            Intent intent = new Intent(this, FieldDefActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            selectedFieldTag = String.valueOf( v.getTag() );
            startActivityForResult(intent, 1);

		} 
		
		
		
			
	}

	
	@Override
	public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		
		if ( requestCode == 1 ) {
			
			if ( pendingAction == 1 ) {
				// reload the field list
				readOffset = 2;// writing starts after the first 2 bytes
				// Same request as the one onCreate sends.
				int len = readOffset = ServerHelper.writeString( readOffset, "service");
				len = readOffset = ServerHelper.writeString( len, "get_field_list");
				len = readOffset = ServerHelper.writeString( len, "idservice");
				len = readOffset = ServerHelper.writeString( len, ServiceListActivity.selectedServiceTag );
				ServerHelper.connection.send(len, ServerHelper.buffer);

			} else if ( pendingAction == 2 ) {

				// remove the deleted field's button
				Button myButton = (Button)itemListLayout.findViewWithTag( selectedFieldTag );
				itemListLayout.removeView( myButton );
				// The count drops only when a field tag was selected, since the add path leaves
				// the tag empty.
				if ( !selectedFieldTag.equals("") )
					--fieldCount;

			} else if ( pendingAction == 3 ) {

				// Drops the packet listener before closing, as onBackPressed does.
				ServerHelper.connection.removeListener( this );
				finish();
			}
			
		}	
		
	}

	@Override
	public final void onDataReceived(Packet packet, int length) {
		
		// resize buffer if needed
		if ( responseBuffer == null || responseBuffer.length < length ) {
			responseBuffer = null;
			// The 10 extra bytes are slack. A buffer that is already large enough is reused.
			responseBuffer = new byte[ length + 10];
		}
		// copy packet data to response buffer
		System.arraycopy(packet.data, 0, responseBuffer, 0, length);
		
		// Parsing starts from the copy, and readOffset is left after the command for the Runnable
		// to continue from.
		readOffset = 0;
		String command = ServerHelper.readString(0, responseBuffer);// offset = 0 -> command string		
		readOffset = BufferSteps.offsetAfter(command, 1, readOffset);// skip the command string

		// set the appropriate non-field data
		if ( command.equals("get_field_list") ) {
			
			runOnUiThread(new Runnable() {
			    @Override
			    public void run() {

			    	// first reset list content
			    	// remove all views other than static views                      
			    	int viewCount = itemListLayout.getChildCount();
			    	// Clears the buttons from the previous reply, while the divider and the views
			    	// above it remain.
			    	itemListLayout.removeViews(listStartIndex, viewCount-listStartIndex);
					
					int sizeX, sizeY;
			    	
					// fields
					fieldCount = ( int )responseBuffer[ readOffset ];
					// The count is a single unsigned byte, so it ranges from 0 to 255. For
					// example, the byte -1 gives 255.
					fieldCount &= 0xFF;
					++readOffset;
					
					// get total screen height
					DisplayMetrics displaySize = BufferSteps.metricsOf(getWindowManager().getDefaultDisplay());

					// Takes 25dp off the height, for example density 3.0 gives 75 px.
					final int  actionBarHeight = (int) Math.ceil(25 * displaySize.density);
					displaySize.heightPixels = (displaySize.heightPixels - actionBarHeight);


					for ( int i = 0; i<fieldCount; i++ ) {
						// read fields from packet 
						String fieldId = ServerHelper.readString(readOffset, responseBuffer);// field id string		
						readOffset = BufferSteps.offsetAfter(fieldId, 1, readOffset);
						String fieldName = ServerHelper.readString(readOffset, responseBuffer);// field name string		
						readOffset = BufferSteps.offsetAfter(fieldName, 1, readOffset);
						
						// Each field is three strings: id, name, then a property whose value "0"
						// picks the active background.
						String property = ServerHelper.readString(readOffset, responseBuffer);// property string		
						readOffset = BufferSteps.offsetAfter(property, 1, readOffset);
						
						Button b = new Button(ServiceOptionsActivity.this);
						b.setText( fieldName );
						if ( property.equals("0") ) 
							b.setBackgroundResource( R.drawable.bds00liactive );
						else
							b.setBackgroundResource( R.drawable.bds00lideactive );
						sizeX = 700;
						sizeY = 80;

						buttonLayoutParams = new LinearLayout.LayoutParams(sizeX, sizeY);
						buttonLayoutParams.setMargins(0, 0, 0, 5);
						b.setGravity( Gravity.RIGHT | Gravity.CENTER_VERTICAL );
						b.setTextSize(18);
						b.setTag( fieldId);
						
						ServerHelper.scaleLayoutParams(displaySize, buttonLayoutParams);

						// Right padding is 65/480 of the width, for example 720 px gives 97 px.
						b.setPadding(0, 0, displaySize.widthPixels * 65 / 480, 0);
						// Centres each button within the vertical list, and its side margins are
						// 0.
						buttonLayoutParams.gravity = Gravity.CENTER;

					    b.setLayoutParams(buttonLayoutParams);
					    b.setId(1+i);
					    b.setOnClickListener(ServiceOptionsActivity.this);

			    		itemListLayout.addView(b);
					}
				}
			});
		}
	}
}
