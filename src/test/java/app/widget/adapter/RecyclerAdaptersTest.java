/*
 * Checks a sectioned RecyclerView adapter and a tree adapter through a RecyclerView with a
 * LinearLayoutManager laid out at 480 by 2000, recording every notification each adapter sends.
 * Events keeps its own row count by applying each insert and remove to the count it read at
 * registration. A mismatch with getItemCount at the end therefore shows a notification that was
 * missing or wrong. Section rows are bound by delegates picked by view type. The bound text
 * records which delegate created the view, the row text and the position the adapter stored in the
 * row.
 */
package app.widget.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.widget.adapter.TreeRecyclerAdapter.TreeNode;
import app.widget.holder.ItemViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecyclerAdaptersTest {

    /** Records the adapter's notifications and applies them to a row count. */
    static class Events extends RecyclerView.AdapterDataObserver {
        final List<String> log = new ArrayList<>();
        final RecyclerView.Adapter<?> adapter;
        /**
         * rows is reset to the adapter's count on a full change and moved by count on ranges;
         * other range callbacks are not overridden.
         */
        int rows;

        /**
         * Registering in the constructor means that only notifications sent after construction are
         * logged.
         */
        Events(RecyclerView.Adapter<?> adapter) {
            this.adapter = adapter;
            rows = adapter.getItemCount();
            adapter.registerAdapterDataObserver(this);
        }

        @Override public void onChanged() { log.add("changed"); rows = adapter.getItemCount(); }
        @Override public void onItemRangeInserted(int start, int count) { log.add("+" + start + "," + count); rows += count; }
        @Override public void onItemRangeRemoved(int start, int count) { log.add("-" + start + "," + count); rows -= count; }
    }

    static class Row extends SectionRecyclerAdapter.ViewTag {
        final String text;
        /**
         * viewType and position are fields of ViewTag; the adapter fills in position, which
         * bindHolder prints.
         */
        Row(int viewType, String text) { this.viewType = viewType; this.text = text; }
    }

    /** Creates a TextView for its view type and binds "type:text@position" into it. */
    static class Delegate implements SectionRecyclerAdapter.ItemDelegate<Row> {
        final int type;
        Delegate(int type) { this.type = type; }
        @Override public View createView(Context context) { return new TextView(context); }
        /**
         * The type is stored in the view when the holder is created, so the bound text shows which
         * delegate created it even if the view is later bound for another row.
         */
        @Override public void attachHolder(ItemViewHolder holder) { holder.itemView.setTag(type); }
        @Override public void bindHolder(Context context, ItemViewHolder holder, Row row) {
            ((TextView) holder.itemView).setText(holder.itemView.getTag() + ":" + row.text + "@" + row.position);
        }
    }

    static class Rows extends SectionRecyclerAdapter<Row> {
        /**
         * Delegates for view types 0 and 7, keyed by type.
         */
        final SparseArray<ItemDelegate> delegates = new SparseArray<>();
        Rows(Context context) {
            super(context);
            delegates.put(0, new Delegate(0));
            delegates.put(7, new Delegate(7));
        }
        @Override public SparseArray<ItemDelegate> getDelegates() { return delegates; }
    }

    private RecyclerView attach(RecyclerView.Adapter<?> adapter) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        activity.setContentView(recyclerView);
        layout(recyclerView);
        return recyclerView;
    }

    private void layout(RecyclerView recyclerView) {
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 480, 2000);
    }

    private String text(RecyclerView recyclerView, int child) {
        return ((TextView) recyclerView.getChildAt(child)).getText().toString();
    }

    @Test
    public void listAdapterNotifiesChangesAndSkipsDuplicates() {
        // The activity is only built, not set up, since the adapter needs nothing more than a
        // context.
        Rows adapter = new Rows(Robolectric.buildActivity(Activity.class).get());
        Events events = new Events(adapter);
        Row a = new Row(0, "a"), b = new Row(0, "b"), c = new Row(0, "c");

        // setItems sends a full change, which is the first changed entry in the log.
        adapter.setItems(new ArrayList<>(Arrays.asList(a)));
        RecyclerView recyclerView = attach(adapter);
        adapter.add(b);
        // Adding b a second time is skipped without a notification, as is removing a a second time
        // below.
        adapter.add(b);
        // addAll sends a full change rather than a range insert.
        adapter.addAll(Arrays.asList(c));
        adapter.remove(a);
        adapter.remove(a);
        layout(recyclerView);

        assertEquals(Arrays.asList("changed", "+1,1", "changed", "-0,1"), events.log);
        assertEquals(2, recyclerView.getChildCount());
        // b moved from position 1 to 0 when a was removed, and the next layout rebinds it with its
        // new position.
        assertEquals("0:b@0", text(recyclerView, 0));
        assertEquals("0:c@1", text(recyclerView, 1));
    }

    @Test
    public void sectionDelegatesCreateAndBindRowsByViewType() {
        Rows adapter = new Rows(Robolectric.buildActivity(Activity.class).get());
        adapter.setItems(new ArrayList<>(Arrays.asList(new Row(7, "head"), new Row(0, "x"), new Row(7, "mid"))));
        RecyclerView recyclerView = attach(adapter);

        assertEquals("7:head@0", text(recyclerView, 0));
        assertEquals("0:x@1", text(recyclerView, 1));
        assertEquals("7:mid@2", text(recyclerView, 2));
        // getItemViewType reads the row's own type; position 3 lies past the three rows and yields
        // 0.
        assertEquals(7, adapter.getItemViewType(2));
        assertEquals(0, adapter.getItemViewType(3));
    }

    private static TreeNode node(TreeNode parent, int viewType) {
        // Each node gets an empty child list and joins its parent's children, so the tree takes
        // the order of the calls.
        TreeNode node = new TreeNode(parent, viewType, null);
        node.setChildren(new ArrayList<TreeNode>());
        if (parent != null) parent.getChildren().add(node);
        return node;
    }

    @Test
    public void treeExpandsAndCollapsesWithConsistentNotifications() {
        TreeNode root = node(null, 0);
        TreeNode a = node(root, 1), b = node(root, 1);
        node(a, 2); node(a, 2); node(b, 2);
        node(root, -1); // a child without a row
        TreeRecyclerAdapter<RecyclerView.ViewHolder> adapter = new TreeRecyclerAdapter<RecyclerView.ViewHolder>() {
            @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new TextView(parent.getContext())) { };
            }
            @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }
        };
        adapter.setRootNode(root);
        RecyclerView recyclerView = attach(adapter);
        // The observer is registered after attach, so the log begins with the expansions.
        Events events = new Events(adapter);

        // The root is its own row at position 0, and expanding it inserts a and b at 1; the -1
        // child adds no row.
        adapter.expand(root);
        // a sits at position 1, so its two children go in at position 2.
        adapter.expand(a);
        layout(recyclerView);
        assertEquals(5, recyclerView.getChildCount());
        // Collapsing the root removes all four rows beneath it, including a's children.
        adapter.collapse(root);
        layout(recyclerView);
        // Expanding again brings back four rows, since a kept its own expanded state.
        adapter.expand(root);

        assertEquals(Arrays.asList("+1,2", "+2,2", "-1,4", "+1,4"), events.log);
        assertEquals(5, adapter.getItemCount());
        // The count built from the notifications matches getItemCount, so the insertions and
        // removals were consistent.
        assertEquals(adapter.getItemCount(), events.rows);
        assertEquals(Arrays.asList(root, a, a.getChildren().get(0), a.getChildren().get(1), b), adapter.getVisibleNodes());
        adapter.collapseAll();
        // collapseAll leaves only the root row.
        assertEquals(1, adapter.getItemCount());

        TreeNode hidden = node(null, -1); // a root without a row
        node(hidden, 1); node(hidden, 1);
        // hidden has view type -1, so once it is expanded only its two children are rows, at
        // positions 0 and 1.
        adapter.setRootNode(hidden);
        adapter.expand(hidden);
        assertEquals(2, events.rows);
        adapter.collapse(hidden);
        // Collapsing removes those two rows and leaves none at all, as the count applied from the
        // notifications shows.
        assertEquals(0, events.rows);
    }
}
