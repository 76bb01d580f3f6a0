/*
 * Applies paragraph formatting modifiers from a DOC byte stream to a DocumentProperties target
 * (the inherited sheet field) and to an optional ParagraphState. applyBytes and bindDocument hand
 * the bytes to the SprmReader built with this handler as its LayoutFilter; accepts is that
 * filter's callback and gets each modifier's code, type, operand length and operand reader.
 * accepts keeps the reader in the inherited styles field and decodes the operand by code into
 * numbered property keys on sheet, or into table fields of paragraphState. setTargets must point
 * sheet and paragraphState at the current targets before any bytes are applied. Codes that the
 * switch does not list fall back to a small static code-to-key table.
 */
package app.layout2;

import app.core.BidirectionalMap;
import app.core.DataReader;

final class DocSprmHandler extends ConditionalFormatReader implements LayoutFilter {
    /**
     * Static and shared by all instances: a forward lookup from modifier code to property key,
     * filled once by the static initializer and read only in the default branch of accepts.
     */
    private static BidirectionalMap sprmTable = new BidirectionalMap();
    private SprmReader outputBuffer;
    /**
     * Can be null, so every case that writes to it either checks for null first or returns early.
     */
    private ParagraphState paragraphState;

    static {
        sprmTable.put(17496, 1205);
        sprmTable.put(17497, 1225);
        sprmTable.put(17495, 1175);
        sprmTable.put(17494, 1165);
        sprmTable.put(17493, 1155);
    }

    DocSprmHandler(DocReaderContext context) {
        super(context);
        this.outputBuffer = new SprmReader(this, context.source, context.nFib);
    }

    /**
     * A forward lookup equal to Integer.MIN_VALUE is taken to mean there is no entry. When a key
     * is found, its operand is read as a signed short and stored as an int. The return value is
     * what accepts returns from its default branch.
     */
    private boolean applySprmTable(int sprm, DataReader reader) {
        int words2Value = sprmTable.forwardValue(sprm);
        if (words2Value != Integer.MIN_VALUE) {
            ((DocumentProperties) this.sheet).setValue2(words2Value, (int) reader.readShort());
            return true;
        }
        return false;
    }

    /**
     * Reads a signed short delta and adds it to the current or default value of the key, which is
     * cast to Integer, clamping the sum at 0; for example, current 100 and delta -150 give -50,
     * which is stored as 0.
     */
    private void addToProperty(int id) {
        short delta = this.styles.readShort();
        int currentValue = ((Integer) this.sheet.getOrDefault(id)).intValue();
        int updatedValue = currentValue + delta;
        this.sheet.setValue2(id, updatedValue < 0 ? 0 : updatedValue);
    }

    /**
     * The caller has already read the operand. A value that isValidZoomValue(value, 10) rejects is
     * logged and leaves the key unchanged.
     */
    private void setIndentValue(int id, int value) {
        if (DocumentProperties.isValidZoomValue(value, 10)) {
            this.sheet.setValue2(id, value);
        } else {
            logWarning("Invalid indent value {0} read, ignore.", value);
        }
    }

    /**
     * Reads a fixed 64-byte block followed by a string. The block is 1 flag byte, 1 skipped byte,
     * a 2-byte author index into the authors table, a 4-byte packed date-time, 9 style bytes, 9
     * size bytes, 2 skipped bytes and 9 four-byte weights.
     */
    private void readNumberRevision(Registry2 revision, int bytesLeft) {
        int i = 0;
        // A length other than 128 is only logged, and parsing goes on with the length it was
        // given.
        if (bytesLeft != 128) {
            logDebug("Invalid number revision length.");
        }
        boolean italic = (this.styles.readByte() & 0xFF) != 0;
        revision.setItalicFlag(italic);
        this.styles.readByte();
        revision.setAuthor(getParameters().authors.getString(this.styles.readShort()));
        revision.setDateTime(DttmConverter.decodeDttm(this.styles.readInt()));

        for (int idx = 0; idx < 9; idx++) {
            revision.getStyleBytes()[idx] = this.styles.readByte();
        }
        for (int idx = 0; idx < 9; idx++) {
            // Masked with 0xFF so sizes are read unsigned, 0 to 255, unlike the signed style bytes
            // above.
            revision.getSizeArray()[idx] = this.styles.readByte() & 0xFF;
        }

        this.styles.readShort(); // Read blank word (ignored)

        while (i < 9) {
            revision.getWeightArray()[i] = this.styles.readInt();
            i++;
        }
        // The fixed part adds up to 1+1+2+4+9+9+2+36 = 64 bytes, so bytesLeft - 64 is what remains
        // for the name: 64 bytes when the length is the expected 128.
        revision.setFamilyName(CommentReader.readString(this.styles, bytesLeft - 64));
    }

