/*
 * Shows the member's merchants as a list of buttons fetched from the server, and opens
 * MerchantDefActivity to add or edit one. onCreate registers as a packet listener and sends a
 * get_merchant_list request. onDataReceived rebuilds the buttons below the divider from the reply.
 * When MerchantDefActivity returns, the static pendingAction decides the next step: 1 requests the
 * list again, and 2 removes the button whose tag equals selectedTag. The listener is removed on
 * back, in onBackPressed and in onDestroy.
 */
package com.telvovo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.eshragh.MainActivity;
import com.haj_ziyarat.R;

import network.Packet;
import network.PacketListener;
import app.ui.ServerHelper;

public class MerchantListActivity extends Activity implements PacketListener,OnClickListener 
{
	public ImageButton menuButton=null;
	public ImageButton backButton=null;
	public LinearLayout itemList=null;
	public Button addButton=null;
	/**
	 * Read by onActivityResult, where 1 reloads, 2 removes the selected button and any other value
	 * does nothing. It is reset to 0 on create and before each launch, so only a value set while
	 * MerchantDefActivity runs takes effect.
	 */
	public static int pendingAction;
	public byte[] buffer=new byte[8000];
	/**
	 * readPos is the read offset into buffer and also the write offset into ServerHelper.buffer.
	 * firstItemIndex is the child index just after the divider, so children before it survive a
	 * rebuild.
	 */
	public int readPos,firstItemIndex;
	public LinearLayout.LayoutParams itemLayoutParams=null;
	//----------------------------------------------------------------------------------
	public static String selectedTag = "";
	//----------------------------------------------------------------------------------
	@Override
	public void	onClick(View view)
	 {
		 final 	Intent intent;
		 
		 if(view==addButton)
		 {
			 pendingAction=0;
			 intent= new Intent(this,MerchantDefActivity.class);
			 intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			 // Cleared so the tag of an earlier edit is not carried into the add case.
			 selectedTag ="";
			 startActivityForResult(intent,1);
		 }
		 else if(view.getId()>0 && view.getId()<=200)
		 {
			 // List buttons get ids 1..itemCount in onDataReceived. Their tag holds the item's
			 // first field, which is handed over here as selectedTag.
			 intent= new Intent(this,MerchantDefActivity.class);
			 intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			 pendingAction=0;
			 selectedTag=view.getTag()+"";
			 startActivityForResult(intent,1);
		 }
				 
		 else if(view==backButton)
		 {
			 ServerHelper.connection.removeListener(this);
			 finish();
		 }
	}

