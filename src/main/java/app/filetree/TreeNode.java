/*
 * Holds one tree node: its value, its children and the depth used to indent its row.
 */
package app.filetree;

import com.haj_ziyarat.R;

import java.util.LinkedList;

public final class TreeNode {

    public TreeNode parent;
    public LinkedList<TreeNode> children;
    public Object value;
    public String key;
    public int layoutResource;
    public int depth;
    public boolean expanded;

    public TreeNode(String value) {
        this.key = "";
        this.value = value;
        this.parent = null;
        this.children = new LinkedList<>();
        this.layoutResource = R.layout.list_item_file;
        this.depth = 0;
        this.expanded = false;
    }

    /**
     * Sets every descendant's depth to its parent's plus one, while the root keeps its own depth.
     * A root at depth 2 gives children at 3 and grandchildren at 4.
     */
    public static void updateDepths(TreeNode root) {
        if (root.children.isEmpty())
            return;

        for (TreeNode node : root.children) {
            node.depth = root.depth + 1;
            updateDepths(node);
        }
    }

}
