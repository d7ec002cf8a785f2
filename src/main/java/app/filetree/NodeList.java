/*
 * Keeps a flat list of displayed tree rows in step with expansion: addExpanded splices a node's
 * children in after it, depth first.
 */
package app.filetree;

import java.util.LinkedList;

/**
 * The tree adapter's list of visible rows, in display order: a node is followed by its children
 * while it is expanded.
 */
public final class NodeList {

    public final LinkedList<TreeNode> items = new LinkedList<>();

    /**
     * Puts the children of an expanded node that is in the list right after it, and those of its
     * expanded children after them in turn.
     */
    public void addExpanded(TreeNode node) {
        int index = items.indexOf(node);
        if (index == -1 || !node.expanded)
            return;
        items.addAll(index + 1, node.children);
        // The children go in as one block first, so each expanded child can then be found, and its
        // own children land between it and its next sibling.
        for (TreeNode child : node.children) {
            if (child.expanded)
                addExpanded(child);
        }
    }
}
