package app.core;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * One record of an OpenType 'name' table: platform, encoding, language and name ids, and the
 * string they label, decoded from the table's string storage.
 */
final class NameRecord {
    private final int platformId;
    private final int encodingId;
    private final int languageId;
    private final int nameId;
    private final String string;

    private NameRecord(int platformId, int encodingId, int languageId, int nameId, String string) {
        this.platformId = platformId;
        this.encodingId = encodingId;
        this.languageId = languageId;
        this.nameId = nameId;
        this.string = string;
    }

    /**
     * Reads the 12-byte record at the reader's position and its string, found at tableStart +
     * storageOffset + the record's offset. The reader ends just past the record. Gives null for a
     * platform whose strings cannot be decoded (other than 0 Unicode, 1 Macintosh, 3 Windows) and
     * for a string that lies outside the stream.
     */
    static NameRecord read(DataReader2 reader, long tableStart, int storageOffset) {
        int platformId = reader.readUnsignedShort() & 0xFFFF;
        int encodingId = reader.readUnsignedShort() & 0xFFFF;
        int languageId = reader.readUnsignedShort() & 0xFFFF;
        int nameId = reader.readUnsignedShort() & 0xFFFF;
        int length = reader.readUnsignedShort() & 0xFFFF;
        int offset = reader.readUnsignedShort() & 0xFFFF;

        Charset charset;
        if (platformId == 0 || platformId == 3) {
            charset = StandardCharsets.UTF_16BE;
        } else if (platformId == 1) {
            charset = Charset.isSupported("x-MacRoman") ? Charset.forName("x-MacRoman") : StandardCharsets.ISO_8859_1;
        } else {
            return null;
        }

        ByteSink2 stream = reader.getInput();
        long next = stream.getPosition();
        long start = tableStart + storageOffset + offset;
        if (start + length > stream.getLength()) {
            return null;
        }
        stream.seek(start);
        byte[] bytes = reader.readByteArray(length);
        stream.seek(next);
        return new NameRecord(platformId, encodingId, languageId, nameId, new String(bytes, charset));
    }

    final int getPlatformId() {
        return platformId;
    }

    final int getEncodingId() {
        return encodingId;
    }

    final int getLanguageId() {
        return languageId;
    }

    final int getNameId() {
        return nameId;
    }

    final String getString() {
        return string;
    }
}
