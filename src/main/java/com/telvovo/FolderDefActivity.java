/*
 * Edits an existing folder's title and state, or defines a new one, and sends the result to the
 * server as a service request. When ListActivity.selectedFolderTag is set, onCreate asks for that
 * folder's data, and onDataReceived fills the title field and spinner from the reply. The okay and
 * delete buttons send add_folder or delete_folder and set static action flags, which the calling
 * screen reads once this one finishes. The packet listener is added in onCreate and removed on
 * each way out, so a reply never reaches a finished screen.
 */
package com.telvovo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.BufferSteps;

import com.eshragh.MainActivity;
import com.haj_ziyarat.R;

import network.Packet;
import network.PacketListener;
import app.ui.ServerHelper;

public class FolderDefActivity extends Activity implements PacketListener, View.OnClickListener {

	public ImageButton backButton = null;
	public Button deleteButton = null;
	public Button okayButton = null;
	public Button cancelButton = null;
	public TextView titleView = null;
	public LinearLayout itemList = null;

	/**
	 * An incoming packet is copied here on the UI thread, where it is parsed.
	 */
	public byte buffer[] = new byte[8192];
	/**
	 * Serves two purposes: the write position while a request is built in ServerHelper.buffer, and
	 * the read position while a reply is parsed in buffer.
	 */
	public int readOffset = 0;
	/**
	 * The caller sets this before start (FolderOptionsActivity.onClick copies its own folderType).
	 * It is sent as folder_type in every request.
	 */
	public static int folderType;

	@Override
	public void onBackPressed() {
		ServerHelper.connection.removeListener(this);
		finish();
	}

	@Override
	protected void onDestroy() {
		// The listener is also removed here, because the screen can be destroyed without going
		// through back or a button.
		ServerHelper.connection.removeListener(this);
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_folder_def);

