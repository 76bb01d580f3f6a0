/*
 * Decodes a tagged binary record stream into a workbook model. parseTags reads tag codes from a
 * ByteReader2 and hands each known code to a reader, which pulls that record's block and decodes
 * fields at fixed byte offsets. Font, fill, border, number-format and style-name records are only
 * collected into this object's lists. When the terminating tag arrives, buildTimeline turns the
 * two lists of place descriptors into registered styles that refer to those lists by position.
 * Other records, such as named entries, grouped entries and property-list boxes, go straight into
 * the model, and every reader overwrites the shared tagCode, tagLength and tagData scratch fields.
 */
package app.layout;

import app.core.Color2;

import app.text.codec.ByteEncoder;
import java.util.ArrayList;
import java.util.HashMap;

class RecordDecoder {
    private Context2 project;
    private ParseContext2 document;
    private Workbook2 movie;
    private WorkbookReader frameData;
    /**
     * Set by parseTags before any reader runs; every reader and nested loop pulls from this same
     * stream.
     */
    ByteReader2 stream;
    private byte[] tagData;
    /**
     * Last tag code read; parseTags and each nested loop overwrite it in turn.
     */
    private int tagCode;
    private int tagLength;
    /**
     * Font records from readTextRun, kept in arrival order; a descriptor's fontIndex is a position
     * in this list.
     */
    private ArrayList shapes;
    /**
     * Fill records from readLineStyle, kept in arrival order and indexed by a descriptor's
     * fillIndex.
     */
    private ArrayList styleRecords;
    /**
     * Name records keyed by the index read from each record, which buildTimeline matches to a
     * position in placeRecords; a repeated index replaces the earlier entry.
     */
    private HashMap names;
    /**
     * Descriptors read after tag 626; they become styles with no parent.
     */
    private ArrayList placeRecords;
    /**
     * Descriptors read after tag 617; they become cell styles whose parentStyleIndex points into
     * placeRecords.
     */
    private ArrayList deferredPlaces;
    /**
     * Border records from readButtonRecord, indexed by a descriptor's borderIndex.
     */
    private ArrayList buttonRecords;

    /**
     * Takes the context, the sheet model and the workbook reader from the parse context once; the
     * stream is assigned later by parseTags.
     */
    RecordDecoder(ParseContext2 document) {
        this.document = document;
        this.project = document.context;
        this.movie = this.project.getSheetModel();
        this.shapes = new ArrayList<>();
        this.styleRecords = new ArrayList<>();
        this.names = new HashMap<>();
        this.placeRecords = new ArrayList<>();
        this.deferredPlaces = new ArrayList<>();
        this.buttonRecords = new ArrayList<>();
        this.frameData = document.workbookReader;
    }

    /**
     * Registers the name read at byte 6 with the range node, taking visibility from bit 0x02 and
     * the locked state from bit 0x04 of byte 0. It then consumes nested records up to the closing
     * tag 511, turning each 512 record into a cell reference through readFrameAction and skipping
     * every other record by its length.
     */
    private void readNamedSymbol() {
        this.tagData = this.stream.readBlock();
        String name = StringDecoder.readString(this.tagData, 6);
        int n = this.movie.getRangeNode().addElement(name);
        ShapeOptionsImpl sheet = this.movie.getRangeNode().get(n);
        sheet.setVisible((this.tagData[0] & 255 & 2) != 0);
        sheet.setLocked((this.tagData[0] & 255 & 4) != 0);
        while (true) {
            this.tagCode = this.stream.readTag();
            if (this.tagCode != 511) {
                if (this.tagCode != 512) {
                    this.tagLength = this.stream.readLength();
                    this.stream.skip(this.tagLength);
                } else {
                    readFrameAction(sheet);
                }
            } else {
                // Consumes the single byte after the closing tag, as the other nested loops do, so
                // the caller resumes at the next tag.
                this.stream.skip(1);
                return;
            }
        }
    }

    /**
     * Decodes a color transform the same way readTransform does. The amount is the signed short at
     * offset+2 divided by 32767, so 16383 gives about 0.5. Unlike readTransform, every kind of 4
     * or more both marks the color direct and sets flags[0].
     */
    static ColorSpec readFillTransform(byte[] data, int offset, boolean[] flags) {
        flags[0] = false;
        ColorSpec xform = new ColorSpec(false);
        xform.setAmount(ByteEncoder.readShort(data, offset + 2) / 32767.0);
        // The low bit is dropped by the shift anyway, so the kind is the first byte shifted right
        // once: a first byte of 5 gives kind 2.
        switch ((data[offset] & 255 & 254) >> 1) {
            case 0:
                xform.setDirectFlag(true);
                return xform;
            case 1:
                // Index kinds accept only values below 64; a larger byte falls back to a direct
                // color.
                if ((data[offset + 1] & 255) < 64) {
                    xform.setMode(3, data[offset + 1] & 255);
                    return xform;
                }
                xform.setDirectFlag(true);
                return xform;
            case 2:
                int rgbOffset = offset + 4;
                // Packs the three bytes high byte first, so 0x12, 0x34 and 0x56 give 0x123456.
                xform.setMode(2, ((data[rgbOffset] & 255) << 16) + ((data[rgbOffset + 1] & 255) << 8) + (data[rgbOffset + 2] & 255));
                return xform;
            case 3:
                if ((data[offset + 1] & 255) < 64) {
                    xform.setMode(4, data[offset + 1] & 255);
                    return xform;
                }
                xform.setDirectFlag(true);
                return xform;
            default:
                xform.setDirectFlag(true);
                flags[0] = true;
                return xform;
        }
    }

