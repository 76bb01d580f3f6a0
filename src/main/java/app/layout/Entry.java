package app.layout;

/**
 * One command of a custom geometry path (Handle): its type (0 close, 1 move to, 2 line to, 3 arc
 * to, 4 quadratic Bezier to, 5 cubic Bezier to) and its points (x, y pairs; a coordinate is a
 * number or the name of a guide; an arc's points are its radii and its start and swing angles).
 */
class Entry {

    private final int type;
    private final TimelineItemList values = new TimelineItemList();

    Entry(int type) {
        this.type = type;
    }

    int getType() {
        return this.type;
    }

    TimelineItemList getValues() {
        return this.values;
    }

    /** Appends copies of other's points to this command's points and returns this command. */
    Entry copyFrom(Entry other) {
        for (int i = 0; i < other.values.getCount(); i++) {
            Pair pair = new Pair();
            pair.copyFrom(other.values.get(i));
            this.values.addItem(pair);
        }
        return this;
    }
}
