package app.service.scene.manager;

/**
 * Registered by ServiceRegistryImpl.registerAll() under "srv_scene_manager"; nothing calls a member on it yet.
 */
public class SceneManager {
}
