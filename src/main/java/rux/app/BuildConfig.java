package rux.app;

/** 
 * Automatically generated file. DO NOT MODIFY 
 */
public final class BuildConfig {
    public final static boolean DEBUG = false;
    public final static String APPLICATION_ID = "kodo.app.mymaccasreview";
    public final static String BUILD_TYPE = "release";
    public final static String FLAVOR = "mymaccasreviewNormal";
    public final static int VERSION_CODE = 190816;
    public final static String VERSION_NAME = "190816";
    public final static String FLAVOR_API = "mymaccasreview";
    public final static String SERVER_URL = "";
    public final static String BUILD_ENVIRONMENT = "RELEASE";
    public final static String FLAVOR_MODE = "normal";
}
