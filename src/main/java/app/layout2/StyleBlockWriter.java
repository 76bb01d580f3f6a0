/*
 * Serializes a paragraph-level property set into records through the inherited writer. writeBody
 * walks the properties by index, maps each handled key to a record, and leaves the four blockKeys
 * to writePending. buildRecord sets the alternate flag and the side-info, then wraps the base
 * serialize result in a ValueRecord typed by the cell offset; toBytes instead writes a table
 * style's shared set and each override set. The alternate flag swaps ids in writeChoice and
 * mirrors the value in writeCheckedValue, so it must be set before writeBody runs.
 */
package app.layout2;

import app.core.BidirectionalMap;
import app.core.StringUtils2;

/**
 Writes a property set as keyed binary records. Some keys are deferred and
 written together when their block key is reached.
 */
final class StyleBlockWriter extends SheetWriter {
    // Record id <-> property key for keys handled by the default branch.
    private static BidirectionalMap keyTable = new BidirectionalMap();
    /**
     * Registered with setPendingIds on every writeBody; writePending has a case for each of these
     * and throws for any other, so the array and the switch must change together.
     */
    private static int[] blockKeys = new int[] { 1174, 1172, 1288, 1522 };
    /**
     * Set only by buildRecord and kept between calls; while null, writeBody skips the side-info
     * records after the key loop.
     */
    private ParseFlags sideInfo;
    static {
        // Maps record id to property key; tryWriteKnown looks up by property key, e.g. key 1205
        // writes record 17496.
        keyTable.put(17496, 1205);
        keyTable.put(17497, 1225);
        keyTable.put(17495, 1175);
        keyTable.put(17494, 1165);
        keyTable.put(17493, 1155);
    }

    /**
     * Taken from buildRecord's aux argument; toBytes does not reset it, so it keeps the last
     * buildRecord value.
     */
    private boolean alternate;

    StyleBlockWriter(WriterContext source) {
        super(source);
    }

    private void writeSpecialInfo() {
        Registry2 picture = ((DocumentProperties)properties).getPictureObject();
        if (picture == null) return;
        // The bold flag record is written even when the styled block below is skipped.
        if (picture.isBold()) writer.writeShortAndBooleanFlag(9283, true);
        if (!picture.isStyled()) return;
        writer.writeShort((short)-14779);
        writer.writeByte((byte)-128);
        writer.getStream().getPosition();
        writer.writeByte((byte)(picture.isItalic() ? 1 : 0));
        writer.writeByte((byte)0);
        // The author is written as the 16-bit value owner.getOrAdd returns for it.
        writer.writeLittleEndianShort((short)owner.getOrAdd(picture.getAuthor()));
        DttmConverter.writeDate(picture.getDate(), writer);
        // Each of the three arrays must hold at least 9 entries or the loop throws; only the first
        // 9 are written, and size entries keep only their low 8 bits.
        for (int i = 0; i < 9; i++) {
            writer.writeByte(picture.getStyleBytes()[i]);
        }
        for (int i = 0; i < 9; i++) {
            writer.writeByte((byte)picture.getSizeArray()[i]);
        }
        writer.writeLittleEndianShort((short)0);
        for (int i = 0; i < 9; i++) {
            writer.writeLittleEndianInt(picture.getWeightArray()[i]);
        }
        StringWriter.writeFixed(picture.getFamilyName(), writer, 64);
        writer.getStream().getPosition();
    }

    private boolean tryWriteKnown(int key, Object value) {
        int id = keyTable.reverseValue(key);
        // Integer.MIN_VALUE is the lookup's not-found result: nothing is written and false is
        // returned, which writeBody ignores, so unmapped keys are dropped.
        if (id == Integer.MIN_VALUE) return false;
        // The value must be an Integer, or the cast throws.
        writeOptionalValue(id, (Integer)value);
        return true;
    }

