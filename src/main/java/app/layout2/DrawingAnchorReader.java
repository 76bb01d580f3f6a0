/*
 * read resets its fields, then walks the drawing element. Both the anchor child and the inline
 * child go through parseInline, which stores attribute values under integer keys and hands each
 * child to parseDrawingChild. That dispatcher routes the position, size, wrap, document-property
 * and alternate-content children to helpers that write into the same key set, so a later element
 * overwrites the key of an earlier one. Only the graphic child creates the result shape. At the
 * end the collected values are copied onto it, and the shape is registered when a relativeHeight
 * was read. Unknown attributes are reported and unknown children are skipped.
 */
package app.layout2;

import app.core.ChildList;
import app.core.PointPacker;
import app.core.MathUtil;
import app.layout2.NumberFormatHelper;
import app.core.LongList;
import app.core.StringIndexMap2;
import app.core.StringUtils2;

/**
 * Reads a drawing's anchor or inline element into FontFaceParser values, then copies them onto the
 * shape built from its graphic child. Fields carry state between the helper methods during one
 * read call.
 */
final class DrawingAnchorReader
{
    /**
     * The switches below compare indexOf results against positions in this list, for example distB
     * at 4 and relativeFrom at 46. Inserting a name shifts the index of every later entry.
     */
    private static final StringIndexMap2 ELEMENT_NAMES = new StringIndexMap2("anchor", "inline",
            "allowOverlap", "behindDoc", "distB", "distL", "distR", "distT", "hidden", "layoutInCell",
            "locked", "relativeHeight", "simplePos", "editId", "anchorId",
            "cNvGraphicFramePr", "docPr", "effectExtent", "extent", "graphic", "positionH",
            "positionV", "wrapNone", "wrapSquare", "wrapThrough", "wrapTight",
            "wrapTopAndBottom", "sizeRelH", "sizeRelV",
            "AlternateContent", "Choice", "Fallback", "b", "l", "r", "t", "start", "lineTo",
            "graphicFrameLocks", "extLst", "descr", "id", "name", "title", "hlinkClick",
            "hlinkHover", "relativeFrom", "align", "posOffset", "pctPosHOffset",
            "pctPosVOffset", "wrapText", "wrapPolygon", "pctWidth", "pctHeight");

    /**
     * Collects the keyed values for the current read. They are copied into the result's property
     * table only after all children are read.
     */
    private FontFaceParser drawing;
    private AbstractBodyBuilder drawingContext;
    private ElementReader reader;
    /**
     * Set by the graphic child. It stays null, and read returns null, when no graphic child
     * appears.
     */
    private ShapeBase result;

    /**
     * Read from docPr's extLst. It reaches the shape only if docPr comes before the graphic child,
     * because it is applied while the graphic is parsed.
     */
    private ChildList<DocumentPart> wrapStyle;

    /**
     * Handles the wrap elements. The textWrapMode chosen by parseDrawingChild replaces the code
     * that parseInline stored under 4097. The distance attributes here are stored as read, without
     * the range check that parseDistance applies.
     */
    private void parseAnchor(int textWrapMode)
    {
        // Nothing is read when getCount reports zero.
        if (drawing.getCount() == 0)
            return;

        drawing.setValue2(4097, textWrapMode);
        while (reader.moveToNextAttribute())
        {
            switch (ELEMENT_NAMES.indexOf(reader.getLocalName()))
            {
                case 4:
                    drawing.setValue2(903, reader.getIntValue());
                    break;
                case 5:
                    drawing.setValue2(900, reader.getIntValue());
                    break;
                case 6:
                    drawing.setValue2(902, reader.getIntValue());
                    break;
                case 7:
                    drawing.setValue2(901, reader.getIntValue());
                    break;
                case 51:
                    drawing.setValue2(4098, EnumConverter.parseWrapText(reader.getValue()));
                    break;
                default:
                    reader.reportError(0x01000000, 2,
                        StringUtils2.format("Tag or attribute with name '{0}' is unexpected.", reader.getLocalName()));
                    break;
            }
        }

        // Returns the cursor from the last attribute to the element so that its children can be
        // walked.
        reader.moveToElement();
        String drawingName = reader.getLocalName();
        while (reader.moveToNextChild(drawingName))
        {
            switch (ELEMENT_NAMES.indexOf(reader.getLocalName()))
            {
                // An effectExtent inside a wrap element uses the same parser as the drawing's own
                // effectExtent child.
                case 17:
                    parseWrapDistances();
                    break;
                case 52:
                    parseWrapPolygon();
                    break;
                default:
                    reader.getLocalName();
                    reader.skipElement();
                    break;
            }
        }
    }

