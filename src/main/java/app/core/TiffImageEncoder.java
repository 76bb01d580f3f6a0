package app.core;

import android.graphics.Bitmap;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import lombok.SneakyThrows;

/**
 * An instance of this class can be used for writing TIFF images.
 */
public final class TiffImageEncoder {
    /** Possible compression values. */
    public static final int[] compressionCodes =
        new int[] {
            2,     // CCITT RLE
            3,     // CCITT fax 3
            4,     // CCITT fax 4
            5,     // LZW
            7,     // JPEG
            8,     // Adobe deflate
            32773, // PackBits
            32946, // deflate
            6,     // old JPEG
            1      // none
    };

    private TiffDirectory imageMetadata;
    private ImageDecoder compressor;

    private int bytesPerPixel;

    private ByteOrder byteOrder;
    int maxBitDepth;

    /** 2 for three-band images, 1 for single-band images */
    private int numBands;

    /** Bits per sample per band. */
    char[] bitsPerBand;

    /** rows per strip */
    int rowsPerStrip;

    /** number of strips in y */
    int stripsDown;

    /** number of tiles in x */
    int tilesAcross;

    /** tile width */
    int tileWidth;

    /** true if image should be converted to grayscale */
    private boolean useJpegPath;

    /** Output stream */
    private ByteSink2 output;

    /** Writer for the TIFF values. */
    private TiffValueWriter ifdWriter;

    /** Position within the output where the TIFF begins. */
    private long startPosition;

    private long nextOffset = 0;

    private long ifdOffset;
    private int regionX; // Region X offset
    private int regionY; // Region Y offset
    private int xSubsampling; // Subsampling factors
    private int ySubsampling;
    private Bitmap bitmap; // Source bitmap
    private int imageWidth; // Horizontal dimension
    private int imageHeight; // Vertical dimension

    private boolean premultiplied; // Image pre-multiplied

    private byte[] rawBytes; // Raw uncompressed bytes
    private int[] bitsPerSample;

    private boolean clipToBounds; // clip to strip bounds

    private boolean useBitmapEncoder;
    private boolean mirrored;
    int predictor;
    private int bytesWritten;

    private int photometric; // Photometric interpretation

    /**
     * Writes the 8-byte TIFF header: a 2-byte byte order mark, the magic number 42 and a 4-byte
     * slot for the first IFD offset.
     */
    private void writeHeader() {
        byteOrder =
            imageMetadata != null
                ? imageMetadata.getByteOrder()
                : ByteOrder.BIG_ENDIAN;
        if (byteOrder == ByteOrder.BIG_ENDIAN) {
            ifdWriter.writeShortValue(0x4D4D); // big-endian (Motorola)
        } else {
            ifdWriter.writeShortValue(0x4949); // little-endian (Intel)
        }

        ifdWriter.writeShortValue(42); // magic number
        ifdWriter.writeInt(0); // Placeholder for first 32-bit IFD location

        // Record start of next IFD location
        nextOffset = output.position();
        // The header is 2 + 2 + 4 = 8 bytes, so the TIFF starts 8 bytes before the current
        // position; a header written at 0 leaves nextOffset at 8.
        startPosition = nextOffset - 8;
    }

