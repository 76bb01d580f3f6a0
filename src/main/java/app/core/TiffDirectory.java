package app.core;

import java.io.IOException;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents a TIFF directory containing image metadata and pixel data information.
 * <p>
 * This class holds the fields of a TIFF Image File Directory (IFD), such as
 * image dimensions, color space, compression settings, sample data and strip
 * or tile information. It stores fields read from a directory and writes a
 * directory back out.
 * </p>
 *
 * @see TypedValue
 * @see PredictorBase
 * @see CompressionFactory
 * @see TiffYCbCrDecompressor
 */
public final class TiffDirectory {
    /** Field type for unsigned 16-bit short values. */
    private static final int FIELD_SHORT = 3;
    /** Field type for unsigned 32-bit long values. */
    private static final int FIELD_LONG = 4;
    /** Field type for rational values (numerator/denominator). */
    private static final int FIELD_RATIONAL = 5;

    /** Tag ID for the ImageWidth field. */
    private static final int IMAGEWIDTH = 256;
    /** Tag ID for the ImageLength field. */
    private static final int IMAGELENGTH = 257;
    /** Tag ID for the BitsPerSample field. */
    private static final int BITSPERSAMPLE = 258;
    /** Tag ID for the Compression field. */
    private static final int COMPRESSION = 259;
    /** Tag ID for the PhotometricInterpretation field. */
    private static final int PHOTOMETRICINTERPRETATION = 262;
    /** Tag ID for the FillOrder field. */
    private static final int FILLORDER = 266;
    /** Tag ID for the StripOffsets field. */
    private static final int STRIPOFFSETS = 273;
    /** Tag ID for the SamplesPerPixel field. */
    private static final int SAMPLESPERPIXEL = 277;
    /** Tag ID for the RowsPerStrip field. */
    private static final int ROWSPERSTRIP = 278;
    /** Tag ID for the StripByteCounts field. */
    private static final int STRIPBYTECOUNTS = 279;
    /** Tag ID for the XResolution field. */
    private static final int XRESOLUTION = 282;
    /** Tag ID for the YResolution field. */
    private static final int YRESOLUTION = 283;
    /** Tag ID for the PlanarConfiguration field. */
    private static final int PLANARCONFIGURATION = 284;
    /** Tag ID for the T4Options field. */
    private static final int T4OPTIONS = 292;
    /** Tag ID for the T6Options field. */
    private static final int T6OPTIONS = 293;
    /** Tag ID for the ResolutionUnit field. */
    private static final int RESOLUTIONUNIT = 296;
    /** Tag ID for the Software field. */
    private static final int SOFTWARE = 305;
    /** Tag ID for the Predictor field. */
    private static final int PREDICTOR = 317;
    /** Tag ID for the ColorMap field. */
    private static final int COLORMAP = 320;
    /** Tag ID for the TileWidth field. */
    private static final int TILEWIDTH = 322;
    /** Tag ID for the TileLength field. */
    private static final int TILELENGTH = 323;
    /** Tag ID for the TileOffsets field. */
    private static final int TILEOFFSETS = 324;
    /** Tag ID for the TileByteCounts field. */
    private static final int TILEBYTECOUNTS = 325;
    /** Tag ID for the ExtraSamples field. */
    private static final int EXTRASAMPLES = 338;
    /** Tag ID for the SampleFormat field. */
    private static final int SAMPLEFORMAT = 339;
    /** Tag ID for the JPEGInterchangeFormat field. */
    private static final int JPEGINTERCHANGEFORMAT = 513;
    /** Tag ID for the JPEGInterchangeFormatLength field. */
    private static final int JPEGINTERCHANGEFORMATLENGTH = 514;
    /** Tag ID for the YCbCrSubSampling field. */
    private static final int JPEGTABLES = 347;

    private static final int YCBCRSUBSAMPLING = 530;
    /** Tag ID for the YCbCrPositioning field. */
    private static final int YCBCRPOSITIONING = 531;
    /** Tag ID for the ReferenceBlackWhite field. */
    private static final int REFERENCEBLACKWHITE = 532;
    /** Tag ID for the ICC profile field. */
    private static final int ICCPROFILE = 34675;

    // standard TIFF fields

