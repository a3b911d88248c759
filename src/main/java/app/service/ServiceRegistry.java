package app.service;

/**
 * app 内部使用的服务注册表
 *
 */
public interface ServiceRegistry {

    /**
     * The registry set on ServiceLocator, null until one is set.
     */
    static ServiceRegistry getInstance() {
        return ServiceLocator.getInstance().getRegistry();
    }

    /**
     * Looks a service up by its class; it is registered under the class name.
     */
    default <T> T get(Class<T> type) {
        return type.cast(get(type.getName()));
    }

    void unregister(String name);

    public Object get(String name);

    /**
     * Names are keys; a name already registered keeps its first service.
     */
    void register(String name, Object service);

    void release();
}
