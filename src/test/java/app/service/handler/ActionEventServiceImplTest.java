/*
 * Registers two handlers with the app's event service and sends one event directly and one through
 * dispatch. Handlers are tried in the order they were added, and a handler that returns true stops
 * the event from going further. send delivers before it returns, while dispatch(true, …) arrives
 * only once the main looper runs.
 */
package app.service.handler;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActionEventServiceImplTest {

    @Test
    public void sentAndDispatchedEventsReachTheFirstHandlerThatTakesThem() {
        ActionEventService events = (ActionEventService) RuntimeEnvironment.getApplication()
                .getSystemService(ActionEventService.SERVICE_NAME);
        List<String> first = new ArrayList<>();
        List<String> second = new ArrayList<>();
        // Records every event but claims only "login": add returns true, so the result is
        // evt.equals("login").
        events.addHandler((evt, args) -> first.add(evt + args.getInt("n")) && evt.equals("login"));
        // ArrayList.add returns true, so this handler takes every event that reaches it.
        events.addHandler((evt, args) -> second.add(evt + args.getInt("n")));

        Bundle args = new Bundle();
        args.putInt("n", 1);
        events.send("login", args);
        events.dispatch(true, "logout", args);
        // So far only the sent "login" has arrived, and the first handler claimed it, so the
        // second heard nothing.
        assertEquals(Arrays.asList("login1"), first);

        // The remote event goes out as an ordered broadcast and comes back on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("login1", "logout1"), first);
        assertEquals(Arrays.asList("logout1"), second);
    }
}