    /** TIFF Compression field (tag 259) specifying the compression scheme used. */
    private int compression = -1;
    /** TIFF ImageLength field (tag 257) specifying the number of rows in the image. */
    private int imageLength = -1;
    /** TIFF ImageWidth field (tag 256) specifying the number of columns in the image. */
    private int imageWidth = -1;
    /** TIFF RowsPerStrip field (tag 278) specifying the number of rows per strip. */
    private int rowsPerStrip = -1;
    /** TIFF PlanarConfiguration field (tag 284) specifying how component values are stored. */
    private int planarConfiguration = -1;
    /** TIFF Predictor field (tag 317). */
    private int predictor = -1;
    /** TIFF SamplesPerPixel field (tag 277) specifying the number of components per pixel. */
    private int samplesPerPixel = -1;
    /** TIFF TileWidth field (tag 322) specifying the number of columns per tile. */
    private int tileWidth = -1;
    /** TIFF TileLength field (tag 323) specifying the number of rows per tile. */
    private int tileLength = -1;
    /** TIFF FillOrder field (tag 266). */
    private int fillOrder = -1;
    /** TIFF PhotometricInterpretation field (tag 262) specifying the color space of the image. */
    public int photometricInterpretation = -1;
    /** TIFF ResolutionUnit field (tag 296) specifying the unit for X and Y resolution. */
    private int resolutionUnit = -1;
    /** TIFF T4Options field (tag 292). */
    private int t4Options = -1;
    /** TIFF T6Options field (tag 293). */
    private int t6Options = -1;

    /** TIFF BitsPerSample field (tag 258) containing the number of bits per component. */
    private int[] bitsPerSampleArray = null;
    /** TIFF StripOffsets field (tag 273) containing file offsets to each strip. */
    private long[] stripOffsets = null;
    /** TIFF TileOffsets field (tag 324) containing file offsets to each tile. */
    private long[] tileOffsets = null;
    /** TIFF StripByteCounts field (tag 279) containing the number of bytes in each strip. */
    private long stripByteCounts[] = null;
    /** JPEG interchange format offsets (tag 513) pointing to the start of JPEG data. */
    private long[] jpegInterchangeOffsets = null;
    /** JPEG interchange format lengths (tag 514) specifying the size of JPEG data. */
    private long[] jpegInterchangeLengths = null;
    /** TIFF TileByteCounts field (tag 325) containing the number of bytes in each tile. */
    private long[] tileByteCounts = null;

    /** TIFF XResolution field (tag 282) as a rational number. */
    private long[][] xResolution = null;
    /** TIFF YResolution field (tag 283) as a rational number. */
    private long[][] yResolution = null;
    /** TIFF ColorMap field (tag 320) containing the color palette for indexed color images. */
    private char[] colorMap = null;
    /** TIFF ExtraSamples field (tag 338) specifying the meaning of extra components. */
    private int[] extraSamples = null;
    /** TIFF YCbCrSubSampling field (tag 530). */
    private char[] ycbcrSubSampling = null;

    private byte[] jpegTables = null;
    /** TIFF YCbCrPositioning field (tag 531). */
    private char[] ycbcrPositioning = null;
    /** TIFF ReferenceBlackWhite field (tag 532). */
    private long[][] referenceBlackWhite = null;
    /** TIFF SampleFormat field (tag 339) specifying the data type of each sample. */
    private int[] sampleFormats = null;

    /** ICC profile data (tag 34675). */
    private byte[] iccProfile = null;
    /** Active decompressor for this directory, created from the Compression field and fill order. */
    private PredictorBase decompressor = null;

    /**  information used during the read and write process*/
    private ByteOrder byteOrder = ByteOrder.BIG_ENDIAN;
    private int sampleCount = -1;
    private int rowCount = -1;
    /** Image width written as tag 256. */
    private int outputImageWidth = -1;
    /** Image length written as tag 257. */
    private int outputImageLength = -1;

    /**
     * File position of the value bytes of the last StripByteCounts, TileByteCounts or
     * JPEGInterchangeFormatLength entry that writeDirectory wrote. It stays -1 until a directory
     * is written. For a value of 4 bytes or less, this is the entry's own value slot.
     */
    private long stripByteCountsPosition = -1;
    /**
     * File position of the value bytes of the last StripOffsets, TileOffsets or
     * JPEGInterchangeFormat entry written, with the same rules as stripByteCountsPosition.
     */
    private long stripOffsetsPosition = -1;