    /**
     * Keeps the bytes of an extension record from offset to its end as a BlockInfo appended to
     * table (the sheet's extension table), and returns it.
     */
    static BlockInfo readBlock(byte[] data, int offset, java.util.ArrayList table) {
        // Clamps offset into 0..length, so a negative offset copies the whole array and an offset
        // past the end yields an empty copy instead of throwing; the block's id is the table size
        // before the add, which is its position in table.
        int start = Math.min(Math.max(offset, 0), data.length);
        byte[] bytes = java.util.Arrays.copyOfRange(data, start, data.length);
        BlockInfo block = new BlockInfo(table.size(), bytes);
        table.add(block);
        return block;
    }

    /**
     * Decodes a property list into a new BlockBox. Bit 0x80 of byte offset+1 marks the box merged
     * and its borders present. The short at offset+4 gives the property count, and properties
     * start at offset+6. Each property is dispatched on its type, and unknown types are stepped
     * over. Gradient stops are gathered during the loop and applied only afterwards, since their
     * number is known only then.
     */
    static BlockBox readPlaceObject(byte[] data, int offset, Workbook2 model) {
        BlockBox box = new BlockBox(model);
        box.isMerged = (data[offset + 1] & 255 & 128) != 0;
        if (box.isMerged) {
            box.style.getBorders().present = true;
        }
        int countOffset = offset + 4;
        short count = ByteEncoder.readShort(data, countOffset);
        int propertyOffset = countOffset + 2;
        Gradient gradient = new Gradient();
        ArrayList stops = new ArrayList(4);
        ArrayList colors = new ArrayList(4);
        boolean flag = false;
        boolean hasStartLine = false;
        boolean hasEndLine = false;
        // each property is a type, a length and the value starting four bytes in
        for (int i = 0; i < count; i++) {
            short type = ByteEncoder.readShort(data, propertyOffset);
            // The cursor advances by len alone, so len counts the four header bytes as well; a
            // type-18 property with len 6 moves the cursor six bytes.
            int len = ByteEncoder.readShort(data, propertyOffset + 2);
            switch (type) {
                case 0:
                    box.style.setFillPattern(Bytes.toAlignType(data[propertyOffset + 4] & 255));
                    break;
                case 1:
                    boolean[] foregroundOut = {flag};
                    box.style.setForegroundColor(readTransform(data, propertyOffset + 4, foregroundOut).resolveDefault(model.getContext()));
                    flag = foregroundOut[0];
                    box.style.markDirty(8388608);
                    break;
                case 2:
                    boolean[] backgroundOut = {flag};
                    box.style.setBackgroundColor(readTransform(data, propertyOffset + 4, backgroundOut).resolveDefault(model.getContext()));
                    flag = backgroundOut[0];
                    box.style.markDirty(16777216);
                    break;
                case 3:
                    // Type 0 is linear and 1 is path; any other value leaves the type unset, while
                    // the angle (truncated to int) and both points are always read.
                    int gradientType = ByteEncoder.readInt(data, propertyOffset + 4);
                    if (gradientType == 0) {
                        gradient.type = "linear";
                    } else if (gradientType == 1) {
                        gradient.type = "path";
                    }
                    gradient.angle = (int) ByteEncoder.readDouble(data, propertyOffset + 8);
                    gradient.startX = ByteEncoder.readDouble(data, propertyOffset + 16);
                    gradient.startY = ByteEncoder.readDouble(data, propertyOffset + 24);
                    gradient.endX = ByteEncoder.readDouble(data, propertyOffset + 32);
                    gradient.endY = ByteEncoder.readDouble(data, propertyOffset + 40);
                    box.style.markDirty(16777216);
                    break;
                case 4:
                    // A stop holds its position as a double at propertyOffset+6 and a color
                    // transform at propertyOffset+14; stops and colors grow in step, so index i of
                    // one matches index i of the other.
                    double d = ByteEncoder.readDouble(data, propertyOffset + 6);
                    boolean[] out = {flag};
                    ColorSpec color = readTransform(data, propertyOffset + 14, out);
                    flag = out[0];
                    ListUtil.add(stops, d);
                    ListUtil.add(colors, color);
                    break;
                case 5:
                    boolean[] fontColorOut = {flag};
                    box.getRun().setColor(readTransform(data, propertyOffset + 4, fontColorOut).resolveDefault(model.getContext()));
                    flag = fontColorOut[0];
                    box.style.markDirty(3);
                    break;
                case 6:
                    readStyleRecord(box.style.getBorders().get(4), data, propertyOffset + 4);
                    break;
                case 7:
                    readStyleRecord(box.style.getBorders().get(8), data, propertyOffset + 4);
                    break;
                case 8:
                    readStyleRecord(box.style.getBorders().get(1), data, propertyOffset + 4);
                    break;
                case 9:
                    readStyleRecord(box.style.getBorders().get(2), data, propertyOffset + 4);
                    break;
                case 10:
                    // Type 10 feeds the 32 and 16 borders only when types 13 and 14 have already
                    // set the matching flags, so it must follow them in the list or it is dropped.
                    if (hasStartLine) {
                        readStyleRecord(box.style.getBorders().get(32), data, propertyOffset + 4);
                    }
                    if (hasEndLine) {
                        readStyleRecord(box.style.getBorders().get(16), data, propertyOffset + 4);
                    }
                    break;
                case 11:
                    readStyleRecord(box.style.getBorders().get(64), data, propertyOffset + 4);
                    break;
                case 12:
                    readStyleRecord(box.style.getBorders().get(128), data, propertyOffset + 4);
                    break;
                case 13:
                    hasStartLine = data[propertyOffset + 4] == 1;
                    break;
                case 14:
                    hasEndLine = data[propertyOffset + 4] == 1;
                    break;
                case 15:
                    box.style.setHorizontalAlignment(Bytes.toHAlign(data[propertyOffset + 4] & 255));
                    break;
                case 16:
                    box.style.setVerticalAlignment(Bytes.toVAlign(data[propertyOffset + 4] & 255));
                    break;
                case 17:
                    // Values 91 to 180 become 90 minus the value, so 135 is stored as -45; values
                    // 0 to 90 and above 180 pass unchanged.
                    box.style.setRotation((data[propertyOffset + 4] & 255) > 90 && (data[propertyOffset + 4] & 255) <= 180 ? 90 - (data[propertyOffset + 4] & 255) : data[propertyOffset + 4] & 255);
                    break;
                case 18:
                    box.style.setIndent(ByteEncoder.readShort(data, propertyOffset + 4));
                    break;
                case 19:
                    byte order = data[propertyOffset + 4];
                    // Bytes 1 and 2 are kept as the reading order; any other byte becomes 0.
                    if (order != 1) {
                        if (order != 2) {
                            box.style.setReadingOrder(0);
                            break;
                        } else {
                            box.style.setReadingOrder(2);
                            break;
                        }
                    } else {
                        box.style.setReadingOrder(1);
                        break;
                    }
                case 20:
                    box.style.setWrapText(data[propertyOffset + 4] != 0);
                    break;
                case 22:
                    box.style.setShrinkToFit(data[propertyOffset + 4] != 0);
                    break;
                case 24:
                    box.getRun().setFont(StringDecoder.readPrefixedString(data, new int[] {propertyOffset + 4}), true, 0);
                    break;
                case 25:
                    box.getRun().setWeight(ByteEncoder.readShort(data, propertyOffset + 4));
                    break;
                case 26:
                    box.getRun().setUnderline(Bytes.toTextAlign(ByteEncoder.readShort(data, propertyOffset + 4)));
                    break;
                case 27:
                    // A 1 sets superscript and a 2 sets subscript; any other value leaves both
                    // unchanged.
                    switch (data[propertyOffset + 4]) {
                        case 1:
                            box.getRun().setSuperscript(true);
                            break;
                        case 2:
                            box.getRun().setSubscript(true);
                            break;
                    }
                    break;
                case 28:
                    box.getRun().setItalic(data[propertyOffset + 4] != 0);
                    break;
                case 29:
                    box.getRun().setStrikeout(data[propertyOffset + 4] != 0);
                    break;
                case 34:
                    box.getRun().setCharset(data[propertyOffset + 4]);
                    break;
                case 35:
                    box.getRun().setFamily(data[propertyOffset + 4]);
                    break;
                case 36:
                    box.getRun().setHeight(ByteEncoder.readShort(data, propertyOffset + 4));
                    break;
                case 37:
                    box.getRun().setScheme(Bytes.toSlotIndex(data[propertyOffset + 4]));
                    break;
                case 38:
                    box.style.setNumberFormat(StringDecoder.readPrefixedString(data, new int[] {propertyOffset + 4}));
                    break;
                case 41:
                    box.style.setNumberFormatIndex(ByteEncoder.readShort(data, propertyOffset + 4));
                    break;
                case 43:
                    box.style.setLocked(data[propertyOffset + 4] != 0);
                    break;
                case 44:
                    box.style.setHidden(data[propertyOffset + 4] != 0);
                    break;
            }
            propertyOffset += len;
        }
        // Gradient.applyTo runs only when at least one stop was read; otherwise the fields set by
        // type 3 have no effect.
        int size = stops.size();
        if (size != 0) {
            gradient.stops = new double[size];
            gradient.colors = new ColorSpec[size];
            for (int i = 0; i < size; i++) {
                gradient.stops[i] = ((Double) stops.get(i)).doubleValue();
                gradient.colors[i] = (ColorSpec) colors.get(i);
            }
            Gradient.applyTo(gradient, box.style);
        }
        return box;
    }

