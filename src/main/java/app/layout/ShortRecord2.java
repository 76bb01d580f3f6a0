package app.layout;

import app.text.codec.ByteEncoder;

/**
 * Record holding a four-byte value followed by a type byte.
 */
class ShortRecord2 extends BaseRecord {
    
    ShortRecord2() {
        // set rid
        sid = 370;
    }

    void setHeader(int value, byte type) {
        // The payload is five bytes: the int from ByteEncoder.intToBytes in bytes 0 to 3, then the
        // type byte at index 4.
        data = new byte[5];
        System.arraycopy(ByteEncoder.toBytes(value),
                0, data, 0, 4);
        data[4] = type;
    }
}
