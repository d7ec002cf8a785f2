/*
 * Shows the services, lists or frames inside the folder in ListActivity.selectedFolderTag as a
 * column of buttons; folderType 1, 2 or 3 chooses which kind. onCreate sends the list request, and
 * onDataReceived parses the reply and rebuilds the buttons under the divider image. A click stores
 * the chosen item's tag in a static field, resets the static action flags and starts a child
 * screen with request code 1. onActivityResult then reads those flags to resend the request,
 * remove one button or close. folderType is static and must be set before this screen starts.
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

import androidx.activity.BufferSteps;

import com.eshragh.MainActivity;
import com.haj_ziyarat.R;

import network.Packet;
import network.PacketListener;
import app.ui.ServerHelper;

public class FolderOptionsActivity extends Activity implements PacketListener, View.OnClickListener {

	public ImageButton backButton = null;
	public Button newFolderButton = null;
	public Button addItemButton = null;

	public LinearLayout.LayoutParams buttonParams = null;
	public LinearLayout itemList = null;

	public byte buffer[] = null;
	public int readOffset;
	/**
	 * Index of the first child after the divider image. Every child from this index on is a server
	 * item and is rebuilt on each reply.
	 */
	public int divider;
	public static int folderType;

	@Override
	public void onBackPressed() {
		ServerHelper.connection.removeListener(this);
		finish();
	}

	@Override
	protected void onDestroy() {
		ServerHelper.connection.removeListener(this);
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_folder_options);

		backButton = (ImageButton) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);

		newFolderButton = (Button) findViewById(R.id.btn1);
		newFolderButton.setOnClickListener(this);

		addItemButton = (Button) findViewById(R.id.btn2);
		addItemButton.setOnClickListener(this);

		MainActivity.scaleLayoutTree(this, null);

		itemList = (LinearLayout) findViewById(R.id.item_list);
		ImageView devider = (ImageView) findViewById(R.id.devider);
		// For example, if the divider is child 2, the items start at index 3.
		divider = itemList.indexOfChild(devider) + 1;

		ServerHelper.connection.addListener(this);

		// For type 2 the add button keeps the text from the layout; types 1 and 3 relabel it.
		readOffset = ServerHelper.writeString(2, "service");
		if (folderType == 1) {
			readOffset = ServerHelper.writeString(readOffset, "get_service_list");
			addItemButton.setText("افزودن سرویس");
		} else if (folderType == 2) {
			readOffset = ServerHelper.writeString(readOffset, "get_list_list");
		} else if (folderType == 3) {
			readOffset = ServerHelper.writeString(readOffset, "get_frame_list");
			addItemButton.setText("افزودن قاب");
		}
		readOffset = ServerHelper.writeString(readOffset, "idmember");
		readOffset = ServerHelper.writeString(readOffset, MainActivity.memberId);
		readOffset = ServerHelper.writeString(readOffset, "idfolder");
		readOffset = ServerHelper.writeString(readOffset, ListActivity.selectedFolderTag);

		ServerHelper.connection.send(readOffset, ServerHelper.buffer);
	}

	@Override
	public void onDataReceived(final Packet p, final int len) {
		// The buffer only grows, to len + 10 bytes, and is reused for later replies. For example,
		// a 500-byte reply arriving at a 300-byte buffer gives a new buffer of 510 bytes.
		if (buffer == null || buffer.length < len) {
				buffer = null;
				buffer = new byte[len + 10];
		}
		final String what = ServerHelper.readString(0, p.data);

		// Replies to other requests are dropped before any work is done.
		if (!what.equals("get_list_list") && !what.equals("get_service_list") && !what.equals("get_frame_list"))
			return;

		DisplayMetrics dm = BufferSteps.metricsOf(getWindowManager().getDefaultDisplay());
		// 25 dp converted to pixels and rounded up (density 2.0 gives 50). It is taken off
		// heightPixels before dm is used to scale the buttons below.
		final int dp = (int) Math.ceil(Math.ceil(25 * dm.density));
		dm.heightPixels -= dp;

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The packet is copied and read here, on the UI thread, so a later packet cannot
				// overwrite it before it is read.
				System.arraycopy(p.data, 0, buffer, 0, len);
				readOffset = BufferSteps.offsetAfter(what, 1, 0);

				// Removes the previous item buttons, so a resent request replaces the list rather
				// than adding to it.
				itemList.removeViews(divider, itemList.getChildCount() - divider);
				// The item count is a single unsigned byte, from 0 to 255. The mask turns a byte
				// of -1 into 255.
				int cnt = buffer[readOffset++] &0xFF;
				int i;

				// each item: tag, title, state
				for (i = 0; i < cnt; i++) {
					String itemTag = ServerHelper.readString(readOffset, buffer);
					readOffset = BufferSteps.offsetAfter(itemTag, 1, readOffset);
					String itemTitle = ServerHelper.readString(readOffset, buffer);
					readOffset = BufferSteps.offsetAfter(itemTitle, 1, readOffset);
					String itemState = ServerHelper.readString(readOffset, buffer);
					readOffset = BufferSteps.offsetAfter(itemState, 1, readOffset);

					Button item = new Button(FolderOptionsActivity.this);
					item.setText(itemTitle);
					// State "0" gets the bds00liactive background, and any other value gets
					// bds00lideactive.
					if (itemState.equals("0"))
						item.setBackgroundResource(R.drawable.bds00liactive);
					else
						item.setBackgroundResource(R.drawable.bds00lideactive);

					// The 700 by 80 size and the margins are base values that
					// ServerHelper.scaleLayoutParams converts using dm.
					buttonParams = new LinearLayout.LayoutParams(700, 80);
					buttonParams.setMargins(10, 0, 10, 5);
					item.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					item.setTextSize(18);
					item.setTag(itemTag);
					ServerHelper.scaleLayoutParams(dm, buttonParams);
					// Right padding is 95 times the screen width over 720, in integer math. A
					// width of 1080 gives 102600 / 720 = 142.
					item.setPadding(0, 0, 95 *dm.widthPixels /720, 0);
					item.setLayoutParams(buttonParams);
					// Ids run from 1 to cnt, so the 1-to-250 check in onClick picks out item
					// buttons. The tag holds the item's id, read by onClick and by findViewWithTag
					// in onActivityResult.
					item.setId(i + 1);
					item.setOnClickListener(FolderOptionsActivity.this);

					itemList.addView(item);
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1, which onClick uses, is handled.
		switch (requestCode) {
		case 1:
			// Children report through static flags. 1 resends the list request, 2 removes the
			// button of the selected service or list, and 3 (the folder was deleted) closes this
			// screen too, leaving 1 for the caller to reload its list. Frames use
			// FrameListActivity.frameAction instead of pendingAction.
			if ((folderType == 1 && ServiceListActivity.pendingAction == 1) || (folderType == 2 && ListActivity.pendingAction == 1)
					|| (folderType == 3 && FrameListActivity.frameAction == 1)) {

				readOffset = 2;
				readOffset = ServerHelper.writeString(readOffset, "service");
				if (folderType == 1)
					readOffset = ServerHelper.writeString(readOffset, "get_service_list");
				else if (folderType == 2)
					readOffset = ServerHelper.writeString(readOffset, "get_list_list");
				else if (folderType == 3)
					readOffset = ServerHelper.writeString(readOffset, "get_frame_list");
				readOffset = ServerHelper.writeString(readOffset, "idmember");
				readOffset = ServerHelper.writeString(readOffset, MainActivity.memberId);
				readOffset = ServerHelper.writeString(readOffset, "idfolder");
				readOffset = ServerHelper.writeString(readOffset, ListActivity.selectedFolderTag);

				ServerHelper.connection.send(readOffset, ServerHelper.buffer);
			} else if ((folderType == 1 && ServiceListActivity.pendingAction == 2) || (folderType == 2 && ListActivity.pendingAction == 2)
					|| (folderType == 3 && FrameListActivity.frameAction == 2)) {
				// folderType chooses the selected tag: 1 reads selectedServiceTag, 3 reads frameId
				// and any other value reads selectedItemTag. onClick set it before the child
				// started.
				Button item = (Button) itemList.findViewWithTag(folderType == 1 ? ServiceListActivity.selectedServiceTag
						: folderType == 3 ? FrameListActivity.frameId : ListActivity.selectedItemTag);
				itemList.removeView(item);
			} else if ((folderType == 1 && ServiceListActivity.pendingAction == 3) || (folderType == 2 && ListActivity.pendingAction == 3)
					|| (folderType == 3 && FrameListActivity.frameAction == 3)) {
				ServiceListActivity.pendingAction = ListActivity.pendingAction = 1;
				ServerHelper.connection.removeListener(this);
				finish();
			}
			break;
		default:
			return;
		}
	}

	@Override
	public void onClick(View view) {
		Intent intent = null;

		if (view == newFolderButton) {
			intent = new Intent(this, FolderDefActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			// FolderDefActivity reads its own static folderType, so the value is copied before
			// start. That screen works on the folder in ListActivity.selectedFolderTag, which is
			// the folder shown here.
			FolderDefActivity.folderType = folderType;
		} else if (view == addItemButton) {
			if (folderType == 1) {
				intent = new Intent(this, ServiceDefActivity.class);
				// The add button clears the selection static for its type, so the child starts
				// with no item selected.
				ServiceListActivity.selectedServiceTag = "";
			} else if (folderType == 2) {
				intent = new Intent(this, ListDefActivity.class);
				ListActivity.selectedItemTag = "";
			} else if (folderType == 3) {
				intent = new Intent(this, FrameTreeActivity.class);
				FrameListActivity.frameId = "";
			}
		} else {

			// Item buttons carry ids 1 to cnt from onDataReceived. Their tag goes into the
			// selection static for the current type.
			if (view.getId() > 0 && view.getId() <= 250) {
				if (folderType == 1) {
					intent = new Intent(this, ServiceOptionsActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					ServiceListActivity.selectedServiceTag = String.valueOf(view.getTag());
				} else if (folderType == 2) {
					intent = new Intent(this, ListOptionsActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					ListActivity.selectedItemTag = String.valueOf(view.getTag());
				} else if (folderType == 3) {
					intent = new Intent(this, FrameTreeActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					FrameListActivity.frameId = String.valueOf(view.getTag());
				}
			} else {
				// A view outside the id range that is not the back button returns without starting
				// anything.
				if (view == backButton) {
					ServerHelper.connection.removeListener(this);
					finish();
				}

				return;
			}
		}

		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		// Flags left by an earlier child must not act on this child's return.
		ServiceListActivity.pendingAction = ListActivity.pendingAction = FrameListActivity.frameAction = 0;
		startActivityForResult(intent, 1);
	}
}