    /**
     * Copies a border slot into a border line, resolving the slot's transform against the project
     * context; callers decide with shouldApply whether to call it.
     */
    private void applyEntry(BorderLine flag, SlotRef ref) {
        flag.color = ref.transform.resolveDefault(this.project);
        flag.setLineStyle(ref.kind);
    }

    /**
     * Fills a border line from a property value: the color transform at offset, resolved with a
     * null context, and the line kind from byte offset+8.
     */
    static void readStyleRecord(BorderLine obj, byte[] data, int offset) {
        boolean[] out = {false};
        obj.color = readTransform(data, offset, out).resolveDefault(null);
        boolean color = out[0];
        obj.setLineStyle(Bytes.toBorderKind(data[offset + 8] & 255));
    }

    /**
     * Appends one cell reference to the named entry's content, creating the content list on first
     * use. The type code is at byte 0, the level at byte 4 and the index at byte 8. Any exception
     * while building or adding the reference is swallowed, so that record is dropped and the outer
     * loop carries on with the next tag.
     */
    private void readFrameAction(ShapeOptionsImpl sheet) {
        this.tagData = this.stream.readBlock();
        if (sheet.getContent() == null) {
            sheet.setContent(new BlockList2(sheet));
        }
        int code = ByteEncoder.readInt(this.tagData, 0);
        int level = ByteEncoder.readInt(this.tagData, 4);
        int styleId = ByteEncoder.readInt(this.tagData, 8);
        try {
            CellRef4 ref = new CellRef4(sheet.getContent(), Bytes.toCellType(code));
            ref.setLevel(level);
            ref.cellIndex = styleId;
            sheet.getContent().addItem(ref);
        } catch (Exception e) {
        }
    }

    /**
     * Adds a StyleRef to the entry's group. The depth at byte 4 is mapped through
     * slicerElementIndex. An index at byte 8 other than -1 links the ref to the shape-list entry
     * at that position at the time of reading; readSpriteDef records fill that list.
     */
    private void readSpriteEntry(SpriteEntry entry) {
        this.tagData = this.stream.readBlock();
        ShapeGroup group = entry.getGroup();
        int depth = ByteEncoder.readInt(this.tagData, 4);
        int styleId = ByteEncoder.readInt(this.tagData, 8);
        StyleRef ref = new StyleRef(group, SlicerElements.slicerElementIndex(depth));
        if (styleId != -1) {
            ref.styleIndex = styleId;
            ref.style = this.movie.getShapeList().get(styleId);
        }
        group.add(ref);
    }

