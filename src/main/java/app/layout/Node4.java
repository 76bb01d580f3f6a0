package app.layout;

/**
 * A record of a type-library section that is an entry of the section (a block, a name reference,
 * a type ...): its id, its index among the entries and its flags.
 */
abstract class Node4 extends FormatRecord3 {
    /**
     * The entry's id (from its record header).
     */
    int id;

    /**
     * The entry's index among the section's entries.
     */
    int index;

    Node4(RecordInput owner) {
        super(owner);
    }
}