    public final void setUnused(long value) {
    }

    /**
     * Entries are built in ascending tag order (256, 257, 258, 259, 262, 266, 273, ...), which
     * TIFF requires inside a directory. A new tag must go at its numeric place, not at the end.
     * Width and length come from the output fields, not from imageWidth and imageLength as read.
     */
    private List<TypedValue> buildEntries() {
        List<TypedValue> entries = new ArrayList<>();
        // ImageWidth and ImageLength are written as SHORT, so the set values must lie in 0..65535.
        // singleCharArray keeps only the low 16 bits.
        entries.add(new TypedValue(IMAGEWIDTH, FIELD_SHORT, 1, singleCharArray(outputImageWidth)));
        entries.add(new TypedValue(IMAGELENGTH, FIELD_SHORT, 1, singleCharArray(outputImageLength)));
        if (bitsPerSampleArray != null) {
            entries.add(new TypedValue(BITSPERSAMPLE, FIELD_SHORT, bitsPerSampleArray.length, intsToChars(bitsPerSampleArray)));
        }

        // Compression and PhotometricInterpretation are always written. If they are still -1, they
        // come out as 65535.
        entries.add(new TypedValue(COMPRESSION, FIELD_SHORT, 1, singleCharArray(compression)));
        entries.add(new TypedValue(PHOTOMETRICINTERPRETATION, FIELD_SHORT, 1, singleCharArray(photometricInterpretation)));
        if (fillOrder != -1) {
            entries.add(new TypedValue(FILLORDER, FIELD_SHORT, 1, singleCharArray(fillOrder)));
        }
        // stripOffsets and stripByteCounts must be set before writing, either read from a file or
        // sized by setStripOffsetsLength and setStripByteCountsLength. A null array throws
        // NullPointerException here.
        entries.add(new TypedValue(STRIPOFFSETS, FIELD_LONG, stripOffsets.length, stripOffsets));
        entries.add(new TypedValue(SAMPLESPERPIXEL, FIELD_SHORT, 1, singleCharArray(samplesPerPixel)));
        entries.add(new TypedValue(ROWSPERSTRIP, FIELD_SHORT, 1, singleCharArray(rowsPerStrip)));
        entries.add(new TypedValue(STRIPBYTECOUNTS, FIELD_LONG, stripByteCounts.length, stripByteCounts));

        if (xResolution != null) {
            entries.add(new TypedValue(XRESOLUTION, FIELD_RATIONAL, 1, xResolution));
        }
        if (yResolution != null) {
            entries.add(new TypedValue(YRESOLUTION, FIELD_RATIONAL, 1, yResolution));
        }
        // T4Options is a 32-bit field, so it is written as LONG, unlike the SHORT options around
        // it.
        if (t4Options != -1) {
            entries.add(new TypedValue(T4OPTIONS, FIELD_LONG, 1, new long[] { t4Options }));
        }
        if (resolutionUnit != -1) {
            entries.add(new TypedValue(RESOLUTIONUNIT, FIELD_SHORT, 1, singleCharArray(resolutionUnit)));
        }
        if (extraSamples != null) {
            entries.add(new TypedValue(EXTRASAMPLES, FIELD_SHORT, extraSamples.length, intsToChars(extraSamples)));
        }
        if (ycbcrSubSampling != null) {
            entries.add(new TypedValue(YCBCRSUBSAMPLING, FIELD_SHORT, 2, ycbcrSubSampling));
        }
        if (ycbcrPositioning != null) {
            entries.add(new TypedValue(YCBCRPOSITIONING, FIELD_SHORT, 1, ycbcrPositioning));
        }
        if (referenceBlackWhite != null) {
            entries.add(new TypedValue(REFERENCEBLACKWHITE, FIELD_RATIONAL, 6, referenceBlackWhite));
        }
        return entries;
    }

    /**
     * The char cast keeps the low 16 bits: 300 stays 300, -1 becomes 65535 and 70000 becomes 4464.
     */
    private static char[] singleCharArray(int value) {
        char[] chars = new char[1];
        chars[0] = (char) value;
        return chars;
    }

