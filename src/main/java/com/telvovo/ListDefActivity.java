/*
 * Screen for creating, editing, copying or deleting a list record on the server, through the
 * shared ServerHelper connection and buffer. Requests are built key by key with
 * ServerHelper.writeString, which returns the next write offset, and sent with that offset as the
 * length. onCreate registers the activity as a packet listener and, when
 * ListActivity.selectedItemTag is set, asks for the list's stored data. onDataReceived then fills
 * the form on the UI thread. The static ListActivity fields (selectedItemTag, folderIds,
 * folderNames, selectedFolderTag, pendingAction) carry state between this screen and the list
 * screen.
 */
package com.telvovo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.BufferSteps;

import app.ui.ServerHelper;
import com.eshragh.MainActivity;
import com.haj_ziyarat.R;

import network.Packet;
import network.PacketListener;

public class ListDefActivity extends Activity implements PacketListener, View.OnClickListener {

	/**
	 * One offset shared by every request built here and by the reply parser. Each step reassigns
	 * it from the value the previous step returned.
	 */
	public int cursor;
	public ImageButton btnBack = null;
	public Button btnDelete = null;
	public Button btnOkay = null;
	public Button btnCancel = null;
	public TextView titleView = null;
	public LinearLayout itemList = null;
	/**
	 * Holds a private copy of each received packet, so the UI-thread parser does not read
	 * ServerHelper.buffer, which the requests here write into.
	 */
	public byte[] buffer = new byte[4096];
	public Spinner folderSpinner = null;
	public Spinner typeSpinner = null;

	@Override
	public final void onBackPressed() {
		// Unregistering before finishing keeps a later reply from being delivered to a closed
		// activity.
		ServerHelper.connection.removeListener(this);
		this.finish();
	}

