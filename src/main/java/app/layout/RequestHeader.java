package app.layout;

class RequestHeader extends BaseRecord {
    RequestHeader(ConnectionInfo conn) {
        sid = 0x01aa;
        int len = conn.getPayload().length;
        // The first 17 bytes hold the session id and the payload follows it. A 5-byte payload
        // gives 22 bytes.
        data = new byte[len + 17];
        ByteWriter.write(conn.getSessionId(), data, 0);
        System.arraycopy(conn.getPayload(), 0, data, 17, len);
    }
}
