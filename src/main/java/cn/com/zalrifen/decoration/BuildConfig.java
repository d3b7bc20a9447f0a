package cn.com.zalrifen.decoration;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
