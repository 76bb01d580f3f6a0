/*
 * Writes the row-level RTF control words of one table row from the row's property list, through
 * the font mapper of a shared conversion context. writeRowProperties is the single entry point. It
 * writes the direction word first, then walks every stored property and maps each known id to its
 * words, and ends with row height and floating position, whose ids the walk skips. When
 * layoutDefined is true, height and direction are written only if the row carries them explicitly,
 * and \trgaph is left out.
 */
package app.layout2;

import app.core.StringUtils2;

final class TableRowWriter2 {
    static boolean logUnhandled;
    private ConversionContext writer;

    TableRowWriter2(ConversionContext writer) {
        this.writer = writer;
    }

    /**
     * The horizontal offset uses \tposnegx for negative values and \tposx otherwise. A horizontal
     * alignment of 0 writes no word.
     */
    private void writePosX(ParseContext row) {
        if (row.hasProperty(4170)) {
            int x = (Integer) row.getOrDefault(4170);
            this.writer.getFontMapper().writeInt(x < 0 ? "\\tposnegx" : "\\tposx", x);
        }

        if (row.hasProperty(4180)) {
            int align = row.getFloatAlignment();
            if (align != 0) {
                this.writer.getFontMapper().write(TableControlWords.horizontalAlignWord(align));
            }
        }

    }

    /**
     * An alignment of 0 or -1 writes no vertical alignment word. When the value is -1 and property
     * 4340 is absent, \tblind0\tblindtype3 is written instead.
     */
    private void writePosY(ParseContext row) {
        if (row.hasProperty(4190)) {
            int y = (Integer) row.getOrDefault(4190);
            this.writer.getFontMapper().writeInt(y < 0 ? "\\tposnegy" : "\\tposy", y);
        }

        if (row.hasProperty(4200)) {
            int align = row.getWidthValue();
            if (align != 0 && align != -1) {
                this.writer.getFontMapper().write(TableControlWords.verticalAlignWord(align));
            }

            if (align == -1 && !row.hasProperty(4340)) {
                this.writer.getFontMapper().write("\\tblind0\\tblindtype3");
            }
        }

    }

    private void writePosition(ParseContext row) {
        this.writePosX(row);
        this.writePosY(row);
    }

    /**
     * Height rule 0 writes the height as is, rule 1 writes it negated, and any other rule writes
     * 0. For example, height 300 with rule 1 is written as \trrh with -300. With layoutDefined
     * true and no property 4120, nothing is written.
     */
    private void writeRowHeight(ParseContext row, boolean layoutDefined) {
        if (!layoutDefined || row.hasProperty(4120)) {
            switch (row.getHeightRule()) {
                case 0:
                    this.writer.getFontMapper().writeInt("\\trrh", row.getHeight());
                    break;
                case 1:
                    this.writer.getFontMapper().writeInt("\\trrh", -row.getHeight());
                    break;
                default:
                    this.writer.getFontMapper().writeInt("\\trrh", 0);
            }

        }
    }

    private void writeRtl(ParseContext row, boolean layoutDefined) {
        // A style sheet that suppresses row direction turns this word off whatever layoutDefined
        // is.
        if (!this.writer.getStyleSheet().isRowDirectionSuppressed()) {
            if (!layoutDefined || row.hasProperty(4380)) {
                this.writer.getFontMapper().write(row.isBidi() ? "\\rtlrow" : "\\ltrrow");
            }

        }
    }

