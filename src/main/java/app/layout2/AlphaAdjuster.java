/*
 * For each text shape the document's visitor reaches, reads the low 32 bits of its spacing as a
 * float and repacks it with the font size through FloatPacker.pack.
 */
package app.layout2;

import app.core.ContentVisitor;
import app.core.Document;
import app.core.FloatPacker;
import app.core.TextShape;

final class AlphaAdjuster extends ContentVisitor
{
    static void register(final Document document) {
        document.accept(new AlphaAdjuster());
    }

    @Override
    public final void visitTextShape(final TextShape textShape) {
        textShape.setSpacing(FloatPacker.pack(Float.intBitsToFloat((int)textShape.getSpacing()), textShape.getFont().getSize()));
        super.visitTextShape(textShape);
    }
}
