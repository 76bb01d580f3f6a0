/*
 * Builds record 352, whose data is a flag byte (2 when the totals formula is an array, otherwise
 * 0) followed by the formula bytes.
 */
package app.layout;

class TaggedBytes extends BaseRecord {

    TaggedBytes(Property property) {
        this.sid = 352;
        this.data = new byte[1 + property.totalsFormula.length];
        if (property.totalsIsArray) {
            this.data[0] = 2;
        }
        System.arraycopy(property.totalsFormula, 0, this.data, 1, property.totalsFormula.length);
    }
}
