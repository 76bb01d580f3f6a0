/*
 * Serializes a ColumnInfo's section settings as a fixed sequence of sprm records. wrapFormat
 * stores the source and then calls the base serialize. writeBody and its helpers read the stored
 * field, so they depend on wrapFormat having set it. The private write helpers forward to the base
 * class's integer, boolean, negated-boolean, border and sub-document writers.
 */
package app.layout2;

/**
 * Writes the section properties (SEP) of a section's ColumnInfo as the sprms of the binary DOC
 * format; the operand size of each sprm follows from its code.
 */
final class TableSettingsWriter
        extends SheetWriter {

    /**
     * This field is set only by wrapFormat and is read by writeBody, writeTags and writeFlags.
     */
    private ColumnInfo source;

    TableSettingsWriter(WriterContext context) {
        super(context);
    }

    @Override
    protected final void writeBody() {
        final ColumnInfo source = (ColumnInfo) this.source;
        // When isUnderlined is true and key 2200 has no value, key 2200 is seeded with its default
        // before any record is written. The writeShort call for key 2200 further down then picks
        // it up.
        if (source.isUnderlined() && !(source.hasKey(2200))) {
            source.setRowSpan((Integer) ColumnInfo.getSetting(2200));
        }
        writeByte(12297, 2030);
        writeByte(12302, 2010);
        writeByte(12288, 2020);
        writeFlag(12298, 2040);
        writeFlag(12305, 2050);
        writeFlag(12313, 2060);
        writeShort(20487, 2070);
        writeShort(20488, 2080);
        writeShort(20518, 2090);
        writeToggle(12306, 2100);
        writeByte(12307, 2110);
        writeShort(20501, 2120);
        writeBorder80(28715, 2130);
        writeBorder80(28716, 2140);
        writeBorder80(28717, 2150);
        writeBorder80(28718, 2160);
        writeShort(36913, 2170);
        // Key 2180 is skipped when absent and otherwise written one less than stored, so a stored
        // 3 becomes operand 2.
        if (source.hasKey(2180)) {
            writer.writeSprm(20507, (Integer) source.getOrDefault(2180) - 1);
        }
        writeByte(12289, 2190);
        writeShort(20508, 2200);
        writeByte(12317, 2210);
        // Keys 2220, 2230 and 2240 are packed into a single record at this point in the sequence.
        writeFlags();
        // The same border keys 2130 to 2160, already written above in the short form, are written
        // again here in the long form.
        writeBorder(53812, 2130);
        writeBorder(53813, 2140);
        writeBorder(53814, 2150);
        writeBorder(53815, 2160);
        writeLong(28730, 2250);
        writeShort(45087, 2260);
        writeShort(45088, 2270);
        writeShort(45089, 2280);
        writeShort(45090, 2290);
        writeShort(36899, 2300);
        writeShort(36900, 2310);
        writeShort(45093, 2312);
        writeWord(45079, 2320);
        writeWord(45080, 2330);
        writeByte(12314, 2340);
        writeTags();
        writeFlag(12294, 2390);
        writeWord(36886, 2400);
        writeFlag(12842, 2410);
        writeLong(28720, 2420);
        writeShort(20530, 2430);
        writeShort(20531, 2440);
        writeFlag(12840, 2450);
        writeByte(12347, 2500);
        writeByte(12348, 2510);
        writeByte(12350, 2610);
        writeShort(20543, 2520);
        writeShort(20544, 2530);
        writeShort(20545, 2620);
        writeShort(20546, 2630);
        // The final record nests sprm 12857 inside sprm 53827.
        writePair(53827, 12857);
    }

    private void writeTags() {
        Object indexValue = source.getLocal(2350);
        if (indexValue != null) {
            Integer index = (Integer) indexValue;
            // A null or zero value writes nothing, and any other value is written minus one, so 2
            // becomes 1.
            if (index != 0) {
                writer.writeSprm(20491, index - 1);
            }
        }
        writeFlag(12293, 2360);
        writeShort(36876, 2370);
        ItemList13 positions = (ItemList13) source.getLocal(2380);
        if (positions != null) {
            // For n columns this emits n width records but only n-1 spacing records. For example,
            // column 1 with width 720 gives operand 1 | (720 << 8) = 184321.
            for (int i = 0; i < positions.size(); i++) {
                // sprmSDxaColWidth and sprmSDxaColSpacing: the column index byte, then the value.
                writer.writeSprm(61955, i | ((positions.getItem(i).getWidth() & 0xFFFF) << 8));
                if (i < positions.size() - 1) {
                    writer.writeSprm(61956, i | ((positions.getItem(i).getSpacing() & 0xFFFF) << 8));
                }
            }
        }
    }

    private void writeFlags() {
        if (this.source.hasKey(2220) || this.source.hasKey(2230) || this.source.hasKey(2240)) {
            // The record is written when any of the three keys has a value, with missing ones
            // taken from getOrDefault. For example, 2220=1, 2230=false and 2240=2 give 1 | 8 | 64
            // = 73.
            int flag = (Integer) this.source.getOrDefault(2220) | (!((Boolean) this.source.getOrDefault(2230)) ? 1 : 0) << 3 | ((Integer) this.source.getOrDefault(2240) << 5);
            this.writer.writeSprm(21039, flag);
        }
    }

    @Override
    protected final void writePending(int itemIndex) {
        // Section properties have no pending items here, so every call throws.
        throw new UnsupportedOperationException();
    }

    final EncodedSettings wrapFormat(ColumnInfo source) {
        this.source = source;
        // The result wraps whatever the base serializer returns after writeBody has run against
        // this source.
        return new EncodedSettings(super.serialize(source));
    }

    private void writeByte(int sprm, int key) {
        // The four integer helpers differ only in name, and each forwards to writeIntRef.
        this.writeIntRef(sprm, key);
    }

    private void writeShort(int sprm, int key) {
        this.writeIntRef(sprm, key);
    }

    private void writeWord(int sprm, int key) {
        this.writeIntRef(sprm, key);
    }

    private void writeLong(int sprm, int key) {
        this.writeIntRef(sprm, key);
    }

    private void writeFlag(int sprm, int key) {
        this.writeBoolRef(sprm, key);
    }

    /**
     * A flag whose sprm stores the inverse of the setting (the reader inverts it back).
     */
    private void writeToggle(int sprm, int key) {
        // A true setting is written as false and vice versa.
        this.writeNegatedBoolRef(sprm, key);
    }

    /** A border in the 4-byte Word 97 form. */
    private void writeBorder80(int sprm, int key) {
        this.writeMessageSkipRef(sprm, key);
    }

    /** A border in the 8-byte Word 2000 form, after its length byte. */
    private void writeBorder(int sprm, int key) {
        this.writeMessageRef(sprm, key);
    }

    /** The tracked change of the section properties: the revision and its old properties. */
    private void writePair(int sprm, int nestedSprm) {
        this.writeSubDocument(sprm, nestedSprm);
    }

}