    /**
     * Derives bands, photometric interpretation, compressor, bit depth, resolution and strip
     * layout, and writes them back into imageMetadata, which must already be set.
     */
    private void configure(Bitmap bitmap, int width, int height)
        throws IOException {
        // Reset any planar configuration other than chunky
        int planarConfig = imageMetadata.getPlanarConfiguration();
        if (planarConfig != -1
            && imageMetadata.getPlanarConfiguration() != 1) {
            imageMetadata.setPlanarConfigurationChunky();
        }

        bitsPerSample = BitmapUtil.bitsPerChannel(bitmap);
        if (useJpegPath) {
            bitsPerSample = new int[] { 1 };
        }
        this.photometric = -1;

        boolean configurePhotometric = false;
        // A palette interpretation (3) is discarded, so the value is derived from the band count
        // below as if none had been given.
        if (imageMetadata.photometricInterpretation != -1) {
            // Get specified photometric interpretation.
            this.photometric = imageMetadata.photometricInterpretation;
            if (this.photometric != 3) { // not a palette image
                configurePhotometric = true;
            } else {
                this.photometric = -1;
                configurePhotometric = false;
            }
        }

        char[] extraSamples = null;
        boolean hasAlpha = false;
        int inBands = bitsPerSample.length;
        // Alpha is counted only when there is more than one channel; it becomes one extra sample,
        // 1 when the bitmap is premultiplied and 2 otherwise.
        if (inBands > 1 &&
                bitmap.hasAlpha()) {
            --inBands;
            hasAlpha = true;
            extraSamples = new char[1];
            if (bitmap.isPremultiplied()) {
                extraSamples[0] = 1; // associated alpha
            } else {
                extraSamples[0] = 2; // unassociated alpha
            }
        }

        if (inBands == 3) {
            this.numBands = 2;
            if (this.photometric == -1) {
                this.photometric = 2; // RGB
            }
        } else if (inBands == 1) {
            this.numBands = 1;
            // A single band keeps a given 0 or 1; any other value becomes 1.
            if(this.photometric != 1
               && this.photometric != 0) {
                this.photometric = 1; // black is zero
            }
        }

        if (imageMetadata.getCompression() == -1) {
            imageMetadata.setCompression(1);
        }

        int predictorValue = imageMetadata.getPredictorValue();
        this.predictor = predictorValue;
        // A predictor is kept only for 8-bit samples with value 1 or 2; anything else is reset to
        // 1 in both the field and the metadata. A missing predictor (-1) is left as is.
        if(predictorValue != -1) {
            if(bitsPerSample[0] != 8 ||
               (predictorValue != 1 &&
                predictorValue != 2)) {
                this.predictor = 1;
                imageMetadata.setPredictor(1);
            }
        }

        int compressionType = imageMetadata.getCompression();
        this.compressor = null;
        this.useBitmapEncoder = false;
        if (compressionType == 2) { // CCITT RLE
            this.compressor = new RunLengthEncoder();
            // The three CCITT branches use 0 unless the metadata named a non-palette
            // interpretation.
            if(!configurePhotometric)
                this.photometric = 0; // white is zero
        } else if (compressionType == 3) { // CCITT fax 3
            this.compressor = new T4FaxCompressor();
            if(!configurePhotometric)
                this.photometric = 0;
        } else if (compressionType == 4) { // CCITT fax 4
            this.compressor = new T6FaxDecoder();
            if(!configurePhotometric)
                this.photometric = 0;
        } else if (compressionType == 5) { // LZW
            this.compressor = new HorizontalDifferenceDecoder(predictor);
        } else if (compressionType == 6) { // old JPEG
            throw new IOException("Old JPEG compression not supported!");
        } else if (compressionType == 7) { // JPEG
            this.useBitmapEncoder = true;
            // Indexes 1 and 2 are read only when there are at least three bands, so a single-band
            // image never reaches them.
            if((inBands == 3 || inBands == 4) &&
               bitsPerSample[0] == 8 &&
               bitsPerSample[1] == 8 &&
               bitsPerSample[2] == 8) {
                this.photometric = 6; // YCbCr
            } else if(inBands == 1 && bitsPerSample[0] == 8) {
                this.photometric = 1;
            } else {
                throw new IOException("JPEG compression supported for "+
                                      "1- and 3-band byte images only!");
            }
            this.compressor = new JpegBitmapEncoder();
            // JPEG drops alpha, so no extra sample band is counted below.
            hasAlpha = false;
            extraSamples = null;
        } else if (compressionType == 8) { // Adobe deflate
            this.compressor = new DeflateEncoder();
        } else if (compressionType == 32773) { // PackBits
            this.compressor = new PackBitsEncoder();
        } else if (compressionType == 32946) { // deflate
            this.compressor = new UnsupportedDecoder();
        } else {
            // Null compression.
            if (imageMetadata.getFillOrder() == 2) {
                this.compressor = new ReversedRowPacker();
            } else {
                this.compressor = new RowPacker();
            }
        }

        // Update imageMetadata for new photometric interpretation
        imageMetadata.photometricInterpretation = this.photometric;

        // inBands plus one if the alpha channel is written
        int numTotalBands = inBands;
        if (hasAlpha) {
            ++numTotalBands;
        }

        this.bitsPerBand = new char[numTotalBands];
        this.maxBitDepth = 0;
        for (int i = 0; i < inBands; i++) {
            maxBitDepth = Math.max(maxBitDepth, bitsPerSample[i]);
        }

        // Rounds the depth up to a supported size: 3 -> 4, 5..7 -> 8, 9..15 -> 16, above 16 -> 32;
        // 1, 2, 4, 8 and 16 stay. For example 12 becomes 16.
        if (maxBitDepth == 3) {
            maxBitDepth = 4;
        } else if (maxBitDepth > 4 && maxBitDepth < 8) {
            maxBitDepth = 8;
        } else if (maxBitDepth > 8 && maxBitDepth < 16) {
            maxBitDepth = 16;
        } else if (maxBitDepth > 16) {
            maxBitDepth = 32;
        }

        // Every band, alpha included, gets the same rounded depth.
        for (int i = 0; i < bitsPerBand.length; i++) {
            bitsPerBand[i] = (char) maxBitDepth;
        }

        // Set tags for those other than 1-bit images.
        if (bitsPerBand.length != 1 ||
                bitsPerBand[0] != 1) {
            imageMetadata.setBitsPerSample(bitsPerBand);
        } else {
            // For a 1-bit single-band image an existing bits-per-sample tag is cleared unless it
            // is exactly {1}.
            int[] ifdBps = imageMetadata.getBitsPerSampleArray();
            if(ifdBps != null &&
                    (ifdBps == null ||
                    ifdBps.length != 1 ||
                    ifdBps[0] != 1)) {
                imageMetadata.setBitsPerSample(null);
            }
        }

        // Set sample format for data other than unsigned integer.
        int[] sampleFormats = imageMetadata.getSampleFormats();
        if (sampleFormats != null ||
                maxBitDepth != 16 &&
                maxBitDepth != 32) {
            if(sampleFormats != null) {
                @SuppressWarnings("unused")
                int smplFmt = sampleFormats[0];
            }
        } else {
            // Sample formats are written only when the metadata has none and the depth is 16 or
            // 32: 16-bit data gets 1, 32-bit data gets 3.
            int smplFmt =
                maxBitDepth == 16 ? 1 :
                maxBitDepth == 32 ? 3 :
                2;
            char[] sf = new char[bitsPerBand.length];
            Arrays.fill(sf, (char)smplFmt);
            imageMetadata.setSampleFormats(sf);
        }

        // Clearing the tag when there is no alpha keeps a value left in the metadata from
        // describing a band that is not written.
        if(extraSamples != null)
            imageMetadata.setExtraSamples(extraSamples);
        else
            imageMetadata.setExtraSamples(null);

        // Includes the alpha band when present.
        imageMetadata.setSamplesPerPixel(bitsPerBand.length);

        // Fill in missing resolution values.
        if (imageMetadata.getXResolutionValue() == -1 &&
                imageMetadata.getYResolutionValue() == -1) {
            long[][] res = new long[1][2];
            res[0] = new long[2];

            int resUnit = imageMetadata.getResolutionUnit();
            // With no unit and no size information the resolution is 1/1 per inch.
            if (resUnit == -1 &&
                    imageMetadata.getSampleCount() == -1 &&
                    imageMetadata.getRowCount() == -1) {
               res[0][0] = 1;
               res[0][1] = 1;
               imageMetadata.setResolutionUnitInches();
            } else {
                if (resUnit == -1) {
                    resUnit = 2; // inch
                }
                // Inch: maxDim/4, so 1000 px gives 250 per inch. Centimeter: maxDim*100/1016, so
                // 1000 px gives about 98.4 per cm, the same physical size. The long multiply keeps
                // maxDim*100 from overflowing int.
                int maxDim = Math.max(width, height);

                switch (resUnit) {
                    case 2: // inch
                        res[0][0] = maxDim;
                        res[0][1] = 4;
                        break;
                    case 3: // centimeter
                        res[0][0] = maxDim * 100L;
                        res[0][1] = 1016;
                        break;
                    default:
                        res[0][0] = 1;
                        res[0][1] = 1;
                        break;
                }
            }
            imageMetadata.setXResolutionArray(res);
            imageMetadata.setYResolutionArray(res);
        } else if (imageMetadata.getXResolutionValue() == -1 &&
                imageMetadata.getYResolutionValue() != -1) {
             // When only one resolution is present it is copied to the other axis.
             imageMetadata.setXResolution(imageMetadata.getYResolutionValue());
        } else if (imageMetadata.getXResolutionValue() != -1 &&
                imageMetadata.getYResolutionValue() == -1) {
            imageMetadata.setYResolution(imageMetadata.getXResolutionValue());
        }

        imageMetadata.setImageWidth(width);
        imageMetadata.setImageLength(height);

        // Set the rows per strip for strip based images.
        int rps = imageMetadata.getRowsPerStrip();
        if (rps == -1) {
            // Aim for strips of about 8 KB, but at least 8 rows.
            int bytesPerRow = (maxBitDepth * bitsPerBand.length * width + 7) / 8;
            rps = Math.max(8192 / bytesPerRow, 1);
            rps = Math.max(rps, 8);
        } else if (rps < 0) {
            rps = height;
        }
        rps = Math.min(rps, height);

        this.tileWidth = width;
        this.rowsPerStrip = rps;
        // The tile width is the full image width, so tilesAcross is 1 for any positive width.
        this.tilesAcross = (width + this.tileWidth - 1) / this.tileWidth;
        // Ceiling division: height 100 with 8 rows per strip gives 13 strips.
        this.stripsDown = (height + rps - 1) / rps;

        // For JPEG with more than one strip, rows per strip are rounded to the nearest multiple of
        // 8 (one band) or 16 (more bands), but not below that multiple. For example 20 rows with
        // factor 16: (20 + 8) / 16 = 1, giving 16.
        if (compressionType == 7) {
            int numRows = 1;
            if (inBands != 1) {
                numRows = 2;
            }
            if (rps < height) {
                int factor = 8 * Math.max(numRows, numRows);
                int nrps = (rowsPerStrip + factor / 2) / factor;
                rps = Math.max(nrps * factor, factor);
                this.rowsPerStrip = rps;
                this.stripsDown = (height + rps - 1) / rps;
            }
        }

        this.clipToBounds = false;

        // Tile tags are cleared so the image is described only by strips; the offset and
        // byte-count arrays get one 4-byte slot per strip, filled in as strips are written.
        imageMetadata.clearTileWidth();
        imageMetadata.clearTileLength();
        imageMetadata.clearStripByteCounts();
        imageMetadata.clearTileByteCounts();
        imageMetadata.setRowsPerStrip(rps);
        imageMetadata.setStripOffsetsLength(this.stripsDown);
        imageMetadata.setStripByteCountsLength(this.stripsDown);
    }

