/*
 * Builds an sRGB ICC display profile in memory and writes it as the body of a PDF stream whose
 * dictionary declares three components. createSrgbProfile lays out the header, the tag table and
 * the tag data, using small helpers that encode each tag type as big-endian bytes. The byte array
 * is rebuilt on every header write.
 */
package app.core;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * The ICC profile stream of the catalog's PDF/A output intent: a small sRGB display profile (ICC
 * version 2) built here, with the sRGB primaries adapted to the D50 connection space and a 2.2
 * gamma curve per channel.
 */
final class OutputProfile extends PdfStreamObject2 {

    OutputProfile(PdfDocument document) {
        super(document);
    }

    @Override
    protected final void writeHeaderExtras() {
        byte[] profile = createSrgbProfile();
        // The whole profile is the stream body, written in one call.
        writeBytes(profile, profile.length);
    }

    @Override
    final void writeDictionaryEntries(PdfWriter writer) {
        // /N must match the three channels of the RGB colour space.
        writer.writeIntEntry("/N", 3);
    }

    /** Builds the profile: 128-byte header, tag table, then the tag data, each tag 4-aligned. */
    static byte[] createSrgbProfile() {
        String[] signatures = {"desc", "cprt", "wtpt", "rXYZ", "gXYZ", "bXYZ", "rTRC", "gTRC", "bTRC"};
        byte[][] data = {
                descriptionTag("sRGB IEC61966-2.1"),
                textTag("No copyright, use freely"),
                xyzTag(0.9642, 1.0, 0.8249),
                xyzTag(0.4361, 0.2225, 0.0139),
                xyzTag(0.3851, 0.7169, 0.0971),
                xyzTag(0.1431, 0.0606, 0.7141),
                gammaTag(2.2), null, null
        };
        // Nine tags give 4 + 12 * 9 = 112 table bytes, so tag data starts at 128 + 112 = 240.
        int tableSize = 4 + 12 * signatures.length;
        int[] offsets = new int[signatures.length];
        int[] sizes = new int[signatures.length];
        int offset = 128 + tableSize;
        for (int i = 0; i < signatures.length; i++) {
            // A null entry reuses the previous tag's offset and size, so index 0 must never be
            // null.
            if (data[i] == null) {
                // The three channels share one curve.
                offsets[i] = offsets[i - 1];
                sizes[i] = sizes[i - 1];
                continue;
            }
            offsets[i] = offset;
            sizes[i] = data[i].length;
            // Rounds each tag up to a multiple of 4: the 14-byte curve takes 16 bytes, and the
            // 108-byte desc tag stays at 108.
            offset += (data[i].length + 3) & ~3;
        }
        // After the loop, offset is the total profile size. The buffer starts zero-filled, so
        // header fields not set here and alignment gaps stay zero; ByteBuffer is big-endian, as
        // ICC requires.
        ByteBuffer out = ByteBuffer.allocate(offset);
        out.putInt(offset);
        out.putInt(0);
        out.putInt(0x02100000);
        out.put(ascii("mntr")).put(ascii("RGB ")).put(ascii("XYZ "));
        // Jumps to the fixed header offsets for the file signature and, below, the D50 illuminant.
        out.position(36);
        out.put(ascii("acsp"));
        out.position(68);
        putFixed(out, 0.9642);
        putFixed(out, 1.0);
        putFixed(out, 0.8249);
        out.position(128);
        out.putInt(signatures.length);
        for (int i = 0; i < signatures.length; i++) {
            out.put(ascii(signatures[i]));
            out.putInt(offsets[i]);
            out.putInt(sizes[i]);
        }
        for (int i = 0; i < signatures.length; i++) {
            if (data[i] != null) {
                out.position(offsets[i]);
                out.put(data[i]);
            }
        }
        return out.array();
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    /** s15Fixed16Number. */
    private static void putFixed(ByteBuffer out, double value) {
        // Scales by 2^16 and rounds, so 1.0 becomes 65536 and 0.9642 becomes 63190.
        out.putInt((int) Math.round(value * 65536.0));
    }

    private static byte[] xyzTag(double x, double y, double z) {
        ByteBuffer tag = ByteBuffer.allocate(20);
        tag.put(ascii("XYZ ")).putInt(0);
        putFixed(tag, x);
        putFixed(tag, y);
        putFixed(tag, z);
        return tag.array();
    }

    /** curveType with one entry: the gamma as u8Fixed8Number. */
    private static byte[] gammaTag(double gamma) {
        ByteBuffer tag = ByteBuffer.allocate(14);
        tag.put(ascii("curv")).putInt(0).putInt(1);
        // 2.2 * 256 = 563.2, stored as 563.
        tag.putShort((short) Math.round(gamma * 256.0));
        return tag.array();
    }

    private static byte[] textTag(String text) {
        byte[] chars = ascii(text);
        // The extra byte is the text's terminating zero, left zero by allocate.
        ByteBuffer tag = ByteBuffer.allocate(8 + chars.length + 1);
        tag.put(ascii("text")).putInt(0).put(chars);
        return tag.array();
    }

    /** textDescriptionType: ASCII part, empty Unicode part, empty ScriptCode part (67 bytes). */
    private static byte[] descriptionTag(String text) {
        byte[] chars = ascii(text);
        ByteBuffer tag = ByteBuffer.allocate(12 + chars.length + 1 + 8 + 3 + 67);
        tag.put(ascii("desc")).putInt(0).putInt(chars.length + 1).put(chars).put((byte) 0);
        return tag.array();
    }
}
