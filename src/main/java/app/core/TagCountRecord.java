/*
 * Reads a short tag and then an int count, in that order, from a MetafileReader.
 */
package app.core;

final class TagCountRecord {
    private short tag;
    private int count;

    final int getCount() {
        return count;
    }

    final void read(final MetafileReader input) {
        tag = input.readShort();
        count = input.readInt();
    }

    public final short getTag() {
        return tag;
    }

}
