/*
 * Encodes a label into a record with sid 453, sized at four bytes plus two per character, and
 * written by ByteWriter.writeString from offset 0.
 */
package app.layout;

class StringRecord8 extends BaseRecord {
    StringRecord8(FlagSet2 entry) {
        sid = 453;
        this.data = new byte[4 + 2 * entry.label.length()];
        ByteWriter.writeString(data, 0, entry.label);
    }
}
