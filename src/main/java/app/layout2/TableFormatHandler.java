/*
 * Turns the kind-5 property modifiers of a DOC grpprl into table properties. readRow fills row
 * properties and beginSection fills a table style: each sets the target this.sheet, creates a
 * fresh SprmHandler for borders, then runs the grpprl through the SprmReader built around this
 * handler. accepts handles one modifier: it reads the operand from this.styles and stores a value
 * under a numeric key, either directly or through props.setValue2. Modifiers can redirect
 * this.sheet, for example to revision properties, and finalizeCell points it back at the row
 * properties before it fixes up the width.
 */
package app.layout2;

import app.core.DataReader;
import app.core.StringUtils2;
import java.util.Iterator;

final class TableFormatHandler extends ConditionalFormatReader implements LayoutFilter {
    /**
     * The row properties passed to initState; finalizeCell makes them the target again after a
     * modifier has redirected this.sheet.
     */
    private ParseContext cellProps;
    /**
     * Operand of the last 38401 modifier; it is 0 after initState. adjustCellWidth fills the
     * unused width only when this value is positive.
     */
    private int cellWidth;

    private SprmHandler borderList;
    private SprmReader stylesheetReader;

    TableFormatHandler(DocReaderContext context) {
        super(context);
        // Built once with this handler and reused by every readRow and beginSection call.
        stylesheetReader = new SprmReader(this, context.source, context.nFib);
    }

    private PreferredWidth readSpacing() {
        // The type byte is read unsigned, and type 19 is treated as type 3. For example, a type
        // byte of 19 followed by the short 1440 gives PreferredWidth.create(3, 1440).
        int type = this.styles.readByte() & 255;
        if (type == 19) {
            type = 3;
        }

        return PreferredWidth.create(type, this.styles.readShort());
    }

    private void applyPadding() {
        this.styles.readByte();
        this.styles.readByte();
        // Bit mask of the sides to set: 2, 1, 4 and 8 each pick one key, and isReading chooses
        // between two key sets.
        int sides = this.styles.readByte() & 255;
        PreferredWidth spacing = this.readSpacing();
        int value = 0;
        if (spacing.isAbsolute()) {
            value = spacing.getStoredValue();
        } else {
            this.logWarning("Invalid table padding spacing read, replaced with defaults.");
            // Without an absolute value only bits 2 and 8 survive, and they get 0. For example,
            // sides 15 becomes 15 & 0xa = 10, which sets two keys to 0 and leaves the other two
            // untouched.
            sides &= 0xa;
        }

        if ((sides & 2) != 0) {
            this.sheet.setProperty(this.isReading() ? 3090 : 4020, value);
        }

        if ((sides & 1) != 0) {
            this.sheet.setProperty(this.isReading() ? 3070 : 4300, value);
        }

        if ((sides & 4) != 0) {
            this.sheet.setProperty(this.isReading() ? 3080 : 4310, value);
        }

        if ((sides & 8) != 0) {
            this.sheet.setProperty(this.isReading() ? 3100 : 4320, value);
        }

    }

    private void applyShading() {
        this.styles.readByte();
        this.styles.readByte();
        int sides = this.styles.readByte() & 255;
        PreferredWidth spacing = this.readSpacing();
        // The value is stored only when all four side bits are set (15) and the width is
        // specified. Any other mask reads the operand and stores nothing.
        if (sides == 15 && spacing.isSpecified()) {
            this.sheet.setProperty(4290, spacing);
        }

    }

    private void applyTableBorders() {
        boolean enabled = this.styles.readBoolean();
        if (enabled) {
            // Once borders are enabled, every later modifier in this grpprl writes to the revision
            // properties of the row, until finalizeCell points this.sheet back at cellProps.
            ParseContext props = (ParseContext)((ParseContext)this.sheet).getRevision().getRevisionProperties();
            // The border table is created only once. It gets one ShapeProps per cell, so the cell
            // list must already be filled when this modifier arrives.
            if (!props.hasProperty(5100)) {
                NodeList4 table = new NodeList4();
                props.setProperty(5100, table);

                for(int index = 0; index < ((ParseContext)this.sheet).getCellList().getCount(); ++index) {
                    table.add(new ShapeProps());
                }

                this.borderList.setTable(table);
            }

            this.sheet = props;
        }
    }

