/*
 * Encodes a reference index as a visitor that writes it to a PrimitiveWriter as a single byte.
 */
package app.layout2;

import app.core.PrimitiveWriter;

final class ByteRefCompressor extends BlockCompressor {

    ByteRefCompressor() {
        super(1);
    }

    @Override
    protected final Object encodeRef(int index) {
        return new ByteWriter(index);
    }

    private static final class ByteWriter implements Visitor2 {

        private int value;

        ByteWriter(int value) {
            this.value = value;
        }

        @Override
        public final void visit(PrimitiveWriter writer) {
            // Only the low 8 bits survive the cast, so index 300 is written as 44.
            writer.writeByte((byte) value);
        }
    }
}