	@Override
	public final void	onDataReceived(final Packet packet,final int packetLen)
	 {
		 // The buffer only grows, to 10 bytes beyond packetLen.
		 if(buffer.length<packetLen+10)
			 buffer=new byte[packetLen+10];
	     // The name is read from packet.data on the receiving thread. Any reply not named
	     // get_merchant_list is ignored.
	     final String funcName=ServerHelper.readString(0,packet.data);

	     if(!funcName.equals("get_merchant_list"))
	    	 return;
	     
		 Display display=getWindowManager().getDefaultDisplay();
		 final DisplayMetrics displayMetrics = new DisplayMetrics();
		 display.getMetrics(displayMetrics);

	     // Takes 25 dp off the usable height, rounded up. For example, density 2.0 gives 50 px, so
	     // a 1920 px screen counts as 1870 px when item sizes are scaled.
	     int density=(int) Math.ceil(displayMetrics.density*25);
	     int screenHeight=displayMetrics.heightPixels;
	     screenHeight-=density;
	     displayMetrics.heightPixels=screenHeight;

		 runOnUiThread(new Runnable()
		 {
			@Override
			public void run() 
			 {
				 // The packet is copied and read here, on the UI thread, so a later packet cannot
				 // overwrite it before it is read.
				 System.arraycopy(packet.data, 0, buffer, 0, packetLen);
				 readPos=funcName.length()+1;
				 // The count is one unsigned byte (0..255).
				 int itemCount=buffer[readPos++]&0xFF;
				 // Removes earlier items but keeps the divider and every child above it, so
				 // repeated replies do not pile up.
				 itemList.removeViews(firstItemIndex, itemList.getChildCount()-firstItemIndex);
				 String value=""; 
				 Button button;
				 
				 // Stops at itemCount or when readPos reaches packetLen. Each item is three
				 // strings, each followed by one separator byte: the tag value, the name and the
				 // active flag.
				 for(int i=0;i<itemCount && readPos<packetLen;i++)
				 {
					value=ServerHelper.readString(readPos,buffer);
					readPos+=value.length()+1;
					String merchantName=ServerHelper.readString(readPos,buffer);
					readPos+=merchantName.length()+1;
					String merchantActive=ServerHelper.readString(readPos,buffer);
					readPos+=merchantActive.length()+1;
					
					button = new Button(MerchantListActivity.this);
					button.setText(merchantName);
					// An active flag of "0" picks bds00liactive, and any other value picks
					// bds00lideactive.
					button.setBackgroundResource(merchantActive.equals("0")?R.drawable.bds00liactive:R.drawable.bds00lideactive);
					
					// 700x85 with these margins is the base size, which scaleLayoutParams then
					// fits to the display.
					itemLayoutParams = new LinearLayout.LayoutParams(700, 85);				
					itemLayoutParams.setMargins(10, 5, 10, 0);
					button.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
					button.setTextSize(18);
					button.setTag(value);
					
					ServerHelper.scaleLayoutParams(displayMetrics, itemLayoutParams);
					int screenWidth = displayMetrics.widthPixels;
					// The right padding is 90/700 of the screen width. For example, 1080 px gives
					// 1080*90/700 = 138 px.
					button.setPadding(0,0,screenWidth*90/700,0);
					button.setLayoutParams(itemLayoutParams);
					// Ids start at 1 to fall in the 1..200 range that onClick treats as list
					// items.
					button.setId(i+1);
					button.setOnClickListener(MerchantListActivity.this);
					
					itemList.addView(button);
				 }
			 }
		 });
	}
	//----------------------------------------------------------------------------------
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Sends the same request as onCreate, so the reply clears and rebuilds the list.
		if (requestCode == 1 && pendingAction==1) {
			readPos=2;
			
			readPos=ServerHelper.writeString(readPos,"service");
			readPos=ServerHelper.writeString(readPos, "get_merchant_list");
			readPos=ServerHelper.writeString(readPos,"idmember");
			readPos=ServerHelper.writeString(readPos,MainActivity.memberId);
	    	ServerHelper.connection.send(readPos,ServerHelper.buffer);
		}
		else if (requestCode == 1 && pendingAction==2) {
			// findViewWithTag matches with equals on the tag, so this removes the button whose tag
			// string equals selectedTag.
			Button button=(Button)itemList.findViewWithTag(selectedTag);
			itemList.removeView(button);
		}
	}
	//----------------------------------------------------------------------------------
	@Override
	public final void onBackPressed()
	{
		ServerHelper.connection.removeListener(this);
		finish();
	}
	//----------------------------------------------------------------------------------
	@Override
	protected void onDestroy()
	{
		ServerHelper.connection.removeListener(this);
		super.onDestroy();
	}
	//----------------------------------------------------------------------------------
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant_list);
		
		menuButton=(ImageButton)findViewById(R.id.btn_menu);
		backButton=(ImageButton)findViewById(R.id.btn_back);

		menuButton.setOnClickListener(this);
		backButton.setOnClickListener(this);

		itemList=(LinearLayout) findViewById(R.id.item_list);

		ImageView devider=(ImageView) findViewById(R.id.devider);
		// If the divider is not a child, indexOfChild gives -1, firstItemIndex becomes 0 and a
		// rebuild clears every child.
		firstItemIndex=itemList.indexOfChild(devider)+1;

		addButton=(Button) findViewById(R.id.btn1);
		addButton.setOnClickListener(this);

		ServerHelper.connection.addListener(this);

	    // Writing starts at offset 2 of ServerHelper.buffer. Each writeString returns the offset
	    // after its string, and send is given the final offset.
	    readPos=2;
	    
		readPos=ServerHelper.writeString(readPos,"service");
		readPos=ServerHelper.writeString(readPos, "get_merchant_list");
		readPos=ServerHelper.writeString(readPos,"idmember");
		readPos=ServerHelper.writeString(readPos,MainActivity.memberId);
    	ServerHelper.connection.send(readPos,ServerHelper.buffer);

		pendingAction=0;
		MainActivity.scaleLayoutTree(this, null);
	}
	//----------------------------------------------------------------------------------
}