    /**
     * Null in gives null out. Each value is cut to 16 bits, as in singleCharArray.
     */
    private static char[] intsToChars(int[] values) {
        if (values == null) {
            return null;
        }
        int count = values.length;
        char[] chars = new char[count];
        for (int i = 0; i < count; i++) {
            chars[i] = (char) values[i];
        }
        return chars;
    }

    /**
     * Inverse of intsToChars. char is unsigned, so the results lie in 0..65535. Null in gives null
     * out.
     */
    private static int[] charsToInts(char[] chars) {
        if (chars == null) {
            return null;
        }
        int count = chars.length;
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = chars[i];
        }
        return values;
    }

    /**
     * Writes one directory at the writer's position: a 2-byte entry count, 12 bytes per entry,
     * then 4 bytes reserved for the next-directory offset. Values longer than 4 bytes go after
     * that, each on a 4-byte boundary. Returns the position just past the last out-of-line value.
     */
    public final long writeDirectory(TiffValueWriter writer) {
        List<TypedValue> entries = buildEntries();
        writer.writeShort(entries.size());
        // First free byte after the entry table. Example: if the count is written at 8, the
        // position is 10, and with 15 entries the overflow area starts at 10 + 180 + 4 = 194.
        long currentOffset = writer.getPosition() + (entries.size() * 12) + 4;

        for (TypedValue entry : entries) {
            int type = entry.getDataType();
            int rawCount = entry.getCount();
            int tag = entry.getOrdinal();
            int valueBytes = TiffTypes.sizeOf(type) * rawCount;

            writer.writeShort(tag);
            writer.writeShort(type);
            writer.writeInt(rawCount);
            // The slot is zeroed first, so an inline value shorter than 4 bytes leaves the rest of
            // the slot as 0.
            writer.writeInt(0); // placeholder for the value or its offset

            // Start of the next entry. The writer returns here at the end of each pass, however
            // far away the value itself was written.
            long updateMarkerPos = writer.getPosition();
            writer.seek(writer.getPosition() - 4); // back to the value/offset slot

            long valueStart;
            // TIFF keeps a value inline when it fits the 4-byte slot; otherwise the slot holds its
            // offset. Example: SHORT count 2 is 4 bytes and stays inline, while one RATIONAL is 8
            // bytes and goes out of line. (currentOffset + 3) & ~3 rounds up to a multiple of 4,
            // so 194 becomes 196 and 196 stays 196.
            if (valueBytes > 4) {
                // align value offset to 4-byte boundary
                long aligned = (currentOffset + 3) & ~3;
                writer.writeInt((int) aligned);
                valueStart = aligned;

                writer.seek(valueStart);
                writer.writeValue(entry);
                // The next out-of-line value starts after this one, so values never overlap.
                currentOffset = writer.getPosition();
            } else {
                valueStart = writer.getPosition();
                writer.writeValue(entry);
            }

            // Records where the value bytes of the offset and byte-count arrays landed. A later
            // entry of the same kind overwrites the earlier position.
            if (tag == STRIPBYTECOUNTS || tag == TILEBYTECOUNTS || tag == JPEGINTERCHANGEFORMATLENGTH) {
                stripByteCountsPosition = valueStart;
            } else if (tag == STRIPOFFSETS || tag == TILEOFFSETS || tag == JPEGINTERCHANGEFORMAT) {
                stripOffsetsPosition = valueStart;
            }

            writer.seek(updateMarkerPos);
        }
        // When no value went out of line, this is still the start of the overflow area computed
        // above.
        return currentOffset;
    }

    /**
     * Photometric 6 is YCbCr. For compression other than 6 and 7 (the TIFF JPEG schemes), the
     * decompressor is wrapped in a TiffYCbCrDecompressor. A BitmapRowWriter is not passed on as
     * the inner stage. A decompressor that is already wrapped is returned as it is.
     */
    public final PredictorBase getPredictor(ImageSpec context) {

        if (photometricInterpretation == 6 && compression != 7 && compression != 6
                && !(decompressor instanceof TiffYCbCrDecompressor)) {
            // The wrapper converts to RGB only when the image's colour space is RGB (type 5).
            boolean toRgb = context.getColorModel().getColorSpace().getSpaceType() == 5;
            PredictorBase decomp = decompressor instanceof BitmapRowWriter ? null : decompressor;
            decompressor = new TiffYCbCrDecompressor(decomp, toRgb);
        }
        return decompressor;
    }

    public final void setByteOrder(ByteOrder order) {
        byteOrder = order;
    }

    public final ByteOrder getByteOrder() {
        return byteOrder;
    }

    /**
     * @param width
     *            the image width to write
     */
    public final void setImageWidth(int width) {
        this.outputImageWidth = width;
    }

    public final int getRowCount() {
        return rowCount;
    }

    /**
     * @param length
     *            the image length to write
     */
    public final void setImageLength(int length) {
        this.outputImageLength = length;
    }

    /**
     * Only the first element is used. An empty array throws ArrayIndexOutOfBoundsException, and a
     * value above Integer.MAX_VALUE wraps on the int cast.
     */
    public final void setT4OptionsFromArray(long [] values) {
        this.t4Options = (int) values[0];
    }

    public final int getSampleCount() {
        return sampleCount;
    }

    public final int getT4Options() {
        return this.t4Options;
    }

    public final int getT6Options() {
        return this.t6Options;
    }

    public final void setPlanarConfigurationChunky() {
        this.planarConfiguration = 1;
    }

    public final void setSampleFormats(char[] formats) {
        sampleFormats = charsToInts(formats);
    }

    public final int getCompression() {
        return compression;
    }

    public final int getSamplesPerPixel() {
        return this.samplesPerPixel;
    }

    public final void setRowsPerStrip(int rows) {
        this.rowsPerStrip = rows;

    }

    public final int getTileWidth() {
        return this.tileWidth;
    }

    public final int getImageLength() {
        return this.imageLength;
    }

    public final int getRowsPerStrip() {
        return rowsPerStrip;
    }

    public final int getImageWidth() {
        return imageWidth;
    }

    public final void setBitsPerSample(char[]  bits) {
        bitsPerSampleArray = charsToInts(bits);
    }

    public final void setSamplesPerPixel(int imageSamples) {
        this.samplesPerPixel = imageSamples;
    }

    /**
     * Stores a whole-number rational: the float is truncated toward zero and the denominator set
     * to 1, so 299.7 becomes 299/1. An existing array is reused, so an array passed to
     * setYResolutionArray is changed in place.
     */
    public final void setYResolution(float file) {
        if (yResolution == null) {
            this.yResolution = new long[1][];
        }
        if (yResolution[0] == null) {
            yResolution[0] = new long[2];
        }
        yResolution[0][0] = (int) file;
        yResolution[0][1] = 1;
    }

    /**
     * Same as setYResolution, for the X axis.
     */
    public final void setXResolution(float xres) {
        if (xResolution == null) {
            this.xResolution = new long[1][];
        }
        if (xResolution[0] == null) {
            xResolution[0] = new long[2];
        }
        xResolution[0][0] = (int) xres;
        xResolution[0][1] = 1;
    }

    /** The JPEGTables field (shared quantization and Huffman tables of JPEG strips), or null. */
    public final byte[] getJpegTables() {
        return jpegTables;
    }

    /** Horizontal and vertical chroma subsampling of YCbCr data; 2 and 2 when not given. */
    public final int[] getYCbCrSubsampling() {
        if (ycbcrSubSampling == null || ycbcrSubSampling.length < 2) {
            return new int[] {2, 2};
        }
        return new int[] {Math.max(1, ycbcrSubSampling[0]), Math.max(1, ycbcrSubSampling[1])};
    }

    /**
     * ReferenceBlackWhite as six numbers (Y black, Y white, Cb, Cb, Cr, Cr); the TIFF default
     * 0, 255, 128, 255, 128, 255 when not given.
     */
    public final float[] getReferenceBlackWhiteValues() {
        float[] values = {0f, 255f, 128f, 255f, 128f, 255f};
        if (referenceBlackWhite != null) {
            for (int i = 0; i < Math.min(6, referenceBlackWhite.length); i++) {
                long[] rational = referenceBlackWhite[i];
                if (rational != null && rational.length >= 2 && rational[1] != 0) {
                    values[i] = (float) rational[0] / rational[1];
                }
            }
        }
        return values;
    }

    public final char[] getColorMap() {
        return colorMap;
    }

    public final void setCompression(int cmp) {
        this.compression = cmp;
    }

    /**
     * When no PhotometricInterpretation tag was read, this infers one and stores it, so later
     * calls return it without deriving it again. Compression 2, 3 or 4 (CCITT) gives 0
     * (WhiteIsZero). Otherwise a color map gives 3 (palette), 3 or 4 samples give 2 (RGB), and
     * anything else gives 1 (BlackIsZero).
     */
    public final int getSampleType() {
        if (photometricInterpretation == -1) {
            switch (compression) {
            case 2:
            case 3:
            case 4:
                photometricInterpretation = 0;
                break;
            default:
                if (colorMap != null) {
                    photometricInterpretation = 3;
                } else if (samplesPerPixel == 3 || samplesPerPixel == 4) {
                    photometricInterpretation = 2;
                } else {
                    photometricInterpretation = 1;
                }
                break;
            }
        } // otherwise already set via photometric tag

        return photometricInterpretation;
    }

    public final int getFillOrder() {
        return fillOrder;
    }

    /**
     * The file offset of strip (or, in a tiled image, tile) index.
     */
    public final long getStripOffset(int index) {
        long[] offsets = this.tileOffsets != null ? this.tileOffsets : this.stripOffsets;
        return offsets[index];
    }

    /**
     * The byte count of strip (or, in a tiled image, tile) index.
     */
    public final long getStripByteCount(int index) {
        long[] counts = this.tileByteCounts != null ? this.tileByteCounts : this.stripByteCounts;
        return counts[index];
    }

    public final void clearStripByteCounts() {
        stripByteCounts = null;
    }

    public final void clearTileByteCounts() {
        tileByteCounts = null;

    }

    public final void clearTileOffsets() {
        tileOffsets = null;
    }

    public final void clearTileLength() {
        tileLength = -1;

    }

    public final void clearTileWidth() {
        tileWidth = -1;

    }

    /**
     * Row height of one segment: the tile length if tiled, else RowsPerStrip, else the whole image
     * as a single strip. Example: no tiles, no RowsPerStrip and ImageLength 480 give 480.
     */
    public final int getTileOrStripLength() {
        return tileLength != -1 ? tileLength : rowsPerStrip != -1 ? rowsPerStrip : imageLength;
    }

    /**
     * An untiled image uses the full image width as its segment width.
     */
    public final int getTileOrStripWidth() {
        return tileWidth == -1 ? imageWidth : tileWidth;
    }

    public final int [] getExtraSamples() {
        return extraSamples;
    }

    public final void setExtraSamples(char[] samples) {
        extraSamples = charsToInts(samples);
    }

    /**
     * Returns null until SamplesPerPixel is known. Otherwise the stored array is replaced by one
     * with exactly samplesPerPixel entries, and that same array is returned, so callers share it.
     * Missing formats become all 4, a wrong-length array is filled with its first value, and any
     * value outside 1..4 becomes 4 with a console message. Example: 3 samples and a stored {1}
     * give {1, 1, 1}.
     */
    public final int[] getSampleFormats() {
        if (samplesPerPixel == -1) {
            return null;
        }
        // start != 0 means every entry is filled with ref
        int start;
        int ref = -1;
        if (sampleFormats == null) {
            sampleFormats = new int[samplesPerPixel];
            start = 1;
            ref = 4;
        } else if (sampleFormats.length != samplesPerPixel) {
            // An empty stored array with samplesPerPixel above 0 throws
            // ArrayIndexOutOfBoundsException here.
            ref = sampleFormats[0];
            sampleFormats = new int[samplesPerPixel];
            start = 1;
        } else {
            start = 0;
        }
        for (int i = 0; i < samplesPerPixel; i++) {
            sampleFormats[i] = (start != 0) ? ref : sampleFormats[i];
            if (sampleFormats[i] < 1 || sampleFormats[i] > 4) {
                System.out.println("Illegal value for SAMPLE_FORMAT, assuming SAMPLE_FORMAT_UNDEFINED");
                sampleFormats[i] = 4;
            }
        }
        return sampleFormats;
    }

    public final void setReferenceBlackWhite(long[][] values) {
        referenceBlackWhite = values;
    }

    public final void setYCbCrSubSampling(char[] values) {
        ycbcrSubSampling = values;

    }

    public final void setYCbCrPositioning(char[] values) {
        ycbcrPositioning = values;

    }

    public final int getPredictorValue() {
        return predictor;
    }

    /**
     * Returns null until SamplesPerPixel is known. Otherwise it expands the values to one entry
     * per sample and stores the result. A missing array gives all 1, and a wrong-length array
     * repeats its first value: 3 samples and {8} give {8, 8, 8}. A matching array is copied
     * unchanged.
     */
    public final int[] getBitsPerSampleArray() {
        if (samplesPerPixel == -1) {
            return null;
        }

        int[] result = new int[samplesPerPixel];
        int start = 1;
        int ref = 1;
        if (bitsPerSampleArray != null) {
            if (bitsPerSampleArray.length == samplesPerPixel) {
                start = 0;
                ref = 0;
            } else {
                start = 1;
                // An empty stored array with samplesPerPixel above 0 throws
                // ArrayIndexOutOfBoundsException here.
                ref = bitsPerSampleArray[0];
            }
        }
        for (int i = 0; i < samplesPerPixel; i++) {
            result[i] = (start != 0) ? ref : bitsPerSampleArray[i];
        }
        bitsPerSampleArray = result;
        return result;

    }

    public final int getPlanarConfiguration() {
        return planarConfiguration;
    }

    public final int getResolutionUnit() {
        return resolutionUnit;
    }

    /** ResolutionUnit 2: the resolutions are per inch. */
    public final void setResolutionUnitInches() {
        this.resolutionUnit = 2;
    }

    public final void setResolutionUnitNone() {
        this.resolutionUnit = 1;

    }

    /**
     * Returns only the numerator and ignores the denominator, so 600/2 reads as 600. -1 means no
     * resolution was set.
     */
    public final int getXResolutionValue() {
        return xResolution == null ? -1 : (int) xResolution[0][0];
    }

    public final int getYResolutionValue() {
        return yResolution == null ? -1 : (int) yResolution[0][0];
    }

    public final void setYResolutionArray(long[][] yres) {
        yResolution = yres;

    }

    public final void setXResolutionArray(long[][] xres) {
        xResolution = xres;

    }

    public final void setPredictor(int i) {
        this.predictor = i;

    }

    /**
     * Replaces any existing offsets with a zero-filled array of the given length, which
     * writeDirectory then writes as the StripOffsets values.
     */
    public final void setStripOffsetsLength(int length) {
        stripOffsets = new long[length];

    }

    public final void setStripByteCountsLength(int length) {
        stripByteCounts = new long[length];

    }

    public final byte[] getIccProfile() {
        return iccProfile;
    }

    public final long getStripOffsetsPosition() {
        return stripOffsetsPosition;
    }

    public final long getStripByteCountsPosition() {
        return stripByteCountsPosition;
    }

    /**
     * Returns the file offset of a tile, strip or JPEG segment, or -1 if none is known.
     */
    public final long getSegmentOffset(int index) {
        if (tileOffsets != null) {
            return tileOffsets[index];
        }
        if (stripOffsets != null) {
            return stripOffsets[index];
        }
        if (jpegInterchangeOffsets != null) {
            return jpegInterchangeOffsets[index];
        }
        return -1L;
    }

    /**
     * Returns the byte count of a tile, strip or JPEG segment.
     */
    public final long getSegmentByteCount(int index) {
        if (tileByteCounts != null) {
            return tileByteCounts[index];
        }
        if (stripByteCounts != null) {
            return stripByteCounts[index];
        }
        if (jpegInterchangeLengths == null) {
            throw new IllegalStateException("TIFF directory contains neither StripByteCounts nor TileByteCounts field: we must attempt to calculate from strip or tile width and height.");
        }
        return jpegInterchangeLengths[index];
    }

    /**
     * Stores the value of a field read from the directory.
     *
     * @param tag      the tag ID of the field
     * @param type     the field type
     * @param value    the field value (can be various types)
     * @throws IOException if the field cannot be processed
     */
    public final void setField(int tag, int type, Object value) throws IOException {
        switch (tag) {
        case STRIPBYTECOUNTS:
            stripByteCounts = (long[]) value;
            break;
        case STRIPOFFSETS:
            stripOffsets = (long[]) value;
            break;
        case JPEGINTERCHANGEFORMAT:
            jpegInterchangeOffsets = (long[]) value;
            break;
        case JPEGINTERCHANGEFORMATLENGTH:
            jpegInterchangeLengths = (long[]) value;
            break;
        case SOFTWARE:
            String.valueOf(value);
            break;
        case PHOTOMETRICINTERPRETATION:
            photometricInterpretation = TiffValueReader.getIntValue(type, value);
            break;
        case IMAGELENGTH:
            imageLength = TiffValueReader.getIntValue(type, value);
            break;
        case IMAGEWIDTH:
            imageWidth = TiffValueReader.getIntValue(type, value);
            break;
        case TILELENGTH:
            tileLength = TiffValueReader.getIntValue(type, value);
            break;
        case TILEWIDTH:
            tileWidth = TiffValueReader.getIntValue(type, value);
            break;
        case SAMPLESPERPIXEL:
            samplesPerPixel = TiffValueReader.getIntValue(type, value);
            break;
        case XRESOLUTION:
            // The field value becomes the numerator, over a denominator of 1.
            if (xResolution == null) {
                xResolution = new long[1][2];
            }
            xResolution[0][0] = TiffValueReader.getIntValue(type, value);
            xResolution[0][1] = 1;
            break;
        case YRESOLUTION:
            if (yResolution == null) {
                yResolution = new long[1][2];
            }
            yResolution[0][0] = TiffValueReader.getIntValue(type, value);
            yResolution[0][1] = 1;
            break;
        case RESOLUTIONUNIT:
            resolutionUnit = TiffValueReader.getIntValue(type, value);
            break;
        case BITSPERSAMPLE:
            bitsPerSampleArray = TiffValueReader.toIntArray(value);
            break;
        case EXTRASAMPLES:
            extraSamples = TiffValueReader.toIntArray(value);
            break;
        case SAMPLEFORMAT:
            sampleFormats = TiffValueReader.toIntArray(value);
            break;
        case PLANARCONFIGURATION:
            planarConfiguration = TiffValueReader.getIntValue(type, value);
            break;
        case TILEBYTECOUNTS:
            tileByteCounts = (long[]) value;
            break;
        case TILEOFFSETS:
            tileOffsets = (long[]) value;
            break;
        case COMPRESSION:
            compression = TiffValueReader.getIntValue(type, value);
            // The decompressor takes fillOrder as it is at this moment, and a FillOrder field
            // stored later creates it again. In ascending tag order 259 precedes 266, so
            // fillOrder is still -1 here unless it was set beforehand.
            decompressor = CompressionFactory.createDecoder(compression, fillOrder);
            break;
        case PREDICTOR:
            predictor = TiffValueReader.getIntValue(type, value);
            break;
        case ROWSPERSTRIP:
            rowsPerStrip = TiffValueReader.getIntValue(type, value);
            break;
        case FILLORDER:
            fillOrder = TiffValueReader.getIntValue(type, value);
            if (compression != -1) {
                decompressor = CompressionFactory.createDecoder(compression, fillOrder);
            }
            break;

        case COLORMAP:
            colorMap = (char[]) value;
            break;
        case ICCPROFILE:
            iccProfile = (byte[]) value;

            break;
        case T6OPTIONS:
            t6Options = TiffValueReader.getIntValue(type, value);
            break;
        case T4OPTIONS:
            t4Options = TiffValueReader.getIntValue(type, value);
            break;
        case REFERENCEBLACKWHITE:
            if (value instanceof long[][]) {
                referenceBlackWhite = (long[][]) value;
            }
            break;
        case JPEGTABLES:
            jpegTables = value instanceof byte[] ? (byte[]) value : null;
            break;
        case YCBCRSUBSAMPLING:
            int[] subsampling = TiffValueReader.toIntArray(value);
            if (subsampling != null && subsampling.length >= 2) {
                ycbcrSubSampling = new char[] {(char) subsampling[0], (char) subsampling[1]};
            }
            break;

        default:

        }
    }

}
