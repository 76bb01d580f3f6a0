package app.layout;

/**
 * Record holding a single string.
 */
class NameBytes extends BaseRecord {
    
    NameBytes(String text) {
        // set rid
        super.sid = 661;

        // set data length
        super.data = new byte[4 + text.length() * 2];

        // init buffer
        ByteWriter.writeString(data, 0, text);
     }
}
