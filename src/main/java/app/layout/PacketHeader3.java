package app.layout;

/**
 * Builds either a short 3-byte record or an extended 11-byte one, and picks the record type to
 * match.
 */
class PacketHeader3 extends BaseRecord {

    PacketHeader3(FormatSource source, boolean extended) {
        this.sid = extended ? 1051 : 467;
        // Extended fields sit at indices 4 through 9, so the final byte stays zero because new
        // arrays are zero-filled.
        this.data = new byte[extended ? 11 : 3];
        // extended records keep their fields after a 4-byte prefix
        int offset = extended ? 4 : 0;
        int index;
        if (extended) {
            this.data[0 + offset] = (byte)source.getCode();
            this.data[1 + offset] = (byte)source.getLevel();
            // The enabled byte is left at zero when the source is disabled.
            if (source.isEnabled()) {
                this.data[2 + offset] = 1;
            }
            this.data[3 + offset] = (byte)(Bytes.encodeStart(source.getStart()));
            this.data[4 + offset] = (byte)(Bytes.encodeEnd(source.getEnd()));
            if ((source.getMode()).getValue() == 1) {
                // Byte 5 after the prefix collects flags: 1 for mode value 1, 2 for option 1, 4
                // when the first setting is zero, 8 when the second setting is zero.
                this.data[index = 5 + offset] = (byte)(1 | this.data[index]);
            }
            if (source.getOption() == 1) {
                this.data[index = 5 + offset] = (byte)(2 | this.data[index]);
            }
            if ((source.getSettings().getFirst()) == 0) {
                this.data[index = 5 + offset] = (byte)(4 | this.data[index]);
            }
            if ((source.getSettings().getSecond()) == 0) {
                this.data[index = 5 + offset] = (byte)(8 | this.data[index]);
            }
        } else {
            this.data[0 + offset] = (byte)source.getCode();
            this.data[1 + offset] = (byte)source.getLevel();
            if (source.isEnabled()) {
                this.data[2 + offset] = 1;
            }
        }
    }
}