		backButton = (ImageButton) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);

		deleteButton = (Button) findViewById(R.id.delete);
		okayButton = (Button) findViewById(R.id.okay);
		cancelButton = (Button) findViewById(R.id.cancel);

		deleteButton.setOnClickListener(this);
		okayButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		itemList = (LinearLayout) findViewById(R.id.item_list);
		LinearLayout btn_list = (LinearLayout) findViewById(R.id.btn_list);
		titleView = (TextView) findViewById(R.id.service_title);

		ServerHelper.connection.addListener(this);

		// An empty tag means a new folder. No request goes out, and the item list stays visible
		// with an empty form.
		if (!ListActivity.selectedFolderTag.equals("")) {
			titleView.setText("ویرایش پوشه");

			// request: service name followed by key/value string pairs
			readOffset = ServerHelper.writeString(2, "service");
			readOffset = ServerHelper.writeString(readOffset, "get_folder_data");
			readOffset = ServerHelper.writeString(readOffset, "idtable");
			readOffset = ServerHelper.writeString(readOffset, ListActivity.selectedFolderTag);
			readOffset = ServerHelper.writeString(readOffset, "folder_type");
			readOffset = ServerHelper.writeString(readOffset, folderType + "");

			// Each writeString returns the offset just past what it wrote, so send receives the
			// end of the request. The first write started at offset 2, so bytes 0 and 1 are not
			// written here.
			ServerHelper.connection.send(readOffset, ServerHelper.buffer);
			// The list stays hidden until the get_folder_data reply arrives, and onDataReceived
			// shows it again.
			itemList.setVisibility(View.INVISIBLE);
		}

		MainActivity.scaleLayoutTree(this, null);
	}

	@Override
	public void onDataReceived(final Packet p, final int len) {
		// The first string of a reply names the request it answers. Only get_folder_data is
		// handled, and any other packet is ignored.
		final String what = ServerHelper.readString(0, p.data);

		if (what.equals("get_folder_data")) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					System.arraycopy(p.data, 0, buffer, 0, len);
					// Skips past the leading request name. The title and then the state string
					// follow, each read at readOffset and stepped over with offsetAfter.
					readOffset = BufferSteps.offsetAfter(what, 1, 0);

					itemList.setVisibility(View.VISIBLE);

					String itemTitle = ServerHelper.readString(readOffset, buffer);
					readOffset = BufferSteps.offsetAfter(itemTitle, 1, readOffset);
					EditText itemTitleInput = (EditText) findViewById(R.id.folder_title);
					itemTitleInput.setText(itemTitle);

					String itemType = ServerHelper.readString(readOffset, buffer);
					readOffset = BufferSteps.offsetAfter(itemType, 1, readOffset);
					Spinner itemTypeInput = (Spinner) findViewById(R.id.spinner2);
					// BufferSteps.selectPosition picks the spinner position from the state string.
					BufferSteps.selectPosition(itemType, itemTypeInput);
				}
			});
		}
	}

	@Override
	public void onClick(View view) {

		if (view == okayButton) {

			EditText itemTitle = (EditText) findViewById(R.id.folder_title);
			Spinner itemType = (Spinner) findViewById(R.id.spinner2);

			// When BufferSteps.p returns true for the title field, a toast is shown, nothing is
			// sent and the screen stays open.
			if (BufferSteps.p(itemTitle, "")) {
				Toast.makeText(this, "اشکال در مقدار عنوان پوشه", Toast.LENGTH_LONG).show();
				return;
			}

			else {
				readOffset = 2;
				readOffset = ServerHelper.writeString(readOffset, "service");
				readOffset = ServerHelper.writeString(readOffset, "add_folder");
				readOffset = ServerHelper.writeString(readOffset, "idmember");
				readOffset = ServerHelper.writeString(readOffset, MainActivity.memberId);
				readOffset = ServerHelper.writeString(readOffset, "idtable");
				// For a new folder this is the empty tag, the same value that kept onCreate from
				// fetching data.
				readOffset = ServerHelper.writeString(readOffset, ListActivity.selectedFolderTag);
				readOffset = ServerHelper.writeString(readOffset, "folder_type");
				readOffset = ServerHelper.writeString(readOffset, folderType + "");
				readOffset = ServerHelper.writeString(readOffset, "folder_title");
				// BufferSteps.writeText writes the title straight from the EditText. Below,
				// writeSelection writes folder_state from the spinner selection.
				readOffset = BufferSteps.writeText(itemTitle, readOffset);
				readOffset = ServerHelper.writeString(readOffset, "folder_state");
				readOffset = BufferSteps.writeSelection(itemType, new StringBuilder(), "", readOffset);

				ServerHelper.connection.send(readOffset, ServerHelper.buffer);
				// The listener is removed before finish, so a reply to this request is not
				// delivered here.
				ServerHelper.connection.removeListener(this);
				// Value 1 tells FolderOptionsActivity.onActivityResult to reload its list. It
				// checks ServiceListActivity for type 1, ListActivity for type 2 and
				// FrameListActivity.frameAction for type 3.
				ListActivity.pendingAction = 1;
				ServiceListActivity.pendingAction = 1;
				FrameListActivity.frameAction = 1;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
			}
		} else if (view == backButton || view == cancelButton) {
			// Back and cancel send nothing and leave the flags as the caller reset them.
			// FolderOptionsActivity sets them to 0 before start, so its onActivityResult matches
			// no branch.
			ServerHelper.connection.removeListener(this);
		} else if (view == deleteButton) {
			// The request goes out only for an existing folder, but pendingAction 3 is set either
			// way. FolderOptionsActivity, showing the deleted folder, then closes.
			if (!ListActivity.selectedFolderTag.equals("")) {
				readOffset = 2;
				readOffset = ServerHelper.writeString(readOffset, "service");
				readOffset = ServerHelper.writeString(readOffset, "delete_folder");
				readOffset = ServerHelper.writeString(readOffset, "idfolder");
				readOffset = ServerHelper.writeString(readOffset, ListActivity.selectedFolderTag);
				readOffset = ServerHelper.writeString(readOffset, "folder_type");
				readOffset = ServerHelper.writeString(readOffset, folderType + "");

				ServerHelper.connection.send(readOffset, ServerHelper.buffer);
			}
			ListActivity.pendingAction = 3;
			ServiceListActivity.pendingAction = 3;
			FrameListActivity.frameAction = 3;
			// ListOptionsActivity.itemAction is also set to 3, whereas okay leaves it as it was.
			ListOptionsActivity.itemAction = 3;
			ServerHelper.connection.removeListener(this);
		} else {
			return;
		}

		// Reached after okay with a valid title, and after back, cancel or delete. A failed title
		// check returns earlier and keeps the screen open.
		finish();
	}
}
