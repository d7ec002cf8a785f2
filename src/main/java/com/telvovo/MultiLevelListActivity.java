/*
 * Lets the user walk a server-side tree of levels for the current business and pick one leaf. The
 * pick is left in the static selectedItemId and selectedItemText when the activity closes. Each
 * get_level_list request, sent from onCreate or onClick, is answered in onDataReceived, which
 * appends one two-line button per item. The list is cleared before a request, not when the reply
 * arrives. A button's tag decides what a click does: "sel:" ends the walk with that id, and
 * "next:" requests the named level. Replies named msg or msg_back only show a toast, and msg_back
 * also closes the activity.
 */
package com.telvovo;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import base.BaseActivity;
import com.eshragh.MainActivity;
import com.haj_ziyarat.R;
import network.Packet;
import network.PacketListener;
import androidx.activity.BufferSteps;
import app.ui.ServerHelper;

public class MultiLevelListActivity extends BaseActivity implements PacketListener,OnClickListener,TextWatcher {

	public Button backLevelButton=null;
	public EditText filterText=null;
	public ImageButton backButton=null;
	public LinearLayout itemList=null;
	public LinearLayout.LayoutParams itemLayoutParams=null;
	public int textColor=0;
	public byte[] buffer=null;
	public int readPos;
	/**
	 * The level currently shown, taken from each get_level_list reply. onClick parses it as an int
	 * unless it equals rootLevel, so it must then hold digits.
	 */
	public String currentLevel;
	
	/**
	 * These static fields outlive the activity. rootLevel is where the walk starts. selectedItemId
	 * and selectedItemText hold the pick after finish, with selectedItemId "0" meaning nothing was
	 * picked. selectedItemId also steers the first request in onCreate.
	 */
	public static String rootLevel="";
	public static String selectedItemId ="";
	public static String selectedItemText ="";

