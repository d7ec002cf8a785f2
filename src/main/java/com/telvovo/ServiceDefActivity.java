/*
 * Edits one service definition through a form and exchanges string-based messages with the server
 * over the shared ServerHelper connection. onCreate sets up the spinners. When
 * ServiceListActivity.selectedServiceTag is non-empty it asks for the stored values with
 * get_service_data; otherwise it opens an empty form with the current folder preselected. Replies
 * reach onDataReceived, which picks a parser by the leading command string and runs it on the UI
 * thread, where it copies the packet into buffer and walks it with readOffset. onClick builds
 * add_service, copy_service or delete_service requests in ServerHelper.buffer, sets pending-action
 * values on other screens and finishes, removing the packet listener before each finish and again
 * in onDestroy.
 */
package com.telvovo;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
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

/**
 * Serves as click listener for its own buttons and the generated field buttons, and as packet
 * listener for the shared connection.
 */
public class ServiceDefActivity extends Activity implements PacketListener, View.OnClickListener
{
    /**
     * onClick tells these buttons apart by reference comparison, so they must be the same objects
     * that were found in onCreate.
     */
    public ImageButton backButton = null;
    public Button deleteButton = null;
    public Button okayButton = null;
    public Button cancelButton = null;
    public TextView titleView = null;

    /**
     * Replaced with a fresh instance for each button built from a get_field_list reply.
     */
    public LinearLayout.LayoutParams itemLayoutParams = null;
    public LinearLayout itemList = null;
    public LinearLayout buttonList = null;

    /**
     * Its adapter is built from ListActivity.folderNames, but a selected position is used as an
     * index into ListActivity.folderIds, so the two lists must stay parallel.
     */
    public Spinner folderSpinner = null;

    /**
     * Number of generated buttons now in itemList; the next get_field_list reply removes exactly
     * this many before adding new ones.
     */
    public int itemCount = 0;
    /**
     * Child index of the first generated button; it is used for removal before it is recomputed
     * for insertion.
     */
    public int insertIndex = 0;

    /**
     * Private copy of an incoming packet, made by the UI-thread runnable that parses it.
     */
    public byte[] buffer = new byte[4096];
    /**
     * One cursor shared by request building (offsets into ServerHelper.buffer) and reply parsing
     * (offsets into buffer); each use resets it before starting.
     */
    public int readOffset;

