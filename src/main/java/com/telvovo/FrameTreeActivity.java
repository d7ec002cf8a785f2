/*
 * Loads, shows and submits one frame built from a tree of nodes. onCreate fills the folder spinner
 * from FrameListActivity.folderNames, asks for the frame's data when FrameListActivity.frameId is
 * set, and shows a placeholder root in a RecyclerView driven by TreeAdapter. onDataReceived copies
 * each reply into buffer and, on the UI thread, reads the title, folder id and a node count. It
 * then parses node records into FrameNode objects kept in nodesById and links their TreeNode items
 * by parentId under one root. Results reach FrameListActivity through its static frameAction, and
 * requests are written into ServerHelper's shared buffer.
 */
package com.telvovo;

import android.content.Intent;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivity;
import app.filetree.NodeList;
import app.filetree.TreeAdapter;
import app.filetree.TreeNode;
import network.Packet;
import network.PacketListener;
import app.ui.ServerHelper;
import app.ui.TaskDispatcher;

import com.eshragh.MainActivity;
import com.haj_ziyarat.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Edits a single frame. A non-empty FrameListActivity.frameId loads that frame's node tree with
 * "get_frame_data". Okay sends the title and folder as "add_frame", delete a saved frame as "delete_frame".
 */
public class FrameTreeActivity extends BaseActivity implements TreeAdapter.TreeListener, TreeAdapter.TreeHost, PacketListener, View.OnClickListener {

    /**
     * Shared across instances; onBackPressed sets it to 3, and onActivityResult reloads the frame
     * only when it is 1 and the request code is 1.
     */
    public static int resultState;
    /**
     * Root handed to treeAdapter; each parse replaces it with the node whose parentId is "0".
     */
    public TreeNode rootItem;
    public ImageButton btnBack = null;
    public Button btnDelete = null;
    public Button btnOkay = null;
    public Button btnCancel = null;
    public Spinner folderSpinner = null;
    public TextView titleView = null;
    public LinearLayout itemList = null;
    /**
     * Maps node id to its FrameNode; a parent must be entered here before its children are parsed,
     * and for a repeated id the first record stays.
     */
    public HashMap nodesById;
    public TreeAdapter treeAdapter;
    /**
     * Starts at 4096 bytes and grows only when a reply is larger.
     */
    public byte[] buffer;
    /**
     * Read position in buffer while parsing a reply, and the write length while building a
     * request.
     */
    public int readPos;

    /**
     * One parsed node record: every string field starts empty and every int field 0 until the
     * reply fills it; item is the TreeNode shown for it.
     */
    public static final class FrameNode {
        public String textSize;
        public int align;
        public String subnodeCount;
        public String textColor;
        public String id;
        public TreeNode item;
        public int type;
        public String onclick;
        public String order;
        public String serviceId;
        public String parentId;
        public int dir;
        public String value;
        public String height;
        public String width;

        public FrameNode() {
            item = null;
            id = "";
            parentId = "";
            order = "";
            type = 0;
            dir = 0;
            align = 0;
            width = "";
            height = "";
            textColor = "";
            textSize = "";
            value = "";
            serviceId = "";
            onclick = "";
            subnodeCount = "";
        }
    }

