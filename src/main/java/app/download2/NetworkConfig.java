/*
 * Holds one lazily created NetworkConfig whose NetworkHandler starts as a DefaultNetworkHandler
 * and can be replaced through setNetworkHandler.
 */
package app.download2;

/**
 * 网络配置
 */
public class NetworkConfig {
	private static NetworkConfig instance;

	public static NetworkConfig getInstance() {
		if (instance == null) {
			instance = new NetworkConfig();
		}
		return instance;
	}

	private NetworkHandler networkHandler = new DefaultNetworkHandler();

	private NetworkConfig() {
	}

	public NetworkHandler getNetworkHandler() {
		return networkHandler;
	}

	public void setNetworkHandler(NetworkHandler networkHandler) {
		this.networkHandler = networkHandler;
	}

}