    /**
     * Returns the number of bytes the compressor produced for this strip, or 0 when the rectangle
     * lies outside the bitmap.
     */
    private int writeTile(IntRect tileRect,
                           ImageDecoder compressor)
        throws IOException {
        IntRect bitmapRect = new IntRect(0, 0,
                                               bitmap.getWidth(),
                                               bitmap.getHeight());
        IntRect clippedRect;
        IntRect activeRect;
        // configure sets clipToBounds to false, so this branch is the one taken: the rectangle is
        // cut to the bitmap, and the last strip may have fewer rows than rowsPerStrip.
        if (!clipToBounds) {
            clippedRect = IntRect.intersect(tileRect, bitmapRect);
            activeRect = clippedRect;
        } else if (!bitmapRect.contains(tileRect)) {
            clippedRect = IntRect.intersect(bitmapRect, tileRect);
            activeRect = tileRect;
        } else {
            clippedRect = tileRect;
            activeRect = tileRect;
        }

        // Write tile only if it falls within the image bounds.
        if (clippedRect.isEmpty()) {
            return 0;
        }

        int tx = activeRect.getX();
        int ty = activeRect.getY();

        int tileWidth = activeRect.getWidth();
        int tileHeight = activeRect.getHeight();

        if (this.useJpegPath) {
            // One bit per pixel, with each row rounded up to whole bytes: 10 pixels take 2 bytes.
            int scanlineStride1 = (tileWidth + 7) / 8;
            byte[] jpegData =
                new byte[scanlineStride1*tileHeight];
            copyTile(this.rawBytes, jpegData, clippedRect, scanlineStride1);
            return compressor.decode(jpegData, 0, tileWidth, tileHeight,
                                    this.bitsPerSample, scanlineStride1);
        }

        int samplesPerPixel = this.bytesPerPixel;

        int xSubsamplingFactor = this.xSubsampling;
        int ySubsamplingFactor = this.ySubsampling;

        // Ceiling division; with the subsampling factors fixed at 1 these equal the tile size.
        int cWidth =
            (tileWidth + xSubsamplingFactor - 1) / xSubsamplingFactor;
        int cHeight =
            (tileHeight + ySubsamplingFactor - 1) / ySubsamplingFactor;

        if (cWidth == 0 || cHeight == 0) {
            return 0; // Nothing to do
        }
        int samplesPerByte = 8 / maxBitDepth;
        int scanlineStride;
        if (maxBitDepth < 8) {
            scanlineStride =
                (cWidth*samplesPerPixel + samplesPerByte - 1)/samplesPerByte;
        } else if(maxBitDepth == 16) {
            scanlineStride = cWidth*samplesPerPixel*2;
        } else if(maxBitDepth == 32) {
            scanlineStride = cWidth*samplesPerPixel*4;
        } else {
            scanlineStride = cWidth*samplesPerPixel;
        }

        // Only an 8-bit depth continues past this point, so the stride used below is width * 4
        // bytes.
        if(maxBitDepth != 8)
            throw new UnsupportedOperationException();

        Bitmap subimage =
                Bitmap.createBitmap(this.bitmap,
                                        clippedRect.getX(), clippedRect.getY(),
                                        clippedRect.getWidth(), clippedRect.getHeight());

        // Compress
        if(useBitmapEncoder) {
            return compressor.getByteCount(subimage);
        }

        // The buffer holds exactly the clipped rows at 4 bytes per pixel, matching what
        // copyPixelsToBuffer writes for the sub-bitmap.
        ByteBuffer byteBuffer = ByteBuffer.allocate(cHeight*scanlineStride);
        subimage.copyPixelsToBuffer(byteBuffer);

        byte[] data = byteBuffer.array();

        return compressor.decode(data, 0, tileWidth, tileHeight,
                                this.bitsPerSample,
                                tileWidth*bytesPerPixel);
    }

