/*
 * Writes one value of each supported type through the static AppPreferences helpers and reads each
 * back. It also checks the keys reported to a listener registered on the shared instance. Keys
 * reach the listener with a leading underscore, and lists are stored as a size key plus one key
 * per element. Missing keys fall back to -1 for ints, the empty string for strings and the given
 * default elsewhere.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

    @Test
    public void storesAndReadsEachTypeAndNotifiesChanges() {
        List<String> changed = new ArrayList<>();
        AppPreferences.instance().registerListener((prefs, key) -> changed.add(key));

        AppPreferences.putBoolean("on", true);
        AppPreferences.putInt("count", 3);
        // Five billion lies beyond the int range, so this shows that longs are kept whole.
        AppPreferences.putLong("since", 5_000_000_000L);
        AppPreferences.putString("name", "晴天");
        AppPreferences.putIntList("ids", List.of(4, 2));
        AppPreferences.putStringList("tags", List.of("a", "b"));
        AppPreferences.putStringSet("set", Set.of("x"));

        assertTrue(AppPreferences.getBoolean("on", false));
        assertEquals(3, AppPreferences.getInt("count"));
        assertEquals(5_000_000_000L, (long) AppPreferences.getLong("since"));
        assertEquals("晴天", AppPreferences.getString("name"));
        assertEquals(List.of(4, 2), AppPreferences.getIntList("ids"));
        assertEquals(List.of("a", "b"), AppPreferences.getStringList("tags"));
        assertEquals(Set.of("x"), AppPreferences.getStringSet("set"));
        // Only a sample of keys is checked: the size key of ids and the key of element 1 of tags
        // stand for the list layout.
        assertTrue(changed.containsAll(List.of("_on", "_count", "_since", "_name", "_ids_size", "_tags_1", "_set")));

        // Missing values and an emptied list.
        assertEquals(-1, AppPreferences.getInt("missing"));
        assertEquals(7, AppPreferences.getIntWithDefault("missing", 7));
        assertEquals("", AppPreferences.getString("missing"));
        assertFalse(AppPreferences.getBoolean("missing", false));
        AppPreferences.putStringList("tags", new ArrayList<>());
        // Storing an empty list makes a later read return null rather than an empty list.
        assertNull(AppPreferences.getStringList("tags"));
    }
}
