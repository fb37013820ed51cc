package bike.wheelie.driving.simulator3d;

public final class BuildConfig {
    public static final String APPLICATION_ID = "bike.wheelie.driving.simulator3d";
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 109;
    public static final String VERSION_NAME = "1.0.9";
}