    private void writeLevelOffset() {
        LineSpacing2 value;
        // Nothing is written unless property 1650 is present.
        if (properties.containsKey(1650)) value = (LineSpacing2)properties.getOrDefault(1650);
        else return;
        // Column 1 negates the row and column 2 sets the trailing flag: row 5, column 1 writes -5
        // and 0; row 5, column 2 writes 5 and 1.
        int delta = value.getColumn() == 1 ? -value.getRow() : value.getRow();
        writer.writeShort((short)25618);
        writer.writeLittleEndianShort((short)delta);
        writer.writeLittleEndianShort((short)(value.getColumn() == 2 ? 1 : 0));
    }

    private void writeChoice(int value, int normalKey, int alternateKey) {
        // Cases 1150 and 1160 pass the two ids in opposite order, so alternate mode swaps them:
        // 1150 writes 33807 and 1160 writes 33806.
        int key = alternate ? alternateKey : normalKey;
        writer.writeShortAndLittleShort(key, value);
    }

    private void writeCheckedValue(int value) {
        int mapped = alternate ? DocumentProperties.mirrorValue(value) : value;
        writer.writeShortAndByte(9219, mapped);
    }

    @Override
    protected final void writePending(int key) {
        switch (key) {
        case 1174: 
            writeLevelOffset();
            break;
        case 1288: 
            writeFirstPair();
            writeSecondPair();
            writeOptionalRef(33818, (int)1310);
            writePackedPair(9755, 1320, 1330);
            writeIntRef(9251, 1340);
            break;
        case 1172: 
            // The tab stops are never deferred to this block (a TabList has no such mark): key
            // 1140 writes them, so they are written at most once.
            break;
        case 1522: 
            // Texture 65535 suppresses the 1460 reference, the same test case 1460 applies in
            // writeBody.
            if (((DocumentProperties)properties).getTabSet().getTexture() != 65535) {
            writeBlobRef(50765, (int)1460);
            }
            // Keys 1350 to 1390 are written here as references, while writeBody writes their own
            // values through writeMessageSkip.
            writeMessageRef(50766, (int)1350);
            writeMessageRef(50767, (int)1360);
            writeMessageRef(50768, (int)1370);
            writeMessageRef(50769, (int)1380);
            writeMessageRef(50770, (int)1390);
            break;
        default: 
            // Reached only if the pending list holds a key without a case, e.g. after blockKeys
            // gains an entry.
            throw new IllegalStateException(StringUtils2.format("Invalid block key {0}.", key));
        }
    }

