/*
 * Builds a two-byte record of type 4129 holding the given flag byte followed by zero.
 */
package app.layout;

class FlagRecord3 extends BiffRecord {
    FlagRecord3(byte flag) {
        this.setType(4129);
        this.setLength(2);
        this.data = new byte[2];
        this.data[0] = flag;
    }
}
