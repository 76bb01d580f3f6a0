package app.layout;

/**
 * A reference from one archived object of a chart document to another (a protocol-buffer message
 * whose field 1 is the identifier of the object referred to): the readers look the object up by
 * id among the document's archive segments.
 */
class FormulaRecord {

    /** The identifier of the object referred to. */
    int id;

    /**
     * Reads a reference message. Field 1 is the identifier (a repeated field keeps the last
     * value); other fields are skipped by wire type, and a message without field 1 gives id 0.
     */
    static FormulaRecord read(TokenReader r) {
        FormulaRecord ref = new FormulaRecord();
        r.begin();
        while (true) {
            RecordHeader2 h = r.nextHeader();
            if (h.id == 0) {
                break;
            }
            if (h.id == 1) {
                ref.id = r.readInt();
            } else {
                r.skip(h.length);
            }
        }
        return ref;
    }
}
