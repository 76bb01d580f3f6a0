/*
 * Decodes the first image of a TIFF stream and turns it into an Android bitmap. decode stores the
 * input and reads the header, which reads the first image file directory and builds the ImageSpec.
 * It then configures one PredictorBase and feeds it each tile or strip through decodeTile.
 * toBitmap then converts the filled image pixel by pixel. The fields carry state shared by these
 * steps: the byte-order reader, the directory, the tile grid size, and per-tile region values that
 * decodeTile recomputes on each call. toBitmap needs decode to have finished first.
 */
package app.core;

import android.graphics.Bitmap;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteOrder;

/**
 * Decodes a TIFF image read from a <code>ByteSink2</code> into an
 * <code>ImageSpec</code> and converts it to a <code>Bitmap</code>.
 */
public final class TiffImageDecoder {
    /**
     * Always 0 after decodeImage, because the rendered bounds start at the image origin.
     */
    private int originX;
    private int originY;
    private ByteSink2 input;
    private TiffDirectory directory;
    private PredictorBase renderer;
    private ImageSpec image;
    private ByteOrderReader ifdReader;
    private ByteOrder byteOrder;
    /**
     * The insets and steps keep their initial values in this class, so regions map one to one onto
     * image pixels.
     */
    private int insetX;
    private int insetY;
    private int stepX = 1;
    private int stepY = 1;
    /**
     * Only the first two bytes are used, for the byte order mark.
     */
    private byte[] buffer = new byte[12];
    private long firstIfdOffset = -1L;
    /**
     * -1 until decodeImage computes the tile grid; decodeTile uses it to number tiles.
     */
    private int tilesAcross = -1;
    private int tilesDown = -1;
    /**
     * Scratch values set by decodeTile for the tile it is decoding.
     */
    private int regionX;
    private int regionY;
    private int regionWidth;
    private int regionHeight;

    private void readHeader() throws IOException {
        input.readFully(buffer, 0, 2);
        int b0 = buffer[0] & 0xFF;
        int b1 = buffer[1] & 0xFF;
        int byteOrderFlag = (b0 << 8) | (b1 << 0);
        // Any mark other than these two is logged, and little-endian is used.
        if (byteOrderFlag == 19789) {
            byteOrder = ByteOrder.BIG_ENDIAN;
        } else if (byteOrderFlag == 18761) {
            byteOrder = ByteOrder.LITTLE_ENDIAN;
        } else {
            System.err.println("Bad byte order flag. Use LITTLE_ENDIAN by default");
            byteOrder = ByteOrder.LITTLE_ENDIAN;
        }
        ifdReader = new ByteOrderReader(byteOrder, input);
        int magicNumber = ifdReader.readUnsignedShort();
        // A wrong magic number is only logged; decoding continues.
        if (magicNumber != 42) {
            System.err.println("Bad magic number: " + magicNumber);
        }
        firstIfdOffset = ifdReader.readUnsignedInt();
        // Only this first directory is read and decoded.
        input.seek(firstIfdOffset);
        directory = new TiffDirectory();
        directory.setByteOrder(byteOrder);
        readDirectory(directory);
        decodeImage(directory);
    }

