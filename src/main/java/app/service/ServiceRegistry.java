package app.service;

/**
 * app 内部使用的服务注册表
 *
 */
public interface ServiceRegistry {

    void unregister(String name);

    public Object get(String name);

    /**
     * Names are keys; a name already registered keeps its first service.
     */
    void register(String name, Object service);

    void release();
}
