package app.filetree;

import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.telvovo.FrameTreeActivity;

import app.ui.TaskDispatcher;

import f.y;

import frametree.FrameNodeViewHolder;

import java.util.LinkedList;

/**
 * Shows the visible nodes as a flat list; each row's view type is its node's layout resource id.
 */
public final class TreeAdapter extends RecyclerView.e {

    public final TaskDispatcher provider;
    public final y nodes;

    public TreeNode selectedNode;
    public TreeListener debugNode;
    public TreeHost host;

    @Override
    public final int a() {
        int size = ((LinkedList)this.nodes.c).size();
        return size;
    }

    @Override
    public final int c(int position) {
        Object obj = ((LinkedList)nodes.c).get(position);
        // The layout id doubles as the view type, which f inflates directly.
        return ((TreeNode)obj).layoutResource;
    }

    @Override
    public final void e(RecyclerView.b0_2 holder, int position) {

        TreeNodeViewHolder viewHolder = (TreeNodeViewHolder)holder;
        TreeNode node = (TreeNode)((LinkedList)nodes.c).get(position);
        viewHolder.bind(node);
        // New listeners are made on every bind so they hold the current node and position.
        viewHolder.a.setOnClickListener(new TreeNodeClickListener(this, node, position));
        viewHolder.a.setOnLongClickListener(new TreeNodeLongClickListener(this, node));
    }

    @Override
    public final RecyclerView.b0_2 f(RecyclerView parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        this.provider.getClass();
        int layout = FrameTreeActivity.nodeLayout;
        // e casts every holder to TreeNodeViewHolder, so the holder made here must be one.
        return new FrameNodeViewHolder(itemView);
    }

    public interface TreeHost {

    }

    public interface TreeListener {

    }

    public TreeAdapter(TaskDispatcher provider) {
        this.provider = provider;
        this.nodes = new y(13);
    }

}
