package app.layout;

/**
 * What an object header record writes (ObjectHeaderRecord, sid 513): four option flags, stored as
 * bits 1, 2, 4 and 8 of the record's first byte, and an optional text (no flags and no text until
 * a writer sets them). ObjectHeaderRecord's own name for it, ByteUtils, is the byte helper class.
 */
class ObjectHeaderInfo {

    private int flags;

    private String text;

    String getText() {
        return this.text;
    }

    boolean hasFlag1() {
        return (this.flags & 1) != 0;
    }

    boolean hasFlag2() {
        return (this.flags & 2) != 0;
    }

    boolean hasFlag4() {
        return (this.flags & 4) != 0;
    }

    boolean hasFlag8() {
        return (this.flags & 8) != 0;
    }
}
