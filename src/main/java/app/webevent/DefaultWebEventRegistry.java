package app.webevent;

/**
 * Registered by ServiceRegistryImpl.registerAll() under "web_event_srv"; nothing calls a member on it yet.
 */
public class DefaultWebEventRegistry {
}
