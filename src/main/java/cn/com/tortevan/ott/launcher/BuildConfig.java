package cn.com.tortevan.ott.launcher;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
