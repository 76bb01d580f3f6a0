/*
 * Wraps one color in a record: sid 564 in 8 bytes, or sid 1055 in 12 with the color at offset 4.
 */
package app.layout;

class ArrayRecord extends BaseRecord {
    ArrayRecord(ColorSpec colorSpec, Context2 context, boolean single) {
        this.sid = (short)(single ? 1055 : 564);
        int offset = single ? 4 : 0;
        this.data = new byte[8 + offset];
        BaseRecord.writeColor(this.data, offset, colorSpec, 0, context);
    }
}
