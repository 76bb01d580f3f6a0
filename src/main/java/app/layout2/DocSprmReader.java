/*
 * Turns a packed list of character formatting modifiers into property values on a run's property
 * sheet and on an optional per-run character state. The constructor builds one SprmReader and
 * hands it this object as its filter. Through accepts, that reader delivers a modifier code, kind,
 * size and a reader over the operand. setup and parseWithStyle both choose the target sheet before
 * starting the walk. accepts keeps the operand reader in the shared styles field so the private
 * helpers read from the same position.
 */
package app.layout2;

import app.core.CalendarDate;
import app.core.DataReader;
import app.core.FontMapper;

final class DocSprmReader extends ConditionalFormatReader implements LayoutFilter
{
    /**
     * Created once per instance with this object as filter and the context's nFib; both entry
     * points reuse it.
     */
    private SprmReader mainSheetReader;
    /**
     * Target for modifiers that describe a character rather than the sheet. Only parseWithStyle
     * assigns it; while it is null, those modifiers are skipped without reading their operands.
     */
    private ParseToken charState;
    // Property keys removed from the sheet before modifier 18992 sets key 50.
    private static int[] validSizes;
    
    DocSprmReader(final DocReaderContext readerContext) {
        super(readerContext);
        this.mainSheetReader = new SprmReader(this, null, readerContext.nFib);
    }
    
    /**
     * Reads a 16-bit flag word followed by a 32-bit width and stores both as one CellFormat under
     * key 780. Bit 0 sets visible, bit 1 enabled and bit 12 selected. The style is the word masked
     * with 0x500 and shifted right by 8; for example flags 0x1103 give visible, enabled, selected
     * and style 1.
     */
    private void readBorders(final DataReader dataReader) {
        final CellFormat cellFormat = new CellFormat();
        final int flags = dataReader.readWord() & 0xFFFF;
        cellFormat.setVisible((flags & 0x1) != 0x0);
        cellFormat.setEnabled((flags & 0x2) != 0x0);
        cellFormat.setStyle((flags & 0x500) >> 8);
        cellFormat.setSelected((flags & 0x1000) != 0x0);
        cellFormat.setWidth(dataReader.readInt());
        this.sheet.setValue(780, cellFormat);
    }
    
    /**
     * Returns the type unchanged when it is 0, 1, 2, 3, 4, 6, 7, 9, 10, 11, 20, 23, 25, 26, 27,
     * 39, 43 or 55. The first test passes the scattered values. The nested switches let 9-11 and
     * 25-27 through by breaking out, and every other value reaches the inner default, which logs
     * and returns 0. For example 10 returns 10, while 5 or 8 log and return 0.
     */
    private int validateUnderline(final int type) {
        if (type != 0 && type != 1 && type != 2 && type != 3 && type != 4 && type != 6 && type != 7 && type != 20 && type != 23 && type != 39 && type != 43 && type != 55) {
            switch (type) {
                default: {
                    switch (type) {
                        default: {
                            this.logWarning("Invalid underline type read, used defaults.");
                            return 0;
                        }
                        case 25:
                        case 26:
                        case 27: {
                            break;
                        }
                    }
                    break;
                }
                case 9:
                case 10:
                case 11: {
                    break;
                }
            }
        }
        return type;
    }
    
    /**
     * Maps a byte operand to the four-state BoolExpr: 0 is FALSE, 1 TRUE, 128 NULL_VALUE and 129
     * NULL_FLAGGED. Any other byte, such as 2, logs a warning and becomes TRUE instead of being
     * rejected, so the caller still stores a value.
     */
    private BoolExpr toBoolEx(final int value) {
        switch (value) {
            case 0: {
                return BoolExpr.FALSE;
            }
            case 1: {
                return BoolExpr.TRUE;
            }
            case 128: {
                return BoolExpr.NULL_VALUE;
            }
            case 129: {
                return BoolExpr.NULL_FLAGGED;
            }
            default: {
                this.logWarning("Invalid BoolEx value occurred, ignored.");
                return BoolExpr.TRUE;
            }
        }
    }
    
