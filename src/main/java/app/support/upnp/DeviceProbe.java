/*
 * Declares queries about a UPnP Device. These cover its identity (UUID, UDN, friendly name,
 * manufacturer, model), capability checks by URN, channel, service id and MIME type, its control
 * and HTTP ports, its volume, and whether it is playable and online.
 */
package app.support.upnp;

import org.cybergarage.upnp.Device;

public interface DeviceProbe {

    String getUuid(Device device);

    String getFriendlyName(Device device);

    boolean isForUrn(Device device, String urn);

    boolean supportsChannel(Device device, int channel);

    boolean supportsService(Device device, String serviceId);

    boolean canHandleMimeType(Device device, String mimeType);

    boolean matchesUdn(Device device, String udn);

    int getControlPort(Device device);

    int getHttpPort(Device device);

    boolean isPlayable(Device device);

    boolean isOnline(Device device);

    String getManufacturer(Device device);

    int getVolume(Device device);

    String getModelName(Device device);

}
