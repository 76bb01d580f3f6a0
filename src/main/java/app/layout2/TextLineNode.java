package app.layout2;

import app.core.DataReader;
import app.core.PrimitiveWriter;

/**
 * The string constructor sizes the record from the text. The other constructor leaves the text
 * unset until apply reads it.
 */
class TextLineNode extends ValueRecord3 {
    private String text;

    @Override // app.layout2.ValueRecord3
    final void apply(DataReader dataReader) {
        this.text = CommentReader.readString(dataReader, getValue());
    }

    final String getText() {
        return this.text;
    }

    @Override // app.layout2.ValueRecord3
    final void write(PrimitiveWriter primitiveWriter) {
        StringWriter.writeString(this.text, primitiveWriter);
    }

    TextLineNode(int propertyId, String str) {
        // The size in bytes of what write puts out: UTF-16LE text and a null character.
        super(propertyId, (str.length() + 1) * 2);
        this.text = str;
    }

    TextLineNode(int propertyId, int size) {
        super(propertyId, size);
    }
}
