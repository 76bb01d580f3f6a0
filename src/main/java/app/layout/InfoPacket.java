/*
 * Builds the body of a record with sid 0x9c: a visibility byte, the peer count at offset 4, then
 * the host and the sheet name written from offset 8.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class InfoPacket extends BaseRecord {

    InfoPacket() {
        sid = 0x9c;
    }
    void writeBody(Session session, int numPeers) {
        // 12 fixed bytes, two per character of host and name, and 4 more bytes for the name.
        int outLen = 12;
        if (session.host != null) outLen += 2*session.host.length();
        outLen += 2*session.sheet.getName().length() + 4;
        data = new byte[outLen];
        // Byte 0 stays 0 for a visible sheet, becomes 1 when hidden, and 2 when getVisibility
        // returns 2.
        if (!session.sheet.isVisible()) {
            data[0] = 1;
            if (session.sheet.getVisibility() == 2) data[0] = 2;
        }
        System.arraycopy(ByteEncoder.toBytes(numPeers), 0, data, 4, 4);
        // The returned cursor is where the sheet name starts, so its position depends on the host
        // length.
        int cursor = ByteWriter.writeNullableString(data, 8, session.host);
        ByteWriter.writeString(data, cursor, session.sheet.getName());
    }
}