    /**
     * Packs b one-bit samples (the low bit of each src byte) into row y of dstData, most
     * significant bit first, starting at bit x - tx. Leading bits run up to a byte boundary, then
     * whole bytes, then the remaining bits. For example an offset of 3 and b = 20 gives 5 leading
     * bits, 1 whole byte and 7 trailing bits.
     */
    private void packBits(int x, int y, int b,
                           byte[] src, byte[] dstData,
                           int dstScanlineStride,
                           IntRect tileRect) {
        int tx = tileRect.getX();
        int ty = tileRect.getY();

        int r = this.bitmap.getWidth();
        int s = this.bitmap.getHeight();

        // Bounds are checked against the bitmap, not against dstData.
        if(x < tx || y < ty || x+b > r || y+1 > s) {
            throw new ArrayIndexOutOfBoundsException("Coordinate out of bounds!");
        }

        if(b == 0) return;

        // lastBand is 0, so the outer loop runs once.
        int lastBand = 0+1 - 1;
        int bitOffset = (x-tx)*1 + 0;
        int startOffset = (y-ty)*dstScanlineStride;

        int srcOff = 0;
        for(int k = 0; k <= lastBand; k++) {
            int curBitOffset = bitOffset;
            int i = 0;
            for(i = 0; i < b && (curBitOffset & 7) != 0; i++) {
                int shift = 7 - (curBitOffset & 7);
                int idx = startOffset + (curBitOffset >> 3);
                // A single bit is cleared before it is set, so earlier contents of the byte cannot
                // leak into the result.
                dstData[idx] &= ~(1 << shift);
                dstData[idx] |= (src[srcOff++] & 1) << shift;
                ++curBitOffset;
            }

            int idx = startOffset + (curBitOffset >> 3);
            for(; i < b-7; i += 8) {
                dstData[idx++] =
                    (byte)(((src[srcOff++] & 1) << 7) |
                           ((src[srcOff++] & 1) << 6) |
                           ((src[srcOff++] & 1) << 5) |
                           ((src[srcOff++] & 1) << 4) |
                           ((src[srcOff++] & 1) << 3) |
                           ((src[srcOff++] & 1) << 2) |
                           ((src[srcOff++] & 1) << 1) |
                           (src[srcOff++] & 1));
                curBitOffset += 8;
            }

            for(; i < b; i++) {
                int shift = 7 - (curBitOffset & 7);
                int idx1 = startOffset + (curBitOffset >> 3);
                dstData[idx1] &= ~(1 << shift);
                dstData[idx1] |= (src[srcOff++] & 1) << shift;
                ++curBitOffset;
            }
            startOffset += dstScanlineStride;
        }
    }

