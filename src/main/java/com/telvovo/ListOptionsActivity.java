/*
 * Shows the entries of one list as a column of buttons built from a server reply, and opens editor
 * screens for the list or its entries. onCreate registers as a packet listener and sends a
 * get_item_list request for ListActivity.selectedItemTag. onDataReceived parses the reply on the
 * UI thread and rebuilds the buttons below the divider. After an editor returns, the static
 * itemAction picks whether to re-request the list, drop the selected button, or close. The static
 * selectedTag passes the tapped entry's tag between this screen and the editors.
 */
package com.telvovo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.eshragh.MainActivity;
import com.haj_ziyarat.R;

import app.ui.ServerHelper;
import network.Packet;
import network.PacketListener;

public class ListOptionsActivity extends Activity implements PacketListener,
		View.OnClickListener {
	public ImageButton backButton = null;
	public Button listDefButton = null;
	public Button newItemButton = null;
	public static String selectedTag = "0";
	public static int listId;
	public int readOffset = 0;
	public byte[] buffer = null;
	public static int itemCount;
	public LinearLayout.LayoutParams itemLayoutParams = null;
	public LinearLayout itemList = null;
	public static int itemAction;// 1: reload list, 2: remove selected item, 3: close; cleared by each tap
	public int dividerIndex;

	@Override
	public final void onDataReceived(final Packet packet, final int length) {
		// Grows the buffer only when the packet is longer, with 10 spare bytes; a shorter packet
		// reuses the existing array.
		if (buffer == null || buffer.length < length) {
			buffer = null;
			buffer = new byte[length + 10];
		}
		// The command name is the first string in the packet; only get_item_list replies are
		// handled.
		final String command = ServerHelper.readString(0, packet.data);

		if (command.equals("get_item_list")) {
			// The packet is copied and read on the UI thread, so a later packet cannot overwrite
			// it before it is read.
			this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					System.arraycopy(packet.data, 0, buffer, 0, length);
					// Skips the command name plus one byte, matching how each string read below
					// advances by its length plus one.
					readOffset = command.length() + 1;
					// Removes every child after the divider so each reply replaces the old
					// entries, while the header views stay.
					itemList.removeViews(dividerIndex, itemList.getChildCount() - dividerIndex);
					String itemName, itemTag, status;
					Button childButton;
					// The list id is one signed byte.
					listId = buffer[readOffset++];
					itemCount = 0;
					// The count is one byte masked to unsigned, so 0 to 255; a byte of 0xC8 gives
					// 200.
					itemCount |= buffer[readOffset++] & 0x000000ff;
					DisplayMetrics metrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(metrics);
					// Subtracts 25dp from the screen height before scaling, e.g. density 2.0 gives
					// 50 pixels.
					int topBarHeight = (int) Math.ceil(25 * metrics.density);
					metrics.heightPixels -= topBarHeight;
					// Each entry is three strings in order: tag, name, status.
					for (int i = 0; i < itemCount; i++) {

						itemTag = ServerHelper.readString(readOffset, buffer);

						readOffset += itemTag.length() + 1;

						itemName = ServerHelper.readString(readOffset, buffer);

						readOffset += itemName.length() + 1;

						status = ServerHelper.readString(readOffset, buffer);

						readOffset += status.length() + 1;

						childButton = new Button(ListOptionsActivity.this);
						childButton.setText(itemName);
						childButton
								.setBackgroundResource(status.equals("0") ? R.drawable.bds00liactive : R.drawable.bds00lideactive);

						itemLayoutParams = new LinearLayout.LayoutParams(700, 80);
						itemLayoutParams.setMargins(0, 10, 0, 0);
						childButton.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
						childButton.setTextSize(18);
						childButton.setTag(itemTag);

						ServerHelper.scaleLayoutParams(metrics, itemLayoutParams);
						// Right padding scales 65 pixels from a 480-pixel-wide reference: a width
						// of 1080 gives 146.
						childButton.setPadding(0, 0, 65 * metrics.widthPixels / 480, 0);
						itemLayoutParams.gravity=Gravity.CENTER;
						childButton.setLayoutParams(itemLayoutParams);

						// Ids start at 1 so onClick's 1 to 150 check routes these buttons to the
						// entry editor.
						childButton.setId(i + 1);
						childButton.setOnClickListener(ListOptionsActivity.this);
						itemList.addView(childButton);
					}
				}

			});
		}
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request code 1 is the one every editor launch in onClick uses.
		if (requestCode == 1) {
			if (itemAction == 1) {// reload list
				readOffset = 2;

				readOffset = ServerHelper.writeString(readOffset, "service");

				readOffset = ServerHelper.writeString(readOffset, "get_item_list");

				readOffset = ServerHelper.writeString(readOffset, "idlist");

				// Same request as the one sent in onCreate, so the reply rebuilds the list.
				readOffset = ServerHelper.writeString(readOffset, ListActivity.selectedItemTag);
				ServerHelper.connection.send(readOffset, ServerHelper.buffer);
			} else if (itemAction == 2) {// remove selected item
				// Finds the button whose tag equals selectedTag, which onClick set from the tapped
				// button.
				Button btn = (Button) itemList.findViewWithTag(selectedTag);
				itemList.removeView(btn);
			} else if (itemAction == 3) {// close
				ServerHelper.connection.removeListener(this);
				finish();
			}

		}
	}

	@Override
	public final void onBackPressed() {
		ServerHelper.connection.removeListener(this);
		finish();
	}

	@Override
	protected void onDestroy() {
		ServerHelper.connection.removeListener(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		itemAction = 0;
		if (v == listDefButton || v == newItemButton) {

			Intent i;
			if (v == listDefButton) {
				i = new Intent(this, ListDefActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			} else {
				i = new Intent(this, ListItemDefActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				// Resets selectedTag to "0" so the editor does not get the tag of an earlier
				// tapped entry.
				selectedTag = "0";
			}
			startActivityForResult(i, 1);
		} else if (v.getId() > 0 && v.getId() <= 150) {
			Intent i = new Intent(this, ListItemDefActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			selectedTag = String.valueOf(v.getTag());
			startActivityForResult(i, 1);
		} else if (v == backButton) {
			ServerHelper.connection.removeListener(this);
			finish();
		}

	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_options);
		backButton = (ImageButton) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		listDefButton = (Button) findViewById(R.id.btn1);
		listDefButton.setOnClickListener(this);
		newItemButton = (Button) findViewById(R.id.btn2);
		newItemButton.setOnClickListener(this);
		MainActivity.scaleLayoutTree(this, null);
		itemList = (LinearLayout) findViewById(R.id.item_list);
		ImageView devider = (ImageView) findViewById(R.id.devider);
		// Entry buttons are inserted after the divider; this index marks where onDataReceived
		// starts removing.
		dividerIndex = itemList.indexOfChild(devider) + 1;
		// Registers before sending, so the reply reaches onDataReceived.
		ServerHelper.connection.addListener(this);

		itemCount = 0;
		readOffset = 2;

		readOffset = ServerHelper.writeString(readOffset, "service");

		readOffset = ServerHelper.writeString(readOffset, "get_item_list");

		readOffset = ServerHelper.writeString(readOffset, "idlist");

		readOffset = ServerHelper.writeString(readOffset, ListActivity.selectedItemTag);
		
		
		ServerHelper.connection.send(readOffset, ServerHelper.buffer);
	}

}
