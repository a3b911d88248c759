package app.service.chain;

/**
 * Registered by ServiceRegistryImpl.registerAll() under "svs_event_chain"; nothing calls a member on it yet.
 */
public class SvsEventChain {
}
