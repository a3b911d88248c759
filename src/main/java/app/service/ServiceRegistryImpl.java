/*
 * Name-keyed registry that creates and holds the app's shared services. registerAll builds each
 * service and stores it under its key. get looks a service up by name and returns null for unknown
 * names. unregister removes a service and calls release on it when it is Releasable. Registration
 * keeps the first object for a name, so a later register with the same key is ignored.
 */
package app.service;

import app.debug.log.DebugService;
import app.debug.log.DebugServiceImpl;
import app.download.db.DownloadDao;
import app.service.bus.BusService;
import app.service.bus.BusServiceConnection;
import app.service.chain.SvsEventChain;
import app.service.handler.ActionEventService;
import app.service.handler.ActionEventServiceImpl;
import app.service.handler.IoHandler;
import app.service.handler.IoHandlerService;
import app.service.network.NetworkObserverService;
import app.service.player.PlayerBusService;
import app.service.player.PlayerBusServiceImpl;
import app.service.scene.manager.SceneManager;
import app.webevent.DefaultWebEventRegistry;
import com.example.framework.service.navigate.Navigator;
import app.util.BaseApplication;

import java.util.HashMap;

/**
 * app 内部统一使用的服务注册表
 *
 */
public class ServiceRegistryImpl implements ServiceRegistry {

    /**
     * One entry per name; the first service registered under a name stays until unregister removes
     * it.
     */
    private HashMap<String, Object> services = new HashMap<String, Object>();

    @Override
    public void unregister(String name) {
        // A missing name yields null, which is not Releasable, so nothing is released.
        Object service = services.remove(name);
        if (service instanceof Releasable) {
            ((Releasable) service).release();
        }
    }

    @Override
    public Object get(String name) {
        return services.get(name);
    }

    @Override
    public void register(String name, Object service) {
        if (services.containsKey(name))
            return;
        services.put(name, service);
    }

    public void registerAll() {
        NetworkObserverService networkMonitor = new NetworkObserverService();
        register("networkobserver_srv", networkMonitor);

        // 注册底层服务
        BusService serviceBus = new BusServiceConnection(BaseApplication.getContext());
        register(BusService.SERVICE_KEY, serviceBus);

        // Created after serviceBus because it sends its player commands through that bus
        // connection.
        PlayerBusServiceImpl playerBus = new PlayerBusServiceImpl(BaseApplication.getContext(), serviceBus);
        register(PlayerBusService.PLAYER_BUS_NAME, playerBus);

        // Lets the bus report connect and disconnect to the player service, which only gets its
        // messenger from onConnected.
        serviceBus.addListener(playerBus);

        register("svs_event_chain", new SvsEventChain());

        register(DebugService.SERVICE_KEY, new DebugServiceImpl());

        // 注册统一IOHandler
        IoHandler ioHandler = new IoHandler(IoHandlerService.IO_HANDLER);
        register(IoHandlerService.IO_HANDLER, ioHandler);

        // A second IoHandler with its own thread, so network work and other IO are queued apart.
        ioHandler = new IoHandler(IoHandlerService.IO_HANDLER_NETWORK);
        register(IoHandlerService.IO_HANDLER_NETWORK, ioHandler);

        SceneManager sceneManager = new SceneManager();
        register("srv_scene_manager", sceneManager);

        DefaultWebEventRegistry webEventRegistry = new DefaultWebEventRegistry();
        register("web_event_srv", webEventRegistry);

        ActionEventService actionEventService = new ActionEventServiceImpl(BaseApplication.getContext());
        register(ActionEventService.SERVICE_NAME, actionEventService);

        // DownloadManager looks its store up by class: ServiceRegistry.get(DownloadDao.class).
        register(DownloadDao.class.getName(), new DownloadDao(BaseApplication.getContext()));

        // NavFragment navigates through it.
        register("navigate_svs", new Navigator());

    }

    @Override
    public void release() {

    }

}
