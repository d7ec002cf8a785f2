/*
 * Lets a user create, edit or delete one item of a server-side list on a form, talking to the
 * server through the shared ServerHelper connection. onCreate registers the activity as a packet
 * listener and, for a stored item, sends get_item_data. The reply fills the form, picks the folder
 * and fills the service spinner. Changing the folder sends get_service_folders, whose reply
 * replaces the service lists. The okay and delete buttons write add_item or delete_item into
 * ServerHelper.buffer, set ListOptionsActivity.itemAction, unregister and finish. Build and parse
 * steps share readOffset, so each must run to its end before the next starts.
 */
package com.telvovo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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

import java.util.ArrayList;

import network.Packet;
import network.PacketListener;

/**
 * Serves as its own click, spinner-selection and packet listener; each callback tells its source
 * apart by comparing the view or the operation name.
 */
public class ListItemDefActivity extends Activity implements PacketListener, View.OnClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Each received packet is copied here by the UI-thread runnable that parses it. A packet must
     * not exceed 8192 bytes.
     */
    public byte[] buffer = new byte[8192];
	/**
	 * Cursor for request building and reply parsing, both on the UI thread (the folder selection
	 * keeps its own).
	 */
	public int readOffset;
	public ImageButton backButton = null;
	public Button deleteButton = null;
	public Button okayButton = null;
	public Button cancelButton = null;
	public TextView serviceTitle = null;
	public LinearLayout itemList = null;
	public Spinner folderSpinner = null;
	public Spinner serviceSpinner = null;
	public Spinner orderableSpinner = null;
	
	/**
	 * Row of the stored item as read from get_item_data, capped at ListOptionsActivity.itemCount;
	 * stays 0 for a new item.
	 */
	public int itemIndex = 0;
	/**
	 * Folder position last requested or loaded, or -1 for none; onItemSelected skips the request
	 * when the folder spinner reports this same position.
	 */
	public int folderPosition = -1;
	/**
	 * Service ids in the same order as serviceTitles, so a service-spinner position indexes both
	 * lists; the okay handler reads the id at the selected position.
	 */
	public ArrayList serviceIds = new ArrayList();
    public ArrayList serviceTitles = new ArrayList();
    
    @Override
    public void onBackPressed() {
		// Unregisters before finishing so packets that arrive later are not handed to this closed
		// screen.
		ServerHelper.connection.removeListener(this);    	
    	finish();	
    }

    @Override
    public void onClick (View button) {
		// Back and cancel only unregister, then drop to the finish() at the end of the method;
		// nothing is sent.
		if (button == backButton || button == cancelButton) {
			ServerHelper.connection.removeListener(this);
		}
		else if (button == deleteButton) {
	    	// With the new-item tag "0" there is nothing to delete, and the screen stays open.
	    	if (!ListOptionsActivity.selectedTag.equals("0")) {
		        // Writing starts at offset 2, so bytes 0 and 1 of ServerHelper.buffer are not
		        // written here; each writeString returns the offset just past what it wrote, which
		        // becomes the send length.
		        readOffset = 2;
		        readOffset = ServerHelper.writeString(readOffset, "service");
		        readOffset = ServerHelper.writeString(readOffset, "delete_item");
		        readOffset = ServerHelper.writeString(readOffset, "idtable");
		        readOffset = ServerHelper.writeString(readOffset, ListOptionsActivity.selectedTag);
		        ServerHelper.connection.send(readOffset, ServerHelper.buffer);
		        // 2 marks a delete, and the okay handler sets 1 for a save, so ListOptionsActivity
		        // can tell which action closed this screen.
		        ListOptionsActivity.itemAction = 2;
	    	}
	    	else
	    		return;
		    ServerHelper.connection.removeListener(this);

		}
		else if (button == okayButton) {
	    	EditText indexEdit = (EditText)findViewById(R.id.item_index);
	    	EditText titleEdit = (EditText)findViewById(R.id.item_title);
	    	EditText idEdit = (EditText)findViewById(R.id.item_id);
	    	EditText extraEdit = (EditText)findViewById(R.id.item_extra);
	    	EditText onclickEdit = (EditText)findViewById(R.id.onclick);
	    	Spinner orderableSpinner = (Spinner)findViewById(R.id.spinner2);
	    	EditText priceEdit = (EditText)findViewById(R.id.price);
	    	EditText balanceEdit = (EditText)findViewById(R.id.balance);
	    	EditText maxOrderEdit = (EditText)findViewById(R.id.max_order);	    	
	    	EditText discountEdit = (EditText)findViewById(R.id.discount);
            Spinner alignSpinner = (Spinner) findViewById(R.id.align_spinner);
            Spinner positionSpinner = (Spinner) findViewById(R.id.position_spinner);
	    	EditText widthEdit = (EditText)findViewById(R.id.width);
	    	EditText heightEdit = (EditText)findViewById(R.id.height);	    	
	    	Spinner serviceCode = (Spinner)findViewById(R.id.spinner3);

	    	Toast toast;
			// An empty or non-numeric row leaves index at 0, which the check below rejects with a
			// toast, so parse errors and rows below 1 are handled the same way.
			int index = 0;
			try {
				index = Integer.valueOf(indexEdit.getText().toString());
			}
			catch (NumberFormatException e) {}
	    	
			if (index < 1) {
				toast = Toast.makeText(this, "اشکال در مقدار ردیف مولفه", Toast.LENGTH_LONG);
				toast.show();
				return;
			}
			// The row may be at most itemCount + 1, which appends. For a stored item (tag not "0"),
			// the row may equal itemCount only if it is the item's current row. Example: itemCount 5,
			// itemIndex 3 gives 1..4 and 6 accepted, 5 rejected.
			if (index > ListOptionsActivity.itemCount + 1  || (index != itemIndex && index == ListOptionsActivity.itemCount && !ListOptionsActivity.selectedTag.equals("0"))) {
				toast = Toast.makeText(this, "اشکال در مقدار ردیف مولفه", Toast.LENGTH_LONG);
				toast.show();
				return;
			}
	    	if (titleEdit.getText().toString().equals("")) {
				toast = Toast.makeText(this, "اشکال در مقدار عنوان مولفه", Toast.LENGTH_LONG);
				toast.show();
				return;
	    	}
	    	if (idEdit.getText().toString().equals("")) {
				toast = Toast.makeText(this, "اشکال در مقدار مشخصه مولفه", Toast.LENGTH_LONG);
				toast.show();
				return;
	    	}
	        // The request is a flat run of key and value strings in a fixed order, starting with
	        // the service name and operation; a field left blank is still sent, as an empty value.
	        readOffset = 2;
	        readOffset = ServerHelper.writeString(readOffset, "service");
	        readOffset = ServerHelper.writeString(readOffset, "add_item");
	        readOffset = ServerHelper.writeString(readOffset, "idlist");
	        readOffset = ServerHelper.writeString(readOffset, ListActivity.selectedItemTag);
	        readOffset = ServerHelper.writeString(readOffset, "idtable");
	        readOffset = ServerHelper.writeString(readOffset, ListOptionsActivity.selectedTag);
	        readOffset = ServerHelper.writeString(readOffset, "index");
	        readOffset = ServerHelper.writeString(readOffset, indexEdit.getText().toString());
	        readOffset = ServerHelper.writeString(readOffset, "item_title");
	        readOffset = ServerHelper.writeString(readOffset, titleEdit.getText().toString());
	        readOffset = ServerHelper.writeString(readOffset, "item_id");
	        readOffset = ServerHelper.writeString(readOffset, idEdit.getText().toString());
	        readOffset = ServerHelper.writeString(readOffset, "item_extra");
	        readOffset = ServerHelper.writeString(readOffset, extraEdit.getText().toString());
	        readOffset = ServerHelper.writeString(readOffset, "onclick");
	        readOffset = ServerHelper.writeString(readOffset, onclickEdit.getText().toString());
	        readOffset = ServerHelper.writeString(readOffset, "balance");
	        readOffset = ServerHelper.writeString(readOffset, balanceEdit.getText().toString());
	        readOffset = ServerHelper.writeString(readOffset, "max_order");
	        readOffset = ServerHelper.writeString(readOffset, maxOrderEdit.getText().toString());	        
	        readOffset = ServerHelper.writeString(readOffset, "service_code");
            // With no selection or no loaded services the id "-1" is sent; otherwise the position
            // picks the matching entry in serviceIds, which is only correct while that list
            // matches the spinner's adapter.
            if (serviceSpinner.getSelectedItemPosition() == -1 || serviceIds.size() <= 0)
                readOffset = ServerHelper.writeString(readOffset, "-1");
            else
                readOffset = ServerHelper.writeString(readOffset, (String) serviceIds.get(serviceSpinner.getSelectedItemPosition()));
            readOffset = ServerHelper.writeString(readOffset, "orderable");            
	        // Orderable, alignment, position and item_state go out as spinner positions written as
	        // decimal text, for example "0" for the first entry, the same numbers get_item_data
	        // passes to setSelection.
	        readOffset = ServerHelper.writeString(readOffset, orderableSpinner.getSelectedItemPosition() + "");
	        readOffset = ServerHelper.writeString(readOffset, "price");
	        readOffset = ServerHelper.writeString(readOffset, priceEdit.getText().toString());
	        readOffset = ServerHelper.writeString(readOffset, "discount");
	        readOffset = ServerHelper.writeString(readOffset, discountEdit.getText().toString());	        
            readOffset = ServerHelper.writeString(readOffset, "alignment");
            readOffset = ServerHelper.writeString(readOffset, alignSpinner.getSelectedItemPosition() + "");
            readOffset = ServerHelper.writeString(readOffset, "position");
            readOffset = ServerHelper.writeString(readOffset, positionSpinner.getSelectedItemPosition() + "");
	        readOffset = ServerHelper.writeString(readOffset, "width");
	        readOffset = ServerHelper.writeString(readOffset, widthEdit.getText().toString());
	        readOffset = ServerHelper.writeString(readOffset, "height");
	        readOffset = ServerHelper.writeString(readOffset, heightEdit.getText().toString());	        
	        readOffset = ServerHelper.writeString(readOffset, "item_state");
	        readOffset = ServerHelper.writeString(readOffset, serviceCode.getSelectedItemPosition() + "");	        
		    // Sending and unregistering in this order means no reply to add_item reaches this
		    // activity.
		    ServerHelper.connection.send(readOffset, ServerHelper.buffer);
		    ServerHelper.connection.removeListener(this);
            // 1 marks a save, whether the item is new or edited.
            ListOptionsActivity.itemAction = 1;

			try {
				// Blocks the UI thread for one second after the send and before finish(); an
				// interrupt just cuts the wait short.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
		}
		else
			return;
        // Reached only by back, cancel, a delete that was sent, or a save that passed every check;
        // any other path has already returned.
        finish();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)  {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_item_def);
        backButton = (ImageButton)findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
		deleteButton = (Button) findViewById(R.id.delete);
		okayButton = (Button) findViewById(R.id.okay);
		cancelButton = (Button) findViewById(R.id.cancel);
		deleteButton.setOnClickListener(this);
		okayButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);		
		itemList = (LinearLayout)findViewById(R.id.item_list);
        serviceTitle = (TextView) findViewById(R.id.service_title);
        orderableSpinner = (Spinner) findViewById(R.id.spinner2);
        orderableSpinner.setOnItemSelectedListener(this);

		// For list 7 the ordering fields (orderable, balance, max order, price, discount) are
		// hidden and the layout fields (alignment, position, width, height) are shown.
		if (ListOptionsActivity.listId == 7) {
            findViewById(R.id.orderable_name).setVisibility(View.GONE);
            findViewById(R.id.spinner2).setVisibility(View.GONE);
            findViewById(R.id.balance_name).setVisibility(View.GONE);
            findViewById(R.id.balance).setVisibility(View.GONE);
            findViewById(R.id.max_order_name).setVisibility(View.GONE);
            findViewById(R.id.max_order).setVisibility(View.GONE);
            findViewById(R.id.price_name).setVisibility(View.GONE);
            findViewById(R.id.price).setVisibility(View.GONE);
            findViewById(R.id.discount_name).setVisibility(View.GONE);
            findViewById(R.id.discount).setVisibility(View.GONE);
            findViewById(R.id.alignment_name).setVisibility(View.VISIBLE);
            findViewById(R.id.align_spinner).setVisibility(View.VISIBLE);
            findViewById(R.id.position_name).setVisibility(View.VISIBLE);
            findViewById(R.id.position_spinner).setVisibility(View.VISIBLE);
            findViewById(R.id.width_name).setVisibility(View.VISIBLE);
            findViewById(R.id.width).setVisibility(View.VISIBLE);
            findViewById(R.id.height_name).setVisibility(View.VISIBLE);
            findViewById(R.id.height).setVisibility(View.VISIBLE);
		}
		
        ((EditText)findViewById(R.id.iditem)).setText("(" + ListOptionsActivity.selectedTag + ")");
        // Registered before any request goes out, so the get_item_data reply sent below cannot
        // arrive before the activity is listening.
        ServerHelper.connection.addListener(this);
        folderSpinner = (Spinner) findViewById(R.id.folder_spinner);
		// Folder labels come from ListActivity.listLabels, and a position is turned back into an
		// id through ListActivity.listIds, so both lists must be in the same order.
		ArrayAdapter adapter = new ArrayAdapter(this, R.layout.spinner_item, ListActivity.listLabels);            
        folderSpinner.setAdapter(adapter);
        folderSpinner.setOnItemSelectedListener(this);
        
        // No selection listener is set on the service spinner, so the spinner-selection callback
        // only sees the folder and orderable spinners.
        serviceSpinner = (Spinner) findViewById(R.id.service_spinner);
        
        // A tag other than "0" means a stored item: the title changes and the form stays invisible
        // until get_item_data's reply fills it.
        if (!ListOptionsActivity.selectedTag.equals("0")) {
            serviceTitle.setText("ویرایش مولفه");        
	        readOffset = 2;
	        readOffset = ServerHelper.writeString(readOffset, "service");
	        readOffset = ServerHelper.writeString(readOffset, "get_item_data");
	        readOffset = ServerHelper.writeString(readOffset, "idtable");
	        readOffset = ServerHelper.writeString(readOffset, ListOptionsActivity.selectedTag);
		    ServerHelper.connection.send(readOffset, ServerHelper.buffer);
		    itemList.setVisibility(View.INVISIBLE);
        }
        else {
	    	EditText indexEdit = (EditText)findViewById(R.id.item_index);
	    	// A new item defaults to the row after the last one, for example itemCount 5 gives 6,
	    	// which the okay check accepts as an append.
	    	indexEdit.setText("" + (ListOptionsActivity.itemCount + 1));
        }
        MainActivity.scaleLayoutTree(this, null);
    }


    @Override
    protected void onDestroy() {
        // Also unregisters here, so the listener is removed even when the activity closes some
        // other way than through back, cancel, delete or okay.
        ServerHelper.connection.removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    	// Position 0 of the orderable spinner hides the balance, max order, price and discount
    	// fields, and any other position shows them; this also runs for the first selection after
    	// the adapter is set.
    	if (parent == orderableSpinner) {
    		int visible = View.VISIBLE;
    		if (position == 0)
    			visible = View.GONE;
    		findViewById(R.id.balance_name).setVisibility(visible);
    		findViewById(R.id.balance).setVisibility(visible);
    		findViewById(R.id.max_order_name).setVisibility(visible);
    		findViewById(R.id.max_order).setVisibility(visible);
    		findViewById(R.id.price_name).setVisibility(visible);
    		findViewById(R.id.price).setVisibility(visible);
    		findViewById(R.id.discount_name).setVisibility(visible);
    		findViewById(R.id.discount).setVisibility(visible);    		
    		return;
    	}
        // The request prefix is always written, but it is only sent when the folder changed. Its
        // cursor is local: get_item_data's reader selects the folder while it reads the reply.
        int readOffset = 2;
        readOffset = ServerHelper.writeString(readOffset, "service");
        readOffset = ServerHelper.writeString(readOffset, "get_service_folders");
        readOffset = ServerHelper.writeString(readOffset, "idfolder");
        int pos = folderSpinner.getSelectedItemPosition();
        // Position 0 counts as no folder. Example: folderPosition -1, choosing position 3 sends
        // listIds[3] and stores 3; choosing 3 again sends nothing until a folder reply resets
        // folderPosition.
        if (pos > 0 && pos != folderPosition) {
        	folderPosition = pos;
	        readOffset = ServerHelper.writeString(readOffset, (String)ListActivity.listIds.get(pos));
		    ServerHelper.connection.send(readOffset, ServerHelper.buffer);
        }
        else if (pos <= 0) {
        	// With no folder chosen the service spinner just moves back to its first entry, and
        	// the service lists are not cleared.
        	serviceSpinner.setSelection(0);
        }
        
    }
    @Override
    public void onNothingSelected(AdapterView<?> parent) {	}

    @Override
    public void onDataReceived(final Packet dataPacket, final int size) {
		final String operation = ServerHelper.readString(0, dataPacket.data);
    	// The first string names the operation. Each runnable copies the packet (size must not
    	// exceed the buffer length) and reads it past that name.
    	if (operation.equals("get_service_folders")) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
			        System.arraycopy(dataPacket.data, 0, buffer, 0, size);
			        readOffset = BufferSteps.offsetAfter(operation, 1, 0);
		            // A missing or non-numeric count stays 0, so both lists end up empty and the
		            // spinner gets an empty adapter.
		            int recordCount = 0;
		            String recordCountStr = ServerHelper.readString(readOffset, buffer);
		            readOffset = BufferSteps.offsetAfter(recordCountStr, 1, readOffset);
		            try {
		    			recordCount = Integer.parseInt(recordCountStr);
		            }
		    	    catch (NumberFormatException nfe) { }
		            // This reply replaces the service lists outright, and adds no "-1" entry at
		            // position 0 as the get_item_data trailer does.
		            serviceIds.clear();
		            serviceTitles.clear();
		            // Each record is an id string then a title string; the loop stops early once
		            // the cursor reaches size, so a short packet yields fewer entries than the
		            // count says.
		            for (int i = 0; i < recordCount; i++) {
		    			if (readOffset >= size)
		                    break;
		                String recordId = ServerHelper.readString(readOffset, buffer);
		                readOffset = BufferSteps.offsetAfter(recordId, 1, readOffset);
		                String recordTitle = ServerHelper.readString(readOffset, buffer);
		                readOffset = BufferSteps.offsetAfter(recordTitle, 1, readOffset);
		                serviceIds.add(recordId);
		                serviceTitles.add(recordTitle);
		            }
		            // Resetting to -1 makes the next folder selection send a request again, even
		            // for the position that was just loaded.
		            folderPosition = -1;
		            // A new adapter over serviceTitles keeps spinner positions in step with
		            // serviceIds, which were rebuilt in the same order.
		            ArrayAdapter adapter = new ArrayAdapter(ListItemDefActivity.this, R.layout.spinner_item, serviceTitles);
		            serviceSpinner.setAdapter(adapter);
				}
			});
    	}
    	if (operation.equals("get_item_data")) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					System.arraycopy(dataPacket.data, 0, buffer, 0, size);
					// Fields follow in a fixed order: row, title, id, extra, folder id, onclick,
					// orderable, balance, max order, price, discount, alignment, position, width,
					// height, state, then an optional service trailer.
					readOffset = BufferSteps.offsetAfter(operation, 1, 0);
					itemList.setVisibility(View.VISIBLE);
					String str = ServerHelper.readString(readOffset, buffer);
					readOffset = BufferSteps.offsetAfter(str, 1, readOffset);
			    	((EditText)findViewById(R.id.item_index)).setText(str);
			    	// The row must be numeric, because Integer.valueOf throws on anything else. A
			    	// row past the end is capped: server row 7 with itemCount 5 gives itemIndex 5.
			    	itemIndex = Integer.valueOf(str);
					if (itemIndex > ListOptionsActivity.itemCount)
						itemIndex = ListOptionsActivity.itemCount;	    	
					str = ServerHelper.readString(readOffset, buffer);
					readOffset = BufferSteps.offsetAfter(str, 1, readOffset);
			    	((EditText)findViewById(R.id.item_title)).setText(str);
					str = ServerHelper.readString(readOffset, buffer);
					readOffset = BufferSteps.offsetAfter(str, 1, readOffset);
			    	((EditText)findViewById(R.id.item_id)).setText(str);
					str = ServerHelper.readString(readOffset, buffer);
					readOffset = BufferSteps.offsetAfter(str, 1, readOffset);
			    	((EditText)findViewById(R.id.item_extra)).setText(str);
					str = ServerHelper.readString(readOffset, buffer);
					readOffset = BufferSteps.offsetAfter(str, 1, readOffset);
					// Storing the folder position before setSelection means the selection callback
					// that follows sees an unchanged position and sends no get_service_folders,
					// which would otherwise replace the services filled in from the trailer below.
					if (!str.equals("-1") && ListActivity.listIds.size() > 0) {
						folderPosition = ListActivity.listIds.indexOf(str);
						folderSpinner.setSelection(folderPosition);
					}
					str = ServerHelper.readString(readOffset, buffer);
					readOffset = BufferSteps.offsetAfter(str, 1, readOffset);
			    	((EditText)findViewById(R.id.onclick)).setText(str);
                    str = ServerHelper.readString(readOffset, buffer);
                    readOffset = BufferSteps.offsetAfter(str, 1, readOffset);
                    Spinner orderable = (Spinner)findViewById(R.id.spinner2);
                    // The orderable value is used directly as a spinner position, so it must be
                    // numeric and inside the spinner's range.
                    orderable.setSelection(Integer.valueOf(str));
			    	str = ServerHelper.readString(readOffset, buffer);
                    readOffset = BufferSteps.offsetAfter(str, 1, readOffset);
			    	((EditText)findViewById(R.id.balance)).setText(str);
			    	str = ServerHelper.readString(readOffset, buffer);
                    readOffset = BufferSteps.offsetAfter(str, 1, readOffset);
			    	((EditText)findViewById(R.id.max_order)).setText(str);
			    	str = ServerHelper.readString(readOffset, buffer);
                    readOffset = BufferSteps.offsetAfter(str, 1, readOffset);
			    	((EditText)findViewById(R.id.price)).setText(str);
			    	str = ServerHelper.readString(readOffset, buffer);
                    readOffset = BufferSteps.offsetAfter(str, 1, readOffset);
			    	((EditText)findViewById(R.id.discount)).setText(str);

			    	str = ServerHelper.readString(readOffset, buffer);
                    readOffset = BufferSteps.offsetAfter(str, 1, readOffset);
                    Spinner spinner = (Spinner)findViewById(R.id.align_spinner);
                    spinner.setSelection(Integer.valueOf(str));
			    	str = ServerHelper.readString(readOffset, buffer);
                    readOffset = BufferSteps.offsetAfter(str, 1, readOffset);
                    spinner = (Spinner)findViewById(R.id.position_spinner);
                    spinner.setSelection(Integer.valueOf(str));
			    	str = ServerHelper.readString(readOffset, buffer);
                    readOffset = BufferSteps.offsetAfter(str, 1, readOffset);
                    ((EditText)findViewById(R.id.width)).setText(str);
			    	str = ServerHelper.readString(readOffset, buffer);
                    readOffset = BufferSteps.offsetAfter(str, 1, readOffset);
                    ((EditText)findViewById(R.id.height)).setText(str);
			    	str = ServerHelper.readString(readOffset, buffer);
                    readOffset = BufferSteps.offsetAfter(str, 1, readOffset);
                    spinner = (Spinner)findViewById(R.id.spinner3);
                    // The last fixed field selects spinner3, the same spinner whose position the
                    // okay handler sends as item_state.
                    spinner.setSelection(Integer.valueOf(str));

                    // Optional trailer: the selected service and the services of its folder
                    if (readOffset < size) {
                        String serviceId = ServerHelper.readString(readOffset, buffer);
                        readOffset = BufferSteps.offsetAfter(serviceId, 1, readOffset);
                        int serviceCount = 0;
                        String serviceCountStr = ServerHelper.readString(readOffset, buffer);
                        readOffset = BufferSteps.offsetAfter(serviceCountStr, 1, readOffset);
                        try {
                			serviceCount = Integer.parseInt(serviceCountStr);
                        }
                	    catch (NumberFormatException nfe) { }
                        // The "-1" entry titled "----" is added ahead of the folder's services, so
                        // position 0 means no service, and saving with it selected sends
                        // service_code "-1".
                        serviceIds.add("-1");
                        serviceTitles.add("----");
                    	for (int i = 0; i < serviceCount; i++) {
                            if (readOffset >= size)
                                break;
                            String recordId = ServerHelper.readString(readOffset, buffer);
                            readOffset = BufferSteps.offsetAfter(recordId, 1, readOffset);
                            String recordTitle = ServerHelper.readString(readOffset, buffer);
                            readOffset = BufferSteps.offsetAfter(recordTitle, 1, readOffset);
                            serviceIds.add(recordId);
                            serviceTitles.add(recordTitle);
                        }
                        ArrayAdapter adapter = new ArrayAdapter(ListItemDefActivity.this, R.layout.spinner_item, serviceTitles);
                        serviceSpinner.setAdapter(adapter);
                        // Selects the reply's service by looking up its id in serviceIds, then
                        // enables the service spinner; with service id "-1" the selection is left
                        // unchanged.
                        if (!serviceId.equals("-1") && serviceIds.size() > 0) {
                            serviceSpinner.setSelection(serviceIds.indexOf(serviceId));
                            serviceSpinner.getSelectedItemPosition();
                            serviceSpinner.setEnabled(true);
                        }
                    }
				}
			});
    	}
    }
}
