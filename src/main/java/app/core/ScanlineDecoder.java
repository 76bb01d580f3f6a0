package app.core;

import java.io.IOException;
import java.util.HashMap;

/**
 * Decodes CCITT bilevel strips and tiles: Compression 2 (Modified Huffman, each row byte
 * aligned), 3 (T.4: one-dimensional, or two-dimensional when T4Options bit 0 is set, with EOL
 * codes) and 4 (T.6: two-dimensional against the row above). Rows come out one bit a pixel, 1 for
 * black, as PhotometricInterpretation 0 reads them. FillOrder 2 data is mirrored byte by byte
 * first.
 */
public final class ScanlineDecoder extends PredictorBase {
    private static final HashMap<Integer, Integer> WHITE = buildMap(true);
    private static final HashMap<Integer, Integer> BLACK = buildMap(false);

    private byte[] source;
    private long bitPosition;
    private long bitLimit;

    /** Code table of one colour: (length << 16 | code) to run length. */
    private static HashMap<Integer, Integer> buildMap(boolean white) {
        HashMap<Integer, Integer> map = new HashMap<>();
        int[][] terminating = white ? CcittFaxEncoder.WHITE_TERMINATING : CcittFaxEncoder.BLACK_TERMINATING;
        int[][] makeup = white ? CcittFaxEncoder.WHITE_MAKEUP : CcittFaxEncoder.BLACK_MAKEUP;
        for (int i = 0; i < terminating.length; i++) {
            map.put(terminating[i][1] << 16 | terminating[i][0], i);
        }
        for (int i = 0; i < makeup.length; i++) {
            map.put(makeup[i][1] << 16 | makeup[i][0], (i + 1) * 64);
        }
        for (int i = 0; i < CcittFaxEncoder.EXTENDED_MAKEUP.length; i++) {
            int[] code = CcittFaxEncoder.EXTENDED_MAKEUP[i];
            map.put(code[1] << 16 | code[0], 1792 + i * 64);
        }
        return map;
    }

    @Override
    public final void decode(byte[] destination, int offset, int bitsPerPixel, int stride) throws IOException {
        int compression = directory != null ? directory.getCompression() : 4;
        int t4Options = directory != null ? directory.getT4Options() : 0;
        boolean twoDimensional = compression == 4 || (compression == 3 && t4Options != -1 && (t4Options & 1) != 0);
        source = new byte[Math.max(length, 0)];
        input.seek(this.offset);
        input.readFully(source, 0, source.length);
        if (directory != null && directory.getFillOrder() == 2) {
            for (int i = 0; i < source.length; i++) {
                source[i] = (byte) (Integer.reverse(source[i] & 0xFF) >>> 24);
            }
        }
        bitPosition = 0;
        bitLimit = (long) source.length * 8;

        int width = tileWidth;
        int[] reference = {width, width};
        int referenceCount = 0;
        int[] current = new int[width + 4];
        for (int row = 0; row < tileHeight && bitPosition < bitLimit; row++) {
            boolean rowIs2D = compression == 4;
            if (compression == 3) {
                skipEol();
                rowIs2D = twoDimensional && readBit() == 0;
            }
            int count;
            try {
                count = rowIs2D ? decode2D(reference, referenceCount, current, width) : decode1D(current, width);
            } catch (IllegalStateException e) {
                // A corrupt code ends the strip; the rows decoded so far are kept.
                break;
            }
            writeRow(destination, offset + row * stride, current, count, width);
            reference = new int[count + 2];
            System.arraycopy(current, 0, reference, 0, count);
            reference[count] = width;
            reference[count + 1] = width;
            referenceCount = count;
            if (compression == 2) {
                bitPosition = (bitPosition + 7) & ~7L;
            }
        }
    }

    private int readBit() {
        if (bitPosition >= bitLimit) {
            throw new IllegalStateException("CCITT data ended early.");
        }
        int b = (source[(int) (bitPosition >>> 3)] >> (7 - (int) (bitPosition & 7))) & 1;
        bitPosition++;
        return b;
    }

