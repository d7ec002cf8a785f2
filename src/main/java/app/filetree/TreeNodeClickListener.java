/*
 * Handles a tap on a tree row: it marks the node selected, then logs a leaf tap or toggles
 * expansion by inserting or removing rows in the adapter's flat list and notifying the adapter.
 */
package app.filetree;

import android.util.Log;
import android.view.View;

import java.util.LinkedList;

    public final class TreeNodeClickListener implements View.OnClickListener {

        public final TreeAdapter adapter;
        public final TreeNode node;

        public final int position;

        @Override
        public final void onClick(View view) {
            if (node != adapter.selectedNode) {
                adapter.selectedNode = node;
            } else {
                adapter.selectedNode.getClass();
            }

            // Leaves cannot expand, so only selection and logging apply.
            if (node.children.isEmpty()) {
                if (adapter.treeListener != null) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("Click on TreeNode with value ");
                    stringBuilder.append(node.value.toString());
                    Log.d("FileTreeFragment", stringBuilder.toString());
                }
                return;
            }
            boolean wasExpanded = node.expanded;
            if (wasExpanded) {
                NodeList nodes = adapter.nodes;
                final int index = nodes.items.indexOf(node);
                if (index != -1 && node.expanded) {
                    node.expanded = false;
                    // Starts with the direct children and grows as the scan below finds rows whose
                    // parent is already in it.
                    LinkedList<TreeNode> nodesToRemove = new LinkedList<>(node.children);


                    nodes.items.removeAll(node.children);

                    // Collect the deeper visible descendants below the collapsed node
                    for (int i = index + 1; i < nodes.items.size(); i++) {
                        TreeNode descendant = nodes.items.get(i);
                        // Because the set grows during the scan, nested rows follow. With rows [A,
                        // B, D, C, E], where A's children are B and C and B's child is D, removing
                        // B and C leaves [A, D, E]. D's parent B is in the set and E's parent is
                        // not, so the result is [A, E].
                        if (descendant.parent != null ? nodesToRemove.contains(descendant.parent) : false) {
                            nodesToRemove.add(descendant);
                            nodesToRemove.addAll(descendant.children);
                        }
                    }

                    nodes.items.removeAll(nodesToRemove);
                }


                if (index != -1) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                NodeList nodes = adapter.nodes;
                final int index = nodes.items.indexOf(node);

                if (index != -1 && !node.expanded) {
                    node.expanded = true;
                    // Children go right after the node, and any child that was left expanded also
                    // has its own rows restored through addExpanded.
                    nodes.items.addAll(index + 1, node.children);

                    for (TreeNode child: node.children) {
                        if (child.expanded)
                            nodes.addExpanded(child);
                    }
                }

                if (index != -1) {
                    adapter.notifyDataSetChanged();
                }
            }
            // Matches the branch above. If the node is not in the list, only this line changes the
            // flag.
            node.expanded = !wasExpanded;

            // Refreshes from the tapped row to the end, for example 7 rows when position is 3 of
            // 10.
            adapter.notifyItemRangeChanged(position, adapter.getItemCount() - position);


            if (adapter.treeListener != null) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("Click on TreeNode with value ");
                stringBuilder.append(node.value.toString());
                Log.d("FileTreeFragment", stringBuilder.toString());
            }
        }

        public TreeNodeClickListener(TreeAdapter adapter, TreeNode node, int position) {
            this.adapter = adapter;
            this.node = node;
            this.position = position;
        }
    }
