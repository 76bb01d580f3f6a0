package app.core;

/**
 * One open graphics container scope: its id, its type (0 plain, 1 typed with a transform) and
 * the marks of the transform and clip saved when it opened.
 */
final class ScopeEntry {
    private final int id;
    private final int type;
    private final Index.Mark indexMark;
    private final Store.Mark storeMark;

    ScopeEntry(int id, int type, Index.Mark indexMark, Store.Mark storeMark) {
        this.id = id;
        this.type = type;
        this.indexMark = indexMark;
        this.storeMark = storeMark;
    }

    final int getId() {
        return id;
    }

    final int getType() {
        return type;
    }

    final Index.Mark getIndexMark() {
        return indexMark;
    }

    final Store.Mark getStoreMark() {
        return storeMark;
    }
}
