package MelnoRen.Activity;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "MelnoRen.Activity";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "2026.1.8";
    public static final int VERSION_CODE = 96;
}