    private void decodeImage(TiffDirectory dir) throws IOException {
        int tileWidth = dir.getTileOrStripWidth();
        int tileHeight = dir.getTileOrStripLength();
        int imageWidth = dir.getImageWidth();
        int imageHeight = dir.getImageLength();
        int[] bitsPerSample = dir.getBitsPerSampleArray();
        int samplesPerPixel = dir.getSamplesPerPixel();
        int planarConfiguration = dir.getPlanarConfiguration();
        IntRect renderableBounds = new IntRect(0, 0, imageWidth, imageHeight);
        originX = renderableBounds.getX();
        originY = renderableBounds.getY();
        // Ceiling division: width 100 with tile width 16 gives (100 + 15) / 16 = 7 tile columns.
        tilesAcross = (imageWidth + tileWidth - 1) / tileWidth;
        tilesDown = (imageHeight + tileHeight - 1) / tileHeight;
        this.image = ImageSpec.fromDirectory(dir);
        if (directory.getIccProfile() != null && (image.getColorModel() instanceof PixelPacker)) {
            System.err.println("ICC_Profile has been read from the TIFF image but it cannot be applied at the moment.");
        }
        renderer = dir.getPredictor(image);
        ColorTransform colorTransform = null;
        // Lab conversion is used for sample type 8 with a colour space of type 5. YCbCr conversion
        // is used for sample type 6, unless the predictor is already a TiffYCbCrDecompressor or
        // the compression is 6 or 7. Otherwise no transform is set.
        if (dir.getSampleType() == 8 && image.getColorModel().getColorSpace().getSpaceType() == 5) {
            colorTransform = new LabToRgbConverter();
        } else if (dir.getSampleType() == 6 && !(renderer instanceof TiffYCbCrDecompressor) && dir.getCompression() != 7 && dir.getCompression() != 6) {
            colorTransform = new YCbCrTransform(dir);
        }
        renderer.setBitsPerSample(bitsPerSample);
        renderer.setOriginX(originX);
        renderer.setOriginY(originY);
        renderer.setStepX(stepX);
        renderer.setStepY(stepY);
        renderer.setInsetX(insetX);
        renderer.setInsetY(insetY);
        renderer.setSamplesPerPixel(samplesPerPixel);
        renderer.setColorTransform(colorTransform);
        renderer.setSampleFormats(dir.getSampleFormats());
        // Since the bounds cover the whole image, these give the first and last tile column and
        // row, so every tile is visited.
        int ltx = TileMath.tileColumn(renderableBounds.getX(), tileWidth);
        int lty = TileMath.tileRow(renderableBounds.getY(), tileHeight);
        int rbx = TileMath.tileColumn((renderableBounds.getX() + renderableBounds.getWidth()) - 1, tileWidth);
        int rby = TileMath.tileRow((renderableBounds.getY() + renderableBounds.getHeight()) - 1, tileHeight);
        int bandCount = dir.getSamplesPerPixel();
        // Identity band mapping: source band b goes to destination band b.
        int[] srcBands = new int[bandCount];
        for (int b = 0; b < bandCount; b++) {
            srcBands[b] = b;
        }
        int[] dstBands = new int[bandCount];
        for (int b = 0; b < bandCount; b++) {
            dstBands[b] = b;
        }
        renderer.setSourceBands(srcBands);
        renderer.setDestinationBands(dstBands);
        if (planarConfiguration == 2) {
            // planar data: every band of every tile is decoded on its own
            renderer.beginPlanar();
            int[] sourceBandsSingle = new int[1];
            int[] destinationBandsSingle = new int[1];
            int y = lty;
            while (y <= rby) {
                int x = ltx;
                while (x <= rbx) {
                    // Single-element band arrays are set before each call, so the predictor
                    // decodes just band s of the tile.
                    for (int s = 0; s < bandCount; s++) {
                        int sourceBand = srcBands[s];
                        sourceBandsSingle[0] = sourceBand;
                        renderer.setSourceBands(sourceBandsSingle);
                        int destinationBand = dstBands[s];
                        destinationBandsSingle[0] = destinationBand;
                        renderer.setDestinationBands(destinationBandsSingle);
                        decodeTile(x, y, s, dir);
                    }
                    x++;
                }
                y++;
            }
            return;
        }
        int y2 = lty;
        while (y2 <= rby) {
            int x2 = ltx;
            while (x2 <= rbx) {
                // Band -1 marks chunky data, where all bands of a tile are decoded in one pass.
                decodeTile(x2, y2, -1, dir);
                x2++;
            }
            y2++;
        }
    }

    /**
     * Each entry is 12 bytes: tag, type, count, and a 4-byte value or offset. position tracks the
     * next entry, and the seek at the top of each pass is needed because reading an out-of-line
     * value moves the stream elsewhere.
     */
    private void readDirectory(TiffDirectory directory) throws IOException {
        int numEntries = ifdReader.readUnsignedShort();
        long position = input.getPosition();
        for (int i = 0; i < numEntries; i++) {
            input.seek(position);
            int fieldType = ifdReader.readUnsignedShort();
            int dataType = ifdReader.readUnsignedShort();
            long rawCount = ifdReader.readUnsignedInt();
            long size = (long) TiffTypes.sizeOf(dataType) * rawCount;
            // Rejects counts and total byte sizes that do not fit in an int.
            if (rawCount < 0 || rawCount > Integer.MAX_VALUE || size > Integer.MAX_VALUE) {
                throw new IOException("Bad IFD entry count: " + rawCount);
            }
            int count = (int) rawCount;
            // values larger than 4 bytes are stored at an offset
            if (size > 4) {
                long offset = ifdReader.readUnsignedInt();
                input.seek(offset);
            }
            Object value = TiffValueReader.readValues(ifdReader, dataType, count);
            directory.setField(fieldType, dataType, value);
            position += 12;
        }
        // After the last entry comes the next directory's offset, which is passed to setUnused and
        // not read further here.
        input.seek(position);
        // The readers report a file that ends here unchecked.
        try {
            long nextIfdOffset = ifdReader.readUnsignedInt();
            if (nextIfdOffset > 0) {
                directory.setUnused(nextIfdOffset);
            }
        } catch (RuntimeException e) {
            // A RuntimeException while reading it is logged, and the directory as read so far is
            // kept.
            System.err.println(e.getMessage() + " but it seems to be ok. There is no other images.");
        }
    }