    @Override
    protected final void writeBody() {
        // Registered again on each call, since toBytes runs writeBody once per style set.
        setPendingIds(blockKeys);
        for (int index = 0; index < properties.getCount(); index++) {
        int key = properties.keyAt(index);
        Object value = properties.valueAt(index);
        // Runs before this key's own record, so any block record it writes comes first.
        flushPendingUpTo(key);
        switch (key) {
        case 1000: 
            // Key 1000 (the paragraph style, sprmPIstd) is written only for a nested writer and a
            // value that names a style. Otherwise continue skips the rest of this iteration.
            if (!(this.isNested() && SpacingKind.isValidStyleIndex((Integer)value))) continue;
            writeOptionalValue(17920, value);
            break;
        case 1060: 
            writeBool(9223, value);
            break;
        case 1020: 
            // Goes through writeCheckedValue, so the value is mirrored in alternate mode.
            writeCheckedValue((int)((Integer)value));
            break;
        case 1030: 
            writeBool(9220, value);
            break;
        case 1040: 
            writeBool(9221, value);
            break;
        case 1050: 
            writeBool(9222, value);
            break;
        case 1070: 
            writeBool(9267, value);
            break;
        case 1080: 
            writeBool(9268, value);
            break;
        case 1090: 
            writeBool(9269, value);
            break;
        case 1100: 
            writeBool(9270, value);
            break;
        case 1110: 
            writeIntValue(9738, value);
            break;
        case 1120: 
            writeOptionalValue(17931, value);
            break;
        case 1140: 
            // Key 1140 ignores its map value and writes the tab stops from getTabStops; a null
            // list writes nothing.
            TabList rules = ((DocumentProperties)properties).getTabStops();
            if (rules != null) writeTabStops(rules);
            break;
        case 1150: 
            writeChoice((int)((Integer)value), 33806, 33807);
            break;
        case 1160: 
            writeChoice((int)((Integer)value), 33807, 33806);
            break;
        case 1170: 
            writeOptionalValue(33809, value);
            break;
        case 1200: 
            writeOptionalValue(42003, value);
            break;
        case 1220: 
            writeOptionalValue(42004, value);
            break;
        case 1280: 
            writeIntValue(9792, value);
            break;
        case 1125: 
            // Writes from getPictureObject, not from the map value.
            writeSpecialInfo();
            break;
        case 1440: 
            // Shift binds tighter than or: 1440 fills the low 3 bits and 1450 starts at bit 3,
            // e.g. 2 and 1 give 10. Both use getOrDefault, so 1450 need not be present.
            int packed = ((Integer)properties.getOrDefault(1440)) | ((Integer)properties.getOrDefault(1450)) << 3;
            writer.writeShortAndLittleShort(17452, (int)packed);
            break;
        case 1520:
            writeBool(9264, value);
            break;
        case 1470: 
            writeBool(9265, value);
            break;
        case 1500: 
            writeOptionalValue(33839, value);
            break;
        case 1490: 
            writeOptionalValue(33838, value);
            break;
        case 1480: 
            writeOptionalValue(17466, value);
            break;
        case 1510: 
            writeOptionalValue(17465, value);
            break;
        case 1560: 
            // The cast throws unless the value is a Boolean; the reassignment changes nothing
            // else.
            value = (Boolean)value;
            writeBool(9281, value);
            break;
        case 1400: 
            writeMessageSkip(26153, value);
            break;
        case 1390: 
            writeMessageSkip(25640, value);
            break;
        case 1380: 
            writeMessageSkip(25639, value);
            break;
        case 1370: 
            writeMessageSkip(25638, value);
            break;
        case 1360: 
            writeMessageSkip(25637, value);
            break;
        case 1350: 
            writeMessageSkip(25636, value);
            break;
        case 1230: 
            writeBool(9308, value);
            break;
        case 1210: 
            writeBool(9307, value);
            break;
        case 1410: 
            writeBool(9258, value);
            break;
        case 1430: 
            IntPair5 packed2 = (IntPair5)value;
            int value2 = packed2.getValue();
            // Mode 0 sets bit 15: value 100 in mode 0 writes 32868.
            if (packed2.getMode() == 0) value2 |= 32768;
            writer.writeShortAndLittleShort(17451, (int)value2);
            break;
        case 1460: 
            BorderDescriptor tabSet = (BorderDescriptor)value;
            // Texture 65535 means no record for this key.
            if (tabSet.getTexture() != 65535) {
            writeTextProps(17453, value);
            }
            break;
        case 1250: 
            writeBool(9272, value);
            break;
        case 1240: 
            writeBool(9271, value);
            break;
        case 1270: 
            writeBool(9288, value);
            break;
        case 1260: 
            writeBool(9287, value);
            break;
        case 1590: 
            value = (Integer)value;
            writeIntValue(9329, value);
            break;
        case 1130: 
            writeBool(9228, value);
            break;
        case 1660: 
            writeBool(9314, value);
            break;
        case 1145: 
            value = (Boolean)value;
            writeBool(9328, value);
            break;
        case 1585: 
            writeObjectValue(25701, value);
            break;
        default: 
            // Every key without a case goes through keyTable.
            tryWriteKnown(key, value);
            break;
        }
        }
        // Comes after the key loop and before the side-info and trailing references, so any block
        // record it writes precedes them.
        flushAll();
        if (sideInfo != null) {
            if (sideInfo.nested) writer.writeShortAndBooleanFlag(9291, (boolean)sideInfo.nested);
            if (sideInfo.multiItem) writer.writeShortAndBooleanFlag(9292, (boolean)sideInfo.multiItem);
            // A nonzero count writes both this flag record and, two lines down, the count itself.
            if (sideInfo.count != 0) writer.writeShortAndBooleanFlag(9238, true);
            if (sideInfo.single) writer.writeShortAndBooleanFlag(9239, (boolean)sideInfo.single);
            if (sideInfo.count != 0) writer.writeShortAndLittleInt(26185, (int)sideInfo.count);
        }
        // These references close every body, including each override section written by toBytes.
        writeOptionalRef(33885, (int)1150);
        writeOptionalRef(33886, (int)1160);
        writeOptionalRef(33888, (int)1170);
        writeIntRef(9313, (int)1020);
        writeBoolRef(9325, (int)1022);
        writeObjectRef(25703, (int)1580);
        writeSubDocument(50799, (int)9828);
    }

