/*
 * Record whose data has 8 bytes plus two per char, with the string written at offset 4.
 */
package app.layout;

class StringBytes extends BaseRecord {

    StringBytes(String str) {
        this.sid = 5097;
        this.data = new byte[8 + str.length() * 2];
        ByteWriter.writeString(this.data, 4, str);
    }
}