    /**
     * Works like readSpriteEntry for text groups: the depth is mapped through TextKinds.kindAt,
     * and an index other than -1 picks an entry of the button shape list, which readShapeDef
     * fills.
     */
    private void readTextEntry(TextEntry entry) {
        this.tagData = this.stream.readBlock();
        TextGroup group = entry.getGroup();
        int depth = ByteEncoder.readInt(this.tagData, 4);
        int styleId = ByteEncoder.readInt(this.tagData, 8);
        TextObject ref = new TextObject(group, TextKinds.kindAt(depth));
        if (styleId != -1) {
            ref.styleIndex = styleId;
            ref.style = this.movie.getButtonShapes().get(styleId);
        }
        group.add(ref);
    }

    /**
     * A null slot never applies, and a slot with a nonzero kind always applies. A kind-0 slot
     * applies only outside rebuild, so a deferred record (rebuild true) leaves that edge
     * untouched, while a style record still writes it.
     */
    private static boolean shouldApply(boolean rebuild, boolean partial, SlotRef ref) {
        if (ref == null) {
            return false;
        }
        if (ref.kind != 0) {
            return true;
        }
        return !rebuild;
    }

    /**
     * Builds a ColorSpec whose amount is the signed short at offset+2 divided by 32767, so 32767
     * gives 1.0 and -32767 gives -1.0. Kinds 1 and 3 take an index from byte offset+1, and kind 2
     * takes an RGB value from bytes offset+4 to offset+6. Kind 0 and kinds above 4 mark the color
     * direct, while kind 4 only sets flags[0].
     */
    static ColorSpec readTransform(byte[] data, int offset, boolean[] flags) {
        flags[0] = false;
        ColorSpec xform = new ColorSpec(false);
        xform.setAmount(ByteEncoder.readShort(data, offset + 2) / 32767.0);
        // the upper seven bits of the first byte select how the color is stored
        switch ((data[offset] & 255) >> 1) {
            case 0:
                xform.setDirectFlag(true);
                break;
            case 1:
                // An index of 64 or more falls back to a direct color.
                if ((data[offset + 1] & 255) < 64) {
                    xform.setMode(3, data[offset + 1] & 255);
                    break;
                }
                xform.setDirectFlag(true);
                break;
            case 2:
                int rgbOffset = offset + 4;
                // Packs the bytes high byte first: 0xFF, 0x80 and 0x00 give 0xFF8000.
                xform.setMode(2, ((data[rgbOffset] & 255) << 16) + ((data[rgbOffset + 1] & 255) << 8) + (data[rgbOffset + 2] & 255));
                break;
            case 3:
                if ((data[offset + 1] & 255) < 64) {
                    xform.setMode(4, data[offset + 1] & 255);
                    break;
                }
                xform.setDirectFlag(true);
                break;
            case 4:
                flags[0] = true;
                break;
            default:
                xform.setDirectFlag(true);
                break;
        }
        return xform;
    }

    /**
     * Reads palette records (tag 475) until tag 279 or 474, skipping every other record whole.
     * count numbers the 475 records, so the ninth (count 8) fills palette slot 0 and the tenth
     * fills slot 1. Each entry passes byte 3 of its block first, then bytes 0 to 2, to
     * Color2.argb.
     */
    void readColorTable() {
        int count = 0;
        while (true) {
            this.tagCode = this.stream.readTag();
            if (this.tagCode == 279 || this.tagCode == 474) {
                break;
            } else if (this.tagCode != 475) {
                this.stream.skipRecord();
            } else {
                this.tagData = this.stream.readBlock();
                ByteEncoder.readInt(this.tagData, 0);
                // the first eight entries are not stored in the palette
                if (count >= 8) {
                    this.project.setPaletteEntry(Color2.argb(this.tagData[3] & 255, this.tagData[0] & 255, this.tagData[1] & 255, this.tagData[2] & 255), count - 8);
                }
                count++;
            }
        }
        // Consumes the byte that follows the terminating tag.
        this.stream.skip(1);
    }

    /**
     * Decodes a property list starting four bytes into the block and keeps only its style,
     * appended to the shape list that readSpriteEntry indexes.
     */
    private void readSpriteDef() {
        this.tagData = this.stream.readBlock();
        BlockBox box = readPlaceObject(this.tagData, 4, this.movie);
        this.movie.getShapeList().add(box.style);
    }

    /**
     * Registers a group named by the string at byte 4 with the model before reading its members,
     * then reads 2095 entries until the closing 2094, skipping other tags by their length.
     */
    private void readSpriteGroupDef() {
        this.tagData = this.stream.readBlock();
        SpriteEntry entry = new SpriteEntry(StringDecoder.readString(this.tagData, 4), this.movie.getSpriteEntries());
        this.movie.getSpriteEntries().add(entry);
        while (true) {
            this.tagCode = this.stream.readTag();
            if (this.tagCode != 2094) {
                if (this.tagCode != 2095) {
                    this.tagLength = this.stream.readLength();
                    this.stream.skip(this.tagLength);
                } else {
                    readSpriteEntry(entry);
                }
            } else {
                this.stream.skip(1);
                return;
            }
        }
    }

    /**
     * Works like readSpriteDef but appends to the button shape list, which readTextEntry indexes.
     */
    private void readShapeDef() {
        this.tagData = this.stream.readBlock();
        BlockBox box = readPlaceObject(this.tagData, 4, this.movie);
        this.movie.getButtonShapes().add(box.style);
    }