    /**
     * All attributes are read before any child, so simplePos is already known when the simplePos
     * child is reached.
     */
    private void parseInline(int textWrapMode)
    {
        boolean isSimplePos = false;
        drawing.setValue2(4097, textWrapMode);
        while (reader.moveToNextAttribute())
        {
            switch (ELEMENT_NAMES.indexOf(reader.getLocalName()))
            {
                case 2:
                    drawing.setValue2(950, reader.getBoolValue());
                    break;
                case 3:
                    drawing.setValue2(954, reader.getBoolValue());
                    break;
                case 4:
                    drawing.setValue2(903, this.parseDistance(reader.getValue()));
                    break;
                case 5:
                    drawing.setValue2(900, this.parseDistance(reader.getValue()));
                    break;
                case 6:
                    drawing.setValue2(902, this.parseDistance(reader.getValue()));
                    break;
                case 7:
                    drawing.setValue2(901, this.parseDistance(reader.getValue()));
                    break;
                case 9:
                    drawing.setValue2(944, reader.getBoolValue());
                    break;
                case 10:
                    drawing.setValue2(4099, reader.getBoolValue());
                    break;
                case 12:
                    // Only recorded here. In parseDrawingChild it decides whether the simplePos
                    // child is read or skipped.
                    isSimplePos = reader.getBoolValue();
                    break;
                // hidden, editId and anchorId are accepted without storing anything and without an
                // error.
                case 8:
                case 13:
                case 14:
                    break;
                case 11:
                    // Whether key 4154 is present later decides whether read registers the shape.
                    int flags = reader.getIntValue();
                    drawing.setValue2(4154, Bits.toRelativeHeight(flags, false));
                    break;
                default:
                    reader.reportError(0x01000000, 2,
                        StringUtils2.format("Tag or attribute with name '{0}' is unexpected.", reader.getLocalName()));
                    break;
            }
        }

        reader.moveToElement();
        String anchorName = reader.getLocalName();
        while (reader.moveToNextChild(anchorName))
            parseDrawingChild(isSimplePos);
    }

    /**
     * Values outside 0..20116800 are reported and become 0; 20116800 equals 1584 × 12700, the
     * 1584pt limit named in the message. For example, '-5' yields 0 and one report, while '127000'
     * yields 127000.
     */
    private int parseDistance(String valueText)
    {
        long distance = NumberFormatHelper.parseLongValue(valueText);
        if (distance > 20116800.0 || distance < 0L)
        {
            this.reader.reportError(0x00010000, 2,
                StringUtils2.format("The distance value '{0}' is outside of the range and will be interpreted as zero. \r\n                The measurement must be between 0 and 1584pt",
                    distance));
            distance = 0L;
        }
        // The range check keeps the value within int range before the cast.
        return (int) distance;
    }

    private void parseDrawingChild(boolean isSimplePos)
    {
        switch (ELEMENT_NAMES.indexOf(reader.getLocalName()))
        {
            // The simplePos element is read only when the simplePos attribute was true; otherwise
            // it is skipped whole.
            case 12:
                if (isSimplePos)
                    parseSimplePosition();
                else
                    this.reader.skipCurrent();
                break;
            case 15:
                parseNonVisualProps();
                break;
            case 16:
                parseDocProperties();
                break;
            case 17:
                parseWrapDistances();
                break;
            case 18:
                // The low 32 bits carry the first coordinate and the high 32 bits the second, each
                // divided by 12700. For example, a low word of 914400 stores 72.0 under 4131.
                final long pointValue = ShapeXmlParser.parseOffset(reader, drawingContext.getUnitMetrics());
                drawing.setValue2(4131, (int)pointValue / 12700.0);
                drawing.setValue2(4132, (int)(pointValue >>> 32) / 12700.0);
                break;
            case 19:
                // A second graphic child replaces the result, so only the last shape is returned.
                final ShapeBase shape = this.result = GraphicReader.parse(this.drawingContext);
                if (this.wrapStyle != null)
                    shape.getCanvasSnapshot().setFlags(this.wrapStyle);
                break;
            case 20:
                parsePositionH();
                break;
            case 21:
                parsePositionV();
                break;
            // Each wrap element passes its own code: 3 for wrapNone, 2 for wrapSquare, 5 for
            // wrapThrough, 4 for wrapTight and 1 for wrapTopAndBottom.
            case 22:
                parseAnchor(3);
                break;
            case 23:
                parseAnchor(2);
                break;
            case 24:
                parseAnchor(5);
                break;
            case 25:
                parseAnchor(4);
                break;
            case 26:
                parseAnchor(1);
                break;
            case 27:
                parseSizeRelH();
                break;
            case 28:
                parseSizeRelV();
                break;
            // Only the Choice branch is read; see parseAlternateContent.
            case 29:
                parseAlternateContent();
                break;
            default:
                reader.getLocalName();
                reader.skipElement();
                break;
        }
    }

