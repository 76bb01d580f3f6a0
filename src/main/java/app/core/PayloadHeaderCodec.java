/*
 * Adds a marker header around a byte payload and, on reading, detects that marker to unpack the
 * content. wrap writes the marker, a version, a flag, the length and the data. unwrap and
 * skipHeader hand the bytes after the marker to ZipDetectingStream.readZip, and return their input
 * unchanged when the marker is absent.
 */
package app.core;

public final class PayloadHeaderCodec {

    public static byte[] unwrap(byte[] data) {
        if (data == null) {
            return null;
        }
        // Any failure, readZip included, is rethrown as RuntimeException with the cause kept.
        try {
            Buffer2 stream = new Buffer2(data);
            boolean headerFound;
            try {
                headerFound = hasHeader(stream);
            } finally {
                stream.close();
            }
            // Data without the marker comes back as the same array.
            if (!headerFound) {
                return data;
            }
            // Reading starts just past the 38-byte marker.
            Buffer2 src = new Buffer2(data, 38, data.length - 38);
            try {
                Buffer2 inner = ZipDetectingStream.readZip(src);
                try {
                    return inner.toByteArray();
                } finally {
                    inner.close();
                }
            } finally {
                src.close();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // A wrapped payload starts with a 38-character GUID marker.
    private static boolean hasHeader(ByteSink2 stream) {
        DataReader reader = new DataReader(stream);
        // Fewer than 38 readable bytes means there is no header.
        if (!StreamUtil.canRead(reader, 38)) {
            return false;
        }
        long pos = stream.getPosition();
        String header = TextEncoding.getDefault().getString(reader.readBytes(38));
        // The position is restored, so the check consumes nothing from the stream.
        stream.setPosition(pos);
        return "{60b5c89b-4108-45a6-8493-673a7dd2ea68}".equals(header);
    }

    public static ByteSink2 skipHeader(ByteSink2 in) {
        if (!hasHeader(in)) {
            return in;
        }
        long pos = in.getPosition();
        in.setPosition(in.getPosition() + 38);
        ByteSink2 subStr = ZipDetectingStream.readZip(in);
        // The caller's stream returns to its old position; the returned stream holds the unpacked
        // content.
        in.setPosition(pos);
        return subStr;
    }

    public static byte[] wrap(byte[] data, long version, boolean baseLevel) {
        // Capacity is the data plus 51 bytes: 38 for the marker, and 8, 1 and 4 for the long,
        // boolean and int.
        Buffer2 stream = new Buffer2(data.length + 51);
        byte[] bytes;
        try {
            PrimitiveWriter writer = new PrimitiveWriter(stream);
            try {
                writer.writeBytes(TextEncoding.getDefault().getBytes("{60b5c89b-4108-45a6-8493-673a7dd2ea68}"));
                writer.writeLong(version);
                writer.writeBoolean(baseLevel);
                writer.writeInt(data.length);
                writer.writeBytes(data);
                bytes = stream.toByteArray();
            } finally {
                writer.close();
            }
        } finally {
            stream.close();
        }
        return bytes;
    }
}