    /**
     * Resolves a font index to a name and stores it as a FontRef under the key. While isReading is
     * true the name comes from FontTable3, otherwise from the parameters' font list, so the same
     * index can resolve through different tables depending on the reader's mode.
     */
    private void addStringProperty(final int key, final int fontIndex) {
        final String s = (this.isReading() ? FontTable3.getFontName(fontIndex) : this.getParameters().fonts.nameAt(fontIndex));
        this.sheet.setValue(key, FontRef.ofFontName(s));
    }
    
    /**
     * Consumes a 32-bit date-time value from the current operand reader and decodes it with
     * DttmConverter. The read happens before the null check, so the operand is consumed even when
     * there is no node to receive the date.
     */
    private void applyDimension(final CloneableNode cloneableNode) {
        final CalendarDate date = DttmConverter.decodeDttm(this.styles.readInt());
        if (cloneableNode != null) {
            cloneableNode.setValue(date);
        }
    }
    
    /**
     * Consumes a 16-bit index into the parameters' author table and sets that string as the node's
     * name. Like applyDimension, it reads the index even when the node is null.
     */
    private void applyStyle(final CloneableNode cloneableNode) {
        final short index = this.styles.readShort();
        if (cloneableNode != null) {
            cloneableNode.setName(this.getParameters().authors.getString(index));
        }
    }
    
    /**
     * Applies a modifier list to the run properties of the given node. Unlike parseWithStyle, it
     * ignores skipsFormatting, leaves charState as it was and does not call ensureCount
     * afterwards.
     */
    final void setup(final byte[] data, final TableStyleNode pictures) {
        this.pictures = pictures;
        this.sheet = pictures.getRunProps();
        this.mainSheetReader.applyGrpprl(data);
    }
    
    /**
     * Applies a modifier list to the given sheet and character state and returns the result of
     * applyGrpprl. When the parameters ask to skip formatting, it returns true at once and leaves
     * the sheet and state fields as they were.
     */
    final boolean parseWithStyle(final byte[] data, final RunSource sheet, final ParseToken charState) {
        if (this.getParameters().skipsFormatting()) {
            return true;
        }
        this.sheet = sheet;
        this.charState = charState;
        final boolean result = this.mainSheetReader.applyGrpprl(data);
        // Runs after the walk whatever its result, so it sees every value the modifiers set.
        ConditionalFormatReader.ensureCount(sheet);
        return result;
    }
    