	@Override
	public void onClick(View view) {
		Spinner spinnerList;
		if (view == this.btnOkay) {
			EditText listTitle = (EditText) this.findViewById(R.id.list_title);
			EditText listTag = (EditText) this.findViewById(R.id.list_id);
			EditText listCode = (EditText) this.findViewById(R.id.list_code);
			EditText listExtra = (EditText) this.findViewById(R.id.list_extra);
			spinnerList = (Spinner) this.findViewById(R.id.spinner1);
			EditText dispWidth = (EditText) this.findViewById(R.id.width);
			EditText dispHeight = (EditText) this.findViewById(R.id.height);
			Spinner listMode = (Spinner) this.findViewById(R.id.spinner2);
			// The zero-based spinner position is checked below to decide whether a height is
			// required.
			int dispType = spinnerList.getSelectedItemPosition();
			String idList = listTag.getText().toString();
			if (BufferSteps.p(listTitle, "")) {
				Toast.makeText(this, "اشکال در مقدار عنوان فهرست", Toast.LENGTH_LONG).show();
				return;
			} else if (BufferSteps.p(listTag, "")) {
				Toast.makeText(this, "اشکال در مقدار نمایه فهرست", Toast.LENGTH_LONG).show();
				return;
			} else if ((idList.indexOf("*") == 0) || (idList.indexOf("#") == 0)) {
				// A leading '*' or '#' copies between this list and the one named after the prefix
				if (ListActivity.selectedItemTag.length() <= 1) {
					Toast.makeText(this, "قبل از کپی این سرویس می بایست آن را ذخیره کنید", Toast.LENGTH_LONG).show();
					return;
				} else {
					// Example: "*42" sends src_list = current tag, dst_list = "42". "#42" swaps
					// them, so src_list = "42" and dst_list = current tag.
					this.cursor = 2;
					String prefix = idList.substring(0, 1);
					String shortIdList = idList.substring(1);
					this.cursor = ServerHelper.writeString(this.cursor, "service");
					this.cursor = ServerHelper.writeString(this.cursor, "copy_list");
					this.cursor = ServerHelper.writeString(this.cursor, "idmember");
					this.cursor = ServerHelper.writeString(this.cursor, MainActivity.memberId);
					if (prefix.equals("*")) {
						this.cursor = ServerHelper.writeString(this.cursor, "src_list");
						this.cursor = ServerHelper.writeString(this.cursor, ListActivity.selectedItemTag);
						this.cursor = ServerHelper.writeString(this.cursor, "dst_list");
						this.cursor = ServerHelper.writeString(this.cursor, shortIdList);
					} else {
						this.cursor = ServerHelper.writeString(this.cursor, "src_list");
						this.cursor = ServerHelper.writeString(this.cursor, shortIdList);
						this.cursor = ServerHelper.writeString(this.cursor, "dst_list");
						this.cursor = ServerHelper.writeString(this.cursor, ListActivity.selectedItemTag);
					}
					ServerHelper.connection.send(this.cursor, ServerHelper.buffer);
				}
			} else if ((dispType > 1) && (dispType < 3) && BufferSteps.p(dispHeight, "")) {
				Toast.makeText(this, "اشکال در مقدار ارتفاع", Toast.LENGTH_LONG).show();
				return;
			} else {
				// Writing starts at offset 2, leaving the first two bytes of ServerHelper.buffer
				// ahead of the first key, the same as every other request here.
				this.cursor = 2;
				this.cursor = ServerHelper.writeString(this.cursor, "service");
				this.cursor = ServerHelper.writeString(this.cursor, "add_list");
				this.cursor = ServerHelper.writeString(this.cursor, "idmember");
				this.cursor = ServerHelper.writeString(this.cursor, MainActivity.memberId);
				this.cursor = ServerHelper.writeString(this.cursor, "idfolder");
				// The spinner position indexes ListActivity.folderIds, because onCreate fills the
				// spinner from ListActivity.folderNames. With no selection or no folder ids, "0"
				// is sent in place of a folder id.
				if ((this.folderSpinner.getSelectedItemPosition() != -1) && (ListActivity.folderIds.size() > 0)) {
					String folderTag = (String) ListActivity.folderIds.get(
							this.folderSpinner.getSelectedItemPosition());
					this.cursor = ServerHelper.writeString(this.cursor, folderTag);
				} else {
					this.cursor = ServerHelper.writeString(this.cursor, "0");
				}
				// The inner call writes the key first and passes its end offset to
				// BufferSteps.writeText. The same key-then-value nesting is used for each form
				// field below.
				this.cursor = BufferSteps.writeText(listExtra, ServerHelper.writeString(this.cursor, "list_extra"));
				this.cursor = ServerHelper.writeString(this.cursor, "idtable");
				this.cursor = ServerHelper.writeString(this.cursor, ListActivity.selectedItemTag);
				this.cursor = BufferSteps.writeText(listTitle, ServerHelper.writeString(this.cursor, "list_title"));
				this.cursor = BufferSteps.writeText(listTag, ServerHelper.writeString(this.cursor, "list_id"));
				this.cursor = BufferSteps.writeText(listCode, ServerHelper.writeString(this.cursor, "list_code"));
				this.cursor = BufferSteps.writeSelection(spinnerList, new StringBuilder(), "", ServerHelper.writeString(this.cursor, "disp_type"));
				this.cursor = BufferSteps.writeText(dispWidth, ServerHelper.writeString(this.cursor, "width"));
				this.cursor = BufferSteps.writeText(dispHeight, ServerHelper.writeString(this.cursor, "height"));
				this.cursor = BufferSteps.writeSelection(listMode, new StringBuilder(), "", ServerHelper.writeString(this.cursor, "list_state"));
				ServerHelper.connection.send(this.cursor, ServerHelper.buffer);
			}
			// Runs after both the copy and the add request. The validation branches return
			// earlier, so the screen stays open for correction.
			ServerHelper.connection.removeListener(this);
			// The flag is left in ListActivity's shared state for the list screen to read after
			// this one finishes.
			ListActivity.pendingAction = 1;
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
			}
		} else if ((view != this.btnBack) && (view != this.btnCancel)) {
			// Reached only for views other than okay, back and cancel. A delete with no selected
			// tag is ignored and the screen stays open.
			if ((view != this.btnDelete) || ListActivity.selectedItemTag.equals("")) {
				return;
			}
			this.cursor = 2;
			this.cursor = ServerHelper.writeString(this.cursor, "service");
			this.cursor = ServerHelper.writeString(this.cursor, "delete_list");
			this.cursor = ServerHelper.writeString(this.cursor, "idtable");
			this.cursor = ServerHelper.writeString(this.cursor, ListActivity.selectedItemTag);
			ServerHelper.connection.send(this.cursor, ServerHelper.buffer);
			// Both flags tell the list screens a delete was requested.
			ListActivity.pendingAction = 2;
			ListOptionsActivity.itemAction = 3;
		} else {
			ServerHelper.connection.removeListener(this);
		}
		this.finish();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		ArrayAdapter<CharSequence> arr;
		ArrayAdapter<String> folders;
		super.onCreate(savedInstanceState);
		// The button and view lookups below depend on this layout being set first.
		this.setContentView(R.layout.activity_list_def);

		btnBack = (ImageButton) this.findViewById(R.id.btn_back);
		this.btnBack.setOnClickListener(this);
		btnDelete = (Button) this.findViewById(R.id.delete);
		btnOkay = (Button) this.findViewById(R.id.okay);
		btnCancel = (Button) this.findViewById(R.id.cancel);
		this.btnDelete.setOnClickListener(this);
		this.btnOkay.setOnClickListener(this);
		this.btnCancel.setOnClickListener(this);
		itemList = (LinearLayout) this.findViewById(R.id.item_list);
		LinearLayout btnList = (LinearLayout) this.findViewById(R.id.btn_list);
		titleView = (TextView) this.findViewById(R.id.service_title);
		this.folderSpinner = (Spinner) this.findViewById(R.id.folder_list);

