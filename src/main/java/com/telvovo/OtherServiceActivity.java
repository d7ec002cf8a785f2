/*
 * Lists a member's favorite services and offers fixed buttons for the inbox and QR payment
 * screens. onCreate registers with ServerHelper.connection and sends get_favorite with the app key
 * and member id. onDataReceived turns a get_favorite reply into one button per entry, or a msg
 * reply into a toast that closes the screen. Tapping a favorite stores its tag in
 * SearchResultActivity.searchText, clears the session id and opens ServicePageActivity for a
 * result. Back, by button or by key, removes the listener and finishes.
 */
package com.telvovo;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Toast;

import androidx.activity.BufferSteps;

import com.eshragh.MainActivity;
import com.haj_ziyarat.R;

import base.BaseActivity;
import app.ui.ServerHelper;
import network.Packet;
import network.PacketListener;

public class OtherServiceActivity extends BaseActivity implements PacketListener, OnClickListener
   {
      public ImageButton backButton = null;
      /**
       * Copy of the reply being parsed; replies longer than these 4096 bytes are dropped.
       */
      public byte[] buffer = new byte[4096];
      public Button inboxButton = null;
      public Button qrPayButton = null;
      public LayoutParams buttonParams = null;
      public LinearLayout itemList = null;
      /**
       * Shared cursor: the write end for requests and the read position for replies.
       */
      public int readPos = 0;
      
      @SuppressWarnings("deprecation")
      @Override
      public final void onCreate(Bundle savedInstanceState)
      {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.activity_other_service);
         
         inboxButton = (Button) findViewById(R.id.btn1);
         qrPayButton = (Button) findViewById(R.id.btn2);
         
         inboxButton.setOnClickListener(this);
         qrPayButton.setOnClickListener(this);
         
         itemList = (LinearLayout) findViewById(R.id.item_list);
         ImageView devider = (ImageView) findViewById(R.id.devider);
         itemList.indexOfChild(devider);
         backButton = (ImageButton) findViewById(R.id.btn_back);
         backButton.setOnClickListener(this);
         
         ServerHelper.connection.addListener(this);
         
         // The request is laid out as elsewhere: start at offset 2, write the service name, then
         // key/value pairs. The returned end offset is the length sent.
         readPos = 2;
         readPos = ServerHelper.writeString(readPos,"service");
         readPos = ServerHelper.writeString(readPos,"get_favorite");
         readPos = ServerHelper.writeString(readPos,"app_id");
         readPos = ServerHelper.writeString(readPos,MainActivity.appKey);
         readPos = ServerHelper.writeString(readPos,"idmember"); 
         readPos = ServerHelper.writeString(readPos,MainActivity.memberId);
         ServerHelper.connection.send(readPos,ServerHelper.buffer);
         
         MainActivity.scaleLayoutTree(this,null);
      }
      
      @Override
      public void onClick(View view)
      {
         if(view == inboxButton)
         {
            // Inbox and QR pay open without a transition animation, and this screen stays on the
            // stack beneath them.
            Intent goingToInbox = new Intent(OtherServiceActivity.this, InboxActivity.class);
            goingToInbox.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(goingToInbox);
         }
         else if(view == qrPayButton)
         {
            Intent goingToQrPay = new Intent(OtherServiceActivity.this, QrPayActivity.class);
            goingToQrPay.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(goingToQrPay);
         }
         else if(view == backButton)
         {
            // Removes the listener before finishing, the same as onBackPressed.
            ServerHelper.connection.removeListener(this);
            finish();
         }
         else if((view.getId() > 0) && (view.getId() <= 80))
         {
            // Ids 1 to 80 belong to favorite buttons. Their tag is the public id, handed to the
            // next screen through SearchResultActivity.searchText.
            Intent goingServicePage = new Intent(OtherServiceActivity.this, ServicePageActivity.class);
            SearchResultActivity.searchText = view.getTag().toString();
            // The session id is cleared before the service page opens.
            MainActivity.sessionId = "";
            goingServicePage.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // Uses request code 1; onActivityResult does nothing with the result.
            startActivityForResult(goingServicePage,1);
         }
      }
      
      @Override
      public final void onDataReceived(final Packet packet, final int length)
      {
         // Drops a negative length, and any reply longer than buffer or than the packet array.
         if((length < 0) || (length > buffer.length) || (length > packet.data.length))
         {
            return;
         }
         final String action = ServerHelper.readString(0,packet.data);
         
         // Each runnable copies its packet into buffer and reads it on the UI thread, so a later
         // packet cannot overwrite it before it is read.
         Runnable runnableCode = null;
         
         if(action.equals("get_favorite"))
         {
            // Metrics are read on the receiving thread and captured by the runnable. heightPixels
            // loses ceil(25 x density), e.g. 50 pixels at density 2.
            final DisplayMetrics finalMetrics = BufferSteps.metricsOf(getWindowManager().getDefaultDisplay());
            int titleBarHeight = (int) Math.ceil(25 * finalMetrics.density);
            finalMetrics.heightPixels -= titleBarHeight;
            
            runnableCode = new Runnable()
            {
               @Override
               public void run()
               {
                  System.arraycopy(packet.data,0,buffer,0,length);
                  readPos = BufferSteps.offsetAfter(action,1,0);
                  // The count is a plain signed byte, so a byte of 128 or more reads as negative
                  // and no buttons are added.
                  final byte count = buffer[readPos++];
                  int idx;
                  
                  for(idx = 0; idx < count; idx++)
                  {
                     // Each entry is two strings, public id then company name. Both are read
                     // before the skip below, so readPos stays on the next entry.
                     String publicId = ServerHelper.readString(readPos,buffer) ;
                     readPos = BufferSteps.offsetAfter(publicId,1,readPos);
                     
                     String companyName = ServerHelper.readString(readPos,buffer) ;
                     readPos = BufferSteps.offsetAfter(companyName,1,readPos);
                     
                     if(publicId.equals("42")) continue;   // ausblenden
                     
                     Button btn = new Button(OtherServiceActivity.this);
                     btn.setText(companyName);
                     btn.setBackgroundResource(R.drawable.bas07li04);
                     
                     buttonParams = new LayoutParams(460,55);
                     buttonParams.setMargins(10, 5, 10, 0);
                     // Text sits at the right edge; the right padding below keeps it inset.
                     btn.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                     btn.setTextSize(18);
                     btn.setTag(publicId);
                     
                     ServerHelper.scaleLayoutParams(finalMetrics, buttonParams);
                     // Right padding scales with width: 1080 pixels gives 1080 x 65 / 480 = 146
                     // after integer division.
                     btn.setPadding(0,0,(finalMetrics.widthPixels * 65) / 480, 0);
                     btn.setLayoutParams(buttonParams);
                     // Ids follow the entry index, not the count of buttons added, so a skipped
                     // entry leaves a gap. The first entry is id 1.
                     btn.setId(idx + 1);
                     btn.setOnClickListener(OtherServiceActivity.this);
                     
                     itemList.addView(btn);
                  }
               }
            };
         }
         else if(action.equals("msg"))
         {
            // The runnable shows the text and then closes the activity.
            runnableCode = new Runnable()
            {
               @Override
               public void run()
               {
                  System.arraycopy(packet.data,0,buffer,0,length);
                  readPos = BufferSteps.offsetAfter(action,1,0);
                  // A msg reply carries a single string after the action.
                  final String message = ServerHelper.readString(readPos,buffer) ;
                  readPos = BufferSteps.offsetAfter(message,1,readPos);
                  @SuppressWarnings("deprecation")
                  Toast messageBox = Toast.makeText(OtherServiceActivity.this, message, Toast.LENGTH_LONG);
                  messageBox.show();
                  // Stops listening before finishing, as the back paths do.
                  ServerHelper.connection.removeListener(OtherServiceActivity.this);
                  finish();
               }
            };
         }
         
         // Any action other than get_favorite and msg leaves runnableCode null and is ignored.
         if(runnableCode != null)
         {
            runOnUiThread(runnableCode);
         }
         
      }
      
      @Override
      public final void onActivityResult(int requestCode, int resultCode, Intent data)
      {
      }
      
      @Override
      public final void onBackPressed()
      {
         ServerHelper.connection.removeListener(this);
         finish();
      }
      
   }
