package app.layout;

/**
 * One relationship of a package part: its id ("rId1"), its type URI, the target it points at and
 * the target mode ("External" for a target outside the package; null or empty for one inside).
 */
class Relationship {

    String id;

    String type;

    String target;

    String targetMode;

    /** Whether the target lies outside the package (target mode "External"). */
    boolean external;

    /** The target part's bytes once a loader has read them (image targets); null until then. */
    byte[] data;

    Relationship(String id, String type, String target, String targetMode) {
        this.id = id;
        this.type = type;
        this.target = target;
        this.targetMode = targetMode;
        this.external = "External".equalsIgnoreCase(targetMode);
    }
}
