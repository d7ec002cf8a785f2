/*
 * Shows the member's folders and services as buttons generated below a divider, filters them as
 * the user types, and opens the matching definition or options screen when one is tapped. onCreate
 * connects and sends a get_service_list request. onDataReceived then parses the reply on the UI
 * thread, rebuilds the buttons and refills the static id and name lists. Before opening a child
 * screen, a tap stores the chosen tag in a static field, resets pendingAction and disconnects. On
 * return, onActivityResult registers for packets again and either reloads the list or removes one
 * button, depending on pendingAction.
 */
package com.telvovo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.BufferSteps;
import androidx.core.content.res.ResourcesCompat;

import com.eshragh.MainActivity;
import com.haj_ziyarat.R;

import java.util.ArrayList;

import network.Packet;
import network.PacketListener;
import app.ui.ServerHelper;

public class ServiceListActivity extends Activity implements View.OnClickListener, PacketListener, TextWatcher {

	/**
	 * Service ids and names from the optional trailing section of the reply, kept in matching
	 * order. After a reply is parsed, index 0 holds the placeholder pair "0" and "----".
	 */
	public static ArrayList serviceIds = new ArrayList(); 
	public static ArrayList serviceNames = new ArrayList(); 
	
	/**
	 * Tag of the tapped service button. It is set to empty by the add-service button.
	 */
	public static String selectedServiceTag = "";

	/**
	 * Read on return from a child screen. A value of 1 resends the list request, 2 removes the
	 * button tagged selectedServiceTag, and any other value does nothing. It is cleared before
	 * each child is opened.
	 */
	static public int pendingAction;

	public EditText filterEditText;	
	public Button addServiceButton = null;
	public Button addFolderButton = null;
	public ImageButton backButton = null;
	/**
	 * Copy of the last reply. It is grown to length + 10 when too small and is otherwise reused.
	 */
	public byte[] responseBuffer = null;

	/**
	 * Shared cursor. It is the write position while a request is built and the read position while
	 * a reply is parsed.
	 */
	public int readOffset;
	/**
	 * Index of the first generated button, one past the divider. Every child from here on is
	 * rebuilt on each reply and scanned by the filter.
	 */
	public int listStartIndex;
	