    private void applyShadingInfo() {
        // Shading goes on this.sheet while reading. Otherwise it goes on the paragraph properties
        // of the table style that beginSection stored in pictures.
        BorderDescriptor shading = TableCellCodec.readCellInfo(this.styles, null);
        if (this.isReading()) {
            this.sheet.setProperty(3170, shading);
        } else {
            TableStyleNode style = this.pictures;
            if (style == null) {
                this.logWarning("Unexpected shading information occurred outside table style definition while reading DOC file.");
            } else {
                style.getParaProps().setProperty(3170, shading);
            }
        }

    }

    private void flushBorders() {
        // This only creates a border table when the handler has none yet; an existing table is
        // kept.
        if (this.borderList.getTable() == null) {
            NodeList4 table = new NodeList4();
            ((ParseContext)this.sheet).setProperty(5100, table);
            this.borderList.setTable(table);
        }

        // SprmHandler applies each border modifier to the table as it reads it, so nothing is left to flush.
    }

    /**
     * Returns props unchanged when source is null or lacks the key, so a null props stays null. A
     * new ParseContext is created only when there is a value to move.
     */
    private static ParseContext getOrCreateStyle(CellProperties source, ParseContext props, int key) {
        if (source == null) {
            return props;
        } else if (!source.hasProperty(key)) {
            return props;
        } else {
            if (props == null) {
                props = new ParseContext();
            }

            source.moveTo(props, key);
            return props;
        }
    }

    /**
     * The return value cannot tell an absolute 0 from a width that is not absolute: both give 0.
     * So case 62999 skips key 4251 in either case.
     */
    private int readAndApply(int key) {
        PreferredWidth spacing = this.readSpacing();
        if (spacing.isAbsolute()) {
            this.sheet.setProperty(key, spacing.getStoredValue());
        }

        return spacing.isAbsolute() ? spacing.getStoredValue() : 0;
    }

    /**
     * Only called from the case that lists exactly these eight codes, so the 0 fallback is never
     * reached from accepts.
     */
    private static int mapTableCode(int code) {
        switch (code) {
            case 54399:
                return 3110;
            case 54912:
                return 3130;
            case 54913:
                return 3120;
            case 54914:
                return 3140;
            case 54915:
                return 3200;
            case 54916:
                return 3210;
            case 54917:
                return 3150;
            case 54918:
                return 3160;
            default:
                return 0;
        }
    }

    /**
     * Reads six line styles in a row into keys 4050 to 4100. The style argument is 1, 2 or 3,
     * depending on which modifier (197, 54789 or 54803) triggered the call.
     */
    private void applyCellMargins(int style) {
        this.readLineStyle(4050, style);
        this.readLineStyle(4060, style);
        this.readLineStyle(4070, style);
        this.readLineStyle(4080, style);
        this.readLineStyle(4090, style);
        this.readLineStyle(4100, style);
    }

    private void applyBorderRef(int operandSize) {
        // Unlike flushBorders, this always replaces the border table, dropping any table an
        // earlier modifier created.
        NodeList4 table = new NodeList4();
        ((ParseContext)this.sheet).setProperty(5100, table);
        this.borderList.setTable(table);
        int rowFormat = this.borderList.readRowFormats(operandSize);
        ((ParseContext)this.sheet).setProperty(5102, rowFormat);
        // 4020 and 4320 are the keys applyPadding writes for sides 2 and 8 when not reading. The
        // margins survive only if that padding modifier came earlier in the grpprl.
        if (!((ParseContext)this.sheet).hasProperty(4020) && !((ParseContext)this.sheet).hasProperty(4320)) {
            ((ParseContext)this.sheet).setCellMarginLeft(0);
            ((ParseContext)this.sheet).setCellMarginRight(0);
        }

    }

