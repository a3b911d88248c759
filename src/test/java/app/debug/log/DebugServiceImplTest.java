/*
 * Checks the debug log service obtained from the application's system services. Logging is ignored
 * until the log is enabled, and each new line notifies listeners with the whole log text, newest
 * first. Only the newest eleven lines are kept, and clearing notifies listeners with empty text.
 */
package app.debug.log;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DebugServiceImplTest {

    @Test
    public void theLogKeepsTheNewestLinesNewestFirstAndNotifiesListeners() {
        DebugService debug = (DebugService) RuntimeEnvironment.getApplication()
                .getSystemService(DebugService.SERVICE_KEY);
        List<String> texts = new ArrayList<>();
        List<Boolean> enabled = new ArrayList<>();
        debug.getListeners().addListener(new DebugLogListener() {
            @Override
            public void onEnabledChanged(boolean on) {
                enabled.add(on);
            }

            @Override
            public void onLogAdded(String message) {
                texts.add(message);
            }
        });

        // This line is logged before setEnabled, so no listener hears it and texts holds only 12
        // entries below.
        debug.log("ignored while disabled");
        debug.setEnabled(true);
        StringBuilder expected = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            debug.log("line " + i);
        }
        for (int i = 11; i >= 1; i--) {
            expected.append("line ").append(i).append('\n');
        }
        assertEquals(List.of(true), enabled);
        assertEquals(12, texts.size());
        assertEquals(expected.toString(), texts.get(11));

        // Clearing notifies the listener with empty text as its thirteenth message.
        debug.clear();
        assertEquals("", texts.get(12));
    }
}