    /**
     * Works like readSpriteGroupDef for text groups: 1130 records are entries and 1129 closes the
     * group.
     */
    private void readTextDef() {
        this.tagData = this.stream.readBlock();
        TextEntry entry = new TextEntry(StringDecoder.readString(this.tagData, 4), this.movie.getTextEntries());
        this.movie.getTextEntries().add(entry);
        while (true) {
            this.tagCode = this.stream.readTag();
            if (this.tagCode != 1129) {
                if (this.tagCode != 1130) {
                    this.tagLength = this.stream.readLength();
                    this.stream.skip(this.tagLength);
                } else {
                    readTextEntry(entry);
                }
            } else {
                this.stream.skip(1);
                return;
            }
        }
    }

    /**
     * Normalizes widths, then gives every sheet the same default column width, derived from
     * unitWidth and padding.
     */
    private void applyFrameRate() {
        Workbook2 sheetModel = this.project.getSheetModel();
        sheetModel.normalizeWidths();
        // width rounded up to the next multiple of eight, less the padding, in units of the digit width
        double charWidth = (double) (((sheetModel.unitWidth * 8 + sheetModel.padding) / 8 + 1) * 8 - sheetModel.padding) / sheetModel.unitWidth;
        for (int j = 0; j < sheetModel.getCount(); j++) {
            sheetModel.get(j).getColumnDefaults().defaultColumnWidth = charWidth;
        }
    }

    /**
     * Reads two strings from one block: a style id at byte 4 and a style name after it. When an id
     * was read, the name starts at 8 plus two bytes per id character, so a three-character id puts
     * it at 14; a null id leaves it at 8.
     */
    private void readFontNames() {
        RangeNode thumbnail = this.movie.getRangeNode();
        this.tagData = this.stream.readBlock();
        thumbnail.setStyleId(StringDecoder.readString(this.tagData, 4));
        int off = 8;
        if (thumbnail.getStyleId() != null) {
            off = 4 + 4 + (thumbnail.getStyleId().length() * 2);
        }
        thumbnail.setStyleName(StringDecoder.readString(this.tagData, off));
    }

    /**
     * Reads one ten-byte border slot: the line kind from the byte at offset and a color transform
     * from offset+2.
     */
    SlotRef readPlaceRecord(byte[] data, int offset) {
        SlotRef ref = new SlotRef();
        ref.kind = Bytes.toBorderKind(this.tagData[offset] & 255);
        boolean[] out = {false};
        ref.transform = readFillTransform(data, offset + 2, out);
        boolean flag = out[0];
        return ref;
    }

    /**
     * Runs once, after the terminating tag. Each font is appended to the model first. Each style
     * record then becomes a style with parentIndex -1. Only after that does each deferred record
     * become a cell style, because its parent is resolved through the styleIndexes built by the
     * style pass. The default column width is set last.
     */
    void buildTimeline() {
        this.frameData.setPivotCaches(new HashMap<>());
        for (int j = 0; j < this.shapes.size(); j++) {
            TextRun baseShape = (TextRun) this.shapes.get(j);
            this.movie.getFonts().add(baseShape);
            // Keys are positions in shapes, that is the fontIndex values in descriptors; values
            // are the indexes the model assigned to the fonts.
            this.frameData.getPivotCaches().put(j, baseShape.getIndex());
        }
        Registry registry = (Registry) this.movie.getStyles();
        HashMap styleIndexes = new HashMap(this.placeRecords.size());
        for (int j = 0; j < this.placeRecords.size(); j++) {
            ViewFlags flags = (ViewFlags) this.placeRecords.get(j);
            CellStyle2 info = new CellStyle2(this.movie);
            info.setKind((byte) 0);
            applyPlaceRecord(flags, info, false);
            info.setCellXf(false);
            info.parentIndex = -1;
            // Name entries are looked up by position in placeRecords, so a name record's index
            // field decides which style record it names.
            SheetInfo styleEntry = (SheetInfo) this.names.get(Integer.valueOf(j));
            if (styleEntry != null) {
                info.xfId = styleEntry.index;
            }
            String styleName = null;
            // The first style record is always named Normal, whatever name entry it has, and a
            // name of Default is renamed too. Normal is put at registry slot 0 with kind -4,
            // replacing what was there. Named styles get the registry's next index, and unnamed
            // ones get the model's.
            if (j == 0) {
                styleName = "Normal";
            } else if (styleEntry != null) {
                styleName = styleEntry.name;
                if (styleName.equals("Default")) {
                    styleName = "Normal";
                }
            }
            int styleIndex = 0;
            if (styleName != null) {
                info.setName(styleName);
                if (styleName.equals("Normal")) {
                    info.setKind((byte) -4);
                    registry.putStyle(0, info);
                    styleIndex = 0;
                } else {
                    styleIndex = registry.addStyle(info);
                }
            } else {
                styleIndex = this.movie.addStyle(info);
            }
            styleIndexes.put(Integer.valueOf(j), Integer.valueOf(styleIndex));
        }
        // Sized to the deferred count so that setIndex can fill position j for every record.
        this.document.workbookReader.initIndexes(this.deferredPlaces.size());
        for (int j = 0; j < this.deferredPlaces.size(); j++) {
            ViewFlags flags = (ViewFlags) this.deferredPlaces.get(j);
            int parentStyle = 0;
            // A parent index of 0 or below maps to style index 0, where Normal sits; a positive
            // index must be a position in placeRecords, otherwise the lookup returns null and
            // unboxing it throws.
            if (flags.parentStyleIndex > 0) {
                parentStyle = ((Integer) styleIndexes.get(Integer.valueOf(flags.parentStyleIndex))).intValue();
            }
            CellStyle2 info = new CellStyle2(this.movie);
            info.setKind((byte) 0);
            info.setCellXf(true);
            // parentIndex is set before applyPlaceRecord because that method's wrap-text rule
            // checks for parent 0.
            info.parentIndex = parentStyle;
            applyPlaceRecord(flags, info, true);
            // The first deferred record is stored at registry slot 15, added as a cell style with
            // priority 0 and parent 0, and maps to 15; every later one maps to the index
            // appendStyle returns.
            if (j != 0) {
                this.document.workbookReader.setIndex(j, registry.appendStyle(info));
            } else {
                registry.putStyle(15, info);
                this.movie.addCellStyle(info);
                info.priority = 0;
                info.parentIndex = 0;
                this.document.workbookReader.setIndex(0, 15);
            }
        }
        applyFrameRate();
    }

