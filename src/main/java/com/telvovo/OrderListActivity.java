/*
 * Shows a member's orders for one business, and the items and delivery details of a chosen order,
 * by exchanging packets over ServerHelper.connection. onCreate registers as a packet listener and
 * sends get_order_list. Each reply reaches onDataReceived, which picks a runnable by the reply's
 * leading action string and runs it on the UI thread. The list runnable adds one button per order,
 * tagged with the order id, and tapping one sends get_order_detail; that reply swaps the list
 * scroll view for the detail scroll view. Back leaves the detail view first and only then
 * finishes, and the listener is removed on finish or destroy.
 */
package com.telvovo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;

import androidx.activity.BufferSteps;

import com.eshragh.MainActivity;
import com.haj_ziyarat.R;

import app.ui.ServerHelper;
import network.Packet;
import network.PacketListener;

public class OrderListActivity extends Activity implements OnClickListener, PacketListener
   {
      public ImageButton backButton = null;
      public ScrollView listScrollView = null;
      public ScrollView detailScrollView = null;
      public CheckBox detailCheckBox = null;
      
      /**
       * Private copy of the reply being parsed. onDataReceived drops any reply longer than these
       * 8196 bytes, so the copy always fits.
       */
      public byte[] buffer = new byte[8196];
      /**
       * Shared cursor. It is the write end while a request is built in ServerHelper.buffer and the
       * read position while a reply is parsed from buffer.
       */
      public int readPos;
      /**
       * Rebuilt for every button, so it only ever holds the last button's params.
       */
      public LayoutParams buttonParams = null;
      public LinearLayout orderList = null;
      public LinearLayout orderItemList = null;
      public LinearLayout deliveryInfoLayout = null;
      /**
       * True from the moment a get_order_detail reply arrives until back swaps the list in again.
       * onBackPressed reads it to choose between leaving the detail view and finishing.
       */
      public boolean inDetailView = false;
      
      @Override
      public final void onCreate(Bundle savedInstanceState)
      {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.activity_order_list);
         backButton = (ImageButton) findViewById(R.id.btn_back);
         backButton.setOnClickListener(this);
         orderList = (LinearLayout) findViewById(R.id.item_list1);
         orderItemList = (LinearLayout) findViewById(R.id.item_list2);
         deliveryInfoLayout = (LinearLayout) findViewById(R.id.delivery_info);
         listScrollView = (ScrollView) findViewById(R.id.scroll_view1);
         detailScrollView = (ScrollView) findViewById(R.id.scroll_view2);
         detailCheckBox = (CheckBox) findViewById(R.id.detail_view);
         // One listener handles back, the check box and every order button. onClick tells them
         // apart first by reference, then by id.
         detailCheckBox.setOnClickListener(this);
         
         // Registering before the request is sent means the reply finds this activity already
         // listening.
         ServerHelper.connection.addListener(this);
         
         // Requests are built in ServerHelper.buffer from offset 2: the service name, then
         // key/value string pairs. Each writeString returns the next free offset, and the final
         // offset is the length passed to send.
         readPos = 2;
         readPos = ServerHelper.writeString(readPos,"service");
         readPos = ServerHelper.writeString(readPos,"get_order_list");
         readPos = ServerHelper.writeString(readPos,"idmember"); 
         readPos = ServerHelper.writeString(readPos,MainActivity.memberId);
         readPos = ServerHelper.writeString(readPos,"idbusiness");
         readPos = ServerHelper.writeString(readPos,MainActivity.servicePageParam);
         ServerHelper.connection.send(readPos,ServerHelper.buffer);
         
         MainActivity.scaleLayoutTree(this,null);
      }
      
      @Override
      public void onClick(View view)
      {
         if(view == backButton)
         {
            // Goes through onBackPressed, so a press here first leaves the detail view, just as
            // the system back key does.
            onBackPressed();
         }
         else if(view == null)
         {
            // A null view closes the screen: it sets ServicePageActivity.backOnResult, stops
            // listening, then finishes.
            ServicePageActivity.backOnResult = true;
            ServerHelper.connection.removeListener(this);
            finish();
         }
         else if(view == detailCheckBox)
         {
            // The check box only toggles the delivery info block; GONE also gives up its space in
            // the layout.
            if(detailCheckBox.isChecked())
            {
               deliveryInfoLayout.setVisibility(View.VISIBLE);
            }
            else
            {
               deliveryInfoLayout.setVisibility(View.GONE);
            }
         }
         // Order Item
         else if((view.getId() > 0) && (view.getId() <= 255))
         {
            // Order buttons get ids 1 to 255 from the list parser and carry the order id as their
            // tag. That tag becomes the iditem value of the detail request.
            String itemTag = view.getTag().toString();
            
            readPos = 2;
            readPos = ServerHelper.writeString(readPos,"service");
            readPos = ServerHelper.writeString(readPos,"get_order_detail");
            readPos = ServerHelper.writeString(readPos,"idmember"); 
            readPos = ServerHelper.writeString(readPos,MainActivity.memberId);
            readPos = ServerHelper.writeString(readPos,"idbusiness");
            readPos = ServerHelper.writeString(readPos,MainActivity.servicePageParam);
            readPos = ServerHelper.writeString(readPos,"iditem");
            readPos = ServerHelper.writeString(readPos,itemTag);
            ServerHelper.connection.send(readPos,ServerHelper.buffer);
         }
      }
      
      @Override
      public final void onDataReceived(Packet packet, int length)
      {
         // Rejects a negative length, and any reply that would not fit in buffer or that claims
         // more than the packet's own array, before anything is read.
         if((length < 0) || (length > buffer.length) || (length > packet.data.length))
         {
            return;
         }
         // Every reply starts with its action string. It is read straight from packet.data on the
         // receiving thread to pick the handler.
         final String action = ServerHelper.readString(0,packet.data);
         
         // Metrics are taken once per reply, and heightPixels loses a title bar of ceil(25 x
         // density), e.g. 38 pixels at density 1.5.
         DisplayMetrics metrics = BufferSteps.metricsOf(getWindowManager().getDefaultDisplay());
         int titleBarHeight = (int) Math.ceil(25 * metrics.density);
         metrics.heightPixels -= titleBarHeight;
         
         Runnable runnableCode = null;
         
         if(action.equals("get_order_list"))
         {
            // This runs later on the UI thread, which copies the reply into the shared buffer
            // and reads it there, so a later reply cannot overwrite it first.
            runnableCode = new Runnable()
            {
               @Override
               public void run()
               {
                  int idx;
                  int count = 0;
                  System.arraycopy(packet.data,0,buffer,0,length);
                  // Moves past the action string at offset 0 to reach the order count byte.
                  readPos = BufferSteps.offsetAfter(action,1,0);
                  
                  // Masking with 0xff reads the count unsigned, 0 to 255, which matches the id
                  // range onClick treats as order buttons.
                  count |= (buffer[readPos++] & 0xff);
                  
                  // Each order is four consecutive strings: id, title, status, footer. After each
                  // string, offsetAfter moves readPos to the next field.
                  for(idx = 0; idx < count; idx++)
                  {
                     String paramId = ServerHelper.readString(readPos,buffer) ;
                     readPos = BufferSteps.offsetAfter(paramId,1,readPos);
                     
                     String paramTitle = ServerHelper.readString(readPos,buffer) ;
                     readPos = BufferSteps.offsetAfter(paramTitle,1,readPos);
                     
                     String paramStatus = ServerHelper.readString(readPos,buffer) ;
                     readPos = BufferSteps.offsetAfter(paramStatus,1,readPos);
                     
                     String paramFooter = ServerHelper.readString(readPos,buffer) ;
                     readPos = BufferSteps.offsetAfter(paramFooter,1,readPos);
                     
                     // Gives two lines, e.g. title A, status paid and footer x become "A - paid"
                     // over "x".
                     String buttonText = paramTitle + " - " + paramStatus + "\n" + paramFooter;
                     
                     Button btn = new Button(OrderListActivity.this);
                     btn.setText(buttonText);
                     btn.setBackgroundResource(R.drawable.p06000l01);
                     
                     // 680 by 100 is a base size; scaleLayoutParams below adapts it to the metrics
                     // before it is set on the button.
                     buttonParams = new LayoutParams(680,100);
                     buttonParams.setMargins(20, 5, 20, 0);
                     btn.setGravity(Gravity.CENTER);
                     
                     // A '*' anywhere in the status makes the button bold at 18 sp; other orders
                     // stay regular at 16 sp.
                     if(paramStatus.indexOf('*') >= 0)
                     {
                        btn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        btn.setTextSize(18);
                     }
                     else
                     {
                        btn.setTextSize(16);
                     }
                     
                     btn.setTag(paramId);
                     
                     ServerHelper.scaleLayoutParams(metrics, buttonParams);
                     // Right padding grows with screen width: a width of 1080 pixels gives 1080 x
                     // 10 / 480 = 22 pixels after integer division.
                     btn.setPadding(0,0,(metrics.widthPixels * 10) / 480, 0);
                     btn.setLayoutParams(buttonParams);
                     // Ids start at 1, so the first order is id 1 and the 255th is id 255, all
                     // inside the range onClick accepts.
                     btn.setId(idx + 1);
                     btn.setOnClickListener(OrderListActivity.this);
                     
                     // Buttons are appended after those already in orderList.
                     orderList.addView(btn);
                  }
               }
            };
         }
         else if(action.equals("get_order_detail"))
         {
            // Set on the receiving thread, before the runnable shows the detail view.
            inDetailView = true;
            runnableCode = new Runnable()
            {
               @Override
               public void run()
               {
                  int idx;
                  int count = 0;
                  System.arraycopy(packet.data,0,buffer,0,length);
                  readPos = BufferSteps.offsetAfter(action,1,0);
                  
                  // Hides the order list, shows the detail pane, then clears the items of any
                  // earlier detail.
                  listScrollView.setVisibility(View.GONE);
                  detailScrollView.setVisibility(View.VISIBLE);
                  orderItemList.removeAllViews();
                  
                  // Delivery data comes first as six strings in fixed order: name, province, city,
                  // address, zipcode, mobile. Each is written into its EditText.
                  String fullName = ServerHelper.readString(readPos,buffer) ;
                  readPos = BufferSteps.offsetAfter(fullName,1,readPos);
                  ((EditText) OrderListActivity.this.findViewById(R.id.name)).setText(fullName);
                  
                  String province = ServerHelper.readString(readPos,buffer) ;
                  readPos = BufferSteps.offsetAfter(province,1,readPos);
                  ((EditText) OrderListActivity.this.findViewById(R.id.province)).setText(province);

                  String city = ServerHelper.readString(readPos,buffer) ;
                  readPos = BufferSteps.offsetAfter(city,1,readPos);
                  ((EditText) OrderListActivity.this.findViewById(R.id.city)).setText(city);
                  
                  String address = ServerHelper.readString(readPos,buffer) ;
                  readPos = BufferSteps.offsetAfter(address,1,readPos);
                  ((EditText) OrderListActivity.this.findViewById(R.id.address)).setText(address);
                  
                  String zipcode = ServerHelper.readString(readPos,buffer) ;
                  readPos = BufferSteps.offsetAfter(zipcode,1,readPos);
                  ((EditText) OrderListActivity.this.findViewById(R.id.zipcode)).setText(zipcode);
                  
                  String mobile = ServerHelper.readString(readPos,buffer) ;
                  readPos = BufferSteps.offsetAfter(mobile,1,readPos);
                  ((EditText) OrderListActivity.this.findViewById(R.id.mobile)).setText(mobile);
                  
                  // After the six delivery strings comes one unsigned count byte for the items.
                  count = 0;
                  count |= (buffer[readPos++] & 0xff);
                  
                  for(idx = 0; idx < count; idx++)
                  {
                     // Each item is five strings: id, title, note, price, quantity.
                     String itemId = ServerHelper.readString(readPos,buffer) ;
                     readPos = BufferSteps.offsetAfter(itemId,1,readPos);
                     
                     String itemTitle = ServerHelper.readString(readPos,buffer) ;
                     readPos = BufferSteps.offsetAfter(itemTitle,1,readPos);
                     
                     String itemNote = ServerHelper.readString(readPos,buffer) ;
                     readPos = BufferSteps.offsetAfter(itemNote,1,readPos);
                     // Only one leading '#' is removed, so "#red" shows as "red" and "##red" as
                     // "#red".
                     if(itemNote.indexOf('#') == 0) itemNote = itemNote.substring(1);
                     
                     String itemPrice = ServerHelper.readString(readPos,buffer) ;
                     readPos = BufferSteps.offsetAfter(itemPrice,1,readPos);
                     
                     String itemQuantity = ServerHelper.readString(readPos,buffer) ;
                     readPos = BufferSteps.offsetAfter(itemQuantity,1,readPos);
                     
                     // The second line labels price and quantity in Persian.
                     String buttonText = itemTitle + " - " + itemNote + "\n" + "قیمت: " + itemPrice + " - " + "مقدار: " + itemQuantity;
                     Button btn = new Button(OrderListActivity.this);
                     btn.setText(buttonText);
                     btn.setBackgroundResource(R.drawable.p06000l01);
                     
                     buttonParams = new LayoutParams(680,100);
                     buttonParams.setMargins(20, 5, 20, 0);
                     btn.setGravity(Gravity.CENTER);
                     
                     // Item buttons get no id and no click listener, so tapping them triggers
                     // nothing here.
                     btn.setTextSize(18);
                     
                     ServerHelper.scaleLayoutParams(metrics, buttonParams);
                     btn.setPadding(0,0,(metrics.widthPixels * 10) / 480, 0);
                     btn.setLayoutParams(buttonParams);
                     
                     orderItemList.addView(btn);
                  }
               }
            };
         }
         else
         {
            // Any other action is ignored, and nothing is posted to the UI thread.
            return;
         }
         
         // View changes must run on the UI thread, so the parsing is deferred there along with
         // them.
         runOnUiThread(runnableCode);
      
      }
      
      @Override
      public final void onActivityResult(int requestCode, int resultCode, Intent data)
      {
         
      }
      
      @Override
      protected void onDestroy()
      {
         // A screen destroyed without back (rotation, the system) stops listening too.
         ServerHelper.connection.removeListener(this);
         super.onDestroy();
      }
      
      @Override
      public final void onBackPressed()
      {
         // In the detail view, back only swaps the panes. The detail content stays until the next
         // detail reply clears it; otherwise back stops listening and finishes.
         if(inDetailView)
         {
            listScrollView.setVisibility(View.VISIBLE);
            detailScrollView.setVisibility(View.GONE);
            inDetailView = false;
         }
         else
         {
            ServerHelper.connection.removeListener(this);
            finish();
         }
      }

   }