    // Finds the offset of the ifdIndex'th IFD.  If ifdIndex is -1, the
    // last IFD is found.  Returns the offset of the previous IFD (the
    // current offset of the value of the 'next' pointer).  If there are
    // fewer than ifdIndex+1 IFDs, offset will be 0.
    @SneakyThrows
    private void locateIfd(final int ifdIndex,
                            final long[] previousIfdOffsetLocation,
                            final long[] ifdOffset) {
        if(ifdIndex < -1) {
            throw new IndexOutOfBoundsException("imageIndex < -1!");
        }

        // Results come back through the one-element arrays. The header is read from startPosition,
        // and the writer goes back to oldPosition before each exception.
        long oldPosition = ifdWriter.position();

        ifdWriter.seek(startPosition);
        byte[] firstBytes = new byte[2];
        output.readFullyRange(firstBytes, 0, 2);
        int byteOrderMark = (firstBytes[0] & 0xff) << 8 |
                            (firstBytes[1] & 0xff) << 0;
        ByteOrder byteOrder;

        // Prepare to read depending on endian-ness
        if (byteOrderMark == 0x4D4D) {
            byteOrder = ByteOrder.BIG_ENDIAN;
        } else if (byteOrderMark == 0x4949) {
            byteOrder = ByteOrder.LITTLE_ENDIAN;
        } else {
            ifdWriter.seek(oldPosition);
            throw new java.io.UncheckedIOException(new IOException("Illegal byte order"));
        }

        ByteOrderReader reader = new ByteOrderReader(byteOrder, output);

        // Check magic number.
        if (reader.readUnsignedShort() != 42) {
            ifdWriter.seek(oldPosition);
            throw new java.io.UncheckedIOException(new IOException("Illegal magic number"));
        }

        previousIfdOffsetLocation[0] = reader.getPosition();
        ifdOffset[0] = reader.readUnsignedInt();

        // Position the reader at the beginning of the first IFD.
        if(ifdOffset[0] != 0) {
            reader.seek(ifdOffset[0]);
        } else {
            // An empty chain is accepted only for index 0 or -1, leaving ifdOffset at 0.
            if(ifdIndex > 0) {
                reader.seek(oldPosition);
                throw new IndexOutOfBoundsException("imageIndex is greater "+
                                                     "than the largest available "+
                                                     "index!");
            } else {
                return;
            }
        }

        // Initialize stopping condition and counter.
        boolean atLastIFD = ifdIndex == -1;
        int counter = 0;

        while (atLastIFD || counter < ifdIndex) {
            short numberOfDirectoryEntries;
            try {
                numberOfDirectoryEntries = reader.readShort();
            } catch (IllegalStateException e) {
                // Premature end of file.
                reader.seek(oldPosition);
                ifdOffset[0] = 0;
                return;
            }
            // Each directory entry is 12 bytes; skipping them lands on the 4-byte next-IFD
            // pointer, whose location is recorded as the one to patch.
            reader.skip(12*numberOfDirectoryEntries);

            previousIfdOffsetLocation[0] = reader.getPosition();
            ifdOffset[0] = reader.readUnsignedInt();

            if(ifdOffset[0] != 0) {
                // Seek to next IFD.
                reader.seek(ifdOffset[0]);
                counter++;
                continue;
            }

            // End of the IFD chain: fail if the index lies beyond it.
            if (!atLastIFD &&
                    counter < ifdIndex - 1) {
                reader.seek(oldPosition);
                throw new IndexOutOfBoundsException("imageIndex is greater "+
                                                     "than the largest available "+
                                                     "index!");
            }
            break;
        }
    }

