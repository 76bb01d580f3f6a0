/*
 * Writes a worksheet's option list under record type 91: a 399 record carrying the item count, an
 * empty 401 record, one HandshakePacket per entry, then an empty 403 record.
 */
package app.layout;

class SheetRecordWriter extends BaseWriter {
    private Worksheet sheet;

    SheetRecordWriter(Worksheet sheetIn) {
        this.sheet = sheetIn;
    }

    @Override
    void write() {
        AbstractItemList optionList = this.sheet.options;
        // Nothing is written when the list is null.
        if (optionList != null) {
            BaseRecord.writeValue(399, optionList.getCount(), 2, this.output);
            BaseRecord.writeEmpty(401, this.output);
            for (Cell2 cell : (Iterable<Cell2>) this.sheet.options) {
                new HandshakePacket(cell).write(this.output);
            }
            BaseRecord.writeEmpty(403, this.output);
        }
    }

    @Override
    int getRecordType() {
        return 91;
    }
}