    final void writeRowProperties(ParseContext row, boolean layoutDefined) {
        this.writeRtl(row, layoutDefined);

        // Properties are written in the order the row stores them, so the order of these words in
        // the output follows the input.
        for (int i = 0; i < row.getCount(); ++i) {
            int propId = row.keyAt(i);
            Object value = row.valueAt(i);
            // Each value is cast to the type its id is expected to carry, so a value of another
            // type raises ClassCastException.
            switch (propId) {
                case 4005:
                    this.writer.getFontMapper().writeInt("\\ts", (Integer) value);
                    break;
                case 4010:
                    int align = (Integer) value;
                    // Mirroring happens before the lookup, so a bidi row writes the word for the
                    // mirrored value rather than the stored one.
                    if (row.isBidi()) {
                        align = ParseContext.mirrorAlignment(align);
                    }

                    this.writer.getFontMapper().write(TableControlWords.rowAlignWord(align));
                    break;
                case 4020:
                    // The left padding doubles as the gap only when no layout is defined. The
                    // padding word and its unit word \trpaddfl3 are written in either case.
                    if (!layoutDefined) {
                        this.writer.getFontMapper().writeInt("\\trgaph", (Integer) value);
                    }

                    this.writer.getFontMapper().writeInt("\\trpaddl", (Integer) value);
                    this.writer.getFontMapper().write("\\trpaddfl3");
                    break;
                case 4040:
                    this.writer.getFontMapper().writeFlag("\\trhdr", (Boolean) value);
                    break;
                case 4050:
                    // A null border writes neither the side word nor a border description. The
                    // same holds for the other five border sides.
                    if (value != null) {
                        this.writer.getFontMapper().write("\\trbrdrt");
                        BorderWriter.writeIfPresent(this.writer, (LineFormat) value);
                    }
                    break;
                case 4060:
                    if (value != null) {
                        this.writer.getFontMapper().write("\\trbrdrl");
                        BorderWriter.writeIfPresent(this.writer, (LineFormat) value);
                    }
                    break;
                case 4070:
                    if (value != null) {
                        this.writer.getFontMapper().write("\\trbrdrb");
                        BorderWriter.writeIfPresent(this.writer, (LineFormat) value);
                    }
                    break;
                case 4080:
                    if (value != null) {
                        this.writer.getFontMapper().write("\\trbrdrr");
                        BorderWriter.writeIfPresent(this.writer, (LineFormat) value);
                    }
                    break;
                case 4090:
                    if (value != null) {
                        this.writer.getFontMapper().write("\\trbrdrh");
                        BorderWriter.writeIfPresent(this.writer, (LineFormat) value);
                    }
                    break;
                case 4100:
                    if (value != null) {
                        this.writer.getFontMapper().write("\\trbrdrv");
                        BorderWriter.writeIfPresent(this.writer, (LineFormat) value);
                    }
                    break;
                // These ids write nothing here. Height, position and direction are written by the
                // helper calls before and after the loop, and the remaining ids are not mapped by
                // this writer.
                case 4120:
                case 4140:
                case 4170:
                case 4180:
                case 4190:
                case 4200:
                case 4330:
                case 4340:
                case 4380:
                case 5000:
                case 5010:
                case 10010:
                    break;
                // Spacing and text-distance ids are written only for floating rows; a non-floating
                // row drops them.
                case 4150:
                    if (row.isFloating()) {
                        this.writer.getFontMapper().write(TableControlWords.cellSpacingLeftWord((Integer) value));
                    }
                    break;
                case 4160:
                    if (row.isFloating()) {
                        this.writer.getFontMapper().write(TableControlWords.cellSpacingRightWord((Integer) value));
                    }
                    break;
                case 4210:
                    if (row.isFloating()) {
                        this.writer.getFontMapper().writeInt("\\tdfrmtxtLeft", (Integer) value);
                    }
                    break;
                case 4220:
                    if (row.isFloating()) {
                        this.writer.getFontMapper().writeInt("\\tdfrmtxtTop", (Integer) value);
                    }
                    break;
                case 4230:
                    this.writer.getFontMapper().writePreferredWidth("\\trwWidth", "\\trftsWidth", (PreferredWidth) value);
                    break;
                case 4240:
                    this.writer.getFontMapper().writeBoolValue("\\trautofit", (Boolean) value);
                    break;
                // The widths before and after the row are followed by a fixed width type word
                // ending in 3, whatever the stored value is.
                case 4250:
                    this.writer.getFontMapper().writeInt("\\trwWidthB", (Integer) value);
                    this.writer.getFontMapper().write("\\trftsWidthB3");
                    break;
                case 4260:
                    this.writer.getFontMapper().writeInt("\\trwWidthA", (Integer) value);
                    this.writer.getFontMapper().write("\\trftsWidthA3");
                    break;
                case 4270:
                    if (row.isFloating()) {
                        this.writer.getFontMapper().writeInt("\\tdfrmtxtRight", (Integer) value);
                    }
                    break;
                case 4280:
                    if (row.isFloating()) {
                        this.writer.getFontMapper().writeInt("\\tdfrmtxtBottom", (Integer) value);
                    }
                    break;
                case 4290:
                    // One PreferredWidth fans out to all four sides: its raw value and its type
                    // are written for left, right, top and bottom alike.
                    PreferredWidth width = (PreferredWidth) value;
                    this.writer.getFontMapper().writeInt("\\trspdl", width.getRawValue());
                    this.writer.getFontMapper().writeInt("\\trspdfl", width.getType());
                    this.writer.getFontMapper().writeInt("\\trspdr", width.getRawValue());
                    this.writer.getFontMapper().writeInt("\\trspdfr", width.getType());
                    this.writer.getFontMapper().writeInt("\\trspdt", width.getRawValue());
                    this.writer.getFontMapper().writeInt("\\trspdft", width.getType());
                    this.writer.getFontMapper().writeInt("\\trspdb", width.getRawValue());
                    this.writer.getFontMapper().writeInt("\\trspdfb", width.getType());
                    break;
                case 4300:
                    this.writer.getFontMapper().writeInt("\\trpaddt", (Integer) value);
                    this.writer.getFontMapper().write("\\trpaddft3");
                    break;
                case 4310:
                    this.writer.getFontMapper().writeInt("\\trpaddb", (Integer) value);
                    this.writer.getFontMapper().write("\\trpaddfb3");
                    break;
                case 4320:
                    this.writer.getFontMapper().writeInt("\\trpaddr", (Integer) value);
                    this.writer.getFontMapper().write("\\trpaddfr3");
                    break;
                // Both 4350 and 4360 write the negation of their stored flag.
                case 4350:
                    if (row.isFloating()) {
                        this.writer.getFontMapper().writeBoolValue("\\tabsnoovrlp", !(Boolean) value);
                    }
                    break;
                case 4360:
                    this.writer.getFontMapper().writeFlag("\\trkeep", !(Boolean) value);
                    break;
                case 4500:
                    this.writer.getFontMapper().writeInt("\\tscbandsh", (Integer) value);
                    break;
                case 4510:
                    this.writer.getFontMapper().writeInt("\\tscbandsv", (Integer) value);
                    break;
                default:
                    // Ids with no case write no words.
                    if (logUnhandled) {
                        StringUtils2.format("Unhandled table attribute: {0}", propId);
                    }
            }
        }

        // Height and position come after every property word and read the row through its
        // accessors rather than the walked values.
        this.writeRowHeight(row, layoutDefined);
        this.writePosition(row);
    }
}