    /**
     * Copies the rectangle one row at a time, at one source byte per pixel, and packs each row to
     * one bit per pixel in dstData.
     */
    private void copyTile(byte[] src, byte[] dstData,
                           IntRect tileRect,
                           int dstScanlineStride) {
        int tw = tileRect.getWidth();
        int th = tileRect.getHeight();

        byte[] linebuf = new byte[tw];

        int tx = tileRect.getX();
        int ty = tileRect.getY();

        for(int y = ty; y < ty + th; y++) {
            extractRow(tx, y, tw, linebuf, src);
            packBits(tx, y, tw, linebuf, dstData, dstScanlineStride,
                     tileRect);
        }
    }

    private static byte[] extractRow(int x, int y,
                                        int b,
                                        byte[] dBank,
                                        byte[] data) {
        // Rows are taken as b bytes wide, so row y starts at x + y * b.
        int off = x + y*b;
        for(int i = off; i < off+b; i++) {
            dBank[0 + i-off] = data[i];
        }

        return dBank;
    }

    /**
     * Writes the supplied bitmap into the output stream, linking its IFD
     * in at the supplied index or after the last available IFD if the
     * index is -1.
     *
     * @param ifdIndex An <code>int</code> specifying the index of the IFD.
     * @param bitmap   The bitmap to write.
     */
    public final void writeImage(int ifdIndex,
                                    Bitmap bitmap) {
        if(output == null) {
            throw new IllegalStateException("Output not set!");
        }
        if(bitmap == null) {
            throw new IllegalArgumentException("image == null!");
        }

        // Locate either the IFD at imageIndex or the last IFD in the
        // stream, whichever comes first.
        long[] previousIfdOffset = new long[1];
        long[] ifdOffset = new long[1];

        // previousIfdOffset receives the location of the pointer to rewrite; ifdOffset receives
        // the IFD that pointer named, which becomes the new IFD's successor.
        locateIfd(ifdIndex, previousIfdOffset, ifdOffset);

        // Write new image location into previousOffset
        ifdWriter.seek(previousIfdOffset[0]);
        // Ensure that new image is always positioned after existing data.
        if(previousIfdOffset[0] + 4 > this.nextOffset) {
            this.nextOffset = previousIfdOffset[0] + 4;
        }
        // Rounds up to a multiple of 4: 1001 becomes 1004, and 1004 stays 1004.
        long ifdOffsetLong = (this.nextOffset + 3L) & ~0x3L;
        this.nextOffset = ifdOffsetLong; // reset
        ifdWriter.writeInt((int)ifdOffsetLong);

        // Append the subfile to the existing one.
        ifdWriter.seek(this.nextOffset);
        writeImageWithMetadata(this.imageMetadata, bitmap, false);

        // Write existing IFD location into new IFD
        ifdWriter.seek(this.ifdOffset);
        ifdWriter.writeInt((int)ifdOffset[0]);
    }

