/*
 * Checks the app's service registry. Services registered at start are returned through
 * getSystemService on both the Application and an activity, as the same instance, and names the
 * registry does not hold fall through to the platform. A standalone registry shows that a second
 * register under the same name is ignored and that unregister releases the service it removes.
 */
package app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import app.service.player.PlayerBusService;
import ui.base.BaseActivity;

@RunWith(RobolectricTestRunner.class)
public class ServiceRegistryImplTest {

    @Test
    public void servicesRegisteredAtStartAreFoundFromTheApplicationAndAnActivity() {
        Application app = RuntimeEnvironment.getApplication();
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).create().get();

        Object playerBus = app.getSystemService(PlayerBusService.PLAYER_BUS_NAME);
        assertTrue(playerBus instanceof PlayerBusService);
        assertSame(playerBus, activity.getSystemService(PlayerBusService.PLAYER_BUS_NAME));
        // The activity's getServiceByName and the application's getSystemService return the same
        // instance.
        assertSame(app.getSystemService("srv_scene_manager"), activity.getServiceByName("srv_scene_manager"));
        // Names the registry doesn't hold still reach the platform.
        assertTrue(activity.getSystemService(Context.NOTIFICATION_SERVICE) instanceof NotificationManager);
    }

    @Test
    public void registerKeepsTheFirstServiceAndUnregisterReleasesIt() {
        ServiceRegistryImpl registry = new ServiceRegistryImpl();
        AtomicInteger released = new AtomicInteger();
        // The lambda implements Releasable, so every release call bumps the counter.
        Releasable first = released::incrementAndGet;

        registry.register("svc", first);
        // A second register under a name already taken leaves the first service in place.
        registry.register("svc", "second");
        assertSame(first, registry.get("svc"));

        registry.unregister("svc");
        // unregister called release exactly once, and the name then maps to nothing.
        assertEquals(1, released.get());
        assertNull(registry.get("svc"));
    }
}
