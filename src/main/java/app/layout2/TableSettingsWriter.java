package app.layout2;

/**
 * Writes table settings from the source into the writer.
 */
final class TableSettingsWriter
        extends SheetWriter {

    TableSettingsWriter(SettingsSource source) {
        super(source);
    }

    @Override
    protected final void writeBody() {
        final ColumnInfo source = (ColumnInfo) this.source;
        // Fills in the default row span before writing, so the 2200 write further down emits it
        // when underlining is on.
        if (source.isUnderlined() && !(source.isDefined(2200))) {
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
        // Keys 2130 to 2160 are written twice: here, and later through writeBorder under other
        // record ids.
        writeBorder80(28715, 2130);
        writeBorder80(28716, 2140);
        writeBorder80(28717, 2150);
        writeBorder80(28718, 2160);
        writeShort(36913, 2170);
        if (source.hasValue(2180)) {
            // The stored value is written minus one, so 3 becomes 2.
            writer.putShort(20507, (Integer) source.getValue(2180) - 1);
        }
        writeByte(12289, 2190);
        writeShort(20508, 2200);
        writeByte(12317, 2210);
        writeFlags();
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
        writePair(53827, 12857);
    }

    /**
     * Setting 2350 is written only when explicit and non-zero, and then minus one. For n
     * positions, n widths and n-1 spacings are written; the last item has no spacing. Both are
     * cast to short.
     */
    private void writeTags() {
        Object indexValue = source.getExplicitValue(2350);
        if (indexValue != null) {
            Integer index = (Integer) indexValue;
            if (index != 0) {
                writer.putShort(20491, index - 1);
            }
        }
        writeFlag(12293, 2360);
        writeShort(36876, 2370);
        ItemList13 positions = (ItemList13) source.getExplicitValue(2380);
        if (positions != null) {
            for (int i = 0; i < positions.size(); i++) {
                writer.putIndexed(61955, i);
                writer.appendShort((short) positions.getItem(i).getWidth());
                if (i < positions.size() - 1) {
                    writer.putIndexed(61956, i);
                    writer.appendShort((short) positions.getItem(i).getSpacing());
                }
            }
        }
    }

    /**
     * Packs three settings into one short when any is present. 2220 fills the low bits, bit 3 is
     * set when 2230 is false, and 2240 is shifted by 5. For example, 2, false and 1 give 2 | 8 |
     * 32 = 42.
     */
    private void writeFlags() {
        if (this.source.hasValue(2220) || this.source.hasValue(2230) || this.source.hasValue(2240)) {
            int flag = (Integer) this.source.getValue(2220) | (!((Boolean) this.source.getValue(2230)) ? 1 : 0) << 3 | ((Integer) this.source.getValue(2240) << 5);
            this.writer.putShort(21039, flag);
        }
    }

    @Override
    protected final void writePending(int itemIndex) {
        // Always throws.
        throw new UnsupportedOperationException();
    }

    final EncodedSettings wrapFormat(ColumnInfo source) {
        return new EncodedSettings(super.serialize(source));
    }

}