		// This adapter's positions line up with ListActivity.folderIds, which later code relies on
		// when mapping a selection to a folder id.
		folders = new ArrayAdapter<>(this, R.layout.spinner_item, ListActivity.folderNames);
		this.folderSpinner.setAdapter(folders);
		this.typeSpinner = (Spinner) this.findViewById(R.id.spinner1);
		arr = new ArrayAdapter<>(this, R.layout.spinner_item, getResources().getStringArray(R.array.list_disp_type_arrays));
		this.typeSpinner.setAdapter(arr);
		// Registration comes before the get_list_data request below, so the reply has a listener
		// to reach.
		ServerHelper.connection.addListener(this);

		// A non-empty selected tag means edit mode. The form is hidden until the server's reply
		// fills it.
		if (!ListActivity.selectedItemTag.equals("")) {
			EditText idList = (EditText) this.findViewById(R.id.idlist);
			idList.setText("(" + ListActivity.selectedItemTag + ")");
			this.titleView.setText("ویرایش فهرست");
			this.cursor = 2;
			this.cursor = ServerHelper.writeString(this.cursor, "service");
			this.cursor = ServerHelper.writeString(this.cursor, "get_list_data");
			this.cursor = ServerHelper.writeString(this.cursor, "idtable");
			this.cursor = ServerHelper.writeString(this.cursor, ListActivity.selectedItemTag);
			ServerHelper.connection.send(this.cursor, ServerHelper.buffer);
			this.itemList.setVisibility(View.INVISIBLE);
		} else {
			Spinner folderList = (Spinner) this.findViewById(R.id.folder_list);
			// New list: preselect the folder the user was browsing, located by its index in
			// folderIds.
			if ((!ListActivity.selectedFolderTag.equals("")) && (ListActivity.folderIds.size() > 0))
				folderList.setSelection(ListActivity.folderIds.indexOf(ListActivity.selectedFolderTag));
		}
		// Runs after every view is found and filled, so the scaling covers the finished tree.
		MainActivity.scaleLayoutTree(this, null);
		return;
	}

	@Override
	public final void onDataReceived(Packet p, int len) {
		// len must not exceed 4096, the buffer size, or System.arraycopy throws.
		System.arraycopy(p.data, 0, this.buffer, 0, len);
		this.cursor = 0;
		String service = ServerHelper.readString(this.cursor, this.buffer);
		// The cursor now points past the service name. The Runnable continues parsing from here on
		// the UI thread.
		this.cursor = BufferSteps.offsetAfter(service, 1, this.cursor);
		if (service.equals("get_list_data")) {
			// View updates must run on the UI thread, and onDataReceived is not assumed to be
			// called there.
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Reverses the INVISIBLE set in onCreate once data is available.
					itemList.setVisibility(View.VISIBLE);

					// Reply fields are read in a fixed order: title, id, folder, extra, code,
					// display type, width, height, state. Each read advances the cursor past the
					// value.
					String listTitle = ServerHelper.readString(cursor, buffer);
					cursor = BufferSteps.offsetAfter(listTitle, 1, cursor);
					((EditText) findViewById(R.id.list_title)).setText(listTitle);
					String listId = ServerHelper.readString(cursor, buffer);
					cursor = BufferSteps.offsetAfter(listId, 1, cursor);
					((EditText) findViewById(R.id.list_id)).setText(listId);
					String folder = ServerHelper.readString(cursor, buffer);
					cursor = BufferSteps.offsetAfter(folder, 1, cursor);
					Spinner spinnerFolder = (Spinner) findViewById(R.id.folder_list);
					// "0" is the same no-folder value written by the add_list request, so it
					// leaves the spinner unchanged.
					if ((!folder.equals("0")) && (ListActivity.folderIds.size() > 0))
						spinnerFolder.setSelection(ListActivity.folderIds.indexOf(folder));
					String listExtra = ServerHelper.readString(cursor, buffer);
					cursor = BufferSteps.offsetAfter(listExtra, 1, cursor);
					((EditText) findViewById(R.id.list_extra)).setText(listExtra);
					String listCode = ServerHelper.readString(cursor, buffer);
					cursor = BufferSteps.offsetAfter(listCode, 1, cursor);
					((EditText) findViewById(R.id.list_code)).setText(listCode);

					String dispType = ServerHelper.readString(cursor, buffer);
					cursor = BufferSteps.offsetAfter(dispType, 1, cursor);
					// The display type's text is handed to BufferSteps.selectPosition with
					// spinner1 rather than set as text.
					BufferSteps.selectPosition(dispType, (Spinner) findViewById(R.id.spinner1));
					String dispWidth = ServerHelper.readString(cursor, buffer);
					cursor = BufferSteps.offsetAfter(dispWidth, 1, cursor);
					((EditText) findViewById(R.id.width)).setText(dispWidth);
					String dispHeight = ServerHelper.readString(cursor, buffer);
					cursor = BufferSteps.offsetAfter(dispHeight, 1, cursor);
					((EditText) findViewById(R.id.height)).setText(dispHeight);
					String listState = ServerHelper.readString(cursor, buffer);
					cursor = BufferSteps.offsetAfter(listState, 1, cursor);
					// The state value goes to spinner2, the same spinner the add_list request
					// reads list_state from.
					BufferSteps.selectPosition(listState, (Spinner) findViewById(R.id.spinner2));
				}
			});
		}
	}
}
