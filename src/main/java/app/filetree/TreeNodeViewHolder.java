package app.filetree;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class TreeNodeViewHolder extends RecyclerView.b0_2 {


    public int indent;

    // Indents the item view according to the node's depth in the tree
    public void bind(TreeNode node) {
        // Left padding grows by indent per level: depth 2 with an indent of 50 gives 100 pixels.
        a.setPadding(node.depth * indent, a.getPaddingTop(), a.getPaddingRight(), a.getPaddingBottom());
    }

    public TreeNodeViewHolder(View itemView) {
        super(itemView);
        indent = 50;
    }
}
