/*
 * Each request is built as key/value strings in ServerHelper.buffer, starting at offset 2 because
 * SocketClient.send writes the length into the first two bytes. The screen registers as a
 * connection listener in onCreate. Every way out (okay, delete, cancel, the back button and system
 * back) removes that listener before finish, so answers stop reaching a closed screen. In edit
 * mode the get_<kind>_data answer arrives on the socket's reader thread and is copied into this
 * screen's own buffer. It is then unpacked on the UI thread into the caption and address fields.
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

/**
 * Adds, edits or deletes one uploaded video (UploadActivity.mode 1) or image (mode 2): its caption
 * and its media address. An empty UploadActivity.selectedTag means a new item; UploadActivity.pendingAction
 * tells the list what to do on return (1 reload, 2 remove the item).
 */
public class UploadItemDefActivity extends Activity implements PacketListener, OnClickListener {
   public ImageButton backButton = null;
   public Button deleteButton = null;
   public Button okayButton = null;
   public Button cancelButton = null;
   public TextView titleView = null;
   public LinearLayout itemList = null;

   /**
    * Receive buffer: each answer is copied here before it is parsed, and answers longer than its
    * 4096 bytes are dropped.
    */
   public byte[] buffer = new byte[4096];
   /**
    * Shared offset: it is the write position while a request is built and the read position while
    * an answer is parsed.
    */
   public int readPos;
   /** "video" or "image": the requests are get_<kind>_data, add_<kind> and delete_<kind>. */
   public String kind = "video";

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_upload_item_def);

      backButton = (ImageButton) findViewById(R.id.btn_back);
      backButton.setOnClickListener(this);
      deleteButton = (Button) findViewById(R.id.delete);
      okayButton = (Button) findViewById(R.id.okay);
      cancelButton = (Button) findViewById(R.id.cancel);
      deleteButton.setOnClickListener(this);
      okayButton.setOnClickListener(this);
      cancelButton.setOnClickListener(this);
      itemList = (LinearLayout) findViewById(R.id.item_list);
      titleView = (TextView) findViewById(R.id.service_title);

      // Mode 2 switches every request name to its image form, for example add_image; any other
      // mode keeps the video names.
      if (UploadActivity.mode == 2) {
         kind = "image";
         titleView.setText("تعریف تصویر");
      }

      // The listener is added before the get request goes out, so its answer cannot arrive while
      // no listener is set.
      ServerHelper.connection.addListener(this);

      // Edit mode: the stored caption and address are fetched, and the fields stay hidden until
      // they arrive.
      if (!UploadActivity.selectedTag.equals("")) {
         titleView.setText(kind.equals("image") ? "ویرایش تصویر" : "ویرایش ویدیو");

         readPos = 2;
         readPos = ServerHelper.writeString(readPos, "service");
         readPos = ServerHelper.writeString(readPos, "get_" + kind + "_data");
         readPos = ServerHelper.writeString(readPos, "idtable");
         readPos = ServerHelper.writeString(readPos, UploadActivity.selectedTag);
         ServerHelper.connection.send(readPos, ServerHelper.buffer);

         itemList.setVisibility(View.INVISIBLE);
      }

      MainActivity.scaleLayoutTree(this, null);
   }

   @Override
   public void onClick(View view) {
      // Both fields are checked before anything is sent, and a failed check shows a toast and
      // keeps the screen open.
      if (view == okayButton) {
         EditText caption = (EditText) findViewById(R.id.item_caption);
         EditText url = (EditText) findViewById(R.id.item_url);

         if (BufferSteps.p(caption, "")) {
            Toast.makeText(this, "اشکال در مقدار عنوان", Toast.LENGTH_LONG).show();
            return;
         } else if (BufferSteps.p(url, "")) {
            Toast.makeText(this, "اشکال در مقدار نشانی فایل", Toast.LENGTH_LONG).show();
            return;
         }

         // The same add_<kind> request serves both a new and an edited item; for a new one,
         // idtable carries the empty tag.
         readPos = 2;
         readPos = ServerHelper.writeString(readPos, "service");
         readPos = ServerHelper.writeString(readPos, "add_" + kind);
         readPos = ServerHelper.writeString(readPos, "idmember");
         readPos = ServerHelper.writeString(readPos, MainActivity.memberId);
         readPos = ServerHelper.writeString(readPos, "idtable");
         readPos = ServerHelper.writeString(readPos, UploadActivity.selectedTag);
         readPos = ServerHelper.writeString(readPos, "caption");
         readPos = BufferSteps.writeText(caption, readPos);
         readPos = ServerHelper.writeString(readPos, "url");
         readPos = BufferSteps.writeText(url, readPos);
         ServerHelper.connection.send(readPos, ServerHelper.buffer);

         ServerHelper.connection.removeListener(this);
         UploadActivity.pendingAction = 1;

         try {
            // Gives the server a moment to store the item before the list asks for it again.
            Thread.sleep(1000);
         } catch (InterruptedException exception) {
         }
      } else if ((view == backButton) || (view == cancelButton)) {
         // Back and cancel send nothing and leave pendingAction as it was.
         ServerHelper.connection.removeListener(this);
      } else if (view == deleteButton) {
         // Without a tag there is nothing to delete, and the screen stays open.
         if (UploadActivity.selectedTag.equals("")) return;

         // Delete sends only the tag, with no member id, caption or address.
         readPos = 2;
         readPos = ServerHelper.writeString(readPos, "service");
         readPos = ServerHelper.writeString(readPos, "delete_" + kind);
         readPos = ServerHelper.writeString(readPos, "idtable");
         readPos = ServerHelper.writeString(readPos, UploadActivity.selectedTag);
         ServerHelper.connection.send(readPos, ServerHelper.buffer);
         ServerHelper.connection.removeListener(this);
         UploadActivity.pendingAction = 2;
      } else {
         // Clicks from any other view are ignored, and the screen stays open.
         return;
      }
      finish();
   }

   @Override
   public final void onBackPressed() {
      ServerHelper.connection.removeListener(this);
      finish();
   }

   @Override
   public final void onDataReceived(Packet packet, int length) {
      // A negative length, or one larger than either array, is rejected before the copy, so
      // arraycopy cannot throw here.
      if ((length < 0) || (length > buffer.length) || (length > packet.data.length)) {
         return;
      }
      System.arraycopy(packet.data, 0, buffer, 0, length);
      readPos = 0;
      // Every listener receives every answer, so the leading action string decides; answers to
      // other requests are ignored.
      String action = ServerHelper.readString(0, buffer);
      // readPos now points just past the action string, where the caption starts.
      readPos = BufferSteps.offsetAfter(action, 1, readPos);

      if (action.equals("get_" + kind + "_data")) {
         // This callback runs on the socket reader thread, and views may only be changed on the UI
         // thread.
         runOnUiThread(new Runnable() {
            @Override
            public void run() {
               itemList.setVisibility(View.VISIBLE);

               // The reply holds the caption, then the media address.
               String caption = ServerHelper.readString(readPos, buffer);
               readPos = BufferSteps.offsetAfter(caption, 1, readPos);
               ((EditText) findViewById(R.id.item_caption)).setText(caption);

               String url = ServerHelper.readString(readPos, buffer);
               readPos = BufferSteps.offsetAfter(url, 1, readPos);
               ((EditText) findViewById(R.id.item_url)).setText(url);
            }
         });
      }
   }
}
