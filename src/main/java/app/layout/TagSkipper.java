package app.layout;

/**
 * A 128-bit identifier of a chart document object (a protocol-buffer message with the low 64 bits
 * in field 1 and the high 64 bits in field 2), as the formula references and series links carry
 * it: two identifiers are equal when both halves are.
 */
class TagSkipper {

    /** The low 64 bits (field 1). */
    long lower;

    /** The high 64 bits (field 2). */
    long upper;

    /**
     * Reads one length-prefixed identifier message; unknown fields are skipped by their wire
     * type.
     */
    static TagSkipper read(TokenReader in) {
        TagSkipper id = new TagSkipper();
        in.begin();
        while (true) {
            RecordHeader2 header = in.nextHeader();
            switch (header.id) {
                case 0:
                    return id;
                case 1:
                    id.lower = in.readLong();
                    break;
                case 2:
                    id.upper = in.readLong();
                    break;
                default:
                    in.skip(header.length);
                    break;
            }
        }
    }

    /** Passes over an identifier message whose value the caller does not keep. */
    static void skip(TokenReader in) {
        read(in);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TagSkipper)) {
            return false;
        }
        TagSkipper other = (TagSkipper) obj;
        return this.lower == other.lower && this.upper == other.upper;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(this.lower) * 31 + Long.hashCode(this.upper);
    }
}
