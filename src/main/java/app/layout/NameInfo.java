package app.layout;

/**
 * A name as NameRecord.writeHeader writes it: its full text (a short numeric suffix after the last
 * '_' becomes the record's index) and its 32-bit code written first.
 */
class NameInfo {

    /** The name's full text. */
    String text = "";

    /** The code written at the start of the record. */
    int code;
}