	//----------------------------------------------------------------------------------
	@Override
	public final void	onDataReceived(Packet packet,final int packetLen)
	 {
		// Grown to packetLen+10 when missing or shorter than packetLen, and never shrunk.
		if(buffer==null || buffer.length<packetLen)
		{
			buffer=null;
			buffer=new byte[packetLen+10]; 
		}
	     final String funcName=ServerHelper.readString(0, packet.data);

		 final DisplayMetrics displayMetrics = new DisplayMetrics();
		 getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		 
		 // The height is forced to width*1280/720 for scaleView, whatever the real height. For
		 // example, 1080 px wide counts as 1920 px high.
		 displayMetrics.heightPixels=displayMetrics.widthPixels*1280/720;

	     if(funcName.equals("msg"))
	    {
	    	runOnUiThread(new Runnable()
			 {
					@Override
					public void run() 
					 {
						// The packet is copied and read here, on the UI thread, so a later packet
						// cannot overwrite it before it is read.
						System.arraycopy(packet.data, 0, buffer, 0, packetLen);
						readPos = BufferSteps.offsetAfter(funcName, 1, 0);
						String value=ServerHelper.readString(readPos,buffer);
						readPos+=value.length()+1;

						Toast.makeText(MultiLevelListActivity.this,value, Toast.LENGTH_LONG).show();
					 }
		   });
	    	
	    	return;
	    }
	     
	    // msg_back shows its text like msg and then closes the screen.
	    if(funcName.equals("msg_back"))
	    {
	    	runOnUiThread(new Runnable()
			 {
					@Override
					public void run() 
					 {
						System.arraycopy(packet.data, 0, buffer, 0, packetLen);
						readPos = BufferSteps.offsetAfter(funcName, 1, 0);
						String value=ServerHelper.readString(readPos,buffer);
						readPos+=value.length()+1;

						Toast.makeText(MultiLevelListActivity.this,value, Toast.LENGTH_LONG).show();
					 }
			});
	    
	    	// The listener is removed and finish called at once on the receiving thread. The toast
	    	// runnable runs later on the UI thread.
	    	ServerHelper.connection.removeListener(this);
	    	
	   	 finish();

	    	return;
	    }
	    
	    // Every other reply name is ignored.
	    if(!funcName.equals("get_level_list"))
	   	 return;
		
		 runOnUiThread(new Runnable()
		 {
			@Override
			public void run() 
			 {
				 System.arraycopy(packet.data, 0, buffer, 0, packetLen);
				 readPos = BufferSteps.offsetAfter(funcName, 1, 0);

				 currentLevel=ServerHelper.readString(readPos,buffer);
				 readPos+=currentLevel.length()+1;
				 
				 // The item count arrives as decimal text. Integer.parseInt throws
				 // NumberFormatException if the text is not a number.
				 String itemCountText=ServerHelper.readString(readPos,buffer);
				 readPos+=itemCountText.length()+1;
				 int itemCount=Integer.parseInt(itemCountText);
				 Button button;
				 // Items are appended, not replaced, because the list was emptied before the
				 // request went out. Each item is an id, a label and a level, and reading stops
				 // early if readPos reaches packetLen.
				 for(int i=0;i<itemCount && readPos<packetLen;i++)
				 {
					String numID=ServerHelper.readString(readPos,buffer);
					readPos+=numID.length()+1;
					
					String itemLabel=ServerHelper.readString(readPos,buffer);
					readPos+=itemLabel.length()+1;
					
					String level=ServerHelper.readString(readPos,buffer);
					readPos+=level.length()+1;
					
					button = new Button(MultiLevelListActivity.this);
					button.setBackgroundResource(0);
					button.setBackgroundResource(R.drawable.list_item);
					
					itemLayoutParams = new LinearLayout.LayoutParams(700, 120);				
					itemLayoutParams.setMargins(10, 0, 10, 0);
					button.setGravity(Gravity.CENTER);
					button.setTextSize(16);
					// level "0" marks a selectable leaf, otherwise the level to open next
					button.setTag(level.equals("0")?"sel:"+numID:"next:"+level);
					button.setOnClickListener(MultiLevelListActivity.this);
					button.setPadding(50,0,40,0);
					
					button.setLayoutParams(itemLayoutParams);
					// The id is numID+1000, so 37 gives 1037. numID must be an integer, or
					// Integer.valueOf throws.
					button.setId(Integer.valueOf(numID)+1000);

					button.setSingleLine(false);
					button.setLines(2);
					button.setMaxLines(2);
					button.setText(itemLabel);
					button.setTextColor(textColor);

					// Scales with the real width and the forced 1280:720 height computed above.
					MainActivity.scaleView(button,displayMetrics.widthPixels,displayMetrics.heightPixels,0);
					itemList.addView(button);
				 }
			 }
		 });

	}
	//-----------------------------------------------------------------------------------------
	@Override
	public void	onClick(View view)
	 {
		 if(view==backLevelButton)
		 {
			 // Leaves when at rootLevel or when the level number is below 101. parseInt is only
			 // reached when currentLevel differs from rootLevel. Setting selectedItemId to "0"
			 // reports that nothing was picked.
			 if(rootLevel.equals(currentLevel) || Integer.parseInt(currentLevel)<101)
			 {
				 selectedItemId="0";
				 onBackPressed();
				 return;
			 }
			 
			 itemList.removeAllViews();
			 
		     // Requests the current level again with backward=true. For example, currentLevel
		     // "150" sends iditem 150 with backward true, and the reply repopulates the cleared
		     // list.
		     readPos=2;
		     
			 readPos=ServerHelper.writeString(readPos,"service");
			 readPos=ServerHelper.writeString(readPos, "get_level_list");
			 readPos=ServerHelper.writeString(readPos,"idbusiness");
			 readPos=ServerHelper.writeString(readPos,ServicePageActivity.businessId);
			 readPos=ServerHelper.writeString(readPos,"idmember");
			 readPos=ServerHelper.writeString(readPos,MainActivity.memberId);
			 readPos=ServerHelper.writeString(readPos,"iditem");
			 readPos=ServerHelper.writeString(readPos,currentLevel);
			 readPos=ServerHelper.writeString(readPos,"backward");
			 readPos=ServerHelper.writeString(readPos,"true");
		    	ServerHelper.connection.send(readPos,ServerHelper.buffer);
		    	
		    	return;
		 }
		 
		 if(view==backButton)
		 {
			 onBackPressed();
			 return;
		 }
		 
		 // Only list buttons remain here, and their tag string carries the action prefix set in
		 // onDataReceived.
		 String data=view.getTag().toString();
		 
		 
		 if(data.indexOf("sel:")==0)
		 {
			// A tag of "sel:37" gives "37". The button label is kept with it for whoever reads the
			// statics after finish.
			selectedItemId=data.substring(4);
			selectedItemText=((Button)view).getText().toString();
			 
			onBackPressed();
		 		
		 }
		 else 
		 if(data.indexOf("next:")==0)
		 {
			 // A tag of "next:120" gives "120". The list is emptied now and refilled by the reply.
			 String nextLevel=data.substring(5);
			 
			 itemList.removeAllViews();
			 
		     readPos=2;
			 readPos=ServerHelper.writeString(readPos,"service");
			 readPos=ServerHelper.writeString(readPos, "get_level_list");
			 readPos=ServerHelper.writeString(readPos,"idbusiness");
			 readPos=ServerHelper.writeString(readPos,ServicePageActivity.businessId);
			 readPos=ServerHelper.writeString(readPos,"idmember");
			 readPos=ServerHelper.writeString(readPos,MainActivity.memberId);
			 readPos=ServerHelper.writeString(readPos,"iditem");
			 readPos=ServerHelper.writeString(readPos,nextLevel);
			 
		     ServerHelper.connection.send(readPos,ServerHelper.buffer);
			 
		 }
	}
	//----------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------
	@Override
	public final void onBackPressed()
	{
		ServerHelper.connection.removeListener(this);
		finish();
	}
	//----------------------------------------------------------------------------------
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_multi_level_list);
			
		 backButton=(ImageButton)findViewById(R.id.btn_back);
		 backButton.setOnClickListener(this);

		 backLevelButton=(Button)findViewById(R.id.back_level);
		 backLevelButton.setOnClickListener(this);
		 
		 itemList=(LinearLayout) findViewById(R.id.item_list);
		 filterText=(EditText) findViewById(R.id.filter_text);

		 filterText.addTextChangedListener(this);

		 textColor=android.graphics.Color.rgb(0,0,0);

		 ServerHelper.connection.addListener(this);
		 
		 //-----------------------------------------------------------
		 currentLevel=rootLevel;
		 
	     readPos=2;
	    
		 readPos=ServerHelper.writeString(readPos,"service");
		 readPos=ServerHelper.writeString(readPos, "get_level_list");
		 readPos=ServerHelper.writeString(readPos,"idbusiness");
		 readPos=ServerHelper.writeString(readPos,ServicePageActivity.businessId);
		 readPos=ServerHelper.writeString(readPos,"idmember");
		 readPos=ServerHelper.writeString(readPos,MainActivity.memberId);
		 readPos=ServerHelper.writeString(readPos,"iditem");
		 // "0" asks for rootLevel directly. Any other selectedItemId, including the initial empty
		 // string, is sent as iditem with backward=true.
		 if(selectedItemId.equals("0"))
			 readPos=ServerHelper.writeString(readPos,rootLevel);
		 else
		 {
			 // reopen the level that holds the previous selection
			 readPos=ServerHelper.writeString(readPos,selectedItemId);
			 readPos=ServerHelper.writeString(readPos,"backward");
			 readPos=ServerHelper.writeString(readPos,"true");			 
		 }
		 
	    	ServerHelper.connection.send(readPos,ServerHelper.buffer);
			
		 // Scales the inflated layout. Buttons added later are scaled one by one in
		 // onDataReceived.
		 MainActivity.scaleLayoutTree(this, null);
	}
	//----------------------------------------------------------------------------------
	@Override
	public final void afterTextChanged(Editable s) {
		// Shows only buttons whose label contains the filter text, case-sensitively. Empty text
		// matches every label because indexOf("") is 0, so clearing the filter shows all. Each
		// child is cast to Button, so itemList must hold only Buttons.
		for(int i=0;i<itemList.getChildCount();i++)
		{
			 Button button=(Button) itemList.getChildAt(i);
			 
			 if(button.getText().toString().indexOf(filterText.getText().toString())>=0)
				 button.setVisibility(View.VISIBLE);
			 else
				 button.setVisibility(View.GONE);
			
		}
		
		
	}
	//----------------------------------------------------------------------------------
	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	//----------------------------------------------------------------------------------
	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		// Skips empty text and leaves afterTextChanged to show every button again. Otherwise it
		// applies the same test to the new text.
		if(s.length()==0)
			return;
		
		for(int i=0;i<itemList.getChildCount();i++)
		{
			 Button button=(Button) itemList.getChildAt(i);
			 
			 if(button.getText().toString().indexOf(String.valueOf(s))>=0)
				 button.setVisibility(View.VISIBLE);
			 else
				 button.setVisibility(View.GONE);
			
		}
		
		
	}

	//----------------------------------------------------------------------------------
}
