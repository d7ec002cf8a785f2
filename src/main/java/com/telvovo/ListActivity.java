/*
 * Shows the member's folders and items from the server as buttons below a divider, with a text
 * filter, and opens definition or options screens for them. onCreate connects and sends
 * get_list_list, and onDataReceived rebuilds the buttons and the static folder and list tables on
 * the UI thread. Before starting any child screen, onClick resets pendingAction and disconnects.
 * onActivityResult with request code 1 then re-adds the listener and either refetches the list or
 * removes one button. The selected tags, the tables and pendingAction are static, so they outlive
 * any single instance.
 */
package com.telvovo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.BufferSteps;

import com.eshragh.MainActivity;
import com.haj_ziyarat.R;

import java.util.ArrayList;

import app.ui.ServerHelper;
import network.Packet;
import network.PacketListener;

public class ListActivity extends Activity implements View.OnClickListener ,   	PacketListener , TextWatcher  {

	/**
	 * btn1 opens ListDefActivity and btn2 opens FolderDefActivity, each with the selection tags
	 * cleared.
	 */
	public Button btn1=null ,btn2=null  ;
	public ImageButton back_button =null  ;
	public EditText filter   ;
	/**
	 * Holds a copy of the latest get_list_list reply, which is parsed on the UI thread.
	 */
	public byte [] replyBuffer = null;
	public LinearLayout.LayoutParams entryLayoutParams = null;
	
	/**
	 * Index of the first child in listLayout built from the server. Children before it come from
	 * the layout and are never removed or filtered.
	 */
	public int firstEntryIndex ;
	public static String selectedItemTag ="";
	public static String selectedFolderTag ="";
	/**
	 * Index 0 of listIds and folderIds holds the placeholder "0" labelled "----". Real entries
	 * start at 1, so each table has one more element than the reply counted.
	 */
	public static ArrayList <String>listIds=new ArrayList<String>(); 
	public static ArrayList<String>listLabels=new ArrayList<String>(); 
	public static ArrayList<String>folderIds=new ArrayList<String>(); 
	public static ArrayList<String>folderNames=new ArrayList<String>(); 
	/**
	 * Read in onActivityResult: 1 refetches the list and 2 removes the selected item's button.
	 * onClick sets it to 0 before each launch.
	 */
	public static int pendingAction=0;
       public LinearLayout listLayout;
       /**
        * Serves as the write offset while building a request and as the read offset while parsing
        * a reply.
        */
       public int packetOffset;

    @Override
    public final void afterTextChanged(Editable s) {}
    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public final void onTextChanged(CharSequence filterString, int start, int before, int count)
    {
    	// Case-sensitive substring match on the text of each child after the divider; an empty
    	// filter matches everything, so all of them become visible.
    	String f = filter.getText().toString();  
    	int cc= listLayout.getChildCount();
    	for(int i=firstEntryIndex;i<cc; i++  ){       	        	
    		Button ti=(Button)listLayout.getChildAt(i) ;
    	    	if(ti==null ) continue;
        	CharSequence ft = ti.getText();
        	if(ft.toString().indexOf(f) >= 0) {
        		ti.setVisibility(View.VISIBLE);
        	}
        	else  ti.setVisibility(Button.GONE);
    	}
    }
    
