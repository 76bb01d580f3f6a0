/*
 * A codec node that stores a kind byte, entries, raw data, label, hint, index and owner, while its
 * codec operations do nothing: transform returns its input unchanged, getNames returns null, and
 * reset and write are empty.
 */
package app.layout;

import java.util.ArrayList;

class TagNode extends Codec {
    byte kind;
    ArrayList entries;
    byte[] data;
    String label;
    String hint;
    /**
     * The index starts at -1 until some caller assigns one.
     */
    int index = -1;
    ArrayUtil2 owner;

    TagNode(byte b, ArrayUtil2 itemRef) {
        this.kind = b;
        this.owner = itemRef;
    }

    @Override // app.layout.Codec
    ParseContext transform(ParseContext transformContext, int context) {
        return transformContext;
    }

    @Override // app.layout.Codec
    void reset() {
    }

    @Override // app.layout.Codec
    byte getKind() {
        return this.kind;
    }

    @Override // app.layout.Codec
    String[] getNames(FormulaPrinter formulaComponentWriter) {
        return null;
    }

    @Override // app.layout.Codec
    void write(int row, int col, Sheet sheet) {
    }
}
