package app.layout;

/**
 * One chart group of a chart: a chart type and the series drawn with it, on the primary or the
 * secondary axes. The groups of a chart sit in its ChartGroupList.
 */
class ShapeInfo {

    /** The list the group belongs to. */
    final ChartGroupList owner;

    /** The chart type code (see ChartTypes). */
    private int type;

    private boolean secondary;

    ShapeInfo(ChartGroupList owner) {
        this.owner = owner;
    }

    ShapeInfo(ChartGroupList owner, int type, boolean secondary) {
        this.owner = owner;
        this.type = type;
        this.secondary = secondary;
    }

    int getType() {
        return this.type;
    }

    /** Switches the group to another chart type; its series stay in it. */
    void changeType(int type) {
        this.type = type;
    }

    /** Whether the group is drawn on the secondary axes. */
    boolean isSecondary() {
        return this.secondary;
    }

    void setSecondary(boolean secondary) {
        this.secondary = secondary;
    }

    /** The group's position in its chart's group list; -1 when it is not in it. */
    int getGroupIndex() {
        for (int i = 0; i < this.owner.size(); i++) {
            if (this.owner.getGroup(i) == this) {
                return i;
            }
        }
        return -1;
    }

    /** Takes over the type and the axis choice of source. */
    void copyFrom(ShapeInfo source, Object context) {
        this.type = source.type;
        this.secondary = source.secondary;
    }
}