	// reply: folders (id, caption), items (id, caption, active flag), then optional list entries (id, title)
	@Override
	public final void onDataReceived(final Packet packet, final int len) {
		DisplayMetrics dm;

		// replyBuffer is reused across replies and reallocated only when len exceeds it, with 10
		// spare bytes.
		if((replyBuffer==null) || (replyBuffer.length<len)) {
			replyBuffer=null;
			replyBuffer= new byte[len+10];
		}
		// The command name is read from packet.data before the copy, and any reply other than
		// get_list_list is ignored.
		final String s=ServerHelper.readString(0,packet.data);

		if(s.equals("get_list_list")) {
			Display display = getWindowManager().getDefaultDisplay();
			dm= BufferSteps.metricsOf(display);
			float screenDensity=dm.density;
			// 25 dp is taken off the height, for example density 3.0 removes 75 px.
			int valueInPixels = (int) Math.ceil(screenDensity*25);
				dm.heightPixels-= valueInPixels ;

			this.runOnUiThread(new Runnable() {
				@Override
				public final void run() {
					// The packet is copied and read here, on the UI thread, so a later packet
					// cannot overwrite it before it is read.
					System.arraycopy(packet.data,0,replyBuffer,0,len);
					packetOffset=BufferSteps.offsetAfter(s,1,0);
					// Every earlier button after the divider is removed, so each reply replaces
					// the whole list.
					listLayout.removeViews(firstEntryIndex,listLayout.getChildCount()-firstEntryIndex );

					// Folder count: one unsigned byte read just after the command name.
					int q=replyBuffer[packetOffset++]&0x0ff;q|=0;

					folderIds.clear();
					folderNames.clear();
					folderIds.add("0");
					folderNames.add("----");
					int i;

					for(i=0;i<q; i++){
						String fid=ServerHelper.readString(packetOffset,replyBuffer); 	packetOffset=BufferSteps.offsetAfter(fid,1,packetOffset);
						String folderCaption=ServerHelper.readString(packetOffset,replyBuffer);packetOffset=BufferSteps.offsetAfter(folderCaption,1,packetOffset);

						Button entryButton= new Button(ListActivity.this);
						entryButton.setText(folderCaption);
						entryButton.setBackgroundResource(R.drawable.bds11li03);
						// The 700 by 80 size and these margins are adjusted to the display by
						// ServerHelper.scaleLayoutParams with dm.
						entryLayoutParams = new LinearLayout.LayoutParams(700,80 );
						entryLayoutParams.setMargins(10,0,10,5);
						entryButton.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
						entryButton.setTextSize(18);
						entryButton.setTag(fid);
						ServerHelper.scaleLayoutParams(dm,entryLayoutParams);
						// Right padding is 95/720 of the screen width; for example, 1080 px gives
						// 142 px.
						entryButton.setPadding(0,0,dm.widthPixels*95/720,0);
						entryButton.setLayoutParams(entryLayoutParams);
						// Folder ids start at 1001; for example, the third folder gets 1003, which
						// onClick sends to FolderOptionsActivity.
						entryButton.setId(1001+i);
						entryButton.setOnClickListener(ListActivity.this);					
						listLayout.addView(entryButton);
						folderIds.add(fid);
						folderNames.add(folderCaption);
					}
					// The item count is a single unsigned byte that follows the folder entries.
					q=replyBuffer[packetOffset++]&0x0ff;
					for(i=0;i<q; i++){
						String tid=ServerHelper.readString(packetOffset,replyBuffer); packetOffset=BufferSteps.offsetAfter(tid,1,packetOffset);
						String itemCaption=ServerHelper.readString(packetOffset,replyBuffer);packetOffset=BufferSteps.offsetAfter(itemCaption,1,packetOffset);
						String active=ServerHelper.readString(packetOffset,replyBuffer);packetOffset=BufferSteps.offsetAfter(active,1,packetOffset);

						Button entryButton= new Button(ListActivity.this);
						entryButton.setText(itemCaption);
						// An active flag of "0" selects bds00liactive as the background, and any
						// other value selects bds00lideactive.
						entryButton.setBackgroundResource( active.equals("0") ? R.drawable.bds00liactive : R.drawable.bds00lideactive);
						entryLayoutParams = new LinearLayout.LayoutParams( 700,80 );
						entryLayoutParams.setMargins(10,0,10,5);
						entryButton.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
						entryButton.setTextSize(18);
						entryButton.setTag(tid);
						ServerHelper.scaleLayoutParams(dm,entryLayoutParams);
						entryButton.setPadding(0,0,dm.widthPixels*95/720,0);
						entryButton.setLayoutParams(entryLayoutParams);
						// Item ids start at 1, and onClick opens ListOptionsActivity for ids 1 to
						// 150.
						entryButton.setId(i+1);
						entryButton.setOnClickListener(ListActivity.this);					
						listLayout.addView(entryButton);
					}

					listIds.clear();
					listLabels.clear();
					listIds.add("0");
					listLabels.add("----");
					// The list section is optional and is read only when bytes remain after the
					// items.
					if (  packetOffset  <len ){
						String cnt=ServerHelper.readString(packetOffset,replyBuffer); packetOffset=BufferSteps.offsetAfter(cnt,1,packetOffset);
						// The entry count is sent as decimal text. Text that does not parse leaves
						// c at 0, so no entries are read.
						int c=0;try {c = Integer.parseInt(cnt); }catch(NumberFormatException e) {}

						for (i=0; i<c; i++)		{
							// Stops early if the reply ends before the stated count, keeping the
							// entries read so far.
							if ( packetOffset  >=len ) break;
							String id=ServerHelper.readString(packetOffset,replyBuffer); packetOffset=BufferSteps.offsetAfter(id,1,packetOffset);
							String u=ServerHelper.readString(packetOffset,replyBuffer); packetOffset=BufferSteps.offsetAfter(u,1,packetOffset);

							listIds.add(id);
							listLabels.add(u);												
						}
					}
				}
			}
			);
		}
	}

