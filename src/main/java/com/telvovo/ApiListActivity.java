/*
 * Shows the current member's API list as a column of buttons and opens ApiDefActivity to add or
 * edit one. onCreate connects through ServerHelper and sends a get_api_list request, and
 * onDataReceived rebuilds the buttons from the reply. A button's click stores its tag in the
 * static selectedTag before the definition screen opens. When that screen returns,
 * onActivityResult reads the static mode and either asks for the list again or removes the
 * selected button. The request and the reply parsing share the readOffset cursor.
 */
package com.telvovo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.BufferSteps;

import com.eshragh.MainActivity;
import com.haj_ziyarat.R;

import java.util.ArrayList;

import app.ui.ServerHelper;
import network.Packet;
import network.PacketListener;

public class ApiListActivity 
       extends Activity
       implements View.OnClickListener,PacketListener
{	
	public Button addButton = null;
	public ImageButton backButton = null;

	/**
	 * Private copy of the last packet, so parsing does not read packet.data directly.
	 */
	public byte[] buffer = new byte[4096];
	/**
	 * Cursor used both for writing requests into ServerHelper.buffer and for reading replies out
	 * of buffer.
	 */
	public int readOffset;
	public LinearLayout.LayoutParams itemParams = null;
	public LinearLayout itemList = null;
	/**
	 * Position in itemList just after the divider; every child from here on is an API button and
	 * is rebuilt on each reply.
	 */
	public int  firstItemIndex;
	/**
	 * Read in onActivityResult: 1 means request the list again, 2 means remove the selected
	 * button, and 0 means do nothing.
	 */
	public static int mode;
	public static String selectedTag = "";

	static {
		new ArrayList<String>();
		new ArrayList<String>();
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_api_list);
 
        TextView title = (TextView) findViewById(R.id.titletext);
     	backButton = (ImageButton)findViewById(R.id.btn_back);
    	backButton.setOnClickListener(this);

    	itemList = (LinearLayout)findViewById(R.id.item_list);
    	ImageView devider = (ImageView)findViewById(R.id.devider);
		// If the divider is the third child (index 2), buttons start at index 3, and views above
		// the divider are never removed.
		firstItemIndex = itemList.indexOfChild(devider) + 1;
        
        addButton = (Button)findViewById(R.id.btn1);
        addButton.setOnClickListener(this);
        
        ServerHelper.connect(this);
        
        // request the API list of the current member
	    readOffset = 2;
	    // Writing starts at offset 2, so the first two bytes of ServerHelper.buffer are left for
	    // connection.send. Each writeString returns the next free offset, and the final offset is
	    // the length that gets sent.
	    readOffset = ServerHelper.writeString(readOffset, "service");        		
	    readOffset = ServerHelper.writeString(readOffset, "get_api_list");        		
	    readOffset = ServerHelper.writeString(readOffset, "idmember");        		
	    readOffset = ServerHelper.writeString(readOffset, MainActivity.memberId);        		
	    ServerHelper.connection.send(readOffset, ServerHelper.buffer);	
	    mode = 0;
	    MainActivity.scaleLayoutTree(this, null);
    }
 
	public void onBackPressed() {
		ServerHelper.disconnect(this);
		finish();
	}

	public void onClick(View v){
		Intent intent;
		// An empty selectedTag tells the definition screen that there is no existing API, so it
		// creates a new one.
		if(v == addButton){
			mode = 0;
			intent = new Intent(this, ApiDefActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			selectedTag = "";
			startActivityForResult(intent, 1);
			return;
		}
		// onDataReceived numbers the item buttons 1..itemCount, so this range catches them; their
		// tag holds the API's idx string.
		if(v.getId() > 0 && v.getId() <= 120){
			intent = new Intent(this, ApiDefActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			mode = 0;
			selectedTag = String.valueOf(v.getTag());
			startActivityForResult(intent, 1);
			return;
		}
		if(v == backButton){
			ServerHelper.connection.removeListener(this);
			finish();
		}
	}
	
	@Override
	public void onDataReceived(Packet packet, final int length){
		System.arraycopy(packet.data, 0, buffer, 0, length);
		
		readOffset = 0;
		// The reply starts with its type string, and the cursor moves past it using the step that
		// BufferSteps.offsetAfter computes.
		String packetType = ServerHelper.readString(0, buffer);   
		readOffset = BufferSteps.offsetAfter(packetType, 1, readOffset);	
		if(!packetType.equals("get_api_list")) return;
		
		// The count is a signed byte, so a value above 127 reads as negative and the loop adds no
		// buttons.
		final byte itemCount = buffer[readOffset++];					
	    Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics displayResolution = BufferSteps.metricsOf(display);
		// For example, a density of 2.0 gives a 50 px title bar, which is taken off the usable
		// height before scaling.
		int titleHeight = (int) Math.ceil(25 * displayResolution.density);
		displayResolution.heightPixels -= titleHeight;
		runOnUiThread(new Runnable(){
			public void run() {
				ViewGroup parent = itemList;
				// The old buttons are removed first, so a repeated reply replaces the list instead
				// of appending to it.
				parent.removeViews(firstItemIndex, parent.getChildCount() - firstItemIndex);
				for (int i = 0; i < itemCount; i++) {
					// Each item is a triple of strings in the order idx, name, status.
					String idx = ServerHelper.readString(readOffset, buffer);
					readOffset = BufferSteps.offsetAfter(idx, 1, readOffset);
					String name = ServerHelper.readString(readOffset, buffer);
					readOffset = BufferSteps.offsetAfter(name, 1, readOffset);
					String status = ServerHelper.readString(readOffset, buffer);
					readOffset = BufferSteps.offsetAfter(status, 1, readOffset);
					final Button button = new Button(ApiListActivity.this);
					// Status "0" gets one background and any other value gets the other.
					button.setBackgroundResource(status.equals("0") ? R.drawable.bds00liactive : R.drawable.bds00lideactive);
					button.setText(name);
					itemParams = new LinearLayout.LayoutParams(700, 80);
					itemParams.setMargins(10, 0, 10, 5);
					button.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					button.setTextSize(18);
					button.setTag(idx);
					ServerHelper.scaleLayoutParams(displayResolution, itemParams);
					// The right padding is 65/480 of the screen width, so on a 1080 px wide screen
					// it is 146 px.
					button.setPadding(0, 0, displayResolution.widthPixels * 65 / 480, 0);
					button.setLayoutParams(itemParams);
					button.setId(i + 1);
					button.setOnClickListener(ApiListActivity.this);
					itemList.addView(button);
				}
			}
		});
	}		
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 1){
			// mode is a public static, so the value left in it by the launched screen decides what
			// happens here.
			if(mode == 1) {
			    readOffset = 2;
			    readOffset = ServerHelper.writeString(readOffset, "service");        		
			    readOffset = ServerHelper.writeString(readOffset, "get_api_list");        		
			    readOffset = ServerHelper.writeString(readOffset, "idmember");        		
			    readOffset = ServerHelper.writeString(readOffset, MainActivity.memberId);        		
			    ServerHelper.connection.send(readOffset, ServerHelper.buffer);				
			}
			else if(mode == 2){
				Button btn = (Button) itemList.findViewWithTag(selectedTag);
				itemList.removeView(btn);
			}
		}
	}
	
}
