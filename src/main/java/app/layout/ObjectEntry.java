package app.layout;

/**
 * The entry an object record writes (ObjectRecord, sid 168): the object's id and whether it is
 * hidden (0 and false until a writer sets them). ObjectRecord's own name for it, ItemInfo, is ScoreLayoutBuilder's list style.
 */
class ObjectEntry {

    private int id;

    private boolean hidden;

    int getId() {
        return this.id;
    }

    boolean isHidden() {
        return this.hidden;
    }
}
