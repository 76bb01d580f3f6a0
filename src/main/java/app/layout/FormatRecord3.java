package app.layout;

/**
 * A record of a type-library section: it belongs to the record list it was read into (or made
 * for) and tells its record type.
 */
abstract class FormatRecord3 {
    /**
     * The record list the record belongs to.
     */
    final RecordInput owner;

    FormatRecord3(RecordInput owner) {
        this.owner = owner;
    }

    /**
     * The record type code (7 name reference, 8 block, 9 cell flags, 13 type ...).
     */
    public abstract int getRecordType();
}
