package app.layout2;

/**
 * The link writer of the MOBI exporter: a "filepos=" link with the absolute byte offset of the
 * anchor in ten digits, so the placeholder and the final link have the same length.
 */
final class ElementImpl extends Element2 {
    private int id;

    ElementImpl(int id) {
        this.id = id;
    }

    private static String formatFilePos(long offset) {
        return "filepos=" + String.format("%010d", offset);
    }

    @Override
    protected final String getLink() {
        return formatFilePos((long) getLength() + getIndex());
    }

    @Override
    protected final String getDefaultLink() {
        return getStartLink();
    }

    /**
     * The placeholder carries the writer's id, so each writer's links can be told apart.
     */
    @Override
    final String getStartLink() {
        return formatFilePos(this.id);
    }
}
