package org.cybergarage.upnp;

/**
 * Stand-in for CyberLink for Java's UPnP device (org.cybergarage.upnp.Device), which is not served
 * here: only the device type (its URN) that the app reads.
 */
public class Device {

    /**
     * A plain field, null until setDeviceType; CyberLink reads it from the description XML.
     */
    private String deviceType;

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }
}
