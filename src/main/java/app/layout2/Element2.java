package app.layout2;

/**
 * A link target writer of the e-book exporters. While the HTML is built, the writer's name (its
 * start link, which has the same length as the final link) stands in the href of each link it
 * serves. Once the text is cut into chunks, the chunk that holds the anchor gives the position
 * (the chunk number), the length (the byte offset of the chunk in the text) and the index (the
 * byte offset of the anchor in the chunk); rewrite then puts the final link in place of the name.
 */
abstract class Element2 {
    private int position = -1;
    private int length;
    private int index;

    /** The chunk number; -1 until an anchor was found. */
    final int getPosition() {
        return position;
    }

    final void setPosition(int value) {
        position = value;
    }

    /** The byte offset of the chunk that holds the anchor. */
    final int getLength() {
        return length;
    }

    final void setLength(int value) {
        length = value;
    }

    /** The byte offset of the anchor within its chunk. */
    final int getIndex() {
        return index;
    }

    final void setIndex(int value) {
        index = value;
    }

    /** The file id of the final link: the chunk number. */
    protected final int getFileId() {
        return position;
    }

    /** The offset of the final link: the anchor's offset within its chunk. */
    protected final int getOffset() {
        return index;
    }

    /** The text put into the links while the targets are not known yet. */
    final String getName() {
        return getStartLink();
    }

    /**
     * Replaces every occurrence of the name in output with the final link, or with the default
     * link when no anchor was found for this writer.
     */
    final String rewrite(String output) {
        String link = position >= 0 ? getLink() : getDefaultLink();
        return output.replace(getName(), link);
    }

    /** The link to the anchor once its position is known. */
    protected abstract String getLink();

    /** The link used when no anchor was found. */
    protected abstract String getDefaultLink();

    /** The placeholder link, unique to this writer. */
    abstract String getStartLink();
}
