/*
 * Writes a shape's properties as RTF shape syntax: position control words, then a run of property
 * groups that each hold a name group and a value group. writeShapeProperties is the main path. It
 * writes the header words, walks the shape's property table in table order and sends each id to a
 * small writer that picks the output name and value format. It then appends the shape type,
 * bounds, background and pseudo-inline flags, picture data and hyperlink. All output goes through
 * the RtfWriter2 returned by the context's getFontMapper, and three instance flags carry state
 * through a single call.
 */
package app.layout2;

import app.core.Base64Codec3;
import app.core.Color2;
import app.core.CoordinateCodec;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.UriUtils;

/**
 * An instance keeps per-shape state in its fields between steps of one call, so one instance must
 * not be used to write two shapes at the same time.
 */
final class ShapeWriter7
{
    /**
     * Context that supplies both the output writer, through getFontMapper, and the document used
     * for z-order; each helper asks it for the writer at the moment it writes.
     */
    private ConversionContext writer;
    /**
     * Reset to true at the start of each writeShapeProperties call. Property 385 clears it when
     * the fill colour has alpha 0, and that stops property 443 from writing a second fFilled for
     * the same shape.
     */
    private boolean shapeFilled;
    /**
     * Copied from the shape before the property loop. While it is true, every lock flag routed
     * through writeBoolPropertyIfNotInline goes out as 0, and fPseudoInline 1 is appended after
     * the table.
     */
    private boolean pseudoInline;
    /**
     * True only while writeBackgroundShape runs. It forces the position words in the header even
     * for inline or nested shapes and adds fBackground 1 after the table.
     */
    private boolean inBackground;
    /**
     * Static, so one setting applies to every instance; it is read only in the default branch of
     * the property switch.
     */
    static boolean debugEnabled = false;

    /**
     * Stores the context only; nothing is written until one of the three non-private write methods
     * is called.
     */
    ShapeWriter7(ConversionContext writer)
    {
        this.writer = writer;
    }

    /**
     * Writes one int of an array property and a separator after it unless it is the last entry, so
     * n entries produce n-1 separators.
     */
    private void writeIntEntry(int value, boolean last)
    {
        writer.getFontMapper().writeInt(value);
        if (!last)
        {
            writer.getFontMapper().endStatement();
        }
    }

    /**
     * flipKind 1 flips horizontally, 2 vertically and 3 both, while 0 or any other value writes
     * both flags as 0; both flags are always written. Callers pass the shape's top-level state, so
     * top-level shapes get fFlipH and fFlipV and nested shapes get fRelFlipH and fRelFlipV.
     * Example: flipKind 3 on a nested shape gives fRelFlipH 1 and fRelFlipV 1.
     */
    private void writeFlips(int flipKind, boolean useAbsolute)
    {
        writeBoolProperty(useAbsolute ? "fFlipH" : "fRelFlipH", flipKind == 1 || flipKind == 3);
        writeBoolProperty(useAbsolute ? "fFlipV" : "fRelFlipV", flipKind == 2 || flipKind == 3);
    }

    /**
     * Maps the shape code to the shapeType property. -2 and 201 both become 75, -1 writes no
     * shapeType at all, and any other code is written unchanged. Example: code 201 gives shapeType
     * 75, and code 1 gives shapeType 1.
     */
    private void writeShapeType(int shapeCode)
    {
        switch (shapeCode)
        {
            case -2:
            case 201:
                writeIntProperty("shapeType", 75);
                return;
            case -1:
                return;
        }

        writeIntProperty("shapeType", shapeCode);
    }

    /**
     * Booleans go out as the strings 1 and 0, which are never empty, so the empty-value check in
     * writeStringProperty never drops a boolean property.
     */
    private void writeBoolProperty(String name, boolean value)
    {
        writeStringProperty(name, value ? "1" : "0");
    }

    /**
     * The property is still written for a pseudo-inline shape, but its value is forced to 0
     * whatever the stored flag says; only a shape that is not pseudo-inline can carry a 1.
     */
    private void writeBoolPropertyIfNotInline(String name, boolean value)
    {
        writeBoolProperty(name, !pseudoInline && value);
    }

    /**
     * Opens the property group and its value group and leaves both open for the caller to fill.
     * Every call must be matched by exactly one endGroup, which closes those two groups. The name
     * uses writeGroup, which needs no separate close here.
     */
    private void beginProperty(String propName)
    {
        writer.getFontMapper().openNamedGroup("\\sp");
        writer.getFontMapper().writeGroup("\\sn", propName);
        writer.getFontMapper().openNamedGroup("\\sv");
    }

    /**
     * Writes an int pair as (x,y) with a separator after it unless it is the last. Colours with
     * positions, encoded coordinates and packed guide words all use this same pair format.
     */
    private void writePoint(int x, int y, boolean last)
    {
        RtfWriter2 writer2 = writer.getFontMapper();
        writer2.writeRaw("(");
        writer2.writeInt(x);
        writer2.writeRaw(",");
        writer2.writeInt(y);
        writer2.writeRaw(")");
        if (!last)
        {
            writer.getFontMapper().endStatement();
        }
    }

    /**
     * Drops the whole property when StringUtils3.isNotEmpty rejects the value, so an empty string
     * produces no group at all. The value uses writeGroup rather than an open group, so a single
     * closeGroup ends the property, unlike the beginProperty and endGroup pair.
     */
    private void writeStringProperty(String name, String value)
    {
        if (!StringUtils3.isNotEmpty(value)) {
            return;
        }
        writer.getFontMapper().openNamedGroup("\\sp");
        writer.getFontMapper().writeGroup("\\sn", name);
        writer.getFontMapper().writeGroup("\\sv", value);
        writer.getFontMapper().closeGroup();
    }

    /**
     * Writes the shape id first, then the optional position block, then fLayoutInCell. inlineShape
     * treats a pseudo-inline shape as not inline, so a top-level pseudo-inline shape still gets
     * the position words.
     */
    private void writeShapeHeader(ShapeBase shape, boolean isHeaderShape)
    {
        writer.getFontMapper().writeControlWord("\\shplid", shape.getShapeId());
        boolean inlineShape = (shape.isInline() && !shape.isPseudoInline());

        // Position words go out for background shapes and for top-level shapes that are not inline.
        if (inBackground || shape.isTopLevel() && !inlineShape) {
            // Right and bottom are computed as left plus width and top plus height before
            // CoordinateCodec.toTwips is applied. Example: left 10 and width 40 pass 10 and 50 to
            // the converter.
            ShapeBounds bounds = ShapeBounds.readBounds(shape);
            writer.getFontMapper().writeControlWord("\\shpleft", CoordinateCodec.toTwips(bounds.left));
            writer.getFontMapper().writeControlWord("\\shpright", CoordinateCodec.toTwips(bounds.left + bounds.width));
            writer.getFontMapper().writeControlWord("\\shptop", CoordinateCodec.toTwips(bounds.top));
            writer.getFontMapper().writeControlWord("\\shpbottom", CoordinateCodec.toTwips(bounds.top + bounds.height));
            // The header flag comes from the caller; writeBackgroundShape always passes false.
            writer.getFontMapper().writeControlPair("\\shpfhdr", isHeaderShape ? "1" : "0");
            // The z-order value comes from the document's ordering of this shape, not from any
            // shape property.
            writer.getFontMapper().writeControlWord("\\shpz", writer.getDocument().getOrder(shape));
            // Writes 1 when isFlag954 is true and 0 otherwise.
            writer.getFontMapper().writeControlPair("\\shpfblwtxt", !shape.isFlag954() ? "0" : "1");
            // Each relative-position word goes through writeIfNotEmpty, so an empty result from
            // PositionControlWords is dropped. The ignore word written after it is a constant and
            // always appears inside this block.
            writer.getFontMapper().writeIfNotEmpty(PositionControlWords.forHorizontal(shape.getHorizontalRelativeKind()));
            writer.getFontMapper().writeIfNotEmpty("\\shpbxignore");
            writer.getFontMapper().writeIfNotEmpty(PositionControlWords.forVertical(shape.getVerticalRelativeKind()));
            writer.getFontMapper().writeIfNotEmpty("\\shpbyignore");
            // A wrap type of 0 is written as 3, and any other value passes through unchanged, so 2
            // stays 2.
            writer.getFontMapper().writeControlWord("\\shpwr", shape.getWrapType() == 0 ? 3 : shape.getWrapType());
            writer.getFontMapper().writeControlWord("\\shpwrk", shape.getSizeCode4098());
            // The anchor-lock word appears only for grouped shapes.
            writer.getFontMapper().writeControlIf("\\shplockanchor", shape.isGrouped());
        }

        // fLayoutInCell is written for every top-level shape, even an inline one that skipped the
        // position words above. It is property 944, which ShapeBase reads through isLocked().
        if (shape.isTopLevel())
        {
            writeBoolProperty("fLayoutInCell", shape.isLocked());
        }
    }

