/*
 * Shows a tree of TreeNodes as a flat RecyclerView list. The visible list is rebuilt by a
 * depth-first walk from the root that puts each parent before its children, lists each node with a
 * non-negative view type and descends only into expanded nodes. expand and collapse flip one
 * node's flag, rebuild the list and report the rows added or removed just after that node; the
 * bulk operations report a full change. No rows show until setRootNode is called.
 */
package app.widget.adapter;

import androidx.recyclerview.widget.RecyclerView;

import app.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class TreeRecyclerAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {
    private TreeNode rootNode;
    /**
     * The rows in display order. The list is rebuilt in place rather than replaced, so a caller
     * holding getVisibleNodes sees the new rows.
     */
    private List<TreeNode> visibleNodes;

    public TreeRecyclerAdapter() {
        this.visibleNodes = new ArrayList<>();
    }

    private int indexOfNode(TreeNode node) {
        if (visibleNodes != null)
            return visibleNodes.indexOf(node);
        return -1;
    }

    /**
     * A node with a negative view type gets no row, yet its children still appear when it is
     * expanded, so the root can be a hidden holder.
     */
    private List<TreeNode> collectVisibleNodes() {
        final List<TreeNode> nodes = new ArrayList<>();
        if (rootNode != null) {
            visitAll(new NodeVisitor() {
                @Override
                public boolean visit(TreeNode node) {
                    int viewType = node.getViewType();
                    if (viewType >= 0)
                        nodes.add(node);
                    return node.isExpanded();
                }
            });
        }
        return nodes;
    }

    private void visitNodes(TreeNode node, NodeVisitor visitor) {
        // Children are visited only when the visitor returns true, so a false return skips that
        // whole subtree.
        if (visitor.visit(node)) {
            List<TreeNode> children = node.getChildren();
            if (children != null) {
                for(int i = 0; i < children.size(); i++) {
                    visitNodes(children.get(i), visitor);
                }
            }
        }
    }

    public void collapse(TreeNode node) {
        if (node != null) {
            node.setExpanded(false);

            // The old size is kept before the rebuild because the difference is the number of rows
            // that changed.
            int oldCount = visibleNodes.size();
            visibleNodes.clear();
            visibleNodes.addAll(collectVisibleNodes());

            // The node's own row stays after a collapse, so its index after the rebuild marks
            // where its children began. Example: a node at row 2 with three visible descendants, 7
            // rows before and 4 after, reports rows 3 to 5 removed.
            int index = indexOfNode(node);
            if (index >= 0 && !CollectionUtils.isEmpty(node.getChildren())) {
                // The reported range starts just after the node and counts every row that went
                // away, grandchildren of expanded children included.
                notifyItemRangeRemoved(index + 1, oldCount - visibleNodes.size());
            } else if (oldCount != visibleNodes.size()) {
                // A node with no row of its own gives no place for the range, so all rows change.
                notifyDataSetChanged();
            }
        }
    }

    public void collapseAll() {
        if (rootNode != null) {
            visitAll(new NodeVisitor() {
                @Override
                public boolean visit(TreeNode node) {
                    node.setExpanded(false);
                    // Returning true also reaches nodes under collapsed ones, so every node is
                    // collapsed.
                    return true;
                }
            });
        }

        // refresh already sends a full change notice, and this line sends it again.
        refresh();
        notifyDataSetChanged();
    }

    public void expand(TreeNode node) {
        if (node != null) {
            node.setExpanded(true);

            int oldCount = visibleNodes.size();
            visibleNodes.clear();
            visibleNodes.addAll(collectVisibleNodes());

            // Example: a node at row 1 whose two children now show, with 4 rows before and 6
            // after, reports rows 2 and 3 inserted. Children expanded earlier bring back their own
            // rows too, and the size difference counts them.
            int index = indexOfNode(node);
            if (index >= 0 && !CollectionUtils.isEmpty(node.getChildren())) {
                notifyItemRangeInserted(index + 1, visibleNodes.size() - oldCount);
            } else if (oldCount != visibleNodes.size()) {
                notifyDataSetChanged();
            }
        }
    }

    public void expandAll() {
        visibleNodes.clear();

        if (rootNode != null) {
            // The list is filled in the same walk that sets the flags, in the same order
            // collectVisibleNodes would give.
            visitAll(new NodeVisitor() {
                @Override
                public boolean visit(TreeNode node) {
                    int viewType = node.getViewType();
                    if (viewType >= 0)
                        visibleNodes.add(node);
                    node.setExpanded(true);
                    return true;
                }
            });
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (visibleNodes != null)
            return visibleNodes.size();
        return 0;
    }

    public TreeNode getVisibleNode(int position) {
        if (visibleNodes != null && position < visibleNodes.size())
            return visibleNodes.get(position);

        return null;
    }

    public List<TreeNode> getVisibleNodes() {return visibleNodes;}

    @Override
    public int getItemViewType(int position) {
        if (visibleNodes != null && position < visibleNodes.size()) {
            TreeNode node = visibleNodes.get(position);
            return node.getViewType();
        }

        return super.getItemViewType(position);
    }

    public void setRootNode(TreeNode rootNode) {
        this.rootNode = rootNode;
        refresh();
    }

    /**
     * Passes the root even when it is null, so the visitor must handle that case; the callers in
     * this class check rootNode first.
     */
    public void visitAll(NodeVisitor visitor) {
        visitNodes(rootNode, visitor);
    }

    public void refresh() {
        visibleNodes.clear();
        visibleNodes.addAll(collectVisibleNodes());

        notifyDataSetChanged();
    }

    public static class TreeNode {
        private TreeNode parent;
        private List<TreeNode> children;
        private Object data;
        private int viewType;
        /**
         * New nodes start collapsed, so nothing below a fresh root shows until that root is
         * expanded.
         */
        private boolean expanded = false;

        public TreeNode(TreeNode parent, int viewType, Object data) {
            this.parent = parent;
            this.viewType = viewType;
            this.data = data;
        }

        public List<TreeNode> getChildren() {return children;}

        public int getViewType() {return viewType;}

        public TreeNode getParent() {return parent;}

        public Object getData() {return data;}

        public boolean isExpanded() {return expanded;}

        public boolean isLeaf() {
            return children == null || children.isEmpty();
        }

        public void setChildren(List<TreeNode> children) {this.children = children;}

        public void setExpanded(boolean expanded) {this.expanded = expanded;}
    }

    public interface NodeVisitor {
        boolean visit(TreeNode node);
    }
}