    /**
     * Decodes tile or strip (i, j); band is the plane index for planar data and -1 otherwise.
     */
    private void decodeTile(int i, int j, int band, TiffDirectory dir) throws IOException {
        int tx = dir.getTileOrStripWidth() * i;
        int ty = dir.getTileOrStripLength() * j;
        IntRect tileBounds = new IntRect(tx, ty, dir.getTileOrStripWidth(), dir.getTileOrStripLength());
        // Strips are clipped to the image, so the last one may be shorter: with image height 100
        // and strip length 16, strip 6 starts at 96 and is clipped to height 4. Tiles keep their
        // full size.
        if (!isTiled()) {
            tileBounds = IntRect.intersect(tileBounds, new IntRect(0, 0, dir.getImageWidth(), dir.getImageLength()));
        }
        if (tileBounds.getWidth() > 0 && tileBounds.getHeight() > 0) {
            int minX = tileBounds.getX();
            int minY = tileBounds.getY();
            int srcWidth = tileBounds.getWidth();
            int srcHeight = tileBounds.getHeight();
            // With step 1, origin 0 and inset 0, these reduce to the tile's own bounds intersected
            // with the image.
            regionX = TileMath.firstIndex(minX - originX, stepX);
            int lastX = TileMath.lastIndex(minX + srcWidth - 1 - originX, stepX);
            regionY = TileMath.firstIndex(minY - originY, stepY);
            int lastY = TileMath.lastIndex(minY + srcHeight - 1 - originY, stepY);
            regionWidth = (lastX - regionX) + 1;
            regionHeight = (lastY - regionY) + 1;
            regionX += insetX;
            regionY += insetY;
            IntRect activeBounds = IntRect.intersect(new IntRect(regionX, regionY, regionWidth, regionHeight), new IntRect(0, 0, dir.getImageWidth(), dir.getImageLength()));
            regionX = activeBounds.getX();
            regionY = activeBounds.getY();
            regionWidth = activeBounds.getWidth();
            regionHeight = activeBounds.getHeight();
            // A tile wholly outside the image is skipped.
            if (regionWidth <= 0 || regionHeight <= 0) {
                return;
            }
            // Maps the region back through step, inset and origin to give the destination
            // rectangle.
            int adjustTx = (regionX - insetX) * stepX + originX;
            int adjustTy = (regionY - insetY) * stepY + originY;
            int activeWidth = (regionX + regionWidth - 1 - insetX) * stepX + originX - adjustTx + 1;
            int activeHeight = (regionY + regionHeight - 1 - insetY) * stepY + originY - adjustTy + 1;
            // Tiles are numbered row by row, and for planar data each band's tiles follow the
            // previous band's. Example: 7 by 7 tiles, tile (2, 1) and band 1 give 7*1 + 2 + 7*1*7
            // = 58.
            int tileIndex = (tilesAcross * j) + i;
            if (dir.getPlanarConfiguration() == 2) {
                tileIndex += (tilesAcross * band) * tilesDown;
            }
            long tileOffset = dir.getStripOffset(tileIndex);
            long tileByteCount = dir.getStripByteCount(tileIndex);
            this.renderer.setTileX(minX);
            this.renderer.setTileY(minY);
            this.renderer.setTileWidth(srcWidth);
            this.renderer.setTileHeight(srcHeight);
            this.renderer.setRegionX(regionX);
            this.renderer.setRegionY(regionY);
            this.renderer.setRegionWidth(regionWidth);
            this.renderer.setRegionHeight(regionHeight);
            this.renderer.setDestX(adjustTx);
            this.renderer.setDestY(adjustTy);
            this.renderer.setDestWidth(activeWidth);
            this.renderer.setDestHeight(activeHeight);
            this.renderer.setDirectory(directory);
            this.renderer.setInput(input);
            this.renderer.setIfdReader(ifdReader);
            this.renderer.setStripOffset(tileOffset);
            this.renderer.setPredictor(dir.getPredictorValue());
            this.renderer.setStripByteCount((int) tileByteCount);
            this.renderer.setImage(image);
            this.renderer.prepareTile();
            // The stream position after prepareTile is restored once the tile data is decoded.
            long currentOffset = input.getPosition();
            this.renderer.decodeTileData();
            input.seek(currentOffset);
        }
    }

    private boolean isTiled() {
        // A tile width of -1 means the directory has no tile width, so the image is stored in
        // strips.
        return directory.getTileWidth() != -1;
    }

    /**
     * Converts the image row by row into one ARGB_8888 array with stride w, reusing the same
     * inData object for every pixel.
     */
    public final Bitmap toBitmap() {
        int w = image.getWidth();
        int h = image.getHeight();
        Bitmap.Config bitMapFormat = Bitmap.Config.ARGB_8888;
        BaseDecoder cm = image.getColorModel();
        RasterSource r = image.getRaster();
        DataBuffer buf = image.getBuffer();
        long pixelCount = (long) w * h;
        // Rejects negative sizes and pixel counts too large for an int array.
        if (w < 0 || h < 0 || pixelCount > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("Bad image size: " + w + "x" + h);
        }
        int[] argb = new int[(int) pixelCount];
        int i = 0;
        Object inData = null;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                inData = r.getDataElements(x, y, inData, buf);
                int pixel = cm.getArgb(inData);
                argb[i] = pixel;
                i++;
            }
        }
        return Bitmap.createBitmap(argb, 0, w, w, h, bitMapFormat);
    }

    /**
     * Decodes synchronously; the stream is kept and read again by each tile within this call.
     */
    public final void decode(ByteSink2 input) throws IOException {
        this.input = input;
        readHeader();
    }
}
