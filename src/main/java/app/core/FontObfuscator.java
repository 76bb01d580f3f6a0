/*
 * Reads a font writer's output into memory, XORs its first 32 bytes with key bytes derived from
 * the part name, and stores the result as a package part under that name with a fixed content
 * type.
 */
package app.core;

import app.layout.Guid;

final class FontObfuscator {

    // XORs the first 32 bytes of the data with the key bytes read backwards
    private static byte[] xorWithKey(byte[] data, String key) {
        byte[] keyBytes = keyBytes(key);
        int length = 32;

        for (int i = 0; i < length; ++i) {
            // data needs at least 32 bytes and the key at least one; with 16 key bytes, i = 0 uses
            // keyBytes[15], i = 15 uses keyBytes[0] and i = 16 wraps back to keyBytes[15].
            data[i] = (byte) (keyBytes[keyBytes.length - i % keyBytes.length - 1] ^ data[i]);
        }

        return data;
    }


    private static OpcPart buildPart(byte[] data, String key) {
        xorWithKey(data, key);

        OpcPart part = new OpcPart(key, "application/vnd.ms-package.obfuscated-opentype");
        part.getRelationships().write(data, 0, data.length);
        return part;
    }


    private static byte[] keyBytes(String key) {
        // The extension is stripped before parsing, so a name with and without its extension
        // yields the same key.
        String stripped = PathUtils.stripExtension(key);
        Guid reader = new Guid(stripped);
        return ArrayOps.readHeader(reader);
    }


    public static OpcPart fromWriter(FontResources writer, String uri) {
        Buffer2 buffer = new Buffer2();
        byte[] data;

        try {
            writer.writeTo(buffer);
            data = StreamUtil.readAll(buffer);
        } finally {
            buffer.release();
        }

        return buildPart(data, uri);
    }
}
