package app.layout;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * The compression of metafile pictures in OfficeArt BLIP records (MS-ODRAW OfficeArtBlipEMF/WMF/PICT):
 * the metafile is stored deflated (a zlib stream, compression method 0x00), and a WMF without its
 * placeable header (META_PLACEABLE, rebuilt here from the record's bounds) and a PICT without its
 * 512-byte file header (given back as zeros).
 */
final class Compression {

    private Compression() {
    }

    /** raw deflated as a zlib stream. */
    static byte[] compress(byte[] raw) {
        Deflater deflater = new Deflater();
        try {
            deflater.setInput(raw);
            deflater.finish();
            ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(64, raw.length / 2));
            byte[] buffer = new byte[8192];
            while (!deflater.finished()) {
                int n = deflater.deflate(buffer);
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            deflater.end();
        }
    }

    /**
     * The metafile file a BLIP payload holds: payload inflated to length bytes (a payload that is
     * not a zlib stream, BLIP compression 0xFE, is taken as it is), then with its file header in
     * front -- for a WMF (wmf) the placeable header with the bounds width x height pixels at 96 dpi
     * in units of unitsPerInch (96 when not given), for a PICT (pict) the 512 header bytes.
     */
    static byte[] decompress(boolean wmf, boolean pict, int width, int height, int unitsPerInch, byte[] payload,
            int length) {
        byte[] data = inflate(payload, length);
        if (wmf) {
            int inch = unitsPerInch > 0 ? unitsPerInch : 96;
            int right = (int) (width * inch / 96.0 + 0.5);
            int bottom = (int) (height * inch / 96.0 + 0.5);
            byte[] out = new byte[22 + data.length];
            int[] words = {0xCDD7, 0x9AC6, 0, 0, 0, right & 0xFFFF, bottom & 0xFFFF, inch & 0xFFFF, 0, 0};
            int checksum = 0;
            for (int i = 0; i < words.length; i++) {
                out[i * 2] = (byte) words[i];
                out[i * 2 + 1] = (byte) (words[i] >> 8);
                checksum ^= words[i];
            }
            out[20] = (byte) checksum;
            out[21] = (byte) (checksum >> 8);
            System.arraycopy(data, 0, out, 22, data.length);
            return out;
        }
        if (pict) {
            byte[] out = new byte[512 + data.length];
            System.arraycopy(data, 0, out, 512, data.length);
            return out;
        }
        return data;
    }

    private static byte[] inflate(byte[] payload, int length) {
        Inflater inflater = new Inflater();
        try {
            inflater.setInput(payload);
            ByteArrayOutputStream out = new ByteArrayOutputStream(length > 0 ? length : Math.max(64, payload.length * 2));
            byte[] buffer = new byte[8192];
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (DataFormatException e) {
            // not deflated (BLIP compression 0xFE): the payload is the metafile itself
            return payload;
        } finally {
            inflater.end();
        }
    }
}