    private void adjustCellWidth() {
        if (((ParseContext)this.sheet).hasAutoWidth()) {
        } else {
            if (((ParseContext)this.sheet).hasPreferredWidth()) {
                // Example: a preferred width of 5000, margins of 100 and 100, and cells of 2000
                // and 2500 give used = 4700, so 300 is stored as width after. A preferred width of
                // 4700 or less stores nothing.
                int used = ((ParseContext)this.sheet).getLeftMargin() + ((ParseContext)this.sheet).getRightMargin();

                for(int index = 0; index < ((ParseContext)this.sheet).getCellList().getCount(); ++index) {
                    used += ((ParseContext)this.sheet).getCellList().getNode(index).getStyleH();
                }

                // Stores the part of the preferred width that padding and cells leave unused.
                if (((ParseContext)this.sheet).getPreferredWidth() > used && this.cellWidth > 0) {
                    CellProperties props = this.sheet;
                    ((ParseContext)props).setWidthAfter(((ParseContext)props).getPreferredWidth() - used);
                }
            }

        }
    }

    /**
     * Reads a horizontal position operand (XAS, in twips). 0, -4, -8, -12 and -16 align the table
     * left, centered, right, inside and outside: the alignment (1 to 5) goes under alignKey.
     * Any other value is a position and goes under positionKey. With clearOther, setting one of
     * the two keys resets the other, so a later modifier replaces an earlier one.
     */
    private void readHorizontalPosition(int positionKey, int alignKey, boolean clearOther) {
        int value = this.styles.readShort();
        // A value such as 720 matches none of the alignment codes, so align stays 0 and 720 is
        // stored as a position.
        int align = value == 0 ? 1 : value == -4 ? 2 : value == -8 ? 3 : value == -12 ? 4 : value == -16 ? 5 : 0;
        this.storePosition(positionKey, alignKey, value, align, clearOther);
    }

    /**
     * Reads a vertical position operand (YAS, in twips). -4, -8, -12, -16 and -20 align the table
     * top, centered, bottom, inside and outside (1 to 5 under alignKey); any other value is a
     * position under positionKey. clearOther as for readHorizontalPosition.
     */
    private void readVerticalPosition(int positionKey, int alignKey, boolean clearOther) {
        int value = this.styles.readShort();
        // The same raw value maps differently here than for horizontal positions: -4 means
        // alignment 1 vertically but 2 horizontally.
        int align = value == -4 ? 1 : value == -8 ? 2 : value == -12 ? 3 : value == -16 ? 4 : value == -20 ? 5 : 0;
        this.storePosition(positionKey, alignKey, value, align, clearOther);
    }

    private void storePosition(int positionKey, int alignKey, int value, int align, boolean clearOther) {
        // An alignment code of 0 means no alignment, which is why it selects the position branch.
        if (align != 0) {
            this.sheet.setProperty(alignKey, align);
            if (clearOther) {
                this.sheet.setProperty(positionKey, 0);
            }
        } else {
            this.sheet.setProperty(positionKey, value);
            if (clearOther) {
                this.sheet.setProperty(alignKey, 0);
            }
        }
    }

    final void finalizeCell() {
        // Always restored before the check, so a redirect by applyTableBorders does not outlast
        // the row.
        this.sheet = this.cellProps;
        if (((ParseContext)this.sheet).getCellList() != null && ((ParseContext)this.sheet).getCellList().getCount() != 0) {
            this.adjustCellWidth();
        } else {
            this.logWarning("Cell properties is missing.");
        }

    }