    static void reset() {
    }

    /**
     * Replaces both targets. Case 9828 can redirect sheet during a run, so this is what resets it
     * before the next run.
     */
    final void setTargets(DocumentProperties sheet, ParagraphState pState) {
        this.sheet = sheet;
        this.paragraphState = pState;
    }

    final void applyDocument(ValueRecord lvf, DocumentProperties sheet, ParagraphState pState) {
        // The record type is set as the cell offset before the bytes run, so that modifier 17920
        // can override it and modifier 50689 can remap it.
        sheet.setCellOffset(lvf.getRecordType());
        applyBytes(lvf.getData(), sheet, pState);
        ConditionalFormatReader.ensureCount(sheet);
    }

    /**
     * Unlike applyBytes, this ignores partial loading and leaves paragraphState as it was; sheet
     * becomes the paragraph properties of cp.
     */
    final void bindDocument(byte[] cpu, TableStyleNode cp) {
        this.pictures = cp;
        this.sheet = cp.getParagraphProps();
        this.outputBuffer.applyGrpprl(cpu);
    }

    final void applyBytes(byte[] bytes, DocumentProperties sheetProps, ParagraphState pState) {
        // With partial loading nothing is applied, and the previous targets stay in place.
        if (getParameters().isPartialLoad()) {
            return;
        }
        setTargets(sheetProps, pState);
        this.outputBuffer.applyGrpprl(bytes);
    }