    /**
     * Writes the same four keys that positionH and positionV use for relativeFrom and align, and
     * the same 4129/4130 keys as posOffset. Whichever element comes later wins.
     */
    private void parseSimplePosition()
    {
        drawing.setValue2(912, 1);
        drawing.setValue2(911, 0);
        drawing.setValue2(914, 1);
        drawing.setValue2(913, 0);
        // The low word is the x value and the high word the y value, each divided by 12700 as for
        // extent.
        final long packedValue = ShapeXmlParser.parseExtent(reader, drawingContext.getUnitMetrics());
        drawing.setValue2(4129, (int)packedValue / 12700.0);
        drawing.setValue2(4130, (int)(packedValue >> 32) / 12700.0);
    }

    /**
     * Attributes other than relativeFrom are reported, and children other than posOffset,
     * pctPosVOffset and align are skipped. posOffset is divided by 12700 like the extent values,
     * so 1270000 gives 100.0.
     */
    private void parsePositionV()
    {
        while (reader.moveToNextAttribute())
        {
            if (ELEMENT_NAMES.indexOf(reader.getLocalName()) == 46)
                drawing.setValue2(914, EnumConverter.parseVerticalRelativeFrom(reader.getValue()));
            else
            {
                reader.reportError(0x01000000, 2,
                        StringUtils2.format("Tag or attribute with name '{0}' is unexpected.", reader.getLocalName()));
            }
        }

        while (reader.moveToNextChild("positionV"))
            switch (ELEMENT_NAMES.indexOf(reader.getLocalName()))
            {
                case 48:
                    drawing.setValue2(4130, reader.getIntValue() / 12700.0);
                    break;
                case 50:
                    drawing.setValue2(1987, readPositionOffset());
                    break;
                case 47:
                    drawing.setValue2(913, EnumConverter.parseVerticalAlign(reader.readText()));
                    break;
                default:
                    reader.getLocalName();
                    reader.skipElement();
                    break;
            }
    }

    /**
     * Used by both percentage offsets and both relative sizes, so a change here affects all four
     * keys 1984 to 1987.
     */
    private int readPositionOffset()
    {
        return PercentUtil.toIntScaled(PercentUtil.scaleBy100000(
                PercentUtil.parse(reader.readText(), drawingContext.getUnitMetrics())));
    }

    /**
     * The horizontal counterpart of parsePositionV. The two must keep matching key pairs (912/914,
     * 911/913, 4129/4130), which parseSimplePosition also writes.
     */
    private void parsePositionH()
    {
        while (reader.moveToNextAttribute())
        {
            if (ELEMENT_NAMES.indexOf(reader.getLocalName()) == 46)
                drawing.setValue2(912, EnumConverter.parseHorizontalRelativeFrom(reader.getValue()));
            else
            {
                reader.reportError(0x01000000, 2,
                        StringUtils2.format("Tag or attribute with name '{0}' is unexpected.", reader.getLocalName()));
            }
        }

        while (reader.moveToNextChild("positionH"))
            switch (ELEMENT_NAMES.indexOf(reader.getLocalName()))
            {
                case 48:
                    drawing.setValue2(4129, reader.getIntValue() / 12700.0);
                    break;
                case 49:
                    drawing.setValue2(1986, readPositionOffset());
                    break;
                case 47:
                    drawing.setValue2(911, EnumConverter.parseHorizontalAlign(reader.readText()));
                    break;
                default:
                    reader.getLocalName();
                    reader.skipElement();
                    break;
            }
    }

