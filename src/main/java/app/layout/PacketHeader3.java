/*
 * Builds a record from a LineEntry in one of two layouts: id 467 with 3 data bytes, or id 1051
 * with 11 bytes. Both layouts store the minimum length, the maximum length and a show-value byte.
 * The extended layout adds axis position, bar direction and a flag byte.
 */
package app.layout;

class PacketHeader3 extends BaseRecord {

    PacketHeader3(LineEntry source, boolean extended) {
        this.sid = extended ? 1051 : 467;
        this.data = new byte[extended ? 11 : 3];
        // extended records keep their fields after a 4-byte prefix
        int offset = extended ? 4 : 0;
        int index;
        if (extended) {
            // Lengths keep only their low 8 bits, so 300 is stored as 44; in the extended layout
            // the first four bytes are never written and stay zero.
            this.data[0 + offset] = (byte)source.getMinLength();
            this.data[1 + offset] = (byte)source.getMaxLength();
            if (source.isShowValue()) {
                this.data[2 + offset] = 1;
            }
            this.data[3 + offset] = (byte)(Bytes.toAxisPosition(source.getAxisPosition()));
            this.data[4 + offset] = (byte)(Bytes.toBarDirection(source.getDirection()));
            if (source.getGradient().getMode() == 1) {
                // Byte 5 past the prefix gathers flags: 1 for gradient mode 1, 2 for border type
                // 1, 4 for negative fill mode 0, 8 for negative border mode 0.
                this.data[index = 5 + offset] = (byte)(1 | this.data[index]);
            }
            if (source.getBorderType() == 1) {
                this.data[index = 5 + offset] = (byte)(2 | this.data[index]);
            }
            if (source.getNegative().getFillMode() == 0) {
                this.data[index = 5 + offset] = (byte)(4 | this.data[index]);
            }
            if (source.getNegative().getBorderMode() == 0) {
                this.data[index = 5 + offset] = (byte)(8 | this.data[index]);
            }
        } else {
            this.data[0 + offset] = (byte)source.getMinLength();
            this.data[1 + offset] = (byte)source.getMaxLength();
            if (source.isShowValue()) {
                this.data[2 + offset] = 1;
            }
        }
    }
}