    /**
     * The colour goes out as the single int from PaletteColors.toArgb, written in decimal.
     */
    private void writeColorProperty(String name, Color2 color)
    {
        int serializedColor = PaletteColors.toArgb(color);
        writeIntProperty(name, serializedColor);
    }

    /**
     * Writes a blip as a full property: beginProperty, then a ShapeContentWriter over the raw
     * bytes with the caller's blip type, then endGroup. The callers take that type from table ids
     * 4122 and 4121, which the main switch otherwise skips.
     */
    private void writeBlipProperty(String name, byte[] blipData, int blipType)
    {
        beginProperty(name);
        ShapeContentWriter writer2 = new ShapeContentWriter(writer, blipData);
        writer2.write(true, false, blipType);
        endGroup();
    }

    /**
     * Writes an int array with element width 4 and separated entries. An empty array still
     * produces the property, with a header that has count 0 and no entries.
     */
    private void writeIntArrayProperty(String name, int[] values)
    {
        beginProperty(name);
        writeArrayHeader(values.length, 4);
        for (int i = 0; i < values.length; i++) {
            int num2 = values[i];
            writeIntEntry(num2, i == (values.length - 1));
        }
        endGroup();
    }

    /**
     * Writes the text array header and then three shorts: the count twice, then the element width.
     * The (short) casts keep only the low 16 bits of each value. Example: two relation entries
     * give shorts 2, 2 and 12. These headers are used only by the tables whose entries follow as
     * little-endian ints.
     */
    private void writeTableHeader(int count, int width)
    {
        writeArrayHeader(count, width);
        RtfWriter2 fontMapper = writer.getFontMapper();
        fontMapper.writeShort((short) count);
        writer.getFontMapper().writeShort((short) count);
        writer.getFontMapper().writeShort((short) width);
    }

    /**
     * Writes a leading space, the element width, a separator, the entry count and another
     * separator; width comes before count. Example: three points give width 8, then count 3.
     */
    private void writeArrayHeader(int count, int width)
    {
        writer.getFontMapper().writeSpace();
        writer.getFontMapper().writeInt(width);
        writer.getFontMapper().endStatement();
        writer.getFontMapper().writeInt(count);
        writer.getFontMapper().endStatement();
    }

    /**
     * Each gradient stop becomes one pair: its colour as the int from PaletteColors.toArgb, then
     * its position. The element width of 8 covers those two ints.
     */
    private void writeFillShadeColors(GradientStop[] stops)
    {
        beginProperty("fillShadeColors");
        writeArrayHeader(stops.length, 8);
        for (int i = 0; i < stops.length; i++)
        {
            GradientStop stop = stops[i];
            int color = PaletteColors.toArgb(stop.color);
            int position = stop.position;
            writePoint(color, position, i == (stops.length - 1));
        }
        endGroup();
    }

    /**
     * Shortcut for the context's output writer; only the ink case in the property switch uses it.
     */
    private RtfWriter2 getWriter()
    {
        return writer.getFontMapper();
    }

    /**
     * Closes the value group and then the property group that beginProperty opened. Any extra
     * group opened inside them must be closed before this call, as writeHyperlink and the ink case
     * do.
     */
    private void endGroup()
    {
        writer.getFontMapper().closeGroup();
        writer.getFontMapper().closeGroup();
    }

    /**
     * Both coordinates go through ShapeTable2.encodeIndex before being written as one
     * point. The array width is 8.
     */
    private void writePointArray(String name, Point2[] points) {
        beginProperty(name);
        writeArrayHeader(points.length, 8);
        for (int i = 0; i < points.length; i++)
        {
            Point2 point = points[i];
            int encodedX = ShapeTable2.encodeIndex(point.getX());
            int encodedY = ShapeTable2.encodeIndex(point.getY());
            boolean last = i == (points.length - 1);
            writePoint(encodedX, encodedY, last);
        }
        endGroup();
    }

    /**
     * Each entry goes out as three little-endian ints, first, second and third, which matches the
     * table width of 12 bytes. Two entries therefore add 24 bytes after the header.
     */
    private void writeRelationTable(ColorArrayItem[] entries)
    {
        beginProperty("pRelationTbl");
        writeTableHeader(entries.length, 12);
        for (int i = 0; i < entries.length; i++) {
            ColorArrayItem item = entries[i];
            writer.getFontMapper().writeIntLittleEndian(item.first);
            writer.getFontMapper().writeIntLittleEndian(item.second);
            writer.getFontMapper().writeIntLittleEndian(item.third);
        }
        endGroup();
    }

    /**
     * Writes nothing for an empty array. It also writes nothing for a single entry whose range
     * equals RectBounds.DEFAULT, so a lone default entry never appears in the output.
     */
    private void writeInscribe(RectBounds[] entries) {
        if (entries.length == 0) {
           return;
        }
        if (entries.length == 1
                && entries[0].equalsRange(RectBounds.DEFAULT)) {
           return;
        }
        beginProperty("pInscribe");
        // Each entry holds four coordinates, 16 bytes in all, and ShapeTable2.encodeIndex is
        // applied to every coordinate just as writePointArray does for points.
        writeTableHeader(entries.length, 16);
        for (int i = 0; i < entries.length; i++) {
            RectBounds entry = entries[i];
            writer.getFontMapper().writeIntLittleEndian(ShapeTable2.encodeIndex(entry.minX));
            writer.getFontMapper().writeIntLittleEndian(ShapeTable2.encodeIndex(entry.minY));
            writer.getFontMapper().writeIntLittleEndian(ShapeTable2.encodeIndex(entry.maxX));
            writer.getFontMapper().writeIntLittleEndian(ShapeTable2.encodeIndex(entry.maxY));
        }
        endGroup();
    }

    /**
     * Each segment is packed into one int by ShapeDefaults.encode, with element width 2. Between
     * entries the writer first wraps before the next token and then writes the separator; the last
     * entry gets neither.
     */
    private void writeSegmentInfo(PathSegmentType[] entries)
    {
        beginProperty("pSegmentInfo");
        writeArrayHeader(entries.length, 2);
        for (int i = 0; i < entries.length; i++) {
            int packedValue = ShapeDefaults.encode(entries[i]);
            writer.getFontMapper().writeInt(packedValue);
            if (i != (entries.length - 1))
            {
                writer.getFontMapper().wrapBeforeToken();
                writer.getFontMapper().endStatement();
            }
        }
        endGroup();
    }