    /**
     * Reads tags until 279, dispatching each known code to its reader and skipping unknown records
     * by their length. Tags 617 and 626 carry nothing used here; they only switch which list later
     * 47 records join and which apply-bit polarity they are read with. On 279 it consumes one byte
     * and builds the styles, so every font, fill, border and name record they refer to must come
     * earlier.
     */
    void parseTags(ByteReader2 reader) {
        boolean deferred = false;
        // Stays null until the first 617 or 626, so descriptor records are expected only after one
        // of those tags.
        ArrayList placeList = null;
        this.stream = reader;
        while (true) {
            this.tagCode = this.stream.readTag();
            if (this.tagCode != 279) {
                switch (this.tagCode) {
                    case 43:
                        readTextRun();
                        break;
                    case 44:
                        readExportEntry();
                        break;
                    case 45:
                        readLineStyle();
                        break;
                    case 46:
                        readButtonRecord();
                        break;
                    case 47:
                        readPlaceDescriptor(placeList, deferred);
                        break;
                    case 48:
                        readNameEntry();
                        break;
                    default:
                        switch (this.tagCode) {
                            case 507:
                                this.tagData = this.stream.readBlock();
                                // Decodes the properties from byte 0 of the block, with no
                                // four-byte prefix, and keeps only the box's style in the drawing
                                // list.
                                BlockBox box = readPlaceObject(this.tagData, 0, this.movie);
                                this.movie.getDrawingList().add(box.style);
                                break;
                            case 508:
                                readFontNames();
                                break;
                            default:
                                switch (this.tagCode) {
                                    case 510:
                                        readNamedSymbol();
                                        break;
                                    case 617:
                                        // the place records that follow go to the deferred list
                                        deferred = true;
                                        this.tagLength = this.stream.readLength();
                                        this.stream.skip(this.tagLength);
                                        placeList = this.deferredPlaces;
                                        break;
                                    // The reverse of 617: later descriptors go to the style-record
                                    // list and are read with cleared-bit apply flags.
                                    case 626:
                                        deferred = false;
                                        this.tagLength = this.stream.readLength();
                                        this.stream.skip(this.tagLength);
                                        placeList = this.placeRecords;
                                        break;
                                    default:
                                        switch (this.tagCode) {
                                            case 1128:
                                                readTextDef();
                                                break;
                                            case 1171:
                                                readShapeDef();
                                                break;
                                            default:
                                                switch (this.tagCode) {
                                                    case 2093:
                                                        readSpriteGroupDef();
                                                        break;
                                                    case 2102:
                                                        readSpriteDef();
                                                        break;
                                                    default:
                                                        this.tagLength = this.stream.readLength();
                                                        this.stream.skip(this.tagLength);
                                                        break;
                                                }
                                        }
                                }
                        }
                }
            } else {
                this.stream.skip(1);
                buildTimeline();
                return;
            }
        }
    }

    /**
     * Copies each attribute group from the descriptor into the style when rebuild is true or the
     * group's apply flag is set, and records the apply flag either way. The border, fill and font
     * groups look up this object's lists by the descriptor's indexes. With rebuild true, all three
     * indexes must be valid positions in those lists.
     */
    void applyPlaceRecord(ViewFlags flags, CellStyle2 info, boolean rebuild) {
        if (rebuild || flags.applyAlignment) {
            // An indent of 0 is not written, leaving the style's current indent.
            if (flags.indent > 0) {
                info.setIndent(flags.indent);
            }
            info.setHorizontalAlignment(flags.horizontalAlignment);
            info.setVerticalAlignment(flags.verticalAlignment);
            info.setRotation(flags.rotation);
            info.setWrapText(flags.wrapText);
            info.setShrinkToFit(flags.shrinkToFit);
            info.setReadingOrder(flags.readingOrder);
            // In rebuild mode, a record with parent 0 and wrap text but no applyAlignment has that
            // flag switched on; this changes the descriptor itself, and the next line records the
            // new value.
            if (!flags.applyAlignment && rebuild && info.parentIndex == 0 && flags.wrapText) {
                flags.applyAlignment = true;
            }
        }
        info.setApplyAlignment(flags.applyAlignment);
        if (rebuild || flags.applyBorder) {
            // Slots map to borders as follows: primary to 1, fourth to 2, secondary to 4, third to
            // 8, and the fifth to 16 when dirty and to 32 when locked; each edge is written only
            // if shouldApply accepts it.
            SlotRefs refs = (SlotRefs) this.buttonRecords.get(flags.borderIndex);
            if (shouldApply(rebuild, flags.applyBorder, refs.primaryRef)) {
                applyEntry(info.getBorders().get(1), refs.primaryRef);
            }
            if (shouldApply(rebuild, flags.applyBorder, refs.fourthRef)) {
                applyEntry(info.getBorders().get(2), refs.fourthRef);
            }
            if (shouldApply(rebuild, flags.applyBorder, refs.secondaryRef)) {
                applyEntry(info.getBorders().get(4), refs.secondaryRef);
            }
            if (shouldApply(rebuild, flags.applyBorder, refs.thirdRef)) {
                applyEntry(info.getBorders().get(8), refs.thirdRef);
            }
            if (shouldApply(rebuild, flags.applyBorder, refs.fifthRef)) {
                if (refs.dirty) {
                    applyEntry(info.getBorders().get(16), refs.fifthRef);
                }
                if (refs.locked) {
                    applyEntry(info.getBorders().get(32), refs.fifthRef);
                }
            }
        }
        info.setApplyBorder(flags.applyBorder);
        if (rebuild || flags.applyFill) {
            NodeStack styleRecord = (NodeStack) this.styleRecords.get(flags.fillIndex);
            // A fill with a gradient is applied whole; otherwise the pattern is set, and the start
            // and end colors become the fill and background colors, resolved against the
            // workbook's context.
            if (styleRecord.gradient != null) {
                Gradient.applyTo(styleRecord.gradient, info);
            } else {
                info.setFillPattern(styleRecord.kind);
                info.fillColor = styleRecord.start.resolveDefault(info.getWorkbook().getContext());
                info.backgroundColor = styleRecord.end.resolveDefault(info.getWorkbook().getContext());
            }
        }
        info.setApplyFill(flags.applyFill);
        if (rebuild || flags.applyFont) {
            info.setTextRun((TextRun) this.shapes.get(flags.fontIndex));
        }
        info.setApplyFont(flags.applyFont);
        if (rebuild || flags.applyNumberFormat) {
            // Stores both the format name looked up by id and the raw id.
            info.setNumberFormat(this.project.getSheetModel().lookupName(flags.numberFormatId));
            info.setNumberFormatIndex(flags.numberFormatId);
        }
        info.setApplyNumberFormat(flags.applyNumberFormat);
        if (rebuild || flags.applyProtection) {
            info.setHidden(flags.hidden);
            info.setLocked(flags.locked);
        }
        info.setApplyProtection(flags.applyProtection);
        // The quote prefix has no apply flag, so it is copied in every case.
        info.setQuotePrefix(flags.quotePrefix);
    }

