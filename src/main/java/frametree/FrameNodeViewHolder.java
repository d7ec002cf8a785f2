/*
 * The base class's bind runs first for the shared row setup, and then the label shows the toString
 * of the node's value.
 */
package frametree;

import android.view.View;
import android.widget.TextView;

import app.filetree.TreeNode;
import app.filetree.TreeNodeViewHolder;

import com.haj_ziyarat.R;

/**
 * Row of the frame tree (layout list_item_file): shows a node's label, such as "2.Edit", indented
 * by its depth.
 */
public class FrameNodeViewHolder extends TreeNodeViewHolder {

    public final TextView label;

    public FrameNodeViewHolder(View itemView) {
        super(itemView);
        label = (TextView) itemView.findViewById(R.id.node_label);
    }

    @Override
    public void bind(TreeNode node) {
        super.bind(node);
        // Any value type can be shown, since only its toString is used.
        label.setText(node.value.toString());
    }
}