    /**
     * Each handle entry is nine little-endian ints: the FlagSet bitmask, the start and end
     * anchors, and six property values. That gives the table width of 36, which is 9 times 4.
     */
    private void writeAdjustHandles(FlagSet[] entries) {
        beginProperty("pAdjustHandles");
        writeTableHeader(entries.length, 36);
        for (int i = 0; i < entries.length; i++)
        {
            FlagSet entry = entries[i];
            writer.getFontMapper().writeIntLittleEndian(entry.toBitmask());
            writer.getFontMapper().writeIntLittleEndian(entry.startAnchor.toInt());
            writer.getFontMapper().writeIntLittleEndian(entry.endAnchor.toInt());
            writer.getFontMapper().writeIntLittleEndian(entry.widthProps.getValue());
            writer.getFontMapper().writeIntLittleEndian(entry.heightProps.getValue());
            writer.getFontMapper().writeIntLittleEndian(entry.offsetProps.getValue());
            writer.getFontMapper().writeIntLittleEndian(entry.sizeProps.getValue());
            writer.getFontMapper().writeIntLittleEndian(entry.marginProps.getValue());
            writer.getFontMapper().writeIntLittleEndian(entry.spacingProps.getValue());
        }
        endGroup();
    }

    /**
     * Each guide becomes two packed ints written as a single pair, which matches the element width
     * of 8.
     */
    private void writeGuides(FormulaSpec[] guides) {
        beginProperty("pGuides");
        writeArrayHeader(guides.length, 8);
        for (int i = 0; i < guides.length; i++)
        {
            FormulaSpec guide = guides[i];
            // The binary layout of a guide (as ShapeTable2 writes it): operation byte, flags byte,
            // then the three 16-bit operands. Example: operation 5, flags 2, first operand 1 give
            // 0x010205, which is 66053.
            int v1 = 0
                    | ((byte) guide.operation & 0xff)
                    | ((byte) guide.flags & 0xff) << 8
                    | guide.firstOperand << 16;
            // Example: second operand 3 and third 2 give 3 | (2 << 16), which is 131075.
            int v2 = 0
                    | (guide.secondOperand & 0xffff)
                    | guide.thirdOperand << 16;
            writePoint(v1, v2, i == (guides.length - 1));
        }
        endGroup();
    }

    /**
     * Returns at once for a top-level shape that is not none-type. Output therefore comes only
     * from nested shapes, none-type shapes, or shapes that are both. A none-type shape gets group
     * bounds from its coordinate origin and size, and a nested shape gets relative bounds. A
     * top-level none-type shape gets only the group bounds.
     */
    private void writeBounds(ShapeBase shape)
    {
        if (shape.isTopLevel() && !shape.isNoneType()) {
            return;
        }

        int left;
        int right;
        int top;
        int bottom;

        // The packed coordinate origin and size hold x in the low 32 bits and y in the high 32 bits.
        if (shape.isTopLevel())
        {
            // Example: an origin with x 100 in the low half and y 200 in the high half, and a size
            // with width 50 and height 80, give left 100, right 150, top 200 and bottom 280.
            left = (int)shape.getCoordOrigin();
            right = (int)shape.getCoordOrigin()+ (int) shape.getCoordSize();
            top = (int)(shape.getCoordOrigin() >> 32);
            bottom = (int)(shape.getCoordOrigin()>>32)+ (int)(shape.getCoordSize()>>>32);
        }
        else
        {
            // Nested shapes take their values from readBounds, with right and bottom built as
            // sums. Unlike the header, these values are cast to int without going through
            // CoordinateCodec.toTwips.
            ShapeBounds pos = ShapeBounds.readBounds(shape);
            left = (int)pos.left;
            right = (int) (pos.left + pos.width);
            top = (int)pos.top;
            bottom = (int) (pos.top + pos.height);
        }

        if (shape.isNoneType())
        {
            // The group values use the same packed arithmetic as the top-level branch, with x and
            // width in the low 32 bits and y and height in the high 32 bits.
            writeIntProperty("groupLeft", (int)shape.getCoordOrigin());
            writeIntProperty("groupRight", (int)shape.getCoordOrigin()+(int)shape.getCoordSize());
            writeIntProperty("groupTop", (int)(shape.getCoordOrigin()>>32));
            writeIntProperty("groupBottom", (int)(shape.getCoordOrigin()>>32)+(int)(shape.getCoordSize()>>>32));
        }

        if (!shape.isTopLevel())
        {
            // Relative bounds are written only for nested shapes, whether or not they are
            // none-type.
            writeIntProperty("relLeft", left);
            writeIntProperty("relRight", right);
            writeIntProperty("relTop", top);
            writeIntProperty("relBottom", bottom);
        }
    }

    /**
     * Integer.toString never returns an empty string, so every int property reaches the output,
     * including 0 and negative values.
     */
    private void writeIntProperty(String name, int value)
    {
        writeStringProperty(name, Integer.toString(value));
    }

    /**
     * Called only when the shape reports a title. Nests a hyperlink destination inside the
     * property's value group, holding source, location and full-text groups. One closeGroup ends
     * the destination, and endGroup then closes the value and property groups.
     */
    private void writeHyperlink(ShapeBase shape)
    {
        // The shape's hyperlink (pihlShape, property 898).
        String title = (String) shape.getPropertyValue(898);
        beginProperty("pihlShape");
        writer.getFontMapper().openNamedGroup("\\*\\hl");
        // The address is the part before '#', the sub-address (a bookmark) the part after it.
        int hash = title != null ? title.indexOf('#') : -1;
        writer.getFontMapper().writeGroup("\\hlsrc", title != null ? UriUtils.stripFragment(title) : null);
        // Example: a title of page.htm#top has its '#' at index 8, so the location group gets top
        // and the full-text group gets the whole string. With no '#', or a null title, hash is -1
        // and the location is null.
        writer.getFontMapper().writeGroup("\\hlloc", hash >= 0 ? title.substring(hash + 1) : null);
        writer.getFontMapper().writeGroup("\\hlfr", title);
        writer.getFontMapper().closeGroup();
        endGroup();
    }

    /**
     * Does nothing unless the shape reports an image. The shape must then also be a
     * ChartPart; the cast fails for any other ShapeBase. For a linked picture, pibName is
     * the linked file name and pibFlags is 14 when the picture is also stored, otherwise 10.
     * Otherwise pibName is the source name and no pibFlags is written.
     */
    private void writePibProperty(ShapeBase shape)
    {
        // The instanceof test returns before any cast, so a shape that is not a ChartPart, or one
        // whose image data reports no picture, writes nothing here.
        if (!(shape instanceof ChartPart) || !((ChartPart) shape).getImageData().hasPicture()) {
            return;
        }
        ChartPart shapeOptions = (ChartPart) shape;
        MathUtil2 picture = shapeOptions.getImageData();
        if (picture.isLinked())
        {
            writeStringProperty("pibName", picture.getLinkedFileName());
            writeIntProperty("pibFlags", picture.isLinkedAndStored() ? 14 : 10);
        }
        else
        {
            writeStringProperty("pibName", picture.getSourceName());
        }
        // The name and flags above are written even when no image bytes follow. The pib blob
        // itself needs image bytes and a shape that is not inline.
        if (!picture.hasImageBytes()) {
            return;
        }
        if (shape.isInline()) {
            return;
        }
        beginProperty("pib");
        // Unlike writeBlipProperty, this content writer is built from the shape itself rather than
        // from a byte array, and it uses blip type 255.
        ShapeContentWriter writer2 = new ShapeContentWriter(writer, shapeOptions);
        writer2.write(false, false, 255);
        endGroup();
    }

    /**
     * Sets the background flag around the normal path. The header then writes position words
     * regardless of inline state, and fBackground 1 is appended; the header flag passed on is
     * always false. The flag is cleared afterwards so that the next shape written by this instance
     * is not affected.
     */
    final void writeBackgroundShape(ShapeBase shape)
    {
        inBackground = true;
        writeShapeProperties(shape, false);
        inBackground = false;
    }

