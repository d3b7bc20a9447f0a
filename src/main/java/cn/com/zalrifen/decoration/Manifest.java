/*
 * Holds the app's custom JPUSH_MESSAGE permission name as a constant.
 */
package cn.com.zalrifen.decoration;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String JPUSH_MESSAGE = "cn.com.zalrifen.decoration.permission.JPUSH_MESSAGE";
    }
}