	@Override
	public final void onActivityResult (int rc,int rslt,Intent data){

		// Request code 1 is used by every launch in onClick, so this reattaches the activity as a
		// listener after each child screen, which was started after ServerHelper.disconnect.
		if(rc==1) {
			ServerHelper.connection.addListener(this);
			if(pendingAction==1) {
				// Builds the same get_list_list request as onCreate, and its reply rebuilds all
				// the buttons.
				packetOffset=2;
				packetOffset = ServerHelper.writeString(packetOffset,"service");
				packetOffset = ServerHelper.writeString(packetOffset,"get_list_list");
				packetOffset = ServerHelper.writeString(packetOffset,"idmember");
				packetOffset = ServerHelper.writeString(packetOffset, MainActivity.memberId );
				ServerHelper.connection.send(packetOffset, ServerHelper.buffer);
			}
			else if(pendingAction==2) {
				// The button is found by its tag, the server id that onClick stored in
				// selectedItemTag.
				Button removedButton=(Button)listLayout.findViewWithTag(selectedItemTag );
				listLayout.removeView(removedButton);
			}
		}
	}

	@Override
	public final void onBackPressed(){
		ServerHelper.disconnect(this);
		finish();
	}

	@Override
	protected void onDestroy() {
		// The listener is removed on every destroy, whichever path ended the screen.
		ServerHelper.connection.removeListener(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if(v==btn1) {
			pendingAction=0;
			Intent i = new Intent(this, ListDefActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			selectedItemTag="";
			selectedFolderTag="";
			ServerHelper.disconnect(this);
			startActivityForResult(i,1);
		}
		else if(v==btn2 ) {

			pendingAction=0;
			Intent i = new Intent(this, FolderDefActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			selectedFolderTag="";
			FolderDefActivity.folderType=2;
			ServerHelper.disconnect(this);
			startActivityForResult(i,1);
		}
		else if(v==back_button)		{
			ServerHelper.disconnect(this);
			finish();
		}
		else if( (v.getId()>0) && (v.getId()<=150) ) {
			pendingAction=0;
			Intent i = new Intent(this, ListOptionsActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			// The clicked button's tag is the item's server id, kept in the static
			// selectedItemTag.
			selectedItemTag=String.valueOf(v.getTag());
			selectedFolderTag="";
			ServerHelper.disconnect(this);
			startActivityForResult(i,1);
		}
		else if( v.getId()>1000 ) {
			pendingAction=0;
			Intent i = new Intent(this, FolderOptionsActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			selectedFolderTag=String.valueOf(v.getTag());
			FolderOptionsActivity.folderType=2;
			ServerHelper.disconnect(this);
			startActivityForResult(i,1);
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_list);

		filter = (EditText)findViewById(R.id.filtertext);
		filter.addTextChangedListener(this);
		
		back_button = (ImageButton) findViewById(R.id.btn_back);
		back_button.setOnClickListener(this);
				 
		listLayout = (LinearLayout) findViewById(R.id.item_list); 
		ImageView dividerImage= (ImageView) findViewById(R.id.devider); 
		// firstEntryIndex is the first index after the divider, where dynamic entries begin.
		firstEntryIndex=listLayout.indexOfChild(dividerImage);
		firstEntryIndex++;

		btn1= (Button) findViewById(R.id.btn1); 
		btn1.setOnClickListener(this);

		btn2= (Button) findViewById(R.id.btn2); 
		btn2.setOnClickListener(this);

		// The connection and request are made once per creation; later refreshes happen in
		// onActivityResult.
		ServerHelper.connect(this);
		packetOffset = 2;
		packetOffset = ServerHelper.writeString(packetOffset,"service");
		packetOffset = ServerHelper.writeString(packetOffset,"get_list_list");
		packetOffset = ServerHelper.writeString(packetOffset,"idmember");
		packetOffset = ServerHelper.writeString(packetOffset, MainActivity.memberId );
		ServerHelper.connection.send(packetOffset, ServerHelper.buffer);

		// With pendingAction at 0, a result from a child that leaves it unchanged only reattaches
		// the listener.
		pendingAction=0;
		MainActivity.scaleLayoutTree(this,null);
	} 
}
