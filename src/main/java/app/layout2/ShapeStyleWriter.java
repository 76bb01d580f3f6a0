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
        int kind = shape.getNodeKind();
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

    private static void writeLineRef(LineReference reference, DocxWriter writer)
    {
        AttributeWriter elementWriter = writer.getCurrentPart();
        elementWriter.startElement("a:lnRef");
        elementWriter.writeIntAttribute("idx", reference.getLevel(), 0);
        ColorWriter.writeDefaultColor(reference.getColor(), writer);
        elementWriter.endElement();
    }

    private static void writeFontRef(FontReference reference, DocxWriter writer)
    {
        AttributeWriter elementWriter = writer.getCurrentPart();
        elementWriter.startElement("a:fontRef");
        elementWriter.writeIntAttribute("idx", EnumConverter.toFontIndex(reference.getPageIndex()), 0);
        ColorWriter.writeDefaultColor(reference.getColor(), writer);
        elementWriter.endElement();
    }

    private static void writeFillRef(FillReference reference, DocxWriter writer)
    {
        AttributeWriter elementWriter = writer.getCurrentPart();
        elementWriter.startElement("a:fillRef");
        elementWriter.writeIntAttribute("idx", reference.getLevel(), 0);
        ColorWriter.writeDefaultColor(reference.getColor(), writer);
        elementWriter.endElement();
    }

    private static void writeEffectRef(EffectReference reference, DocxWriter writer)
    {
        AttributeWriter elementWriter = writer.getCurrentPart();
        elementWriter.startElement("a:effectRef");
        elementWriter.writeIntAttribute("idx", reference.getLevel(), 0);
        ColorWriter.writeDefaultColor(reference.getColor(), writer);
        elementWriter.endElement();
    }

    /**
     * A null or empty style writes nothing. The children are written as lnRef, fillRef, effectRef
     * and fontRef, the order the DrawingML style element requires. They come from getText,
     * getLine, getFill and getEffect respectively.
     */
    static void writeStyleElement(String prefix, StrokeStyle strokeStyle, DocxWriter writer)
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