    /**
     * Appends the descriptor to out before decoding, so its position equals its record order.
     * Shorts at bytes 0 to 8 give the parent, number-format, font, fill and border indexes. Bytes
     * 10 to 13 hold rotation, indent and packed alignment, text and protection bits, and byte 14
     * holds the six apply bits.
     */
    void readPlaceDescriptor(ArrayList out, boolean deferred) {
        ViewFlags flags = new ViewFlags();
        ListUtil.add(out, flags);
        this.tagData = this.stream.readBlock();
        flags.parentStyleIndex = ByteEncoder.readShort(this.tagData, 0);
        flags.numberFormatId = ByteEncoder.readShort(this.tagData, 2);
        flags.fontIndex = ByteEncoder.readShort(this.tagData, 4);
        flags.fillIndex = ByteEncoder.readShort(this.tagData, 6);
        flags.borderIndex = ByteEncoder.readShort(this.tagData, 8);
        flags.rotation = this.tagData[10] & 255;
        // For example, a stored 120 becomes -30, while 0 to 90 and values above 180 stay as read.
        if (flags.rotation > 90 && flags.rotation <= 180) {
            flags.rotation = 90 - flags.rotation;
        }
        flags.indent = this.tagData[11] & 255;
        // Byte 12 packs horizontal alignment in bits 0 to 2, vertical in bits 3 to 5 and wrap in
        // bit 6, so 0x4A gives horizontal 2, vertical 1 and wrap on.
        flags.horizontalAlignment = Bytes.toHAlign(((byte) (this.tagData[12] & 255 & 7)) & 255);
        flags.verticalAlignment = Bytes.toVAlign(((byte) ((this.tagData[12] & 255 & 56) >> 3)) & 255);
        flags.wrapText = (this.tagData[12] & 255 & 64) != 0;
        flags.shrinkToFit = (this.tagData[13] & 255 & 1) != 0;
        // Bits 2 and 3 of byte 13 give the reading order: 1 and 2 are kept, and 0 and 3 both
        // become 0.
        byte orderBits = (byte) ((this.tagData[13] & 255 & 12) >> 2);
        switch (orderBits) {
            case 1:
                flags.readingOrder = 1;
                break;
            case 2:
                flags.readingOrder = 2;
                break;
            default:
                flags.readingOrder = 0;
                break;
        }
        flags.locked = (this.tagData[13] & 255 & 16) != 0;
        flags.hidden = (this.tagData[13] & 255 & 32) != 0;
        int reservedBit = this.tagData[13] & 255 & 64;
        flags.quotePrefix = (this.tagData[13] & 255 & 128) != 0;
        // deferred records mark an attribute with a set bit, the others with a cleared bit
        if (deferred) {
            flags.applyNumberFormat = (this.tagData[14] & 255 & 1) != 0;
            flags.applyFont = (this.tagData[14] & 255 & 2) != 0;
            flags.applyAlignment = (this.tagData[14] & 255 & 4) != 0;
            flags.applyBorder = (this.tagData[14] & 255 & 8) != 0;
            flags.applyFill = (this.tagData[14] & 255 & 16) != 0;
            flags.applyProtection = (this.tagData[14] & 255 & 32) != 0;
            return;
        }
        // A style record whose byte 14 is 0 therefore applies all six groups, while a deferred
        // record with the same byte applies none.
        flags.applyNumberFormat = (this.tagData[14] & 255 & 1) == 0;
        flags.applyFont = (this.tagData[14] & 255 & 2) == 0;
        flags.applyAlignment = (this.tagData[14] & 255 & 4) == 0;
        flags.applyBorder = (this.tagData[14] & 255 & 8) == 0;
        flags.applyFill = (this.tagData[14] & 255 & 16) == 0;
        flags.applyProtection = (this.tagData[14] & 255 & 32) == 0;
    }

    /**
     * Keys the entry by the int at byte 0. When bit 0 of byte 4 is set, the name comes from
     * Bytes.toSheetName applied to bytes 6 and 7. If the name is still null or empty, the string
     * at byte 8 is used instead.
     */
    void readNameEntry() {
        SheetInfo entry = new SheetInfo();
        this.tagData = this.stream.readBlock();
        entry.index = ByteEncoder.readInt(this.tagData, 0);
        this.names.put(Integer.valueOf(entry.index), entry);
        if ((this.tagData[4] & 255 & 1) != 0) {
            entry.name = Bytes.toSheetName(this.tagData[6] & 255, this.tagData[7] & 255);
        }
        if (entry.name == null || "".equals(entry.name)) {
            entry.name = StringDecoder.readString(this.tagData, 8);
        }
    }