	public LinearLayout.LayoutParams buttonLayoutParams = null;
	public LinearLayout itemListLayout = null;

	
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_list);

		TextView titleTextView = (TextView) findViewById(R.id.titletext);
		filterEditText = (EditText) findViewById(R.id.filtertext);
		filterEditText.addTextChangedListener(this);
		backButton = (ImageButton)findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);

		// font
		Typeface iranSansFont = ResourcesCompat.getFont(this, R.font.iran_sans);
		EditText serviceTitleField = (EditText)findViewById(R.id.service_title);
		serviceTitleField.setTypeface(iranSansFont);
		

		itemListLayout = (LinearLayout)findViewById(R.id.item_list);
		ImageView dev = (ImageView)findViewById(R.id.devider);
		listStartIndex = itemListLayout.indexOfChild( dev );
		++listStartIndex;
		
		
		addServiceButton = (Button)findViewById( R.id.btn1 );
		addServiceButton.setOnClickListener(this);
		addFolderButton = (Button)findViewById( R.id.btn2 );
		addFolderButton.setOnClickListener(this);

		ServerHelper.connect( this );
		
		// request the service list
		readOffset = 2;// writing starts after the first 2 bytes
		// Each writeString call returns the position after what it wrote, which becomes the next
		// start. The last return is the byte count passed to send. After the service and command
		// names, the request holds key and value pairs.
		int len = readOffset = ServerHelper.writeString( readOffset, "service");
		len = readOffset = ServerHelper.writeString( len, "get_service_list");
		len = readOffset = ServerHelper.writeString( len, "app_id");
		len = readOffset = ServerHelper.writeString( len, MainActivity.appKey);
		len = readOffset = ServerHelper.writeString( len, "idmember");
		len = readOffset = ServerHelper.writeString( len, MainActivity.memberId);

		// The reply is handled asynchronously in onDataReceived.
		ServerHelper.connection.send(len, ServerHelper.buffer);

		pendingAction = 0;

		// try resize
		MainActivity.scaleLayoutTree(this, null);
		
	}

	
	@Override
	public final void onBackPressed() {
		
		ServerHelper.disconnect( this );
		finish();
	}

	@Override
	protected void onDestroy() {
		// Stops packet callbacks to this activity once it is destroyed.
		ServerHelper.connection.removeListener(this);
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {

		// Child screens read what to edit from static fields. Here both tags are emptied before
		// the add-service screen opens.
		if ( v == addServiceButton ) {
			pendingAction = 0;
			Intent intent = new Intent(this, ServiceDefActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			selectedServiceTag = "";
			ListActivity.selectedFolderTag = "";
			ServerHelper.disconnect(this);
			startActivityForResult(intent, 1);
			
		} else if ( v == addFolderButton ) {

			pendingAction = 0;

            Intent intent = new Intent(this, FolderDefActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            ListActivity.selectedFolderTag = "";
            FolderDefActivity.folderType = 1;
            
			ServerHelper.disconnect(this);
            startActivityForResult(intent, 1);
			
		} else if ( v == backButton ) {
			ServerHelper.disconnect( this );
			finish();
			
		} else if ( v.getId() > 0 && v.getId() <= 150 ) {
			// service id
			pendingAction = 0;
            // Service buttons get ids 1+i, so this branch covers the first 150 services. Folder
            // buttons get 1001+i and take the next branch.
            Intent intent = new Intent(this, ServiceOptionsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            selectedServiceTag = String.valueOf( v.getTag() );
            
            
			ServerHelper.disconnect(this);
            startActivityForResult(intent, 1);

		} else if ( v.getId() > 1000 ) {
			// folder id
			pendingAction = 0;
            Intent intent = new Intent(this, FolderOptionsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            ListActivity.selectedFolderTag = String.valueOf( v.getTag() );
            // Sets folderType to 1 on the options screen, just as the add-folder branch does for
            // FolderDefActivity.
            FolderOptionsActivity.folderType = 1;

			ServerHelper.disconnect(this);
            startActivityForResult(intent, 1);
            
		}
		
		
		
			
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {

		// call filter
		String filter = filterEditText.getText().toString();
		// Does a case-sensitive substring match over the buttons after the divider; an empty filter
		// shows them all.
		final int len = itemListLayout.getChildCount();
		// Starts at listStartIndex so the views above the divider are never hidden, and casts
		// every later child to Button. For example, the filter "ab" keeps "cab" visible and hides
		// "Abc".
		for ( int i=listStartIndex; i<len; i++ ) {
			Button entryButton = (Button)itemListLayout.getChildAt(i);
			if ( entryButton == null )
				continue;
			String entryText = entryButton.getText().toString();
			if ( entryText.indexOf( filter ) >= 0 )
				entryButton.setVisibility( View.VISIBLE );
			else 
				entryButton.setVisibility( View.GONE );
		}
		
	}

	@Override
	public final void afterTextChanged(Editable s) {
		
	}

	
	@Override
	public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		
		if ( requestCode == 1 ) {
			
			// Registers for packets again before any reload request, so the reply reaches
			// onDataReceived.
			ServerHelper.connection.addListener( ServiceListActivity.this );
			if ( pendingAction == 1 ) {
				// reload the service list
				readOffset = 2;// writing starts after the first 2 bytes
				// Same layout as the onCreate request, but without the app_id pair.
				int len = readOffset = ServerHelper.writeString( readOffset, "service");
				len = readOffset = ServerHelper.writeString( len, "get_service_list");
				len = readOffset = ServerHelper.writeString( len, "idmember");
				len = readOffset = ServerHelper.writeString( len, MainActivity.memberId);
				ServerHelper.connection.send(len, ServerHelper.buffer);

			} else if ( pendingAction == 2 ) {

				// دکمه مربوط به خدمت را حذف کن
				Button myButton = (Button)itemListLayout.findViewWithTag( selectedServiceTag );
				// Removes only the matching button. serviceIds and serviceNames keep the entry
				// until the next reply is parsed.
				itemListLayout.removeView( myButton );
			}
			
		}	
		
	}

	@Override
	public final void onDataReceived(final Packet packet, final int length) {
		
		// resize buffer if needed
		if ( responseBuffer == null || responseBuffer.length < length ) {
			responseBuffer = null;
			// The 10 extra bytes are slack. A buffer that is already large enough is kept, so
			// bytes past length may remain from an earlier reply.
			responseBuffer = new byte[ length + 10];
		}
		// The command is read from packet.data on the receiving thread, while the entries are
		// parsed later from responseBuffer.
		final String command = ServerHelper.readString(0, packet.data);// offset = 0 -> command string		

		// set the appropriate non-field data
		if ( command.equals("get_service_list") ) {
			
			// get total screen height
			final DisplayMetrics displaySize = BufferSteps.metricsOf(getWindowManager().getDefaultDisplay());

			// Takes 25dp off the height, for example density 2.625 gives ceil(65.625) = 66 px.
			final int  actionBarHeight = (int) Math.ceil(25 * displaySize.density);
			displaySize.heightPixels = (displaySize.heightPixels - actionBarHeight);

			
			// The Runnable copies the packet and reads it when it runs on the UI thread, so a later
			// packet cannot overwrite it before it is read.
			runOnUiThread(new Runnable() {
			    @Override
			    public void run() {
					// copy packet data to response buffer
					System.arraycopy(packet.data, 0, responseBuffer, 0, length);
					readOffset = BufferSteps.offsetAfter(command, 1, 0);// skip the command string

			    	// first reset list content
			    	// remove all views other than static views                      
			    	int viewCount = itemListLayout.getChildCount();
			    	// Drops every generated button from the previous reply, while the divider and
			    	// the views above it stay.
			    	itemListLayout.removeViews(listStartIndex, viewCount-listStartIndex);
					
					int n, i, sizeX, sizeY;
			    	
					// folders
					n = ( int )responseBuffer[ readOffset ];
					// Counts are single bytes read as unsigned, so they range from 0 to 255. For
					// example, the byte -56 becomes 200.
					n &= 0xFF;
					++readOffset;
					ListActivity.folderIds.clear();
					ListActivity.folderNames.clear();
					// Position 0 of the folder lists holds a placeholder, so folder i of the reply
					// ends up at index i+1.
					ListActivity.folderIds.add( "0" );
					ListActivity.folderNames.add( "----" );
					// Each folder is two consecutive strings, id then name. offsetAfter moves
					// readOffset past each one in turn.
					for ( i = 0; i<n; i++ ) {
						// read fields from packet 
						String fieldId = ServerHelper.readString(readOffset, responseBuffer);// field id string		
						readOffset = BufferSteps.offsetAfter(fieldId, 1, readOffset);
						String fieldName = ServerHelper.readString(readOffset, responseBuffer);// field name string		
						readOffset = BufferSteps.offsetAfter(fieldName, 1, readOffset);
						
						Button b = new Button(ServiceListActivity.this);
						b.setText( fieldName );
						b.setBackgroundResource( R.drawable.bds11li03 );
						sizeX = 700;
						sizeY = 80;

						buttonLayoutParams = new LinearLayout.LayoutParams(sizeX, sizeY);
						buttonLayoutParams.setMargins(10, 0, 10, 5);
						b.setGravity( Gravity.RIGHT | Gravity.CENTER_VERTICAL );
						b.setTextSize(18);
						b.setTag( fieldId);
						
						// The 700x80 base size and margins are scaled against the metrics whose
						// height was reduced above.
						ServerHelper.scaleLayoutParams(displaySize, buttonLayoutParams);
						// Right padding is 95/720 of the width, for example 1080 px gives 142 px.
						b.setPadding(0, 0, displaySize.widthPixels * 95 / 720, 0);
					    b.setLayoutParams(buttonLayoutParams);
					    // Folder ids start at 1001, which onClick recognises through its id > 1000
					    // test.
					    b.setId(1001+i);
					    b.setOnClickListener(ServiceListActivity.this);

			    		itemListLayout.addView(b);

						ListActivity.folderIds.add( fieldId );
						ListActivity.folderNames.add( fieldName );
					}

					// services
					n = ( int )responseBuffer[ readOffset ];
					n &= 0xFF;
					++readOffset;
					for ( i = 0; i<n; i++ ) {
						// read fields from packet 
						String fieldId = ServerHelper.readString(readOffset, responseBuffer);// field id string		
						readOffset = BufferSteps.offsetAfter(fieldId, 1, readOffset);
						String fieldName = ServerHelper.readString(readOffset, responseBuffer);// field name string		
						readOffset = BufferSteps.offsetAfter(fieldName, 1, readOffset);
						
						String property = ServerHelper.readString(readOffset, responseBuffer);// property string		
						readOffset = BufferSteps.offsetAfter(property, 1, readOffset);
						
						Button b = new Button(ServiceListActivity.this);
						// A property of "0" picks the active background. Any other value,
						// including an empty one, picks the inactive background.
						if ( property.equals("0") ) 
							b.setBackgroundResource( R.drawable.bds00liactive );
						else
							b.setBackgroundResource( R.drawable.bds00lideactive );
						b.setText( fieldName );
						// set button shape
						sizeX = 700;
						sizeY = 80;
						// set button params
						buttonLayoutParams = new LinearLayout.LayoutParams(sizeX, sizeY);
						buttonLayoutParams.setMargins(10, 0, 10, 5);
						b.setGravity( Gravity.RIGHT | Gravity.CENTER_VERTICAL );
						b.setTextSize(18);
						b.setTag( fieldId);
						
						ServerHelper.scaleLayoutParams(displaySize, buttonLayoutParams);
						// Right padding is 65/480 of the width, for example 1080 px gives 146 px.
						b.setPadding(0, 0, displaySize.widthPixels * 65 / 480, 0);
					    b.setLayoutParams(buttonLayoutParams);
					    // Service ids start at 1, matching the 1 to 150 range that onClick checks.
					    b.setId(1+i);
					    b.setOnClickListener(ServiceListActivity.this);

				    	itemListLayout.addView(b);
					}


					serviceIds.clear();
					serviceNames.clear();
					serviceIds.add( "0" );
					serviceNames.add( "----" );

					// optional list of service entries
					if ( readOffset < length ) {

						// number of entries
						String fieldName = ServerHelper.readString(readOffset, responseBuffer);
						readOffset = BufferSteps.offsetAfter(fieldName, 1, readOffset);
						int entries = 0;
						try {
							entries = Integer.parseInt(fieldName);
						} catch (NumberFormatException e) {}

						for ( i = 0; i<entries; i++ ) {
							
							// Stops at the end of the reply, leaving in the lists the entries read
							// so far.
							if ( readOffset >= length )
								return;
							// read fields from packet 
							String fieldId = ServerHelper.readString(readOffset, responseBuffer);// field id string		
							readOffset = BufferSteps.offsetAfter(fieldId, 1, readOffset);
							fieldName = ServerHelper.readString(readOffset, responseBuffer);// field name string		
							readOffset = BufferSteps.offsetAfter(fieldName, 1, readOffset);

							serviceIds.add( fieldId );
							serviceNames.add( fieldName );
						}
					}
				}
			});
		}
	}
}