    /**
     * Writes the supplied image to the output stream, appending
     * it after any existing data in the stream.
     *
     * @param metadata the <code>TiffDirectory</code> of the image.
     * @param bitmap The bitmap to write.
     * @param includeHeader Whether to write TIFF file header.
     */
    @SneakyThrows
    public final void writeImageWithMetadata(TiffDirectory metadata,
                                                            Bitmap bitmap,
                                                            boolean includeHeader) {
        if(bitmap == null) {
            throw new IllegalArgumentException("image == null!");
        }

        // Get the metadata for the current image.
        this.imageMetadata = metadata;

        ByteOrder byteOrder = this.imageMetadata.getByteOrder();
        this.ifdWriter = new TiffValueWriter(byteOrder,
                                                        this.output);

        this.bitmap = bitmap;

        // The CCITT compressions (2, 3, 4) take the 1-bit path on a grayscale copy of the bitmap.
        this.useJpegPath =
            imageMetadata.getCompression() == 2 ||
            imageMetadata.getCompression() == 3 ||
            imageMetadata.getCompression() == 4;

        if(this.useJpegPath) {
            this.bitmap = BitmapUtil.toGrayscale(this.bitmap);
        }

        this.regionX = 0;
        this.regionY = 0;
        this.imageWidth = bitmap.getWidth();
        this.imageHeight = bitmap.getHeight();

        int width = imageWidth;
        int height = imageHeight;

        // Subsampling is fixed at 1.
        int subsamplingX = 1;
        int subsamplingY = 1;

        // The RGBA path reads 4 bytes per pixel.
        this.bytesPerPixel = 4;

        int regionWidth = (width - regionX + subsamplingX - 1) / subsamplingX;
        int regionHeight =
            (height - regionY + subsamplingY - 1) / subsamplingY;

        xSubsampling = 1;
        ySubsampling = 1;

        // Check source region to make sure we have something to write.
        if (regionWidth <= 0 || regionHeight <= 0) {
            throw new IllegalArgumentException("Empty source region!");
        }

        if(includeHeader) {
            writeHeader();

            // Position at the second word of the output file.
            this.output.seek(this.startPosition + 4);
            long ifdOffsetLong = (this.nextOffset + 3L) & ~0x3L;
            this.nextOffset = ifdOffsetLong; // reset
            ifdWriter.writeInt((int)ifdOffsetLong);
        }

        // Configure from image metadata.
        try { configure(bitmap, regionWidth, regionHeight); } catch (IOException e) { throw new java.io.UncheckedIOException(e); }
        this.compressor.onFrame(imageMetadata);
        this.compressor.setTarget(this.ifdWriter);

        // A single band with interpretation 0 (white is zero) is written with inverted values.
        this.mirrored =
            (this.numBands == 1 &&
             this.photometric == 0) ||
            (this.numBands == 0 &&
             this.photometric == 1);

        long ifdPointer = this.imageMetadata.writeDirectory(ifdWriter);

        // Location of the next-IFD pointer, kept so writeImage can patch it after this call.
        this.ifdOffset = output.position();
        ifdWriter.writeInt(0); // Pointer to the next IFD-to-come;

        // Reset stream position to the IFD location.
        output.seek(ifdPointer);

        if(ifdPointer > this.nextOffset) {
            this.nextOffset = ifdPointer;
        }

        if(this.useJpegPath) {
            this.rawBytes = BitmapUtil.toBytes(this.bitmap, premultiplied, mirrored);
        }

        // Cache data location information in variables.
        long bytesCountPos = this.imageMetadata.getStripByteCountsPosition();
        long offsetPos = this.imageMetadata.getStripOffsetsPosition();

        bytesWritten = 0;

        // For each strip, the start position is recorded, the strip is written, and its offset and
        // byte count go into the next 4-byte slots of the IFD. The write position is then restored
        // so strips stay contiguous.
        for (int row = 0; row < this.stripsDown; row++) {
           for (int col = 0; col < this.tilesAcross; col++) {
               long pos = ifdWriter.position();
               IntRect tileRect =
                   new IntRect(this.regionX +
                                     col*this.tileWidth*xSubsampling,
                                     this.regionY +
                                     row*this.rowsPerStrip*ySubsampling,
                                     this.tileWidth*xSubsampling,
                                     this.rowsPerStrip*ySubsampling);


               try {
                   int bytesWritten = writeTile(tileRect, compressor);

                   // Conditionally update the high water mark in output.
                   long end = pos + (long)bytesWritten;
                   if(end > this.nextOffset) {
                       this.nextOffset = end;
                   }


                   // Adds the unclipped rectangle's pixel count.
                   this.bytesWritten += tileRect.getWidth()*tileRect.getHeight();

                   // Update the offsets values of the IFD.
                   long activePosition = ifdWriter.position();

                   // Write the value of the current image data pointer
                   // into the offset field in the ifd.
                   ifdWriter.seek(offsetPos);
                   // TIFF offsets and counts are 32-bit, so positions are cast to int.
                   ifdWriter.writeInt((int)pos);
                   offsetPos += 4;

                   // Write the value of the current image end pointer
                   // into the bytesCount field in the ifd.
                   ifdWriter.seek(bytesCountPos);
                   // This is the local byte count returned by writeTile, which shadows the field
                   // of the same name.
                   ifdWriter.writeInt(bytesWritten);
                   bytesCountPos += 4;

                   // Restore original position in output
                   ifdWriter.seek(activePosition);
                } catch (IOException ioe) {
                    throw new java.io.UncheckedIOException("I/O error writing TIFF file!", ioe);
                }
            }
        }
    }

