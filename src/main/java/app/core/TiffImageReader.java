/*
 * Reads the first image file directory of TIFF data from the stream's current position, keeps a
 * few tag values, and from them answers whether the image is supported and what its resolution and
 * sample counts are. The first two bytes set motorolaByteOrder: with it, values are used as read,
 * and without it every short and int is byte-swapped. File offsets are added to the position where
 * the header began, so TIFF data inside a larger stream still resolves correctly. Fields keep
 * their defaults for absent tags, and parsing stops after the header if the next value is not 42.
 */
package app.core;

import java.io.EOFException;
import java.util.Arrays;

public final class TiffImageReader {

    /**
     * With the default 32767, isSupported returns false unless tag 262 sets this field.
     */
    private int width = 32767;
    private int planarConfig = 2;
    private int compression = 1;
    private int photometric = 1;
    private int orientation = 1;
    private short bitsPerSampleCount = 1;
    private short predictor = 4;
    private short[] bitsPerSample = {0};
    private long imageOffset;
    private int pixelsPerUnitX;
    private int pixelsPerUnitY;
    private double xResolution;
    private double yResolution;
    private short samplesPerPixel;

    public TiffImageReader(DataReader2 stream) {
        // The start position is saved before parsing, because readIfd adds every file offset to
        // it.
        this.imageOffset = stream.getInput().getPosition();
        this.readIfd(stream);
    }

    public TiffImageReader(ByteSink2 inner) {
        this(new DataReader2(inner));
    }

    public TiffImageReader(byte[] bin) {
        this(new Buffer2(bin));
    }

    /**
     * Example: 720000 over 10000 gives 72.0. A zero denominator yields 0.0 instead of throwing.
     */
    private static double readRational(DataReader2 binaryReader, boolean motorolaByteOrder) {
        int num = readInt(binaryReader, motorolaByteOrder);
        int denom = readInt(binaryReader, motorolaByteOrder);

        // Unsigned integer division of numerator by denominator.
        return denom != 0
            ? (double) (((long) num & 4294967295L) / ((long) denom & 4294967295L))
            : 0.0;
    }

    /**
     * The raw value is byte-swapped unless motorolaByteOrder is set.
     */
    private static int readInt(DataReader2 reader, boolean motorolaByteOrder) {
        int res = reader.readInt();
        return !motorolaByteOrder ? FlagMerger.swapInt(res) : res;
    }

    private static short readShort(DataReader2 reader, boolean motorolaByteOrder) {
        short res = reader.readShort();
        return !motorolaByteOrder ? FlagMerger.swapShort(res) : res;
    }

    /**
     * Each handled tag reads its first value at the reader's current position, which readIfd has
     * already moved to the entry's value field or to out-of-line data. Unhandled tags read
     * nothing.
     */
    private void readTag(
        DataReader2 reader, boolean motorolaByteOrder,
        short tag, short type, int count
    ) {
        switch (tag & 0xFFFF) {
            case 256:
                // Type 3 values are read as unsigned shorts; others as ints.
                this.pixelsPerUnitX = type == 3
                    ? readShort(reader, motorolaByteOrder) & 0xFFFF
                    : readInt(reader, motorolaByteOrder);

                return;
            case 257:
                this.pixelsPerUnitY = type == 3
                    ? readShort(reader, motorolaByteOrder) & 0xFFFF
                    : readInt(reader, motorolaByteOrder);

                return;
            // Only this tag uses count and reads every value. The others take a single value.
            case 258:
                this.bitsPerSample = readShortArray(reader, motorolaByteOrder, count);
                return;
            case 259:
                this.compression = readShort(reader, motorolaByteOrder) & 0xFFFF;
                return;
            case 262:
                this.width = readShort(reader, motorolaByteOrder) & 0xFFFF;
                return;
            case 263:
            case 264:
            case 265:
            case 266:
            case 267:
            case 268:
            case 269:
            case 270:
            case 271:
            case 272:
            case 273:
            case 275:
            case 276:
            case 278:
            case 279:
            case 280:
            case 281:
            case 285:
            case 286:
            case 287:
            case 288:
            case 289:
            case 290:
            case 291:
            case 292:
            case 293:
            case 294:
            case 295:
            case 297:
            case 298:
            case 299:
            case 300:
            case 301:
            case 302:
            case 303:
            case 304:
            case 305:
            case 306:
            case 307:
            case 308:
            case 309:
            case 310:
            case 311:
            case 312:
            case 313:
            case 314:
            case 315:
            case 316:
            case 317:
            case 318:
            case 319:
            case 320:
            case 321:
            case 322:
            case 323:
            case 324:
            case 325:
            case 326:
            case 327:
            case 328:
            case 329:
            case 330:
            case 331:
            case 333:
            default:
                break;
            case 274:
                // These fields keep the signed short as read. getSamplesPerPixel and isBitsValid
                // mask with 65535 when using them.
                this.samplesPerPixel = readShort(reader, motorolaByteOrder);
                return;
            case 277:
                this.bitsPerSampleCount = readShort(reader, motorolaByteOrder);
                return;
            case 282:
                this.xResolution = readRational(reader, motorolaByteOrder);
                return;
            case 283:
                this.yResolution = readRational(reader, motorolaByteOrder);
                return;
            case 284:
                this.photometric = readShort(reader, motorolaByteOrder) & 0xFFFF;
                return;
            case 296:
                this.planarConfig = readShort(reader, motorolaByteOrder) & 0xFFFF;
                return;
            case 332:
                this.orientation = readShort(reader, motorolaByteOrder) & 0xFFFF;
                return;
            case 334:
                this.predictor = readShort(reader, motorolaByteOrder);
        }

    }

