/*
 * Checks that isMediaRenderer accepts only a device whose type is the MediaRenderer type, and
 * returns false for a media server or a null device.
 */
package app.support.upnp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.cybergarage.upnp.Device;
import org.junit.Test;

public class MediaRendererCheckerTest {

    @Test
    public void onlyADeviceOfTheMediaRendererTypeIsARenderer() {
        Device device = new Device();
        // The uppercase "URN" prefix still matches, so the type comparison ignores case.
        device.setDeviceType("URN:schemas-upnp-org:device:MediaRenderer:1");
        assertTrue(MediaRendererChecker.isMediaRenderer(device));

        device.setDeviceType("urn:schemas-upnp-org:device:MediaServer:1");
        assertFalse(MediaRendererChecker.isMediaRenderer(device));
        assertFalse(MediaRendererChecker.isMediaRenderer(null));
    }
}