    /**
     * Reads the hidden, descr, id, name and title attributes, then the extLst and hlinkClick
     * children. hlinkHover falls to the default branch and is skipped.
     */
    private void parseDocProperties()
    {
        while (reader.moveToNextAttribute())
            switch (ELEMENT_NAMES.indexOf(reader.getLocalName()))
            {
                case 8:
                    drawing.setValue2(958, reader.getBoolValue());
                    break;
                case 40:
                    drawing.setValue2(897, reader.getValue());
                    break;
                case 41:
                    drawing.setValue2(4124, reader.getIntValue());
                    break;
                case 42:
                    drawing.setValue2(896, reader.getValue());
                    break;
                case 43:
                    drawing.setValue2(4157, reader.getValue());
                    break;
                default:
                    reader.reportError(0x01000000, 2,
                        StringUtils2.format("Tag or attribute with name '{0}' is unexpected.", reader.getLocalName()));
                    break;
            }

        while (reader.moveToNextChild("docPr"))
            switch (ELEMENT_NAMES.indexOf(reader.getLocalName()))
            {
                case 39:
                    // Held until the graphic child is parsed, which applies it to the new shape.
                    this.wrapStyle = GraphicFrameReader.read(drawingContext);
                    break;
                case 44:
                    StyleSettings hlink = HyperlinkParser.parse(drawingContext);
                    drawing.setValue(898, hlink.getTitle());
                    drawing.setValue2(4120, hlink.getTargetFrame());
                    drawing.setValue(909, hlink.getCaption());
                    break;
                default:
                    reader.getLocalName();
                    reader.skipElement();
                    break;
            }
    }

    /**
     * Only graphicFrameLocks is read, straight into the drawing values.
     */
    private void parseNonVisualProps()
    {
        while (reader.moveToNextChild("cNvGraphicFramePr"))
        {
            if (ELEMENT_NAMES.indexOf(reader.getLocalName()) == 38)
                ShapeXmlParser.parseLocks(reader, drawing);
            else
            {
                reader.getLocalName();
                reader.skipElement();
            }
        }
    }

    private void parseWrapPolygon()
    {
        final LongList builder = new LongList();
        // The start point and each lineTo point are kept in document order, each packed into one
        // long by parseExtent.
        while (reader.moveToNextChild("wrapPolygon"))
        {
            switch (ELEMENT_NAMES.indexOf(reader.getLocalName()))
            {
                case 36:
                case 37:
                    long packed = ShapeXmlParser.parseExtent(reader, drawingContext.getUnitMetrics());
                    builder.add(packed);
                    break;
                default:
                    reader.getLocalName();
                    reader.skipElement();
                    break;
            }
        }

        // a closed polygon repeats its first point at the end; drop the duplicate
        if (PointPacker.equals(builder.get(0), builder.get(builder.size() - 1)))
            builder.removeAt(builder.size() - 1);

        // Example: start (0,0), lineTo (100,0), lineTo (100,100), lineTo (0,0) leaves three points
        // after the closing duplicate is dropped.
        final Point2[] points = new Point2[builder.size()];
        for (int i = 0; i < builder.size(); i++)
            points[i] = new Point2(builder.get(i));

        drawing.setValue2(899, points);
    }

    /**
     * Reads the b, l, r and t attributes of effectExtent using the context's unit metrics and
     * stores each one rounded. It reads no children.
     */
    private void parseWrapDistances()
    {
        final NumberingState numbering = drawingContext.getUnitMetrics();
        while (reader.moveToNextAttribute())
        {
            switch (ELEMENT_NAMES.indexOf(reader.getLocalName()))
            {
                case 32:
                    drawing.setValue2(4146, MathUtil.round(reader.readDouble(numbering)));
                    break;
                case 33:
                    drawing.setValue2(4143, MathUtil.round(reader.readDouble(numbering)));
                    break;
                case 34:
                    drawing.setValue2(4145, MathUtil.round(reader.readDouble(numbering)));
                    break;
                case 35:
                    drawing.setValue2(4144, MathUtil.round(reader.readDouble(numbering)));
                    break;
                default:
                    reader.reportError(0x01000000, 2,
                        StringUtils2.format("Tag or attribute with name '{0}' is unexpected.", reader.getLocalName()));
                    break;
            }
        }
    }