    /** Skips fill bits and an end-of-line code (eleven or more 0 bits, then a 1) when present. */
    private void skipEol() {
        long start = bitPosition;
        int zeros = 0;
        while (bitPosition < bitLimit && readBit() == 0) {
            zeros++;
        }
        if (zeros < 11) {
            bitPosition = start;
        }
    }

    /** One run of the colour: make-up codes, then the terminating code. */
    private int readRun(boolean white) {
        HashMap<Integer, Integer> map = white ? WHITE : BLACK;
        int total = 0;
        while (true) {
            int code = 0;
            Integer run = null;
            for (int bits = 1; bits <= 13 && run == null; bits++) {
                code = (code << 1) | readBit();
                run = map.get(bits << 16 | code);
            }
            if (run == null) {
                throw new IllegalStateException("Invalid CCITT run code.");
            }
            total += run;
            if (run < 64) {
                return total;
            }
        }
    }

    /** A one-dimensional row: runs alternating from white; the changing elements into changes. */
    private int decode1D(int[] changes, int width) {
        int count = 0;
        int position = 0;
        boolean white = true;
        while (position < width) {
            position += readRun(white);
            if (position > width) {
                position = width;
            }
            changes[count++] = position;
            white = !white;
        }
        return count;
    }

    /** A two-dimensional row coded against the reference row's changing elements. */
    private int decode2D(int[] reference, int referenceCount, int[] changes, int width) {
        int count = 0;
        int a0 = -1;
        boolean white = true;
        int refIndex = 0;
        while (a0 < width) {
            // b1: the first changing element of the reference row right of a0 whose colour
            // change is the opposite of the current colour (even index: white to black).
            while (refIndex < referenceCount && (reference[refIndex] <= a0 || (refIndex % 2 == 0) != white)) {
                refIndex++;
            }
            int b1 = refIndex < referenceCount ? reference[refIndex] : width;
            int b2 = refIndex + 1 < referenceCount ? reference[refIndex + 1] : width;
            int mode = readMode();
            if (mode == 1) {
                a0 = b2;
            } else if (mode == 2) {
                int start = Math.max(a0, 0);
                int a1 = Math.min(start + readRun(white), width);
                int a2 = Math.min(a1 + readRun(!white), width);
                changes[count++] = a1;
                changes[count++] = a2;
                a0 = a2;
            } else {
                int a1 = Math.max(0, Math.min(b1 + (mode - 10), width));
                changes[count++] = a1;
                a0 = a1;
                white = !white;
            }
            // a0 may have moved left of the elements passed over (vertical modes to the left).
            while (refIndex > 0 && reference[refIndex - 1] > a0) {
                refIndex--;
            }
            if (count >= changes.length - 2) {
                break;
            }
        }
        return count;
    }

    /** 1 pass, 2 horizontal, 10 + d vertical with a1 = b1 + d (d from -3 to 3). */
    private int readMode() {
        if (readBit() == 1) {
            return 10;
        }
        if (readBit() == 1) {
            return readBit() == 1 ? 11 : 9;
        }
        if (readBit() == 1) {
            return 2;
        }
        if (readBit() == 1) {
            return 1;
        }
        if (readBit() == 1) {
            return readBit() == 1 ? 12 : 8;
        }
        if (readBit() == 1) {
            return readBit() == 1 ? 13 : 7;
        }
        throw new IllegalStateException("Invalid CCITT mode code.");
    }

    /** Sets the black pixels (between odd and even changing elements) of a row to 1 bits. */
    private static void writeRow(byte[] destination, int rowOffset, int[] changes, int count, int width) {
        int rowBytes = (width + 7) / 8;
        for (int i = 0; i < rowBytes; i++) {
            destination[rowOffset + i] = 0;
        }
        for (int i = 0; i + 1 <= count; i += 2) {
            int from = changes[i];
            int to = i + 1 < count ? changes[i + 1] : width;
            for (int x = Math.max(from, 0); x < Math.min(to, width); x++) {
                destination[rowOffset + (x >> 3)] |= (byte) (0x80 >> (x & 7));
            }
        }
    }
}
