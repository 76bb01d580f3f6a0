package app.layout;

/**
 * The password information of a protected workbook, sheet or link as the file stores it: the
 * name (the hash algorithm, or the name the protected region goes by), two byte blocks (head: the
 * hash value; tail: the salt), and length (the spin count, or the id of the record the blocks
 * belong to). A region without head holds no password.
 * <p>
 * The legacy checksum is collected byte by byte into data (append, size).
 */
class Region2 {

    /** The name: hash algorithm or region name; null when none is set. */
    String name;

    /** First byte block: the hash value; null when no password is stored. */
    byte[] head;

    /** Second byte block: the salt. */
    byte[] tail;

    /** The spin count or record id stored before the blocks. */
    int length;

    /** The checksum bytes collected by append. */
    byte[] data = new byte[0];

    private int count;

    Region2() {
    }

    /** Sets the number stored before the blocks (length). */
    void setPrefixLength(int length) {
        this.length = length;
    }

    /** Appends one checksum byte (the low 8 bits of b) to data. */
    void append(int b) {
        if (this.count == this.data.length) {
            byte[] grown = new byte[Math.max(8, this.data.length * 2)];
            System.arraycopy(this.data, 0, grown, 0, this.count);
            this.data = grown;
        }
        this.data[this.count++] = (byte) b;
    }

    /** Number of checksum bytes appended. */
    int size() {
        return this.count;
    }

    /** Whether a password is stored (head is set). */
    boolean hasPassword() {
        return this.head != null;
    }
}
