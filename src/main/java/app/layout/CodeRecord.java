/*
 * Builds a two-byte record of type 4124 whose first data byte is the given code and whose second
 * byte is zero.
 */
package app.layout;

class CodeRecord extends BiffRecord {
    CodeRecord(byte argCode) {
        this.setType(4124);
        this.setLength(2);
        this.data = new byte[2];
        this.data[0] = argCode;
    }
}
