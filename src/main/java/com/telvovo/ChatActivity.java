/*
 * Shows the chat between the member and the current business and keeps it fresh by polling.
 * onCreate sends a get_chat_list request built in ServerHelper.buffer and starts a timer that
 * repeats the same request. onDataReceived answers each get_chat_list reply by rebuilding the
 * whole message list on the UI thread. onClick shows a typed message in the list at once and sends
 * it as send_chat_data. The requests and the reply parser share the offset field, and the screen
 * stays a packet listener until it is closed.
 */
package com.telvovo;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.activity.BufferSteps;

import com.eshragh.MainActivity;
import com.haj_ziyarat.R;

import base.BaseActivity;

import app.ui.DrawerActivity;
import app.ui.ServerHelper;

import network.Packet;
import network.PacketListener;

public class ChatActivity 
    extends BaseActivity
    implements PacketListener, View.OnClickListener
{
	public ImageButton backButton = null;
	public ImageButton sendButton = null;
	public EditText   messageEdit = null;
	public LinearLayout.LayoutParams itemParams = null;
	public LinearLayout itemList = null;
	public ScrollView scrollView = null; 
	public final static int defaultValue = 0x0000;
	/**
	 * Write position while a request is built and read position while a reply is parsed; every use
	 * resets it first, so no value carries over from one use to the next.
	 */
	public int offset;
	/**
	 * Private copy of the latest chat-list reply, so parsing reads this array rather than
	 * pkt.data.
	 */
	public byte buffer[] = null;
	/**
	 * Created in onCreate; onBackPressed and onDestroy both call cancel on it, so it must exist
	 * before either of them runs.
	 */
	public CountDownTimer refreshTimer = null;
	
    @Override
    public final void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_chat);
        
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        itemList = (LinearLayout) findViewById(R.id.item_list);
        
        backButton = (ImageButton)findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        sendButton = (ImageButton)findViewById(R.id.btn_send);
        sendButton.setOnClickListener(this);
        messageEdit = (EditText) findViewById(R.id.chat_edit);
        
        // Request the chat history for this business
        offset = 2;
        // Fields are written from index 2 as key and value strings in turn; each writeString
        // returns the index after what it wrote, and the next call continues from there.
        offset = ServerHelper.writeString(offset, "service");
        offset = ServerHelper.writeString(offset, "get_chat_list");
        offset = ServerHelper.writeString(offset, "idmember");
        offset = ServerHelper.writeString(offset, MainActivity.memberId);
        // The user_idmember2 pair is added only when DrawerActivity.discountValue is anything but
        // "0"; with "0" the request goes straight from idmember to idbusiness.
        if( !DrawerActivity.discountValue.equals("0"))
        {
        	offset = ServerHelper.writeString(offset, "user_idmember2");
        	offset = ServerHelper.writeString(offset, DrawerActivity.discountValue);
        }
        offset = ServerHelper.writeString(offset, "idbusiness");
        offset = ServerHelper.writeString(offset, ServicePageActivity.businessId);
        offset = ServerHelper.writeString(offset, "chat_type");
        offset = ServerHelper.writeString(offset, "1");
        // This listener is removed again in onBackPressed and onDestroy.
        ServerHelper.connection.addListener(this);
        ServerHelper.connection.send(offset, ServerHelper.buffer);

        MainActivity.scaleLayoutTree(this, null);
        
        // Ticks every 5000 ms over a 60000 ms run, which is 12 polls. onFinish starts the timer
        // again, so polling repeats until onBackPressed or onDestroy cancels it.
        refreshTimer = new CountDownTimer( 60000, 5000)
        {
			@Override
			public void onTick(long l)
			{
		        // Rebuilds the same request as onCreate from index 2, reading memberId,
		        // discountValue and businessId again on each tick, so changes to those statics
		        // show up in the next poll.
		        offset = 2;
		        offset = ServerHelper.writeString(offset, "service");
		        offset = ServerHelper.writeString(offset, "get_chat_list");
		        offset = ServerHelper.writeString(offset, "idmember");
		        offset = ServerHelper.writeString(offset, MainActivity.memberId);
		        if( !DrawerActivity.discountValue.equals("0"))
		        {
		        	offset = ServerHelper.writeString(offset, "user_idmember2");
		        	offset = ServerHelper.writeString(offset, DrawerActivity.discountValue);
		        }
		        offset = ServerHelper.writeString(offset, "idbusiness");
		        offset = ServerHelper.writeString(offset, ServicePageActivity.businessId);
		        offset = ServerHelper.writeString(offset, "chat_type");
		        offset = ServerHelper.writeString(offset, "1");
		        ServerHelper.connection.send(offset, ServerHelper.buffer);
			}

			@Override
			public void onFinish() 
			{
		        refreshTimer.start();
			}
        };
        refreshTimer.start();
    }
    
    @Override
    public final void onBackPressed()
    {
    	// Stopping the timer first keeps polls from sending more get_chat_list requests once the
    	// screen is closing.
    	refreshTimer.cancel();
		ServerHelper.connection.removeListener(ChatActivity.this);
    	finish();
    }

    @Override
    protected void onDestroy()
    {
    	refreshTimer.cancel();
		ServerHelper.connection.removeListener(this);
    	super.onDestroy();
    }

	@Override
	public void onClick(View v) 
	{
		String chatText = messageEdit.getText().toString();
		if(v == backButton)
		{
			onBackPressed();
		}
		else if(v == sendButton)
		{
			// An empty field sends nothing and adds no view.
			if( chatText.equals(""))
				return;
			
	        getWindowManager().getDefaultDisplay();
	        DisplayMetrics metrics = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(metrics);    
	        // Height is derived from width at a fixed 1280:720 ratio instead of the real screen
	        // height; for a width of 1080 px, 1080 * 1280 / 720 gives 1920.
	        metrics.heightPixels = metrics.widthPixels * 1280 / 720;
			
			// The typed text is shown at once, right-aligned like server items of type "0", before
			// any server reply; the next get_chat_list reply clears the list and redraws it from
			// the server's data.
			messageEdit.setText("");
			EditText editText = new EditText(this);
			editText.setText(chatText);
			editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			editText.setTextColor(Color.BLACK);
			// Width 700 and these margins are base values handed to MainActivity.scaleView with
			// the derived metrics; sent messages get a top margin of 5, while items from the
			// server get 0.
			itemParams = new LinearLayout.LayoutParams( 700, LayoutParams.WRAP_CONTENT); 
			itemParams.setMargins(10 , 5, 10, 0);        
			editText.setLayoutParams(itemParams);
			editText.setFocusable(false);
			editText.setCursorVisible(false);
			editText.setBackgroundResource(0);
			MainActivity.scaleView(editText, metrics.widthPixels, metrics.heightPixels,0);
			itemList.addView(editText);    
			// Waiting 200 ms lets the new view be laid out first, so fullScroll reaches the real
			// bottom of the list.
			scrollView.postDelayed(
					new Runnable() 
				    {
				        @Override
				        public void run() 
				        {
				        	scrollView.fullScroll(ScrollView.FOCUS_DOWN);    
				        }
				    }, 200);
			
	        // Same fields as the poll request, but with service send_chat_data and with chat_text
	        // carrying the typed message last.
	        offset = 2;
	        offset = ServerHelper.writeString(offset, "service");
	        offset = ServerHelper.writeString(offset, "send_chat_data");
	        offset = ServerHelper.writeString(offset, "idmember");
	        offset = ServerHelper.writeString(offset, MainActivity.memberId);
	        if( !DrawerActivity.discountValue.equals("0"))
	        {
	        	offset = ServerHelper.writeString(offset, "user_idmember2");
	        	offset = ServerHelper.writeString(offset, DrawerActivity.discountValue);
	        }
	        offset = ServerHelper.writeString(offset, "idbusiness");
	        offset = ServerHelper.writeString(offset, ServicePageActivity.businessId);
	        offset = ServerHelper.writeString(offset, "chat_type");
	        offset = ServerHelper.writeString(offset, "1");
	        offset = ServerHelper.writeString(offset, "chat_text");
	        offset = ServerHelper.writeString(offset, chatText);
	        ServerHelper.connection.send(offset, ServerHelper.buffer);
		}
	}

	@Override
	public final void onDataReceived(final Packet pkt, final int size)
	{
        getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);    
        // Same derived height as in onClick, computed on the calling thread before the work moves
        // to the UI thread.
        metrics.heightPixels = metrics.widthPixels * 1280 / 720;
		
		// The first string of the packet names the reply; every reply other than get_chat_list is
		// ignored.
		final String command = ServerHelper.readString(0, pkt.data);
		if( command.equals("get_chat_list"))
		{

			// View changes must run on the UI thread. The packet is copied and read there, so
			// neither a later packet nor a send or poll can change buffer or offset before it is read.
			runOnUiThread(new Runnable() 
			{
				@Override
				public void run()
				{
					// The buffer grows to size + 10 only when it is too small, and it is never shrunk.
					if( buffer == null || buffer.length < size)
					{
						buffer = null;
						buffer = new byte[size + 10];
					}
					System.arraycopy(pkt.data, 0, buffer, 0, size);
					// Parsing starts right after the command string; BufferSteps.offsetAfter gives
					// the index past each string read, and every read below follows this pattern.
					offset = BufferSteps.offsetAfter(command, 1, 0);
					String num = ServerHelper.readString(offset, buffer);offset = BufferSteps.offsetAfter(num, 1, offset);
					// num is the item count as decimal text; each item then takes four strings, so
					// "3" means twelve further reads.
					int numItems = Integer.parseInt(num);
					// The list is rebuilt from scratch on each reply, which also drops the
					// messages that onClick added locally.
					itemList.removeAllViews();
					for( int i = 0; i < numItems; i++)
					{
						String type = ServerHelper.readString(offset, buffer);offset = BufferSteps.offsetAfter(type, 1, offset);
						String datetime = ServerHelper.readString(offset, buffer);offset = BufferSteps.offsetAfter(datetime, 1, offset);						
						String id = ServerHelper.readString(offset, buffer);offset = BufferSteps.offsetAfter(id, 1, offset);						
						String text = ServerHelper.readString(offset, buffer);offset = BufferSteps.offsetAfter(text, 1, offset);
			
						EditText editText = new EditText(ChatActivity.this);
						editText.setText(text);
						// Type "0" is aligned right, and any other type is aligned left.
						editText.setGravity(type.equals("0")?Gravity.RIGHT | Gravity.CENTER_VERTICAL:Gravity.LEFT | Gravity.CENTER_VERTICAL);
						editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
						editText.setTextColor(Color.BLACK);
						itemParams = new LinearLayout.LayoutParams( 700, LayoutParams.WRAP_CONTENT); 
						itemParams.setMargins(10 , 0, 10, 0);        
						editText.setLayoutParams(itemParams);
						editText.setFocusable(false);
						editText.setCursorVisible(false);
						editText.setBackgroundResource(0);
						MainActivity.scaleView(editText, metrics.widthPixels, metrics.heightPixels,0);
						itemList.addView(editText);
					}
					scrollView.postDelayed(
							new Runnable() 
						    {
						        @Override
						        public void run() 
						        {
						        	scrollView.fullScroll(ScrollView.FOCUS_DOWN);    
						        }
						    }, 200);
				}
			});
		}
	}
}
