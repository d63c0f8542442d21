package jp.dorrevex.casual.bamboohunting;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
