package unnamed;

/**
 * Where the bundled resources are found. The player opens every bundled
 * file through resolve; on this build they stay where they are packed.
 */
public final class PathHelper {
    private static PathHelper instance;

    public static PathHelper getInstance() {
        if (instance == null) {
            init();
        }
        return instance;
    }

    public static void init() {
        instance = new PathHelper();
    }

    public static String resolve(String path) {
        return path;
    }
}