    /**
     * Table properties go out in the table's own order, and the fixed trailing properties always
     * come after all of them. The three instance flags must be in their per-shape state before the
     * loop starts.
     */
    final void writeShapeProperties(ShapeBase shape, boolean isHeaderShape)
    {
        // Reset for each shape so that a transparent fill on an earlier shape does not suppress
        // fFilled on this one.
        shapeFilled = true;
        writeShapeHeader(shape, isHeaderShape);
        // Must be set before the loop, because writeBoolPropertyIfNotInline reads it; the header
        // reads the shape directly and does not use this field.
        pseudoInline = shape.isPseudoInline();

        PropertySet4 set = shape.getPropertyTable();
        // Entries are visited by index in table order. Each value is cast to the type its id
        // expects, so a value of the wrong type for its id throws ClassCastException.
        for (int i = 0; i < set.getCount(); i++) {
            int id = set.keyAt(i);
            final Object rec = set.valueAt(i);
            switch (id)
            {
                case 4:
                    writeIntProperty("rotation", (Integer) rec);
                    break;
                // Ids in this group write nothing from the loop. Some of them are read elsewhere
                // in this class: 898 by writeHyperlink, and 4122 and 4121 as the blip types for
                // 4110 and 4111.
                case 338:
                case 414:
                case 415:
                case 416:
                case 417:
                case 421:
                case 422:
                case 476:
                case 480:
                case 533:
                case 537:
                case 652:
                case 663:
                case 666:
                case 779:
                case 898:
                case 904:
                case 938:
                case 944:
                case 949:
                case 951:
                case 1087:
                case 1282:
                case 1283:
                case 1855:
                case 4097:
                case 4098:
                case 4099:
                case 4102:
                case 4103:
                case 4104:
                case 4106:
                case 4107:
                case 4108:
                case 4109:
                case 4112:
                case 4113:
                case 4121:
                case 4122:
                    break;
                case 119:
                    // The nine lock flags from 119 to 127, and 828 further down, are forced to 0
                    // for pseudo-inline shapes.
                    writeBoolPropertyIfNotInline("fLockRotation", (Boolean) rec);
                    break;
                case 120:
                    writeBoolPropertyIfNotInline("fLockAspectRatio", (Boolean) rec);
                    break;
                case 121:
                    writeBoolPropertyIfNotInline("fLockPosition", (Boolean) rec);
                    break;
                case 122:
                    writeBoolPropertyIfNotInline("fLockAgainstSelect", (Boolean) rec);
                    break;
                case 123:
                    writeBoolPropertyIfNotInline("fLockCropping", (Boolean) rec);
                    break;
                case 124:
                    writeBoolPropertyIfNotInline("fLockVerticies", (Boolean) rec);
                    break;
                case 125:
                    writeBoolPropertyIfNotInline("fLockText", (Boolean) rec);
                    break;
                case 126:
                    writeBoolPropertyIfNotInline("fLockAdjustHandles", (Boolean) rec);
                    break;
                case 127:
                    writeBoolPropertyIfNotInline("fLockAgainstGrouping", (Boolean) rec);
                    break;
                case 128:
                    writeIntProperty("lTxid", (Integer) rec);
                    break;
                case 129:
                    writeIntProperty("dxTextLeft", (Integer) rec);
                    break;
                case 130:
                    writeIntProperty("dyTextTop", (Integer) rec);
                    break;
                case 131:
                    writeIntProperty("dxTextRight", (Integer) rec);
                    break;
                case 132:
                    writeIntProperty("dyTextBottom", (Integer) rec);
                    break;
                case 133:
                    // For enumerated values such as this one, conversion is left to
                    // Base64Codec3.toInt instead of a direct Integer cast.
                    writeIntProperty("WrapText", Base64Codec3.toInt(rec));
                    break;
                case 134:
                    writeIntProperty("scaleText", (Integer) rec);
                    break;
                case 135:
                    writeIntProperty("anchorText", Base64Codec3.toInt(rec));
                    break;
                case 136:
                    writeIntProperty("txflTextFlow", Base64Codec3.toInt(rec));
                    break;
                case 137:
                    writeIntProperty("cdirFont", Base64Codec3.toInt(rec));
                    break;
                case 138:
                    writeIntProperty("hspNext", (Integer) rec);
                    break;
                case 187:
                    writeBoolProperty("fSelectText", (Boolean) rec);
                    break;
                case 188:
                    writeBoolProperty("fAutoTextMargin", (Boolean) rec);
                    break;
                case 189:
                    writeBoolProperty("fRotateText", (Boolean) rec);
                    break;
                case 190:
                    writeBoolProperty("fFitShapeToText", (Boolean) rec);
                    break;
                case 191:
                    writeBoolProperty("fFitTextToShape", (Boolean) rec);
                    break;
                case 192:
                    // CRLF pairs become a single LF before writing, so a\r\nb becomes a\nb; a lone
                    // CR is kept. An empty string is then dropped by writeStringProperty.
                    writeStringProperty("gtextUNICODE", ((String) rec).replace("\r\n", "\n"));
                    break;
                case 193:
                    writeBoolProperty("gtextRTF", (Boolean) rec);
                    break;
                case 195:
                    writeIntProperty("gtextSize", (Integer) rec);
                    break;
                case 196:
                    writeIntProperty("gtextSpacing", (Integer) rec);
                    break;
                case 197:
                    writeStringProperty("gtextFont", (String) rec);
                    break;
                case 240:
                    writeBoolProperty("gtextFReverseRows", (Boolean) rec);
                    break;
                case 241:
                    writeBoolProperty("fGtext", (Boolean) rec);
                    break;
                case 242:
                    writeBoolProperty("gtextFVertical", (Boolean) rec);
                    break;
                case 243:
                    writeBoolProperty("gtextFKern", (Boolean) rec);
                    break;
                case 244:
                    writeBoolProperty("gtextFTight", (Boolean) rec);
                    break;
                case 245:
                    writeBoolProperty("gtextFStretch", (Boolean) rec);
                    break;
                case 246:
                    writeBoolProperty("gtextFShrinkFit", (Boolean) rec);
                    break;
                case 247:
                    writeBoolProperty("gtextFBestFit", (Boolean) rec);
                    break;
                case 248:
                    writeBoolProperty("gtextFNormalize", (Boolean) rec);
                    break;
                case 249:
                    writeBoolProperty("gtextFDxMeasure", (Boolean) rec);
                    break;
                case 250:
                    writeBoolProperty("gtextFBold", (Boolean) rec);
                    break;
                case 251:
                    writeBoolProperty("gtextFItalic", (Boolean) rec);
                    break;
                case 252:
                    writeBoolProperty("gtextFUnderline", (Boolean) rec);
                    break;
                case 253:
                    writeBoolProperty("gtextFShadow", (Boolean) rec);
                    break;
                case 254:
                    writeBoolProperty("gtextFSmallcaps", (Boolean) rec);
                    break;
                case 255:
                    writeBoolProperty("gtextFStrikethrough", (Boolean) rec);
                    break;
                case 256:
                    writeIntProperty("cropFromTop", (Integer) rec);
                    break;
                case 257:
                    writeIntProperty("cropFromBottom", (Integer) rec);
                    break;
                case 258:
                    writeIntProperty("cropFromLeft", (Integer) rec);
                    break;
                case 259:
                    writeIntProperty("cropFromRight", (Integer) rec);
                    break;
                case 263:
                    writeColorProperty("pictureTransparent", (Color2) rec);
                    break;
                case 264:
                    writeIntProperty("pictureContrast", (Integer) rec);
                    break;
                case 265:
                    writeIntProperty("pictureBrightness", (Integer) rec);
                    break;
                case 266:
                    writeIntProperty("pictureGamma", (Integer) rec);
                    break;
                case 267:
                    writeIntProperty("pictureId", (Integer) rec);
                    break;
                case 268:
                    writeColorProperty("pictureDblCrMod", (Color2) rec);
                    break;
                case 269:
                    writeColorProperty("pictureFillCrMod", (Color2) rec);
                    break;
                case 270:
                    writeColorProperty("pictureLineCrMod", (Color2) rec);
                    break;
                case 317:
                    writeBoolProperty("pictureGray", (Boolean) rec);
                    break;
                case 318:
                    writeBoolProperty("pictureBiLevel", (Boolean) rec);
                    break;
                case 319:
                    writeBoolProperty("pictureActive", (Boolean) rec);
                    break;
                case 325:
                    // shapePath is written as the constant 4 just before the vertex list, each
                    // time id 325 appears.
                    writeIntProperty("shapePath", 4);
                    writePointArray("pVerticies", (Point2[]) rec);
                    break;
                case 326:
                    writeSegmentInfo((PathSegmentType[]) rec);
                    break;
                case 327:
                    writeIntProperty("adjustValue", (Integer) rec);
                    break;
                case 328:
                    writeIntProperty("adjust2Value", (Integer) rec);
                    break;
                case 329:
                    writeIntProperty("adjust3Value", (Integer) rec);
                    break;
                case 330:
                    writeIntProperty("adjust4Value", (Integer) rec);
                    break;
                case 331:
                    writeIntProperty("adjust5Value", (Integer) rec);
                    break;
                case 332:
                    writeIntProperty("adjust6Value", (Integer) rec);
                    break;
                case 333:
                    writeIntProperty("adjust7Value", (Integer) rec);
                    break;
                case 334:
                    writeIntProperty("adjust8Value", (Integer) rec);
                    break;
                case 335:
                    writeIntProperty("adjust9Value", (Integer) rec);
                    break;
                case 336:
                    writeIntProperty("adjust10Value", (Integer) rec);
                    break;
                case 337:
                    // Connection sites, and the wrap polygon for id 899, use the same encoded pair
                    // format as the vertices of id 325.
                    writePointArray("pConnectionSites", (Point2[]) rec);
                    break;
                case 339:
                    writeIntProperty("xLimo", (Integer) rec);
                    break;
                case 340:
                    writeIntProperty("yLimo", (Integer) rec);
                    break;
                case 341:
                    // Ids 341, 342 and 343 go to the binary and packed writers, whose element
                    // widths are 36, 8 and 16.
                    writeAdjustHandles((FlagSet[]) rec);
                    break;
                case 342:
                    writeGuides((FormulaSpec[]) rec);
                    break;
                case 343:
                    // writeInscribe may write nothing here, for an empty array or a lone default
                    // entry.
                    writeInscribe((RectBounds[]) rec);
                    break;
                case 344:
                    writeIntProperty("cxk", Base64Codec3.toInt(rec));
                    break;
                case 378:
                    writeBoolProperty("fShadowOK", (Boolean) rec);
                    break;
                case 379:
                    writeBoolProperty("f3DOK", (Boolean) rec);
                    break;
                case 380:
                    writeBoolProperty("fLineOK", (Boolean) rec);
                    break;
                case 381:
                    writeBoolProperty("fGtextOK", (Boolean) rec);
                    break;
                case 382:
                    writeBoolProperty("fFillShadeShapeOK", (Boolean) rec);
                    break;
                case 383:
                    writeBoolProperty("fFillOK", (Boolean) rec);
                    break;
                case 384:
                    writeIntProperty("fillType", Base64Codec3.toInt(rec));
                    break;
                case 385:
                    writeColorProperty("fillColor", (Color2) rec);
                    // After the colour itself, an alpha of 0 also writes fFilled 0 and clears
                    // shapeFilled, so a later id 443 in the same table is skipped. This
                    // suppression depends on order: it takes effect only when 385 is visited
                    // before 443.
                    Color2 fillColor = (Color2) rec;
                    if (fillColor.getAlpha() == 0)
                    {
                        writeBoolProperty("fFilled", false);
                        shapeFilled = false;
                    }
                    break;
                case 386:
                    writeIntProperty("fillOpacity", (Integer) rec);
                    break;
                case 387:
                    writeColorProperty("fillBackColor", (Color2) rec);
                    break;
                case 388:
                    writeIntProperty("fillBackOpacity", (Integer) rec);
                    break;
                case 389:
                    writeIntProperty("fillCrMod", (Integer) rec);
                    break;
                case 391:
                    writeStringProperty("fillBlipName", (String) rec);
                    break;
                case 395:
                    writeIntProperty("fillAngle", (Integer) rec);
                    break;
                case 396:
                    writeIntProperty("fillFocus", (Integer) rec);
                    break;
                case 397:
                    writeIntProperty("fillToLeft", (Integer) rec);
                    break;
                case 398:
                    writeIntProperty("fillToTop", (Integer) rec);
                    break;
                case 399:
                    writeIntProperty("fillToRight", (Integer) rec);
                    break;
                case 400:
                    writeIntProperty("fillToBottom", (Integer) rec);
                    break;
                case 405:
                    writeIntProperty("fillDztype", Base64Codec3.toInt(rec));
                    break;
                case 407:
                    writeFillShadeColors((GradientStop[]) rec);
                    break;
                case 408:
                    writeIntProperty("fillOriginX", (Integer) rec);
                    break;
                case 409:
                    writeIntProperty("fillOriginY", (Integer) rec);
                    break;
                case 410:
                    writeIntProperty("fillShapeOriginX", (Integer) rec);
                    break;
                case 411:
                    writeIntProperty("fillShapeOriginY", (Integer) rec);
                    break;
                case 412:
                    writeIntProperty("fillShadeType", Base64Codec3.toInt(rec));
                    break;
                case 441:
                    writeBoolProperty("fRecolorFillAsPicture", (Boolean) rec);
                    break;
                case 442:
                    writeBoolProperty("fUseShapeAnchor", (Boolean) rec);
                    break;
                case 443:
                    // Skipped once id 385 has written fFilled 0 for a transparent fill on this
                    // shape.
                    if (shapeFilled) {
                        writeBoolProperty("fFilled", (Boolean) rec);
                    }
                    break;
                case 444:
                    writeBoolProperty("fHitTestFill", (Boolean) rec);
                    break;
                case 445:
                    writeBoolProperty("fillShape", (Boolean) rec);
                    break;
                case 446:
                    writeBoolProperty("fillUseRect", (Boolean) rec);
                    break;
                case 447:
                    writeBoolProperty("fNoFillHitTest", (Boolean) rec);
                    break;
                case 448:
                    writeColorProperty("lineColor", (Color2) rec);
                    break;
                case 449:
                    writeIntProperty("lineOpacity", (Integer) rec);
                    break;
                case 450:
                    writeColorProperty("lineBackColor", (Color2) rec);
                    break;
                case 452:
                    writeIntProperty("lineType", Base64Codec3.toInt(rec));
                    break;
                case 454:
                    writeStringProperty("lineFillBlipName", (String) rec);
                    break;
                case 456:
                    writeIntProperty("lineFillWidth", (Integer) rec);
                    break;
                case 457:
                    writeIntProperty("lineFillHeight", (Integer) rec);
                    break;
                case 458:
                    writeIntProperty("lineFillDztype", Base64Codec3.toInt(rec));
                    break;
                case 459:
                    writeIntProperty("lineWidth", (Integer) rec);
                    break;
                case 460:
                    writeIntProperty("lineMiterLimit", (Integer) rec);
                    break;
                case 461:
                    writeIntProperty("lineStyle", Base64Codec3.toInt(rec));
                    break;
                case 462:
                    writeIntProperty("lineDashing", Base64Codec3.toInt(rec));
                    break;
                case 464:
                    writeIntProperty("lineStartArrowhead", Base64Codec3.toInt(rec));
                    break;
                case 465:
                    writeIntProperty("lineEndArrowhead", Base64Codec3.toInt(rec));
                    break;
                case 466:
                    writeIntProperty("lineStartArrowWidth", Base64Codec3.toInt(rec));
                    break;
                case 467:
                    writeIntProperty("lineStartArrowLength", Base64Codec3.toInt(rec));
                    break;
                case 468:
                    writeIntProperty("lineEndArrowWidth", Base64Codec3.toInt(rec));
                    break;
                case 469:
                    writeIntProperty("lineEndArrowLength", Base64Codec3.toInt(rec));
                    break;
                case 470:
                    writeIntProperty("lineJoinStyle", Base64Codec3.toInt(rec));
                    break;
                case 471:
                    writeIntProperty("lineEndCapStyle", Base64Codec3.toInt(rec));
                    break;
                case 507:
                    writeBoolProperty("fArrowheadsOK", (Boolean) rec);
                    break;
                case 508:
                    writeBoolProperty("fLine", (Boolean) rec);
                    break;
                case 509:
                    writeBoolProperty("fHitTestLine", (Boolean) rec);
                    break;
                case 511:
                    writeBoolProperty("fNoLineDrawDash", (Boolean) rec);
                    break;
                case 512:
                    writeIntProperty("shadowType", Base64Codec3.toInt(rec));
                    break;
                case 513:
                    writeColorProperty("shadowColor", (Color2) rec);
                    break;
                case 514:
                    writeColorProperty("shadowHighlight", (Color2) rec);
                    break;
                case 515:
                    writeIntProperty("shadowCrMod", (Integer) rec);
                    break;
                case 516:
                    writeIntProperty("shadowOpacity", (Integer) rec);
                    break;
                case 517:
                    writeIntProperty("shadowOffsetX", (Integer) rec);
                    break;
                case 518:
                    writeIntProperty("shadowOffsetY", (Integer) rec);
                    break;
                case 519:
                    writeIntProperty("shadowSecondOffsetX", (Integer) rec);
                    break;
                case 520:
                    writeIntProperty("shadowSecondOffsetY", (Integer) rec);
                    break;
                case 521:
                    writeIntProperty("shadowScaleXToX", (Integer) rec);
                    break;
                case 522:
                    writeIntProperty("shadowScaleYToX", (Integer) rec);
                    break;
                case 523:
                    writeIntProperty("shadowScaleXToY", (Integer) rec);
                    break;
                case 524:
                    writeIntProperty("shadowScaleYToY", (Integer) rec);
                    break;
                case 525:
                    writeIntProperty("shadowPerspectiveX", (Integer) rec);
                    break;
                case 526:
                    writeIntProperty("shadowPerspectiveY", (Integer) rec);
                    break;
                case 527:
                    writeIntProperty("shadowWeight", (Integer) rec);
                    break;
                case 528:
                    writeIntProperty("shadowOriginX", (Integer) rec);
                    break;
                case 529:
                    writeIntProperty("shadowOriginY", (Integer) rec);
                    break;
                case 574:
                    writeBoolProperty("fShadow", (Boolean) rec);
                    break;
                case 575:
                    writeBoolProperty("fShadowObscured", (Boolean) rec);
                    break;
                case 576:
                    writeIntProperty("perspectiveType", Base64Codec3.toInt(rec));
                    break;
                case 577:
                    writeIntProperty("perspectiveOffsetX", (Integer) rec);
                    break;
                case 578:
                    writeIntProperty("perspectiveOffsetY", (Integer) rec);
                    break;
                case 579:
                    writeIntProperty("perspectiveScaleXToX", (Integer) rec);
                    break;
                case 580:
                    writeIntProperty("perspectiveScaleYToX", (Integer) rec);
                    break;
                case 581:
                    writeIntProperty("perspectiveScaleXToY", (Integer) rec);
                    break;
                case 582:
                    writeIntProperty("perspectiveScaleYToY", (Integer) rec);
                    break;
                case 583:
                    writeIntProperty("perspectivePerspectiveX", (Integer) rec);
                    break;
                case 584:
                    writeIntProperty("perspectivePerspectiveY", (Integer) rec);
                    break;
                case 585:
                    writeIntProperty("perspectiveWeight", (Integer) rec);
                    break;
                case 586:
                    writeIntProperty("perspectiveOriginX", (Integer) rec);
                    break;
                case 587:
                    writeIntProperty("perspectiveOriginY", (Integer) rec);
                    break;
                case 639:
                    writeBoolProperty("fPerspective", (Boolean) rec);
                    break;
                case 640:
                    writeIntProperty("c3DSpecularAmt", (Integer) rec);
                    break;
                case 641:
                    writeIntProperty("c3DDiffuseAmt", (Integer) rec);
                    break;
                case 642:
                    writeIntProperty("c3DShininess", (Integer) rec);
                    break;
                case 643:
                    writeIntProperty("c3DEdgeThickness", (Integer) rec);
                    break;
                case 644:
                    writeIntProperty("c3DExtrudeForward", (Integer) rec);
                    break;
                case 645:
                    writeIntProperty("c3DExtrudeBackward", (Integer) rec);
                    break;
                case 646:
                    writeIntProperty("c3DExtrudePlane", Base64Codec3.toInt(rec));
                    break;
                case 647:
                    writeColorProperty("c3DExtrusionColor", (Color2) rec);
                    break;
                case 648:
                    writeIntProperty("c3DCrMod", (Integer) rec);
                    break;
                case 700:
                    writeBoolProperty("f3D", (Boolean) rec);
                    break;
                case 701:
                    writeBoolProperty("fc3DMetallic", (Boolean) rec);
                    break;
                case 702:
                    writeBoolProperty("fc3DUseExtrusionColor", (Boolean) rec);
                    break;
                case 703:
                    writeBoolProperty("fc3DLightFace", (Boolean) rec);
                    break;
                case 704:
                    writeIntProperty("c3DYRotationAngle", (Integer) rec);
                    break;
                case 705:
                    writeIntProperty("c3DXRotationAngle", (Integer) rec);
                    break;
                case 706:
                    writeIntProperty("c3DRotationAxisX", (Integer) rec);
                    break;
                case 707:
                    writeIntProperty("c3DRotationAxisY", (Integer) rec);
                    break;
                case 708:
                    writeIntProperty("c3DRotationAxisZ", (Integer) rec);
                    break;
                case 709:
                    writeIntProperty("c3DRotationAngle", (Integer) rec);
                    break;
                case 710:
                    writeIntProperty("c3DRotationCenterX", (Integer) rec);
                    break;
                case 711:
                    writeIntProperty("c3DRotationCenterY", (Integer) rec);
                    break;
                case 712:
                    writeIntProperty("c3DRotationCenterZ", (Integer) rec);
                    break;
                case 713:
                    writeIntProperty("c3DRenderMode", Base64Codec3.toInt(rec));
                    break;
                case 714:
                    writeIntProperty("c3DTolerance", (Integer) rec);
                    break;
                case 715:
                    writeIntProperty("c3DXViewpoint", (Integer) rec);
                    break;
                case 716:
                    writeIntProperty("c3DYViewpoint", (Integer) rec);
                    break;
                case 717:
                    writeIntProperty("c3DZViewpoint", (Integer) rec);
                    break;
                case 718:
                    writeIntProperty("c3DOriginX", (Integer) rec);
                    break;
                case 719:
                    writeIntProperty("c3DOriginY", (Integer) rec);
                    break;
                case 720:
                    writeIntProperty("c3DSkewAngle", (Integer) rec);
                    break;
                case 721:
                    writeIntProperty("c3DSkewAmount", (Integer) rec);
                    break;
                case 722:
                    writeIntProperty("c3DAmbientIntensity", (Integer) rec);
                    break;
                case 723:
                    writeIntProperty("c3DKeyX", (Integer) rec);
                    break;
                case 724:
                    writeIntProperty("c3DKeyY", (Integer) rec);
                    break;
                case 725:
                    writeIntProperty("c3DKeyZ", (Integer) rec);
                    break;
                case 726:
                    writeIntProperty("c3DKeyIntensity", (Integer) rec);
                    break;
                case 727:
                    writeIntProperty("c3DFillX", (Integer) rec);
                    break;
                case 728:
                    writeIntProperty("c3DFillY", (Integer) rec);
                    break;
                case 729:
                    writeIntProperty("c3DFillZ", (Integer) rec);
                    break;
                case 730:
                    writeIntProperty("c3DFillIntensity", (Integer) rec);
                    break;
                case 763:
                    writeBoolProperty("fc3DConstrainRotation", (Boolean) rec);
                    break;
                case 764:
                    writeBoolProperty("fC3DRotationCenterAuto", (Boolean) rec);
                    break;
                case 765:
                    writeBoolProperty("fc3DParallel", (Boolean) rec);
                    break;
                case 766:
                    writeBoolProperty("fc3DKeyHarsh", (Boolean) rec);
                    break;
                case 767:
                    writeBoolProperty("fc3DFillHarsh", (Boolean) rec);
                    break;
                case 771:
                    writeIntProperty("cxstyle", Base64Codec3.toInt(rec));
                    break;
                case 772:
                    writeIntProperty("bWMode", Base64Codec3.toInt(rec));
                    break;
                case 773:
                    writeIntProperty("bWModePureBW", Base64Codec3.toInt(rec));
                    break;
                case 774:
                    writeIntProperty("bWModeBW", Base64Codec3.toInt(rec));
                    break;
                case 777:
                    writeIntProperty("dgmLayout", Base64Codec3.toInt(rec));
                    break;
                case 778:
                    writeIntProperty("dgmNodeKind", Base64Codec3.toInt(rec));
                    break;
                case 826:
                    writeBoolProperty("fOleIcon", (Boolean) rec);
                    break;
                case 827:
                    writeBoolProperty("fPreferRelativeResize", (Boolean) rec);
                    break;
                case 828:
                    writeBoolPropertyIfNotInline("fLockShapeType", (Boolean) rec);
                    break;
                case 830:
                    writeBoolProperty("fDeleteAttachedObject", (Boolean) rec);
                    break;
                case 832:
                    writeIntProperty("spcot", Base64Codec3.toInt(rec));
                    break;
                case 833:
                    writeIntProperty("dxyCalloutGap", (Integer) rec);
                    break;
                case 834:
                    writeIntProperty("spcoa", Base64Codec3.toInt(rec));
                    break;
                case 835:
                    writeIntProperty("spcod", Base64Codec3.toInt(rec));
                    break;
                case 836:
                    writeIntProperty("dxyCalloutDropSpecified", (Integer) rec);
                    break;
                case 837:
                    writeIntProperty("dxyCalloutLengthSpecified", (Integer) rec);
                    break;
                case 889:
                    writeBoolProperty("fCallout", (Boolean) rec);
                    break;
                case 890:
                    writeBoolProperty("fCalloutAccentBar", (Boolean) rec);
                    break;
                case 891:
                    writeBoolProperty("fCalloutTextBorder", (Boolean) rec);
                    break;
                case 892:
                    writeBoolProperty("fCalloutMinusX", (Boolean) rec);
                    break;
                case 893:
                    writeBoolProperty("fCalloutMinusY", (Boolean) rec);
                    break;
                case 894:
                    writeBoolProperty("fCalloutDropAuto", (Boolean) rec);
                    break;
                case 895:
                    writeBoolProperty("fCalloutLengthSpecified", (Boolean) rec);
                    break;
                case 896:
                    writeStringProperty("wzName", (String) rec);
                    break;
                case 897:
                    // The description combines the shape's title with this value through
                    // ShapeBase.buildTitleDescription.
                    writeStringProperty("wzDescription",
                            ShapeBase.buildTitleDescription(shape.getTitle(), (String) rec));
                    break;
                case 899:
                    writePointArray("pWrapPolygonVertices", (Point2[]) rec);
                    break;
                case 900:
                    // Wrap distances 900 to 903, position settings 911 to 914, and ids 950 and 954
                    // are written only for top-level shapes; nested shapes drop them.
                    if (shape.isTopLevel()) {
                        writeIntProperty("dxWrapDistLeft", (Integer) rec);
                    }
                    break;
                case 901:
                    if (shape.isTopLevel()) {
                        writeIntProperty("dyWrapDistTop", (Integer) rec);
                    }
                    break;
                case 902:
                    if (shape.isTopLevel()) {
                        writeIntProperty("dxWrapDistRight", (Integer) rec);
                    }
                    break;
                case 903:
                    if (shape.isTopLevel()) {
                        writeIntProperty("dyWrapDistBottom", (Integer) rec);
                    }
                    break;
                case 909:
                    writeStringProperty("wzTooltip", (String) rec);
                    break;
                case 910:
                    writeStringProperty("wzScript", (String) rec);
                    break;
                case 911:
                    if (shape.isTopLevel()) {
                        writeIntProperty("posh", Base64Codec3.toInt(rec));
                    }
                    break;
                case 912:
                    if (shape.isTopLevel()) {
                        writeIntProperty("posrelh", Base64Codec3.toInt(rec));
                    }
                    break;
                case 913:
                    if (shape.isTopLevel()) {
                        writeIntProperty("posv", Base64Codec3.toInt(rec));
                    }
                    break;
                case 914:
                    if (shape.isTopLevel()) {
                        writeIntProperty("posrelv", Base64Codec3.toInt(rec));
                    }
                    break;
                case 915:
                    writeIntProperty("pctHR", (Integer) rec);
                    break;
                case 916:
                    writeIntProperty("alignHR", Base64Codec3.toInt(rec));
                    break;
                case 919:
                    writeStringProperty("wzScriptExtAttr", (String) rec);
                    break;
                case 920:
                    writeIntProperty("scriptLang", (Integer) rec);
                    break;
                case 922:
                    writeStringProperty("wzScriptLangAttr", (String) rec);
                    break;
                case 923:
                    writeColorProperty("borderTopColor", (Color2) rec);
                    break;
                case 924:
                    writeColorProperty("borderLeftColor", (Color2) rec);
                    break;
                case 925:
                    writeColorProperty("borderBottomColor", (Color2) rec);
                    break;
                case 926:
                    writeColorProperty("borderRightColor", (Color2) rec);
                    break;
                case 945:
                    writeBoolProperty("fIsBullet", (Boolean) rec);
                    break;
                case 946:
                    writeBoolProperty("fStandardHR", (Boolean) rec);
                    break;
                case 947:
                    writeBoolProperty("fNoshadeHR", (Boolean) rec);
                    break;
                case 948:
                    // fHorizRule is always written. A true value also adds the shape's height and
                    // width, each passed through CoordinateCodec.toTwips.
                    boolean horizRule = (Boolean) rec;
                    writeBoolProperty("fHorizRule", horizRule);
                    if (horizRule) {
                        writeIntProperty("dxHeightHR", CoordinateCodec.toTwips(shape.getHeight()));
                        writeIntProperty("dxWidthHR", CoordinateCodec.toTwips(shape.getWidth()));
                    }
                    break;
                case 950:
                    if (shape.isTopLevel()) {
                        writeBoolProperty("fAllowOverlap", (Boolean) rec);
                    }
                    break;
                case 952:
                    writeBoolProperty("fScriptAnchor", (Boolean) rec);
                    break;
                case 953:
                    writeBoolProperty("fEditedWrap", (Boolean) rec);
                    break;
                case 954:
                    if (shape.isTopLevel()) {
                        writeBoolProperty("fBehindDocument", (Boolean) rec);
                    }
                    break;
                case 955:
                    writeBoolProperty("fOnDblClickNotify", (Boolean) rec);
                    break;
                case 956:
                    writeBoolProperty("fIsButton", (Boolean) rec);
                    break;
                case 957:
                    writeBoolProperty("fOneD", (Boolean) rec);
                    break;
                case 958:
                    writeBoolProperty("fHidden", (Boolean) rec);
                    break;
                case 959:
                    writeBoolProperty("fPrint", (Boolean) rec);
                    break;
                case 1280:
                    // Negative values write nothing; 0 and above go through Base64Codec3.toInt.
                    if ((Integer) rec >= 0) {
                        writeIntProperty("dgmt", Base64Codec3.toInt(rec));
                    }
                    break;
                case 1281:
                    writeIntProperty("dgmtStyle", (Integer) rec);
                    break;
                case 1284:
                    // The relation table is written even when empty, with count 0 in both the text
                    // header and the short header.
                    writeRelationTable((ColorArrayItem[]) rec);
                    break;
                case 1285:
                    writeIntProperty("dgmScaleX", (Integer) rec);
                    break;
                case 1286:
                    writeIntProperty("dgmScaleY", (Integer) rec);
                    break;
                case 1287:
                    writeIntProperty("dgmDefaultFontSize", (Integer) rec);
                    break;
                case 1288:
                    // This is the only property whose value is an int array, and its entries are
                    // written as separated text ints.
                    writeIntArrayProperty("dgmConstrainBounds", (int[]) rec);
                    break;
                // 1288 + 52 is 1340, so these three cases handle ids 1340, 1341 and 1342.
                case 1288 + 52:
                    writeBoolProperty("fDoFormat", (Boolean) rec);
                    break;
                case 1288 + 53:
                    writeBoolProperty("fReverse", (Boolean) rec);
                    break;
                case 1288 + 54:
                    writeBoolProperty("fDoLayout", (Boolean) rec);
                    break;
                case 1792:
                    // Ink data nests a hex-byte group inside the value group, and that group is
                    // closed before endGroup closes the value and property groups. fInkAnnotation
                    // then comes from isFlag1855, and fRenderInk is always 1.
                    beginProperty("pInkData");
                    getWriter().openNamedGroup("\\*\\svb");
                    getWriter().writeHexBytes((byte[]) rec);
                    getWriter().closeGroup();
                    endGroup();
                    writeBoolProperty("fInkAnnotation", shape.isFlag1855());
                    writeBoolProperty("fRenderInk", true);
                    break;
                case 1921:
                    writeStringProperty("wzSigSetupId", (String) rec);
                    break;
                case 1922:
                    writeStringProperty("wzSigSetupProvId", (String) rec);
                    break;
                case 1923:
                    writeStringProperty("wzSigSetupSuggSigner", (String) rec);
                    break;
                case 1924:
                    writeStringProperty("wzSigSetupSuggSigner2", (String) rec);
                    break;
                case 1925:
                    writeStringProperty("wzSigSetupSuggSignerEmail", (String) rec);
                    break;
                case 1926:
                    writeStringProperty("wzSigSetupSignInst", (String) rec);
                    break;
                case 1927:
                    writeStringProperty("wzSigSetupAddlXml", (String) rec);
                    break;
                case 1928:
                    writeStringProperty("wzSigSetupProvUrl", (String) rec);
                    break;
                case 1980:
                    writeBoolProperty("fSigSetupShowSignDate", (Boolean) rec);
                    break;
                case 1981:
                    writeBoolProperty("fSigSetupAllowComments", (Boolean) rec);
                    break;
                case 1982:
                    writeBoolProperty("fSigSetupSignInstSet", (Boolean) rec);
                    break;
                case 1983:
                    writeBoolProperty("fIsSignatureLine", (Boolean) rec);
                    break;
                case 1984:
                    writeIntProperty("pctHoriz", (Integer) rec);
                    break;
                case 1985:
                    writeIntProperty("pctVert", (Integer) rec);
                    break;
                case 1986:
                    writeIntProperty("pctHorizPos", (Integer) rec);
                    break;
                case 1987:
                    writeIntProperty("pctVertPos", (Integer) rec);
                    break;
                case 1988:
                    writeIntProperty("sizerelh", Base64Codec3.toInt(rec));
                    break;
                case 1989:
                    writeIntProperty("sizerelv", Base64Codec3.toInt(rec));
                    break;
                case 4096:
                    // Top-level shapes take the absolute flip names and nested shapes take the
                    // relative names.
                    writeFlips((Integer) rec, shape.isTopLevel());
                    break;
                case 4110:
                    writeBlipProperty("fillBlip", (byte[]) rec, (Integer) set.getOrDefault(4122));
                    break;
                case 4111:
                    writeBlipProperty("lineFillBlip", (byte[]) rec, (Integer) set.getOrDefault(4121));
                    break;
                case 4125:
                    // Geometry bounds are skipped for none-type shapes, which get group bounds
                    // from writeBounds instead. Left and top are written as stored.
                    if (!shape.isNoneType()) {
                        writeIntProperty("geoLeft", (Integer) rec);
                    }
                    break;
                case 4126:
                    if (!shape.isNoneType()) {
                        writeIntProperty("geoTop", (Integer) rec);
                    }
                    break;
                case 4127:
                    if (!shape.isNoneType()) {
                        // Right and bottom add the attribute origin to the stored value; for
                        // example, originX 100 and a stored 500 give geoRight 600.
                        writeIntProperty("geoRight", shape.getAttributes().getOriginX() + (Integer) rec);
                    }
                    break;
                case 4128:
                    if (!shape.isNoneType()) {
                        writeIntProperty("geoBottom", shape.getAttributes().getOriginY() + (Integer) rec);
                    }
                    break;
                case 4157:
                    // Builds the description from this value and the shape's alternate text, but
                    // only when id 897 is absent. When 897 is present it writes wzDescription
                    // itself, so this path never adds a second one.
                    if (!set.containsKey(897)) {
                        writeStringProperty("wzDescription", ShapeBase.buildTitleDescription((String) rec, shape.getAlternateText()));
                    }
                    break;
                default:
                    // Ids without a case write nothing to the output, whether or not debugEnabled
                    // is set.
                    if (debugEnabled) {
                        StringUtils2.format("Unhandled shape attribute: {0}", id);
                    }
                    break;
            }
        }

        // The shape's own code is used here, so a code of -1 leaves the output without any
        // shapeType.
        writeShapeType(shape.getShapeCode());
        writeBounds(shape);

        // There is no explicit 0 for ordinary shapes; fBackground appears only on the
        // writeBackgroundShape path.
        if (inBackground) {
            writeBoolProperty("fBackground", true);
        }

        // pseudoInline still holds this shape's value, which was set before the loop.
        if (pseudoInline) {
            writeBoolProperty("fPseudoInline", true);
        }

        writePibProperty(shape);
        if (shape.hasTitle())
        {
            writeHyperlink(shape);
        }

    }

    /**
     * Writes a fixed default shape: the default-shape word and the shape id, then shape type 75
     * and six constant flags. No position words, bounds or property table are written, and none of
     * the instance flags are read or changed.
     */
    final void writeDefaultShape(ShapeBase shape)
    {
        writer.getFontMapper().writeIfNotEmpty("\\defshp");
        writer.getFontMapper().writeControlWord("\\shplid", shape.getShapeId());
        // 75 takes the default branch of writeShapeType and is written unchanged.
        writeShapeType(75);
        writeBoolProperty("fFlipH", false);
        writeBoolProperty("fFlipV", false);
        // These lock flags use writeBoolProperty directly, so they ignore pseudoInline and are
        // always 1.
        writeBoolProperty("fLockRotation", true);
        writeBoolProperty("fLockPosition", true);
        writeBoolProperty("fLayoutInCell", true);
        writeBoolProperty("fPseudoInline", true);
    }
}