    private static short[] readShortArray(
        DataReader2 reader,
        boolean m, int count
    ) {
        // count is treated as unsigned. The first allocation is capped at 1024, and each growth
        // doubles the array but never exceeds count, so a huge declared count does not allocate up
        // front. Example: count 3000 grows 1024 to 2048 to 3000. Count 0 gives an empty array.
        long len = (long)count & 4294967295L;
        short[] arr = new short[(int) Math.min(len, 1024L)];
        int n = 0;

        // The array grows with the values actually read from the stream.
        for(long i = 0; i < len; ++i) {
            if (n == arr.length) {
                long next = Math.min(len, Math.min((long) arr.length * 2L, Integer.MAX_VALUE - 8L));
                arr = Arrays.copyOf(arr, (int) next);
            }
            arr[n++] = readShort(reader, m);
        }

        return arr;
    }

    public static boolean isTiffHeader(byte[] data) {
        Buffer2 byteStream = new Buffer2(data);

        boolean result;
        try {
            // The buffer is closed in finally even when isTiff throws.
            result = isTiff(byteStream);
        } finally {
            byteStream.close();
        }

        return result;
    }

    public static boolean isTiff(ByteSink2 stream) {
        DataReader dataReader = new DataReader(stream);
        short magic = 0;

        // An IllegalStateException while reading the first short gives false. Only the two
        // byte-order values are accepted, and readIfd tells them apart.
        try {
            magic = dataReader.readShort();
        } catch (IllegalStateException e) {
            return false;
        }

        boolean result;
        switch (magic) {
            case 18761:
            case 19789:
                result = true;
                break;
            default:
                result = false;
        }

        return result;
    }

    private void readIfd(DataReader2 reader) {
        // The byte-order short is read before motorolaByteOrder is known, so it is compared as
        // read. The next short must be 42, and the int after it is the directory offset relative
        // to imageOffset.
        boolean m = reader.readUnsignedShort() == 19789;
        int magic = readShort(reader, m);
        if (magic != 42) return;

        int dirStart = readInt(reader, m);
        reader.getInput().seek(this.imageOffset + ((long)dirStart & 4294967295L));
        short count = readShort(reader, m);

        long dirPos = reader.getInput().getPosition();
        // The entry count is masked to at most 65535. Each entry is 12 bytes: tag, type, count and
        // a 4-byte value field. The reader seeks back to dirPos for every entry because readTag
        // and out-of-line seeks leave it elsewhere.
        for(int i = 0; i < (65535 & count); ++i) {
            reader.getInput().seek(dirPos);
            dirPos += 12L;

            short tag = readShort(reader, m);
            short type = readShort(reader, m);
            int c = readInt(reader, m);
            // Entries with count 0 are skipped entirely.
            if (c != 0) {
                // Values that do not fit into the entry are stored at an offset.
                if ((type == 1 || type == 2) && ((long)c & 4294967295L) > 4L
                    || type == 3 && ((long)c & 4294967295L) > 2L
                    || type == 4 && ((long)c & 4294967295L) > 1L
                    || type == 5
                ) {
                    // Example: type 3 with count 2 fits the 4-byte field and is read in place.
                    // With count 3, this offset is read and the reader seeks to imageOffset plus
                    // it. Type 5 always uses the offset.
                    int val = readInt(reader, m);
                    reader.getInput().seek(this.imageOffset + ((long)val & 4294967295L));
                }

                this.readTag(reader, m, tag, type, c);
            }
        }
    }

    private boolean isCompressionSupported() {
        return (
            this.compression == 1
            || this.compression == 32773
            || this.compression == 5
            || this.compression == 6
        );
    }

    private boolean isCompressionSupportedAlt() {
        return (
            this.compression == 1
            || this.compression == 32773
            || this.compression == 5
            || this.compression == 6
        );
    }

    private boolean isColorModeA() {
        return (
            this.compression == 1
            || this.compression == 5
            || this.compression == 32773
        );
    }

    private boolean isColorModeB() {
        return (
            this.compression == 1
            || this.compression == 2
            || this.compression == 32773
        );
    }

