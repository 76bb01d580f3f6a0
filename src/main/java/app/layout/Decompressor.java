package app.layout;

import java.io.ByteArrayOutputStream;

/**
 * Reads an IWA archive file (the objects of an Apple Numbers document): a sequence of chunks, each
 * a header byte 0, a 3-byte little-endian length and that many bytes of Snappy-compressed data
 * (the raw Snappy format, without the framing format's checksums). decompress returns the chunks
 * decompressed and joined.
 */
class Decompressor {

    /** The bytes of the whole archive read from in, decompressed. */
    byte[] decompress(ByteStream in) {
        byte[] packed = readAll(in);
        ByteArrayOutputStream out = new ByteArrayOutputStream(packed.length * 2);
        int pos = 0;
        while (pos + 4 <= packed.length) {
            if (packed[pos] != 0) {
                throw new FormatException(18, "Corrupted file.");
            }
            int length = (packed[pos + 1] & 0xff) | (packed[pos + 2] & 0xff) << 8 | (packed[pos + 3] & 0xff) << 16;
            pos += 4;
            if (pos + length > packed.length) {
                throw new FormatException(18, "Corrupted file.");
            }
            byte[] chunk = uncompress(packed, pos, length);
            out.write(chunk, 0, chunk.length);
            pos += length;
        }
        return out.toByteArray();
    }

    private static byte[] readAll(ByteStream in) {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer, 0, buffer.length)) > 0) {
            all.write(buffer, 0, n);
        }
        return all.toByteArray();
    }

    /**
     * One raw Snappy block: a varint with the decompressed length, then literals (tag 00) and
     * back-references with 1-, 2- or 4-byte offsets (tags 01, 10, 11).
     */
    static byte[] uncompress(byte[] src, int start, int length) {
        int end = start + length;
        int pos = start;
        int size = 0;
        int shift = 0;
        while (true) {
            int b = src[pos++] & 0xff;
            size |= (b & 0x7f) << shift;
            if (b < 0x80) {
                break;
            }
            shift += 7;
        }
        byte[] out = new byte[size];
        int op = 0;
        while (pos < end) {
            int tag = src[pos++] & 0xff;
            int kind = tag & 3;
            if (kind == 0) {
                int literal = tag >>> 2;
                if (literal >= 60) {
                    int extra = literal - 59;
                    literal = 0;
                    for (int i = 0; i < extra; i++) {
                        literal |= (src[pos++] & 0xff) << (8 * i);
                    }
                }
                literal += 1;
                System.arraycopy(src, pos, out, op, literal);
                pos += literal;
                op += literal;
                continue;
            }
            int copy;
            int offset;
            if (kind == 1) {
                copy = 4 + ((tag >>> 2) & 7);
                offset = ((tag >>> 5) << 8) | (src[pos++] & 0xff);
            } else if (kind == 2) {
                copy = (tag >>> 2) + 1;
                offset = (src[pos] & 0xff) | (src[pos + 1] & 0xff) << 8;
                pos += 2;
            } else {
                copy = (tag >>> 2) + 1;
                offset = (src[pos] & 0xff) | (src[pos + 1] & 0xff) << 8 | (src[pos + 2] & 0xff) << 16 | (src[pos + 3] & 0xff) << 24;
                pos += 4;
            }
            if (offset <= 0 || offset > op) {
                throw new FormatException(18, "Corrupted file.");
            }
            // Copied byte by byte: the source may overlap the bytes being written (a run).
            for (int i = 0; i < copy; i++) {
                out[op] = out[op - offset];
                op++;
            }
        }
        return out;
    }
}