    /**
     * Bits 0 and 1 of byte 0 set dirty and locked, and four slots follow at ten-byte steps from
     * byte 1. The fifth slot, at byte 41, is read only when one of those bits is set; otherwise it
     * stays null and shouldApply skips it.
     */
    void readButtonRecord() {
        this.tagData = this.stream.readBlock();
        SlotRefs record = new SlotRefs();
        record.dirty = (this.tagData[0] & 255 & 1) != 0;
        record.locked = (this.tagData[0] & 255 & 2) != 0;
        record.secondaryRef = readPlaceRecord(this.tagData, 1);
        record.thirdRef = readPlaceRecord(this.tagData, 11);
        record.primaryRef = readPlaceRecord(this.tagData, 21);
        record.fourthRef = readPlaceRecord(this.tagData, 31);
        if (record.locked || record.dirty) {
            record.fifthRef = readPlaceRecord(this.tagData, 41);
        }
        ListUtil.add(this.buttonRecords, record);
    }

    /**
     * Appends a fill record whose pattern kind comes from byte 0, with start and end color
     * transforms at bytes 4 and 12. A first byte of 40 also carries a gradient starting at byte
     * 20, holding its type, angle, two points and a stop count at byte 64.
     */
    void readLineStyle() {
        this.tagData = this.stream.readBlock();
        NodeStack record = new NodeStack();
        ListUtil.add(this.styleRecords, record);
        record.kind = Bytes.toAlignType(this.tagData[0] & 255);
        boolean[] flags = {false};
        record.start = readFillTransform(this.tagData, 4, flags);
        boolean startFlag = flags[0];
        boolean[] out = {startFlag};
        record.end = readFillTransform(this.tagData, 12, out);
        boolean colorFlag = out[0];
        if (this.tagData[0] == 40) {
            Gradient grad = new Gradient();
            int gradientType = ByteEncoder.readInt(this.tagData, 20);
            if (gradientType == 0) {
                grad.type = "linear";
            } else if (gradientType == 1) {
                grad.type = "path";
            }
            grad.angle = (int) ByteEncoder.readDouble(this.tagData, 24);
            grad.startX = ByteEncoder.readDouble(this.tagData, 32);
            grad.startY = ByteEncoder.readDouble(this.tagData, 40);
            grad.endX = ByteEncoder.readDouble(this.tagData, 48);
            grad.endY = ByteEncoder.readDouble(this.tagData, 56);
            int count = ByteEncoder.readInt(this.tagData, 64);
            // each stop takes sixteen bytes after the count
            count = Math.max(0, Math.min(count, (this.tagData.length - 68) / 16));
            grad.colors = new ColorSpec[count];
            grad.stops = new double[count];
            int offset = 68;
            for (int i = 0; i < count; i++) {
                boolean[] colorOut = {colorFlag};
                // Each stop is an eight-byte color transform followed by its position as a double,
                // so the next stop begins 16 bytes on.
                grad.colors[i] = readTransform(this.tagData, offset, colorOut);
                colorFlag = colorOut[0];
                int stopOffset = offset + 8;
                grad.stops[i] = ByteEncoder.readDouble(this.tagData, stopOffset);
                offset = stopOffset + 8;
            }
            record.gradient = grad;
        }
    }

    /**
     * Decodes a font record and appends it to shapes, where descriptors refer to it by fontIndex.
     * The height is the short at 0, and bits 0x02 and 0x08 of byte 2 set italic and strikeout. The
     * weight is the short at 4, and byte 6 selects superscript or subscript. Bytes 8 to 10 give
     * underline, family and charset. A color transform sits at 12, a slot index at byte 20 and a
     * length-prefixed name from byte 21.
     */
    void readTextRun() {
        this.tagData = this.stream.readBlock();
        TextRun baseShape = new TextRun(this.movie, null, false);
        ListUtil.add(this.shapes, baseShape);
        baseShape.setHeight(ByteEncoder.readShort(this.tagData, 0));
        baseShape.setItalic((this.tagData[2] & 255 & 2) != 0);
        baseShape.setStrikeout((this.tagData[2] & 255 & 8) != 0);
        baseShape.setWeight(ByteEncoder.readShort(this.tagData, 4));
        switch (this.tagData[6]) {
            case 1:
                baseShape.setSuperscript(true);
                break;
            case 2:
                baseShape.setSubscript(true);
                break;
        }
        baseShape.setUnderline(Bytes.toTextAlign(this.tagData[8] & 255));
        baseShape.setFamily(this.tagData[9]);
        baseShape.setCharset(this.tagData[10]);
        boolean[] flags = {false};
        baseShape.applyProperties(readFillTransform(this.tagData, 12, flags));
        boolean colorFlag = flags[0];
        int family = Bytes.toSlotIndex(this.tagData[20]);
        int[] out = {21};
        baseShape.setFont(StringDecoder.readPrefixedString(this.tagData, out), true, family);
        int offset = out[0];
    }

    /**
     * Reads an unsigned 16-bit index at byte 0 and a length-prefixed name from byte 2, then
     * appends the entry to the model's formats. The model's maximum index is raised when the new
     * index is larger as an unsigned 16-bit value, so an index of 200 replaces a maximum of 164.
     */
    void readExportEntry() {
        this.tagData = this.stream.readBlock();
        int index = ByteEncoder.readUInt16(this.tagData, 0);
        int[] out = {2};
        String name = StringDecoder.readPrefixedString(this.tagData, out);
        int offset = out[0];
        DefinedName entry = new DefinedName();
        entry.init(name, index);
        if ((this.movie.getMaxFormatIndex() & 65535) < (65535 & index)) {
            this.movie.setMaxFormatIndex(index);
        }
        ListUtil.add(this.movie.getFormats(), entry);
    }
}