    @Override
    public final boolean accepts(int code, int kind, int operandSize, DataReader input) {
        // Only modifiers of kind 5 are handled here.
        if (kind != 5) {
            // Returning true claims the modifier as handled even though nothing is read or stored.
            return true;
        } else {
            // Set first, because the helper methods read from this.styles rather than from the
            // input argument.
            this.styles = input;
            // When ignoreUnknown is set, unknown codes are claimed without reading their operand.
            if (this.getParameters().ignoreUnknown() && !ConditionalFormatReader.isKnownType(code)) {
                return true;
            } else {
                LayoutFilter nested = this.borderList;
                // The border handler gets the first chance at every code. It is null until
                // initState or beginSection runs.
                if (nested != null && nested.accepts(code, kind, operandSize, input)) {
                    return true;
                } else {
                    PropertySet4 props;
                    int key;
                    Object value;
                    boolean flag;
                    switch (code) {
                        case 197:
                            applyCellMargins(1);
                            return true;
                        case 13315:
                            flag = !input.readBoolean();
                            // Older files only (nFib below 257). Modifier 13414 writes the same
                            // key 4360 without this check.
                            if (this.getParameters().nFib < 257) {
                                this.sheet.setProperty(4360, flag);
                            }

                            return true;
                        case 13316:
                            props = this.sheet;
                            key = 4040;
                            // 13316 stores true for a byte of 1, while 13413 below stores true for
                            // a byte of 0.
                            value = input.readByte() == 1;
                            break;
                        case 13413:
                            props = this.sheet;
                            key = 4350;
                            value = input.readByte() == 0;
                            break;
                        case 13414:
                            flag = !input.readBoolean();
                            this.sheet.setProperty(4360, flag);
                            return true;
                        case 13436:
                            props = this.sheet;
                            key = 3060;
                            value = this.styles.readByte() & 255;
                            break;
                        case 13448:
                            props = this.sheet;
                            key = 4500;
                            value = this.styles.readByte() & 255;
                            break;
                        case 13449:
                            props = this.sheet;
                            key = 4510;
                            value = this.styles.readByte() & 255;
                            break;
                        case 13837:
                            this.readColorBits(4150, 4160);
                            return true;
                        case 13845:
                            props = this.sheet;
                            key = 4240;
                            value = input.readByte() == 1;
                            break;
                        case 13928:
                            this.applyTableBorders();
                            return true;
                        case 21504:
                            props = this.sheet;
                            key = 5101;
                            value = (int) input.readShort();
                            break;
                        case 21642:
                            CellProperties current = this.sheet;
                            // Only case that checks the target type; the other ParseContext casts
                            // in this switch assume it.
                            if (current instanceof ParseContext) {
                                ((ParseContext)current).setTableAlignment(input.readShort());
                            }

                            return true;
                        case 22027:
                            props = this.sheet;
                            key = 4380;
                            value = input.readShort() != 0;
                            break;
                        case 22074:
                            ((ParseContext)this.sheet).setStyleIndex(input.readUnsignedShort() & 0xffff);
                            return true;
                        case 22116:
                            props = this.sheet;
                            key = 5111;
                            value = input.readShort() != 0;
                            break;
                        case 29706:
                            // The first short is skipped; only the second goes through
                            // convertTableLook and replaces the 1536 default that initState sets
                            // for key 4140.
                            input.readShort();
                            props = this.sheet;
                            key = 4140;
                            value = ParseContext.convertTableLook(input.readShort());
                            break;
                        case 29801:
                            props = this.sheet;
                            key = 5015;
                            value = this.styles.readInt();
                            break;
                        case 29817:
                            props = this.sheet;
                            key = 4400;
                            value = input.readInt();
                            break;
                        case 30241:
                            this.flushBorders();
                            return true;
                        case 37895:
                            short offset = input.readShort();
                            byte direction = 0;
                            // The sign selects the direction: 2 for zero, 0 for positive and 1 for
                            // negative. The magnitude is stored separately, so -360 becomes (1,
                            // 360).
                            if (offset == 0) {
                                direction = 2;
                            } else if (offset > 0) {
                                direction = 0;
                            } else {
                                direction = 1;
                            }

                            this.sheet.setProperty(4120, new IntPair5(direction, Math.abs(offset)));
                            return true;
                        case 37902:
                            this.readHorizontalPosition(4170, 4180, true);
                            return true;
                        case 37903:
                            this.readVerticalPosition(4190, 4200, true);
                            return true;
                        case 37904:
                            props = this.sheet;
                            key = 4210;
                            value = (int) input.readShort();
                            break;
                        case 37905:
                            props = this.sheet;
                            key = 4220;
                            value = (int) input.readShort();
                            break;
                        case 37918:
                            props = this.sheet;
                            key = 4270;
                            value = (int) input.readShort();
                            break;
                        case 37919:
                            props = this.sheet;
                            key = 4280;
                            value = (int) input.readShort();
                            break;
                        case 38401:
                            short width = input.readShort();
                            // Kept in cellWidth as well as stored, because adjustCellWidth checks
                            // it when the row is finished.
                            this.cellWidth = width;
                            props = this.sheet;
                            key = 5108;
                            value = (int) width;
                            break;
                        case 38402:
                            short padding = input.readShort();
                            this.sheet.setProperty(5109, (int) padding);
                            // For nFib up to 193, the value also becomes the left and right cell
                            // margins.
                            if (this.getParameters().nFib <= 193) {
                                ((ParseContext)this.sheet).setCellMarginLeft(padding);
                                ((ParseContext)this.sheet).setCellMarginRight(padding);
                            }

                            return true;
                        case 54399:
                        case 54912:
                        case 54913:
                        case 54914:
                        case 54915:
                        case 54916:
                        case 54917:
                        case 54918:
                            // These border modifiers must have an 8-byte operand. Any other size
                            // is logged and nothing is read here.
                            if (operandSize != 8) {
                                this.logWarning("Invalid table formatting modifier 0x{0:x4}, ignored.", code);
                            } else {
                                this.readLineStyle(mapTableCode(code), 3);
                            }

                            return true;
                        case 54789:
                            this.applyCellMargins(2);
                            return true;
                        case 54792:
                            this.applyBorderRef(operandSize);
                            return true;
                        case 54803:
                            this.applyCellMargins(3);
                            return true;
                        case 54835:
                            this.applyShading();
                            return true;
                        case 54836:
                            this.applyPadding();
                            return true;
                        case 54880:
                            this.applyBorder(4330);
                            return true;
                        case 54887:
                            this.readShadow(new ParseContext(), false);
                            return true;
                        case 54890:
                            this.readNested(this, input, operandSize, 2);
                            return true;
                        case 54919:
                            this.applyShadingInfo();
                            return true;
                        case 62996:
                            props = this.sheet;
                            key = 4230;
                            value = this.readSpacing();
                            break;
                        case 62999:
                            int spacing = this.readAndApply(4250);
                            // A non-zero absolute spacing is stored a second time under 4251
                            // through the shared setValue2 path below.
                            if (spacing != 0) {
                                props = this.sheet;
                                key = 4251;
                                value = spacing;
                                break;
                            }

                            return true;
                        case 63000:
                            this.readAndApply(4260);
                            return true;
                        case 63073:
                            this.readAndApply(4340);
                            return true;
                        default:
                            // Code 0 is rejected silently; every other unhandled code is logged
                            // before false is returned.
                            if (code != 0) {
                                this.logWarning(StringUtils2.format("Unknown formatting modifier 0x{0:x4} occurred while reading DOC file.", code));
                            }

                            return false;
                    }

                    // Reached only by the cases that end in break; each one has set props, key and
                    // value.
                    props.setValue2(key, value);
                    return true;
                }
            }
        }
    }

