/*
 * Keeps a named text piece whose extra payload is held either as raw bytes (data2) or as a parsed
 * StyleRecord3 (table), and converts between the two lazily. getTable parses the bytes on first
 * use and getBytes serializes the table on first use. getVersion and getFlags read from the table
 * when it exists, else from the raw bytes.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class BinaryRecord extends TextPiece {
    byte[] data2;
    StyleRecord3 table;
    
    private BinaryRecord() {
    }
    
    BinaryRecord(final String text) {
        this.name = text;
    }
    
    /**
     * A byte[] payload is stored raw. Anything else, null included, is cast to StyleRecord3, so
     * any other type throws ClassCastException.
     */
    BinaryRecord(final String text, final byte[] data, final Object o) {
        this.name = text;
        if (o instanceof byte[]) {
            this.data2 = (byte[])o;
        }
        else {
            this.table = (StyleRecord3)o;
        }
        this.data = data;
    }
    
    @Override
    boolean isTerminal() {
        return false;
    }
    
    @Override
    boolean isOperator() {
        return this.data != null || (this.getSpans() != null && this.getSpans().size() > 0);
    }
    
    @Override
    boolean isFunction() {
        return true;
    }
    
    @Override
    void copyFrom(final Cell cell, final TextPiece textPiece, final Cell cell2, final ReferenceMapper referenceMapper) {
        super.copyFrom(cell, textPiece, cell2, referenceMapper);
        (this.table = new StyleRecord3()).copyFrom(((BinaryRecord)textPiece).getTable(), cell, cell2, referenceMapper);
    }
    
    @Override
    boolean isSameAs(final TextPiece other) {
        // isFunction is tested first, so the cast to BinaryRecord is reached only for pieces that
        // report themselves as functions.
        return other.isFunction() && super.isSameAs(other) && this.getTable().matches(((BinaryRecord)other).getTable());
    }
    
    StyleRecord3 getTable() {
        if (this.table == null) {
            (this.table = new StyleRecord3()).parse(this.data2, this.name.length());
        }
        return this.table;
    }
    
    int getVersion() {
        if (this.table != null) {
            return this.table.cellId;
        }
        // Without a table, the version is the int at byte offset 4 of the raw payload, and the
        // flags are byte 6.
        return ByteEncoder.readInt(this.data2, 4);
    }
    
    byte getFlags() {
        if (this.table != null) {
            return this.table.flags;
        }
        return this.data2[6];
    }
    
    byte[] getBytes() {
        if (this.data2 == null) {
            if (this.table == null) {
                return null;
            }
            this.data2 = this.table.serialize(this.name.length());
        }
        return this.data2;
    }
}
