/*
 * Builds a record with sid 0x01aa whose body is a 17-byte range written by ByteWriter, followed by
 * the connection's raw bytes.
 */
package app.layout;

class RequestHeader extends BaseRecord {
    RequestHeader(ConnectionInfo conn) {
        sid = 0x01aa;
        int len = conn.bytes.length;
        data = new byte[len + 17];
        ByteWriter.writeRange(conn.getRange(), data, 0);
        System.arraycopy(conn.bytes, 0, data, 17, len);
    }
}
