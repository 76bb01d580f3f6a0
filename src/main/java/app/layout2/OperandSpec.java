/*
 * Holds one operand that is either text or a numeric kind. fromArgument reads it from a
 * length-prefixed field and writeOperand writes it back: -1 then the kind for any kind other than
 * 1, otherwise the text when present, otherwise a zero length.
 */
package app.layout2;

import app.core.DataReader;
import app.core.PrimitiveWriter;
import app.core.StringUtils3;

final class OperandSpec {

    private int operandKind;

    private String operandText;

    private OperandSpec(int i) {
        this.operandKind = 1;
        this.operandKind = i;
    }

    OperandSpec(String str) {
        this.operandKind = 1;
        this.operandText = str;
    }

    /**
     * A positive length reads that much text, as a comment when asComment is true. A negative length means
     * the next length is the kind. Zero keeps kind 1.
     */
    static OperandSpec fromArgument(DataReader dataReader, boolean asComment) {
        OperandSpec spec;
        int readLength = dataReader.readLength();
        if (readLength > 0) {
            spec = new OperandSpec(asComment ? CommentReader.readComment(dataReader, readLength) : OleObjectHelper.readCodePageString(dataReader, readLength));
        } else if (readLength < 0) {
            spec = new OperandSpec(dataReader.readLength());
        } else {
            spec = new OperandSpec(1);
        }
        return spec;
    }

    final void writeOperand(PrimitiveWriter dataWriter) {
        // Kind 1 stands for the text case; any other kind goes out as -1 followed by the kind,
        // which fromArgument reads back through its negative-length branch.
        if (this.operandKind != 1) {
            dataWriter.writeLittleEndianInt(-1);
            dataWriter.writeLittleEndianInt(this.operandKind);
        } else if (StringUtils3.isNotEmpty(this.operandText)) {
            OleObjectHelper.writeOptionalString(dataWriter, this.operandText);
        } else {
            // Kind 1 with no text writes a zero length, which fromArgument reads back as kind 1.
            dataWriter.writeLittleEndianInt(0);
        }
    }
}