    /**
     * Configures the writer to write the given output.
     *
     * @param output A <code>ByteSink2</code>.
     */
    public final void setOutput(ByteSink2 output) {
        // Probes the first 4 bytes. An existing TIFF ("II" 42 0 or "MM" 0 42) makes new data
        // append at the end of the output; otherwise writing starts at the current position.
        this.premultiplied = false;

        this.output = output;
        if (this.output == null) {
            throw new IllegalStateException("output == null!");
        }

        try {
            startPosition = this.output.position();
            try {
                byte[] firstBytes = new byte[4];
                this.output.readFullyRange(firstBytes, 0, 4);
                if (firstBytes[0] == 'I' &&
                        firstBytes[1] == 'I' &&
                        firstBytes[2] == 42 &&
                        firstBytes[3] == 0 ||
                        firstBytes[0] == 'M' &&
                        firstBytes[1] == 'M' &&
                        firstBytes[2] == 0 &&
                        firstBytes[3] == 42) {
                    nextOffset = this.output.length();
                } else {
                    nextOffset = startPosition;
                }
            } catch (Exception e) {
                // A failed read is treated as no existing TIFF.
                nextOffset = startPosition;
            }

            // The position is rewound so the probe leaves the output where it was.
            this.output.seek(startPosition);
        } catch (Exception e) {
            // When even the position cannot be read, both offsets fall back to 0.
            startPosition = 0;
            nextOffset = 0;
        }
    }
}