    public FrameTreeActivity() {
        rootItem = null;
        nodesById = new HashMap();
        buffer = new byte[4096];
    }

    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_frame_tree);
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        btnDelete = (Button) findViewById(R.id.delete);
        btnOkay = (Button) findViewById(R.id.okay);
        btnCancel = (Button) findViewById(R.id.cancel);
        btnDelete.setOnClickListener(this);
        btnOkay.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        itemList = (LinearLayout) findViewById(R.id.item_list);
        LinearLayout llButtonList = (LinearLayout) findViewById(R.id.btn_list);
        titleView = (TextView) findViewById(R.id.service_title);
        // Registers on the shared connection so replies reach onDataReceived; this screen does not
        // call connect itself.
        ServerHelper.connection.addListener(this);
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.files_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setNestedScrollingEnabled(false);
        TaskDispatcher taskDispatcher = new TaskDispatcher(0);
        treeAdapter = new TreeAdapter(taskDispatcher);
        mRecyclerView.setAdapter(treeAdapter);
        treeAdapter.treeListener = this;
        treeAdapter.host = this;
        folderSpinner = (Spinner) findViewById(R.id.folder_list);
        // Uses the same list object as FrameListActivity, so spinner position p matches folderIds
        // index p, with position 0 the "----" placeholder.
        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.spinner_item, FrameListActivity.folderNames);
        folderSpinner.setAdapter(adapter);
        // A non-empty frameId means an existing frame is being edited. The item list is hidden
        // until the reply makes it visible again.
        if (!FrameListActivity.frameId.equals("")) {
            ((EditText) findViewById(R.id.idframe)).setText(android.support.v4.media.StringSteps.b("(").append(FrameListActivity.frameId).append(')').toString());
            // Sets the heading text used when an existing frame is open.
            titleView.setText("ویرایش قاب");
            // Same request layout as the list request: strings written from offset 2 of
            // ServerHelper.buffer, with idtable carrying the frame id.
            readPos = 2;
            readPos = ServerHelper.writeString(readPos, "service");
            readPos = ServerHelper.writeString(readPos, "get_frame_data");
            readPos = ServerHelper.writeString(readPos, "idtable");
            readPos = ServerHelper.writeString(readPos, FrameListActivity.frameId);
            ServerHelper.connection.send(readPos, ServerHelper.buffer);
            itemList.setVisibility(View.INVISIBLE);
        }
        // Placeholder root shown until data arrives. A reply with no root node shows it again.
        rootItem = new TreeNode("1.Box");
        // The adapter's list is replaced by this single root; the rest of the tree hangs off its
        // children.
        ArrayList tmpNodes = new ArrayList();
        tmpNodes.add(rootItem);
        NodeList nodeList = treeAdapter.nodes;
        nodeList.items.clear();
        nodeList.items.addAll(tmpNodes);
        treeAdapter.notifyDataSetChanged();
        MainActivity.scaleLayoutTree(this, null);
    }

    @Override
    public final void onDataReceived(final Packet packet, int bytes) {
        // Reallocates with 10 spare bytes only when the reply exceeds the buffer: a 5000-byte
        // reply gives 5010 bytes, while 4096 or fewer reuse the first allocation.
        if (buffer == null || buffer.length < bytes) {
            buffer = new byte[(bytes + 10)];
        }
        System.arraycopy(packet.data, 0, buffer, 0, bytes);
        readPos = 0;
        // the first string of a reply names the service it answers
        String idService = ServerHelper.readString(0, buffer);
        readPos = BufferSteps.offsetAfter(idService, 1, readPos);
        if (idService.equals("get_frame_data")) {
            // Parsing runs inside the Runnable, so readPos must still point just past the service
            // name when it starts.
            runOnUiThread(new Runnable() {
                public void run() {
                    String str = "";
                    // Shows the list that onCreate hid while waiting.
                    itemList.setVisibility(View.VISIBLE);
                    byte[] titleBytes = buffer;
                    // The first two fields after the service name are the frame title and its
                    // folder id.
                    String field = ServerHelper.readString(readPos, titleBytes);
                    readPos = BufferSteps.offsetAfter(field, 1, readPos);
                    ((EditText) findViewById(R.id.frame_title)).setText(field);
                    byte[] folderBytes = buffer;
                    field = ServerHelper.readString(readPos, folderBytes);
                    readPos = BufferSteps.offsetAfter(field, 1, readPos);
                    Spinner folderSpinner = (Spinner) findViewById(R.id.folder_list);
                    // Folder id "0" or an empty folder list leaves the spinner as it is; otherwise
                    // the spinner moves to the id's index in folderIds, which is also its position
                    // in folderNames.
                    if (!(field.equals("0") || FrameListActivity.folderIds.size() <= 0)) {
                        folderSpinner.setSelection(FrameListActivity.folderIds.indexOf(field));
                    }
                    // Clears the previous parse so a reload does not mix old and new nodes; if no
                    // record has parentId "0", this fresh placeholder root stays.
                    nodesById.clear();
                    rootItem = new TreeNode("1.Box");
                    // The count is one byte read as signed: 5 gives five records, while a byte
                    // above 127 becomes negative and no record is read.
                    int nodeCount = buffer[readPos];
                    readPos++;
                    int i = 0;
                    while (i < nodeCount) {
                        String value;
                        // Node fields arrive in a fixed order: id, parentId, order, type, dir,
                        // align, width, height, textColor, textSize, value, one unused field,
                        // serviceId, onclick, subnodeCount. This order must match the reply exactly.
                        FrameNode node = new FrameNode();
                        byte[] nodeBytes = buffer;
                        value = ServerHelper.readString(readPos, nodeBytes);
                        readPos = BufferSteps.offsetAfter(value, 1, readPos);
                        node.id = value;
                        nodeBytes = buffer;
                        value = ServerHelper.readString(readPos, nodeBytes);
                        readPos = BufferSteps.offsetAfter(value, 1, readPos);
                        node.parentId = value;
                        nodeBytes = buffer;
                        value = ServerHelper.readString(readPos, nodeBytes);
                        readPos = BufferSteps.offsetAfter(value, 1, readPos);
                        node.order = value;
                        byte[] moreBytes = buffer;
                        String typeStr = ServerHelper.readString(readPos, moreBytes);
                        readPos = BufferSteps.offsetAfter(typeStr, 1, readPos);
                        // A non-numeric type throws NumberFormatException on the UI thread. An
                        // unlisted type number is shown as the raw number.
                        node.type = Integer.parseInt(typeStr);
                        switch (node.type) {
                            default:
                                str = typeStr;
                                break;
                            case 1:
                                str = "Box";
                                break;
                            case 2:
                                str = "Text";
                                break;
                            case 3:
                                str = "Edit";
                                break;
                            case 4:
                                str = "Button";
                                break;
                            case 5:
                                str = "Image";
                                break;
                        }
                        // The label is order + "." + type name. Order "2" with type 3 gives
                        // "2.Edit".
                        value = new StringBuilder(String.valueOf(value)).append(".").append(str).toString();
                        node.item = new TreeNode(value);
                        TreeNode treeNodeItem = node.item;
                        // The TreeNode key is the node id, linking the shown item back to its
                        // FrameNode in nodesById.
                        treeNodeItem.key = node.id;
                        // A repeated id does not overwrite the map entry, but its TreeNode is
                        // still placed in the tree below.
                        if (!nodesById.containsKey(treeNodeItem.key)) {
                            nodesById.put(node.id, node);
                        }
                        // parentId "0" marks the root; a later record with "0" replaces an earlier
                        // root.
                        if (node.parentId.equals("0")) {
                            FrameTreeActivity.this.rootItem = node.item;
                        } else {
                            // The parent is found only if its record came earlier; otherwise the
                            // node is linked to nothing and stays out of the shown tree, though
                            // its remaining fields are still read.
                            FrameNode parentNode = (FrameNode) nodesById.get(node.parentId);
                            if (parentNode != null && parentNode.item != null) {
                                TreeNode tmpNodeParent = parentNode.item;
                                TreeNode tmpNode = node.item;
                                tmpNode.parent = tmpNodeParent;
                                tmpNode.depth = tmpNodeParent.depth + 1;
                                tmpNodeParent.children.add(tmpNode);
                                TreeNode.updateDepths(tmpNode);
                            }
                        }
                        // The remaining fields are read after linking; dir and align must be
                        // numeric like type, or parseInt throws.
                        nodeBytes = buffer;
                        value = ServerHelper.readString(readPos, nodeBytes);
                        readPos = BufferSteps.offsetAfter(value, 1, readPos);
                        node.dir = Integer.parseInt(value);
                        moreBytes = buffer;
                        value = ServerHelper.readString(readPos, moreBytes);
                        readPos = BufferSteps.offsetAfter(value, 1, readPos);
                        node.align = Integer.parseInt(value);
                        nodeBytes = buffer;
                        value = ServerHelper.readString(readPos, nodeBytes);
                        readPos = BufferSteps.offsetAfter(value, 1, readPos);
                        node.width = value;
                        moreBytes = buffer;
                        value = ServerHelper.readString(readPos, moreBytes);
                        readPos = BufferSteps.offsetAfter(value, 1, readPos);
                        node.height = value;
                        nodeBytes = buffer;
                        value = ServerHelper.readString(readPos, nodeBytes);
                        readPos = BufferSteps.offsetAfter(value, 1, readPos);
                        node.textColor = value;
                        moreBytes = buffer;
                        value = ServerHelper.readString(readPos, moreBytes);
                        readPos = BufferSteps.offsetAfter(value, 1, readPos);
                        node.textSize = value;
                        nodeBytes = buffer;
                        value = ServerHelper.readString(readPos, nodeBytes);
                        readPos = BufferSteps.offsetAfter(value, 1, readPos);
                        node.value = value;
                        // this field is read but not kept
                        byte[] skipBytes = buffer;
                        value = ServerHelper.readString(readPos, skipBytes);
                        readPos = BufferSteps.offsetAfter(value, 1, readPos);
                        skipBytes = buffer;
                        value = ServerHelper.readString(readPos, skipBytes);
                        readPos = BufferSteps.offsetAfter(value, 1, readPos);
                        node.serviceId = value;
                        nodeBytes = buffer;
                        value = ServerHelper.readString(readPos, nodeBytes);
                        readPos = BufferSteps.offsetAfter(value, 1, readPos);
                        node.onclick = value;
                        nodeBytes = buffer;
                        value = ServerHelper.readString(readPos, nodeBytes);
                        readPos = BufferSteps.offsetAfter(value, 1, readPos);
                        node.subnodeCount = value;
                        i++;
                    }
                    // Only the root goes into the adapter's list; with no records the fresh
                    // placeholder is shown.
                    ArrayList tmpNodes = new ArrayList();
                    tmpNodes.add(rootItem);
                    NodeList nodeList = treeAdapter.nodes;
                    nodeList.items.clear();
                    nodeList.items.addAll(tmpNodes);
                    treeAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Asks for this frame's data again; the reply goes through onDataReceived like the first load
     * and replaces the tree.
     */
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultState == 1) {
            readPos = 2;
            readPos = ServerHelper.writeString(readPos, "service");
            readPos = ServerHelper.writeString(readPos, "get_frame_data");
            readPos = ServerHelper.writeString(readPos, "idtable");
            readPos = ServerHelper.writeString(readPos, FrameListActivity.frameId);
            ServerHelper.connection.send(readPos, ServerHelper.buffer);
        }
    }

    /**
     * Sets resultState after the base handling, then calls finish; FrameListActivity.frameAction
     * is left unchanged.
     */
    public final void onBackPressed() {
        super.onBackPressed();
        resultState = 3;
        finish();
    }

    /**
     * Back and Cancel take the same path.
     */
    public void onClick(View v) {
        if (v == btnBack || v == btnCancel) {
            onBackPressed();
            return;
        }
        // A saved frame is deleted with its nodes; like a save, the folder's list is then sent again.
        if (v == btnDelete && !FrameListActivity.frameId.equals("")) {
            // Only a saved frame (frameId non-empty) is deleted; on a new frame Delete falls
            // through and does nothing, since it is not btnOkay.
            int msgLen = 2;
            msgLen = ServerHelper.writeString(msgLen, "service");
            msgLen = ServerHelper.writeString(msgLen, "delete_frame");
            msgLen = ServerHelper.writeString(msgLen, "idmember");
            msgLen = ServerHelper.writeString(msgLen, MainActivity.memberId);
            msgLen = ServerHelper.writeString(msgLen, "idtable");
            msgLen = ServerHelper.writeString(msgLen, FrameListActivity.frameId);
            ServerHelper.connection.send(msgLen, ServerHelper.buffer);
            ServerHelper.disconnect(this);
            FrameListActivity.frameAction = 1;
            finish();
            return;
        }
        if (v == btnOkay) {
            String msg;
            String title = ((EditText) findViewById(R.id.frame_title)).getText().toString();
            int folderPos = folderSpinner.getSelectedItemPosition();
            // Checks run in order and the first failure picks the toast text: an empty title
            // first, then a folder position below 1, which covers the "----" placeholder at 0 and
            // -1 for no selection.
            if (title.equals("")) {
                msg = "اشکال در مقدار عنوان قاب";
            } else if (folderPos < 1) {
                msg = "اشکال در مقدار پوشه";
            } else {
                int msgLen = 2;
                msgLen = ServerHelper.writeString(msgLen, "service");
                msgLen = ServerHelper.writeString(msgLen, "add_frame");
                msgLen = ServerHelper.writeString(msgLen, "idmember");
                msgLen = ServerHelper.writeString(msgLen, MainActivity.memberId);
                msgLen = ServerHelper.writeString(msgLen, "idtable");
                // For a new frame frameId is empty, so an empty idtable value is sent.
                msgLen = ServerHelper.writeString(msgLen, FrameListActivity.frameId);
                msgLen = ServerHelper.writeString(msgLen, "frame_title");
                msgLen = ServerHelper.writeString(msgLen, title);
                msgLen = ServerHelper.writeString(msgLen, "idfolder");
                // The folder id comes from folderIds at the spinner position; position 2 sends the
                // id of the second folder in the list reply.
                if (folderSpinner.getSelectedItemPosition() != -1 && FrameListActivity.folderIds.size() > 0) {
                    msgLen = ServerHelper.writeString(msgLen, (String) FrameListActivity.folderIds.get(folderPos));
                }
                // Send, disconnect and frameAction = 1 follow the same order as the delete path,
                // so FrameListActivity asks for its list again.
                ServerHelper.connection.send(msgLen, ServerHelper.buffer);
                ServerHelper.disconnect(this);
                FrameListActivity.frameAction = 1;
                finish();
                return;
            }
            // Reached only when a check failed; the screen stays open for correction.
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }
}
