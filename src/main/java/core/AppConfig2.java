package core;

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

}
