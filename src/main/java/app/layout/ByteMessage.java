/*
 * Builds a record with sid 351 whose data is one flag byte, 2 for an array formula and 0
 * otherwise, followed by the property's formula bytes.
 */
package app.layout;

class ByteMessage extends BaseRecord {
    ByteMessage(Property property) {
        this.sid = 351;
        int length = property.formula.length;
        this.data = new byte[length + 1];
        if (property.formulaIsArray) {
            this.data[0] = 2;
        }

        System.arraycopy(property.formula, 0, this.data, 1, length);
    }
}
