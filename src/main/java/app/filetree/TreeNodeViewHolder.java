package app.filetree;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class TreeNodeViewHolder extends RecyclerView.ViewHolder {


    public int indent;

    // Indents the item view according to the node's depth in the tree
    public void bind(TreeNode node) {
        // Left padding grows by indent per level: depth 2 with an indent of 50 gives 100 pixels.
        itemView.setPadding(node.depth * indent, itemView.getPaddingTop(), itemView.getPaddingRight(),
                itemView.getPaddingBottom());
    }

    public TreeNodeViewHolder(View itemView) {
        super(itemView);
        indent = 50;
    }
}