    private boolean isColorModeC() {
        return (
            this.compression == 1
            || this.compression == 2
            || this.compression == 3
            || this.compression == 4
            || this.compression == 5
            || this.compression == 32773
        );
    }

    /**
     * Passes only when the number of entries equals bitsPerSampleCount read as unsigned, the first
     * entry is 8 or 16, and every entry matches the first. {8, 8, 8} with count 3 passes, {8, 16,
     * 8} fails, and the defaults {0} with count 1 fail.
     */
    private boolean isBitsValid() {
        if (this.bitsPerSample.length != (this.bitsPerSampleCount & 65535)) {
            return false;
        } else {
            boolean res = this.bitsPerSample[0] == 8 || this.bitsPerSample[0] == 16;

            for(int i = 0; i < this.bitsPerSample.length; ++i) {
                res = res && this.bitsPerSample[i] == this.bitsPerSample[0];
            }

            return res;
        }
    }

    private boolean isOrientationValid() {
        // The defaults are exactly orientation 1 and predictor 4, so this passes when neither tag
        // is present.
        return this.orientation == 1 && this.predictor == 4;
    }

    private boolean isLayoutOne() {
        if (this.photometric != 1) {
            return false;
        } else if (!this.isCompressionSupported()) {
            return false;
        } else if (!this.isOrientationValid()) {
            return false;
        } else {
            return this.isBitsValid();
        }
    }

    private boolean isLayoutTwo() {
        if (this.photometric != 1) {
            return false;
        } else if (!this.isCompressionSupportedAlt()) {
            return false;
        } else {
            return this.isBitsValid();
        }
    }

    private boolean isLayoutThree() {
        boolean bit = false;
        // bitsPerSample always has at least one entry: the default holds one, and tag 258 is read
        // only for a nonzero count.
        if (
            this.bitsPerSample[0] == 1
            || this.bitsPerSample[0] == 4
            || this.bitsPerSample[0] == 8
        ) {
            bit = true;
        }

        return bit && this.isColorModeA();
    }

    private boolean isLayoutFour() {
        boolean bit = false;
        if (
            this.bitsPerSample[0] == 4
            || this.bitsPerSample[0] == 8
            || this.bitsPerSample[0] == 16
        ) {
            bit = true;
        }

        return bit && this.isColorModeB();
    }

    private boolean isLayoutFive() {
        // bitsPerSample[0] is 0 when tag 258 was absent, since the default array is {0}, or when
        // the file stored 0.
        return this.bitsPerSample[0] == 0 && this.isColorModeC();
    }

    public final int getResolutionNumerator() {
        // Falls back to 100 when pixelsPerUnitX is zero or its tag was absent.
        return this.pixelsPerUnitX != 0
            ? (int)((long)this.pixelsPerUnitX & 4294967295L)
            : 100;
    }

    public final boolean isRgb16() {
        return this.width == 2
            && this.bitsPerSample.length == 3
            && this.bitsPerSample[0] == 16
            && this.bitsPerSample[1] == 16
            && this.bitsPerSample[2] == 16;
    }

    public final int getSamplesPerPixel() {
        // Masks to unsigned, so a stored 0xFFFF gives 65535. Zero or an absent tag gives 1.
        return this.samplesPerPixel != 0 ? this.samplesPerPixel & 65535 : 1;
    }

    final int getByteOrderFlag() {
        return this.planarConfig;
    }

    public final boolean isSupported() {
        // planarConfig must be 1, 2 or 3. width then selects the check: 0 or 1 tries isLayoutFive
        // and then isLayoutFour, 2 uses isLayoutTwo, 3 uses isLayoutThree, and 5 uses isLayoutOne.
        // Any other value, including the default 32767, is unsupported.
        if (this.planarConfig != 1
            && this.planarConfig != 2
            && this.planarConfig != 3
        ) {
            return false;
        } else {
            switch(this.width) {
                case 0:
                case 1:
                    return this.isLayoutFive() || this.isLayoutFour();
                case 2:
                    return this.isLayoutTwo();
                case 3:
                    return this.isLayoutThree();
                case 4:
                default:
                    return false;
                case 5:
                    return this.isLayoutOne();
            }
        }
    }

    public final double getYResolution() {
        // planarConfig 1 forces 96 for both resolutions. Otherwise the stored rational is
        // returned, or 0.0 if its tag was absent.
        return this.planarConfig == 1 ? 96.0 : this.yResolution;
    }

    public final double getXResolution() {
        return this.planarConfig == 1 ? 96.0 : this.xResolution;
    }

    public final int getResolutionDenominator() {
        // Falls back to 100 when pixelsPerUnitY is zero or its tag was absent.
        return this.pixelsPerUnitY != 0
            ? (int)((long)this.pixelsPerUnitY & 4294967295L)
            : 100;
    }

}
