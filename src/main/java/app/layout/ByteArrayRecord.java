/*
 * Type-2212 record whose length field follows the byte array it carries.
 */
package app.layout;

class ByteArrayRecord extends BiffRecord {
    ByteArrayRecord() {
        this.setType(2212);
    }

    void setData(byte[] data) {
        this.setLength((short)data.length);
        this.data = data;
    }
}
