/*
 * Checks that the tag passed to TagClickListener and TagItemClickListener when they are built is
 * what getTag returns inside their callbacks, for a button click and for a list item click.
 */
package app.ui.click;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TagListenersTest {

    @Test
    public void clickListenersReceiveTheirTags() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> seen = new ArrayList<>();
        Button button = new Button(activity);
        button.setOnClickListener(new TagClickListener("share") {
            @Override
            public void onTagClick(View v) {
                // getTag returns the string given to the constructor, here "share".
                seen.add(getTag());
            }
        });
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, List.of("a", "b", "c")));
        list.setOnItemClickListener(new TagItemClickListener("menu") {
            @Override
            public void onTagItemClick(AdapterView<?> parent, View view, int position, long id) {
                seen.add(getTag() + position);
            }
        });

        button.performClick();
        // Clicks position 2 with no item view; the listener appends the position to its tag,
        // giving "menu2".
        list.performItemClick(null, 2, 2);
        assertEquals(List.of("share", "menu2"), seen);
    }
}
