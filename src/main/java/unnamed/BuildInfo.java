/*
 * Fixed build metadata: package ids, build type, flavor, debug flag, build time, version code and
 * name, product name and build number, all compile-time constants.
 */
package unnamed;

public final class BuildInfo {
    public static final String APPLICATION_ID = "com.digits.sdk.android";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final boolean DEBUG = false;
    public static final long BUILD_TIME = 1441137066214L;
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.8.0";
    public static final String PRODUCT_NAME = "digits";
    public static final String BUILD_NUMBER = "78";
    public static final String LIBRARY_PACKAGE = "com.digits.sdk.android";
}