    final void initState(ParseContext props) {
        this.sheet = props;
        this.cellProps = props;
        this.cellWidth = 0;
        // A new border handler for each row, so border state from an earlier row does not carry
        // over.
        this.borderList = new SprmHandler(this.getParameters().nFib);
        ((ParseContext)this.sheet).setProperty(4140, 1536);
    }

    /**
     * Reads the table properties that a row end mark carries in grpprl into props, starting from
     * the table defaults of initState.
     */
    final void readRow(byte[] grpprl, ParseContext props) {
        // initState must run first: it sets the target, cellProps and the border handler that
        // applyGrpprl relies on. finalizeCell then points this.sheet back at props.
        initState(props);
        this.stylesheetReader.applyGrpprl(grpprl);
        finalizeCell();
    }

    final void beginSection(byte[] grpprl, TableStyleNode style) {
        // Stored so that applyShadingInfo can reach the style's paragraph properties while this
        // grpprl is applied.
        this.pictures = style;
        this.sheet = style.getOwnProps();
        this.borderList = new SprmHandler(this.getParameters().nFib);
        this.stylesheetReader.applyGrpprl(grpprl);
        // After the grpprl is applied, key 4005 is removed from the style's own properties. Key
        // 4360 then moves into the inherited properties, which are created only if there is a
        // value.
        style.getOwnProps().removeAttribute(4005);
        style.setInheritedProps(getOrCreateStyle(style.getOwnProps(), style.getInheritedProps(), 4360));
        Iterator overrides = style.getStyleOverrides().values().iterator();

        while(overrides.hasNext()) {
            StyleSet2 override = (StyleSet2)overrides.next();
            // Each override has key 4040 moved from its style properties into its first parse
            // context. An override without that key keeps its existing context, or null.
            override.setFirstParseContext(getOrCreateStyle(override.getStyleProps(), override.hasFirstParseContext() ? override.getFirstParseContext() : null, 4040));
        }

    }
}
