package core;

import android.content.Context;

import javax.net.ssl.X509TrustManager;

import app.download2.DownloadManager;
import app.util.BaseApplication;
import com.torsator.cloud.helps.MySSLSocketClient;
import net.jalvovia.client.OkHttpExecutor;

/**
 * 应用配置信息
 */
public final class AppConfig2 {

    /**
     * Compile-time constants are inlined into readers, so changing one needs those readers
     * recompiled.
     */
    public static final String BUILD_TYPE = "release";

    public static final String PACKAGE_NAME = "com.hyena.framework";

    public static final boolean DEBUG = false;

    public static final int VERSION_CODE = 1;

    public static final String VERSION_NAME = "1.0";

    private static AppConfig2 instance;

    private final DownloadManager downloadManager = new OkHttpExecutor();

    private final X509TrustManager trustManager = MySSLSocketClient.trustManager();

    public static synchronized AppConfig2 getInstance() {
        if (instance == null) {
            instance = new AppConfig2();
        }
        return instance;
    }

    /**
     * The platform's own user agent; empty where the platform sets none.
     */
    public String getUserAgent() {
        return System.getProperty("http.agent", "");
    }

    /**
     * Checks server chains against the system's trusted certificates.
     */
    public X509TrustManager getTrustManager() {
        return trustManager;
    }

    /**
     * Connect and read timeout of a request, in seconds.
     */
    public int getTimeout() {
        return 30;
    }

    public boolean isLogEnabled() {
        return DEBUG;
    }

    /**
     * The HTTP transport behind app.download2.HttpClient.
     */
    public DownloadManager getDownloadManager() {
        return downloadManager;
    }

    public Context getContext() {
        return BaseApplication.getContext();
    }

}
