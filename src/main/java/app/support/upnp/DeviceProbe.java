package app.support.upnp;

import j.c.d.i_2;

/**
 * Each method takes the device to inspect; the interface holds no device itself.
 */
public interface DeviceProbe {

    String getUuid(i_2 device);

    String getFriendlyName(i_2 device);

    boolean isForUrn(i_2 device, String urn);

    boolean supportsChannel(i_2 device, int channel);

    boolean supportsService(i_2 device, String serviceId);

    boolean canHandleMimeType(i_2 device, String mimeType);

    boolean matchesUdn(i_2 device, String udn);

    int getControlPort(i_2 device);

    int getHttpPort(i_2 device);

    boolean isPlayable(i_2 device);

    boolean isOnline(i_2 device);

    String getManufacturer(i_2 device);

    int getVolume(i_2 device);

    String getModelName(i_2 device);

}