    /**
     * Walks the children of the current Choice element. Only positionH and positionV are read
     * there, into the same keys as the top-level ones.
     */
    private void parseAlternatePositions()
    {
        String name = reader.getLocalName();
        while (reader.moveToNextChild(name))
        {
            switch (ELEMENT_NAMES.indexOf(reader.getLocalName()))
            {
                case 20:
                    parsePositionH();
                    break;
                case 21:
                    parsePositionV();
                    break;
                default:
                    reader.getLocalName();
                    reader.skipElement();
                    break;
            }
        }
    }

    /**
     * Choice is read and Fallback is skipped, so a drawing with both gets only the Choice
     * positions.
     */
    private void parseAlternateContent()
    {
        while (reader.moveToNextChild("AlternateContent"))
        {
            switch (ELEMENT_NAMES.indexOf(reader.getLocalName()))
            {
                case 30:
                    parseAlternatePositions();
                    break;
                case 31:
                    reader.skipElement();
                    break;
                default:
                    reader.getLocalName();
                    reader.skipElement();
                    break;
            }
        }
    }

    /**
     * relativeFrom goes to 1989 and pctHeight to 1985, while parseSizeRelH uses 1988 and 1984 for
     * the width pair.
     */
    private void parseSizeRelV()
    {
        while (reader.moveToNextAttribute())
        {
            if (ELEMENT_NAMES.indexOf(reader.getLocalName()) == 46)
                drawing.setValue2(1989, EnumConverter.parseHeightRelativeFrom(reader.getValue()));
            else
            {
                reader.reportError(0x01000000, 2,
                        StringUtils2.format("Tag or attribute with name '{0}' is unexpected.", reader.getLocalName()));
            }
        }

        while (reader.moveToNextChild("sizeRelV"))
        {
            if (ELEMENT_NAMES.indexOf(reader.getLocalName()) == 54)
                drawing.setValue2(1985, readPositionOffset());
            else
            {
                reader.getLocalName();
                reader.skipElement();
            }
        }
    }

    private void parseSizeRelH()
    {
        while (reader.moveToNextAttribute())
        {
            if (ELEMENT_NAMES.indexOf(reader.getLocalName()) == 46)
                drawing.setValue2(1988, EnumConverter.parseWidthRelativeFrom(reader.getValue()));
            else
            {
                reader.reportError(0x01000000, 2,
                        StringUtils2.format("Tag or attribute with name '{0}' is unexpected.", reader.getLocalName()));
            }
        }

        while (reader.moveToNextChild("sizeRelH"))
        {
            if (ELEMENT_NAMES.indexOf(reader.getLocalName()) == 53)
                drawing.setValue2(1984, readPositionOffset());
            else
            {
                reader.getLocalName();
                reader.skipElement();
            }
        }
    }

    /**
     * Resets every field, so one instance can read several drawings in turn. Values collected
     * before the graphic child are kept, because they are copied only after the loop.
     */
    final ShapeBase read(AbstractBodyBuilder drawingContext)
    {
    	this.drawingContext = drawingContext;
	    this.reader = drawingContext.getReader();
        this.drawing = new FontFaceParser();
        this.result = null;
        this.wrapStyle = null;

        // Both children go through parseInline and differ only in the code it first stores under
        // 4097: 3 for anchor, 0 for inline.
        while (reader.moveToNextChild("drawing"))
        {
            switch (ELEMENT_NAMES.indexOf(reader.getLocalName()))
            {
                case 0:
                    parseInline(3);
                    break;
                case 1:
                    parseInline(0);
                    break;
                default:
                    reader.skipElement();
                    break;
            }
        }

        // Without a graphic child the collected values are discarded and null is returned.
        if (result != null)
        {
            drawing.copyInto(result.getPropertyTable(), false);
            // Registration depends on relativeHeight having been read.
            if (drawing.containsKey(4154))
                drawingContext.registerShape(result);
        }

        return result;
    }
}