    /**
     * Writes the tab stops as sprmPChgTabsPapx (0xC60D): the operand length, the clear stops'
     * positions (twips, 16 bits each), then the set stops' positions and one TBD byte each (jc =
     * alignment in bits 0-2, leader in bits 3-5). At most 64 of each kind are written, and trailing
     * set stops are dropped so the operand stays under 256 bytes. An empty list that is not given
     * explicitly writes nothing.
     */
    private void writeTabStops(TabList rules) {
        java.util.ArrayList<TabStop> cleared = new java.util.ArrayList<TabStop>();
        java.util.ArrayList<TabStop> added = new java.util.ArrayList<TabStop>();
        for (int i = 0; i < rules.size(); i++) {
            TabStop stop = rules.get(i);
            if (stop.isClear()) {
                if (cleared.size() < 64) cleared.add(stop);
            } else if (added.size() < 64) {
                added.add(stop);
            }
        }
        // Each clear stop costs 2 bytes, each set stop 3, plus two count bytes; 64 of each give
        // 322, so set stops are dropped to 41, giving 253.
        while (1 + 2 * cleared.size() + 1 + 3 * added.size() > 255) {
            added.remove(added.size() - 1);
        }
        // An enabled but empty list still writes the record, with length 2 and two zero counts.
        if (cleared.isEmpty() && added.isEmpty() && !rules.isEnabled()) {
            return;
        }
        writer.writeShort((short)50701);
        // The length byte counts the operand after itself, not the id or the length byte.
        writer.writeByte((byte)(1 + 2 * cleared.size() + 1 + 3 * added.size()));
        writer.writeByte((byte)cleared.size());
        for (TabStop stop : cleared) {
            // Positions times 20, e.g. 36.0 gives 720; results outside the short range wrap when
            // cast.
            writer.writeShort((short)Math.round(stop.getPosition() * 20.0));
        }
        writer.writeByte((byte)added.size());
        for (TabStop stop : added) {
            writer.writeShort((short)Math.round(stop.getPosition() * 20.0));
        }
        for (TabStop stop : added) {
            // Alignment and leader are masked to 3 bits each: alignment 1 with leader 2 gives 17.
            writer.writeByte((byte)((stop.getAlignment() & 7) | ((stop.getLeader() & 7) << 3)));
        }
    }

    final ValueRecord buildRecord(DocumentProperties props, ParseFlags info, boolean aux) {
        // Both fields stay set after the call and affect later calls on this writer, including
        // toBytes.
        alternate = aux;
        sideInfo = info;
        // The record type is the properties' cell offset and the body is what the base serialize
        // produces.
        return new ValueRecord(props.getCellOffset(), super.serialize(props));
    }

    /**
     * Starts with 8 zero bytes. Then come the shared properties, then one length-prefixed section
     * per used style set, keyed by its index. The properties field is reassigned, so afterwards it
     * holds the last written set.
     */
    final byte[] toBytes(TableStyleNode tableStyle) {
        writer.getStream().writeLong(0L);
        properties = tableStyle.getParagraphProps();
        this.writeBody();
        for (StyleSet2 item : tableStyle.getStyleOverrides()) { 
            // Sets with no attributes get no section.
            if (!item.hasAnyAttrs()) continue;
            // The position from beginLengthPrefix goes to endLengthPrefix once the set's body is
            // written, so the two calls bracket each section.
            long lengthPos = this.beginLengthPrefix(50790, item.getTypeId());
            properties = item.getDocumentProps();
            this.writeBody();
            this.endLengthPrefix(lengthPos);
        }
        return this.takeBytes();
    }
}