    @Override
    public final boolean accepts(int sprm, int modifierType, int operandLength, DataReader operands) {
        // Modifiers of any other type are accepted without reading their operands.
        if (modifierType != 1) {
            return true;
        }
        // Every helper called below (readLineStyle, addToProperty, readNumberRevision and the
        // border and color readers) reads from styles, so it must be set before the switch.
        this.styles = operands;
        // Under partial loading, modifier types that isKnownType does not recognise are reported
        // as handled without being decoded.
        if (getParameters().isPartialLoad() && !ConditionalFormatReader.isKnownType(sprm)) {
            return true;
        }
        switch (sprm) {
            // Codes 38 to 43 use variant 1 on keys 1350 to 1400. The same six keys are read with
            // variant 0 by 17948 to 17953, variant 2 by 25636 to 25640 and 26153, and variant 3 by
            // 50766 to 50771.
            case 38:
                readLineStyle(1350, 1);
                return true;
            case 39:
                readLineStyle(1360, 1);
                return true;
            case 40:
                readLineStyle(1370, 1);
                return true;
            case 41:
                readLineStyle(1380, 1);
                return true;
            case 42:
                readLineStyle(1390, 1);
                return true;
            case 43:
                readLineStyle(1400, 1);
                return true;
            // Only a byte equal to 1 counts as true here and in the other flag cases that compare
            // with 1; a byte of 2 gives false.
            case 64:
            case 9281:
                ((DocumentProperties) this.sheet).setHidden(this.styles.readByte() == 1);
                return true;
            // Skipped once key 1020 is set or nFib is above 217. Because case 9313 sets 1020 and
            // removes 1610, a later 9219 cannot override it.
            case 9219:
                if (!this.sheet.hasValue(1020) && getParameters().nFib <= 217) {
                    this.sheet.setValue2(1610, this.styles.readByte() & 255);
                }
                return true;
            case 9220:
                this.sheet.setValue2(1030, this.styles.readByte() == 1);
                return true;
            case 9221:
                this.sheet.setValue2(1040, this.styles.readByte() == 1);
                return true;
            case 9222:
                this.sheet.setValue2(1050, this.styles.readByte() == 1);
                return true;
            case 9223:
                this.sheet.setValue2(1060, this.styles.readByte() == 1);
                return true;
            case 9228:
                this.sheet.setValue2(1130, this.styles.readByte() == 1);
                return true;
            // Without a ParagraphState the operand is not read. For Word 95 files the flag is
            // forced on, and depth becomes 1 only while it is still 0, so a deeper value from
            // 26185 is kept.
            case 9238:
                if (this.paragraphState == null) {
                    return true;
                }
                boolean flagSet = this.styles.readByte() == 1;
                if (FileInformationBlock.isWord95(getParameters().nFib)) {
                    flagSet = true;
                }
                if (!flagSet || this.paragraphState.tableDepth != 0) {
                    return true;
                }
                this.paragraphState.tableDepth = 1;
                return true;
            case 9239:
                ParagraphState state = this.paragraphState;
                if (state != null) {
                    state.tableTerminator = this.styles.readByte() == 1;
                }
                return true;
            case 9251:
                this.sheet.setValue2(1340, this.styles.readByte() & 255);
                return true;
            case 9258:
                this.sheet.setValue2(1410, this.styles.readByte() == 1);
                return true;
            case 9264:
                this.sheet.setValue2(1520, this.styles.readByte() == 1);
                return true;
            case 9265:
                this.sheet.setValue2(1470, this.styles.readByte() == 1);
                return true;
            case 9267:
                this.sheet.setValue2(1070, this.styles.readByte() == 1);
                return true;
            case 9268:
                this.sheet.setValue2(1080, this.styles.readByte() == 1);
                return true;
            case 9269:
                this.sheet.setValue2(1090, this.styles.readByte() == 1);
                return true;
            case 9270:
                this.sheet.setValue2(1100, this.styles.readByte() == 1);
                return true;
            case 9271:
                this.sheet.setValue2(1240, this.styles.readByte() == 1);
                return true;
            case 9272:
                this.sheet.setValue2(1250, this.styles.readByte() == 1);
                return true;
            // The picture object is created on demand, and any nonzero byte sets the italic flag,
            // not only 1.
            case 9283:
                ((DocumentProperties) this.sheet).ensurePictureObject();
                ((DocumentProperties) this.sheet).getPictureObject().setItalicFlag(this.styles.readByte() != 0);
                return true;
            // Only logged: the operand is not read and nothing is stored. The same holds for 9730.
            case 9284:
                logInfo("Paragraph formatting modifier 0x{0:x4} is not supported for DOC format by Aspose.Words.", sprm);
                return true;
            case 9287:
                this.sheet.setValue2(1260, this.styles.readByte() == 1);
                return true;
            case 9288:
                this.sheet.setValue2(1270, this.styles.readByte() == 1);
                return true;
            case 9291:
                if (this.paragraphState != null) {
                    this.paragraphState.innerTableCell = this.styles.readByte() == 1;
                }
                return true;
            case 9292:
                if (this.paragraphState != null) {
                    this.paragraphState.innerTableTerminator = this.styles.readByte() == 1;
                }
                return true;
            case 9307:
                this.sheet.setValue2(1210, this.styles.readByte() == 1);
                return true;
            case 9308:
                this.sheet.setValue2(1230, this.styles.readByte() == 1);
                return true;
            case 9313:
                this.sheet.setValue2(1020, this.styles.readByte() & 255);
                this.sheet.removeValue(1610);
                return true;
            case 9314:
                this.sheet.setValue2(1660, this.styles.readByte() == 1);
                return true;
            case 9325:
                this.sheet.setValue2(1022, this.styles.readByte() == 1);
                return true;
            case 9328:
                this.sheet.setValue2(1145, this.styles.readByte() == 1);
                return true;
            case 9329:
                this.sheet.setValue2(1590, this.styles.readByte() & 255);
                return true;
            // Applied only for Word 95 files, where the unsigned byte goes to key 1642.
            case 9727:
                if (FileInformationBlock.isWord95(getParameters().nFib)) {
                    this.sheet.setValue2(1642, this.styles.readByte() & 255);
                }
                return true;
            case 9730:
                logInfo("Paragraph formatting modifier 0x{0:x4} is not supported for DOC format by Aspose.Words.", sprm);
                return true;
            case 9738:
                this.sheet.setValue2(1110, this.styles.readByte() & 255);
                return true;
            // Reads one operand into two keys, 1320 and 1330.
            case 9755:
                readColorBits(1320, 1330);
                return true;
            case 9792:
                this.sheet.setValue2(1280, this.styles.readByte() & 255);
                return true;
            // When the flag is set and a revision exists, sheet switches to the revision's
            // properties, so the later modifiers of this run write there until setTargets runs
            // again.
            case 9828:
                if (this.styles.readBoolean() && this.sheet.getRevision() != null) {
                    this.sheet = this.sheet.getRevision().getRevisionProperties();
                }
                return true;
            // A positive value v gives (1, v), zero gives (2, 0), and a negative value keeps its
            // low 15 bits with kind 0; for example, 240 gives (1, 240) and -1 gives (0, 32767).
            case 17451:
                short indentValue = this.styles.readShort();
                if (indentValue > 0) {
                    this.sheet.setValue2(1430, new IntPair5(1, indentValue));
                } else if (indentValue >= 0) {
                    this.sheet.setValue2(1430, new IntPair5(2, 0));
                } else {
                    this.sheet.setValue2(1430, new IntPair5(0, indentValue & 32767));
                }
                return true;
            // The low 3 bits go to key 1440 and bits 3 to 7 to key 1450, while the high byte is
            // dropped; for example, 43 (binary 101011) gives 3 and 5.
            case 17452:
                short thickness = this.styles.readShort();
                this.sheet.setValue2(1440, thickness & 7);
                this.sheet.setValue2(1450, (thickness & 248) >> 3);
                return true;
            // Key 1460 is also written by 50765, which uses applyBorder instead of applyBorderAlt.
            case 17453:
                applyBorderAlt(1460);
                return true;
            case 17465:
                // The word is masked to 0 to 65535, so it is stored unsigned, unlike the signed
                // shorts elsewhere.
                this.sheet.setValue2(1510, this.styles.readWord() & 65535);
                return true;
            case 17466:
                this.sheet.setValue2(1480, (int) this.styles.readShort());
                return true;
            // A style index that isValidStyleIndex rejects is read and then dropped, leaving the
            // record type from applyDocument in place.
            case 17920:
                short recordType = this.styles.readShort();
                if (SpacingKind.isValidStyleIndex(recordType)) {
                    ((DocumentProperties) this.sheet).setCellOffset(recordType);
                }
                return true;
            case 17931:
                short layoutState = this.styles.readShort();
                // The value 2047 is stored as 0, and every other value as it is; for example, 100
                // stays 100.
                Object layoutValue = layoutState != 2047 ? Integer.valueOf(layoutState) : Integer.valueOf(0);
                this.sheet.setValue2(1120, layoutValue);
                return true;
            // Adds a delta to key 1620, while 33807 sets the same key absolutely. 18015 and 33886
            // form the same pair for key 1160.
            case 17936:
                addToProperty(1620);
                return true;
            case 17948:
                readLineStyle(1350, 0);
                return true;
            case 17949:
                readLineStyle(1360, 0);
                return true;
            case 17950:
                readLineStyle(1370, 0);
                return true;
            case 17951:
                readLineStyle(1380, 0);
                return true;
            case 17952:
                readLineStyle(1390, 0);
                return true;
            case 17953:
                readLineStyle(1400, 0);
                return true;
            case 18015:
                addToProperty(1160);
                return true;
            // Reads two shorts, and the first one's magnitude is stored. The kind is 1 when the
            // first is negative, otherwise 2 when the second is nonzero, otherwise 0; for example,
            // (-240, 0) gives (240, 1) and (240, 5) gives (240, 2).
            case 25618:
                short cursorRow = this.styles.readShort();
                boolean isHeader = this.styles.readShort() != 0;
                int rowSpan = 0;
                if (cursorRow < 0) {
                    rowSpan = 1;
                } else {
                    if (isHeader) {
                        rowSpan = 2;
                    }
                }
                this.sheet.setValue2(1650, new LineSpacing2(Math.abs(cursorRow), rowSpan));
                return true;
            case 25636:
                readLineStyle(1350, 2);
                return true;
            case 25637:
                readLineStyle(1360, 2);
                return true;
            case 25638:
                readLineStyle(1370, 2);
                return true;
            case 25639:
                readLineStyle(1380, 2);
                return true;
            case 25640:
                readLineStyle(1390, 2);
                return true;
            case 25701:
                this.sheet.setValue2(1585, this.styles.readInt());
                return true;
            case 25703:
                this.sheet.setValue2(1580, this.styles.readInt());
                return true;
            // Both codes are accepted without reading their operands.
            case 25707:
            case 50796:
                return true;
            case 26153:
                readLineStyle(1400, 2);
                return true;
            // The depth is read as an int, and any value outside 0 to 1000 is replaced by 1.
            case 26185:
                if (this.paragraphState == null) {
                    return true;
                }
                this.paragraphState.tableDepth = this.styles.readInt();
                if (this.paragraphState.tableDepth < 0 || this.paragraphState.tableDepth > 1000) {
                    this.paragraphState.tableDepth = 1;
                }
                return true;
            case 33806:
                this.sheet.setValue2(1630, (int) this.styles.readShort());
                return true;
            case 33807:
                setIndentValue(1620, this.styles.readShort());
                return true;
            case 33809:
                setIndentValue(1640, this.styles.readShort());
                return true;
            case 33816:
                setSingleBorder();
                return true;
            case 33817:
                setDoubleBorder();
                return true;
            case 33818:
                this.sheet.setValue2(1310, (int) this.styles.readShort());
                return true;
            case 33838:
                this.sheet.setValue2(1490, (int) this.styles.readShort());
                return true;
            case 33839:
                this.sheet.setValue2(1500, (int) this.styles.readShort());
                return true;
            case 33885:
                this.sheet.setValue2(1150, (int) this.styles.readShort());
                return true;
            case 33886:
                setIndentValue(1160, this.styles.readShort());
                return true;
            case 33888:
                setIndentValue(1170, this.styles.readShort());
                return true;
            case 42003:
                this.sheet.setValue2(1200, (int) this.styles.readShort());
                return true;
            case 42004:
                this.sheet.setValue2(1220, (int) this.styles.readShort());
                return true;
            // With a zero operand length nothing is read. Otherwise one byte is skipped, and two
            // unsigned words give a range whose size decides how many mapped values follow.
            case 50689:
                if (operandLength != 0) {
                    this.styles.readByte();
                    int firstGroup = this.styles.readWord() & 65535;
                    int lastGroup = this.styles.readWord() & 65535;
                    int count = lastGroup - firstGroup + 1;
                    // With last below first, count is 0 or less; the range is then logged and the
                    // value table is not read.
                    if (count <= 0) {
                        logDebug("Invalid style mapping range, ignored.");
                        return true;
                    }
                    int[] values = new int[count];
                    for (int idx = 0; idx < count; idx++) {
                        values[idx] = this.styles.readWord() & 65535;
                    }
                    // Only an offset strictly above first and at most last is remapped; for
                    // example, first 10 and last 12 with offset 11 take values[1], while offset 10
                    // is left as it was.
                    if (((DocumentProperties) this.sheet).getCellOffset() > firstGroup && ((DocumentProperties) this.sheet).getCellOffset() <= lastGroup) {
                        ((DocumentProperties) this.sheet).setCellOffset(values[((DocumentProperties) this.sheet).getCellOffset() - firstGroup]);
                    }
                }
                return true;
            // The tab list is created on demand, and only 50709 passes true to the reader.
            case 50701:
            case 50709:
                if (((DocumentProperties) this.sheet).getTabStops() == null) {
                    ((DocumentProperties) this.sheet).setTabs(new TabList());
                }
                int startPos = (int) this.styles.getStream().getPosition();
                TabStopReader.read(this.styles, ((DocumentProperties) this.sheet).getTabStops(), sprm == 50709);
                // If the reader stopped anywhere other than start plus operand length, the stream
                // is moved to that end, so that the next modifier starts at its own bytes.
                long expectedEnd = (long) (startPos + operandLength);
                if (expectedEnd != this.styles.getStream().getPosition()) {
                    logDebug("Invalid tab stop data, ignored.");
                    this.styles.getStream().setPosition(expectedEnd);
                }
                return true;
            // Applied only for Word 95 files, where a DocumentHeader is built from the operand
            // reader.
            case 50750:
                if (FileInformationBlock.isWord95(getParameters().nFib)) {
                    this.sheet.setValue2(1641, new DocumentHeader(operands));
                }
                return true;
            // The picture object doubles as the revision target, and the operand length is passed
            // on as the byte count.
            case 50757:
                ((DocumentProperties) this.sheet).ensurePictureObject();
                readNumberRevision(((DocumentProperties) this.sheet).getPictureObject(), operandLength);
                return true;
            case 50765:
                applyBorder(1460);
                return true;
            case 50766:
                readLineStyle(1350, 3);
                return true;
            case 50767:
                readLineStyle(1360, 3);
                return true;
            case 50768:
                readLineStyle(1370, 3);
                return true;
            case 50769:
                readLineStyle(1380, 3);
                return true;
            case 50770:
                readLineStyle(1390, 3);
                return true;
            case 50771:
                readLineStyle(1400, 3);
                return true;
            // Hands the operands to readNested with this handler and level 1.
            case 50790:
                readNested(this, operands, operandLength, 1);
                return true;
            case 50799:
                readShadow(new DocumentProperties(), false);
                return true;
            // This is the only path that can return false: a code that is neither in the switch
            // nor in the table returns false, and it is logged unless it is 0.
            default:
                boolean applied = applySprmTable(sprm, operands);
                if (!applied && sprm != 0) {
                    logWarning("Unknown formatting modifier 0x{0:x4} occurred while reading DOC file.", sprm);
                }
                return applied;
        }
    }
}
