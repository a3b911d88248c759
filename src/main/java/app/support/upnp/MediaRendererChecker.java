/*
 * Static test for whether a UPnP device is a version-1 MediaRenderer.
 */
package app.support.upnp;

import org.cybergarage.upnp.Device;

public class MediaRendererChecker {

    private static final String MEDIA_RENDERER_URN = "urn:schemas-upnp-org:device:MediaRenderer:1";

    public static boolean isMediaRenderer(Device device) {
        // A null device gives false; the type must match the URN exactly apart from letter case.
        return device != null && (MEDIA_RENDERER_URN.equalsIgnoreCase(device.getDeviceType()));
    }
}
