/*
 * Process-wide holder for the ServiceRegistry: getInstance lazily creates the single locator, and
 * the registry stays null until setRegistry is called.
 */
package app.service;

public class ServiceLocator {

    private static ServiceLocator instance;

    private ServiceRegistry registry = null;

    private ServiceLocator() {
    }

    public static ServiceLocator getInstance() {
        if (instance == null) {
            instance = new ServiceLocator();
        }
        return instance;
    }

    public ServiceRegistry getRegistry() {
        return registry;
    }

    public void setRegistry(ServiceRegistry registry) {
        this.registry = registry;
    }

}
