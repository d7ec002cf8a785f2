/*
 * Shows a tree in a RecyclerView as a flat list, nodes.items, whose order is the on-screen row
 * order. Each bind attaches listeners that expand, collapse or edit nodes; they share
 * selectedNode, treeListener and host with this adapter.
 */
package app.filetree;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.TaskDispatcher;

import frametree.FrameNodeViewHolder;

public final class TreeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final TaskDispatcher provider;
    /**
     * Holds the visible rows only. The click listener inserts and removes children here, so row
     * positions shift after each toggle.
     */
    public final NodeList nodes;

    public TreeNode selectedNode;
    public TreeListener treeListener;
    public TreeHost host;

    @Override
    public final int getItemCount() {
        return nodes.items.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // The layout id doubles as the view type, which onCreateViewHolder inflates directly.
        return nodes.items.get(position).layoutResource;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        TreeNodeViewHolder viewHolder = (TreeNodeViewHolder)holder;
        TreeNode node = nodes.items.get(position);
        viewHolder.bind(node);
        // Listeners are rebuilt on every bind, so the captured position matches the row's current
        // place.
        viewHolder.itemView.setOnClickListener(new TreeNodeClickListener(this, node, position));
        viewHolder.itemView.setOnLongClickListener(new TreeNodeLongClickListener(this, node));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        // Throws NullPointerException here when the adapter was built with a null provider.
        this.provider.getClass();
        // onBindViewHolder casts every holder to TreeNodeViewHolder, so the holder made here must
        // be one.
        return new FrameNodeViewHolder(itemView);
    }

    public interface TreeHost {

    }

    public interface TreeListener {

    }

    public TreeAdapter(TaskDispatcher provider) {
        this.provider = provider;
        this.nodes = new NodeList();
    }

}
