/*
 * Opens the frame editor for a long-pressed tree row and hands it either the node's stored frame
 * or a new default frame.
 */
package app.filetree;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.telvovo.FrameDefActivity;
import com.telvovo.FrameListActivity;
import com.telvovo.FrameTreeActivity;

    public final class TreeNodeLongClickListener implements View.OnLongClickListener {


    public final TreeAdapter adapter;
    public final TreeNode node;


    @Override
        public final boolean onLongClick(View view) {

            TreeAdapter.TreeHost host = adapter.host;
            if (host != null) {
                // The host must be a FrameTreeActivity, or this cast throws ClassCastException.
                FrameTreeActivity activity = (FrameTreeActivity) host;
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("LongClick on TreeNode with value ");
                stringBuilder.append(node.value.toString());
                Log.d("FileTreeFragment", stringBuilder.toString());
                // With FrameListActivity.frameId empty, a long toast is shown and the editor is
                // not opened.
                if (FrameListActivity.frameId.equals("")){
                    Toast.makeText(activity, "قبل از ورود به این بخش قاب فعلی را ذخیره کنید", Toast.LENGTH_LONG).show();
                }else {
                    Intent openLayoutFrameConfig = new Intent(activity, FrameDefActivity.class);
                    FrameTreeActivity.FrameNode selectedNode;
                    // A node with no entry under its key gets a fresh frame with fixed id, parent,
                    // order, size and text defaults.
                    if (activity.nodesById.containsKey(node.key)) {
                         selectedNode = (FrameTreeActivity.FrameNode) activity.nodesById.get(node.key);
                    } else {
                         selectedNode = new FrameTreeActivity.FrameNode();
                        selectedNode.id = "0";
                        selectedNode.parentId = "0";
                        selectedNode.order = "1";
                        selectedNode.width = "650";
                        selectedNode.height = "180";
                        selectedNode.textColor = "#000000";
                        selectedNode.textSize = "14";
                    }
                    // The frame reaches the editor through this static field, not through the
                    // intent, so it must be set before the activity starts.
                    FrameDefActivity.editedFrame = selectedNode;
                    openLayoutFrameConfig.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    // Request code 1 comes back to the host with the editor's result.
                    activity.startActivityForResult(openLayoutFrameConfig, 1);

                }

            }
            // Returning true consumes the long press, so the row's click listener does not also
            // fire.
            return true;
        }

        public TreeNodeLongClickListener(TreeAdapter adapter, TreeNode node) {
            this.adapter = adapter;
            this.node = node;
        }
    }
