package app.layout;

/**
 * Record holding a single string.
 */
class NameBytes extends BaseRecord {
    
    NameBytes(String text) {
        // set rid
        super.recordType = 661;

        // set data length
        super.payload = new byte[4 + text.length() * 2];

        // init buffer
        ByteWriter.writeString(payload, 0, text);
     }
}
