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

    Relationship(String id, String type, String target, String targetMode) {
        this.id = id;
        this.type = type;
        this.target = target;
        this.targetMode = targetMode;
    }
}
