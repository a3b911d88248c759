package app.service.network;

/**
 * Registered by ServiceRegistryImpl.registerAll() under "networkobserver_srv"; nothing calls a member on it yet.
 */
public class NetworkObserverService {
}
