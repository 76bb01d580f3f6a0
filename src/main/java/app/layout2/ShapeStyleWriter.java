package app.layout2;

import app.core.StringUtils2;
import app.core.XmlWriter2;

final class ShapeStyleWriter
{
    /**
     * Kinds 0 and 1 use "a", kind 2 uses "pic" and kind 8 uses "wps". Any other kind throws.
     */
    static void writeShapeStyle(AbstractShapeProperties shape, DocxWriter writer)
    {
        String prefix;
        int kind = shape.getObjectType();
        if (kind == 0 || kind == 1)
        {
            prefix = "a";
        }
        else if (kind == 2)
        {
            prefix = "pic";
        }
        else
        {
            if (kind != 8)
                throw new IllegalArgumentException("Unexpected Dml node type.");
            prefix = "wps";
        }
        writeStyleElement(prefix, shape.getBody(), writer);
    }

    private static void writeLineRef(ListLevelStyle reference, DocxWriter writer)
    {
        AttributeWriter elementWriter = writer.getCurrentPart();
        elementWriter.startElement("a:lnRef");
        elementWriter.writeIntAttribute("idx", reference.getLevel());
        ColorWriter.writeDefaultColor(reference.getOwner(), writer);
        elementWriter.endElement();
    }

    private static void writeFontRef(IndexedContainer reference, DocxWriter writer)
    {
        AttributeWriter elementWriter = writer.getCurrentPart();
        elementWriter.startElement("a:fontRef");
        elementWriter.writeStringAttribute("idx", toFontCollectionIndex(reference.getPageIndex()));
        ColorWriter.writeDefaultColor(reference.getOwner(), writer);
        elementWriter.endElement();
    }

    /**
     * The ST_FontCollectionIndex value of a font reference index, in the order the schema lists
     * them: 0 major, 1 minor, any other none.
     */
    private static String toFontCollectionIndex(int index)
    {
        switch (index)
        {
            case 0:
                return "major";
            case 1:
                return "minor";
            default:
                return "none";
        }
    }

    private static void writeFillRef(NumberingLevel reference, DocxWriter writer)
    {
        AttributeWriter elementWriter = writer.getCurrentPart();
        elementWriter.startElement("a:fillRef");
        elementWriter.writeIntAttribute("idx", reference.getLevel());
        ColorWriter.writeDefaultColor(reference.getOwner(), writer);
        elementWriter.endElement();
    }

    private static void writeEffectRef(ChildWalker reference, DocxWriter writer)
    {
        AttributeWriter elementWriter = writer.getCurrentPart();
        elementWriter.startElement("a:effectRef");
        elementWriter.writeIntAttribute("idx", reference.getPosition());
        ColorWriter.writeDefaultColor(reference.getOwner(), writer);
        elementWriter.endElement();
    }

    /**
     * A null or empty style writes nothing. The children are written as lnRef, fillRef, effectRef
     * and fontRef, the order the DrawingML style element requires. They come from getText,
     * getLine, getFill and getEffect respectively (the StyleSet part names do not follow the
     * references they hold).
     */
    static void writeStyleElement(String prefix, StyleSet strokeStyle, DocxWriter writer)
    {
        if (strokeStyle == null || strokeStyle.isEmpty())
            return;

        XmlWriter2 xmlWriter = writer.getCurrentPart();
        xmlWriter.startElement(StringUtils2.format("{0}:style", prefix));
        writeLineRef(strokeStyle.getText(), writer);
        writeFillRef(strokeStyle.getLine(), writer);
        writeEffectRef(strokeStyle.getFill(), writer);
        writeFontRef(strokeStyle.getEffect(), writer);
        xmlWriter.endElement();
    }
}
