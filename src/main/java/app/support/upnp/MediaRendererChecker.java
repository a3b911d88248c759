package app.support.upnp;

import j.c.d.i_2;

public class MediaRendererChecker {

    private static final String MEDIA_RENDERER_URN = "urn:schemas-upnp-org:device:MediaRenderer:1";

    /**
     * A null device is never a renderer; the URN comparison ignores case.
     */
    public static boolean isMediaRenderer(i_2 device) {
        return device != null && (MEDIA_RENDERER_URN.equalsIgnoreCase(device.C()));
    }
}
