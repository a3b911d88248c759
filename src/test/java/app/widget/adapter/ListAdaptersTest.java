/*
 * Checks the list adapters through a real ListView laid out at 480 by 2000, tall enough that every
 * row is a child. Rows tags each row view with the adapter that built it and throws when handed a
 * recycled view built by another adapter. Any merged or sectioned adapter that lets two children
 * share a view type therefore fails on the next layout. Data-set observers count the change
 * notifications. Each test changes a child adapter and lays the list out again to see which view
 * the ListView offers for each row.
 */
package app.widget.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListAdaptersTest {

    private final Context context = Robolectric.buildActivity(Activity.class).setup().get();

    /** Text rows; a recycled view it did not create itself fails the test. */
    static class Rows extends ObjectListAdapter<String> {
        Rows(Context context, String... items) {
            super(context);
            // The items are copied into an ArrayList so that the later addAll and remove calls can
            // change the list.
            setItems(new ArrayList<>(Arrays.asList(items)));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return row(this, getItem(position), convertView, parent);
        }
    }

    /** The text row of owner; a recycled view that owner did not create fails the test. */
    static TextView row(Object owner, String text, View convertView, ViewGroup parent) {
        // The owner is compared by identity with the tag set when the view was built, so a view
        // recycled within one adapter passes.
        if (convertView != null && convertView.getTag() != owner)
            throw new AssertionError(text + " was handed another adapter's view");
        // A row handed no recycled view gets a fresh TextView.
        TextView view = convertView != null ? (TextView) convertView : new TextView(parent.getContext());
        view.setTag(owner);
        view.setText(text);
        return view;
    }

    static class Changes extends DataSetObserver {
        /**
         * Counts onChanged calls only; invalidations are not counted.
         */
        int changes;
        @Override public void onChanged() { changes++; }
    }

    private ListView show(ListAdapter adapter) {
        ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        layout(listView);
        return listView;
    }

    private void layout(ListView listView) {
        listView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        listView.layout(0, 0, 480, 2000);
    }

    private List<String> texts(ListView listView) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < listView.getChildCount(); i++)
            texts.add(((TextView) listView.getChildAt(i)).getText().toString());
        return texts;
    }

    @Test
    public void listAdaptersCountReturnItemsAndNotify() {
        Rows rows = new Rows(context, "a", "b");
        Changes changes = new Changes();
        rows.registerDataSetObserver(changes);
        ListView listView = show(rows);

        rows.addAll(Arrays.asList("c"));
        rows.remove("a");
        rows.remove("zzz");
        layout(listView);

        // addAll and the removal of a notify once each, while removing the absent zzz sends no
        // notification.
        assertEquals(2, changes.changes);
        assertEquals(Arrays.asList("b", "c"), texts(listView));
        // Position 2 lies past the two remaining items, and the adapter returns null there instead
        // of throwing.
        assertNull(rows.getItem(2));

        // A one-row adapter showing only; it keeps the rows adapter passed in, which getAdapter
        // returns.
        SingleItemAdapter<String> single = new SingleItemAdapter<String>(context, rows, 0, "only") {
            @Override public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = new TextView(context);
                view.setText(getItem(position));
                return view;
            }
        };
        assertEquals(Arrays.asList("only"), texts(show(single)));
        assertSame(rows, single.getAdapter());
    }

    @Test
    public void mergedChildrenKeepTheirOwnViewTypes() {
        Rows first = new Rows(context, "a"), second = new Rows(context, "b");
        MergeAdapter merge = new MergeAdapter(context) { };
        merge.setAdapters(new ArrayList<ListAdapter>(Arrays.asList(first, second)));
        // Setting the same two children a second time must not register them twice, and the list
        // still ends with three rows.
        merge.setAdapters(new ArrayList<ListAdapter>(Arrays.asList(first, second)));
        ListView listView = show(merge);

        // Row 1 moves from the second child to the first, which must not get the second's view.
        first.addAll(Arrays.asList("a2"));
        layout(listView);

        assertEquals(Arrays.asList("a", "a2", "b"), texts(listView));
        // Position 2 of the merged list maps to position 0 of the second child.
        assertEquals("b", merge.getItem(2));
    }

    @Test
    public void aChildPutIntoTheHeldListJoinsOnTheNextSetAdapters() {
        Rows first = new Rows(context, "a"), second = new Rows(context, "b");
        MergeAdapter merge = new MergeAdapter(context) { };
        List<ListAdapter> held = new ArrayList<>(Arrays.asList(first));
        // The list instance itself is held, so adding second to it has no effect until setAdapters
        // is called again.
        merge.setAdapters(held);
        held.add(second);
        merge.setAdapters(held);
        Changes changes = new Changes();
        merge.registerDataSetObserver(changes);
        second.addAll(Arrays.asList("c"));
        merge.clearAdapters();
        // One notification comes from the second child's addAll, forwarded through the merge, and
        // one from clearAdapters.
        assertEquals(2, changes.changes);
    }

    @Test
    public void aSingleRowWithItsOwnViewTypeMergesAfterAPlainAdapter() {
        Rows rows = new Rows(context, "a");
        SingleItemAdapter<String> banner = new SingleItemAdapter<String>(context, rows, 1, "banner") {
            @Override public View getView(int position, View convertView, ViewGroup parent) {
                // The banner uses row with itself as owner, so its view may be recycled only for
                // the banner's own type.
                return row(this, getItem(position), convertView, parent);
            }
        };
        MergeAdapter merge = new MergeAdapter(context) { };
        merge.setAdapters(new ArrayList<ListAdapter>(Arrays.asList(rows, banner)));
        ListView listView = show(merge);

        // Row 1 turns from the banner into a plain row; the banner's view is recycled by its type.
        rows.addAll(Arrays.asList("b"));
        layout(listView);

        // The banner stays last, after the plain rows, which now number two.
        assertEquals(Arrays.asList("a", "b", "banner"), texts(listView));
    }

    @Test
    public void sectionedGroupsKeepTheirOwnViewTypes() {
        Rows data = new Rows(context, "x");
        TextView footer = new TextView(context);
        footer.setText("footer");
        SectionedAdapter sectioned = new SectionedAdapter();
        // The data adapter is added as group 10 and the footer view as group 20.
        sectioned.addAdapter(10, data);
        sectioned.addView(20, footer);
        ListView listView = show(sectioned);

        // Row 1 turns from the fixed footer into a data row, which must not reuse the footer.
        data.addAll(Arrays.asList("y"));
        layout(listView);

        assertEquals(Arrays.asList("x", "y", "footer"), texts(listView));
        assertEquals(20, sectioned.getGroupForPosition(2));
        // The footer group begins at merged position 2, after the two data rows, and position 2
        // maps back to group 20.
        assertEquals(2, sectioned.getGroupOffset(20));
    }
}