    // Applies one character formatting modifier to the current sheet; unknown modifiers yield false.
    @Override
    public final boolean accepts(final int modifier, final int kind, final int size, final DataReader dataReader) {
        // Only kind 2 is handled here; every other kind is reported as accepted without reading
        // anything.
        if (kind != 2) {
            return true;
        }
        // The operand reader is kept in the shared field because applyDimension, applyStyle and
        // the 18510 and 18992 cases read through this.styles instead of the parameter. For this
        // call both names refer to the same reader.
        this.styles = dataReader;
        switch (modifier) {
            default: {
                this.logWarning("Unknown formatting modifier 0x{0:x4} occurred while reading DOC file.", modifier);
                return false;
            }
            case 18539:
            case 0: {
                return true;
            }
            case 68:
            case 27139: {
                // Both codes store a 32-bit index and mark the character state present; 26638
                // below stores the index without touching isPresent.
                if (this.charState != null) {
                    this.charState.index = dataReader.readInt();
                    this.charState.isPresent = true;
                    break;
                }
                break;
            }
            case 74:
            case 27145: {
                if (this.charState != null) {
                    this.charState.text = this.getParameters().fonts.nameAt(this.styles.readWord() & 0xFFFF);
                    // The font name comes first from a 16-bit index. The symbol code after it is
                    // 16 bits wide for 27145 and 8 bits wide for 74.
                    this.charState.symbol = (char)((modifier == 27145) ? (this.styles.readWord() & 0xFFFF) : (this.styles.readByte() & 0xFF));
                    // For symbol or dingbat fonts FontMapper moves the character into the private
                    // range, so the stored symbol then differs from the raw operand.
                    if (FontMapper.isSymbolOrDingbat(this.charState.text)) {
                        this.charState.symbol = FontMapper.toPrivateRange(this.charState.symbol);
                    }
                    this.charState.isPresent = true;
                    break;
                }
                break;
            }
            case 79:
            case 2138: {
                this.sheet.setValue(265, this.toBoolEx(dataReader.readByte() & 0xFF));
                break;
            }
            case 93: {
                // One font index fills keys 230 and 240. 19005 below fills four keys from a single
                // index, and 19023 to 19025 fill one key each.
                final short fontIndex = dataReader.readShort();
                this.addStringProperty(230, fontIndex);
                this.addStringProperty(240, fontIndex);
                break;
            }
            case 111:
            case 2140: {
                this.sheet.setValue(250, this.toBoolEx(dataReader.readByte() & 0xFF));
                break;
            }
            case 113:
            case 19038: {
                this.addStringProperty(270, dataReader.readShort());
                break;
            }
            case 116:
            case 19041: {
                this.sheet.setValue(350, dataReader.readWord() & 0xFFFF);
                break;
            }
            case 2048: {
                // A zero byte leaves key 12 unchanged; any nonzero byte replaces it with a new
                // CloneableNode(1). 2049 does the same for key 14 with CloneableNode(0). Both
                // casts need the current sheet to be a RunSource.
                if ((dataReader.readByte() & 0xFF) != 0x0) {
                    ((RunSource)this.sheet).setValue(12, new CloneableNode(1));
                    break;
                }
                break;
            }
            case 2049: {
                if ((dataReader.readByte() & 0xFF) != 0x0) {
                    ((RunSource)this.sheet).setValue(14, new CloneableNode(0));
                    break;
                }
                break;
            }
            case 2050: {
                if (this.charState != null) {
                    this.charState.value = this.toBoolEx(dataReader.readByte() & 0xFF);
                    break;
                }
                break;
            }
            case 2054: {
                if (this.charState != null) {
                    // Only a byte equal to 1 sets the flag; 0, 2 or 255 all clear it. Cases 2058,
                    // 2133 and 2134 follow the same rule.
                    this.charState.isFlagged = (dataReader.readByte() == 1);
                    break;
                }
                break;
            }
            case 2058: {
                if (this.charState != null) {
                    this.charState.isSet = (dataReader.readByte() == 1);
                    break;
                }
                break;
            }
            case 2065: {
                this.sheet.setValue(132, this.toBoolEx(dataReader.readByte() & 0xFF));
                break;
            }
            case 2072: {
                this.sheet.setValue(10, this.toBoolEx(dataReader.readByte() & 0xFF));
                break;
            }
            case 2101: {
                this.sheet.setValue(60, this.toBoolEx(dataReader.readByte() & 0xFF));
                break;
            }
            case 2102: {
                this.sheet.setValue(70, this.toBoolEx(dataReader.readByte() & 0xFF));
                break;
            }
            case 2103: {
                this.sheet.setValue(80, this.toBoolEx(dataReader.readByte() & 0xFF));
                break;
            }
            case 2104: {
                this.sheet.setValue(90, this.toBoolEx(dataReader.readByte() & 0xFF));
                break;
            }
            case 2105: {
                this.sheet.setValue(100, this.toBoolEx(dataReader.readByte() & 0xFF));
                break;
            }
            case 2106: {
                this.sheet.setValue(110, this.toBoolEx(dataReader.readByte() & 0xFF));
                break;
            }
            case 2107: {
                this.sheet.setValue(120, this.toBoolEx(dataReader.readByte() & 0xFF));
                break;
            }
            case 2108: {
                this.sheet.setValue(130, this.toBoolEx(dataReader.readByte() & 0xFF));
                break;
            }
            case 2132: {
                this.sheet.setValue(180, this.toBoolEx(dataReader.readByte() & 0xFF));
                break;
            }
            case 2133: {
                if (this.charState != null) {
                    this.charState.isPresent = (dataReader.readByte() == 1);
                    break;
                }
                break;
            }
            case 2134: {
                if (this.charState != null) {
                    this.charState.isMarked = (dataReader.readByte() == 1);
                    break;
                }
                break;
            }
            case 2136: {
                this.sheet.setValue(170, this.toBoolEx(dataReader.readByte() & 0xFF));
                break;
            }
            case 2141: {
                this.sheet.setValue(260, this.toBoolEx(dataReader.readByte() & 0xFF));
                break;
            }
            case 2152: {
                this.sheet.setValue(330, this.toBoolEx(dataReader.readByte() & 0xFF));
                break;
            }
            case 2165: {
                this.sheet.setValue(440, this.toBoolEx(dataReader.readByte() & 0xFF));
                break;
            }
            case 2178: {
                this.sheet.setValue(268, this.toBoolEx(dataReader.readByte() & 0xFF));
                break;
            }
            case 10329: {
                this.sheet.setValue(310, dataReader.readByte() & 0xFF);
                break;
            }
            case 10351: {
                final int value = dataReader.readByte() & 0xFF;
                // Only 0, 1, 2 and 255 are stored under key 400. Any other byte, for example 3, is
                // consumed and dropped while the method still returns true.
                if (value != 0 && value != 1 && value != 2 && value != 255) {
                    return true;
                }
                this.sheet.setValue(400, value);
                break;
            }
            case 10361: {
                this.sheet.setValue(45, dataReader.readByte() & 0xFF);
                break;
            }
            case 10764: {
                this.sheet.setValue(20, PaletteColors.paletteToColor(dataReader.readByte() & 0xFF));
                break;
            }
            case 10804: {
                this.sheet.setValue(770, dataReader.readByte() & 0xFF);
                break;
            }
            case 10814: {
                this.sheet.setValue(140, this.validateUnderline(dataReader.readByte() & 0xFF));
                break;
            }
            // The byte is a palette index converted to a colour. Key 160 is also written by 26736
            // from a full ARGB value, so whichever of the two comes later in the list wins.
            case 10818: {
                this.sheet.setValue(160, PaletteColors.paletteToColor(dataReader.readByte() & 0xFF));
                break;
            }
            case 10824: {
                this.sheet.setValue(210, dataReader.readByte() & 0xFF);
                break;
            }
            case 10835: {
                this.sheet.setValue(300, this.toBoolEx(dataReader.readByte() & 0xFF));
                break;
            }
            case 10883: {
                // The byte operand is read and discarded.
                dataReader.readByte();
                return true;
            }
            case 10886: {
                // Modifiers logged as unsupported return true without reading an operand, so they
                // avoid the unknown-modifier warning and the false result of the default branch.
                this.logInfo("Text formatting modifier 0x{0:x4} is not supported for DOC format by Aspose.Words.", modifier);
                return true;
            }
            case 10896:
            case 18439:
            case 19040:
            case 51810: {
                this.logInfo("Text formatting modifier 0x{0:x4} is not supported for DOC format by Aspose.Words.", modifier);
                return true;
            }
            case 18436: {
                // Both the author name here and the date in 26629 go to the first mark of the
                // sheet; 18531 and 26724 target the second mark. The cast needs the sheet to be a
                // RunSource.
                this.applyStyle(((RunSource)this.sheet).getFirstMark());
                break;
            }
            case 18501: {
                this.sheet.setValue(200, (int) dataReader.readShort());
                break;
            }
            case 18507: {
                this.sheet.setValue(220, dataReader.readWord() & 0xFFFF);
                break;
            }
            case 18510: {
                this.sheet.setValue(460, dataReader.readByte() & 0xFF);
                // The operand is two consecutive bytes. The first goes to key 460 and the second,
                // read through the same reader via this.styles, goes to key 470.
                this.sheet.setValue(470, this.styles.readByte() & 0xFF);
                break;
            }
            case 18514: {
                this.sheet.setValue(290, dataReader.readWord() & 0xFFFF);
                break;
            }
            case 18527: {
                this.sheet.setValue(340, dataReader.readWord() & 0xFFFF);
                break;
            }
            case 18531: {
                this.applyStyle(((RunSource)this.sheet).getSecondMark());
                break;
            }
            case 18534: {
                this.applyBorderAlt(370);
                break;
            }
            case 18535: {
                this.logInfo("Text formatting modifier 0x{0:x4} is not supported for DOC format by Aspose.Words.", modifier);
                return true;
            }
            case 18541: {
                final int value = dataReader.readWord() & 0xFFFF;
                // For 18541 and 18542 the value 1024 is skipped and never overwrites keys 380 and
                // 390. 18547 and 18548 write the same keys with no such exception.
                if (value != 1024) {
                    this.sheet.setValue(380, value);
                    break;
                }
                break;
            }
            case 18542: {
                final int value = dataReader.readWord() & 0xFFFF;
                if (value != 1024) {
                    this.sheet.setValue(390, value);
                    break;
                }
                break;
            }
            case 18547: {
                this.sheet.setValue(380, dataReader.readWord() & 0xFFFF);
                break;
            }
            case 18548: {
                this.sheet.setValue(390, dataReader.readWord() & 0xFFFF);
                break;
            }
            case 18568: {
                this.sheet.setValue(490, (int) dataReader.readShort());
                break;
            }
            case 18992: {
                // Because removal comes first, a value set here discards the ten listed keys even
                // when modifiers earlier in the same list had set them.
                this.sheet.removeKeys(DocSprmReader.validSizes);
                this.sheet.setValue(50, (int) this.styles.readShort());
                break;
            }
            case 19005: {
                final short fontIndex = dataReader.readShort();
                this.addStringProperty(230, fontIndex);
                this.addStringProperty(270, fontIndex);
                this.addStringProperty(235, fontIndex);
                this.addStringProperty(240, fontIndex);
                break;
            }
            case 19009: {
                // One 16-bit value is copied into keys 380, 340 and 390 together.
                final int value = dataReader.readWord() & 0xFFFF;
                this.sheet.setValue(380, value);
                this.sheet.setValue(340, value);
                this.sheet.setValue(390, value);
                break;
            }
            case 19011:
            case 51785: {
                this.sheet.setValue(190, dataReader.readWord() & 0xFFFF);
                break;
            }
            case 19023: {
                this.addStringProperty(230, dataReader.readShort());
                break;
            }
            case 19024: {
                this.addStringProperty(235, dataReader.readShort());
                break;
            }
            case 19025: {
                this.addStringProperty(240, dataReader.readShort());
                break;
            }
            case 26629: {
                this.applyDimension(((RunSource)this.sheet).getFirstMark());
                break;
            }
            case 26638: {
                if (this.charState != null) {
                    this.charState.index = dataReader.readInt();
                    break;
                }
                break;
            }
            case 26645: {
                this.sheet.setValue(30, dataReader.readInt());
                break;
            }
            case 26646: {
                this.sheet.setValue(40, dataReader.readInt());
                break;
            }
            case 26647: {
                this.logInfo("Text formatting modifier 0x{0:x4} is not supported for DOC format by Aspose.Words.", modifier);
                return true;
            }
            case 26724: {
                this.applyDimension(((RunSource)this.sheet).getSecondMark());
                break;
            }
            case 26725: {
                this.readLineStyle(360, 2);
                break;
            }
            case 26736: {
                this.sheet.setValue(160, PaletteColors.fromArgb(dataReader.readInt()));
                break;
            }
            case 26743: {
                this.sheet.setValue(450, PaletteColors.fromArgb(dataReader.readInt()));
                break;
            }
            case 26759: {
                this.sheet.setValue(480, dataReader.readInt());
                break;
            }
            case 34880: {
                this.sheet.setValue(150, (int) dataReader.readShort());
                break;
            }
            case 51226: {
                this.logInfo("Text formatting modifier 0x{0:x4} is not supported for DOC format by Aspose.Words.", modifier);
                return true;
            }
            case 51783:
            case 51788: {
                this.logInfo("Text formatting modifier 0x{0:x4} is not supported for DOC format by Aspose.Words.", modifier);
                return true;
            }
            case 51799: {
                this.logInfo("Text formatting modifier 0x{0:x4} is not supported for DOC format by Aspose.Words.", modifier);
                return true;
            }
            case 51825: {
                this.applyBorder(370);
                break;
            }
            case 51826: {
                this.readLineStyle(360, 3);
                break;
            }
            case 51830: {
                final int first = dataReader.readInt();
                final int second = dataReader.readInt();
                // Both 32-bit values are always consumed, but the pair is stored under key 880
                // only when the first is positive; for example 0 and 5 store nothing.
                if (first > 0) {
                    this.sheet.setValue(880, new IntPair4(first, second));
                    break;
                }
                break;
            }
            case 51832: {
                this.readBorders(dataReader);
                break;
            }
            case 51845: {
                this.readNested(this, dataReader, size, 0);
                break;
            }
            case 51849: {
                this.readShadow(new RunSource(), false);
                break;
            }
        }
        // Every handled modifier and every case that only logs ends with true; false comes only
        // from the default branch.
        return true;
    }
    
    static {
        // Fills the key list the 18992 case removes, before any instance can reach that case.
        DocSprmReader.validSizes = new int[] { 10, 12, 14, 20, 30, 40, 132, 265, 400, 10010 };
    }
}
