package app.layout;

/** The paths of a drawing object's custom geometry (StrokePaint.getEntries), in drawing order. */
class PathList extends AbstractItemList {

    @Override
    public Handle get(int index) {
        return (Handle) this.items.get(index);
    }

    void add(Handle path) {
        this.items.add(path);
    }
}