    @Override
    public void onClick(View view)
    {
        // The title is checked first, then the ID. Either failure shows a toast and returns,
        // leaving the screen open and the listener registered.
        if (view == okayButton)
        {
            EditText serviceTitleEdit = (EditText) findViewById(R.id.service_title);
            EditText serviceIdEdit = (EditText) findViewById(R.id.service_id);
            Spinner cachingSpinner = (Spinner) findViewById(R.id.caching);
            EditText remarkEdit = (EditText) findViewById(R.id.service_extra);
            Spinner getDataSpinner = (Spinner) findViewById(R.id.spinner1);
            Spinner serviceTypeSpinner = (Spinner) findViewById(R.id.spinner2);
            Spinner downloadSpinner = (Spinner) findViewById(R.id.download);
            EditText prerequisiteEdit = (EditText) findViewById(R.id.prerequisite);
            EditText periodDurEdit = (EditText) findViewById(R.id.period_dur);
            EditText periodCntEdit = (EditText) findViewById(R.id.period_cnt);
            EditText titleHeightEdit = (EditText) findViewById(R.id.title_height);
            EditText titleRowEdit = (EditText) findViewById(R.id.title_row);
            EditText titleColorEdit = (EditText) findViewById(R.id.title_color);
            EditText sendMsgEdit = (EditText) findViewById(R.id.send_msg);
            Spinner serviceStateSpinner = (Spinner) findViewById(R.id.spinner3);
            Spinner displayModeSpinner = (Spinner) findViewById(R.id.spinner4);

            String strServiceId = serviceIdEdit.getText().toString();
            if (BufferSteps.p(serviceTitleEdit, ""))
            {
                Toast toast = Toast.makeText(this, "اشکال در مقدار عنوان سرویس", Toast.LENGTH_LONG);
                toast.show();
                return;
            }
            else if (strServiceId.equals(""))
            {
                Toast toast = Toast.makeText(this, "اشکال در مقدار نمایه سرویس", Toast.LENGTH_LONG);
                toast.show();
                return;
            }
            else if (strServiceId.indexOf("*") != 0 && strServiceId.indexOf("#") != 0)
            {
                // Writing starts at offset 2 of ServerHelper.buffer. Each write returns the offset
                // just past what it wrote, so the calls must stay chained in this order, and the
                // message is a run of alternating key and value strings.
                readOffset = 2;
                // service module
                readOffset = ServerHelper.writeString(readOffset, "service");
                // insert service command
                readOffset = ServerHelper.writeString(readOffset, "add_service");
                // member ID
                readOffset = ServerHelper.writeString(readOffset, "idmember");
                readOffset = ServerHelper.writeString(readOffset, MainActivity.memberId);
                // table ID
                readOffset = ServerHelper.writeString(readOffset, "idtable");
                // For a new service the tag is empty, so idtable is sent with an empty value.
                readOffset = ServerHelper.writeString(readOffset, ServiceListActivity.selectedServiceTag);
                // service title
                readOffset = ServerHelper.writeString(readOffset, "service_title");
                readOffset = BufferSteps.writeText(serviceTitleEdit, readOffset);
                // service ID
                readOffset = ServerHelper.writeString(readOffset, "service_id");
                readOffset = ServerHelper.writeString(readOffset, strServiceId);
                readOffset = ServerHelper.writeString(readOffset, "idfolder");
                // getSelectedItemPosition returns -1 when nothing is selected. In that case, or
                // when there are no folder ids, the folder is sent as "0".
                if (folderSpinner.getSelectedItemPosition() != -1 && ListActivity.folderIds.size() > 0)
                    readOffset = ServerHelper.writeString(readOffset, ListActivity.folderIds.get(folderSpinner.getSelectedItemPosition()));
                else
                    readOffset = ServerHelper.writeString(readOffset, "0");
                // cache
                readOffset = ServerHelper.writeString(readOffset, "caching");
                // Spinners are written through BufferSteps.writeSelection and edit boxes through
                // BufferSteps.writeText; like writeString, each returns the next write offset.
                readOffset = BufferSteps.writeSelection(cachingSpinner, new StringBuilder(), "", readOffset);
                // service remark
                readOffset = ServerHelper.writeString(readOffset, "service_extra");
                readOffset = BufferSteps.writeText(remarkEdit, readOffset);
                // get data
                readOffset = ServerHelper.writeString(readOffset, "get_data");
                readOffset = BufferSteps.writeSelection(getDataSpinner, new StringBuilder(), "", readOffset);
                // service type
                readOffset = ServerHelper.writeString(readOffset, "service_type");
                readOffset = BufferSteps.writeSelection(serviceTypeSpinner, new StringBuilder(), "", readOffset);
                // download
                readOffset = ServerHelper.writeString(readOffset, "download");
                readOffset = BufferSteps.writeSelection(downloadSpinner, new StringBuilder(), "", readOffset);
                // prerequisite
                readOffset = ServerHelper.writeString(readOffset, "prerequisite");
                readOffset = BufferSteps.writeText(prerequisiteEdit, readOffset);
                // period duration
                readOffset = ServerHelper.writeString(readOffset, "period_dur");
                readOffset = BufferSteps.writeText(periodDurEdit, readOffset);
                // period count
                readOffset = ServerHelper.writeString(readOffset, "period_cnt");
                readOffset = BufferSteps.writeText(periodCntEdit, readOffset);
                // title height
                readOffset = ServerHelper.writeString(readOffset, "title_height");
                readOffset = BufferSteps.writeText(titleHeightEdit, readOffset);
                // title row
                readOffset = ServerHelper.writeString(readOffset, "title_row");
                readOffset = BufferSteps.writeText(titleRowEdit, readOffset);
                // title text color
                readOffset = ServerHelper.writeString(readOffset, "title_color");
                readOffset = BufferSteps.writeText(titleColorEdit, readOffset);
                // send message
                readOffset = ServerHelper.writeString(readOffset, "send_msg");
                readOffset = BufferSteps.writeText(sendMsgEdit, readOffset);
                // service state
                readOffset = ServerHelper.writeString(readOffset, "service_state");
                readOffset = BufferSteps.writeSelection(serviceStateSpinner, new StringBuilder(), "", readOffset);
                // display type
                readOffset = ServerHelper.writeString(readOffset, "disp_type");
                readOffset = BufferSteps.writeSelection(displayModeSpinner, new StringBuilder(), "", readOffset);
                // send request
                ServerHelper.connection.send(readOffset, ServerHelper.buffer);
            }
            else
            {
                // A copy needs a stored service: an empty tag shows the toast and keeps the
                // screen open.
                if (ServiceListActivity.selectedServiceTag.length() > 0)
                {
                    // The prefix is always the first character. For example "*17" gives copyPrefix "*"
                    // and otherServiceId "17".
                    readOffset = 2;
                    String copyPrefix = strServiceId.substring(0, 1);
                    String otherServiceId = strServiceId.substring(1);

                    readOffset = ServerHelper.writeString(readOffset, "service");
                    readOffset = ServerHelper.writeString(readOffset, "copy_service");
                    readOffset = ServerHelper.writeString(readOffset, "idmember");
                    readOffset = ServerHelper.writeString(readOffset, MainActivity.memberId);
                    // '*' copies the current service onto otherServiceId. '#' copies otherServiceId onto the current
                    // service.
                    if (copyPrefix.equals("*"))
                    {
                        readOffset = ServerHelper.writeString(readOffset, "src_service");
                        readOffset = ServerHelper.writeString(readOffset, ServiceListActivity.selectedServiceTag);
                        readOffset = ServerHelper.writeString(readOffset, "dst_service");
                        readOffset = ServerHelper.writeString(readOffset, otherServiceId);
                    }
                    else
                    {
                        readOffset = ServerHelper.writeString(readOffset, "src_service");
                        readOffset = ServerHelper.writeString(readOffset, otherServiceId);
                        readOffset = ServerHelper.writeString(readOffset, "dst_service");
                        readOffset = ServerHelper.writeString(readOffset, ServiceListActivity.selectedServiceTag);
                    }
                    ServerHelper.connection.send(readOffset, ServerHelper.buffer);
                }
                else
                {
                    Toast toast = Toast.makeText(this, "قبل از کپی این سرویس می بایست آن را ذخیره کنید", Toast.LENGTH_LONG);
                    toast.show();
                    return;
                }
            }
            // Reached after an add or copy request is sent. The listener is dropped first, so no
            // later reply is parsed into the closing screen.
            ServerHelper.connection.removeListener(this);
            // Add and copy both set 1 here; delete sets 2.
            ServiceListActivity.pendingAction = 1;
            // Blocks the calling thread for one second before finishing; an interrupt just ends
            // the wait early.
            try { Thread.sleep(1000L); } catch (InterruptedException e) {}
            finish();
        }
        else if (view == backButton || view == cancelButton)
        {
            // Back and cancel send nothing; they only unregister and close.
            ServerHelper.connection.removeListener(this);
            finish();
        }
        else if (view == deleteButton)
        {
            // With no stored service, delete does nothing and the screen stays open.
            if (ServiceListActivity.selectedServiceTag.equals(""))
                return;

            readOffset = 2;
            readOffset = ServerHelper.writeString(readOffset, "service");
            readOffset = ServerHelper.writeString(readOffset, "delete_service");

            // The delete request carries only idtable, without the member id that add and copy
            // send.
            readOffset = ServerHelper.writeString(readOffset, "idtable");
            readOffset = ServerHelper.writeString(readOffset, ServiceListActivity.selectedServiceTag);

            ServerHelper.connection.send(readOffset, ServerHelper.buffer);

            // Delete sets values on two screens: 3 on ServiceOptionsActivity and 2 on
            // ServiceListActivity.
            ServiceOptionsActivity.pendingAction = 3;
            ServiceListActivity.pendingAction = 2;
            ServerHelper.connection.removeListener(this);
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_def);

        backButton = (ImageButton) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        deleteButton = (Button) findViewById(R.id.delete);
        okayButton = (Button) findViewById(R.id.okay);
        cancelButton = (Button) findViewById(R.id.cancel);
        deleteButton.setOnClickListener(this);
        okayButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        itemList = (LinearLayout) findViewById(R.id.item_list);
        buttonList = (LinearLayout) findViewById(R.id.btn_list);

        titleView = (TextView) findViewById(R.id.service_title0);

        // Registers before any get_service_data request is sent below, so its reply is delivered
        // to onDataReceived.
        ServerHelper.connection.addListener(this);

        folderSpinner = (Spinner) findViewById(R.id.folder_list);
        ArrayAdapter dataAdapter = new ArrayAdapter(this, R.layout.spinner_item, ListActivity.folderNames);
        folderSpinner.setAdapter(dataAdapter);
        Spinner spinner = (Spinner) findViewById(R.id.spinner1);
        spinner.setSelection(1);

        // caching and download share the same no/yes adapter instance; spinner1 gets the yes/no
        // one.
        ArrayAdapter<String> yesNoAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, getResources().getStringArray(R.array.yesno_arrays));
        ArrayAdapter<String> noYesAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, getResources().getStringArray(R.array.noyes_arrays));
        ArrayAdapter<String> stateAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, getResources().getStringArray(R.array.state_arrays));
        ArrayAdapter<String> serviceTypeAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, getResources().getStringArray(R.array.service_type_arrays));

        spinner = (Spinner) findViewById(R.id.download);
        spinner.setAdapter(noYesAdapter);
        spinner = (Spinner) findViewById(R.id.caching);
        spinner.setAdapter(noYesAdapter);
        spinner = (Spinner) findViewById(R.id.spinner1);
        spinner.setAdapter(yesNoAdapter);
        spinner = (Spinner) findViewById(R.id.spinner2);
        spinner.setAdapter(serviceTypeAdapter);
        spinner = (Spinner) findViewById(R.id.spinner3);
        spinner.setAdapter(stateAdapter);

        if (!ServiceListActivity.selectedServiceTag.equals(""))
        {
            EditText textWidget = (EditText) findViewById(R.id.idservice);
            // The idservice box shows the tag between "(" and ")".
            textWidget.setText(android.support.v4.media.StringSteps.b("(").append(ServiceListActivity.selectedServiceTag).append(")").toString());

            titleView.setText("ویرایش سرویس");

            // Edit mode: the stored values are requested at once and filled in later by the
            // get_service_data case of onDataReceived.
            readOffset = 2;
            readOffset = ServerHelper.writeString(readOffset, "service");
            readOffset = ServerHelper.writeString(readOffset, "get_service_data");

            readOffset = ServerHelper.writeString(readOffset, "idtable");
            readOffset = ServerHelper.writeString(readOffset, ServiceListActivity.selectedServiceTag);
            ServerHelper.connection.send(readOffset, ServerHelper.buffer);
            // Kept hidden until that reply arrives and the parser makes it visible again.
            itemList.setVisibility(View.INVISIBLE);
        }
        else
        {
            spinner = (Spinner) findViewById(R.id.folder_list);
            // indexOf returns -1 when the selected folder tag is not among folderIds.
            if (!ListActivity.selectedFolderTag.equals("") && ListActivity.folderIds.size() > 0)
                spinner.setSelection(ListActivity.folderIds.indexOf(ListActivity.selectedFolderTag));
        }
        MainActivity.scaleLayoutTree(this, null);
    }

    @Override
    public final void onDataReceived(final Packet packetObject, final int dataSize)
    {
        // Runs on whatever thread the connection calls from; only the command string is read here,
        // and the rest of the parsing is deferred to the UI thread.
        final String commandStr = ServerHelper.readString(0, packetObject.data);
        Runnable runnable = null;
        // Any other command leaves runnable null, and the packet is ignored.
        switch (commandStr)
        {
        case "get_field_list":
            //########################################################
            //#### GET FIELD LIST
            //########################################################
            runnable = new Runnable()
            {
                @Override
                public void run()
                {
                    String tagStr;
                    String titleStr;
                    String tmpStr;

                    // The packet is copied into this activity's own buffer before parsing.
                    // readOffset is then moved past the command string with
                    // BufferSteps.offsetAfter, the same step used after every field read below.
                    System.arraycopy(packetObject.data, 0, buffer, 0, dataSize);
                    readOffset = BufferSteps.offsetAfter(commandStr, 1, 0);
                    // Each removal at insertIndex shifts the next old button into that slot, so
                    // removing itemCount times at one index clears the previous batch.
                    for (int tmpInt = 0; tmpInt < itemCount; ++tmpInt)
                        itemList.removeViewAt(insertIndex);

                    // item count
                    itemCount = buffer[readOffset++] & 0xFF;
                    // subtract 25dp from the display height
                    DisplayMetrics metrics = BufferSteps.metricsOf(getWindowManager().getDefaultDisplay());
                    // With a density of 2.0, ceil(25 * 2.0) = 50 pixels are taken off heightPixels
                    // before the metrics are used for scaling.
                    int titleBarPixels = (int) Math.ceil(25 * metrics.density);
                    metrics.heightPixels -= titleBarPixels;
                    // New buttons go directly before buttonList, which the inserts push downward.
                    insertIndex = itemList.indexOfChild(buttonList);
                    for (int tmpInt = 0; tmpInt < itemCount; ++tmpInt)
                    {
                        // read tag
                        tagStr = ServerHelper.readString(readOffset, buffer);
                        readOffset = BufferSteps.offsetAfter(tagStr, 1, readOffset);
                        // read item title
                        titleStr = ServerHelper.readString(readOffset, buffer);
                        readOffset = BufferSteps.offsetAfter(titleStr, 1, readOffset);
                        // read active flag
                        tmpStr = ServerHelper.readString(readOffset, buffer);
                        readOffset = BufferSteps.offsetAfter(tmpStr, 1, readOffset);

                        Button button = new Button(ServiceDefActivity.this);
                        button.setText(titleStr);
                        // An active flag of "0" selects bds00liactive; any other value selects
                        // bds00lideactive.
                        button.setBackgroundResource(tmpStr.equals("0") ? R.drawable.bds00liactive : R.drawable.bds00lideactive);
                        // A 420 by 50 base size, then rescaled by ServerHelper.scaleLayoutParams
                        // with the reduced metrics.
                        itemLayoutParams = new LinearLayout.LayoutParams(420, 50);
                        itemLayoutParams.setMargins(0, 5, 0, 0);
                        button.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        button.setTextSize(18);
                        button.setTag(tagStr);

                        ServerHelper.scaleLayoutParams(metrics, itemLayoutParams);
                        // The right padding scales 65 from a 480-wide base: a 1080-pixel-wide
                        // display gives 65 * 1080 / 480 = 146 pixels.
                        button.setPadding(0, 0, 65 * metrics.widthPixels / 480, 0);
                        itemLayoutParams.gravity = Gravity.CENTER;
                        button.setLayoutParams(itemLayoutParams);
                        // Ids start at 1, matching item order in the reply.
                        button.setId(tmpInt + 1);
                        // Their clicks reach onClick, which acts only on its four known buttons,
                        // so these buttons trigger none of its branches.
                        button.setOnClickListener(ServiceDefActivity.this);
                        // Adding at insertIndex + tmpInt keeps the server's item order.
                        itemList.addView(button, insertIndex + tmpInt);
                    }
                }
            };
            break;

        case "get_service_data":
            //########################################################
            //#### GET SERVICE DATA
            //########################################################
            runnable = new Runnable()
            {
                @Override
                public void run()
                {
                    String tmpStr;

                    // Fields are read in a fixed order, which must match the order in which the
                    // server writes them.
                    System.arraycopy(packetObject.data, 0, buffer, 0, dataSize);
                    readOffset = BufferSteps.offsetAfter(commandStr, 1, 0);
                    // Undoes the hiding done in onCreate while the request was pending.
                    itemList.setVisibility(View.VISIBLE);

                    tmpStr = ServerHelper.readString(readOffset, buffer);
                    readOffset = BufferSteps.offsetAfter(tmpStr, 1, readOffset);
                    // service title
                    EditText textWidget = (EditText) findViewById(R.id.service_title);
                    textWidget.setText(tmpStr);
                    // service ID
                    tmpStr = ServerHelper.readString(readOffset, buffer);
                    readOffset = BufferSteps.offsetAfter(tmpStr, 1, readOffset);
                    textWidget = (EditText) findViewById(R.id.service_id);
                    textWidget.setText(tmpStr);
                    // folder
                    tmpStr = ServerHelper.readString(readOffset, buffer);
                    readOffset = BufferSteps.offsetAfter(tmpStr, 1, readOffset);
                    Spinner tmpSpinner = (Spinner) findViewById(R.id.folder_list);
                    // A folder value of "0" leaves the folder spinner's current selection
                    // unchanged.
                    if (!tmpStr.equals("0") && ListActivity.folderIds.size() > 0)
                        tmpSpinner.setSelection(ListActivity.folderIds.indexOf(tmpStr));
                    // cache
                    tmpStr = ServerHelper.readString(readOffset, buffer);
                    readOffset = BufferSteps.offsetAfter(tmpStr, 1, readOffset);
                    tmpSpinner = (Spinner) findViewById(R.id.caching);
                    // Integer.parseInt throws NumberFormatException on empty or non-numeric text,
                    // which ends the runnable and leaves the later fields unfilled.
                    tmpSpinner.setSelection(Integer.parseInt(tmpStr));
                    // remark
                    tmpStr = ServerHelper.readString(readOffset, buffer);
                    readOffset = BufferSteps.offsetAfter(tmpStr, 1, readOffset);
                    textWidget = (EditText) findViewById(R.id.service_extra);
                    textWidget.setText(tmpStr);
                    // get data
                    tmpStr = ServerHelper.readString(readOffset, buffer);
                    readOffset = BufferSteps.offsetAfter(tmpStr, 1, readOffset);
                    tmpSpinner = (Spinner) findViewById(R.id.spinner1);
                    tmpSpinner.setSelection(Integer.parseInt(tmpStr));
                    // service type
                    tmpStr = ServerHelper.readString(readOffset, buffer);
                    readOffset = BufferSteps.offsetAfter(tmpStr, 1, readOffset);
                    tmpSpinner = (Spinner) findViewById(R.id.spinner2);
                    tmpSpinner.setSelection(Integer.parseInt(tmpStr));
                    // download
                    tmpStr = ServerHelper.readString(readOffset, buffer);
                    readOffset = BufferSteps.offsetAfter(tmpStr, 1, readOffset);
                    tmpSpinner = (Spinner) findViewById(R.id.download);
                    tmpSpinner.setSelection(Integer.parseInt(tmpStr));
                    // period duration
                    tmpStr = ServerHelper.readString(readOffset, buffer);
                    readOffset = BufferSteps.offsetAfter(tmpStr, 1, readOffset);
                    textWidget = (EditText) findViewById(R.id.period_dur);
                    textWidget.setText(tmpStr);
                    // period count
                    tmpStr = ServerHelper.readString(readOffset, buffer);
                    readOffset = BufferSteps.offsetAfter(tmpStr, 1, readOffset);
                    textWidget = (EditText) findViewById(R.id.period_cnt);
                    textWidget.setText(tmpStr);
                    // title height
                    tmpStr = ServerHelper.readString(readOffset, buffer);
                    readOffset = BufferSteps.offsetAfter(tmpStr, 1, readOffset);
                    textWidget = (EditText) findViewById(R.id.title_height);
                    textWidget.setText(tmpStr);
                    // title row
                    tmpStr = ServerHelper.readString(readOffset, buffer);
                    readOffset = BufferSteps.offsetAfter(tmpStr, 1, readOffset);
                    textWidget = (EditText) findViewById(R.id.title_row);
                    textWidget.setText(tmpStr);
                    // title color
                    tmpStr = ServerHelper.readString(readOffset, buffer);
                    readOffset = BufferSteps.offsetAfter(tmpStr, 1, readOffset);
                    textWidget = (EditText) findViewById(R.id.title_color);
                    textWidget.setText(tmpStr);
                    // send message
                    tmpStr = ServerHelper.readString(readOffset, buffer);
                    readOffset = BufferSteps.offsetAfter(tmpStr, 1, readOffset);
                    textWidget = (EditText) findViewById(R.id.send_msg);
                    textWidget.setText(tmpStr);
                    // service state
                    tmpStr = ServerHelper.readString(readOffset, buffer);
                    readOffset = BufferSteps.offsetAfter(tmpStr, 1, readOffset);
                    tmpSpinner = (Spinner) findViewById(R.id.spinner3);
                    tmpSpinner.setSelection(Integer.parseInt(tmpStr));
                    // display mode
                    tmpStr = ServerHelper.readString(readOffset, buffer);
                    readOffset = BufferSteps.offsetAfter(tmpStr, 1, readOffset);
                    tmpSpinner = (Spinner) findViewById(R.id.spinner4);
                    tmpSpinner.setSelection(Integer.parseInt(tmpStr));
                }
            };
            break;
        }

        // Widgets may only be touched on the UI thread, so the chosen parser is posted there.
        if (runnable != null)
            runOnUiThread(runnable);
    }

    /**
     * The system back key does the same as the back and cancel buttons.
     */
    @Override  public final void onBackPressed()
    {
        ServerHelper.connection.removeListener(this);
        finish();
    }

    @Override
    protected void onDestroy()
    {
        // Unregisters on every way the activity can end, including exits that skip onClick and
        // onBackPressed.
        ServerHelper.connection.removeListener(this);
        super.onDestroy();
    }
}
