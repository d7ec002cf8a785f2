/*
 * Edits or creates one parameter entry chosen in ParamListActivity, and can delete it. An empty
 * ParamListActivity.selectedTag means a new entry. Otherwise onCreate retitles the screen, hides
 * the item list and sends get_param_data; the reply fills the three fields and shows the list
 * again. Okay validates the fields and sends add_param, delete sends delete_param, and each sets
 * ParamListActivity.actionCode to 1 or 2 before the screen finishes. Each path that finishes also
 * removes this packet listener from ServerHelper.connection.
 */
package com.telvovo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.BufferSteps;

import com.eshragh.MainActivity;
import com.haj_ziyarat.R;

import app.ui.ServerHelper;
import network.Packet;
import network.PacketListener;

public class ParamDefActivity extends Activity implements PacketListener, OnClickListener
   {
      public ImageButton backButton = null;
      public Button deleteButton = null;
      public Button okayButton = null;
      public Button cancelButton = null;
      public TextView titleView = null;
      public LinearLayout itemList = null;

      /**
       * Copy of the reply being parsed; replies longer than these 4096 bytes are ignored.
       */
      public byte[] buffer = new byte[4096];
      /**
       * Shared cursor: the end offset for requests and the read position for replies.
       */
      public int readPos;
      
      @Override
      public final void onCreate(Bundle savedInstanceState)
      {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.activity_param_def);
         
         backButton = (ImageButton) findViewById(R.id.btn_back);
         backButton.setOnClickListener(this);
         deleteButton = (Button) findViewById(R.id.delete);
         okayButton = (Button) findViewById(R.id.okay);
         cancelButton = (Button) findViewById(R.id.cancel);
         deleteButton.setOnClickListener(this);
         okayButton.setOnClickListener(this);
         cancelButton.setOnClickListener(this);
         itemList = (LinearLayout) findViewById(R.id.item_list);
         LinearLayout btnList = (LinearLayout) findViewById(R.id.btn_list);
         titleView = (TextView) findViewById(R.id.service_title);
         
         ServerHelper.connection.addListener(this);
         
         // A non-empty selectedTag is the id of an existing entry, so the title changes and its
         // data is requested. An empty tag leaves the form blank for a new entry.
         if(!ParamListActivity.selectedTag.equals(""))
         {
            titleView.setText("ویرایش پارامتر");
            
            readPos = 2;
            readPos = ServerHelper.writeString(readPos,"service");
            readPos = ServerHelper.writeString(readPos,"get_param_data");
            readPos = ServerHelper.writeString(readPos,"idtable");
            // The selected tag is sent as the idtable value.
            readPos = ServerHelper.writeString(readPos,ParamListActivity.selectedTag);
            ServerHelper.connection.send(readPos,ServerHelper.buffer);
            
            // INVISIBLE keeps the list's space but hides the still-empty fields until
            // get_param_data fills them.
            itemList.setVisibility(View.INVISIBLE);
         }
         
         MainActivity.scaleLayoutTree(this,null);
         
      }
      
      @Override
      public void onClick(View view)
      {
         // Neue Parameter hinzufügen
         if(view == okayButton)
         {
            final EditText paramTitle = (EditText) findViewById(R.id.param_title);
            final EditText paramId = (EditText) findViewById(R.id.param_id);
            final EditText paramValue = (EditText) findViewById(R.id.param_value);
            
            // Each field is checked with BufferSteps.p against "". The first one that fails shows a
            // message and returns without sending or closing.
            if(BufferSteps.p(paramTitle,""))
            {
               String msgText = "اشکال در مقدار عنوان پارامتر";
               @SuppressWarnings("deprecation")
               Toast messageBox = Toast.makeText(this, msgText, Toast.LENGTH_LONG);
               messageBox.show();
               return;
            }
            else if(BufferSteps.p(paramId,""))
            {
               String msgText = "اشکال در مقدار مشخصه پارامتر";
               @SuppressWarnings("deprecation")
               Toast messageBox = Toast.makeText(this, msgText, Toast.LENGTH_LONG);
               messageBox.show();
               return;
            }
            else if(BufferSteps.p(paramValue,""))
            {
               String msgText = "اشکال در مقدار پارامتر";
               @SuppressWarnings("deprecation")
               Toast messageBox = Toast.makeText(this, msgText, Toast.LENGTH_LONG);
               messageBox.show();
               return;
            }
            
            // Reached only when all three checks pass. The request carries the member id, the
            // selected tag as idtable, then the three field values.
            readPos = 2;
            readPos = ServerHelper.writeString(readPos,"service");
            readPos = ServerHelper.writeString(readPos,"add_param");
            readPos = ServerHelper.writeString(readPos,"idmember"); 
            readPos = ServerHelper.writeString(readPos,MainActivity.memberId);
            readPos = ServerHelper.writeString(readPos,"idtable"); 
            readPos = ServerHelper.writeString(readPos,ParamListActivity.selectedTag);
            readPos = ServerHelper.writeString(readPos,"param_title"); 
            // Field values are written from the EditText through BufferSteps.writeText, while keys use
            // writeString.
            readPos = BufferSteps.writeText(paramTitle,readPos);
            readPos = ServerHelper.writeString(readPos,"param_id"); 
            readPos = BufferSteps.writeText(paramId,readPos);
            readPos = ServerHelper.writeString(readPos,"param_value"); 
            readPos = BufferSteps.writeText(paramValue,readPos);
            ServerHelper.connection.send(readPos,ServerHelper.buffer);
            
            // The listener is removed and actionCode set to 1 before the shared finish() at the
            // end of onClick.
            ServerHelper.connection.removeListener(this);
            ParamListActivity.actionCode = 1;
            
            try
            {
               // Blocks the calling thread for one second before finishing. An interrupt only ends
               // the wait early, and the screen still finishes.
               Thread.sleep(1000);
            }
            catch (InterruptedException exception)
            {
            }
         }
         else if((view == backButton) || (view == cancelButton))
         {
            // Back and cancel send nothing; they stop listening and fall through to finish().
            ServerHelper.connection.removeListener(this);
         }
         else if(view == deleteButton)
         {
            // Delete needs an existing entry; with no selected tag it returns and the screen stays
            // open.
            if(ParamListActivity.selectedTag.equals("")) return;
            
            readPos = 2;
            readPos = ServerHelper.writeString(readPos,"service");
            readPos = ServerHelper.writeString(readPos,"delete_param");
            readPos = ServerHelper.writeString(readPos,"idtable"); 
            readPos = ServerHelper.writeString(readPos,ParamListActivity.selectedTag);
            ServerHelper.connection.send(readPos,ServerHelper.buffer);
            // actionCode 2 marks a delete, just as 1 marks an add.
            ParamListActivity.actionCode = 2;
            ServerHelper.connection.removeListener(this);
         }
         else
         {
            // Any other view leaves the screen open.
            return;
         }
         // Shared exit for okay, back, cancel and delete.
         finish();
      }

      @Override
      public final void onBackPressed()
      {
         // The system back key exits like the back button, without sending anything.
         ServerHelper.connection.removeListener(this);
         finish();
      }

      @Override
      protected void onDestroy()
      {
         // Also removes the listener when the screen is destroyed without passing through onClick
         // or onBackPressed.
         ServerHelper.connection.removeListener(this);
         super.onDestroy();
      }

      @Override
      public final void onDataReceived(final Packet packet, final int length)
      {
         // Drops a negative length, and any reply larger than buffer or than the packet array.
         if((length < 0) || (length > buffer.length) || (length > packet.data.length))
         {
            return;
         }
         // Only get_param_data is handled; any other action leaves runnableCode null.
         final String action = ServerHelper.readString(0,packet.data);
         
         Runnable runnableCode = null;
         
         if(action.equals("get_param_data") )
         {
            runnableCode = new Runnable()
            {
               @Override
               public void run()
               {
                  // The packet is copied and read here, on the UI thread, so a later packet
                  // cannot overwrite it before it is read.
                  System.arraycopy(packet.data,0,buffer,0,length);
                  // The fields follow the action string in the order title, id, value, and readPos
                  // is moved past each one with offsetAfter.
                  readPos = BufferSteps.offsetAfter(action,1,0);
                  // Shows the list hidden in onCreate, now that its fields are being filled.
                  itemList.setVisibility(View.VISIBLE);
                  
                  String paramTitle = ServerHelper.readString(readPos,buffer) ;
                  readPos = BufferSteps.offsetAfter(paramTitle,1,readPos);
                  ((EditText) findViewById(R.id.param_title)).setText(paramTitle);
                  
                  String paramId = ServerHelper.readString(readPos,buffer) ;
                  readPos = BufferSteps.offsetAfter(paramId,1,readPos);
                  ((EditText) findViewById(R.id.param_id)).setText(paramId);
                  
                  String paramValue = ServerHelper.readString(readPos,buffer) ;
                  readPos = BufferSteps.offsetAfter(paramValue,1,readPos);
                  ((EditText) findViewById(R.id.param_value)).setText(paramValue);
               }
            };
         }
         
         if(runnableCode != null)
         {
            runOnUiThread(runnableCode);
         }
      
      }

   }
