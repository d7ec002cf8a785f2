/*
 * Edits one frame node's layout and behaviour fields in a form, then sends the whole node to the
 * server or deletes it. The node comes from the static editedFrame, which the caller sets before
 * start. onCreate copies the node's fields into the form, and onClick copies the form back into
 * the same object. Save then builds an add_frame_node request and delete builds delete_frame_node,
 * both in the shared ServerHelper.buffer. Each request names FrameListActivity.frameId as the
 * frame and the node's id as idtable.
 */
package com.telvovo;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.eshragh.MainActivity;
import com.haj_ziyarat.R;

import app.ui.ServerHelper;
import base.BaseActivity;

/**
 * Editor for the node in editedFrame. It reports through FrameTreeActivity.resultState: 1 after a
 * save or delete is sent, 3 after back or cancel.
 */
public class FrameDefActivity extends BaseActivity implements View.OnClickListener
{

	public ImageButton backButton = null;
	public Button deleteButton = null;
	public Button okayButton = null;
	public Button cancelButton = null;

	/**
	 * Shared by reference with the caller. onCreate fills the form only when this is non-null.
	 */
	public static FrameTreeActivity.FrameNode editedFrame;

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();

		// Back and cancel from onClick also pass through here, so both paths set resultState to 3.
		FrameTreeActivity.resultState = 3;
		FrameDefActivity.this.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_frame_def);

		backButton = (ImageButton) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);

		deleteButton = (Button) findViewById(R.id.delete);
		okayButton = (Button) findViewById(R.id.okay);
		cancelButton = (Button) findViewById(R.id.cancel);

		deleteButton.setOnClickListener(this);
		okayButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		LinearLayout itemList = (LinearLayout) findViewById(R.id.item_list);
		LinearLayout btnList = (LinearLayout) findViewById(R.id.btn_list);
		TextView titleView = (TextView) findViewById(R.id.service_title);

		// Spinners are 0-based and stored values 1-based, so type 1 selects position 0. Form ids
		// map to the node fields of the same meaning (text_color→textColor, default_value→value,
		// service_code→serviceId, subnode_cnt→subnodeCount). onClick uses the same mapping.
		if (editedFrame != null)
		{
			((EditText) findViewById(R.id.order)).setText(editedFrame.order);
			((Spinner) findViewById(R.id.type)).setSelection(editedFrame.type - 1);
			((Spinner) findViewById(R.id.dir)).setSelection(editedFrame.dir - 1);
			((Spinner) findViewById(R.id.align)).setSelection(editedFrame.align - 1);
			((EditText) findViewById(R.id.width)).setText(editedFrame.width);
			((EditText) findViewById(R.id.height)).setText(editedFrame.height);
			((EditText) findViewById(R.id.text_color)).setText(editedFrame.textColor);
			((EditText) findViewById(R.id.text_size)).setText(editedFrame.textSize);
			((EditText) findViewById(R.id.default_value)).setText(editedFrame.value);
			((EditText) findViewById(R.id.service_code)).setText(editedFrame.serviceId);
			((EditText) findViewById(R.id.onclick)).setText(editedFrame.onclick);
			((EditText) findViewById(R.id.subnode_cnt)).setText(editedFrame.subnodeCount);
		}

		MainActivity.scaleLayoutTree(this, null);

	}

	@Override
	public void onClick(View view)
	{

		// A local offset, so each request is built from scratch in ServerHelper.buffer, which all
		// three of these screens share.
		int readOffset;
		if (view == okayButton)
		{

			String order = ((EditText) findViewById(R.id.order)).getText().toString();
			// Adding 1 turns the spinner position back into the stored 1-based value. Position 2
			// is saved and sent as 3.
			int type = 1 + ((Spinner) findViewById(R.id.type)).getSelectedItemPosition();
			int dir = 1 + ((Spinner) findViewById(R.id.dir)).getSelectedItemPosition();
			int align = 1 + ((Spinner) findViewById(R.id.align)).getSelectedItemPosition();
			String width = ((EditText) findViewById(R.id.width)).getText().toString();
			String height = ((EditText) findViewById(R.id.height)).getText().toString();
			String color = ((EditText) findViewById(R.id.text_color)).getText().toString();
			String size = ((EditText) findViewById(R.id.text_size)).getText().toString();
			String value = ((EditText) findViewById(R.id.default_value)).getText().toString();
			String service = ((EditText) findViewById(R.id.service_code)).getText().toString();
			String onclick = ((EditText) findViewById(R.id.onclick)).getText().toString();
			String extra = ((EditText) findViewById(R.id.subnode_cnt)).getText().toString();

			// Order, width, height, text color and text size are checked in that order. The first
			// empty one gets a toast, and nothing is saved, sent or closed. Default value, service
			// code, onclick and subnode count may be empty.
			if (order.equals(""))
				Toast.makeText(this, "اشکال در مقدار ردیف", Toast.LENGTH_LONG).show();

			else if (width.equals(""))
				Toast.makeText(this, "اشکال در مقدار پهنای مولفه", Toast.LENGTH_LONG).show();

			else if (height.equals(""))
				Toast.makeText(this, "اشکال در مقدار ارتفاع مولفه", Toast.LENGTH_LONG).show();

			else if (color.equals(""))
				Toast.makeText(this, "اشکال در مقدار رنگ مولفه", Toast.LENGTH_LONG).show();

			else if (size.equals(""))
				Toast.makeText(this, "اشکال در مقدار اندازه متن", Toast.LENGTH_LONG).show();

			else
			{
				// Reached only when all five required fields are filled. The node is changed
				// before the request is built, so it holds the new values whatever the server does
				// with them.
				editedFrame.order = order;
				editedFrame.type = type;
				editedFrame.dir = dir;
				editedFrame.align = align;
				editedFrame.width = width;
				editedFrame.height = height;
				editedFrame.textColor = color;
				editedFrame.textSize = size;
				editedFrame.value = value;
				editedFrame.serviceId = service;
				editedFrame.onclick = onclick;
				editedFrame.subnodeCount = extra;

				// request: service name followed by key/value string pairs
				readOffset = 2;
				// Writing starts at offset 2, and each writeString returns the offset after its
				// output. The last offset is the length handed to send.
				readOffset = ServerHelper.writeString(readOffset, "service");
				readOffset = ServerHelper.writeString(readOffset, "add_frame_node");

				readOffset = ServerHelper.writeString(readOffset, "idmember");
				readOffset = ServerHelper.writeString(readOffset, MainActivity.memberId);
				readOffset = ServerHelper.writeString(readOffset, "idframe");
				// FrameListActivity.frameId is set by FolderOptionsActivity before it opens the
				// frame tree. It is the chosen frame's tag, or empty after that screen's add
				// button.
				readOffset = ServerHelper.writeString(readOffset, FrameListActivity.frameId);

				readOffset = ServerHelper.writeString(readOffset, "idtable");
				// idtable is this node's own id, and idparent is its parentId.
				readOffset = ServerHelper.writeString(readOffset, editedFrame.id);
				readOffset = ServerHelper.writeString(readOffset, "idparent");
				readOffset = ServerHelper.writeString(readOffset, editedFrame.parentId);

				readOffset = ServerHelper.writeString(readOffset, "order");
				readOffset = ServerHelper.writeString(readOffset, order);

				readOffset = ServerHelper.writeString(readOffset, "type");
				// type, dir and align go out as decimal strings of the 1-based values.
				readOffset = ServerHelper.writeString(readOffset, type + "");
				readOffset = ServerHelper.writeString(readOffset, "dir");
				readOffset = ServerHelper.writeString(readOffset, dir + "");
				readOffset = ServerHelper.writeString(readOffset, "align");
				readOffset = ServerHelper.writeString(readOffset, align + "");

				readOffset = ServerHelper.writeString(readOffset, "width");
				readOffset = ServerHelper.writeString(readOffset, width);
				readOffset = ServerHelper.writeString(readOffset, "height");
				readOffset = ServerHelper.writeString(readOffset, height);
				readOffset = ServerHelper.writeString(readOffset, "text_color");
				readOffset = ServerHelper.writeString(readOffset, color);
				readOffset = ServerHelper.writeString(readOffset, "text_size");
				readOffset = ServerHelper.writeString(readOffset, size);
				readOffset = ServerHelper.writeString(readOffset, "value");
				readOffset = ServerHelper.writeString(readOffset, value);

				readOffset = ServerHelper.writeString(readOffset, "idservice");
				readOffset = ServerHelper.writeString(readOffset, service);
				readOffset = ServerHelper.writeString(readOffset, "onclick");
				readOffset = ServerHelper.writeString(readOffset, onclick);
				readOffset = ServerHelper.writeString(readOffset, "subnode_cnt");
				readOffset = ServerHelper.writeString(readOffset, "" + extra);

				// Set to 1 before finish(), so the value is already in place once this screen
				// closes.
				FrameTreeActivity.resultState = 1;
				ServerHelper.connection.send(readOffset, ServerHelper.buffer);
				finish();
			}
		} else if (view == backButton || view == cancelButton)
		{
			onBackPressed();
		} else if (view == deleteButton)
		{
			// The node goes with its subtree; like a save, the tree is then loaded again.
			readOffset = 2;
			readOffset = ServerHelper.writeString(readOffset, "service");
			readOffset = ServerHelper.writeString(readOffset, "delete_frame_node");
			readOffset = ServerHelper.writeString(readOffset, "idframe");
			readOffset = ServerHelper.writeString(readOffset, FrameListActivity.frameId);
			readOffset = ServerHelper.writeString(readOffset, "idtable");
			// Unlike a save, no idmember is sent. Only the frame id and the node id identify what
			// to delete.
			readOffset = ServerHelper.writeString(readOffset, editedFrame.id);
			FrameTreeActivity.resultState = 1;
			ServerHelper.connection.send(readOffset, ServerHelper.buffer);
			finish();
		} else
		{
			// Any other view is ignored, and the screen stays open.
			return;
		}
	}
}
