/*
 * Converts a raw sample buffer into encoded image bytes sized to the page state's clip rectangle.
 * render picks indexed colour through colorMap or, when origin Y is 16, a direct-colour layout
 * chosen by the line width, which also serves as the bits per sample. Each path checks the buffer
 * length first, then fills a BitmapImage pixel by pixel and saves it to a byte buffer. setRawData
 * must be called before render, or the no-image bytes are returned.
 */
package app.core;

final class RasterRenderer {
    private RenderState pageInfo;
    private IndexedObjectMap colorMap;
    /**
     * Null until setRawData is called; each renderer checks its length against the clip size
     * before reading from it.
     */
    private byte[] rawData;
    RasterRenderer(RenderState pageInfo, IndexedObjectMap colorMap) {
        this.pageInfo = pageInfo;
        this.colorMap = colorMap;
    }
    /**
     * Returns a mask of the low componentSize bits, so 4 gives 0x0F. Any other size throws, and
     * readSample passes that exception on to the indexed path.
     */
    private static byte componentMask(int componentSize) {
        byte mask = 0b0;
        switch (componentSize) {
            case 1:
                mask = 0b00000001;
                break;
            case 2:
                mask = 0b00000011;
                break;
            case 4:
                mask = 0b00001111;
                break;
            case 8:
                mask = (byte) 0b11111111;
                break;
            default:
                throw new IllegalArgumentException("Unexpected component size. Size must be 1, 2, 4 or 8.");
        }
        return mask;
    }
    private int readSample(int i) {
        // Samples are packed high bits first and, because the width divides 8, never straddle a
        // byte. With 4-bit samples, i = 3 starts at bit 12, giving byte 1, bit offset 4 and shift
        // 0, so the low nibble is kept; i = 2 gives shift 4 and the high nibble.
        int byteOffset = (i * pageInfo.getLineWidth()) / 8;
        int bitOffset = (i * pageInfo.getLineWidth()) % 8;
        int shift = 8 - (bitOffset + pageInfo.getLineWidth());
        byte mask = componentMask(pageInfo.getLineWidth());
        return (rawData[byteOffset] & 0xFF & ((mask & 0xFF) << shift)) >> shift;
    }
    private static byte scaleComponent(int component) {
        return (byte) (Math.ceil((double) component / 31) * 255);
    }
    private byte[] renderBytes(ContentWriter2 logger) {
        // The line width picks the layout: 5-bit components packed into 16-bit words, or 8-bit
        // components in separate planes. Any other width is logged and yields the no-image bytes.
        if (pageInfo.getLineWidth() == 5) {
            return renderRgb555();
        } else if (pageInfo.getLineWidth() == 8) {
            return renderRgb888();
        } else {
            logger.log(0, "Unexpected component size, image will not be rendered.");
            return ImageFormats.getNoImageBytes();
        }
    }
    private byte[] renderIndexed() {
        IntRect rect = new IntRect(0, 0, (int) pageInfo.getClip().getWidth(), (int) pageInfo.getClip().getHeight());
        int width = rect.getWidth();
        int height = rect.getHeight();
        if (width > 0 && height > 0) {
            // Rows are padded to an even sample count, but the last row is counted unpadded. For
            // width 3, height 2 and 4 bits, rowSamples is 4, sampleCount is 7 and requiredLength
            // is (28 + 7) / 8 = 4 bytes. Long arithmetic keeps large sizes from overflowing.
            long rowSamples = width + (width & 1);
            long sampleCount = (height - 1L) * rowSamples + width;
            long requiredLength = (sampleCount * pageInfo.getLineWidth() + 7) / 8;
            if (requiredLength > rawData.length) {
                return ImageFormats.getNoImageBytes();
            }
        }
        BitmapImage image = new BitmapImage(rect.getWidth(), rect.getHeight());
        // The image is closed in finally whether encoding succeeds or throws; the inner try does
        // the same for the buffer.
        try {
            ImagePixels pixels = image.toPixmap();
            int sampleNumber = 0;
            for (int y = 0; y < image.getHeight(); y++) {
                for (int x = 0; x < image.getWidth(); x++) {
                    int componentNumber = readSample(sampleNumber);
                    // The sample value is used as the key into colorMap.
                    Color2 color = colorMap.getOrDefault(componentNumber);
                    byte b = (byte) color.getBlue();
                    byte g = (byte) color.getGreen();
                    byte r = (byte) color.getRed();
                    byte a = (byte) color.getAlpha();
                    pixels.setPixel(y * image.getWidth() + x, a, r, g, b);
                    sampleNumber++;
                }
                // Skips the pad sample so that each row starts at an even sample number, matching
                // the layout assumed by the length check.
                if (sampleNumber % 2 > 0) {
                    sampleNumber++;
                }
            }
            pixels.flush();
            Buffer2 imageBuffer = new Buffer2();
            try {
                image.saveAs(imageBuffer, 6); // PNG
                return imageBuffer.toByteArray();
            } finally {
                imageBuffer.close();
            }
        } finally {
            image.close();
        }
    }
    private byte[] renderRgb555() {
        IntRect rect = new IntRect(0, 0, (int) pageInfo.getClip().getWidth(), (int) pageInfo.getClip().getHeight());
        int width = rect.getWidth();
        int height = rect.getHeight();
        // Each pixel takes two bytes, so 2 * width * height bytes are required; the long factor
        // keeps the product from overflowing.
        if (width > 0 && height > 0 && 2L * width * height > rawData.length) {
            return ImageFormats.getNoImageBytes();
        }
        BitmapImage image = new BitmapImage(rect.getWidth(), rect.getHeight());
        try {
            ImagePixels pixels = image.toPixmap();
            int sampleNumber = 0;
            for (int y = 0; y < image.getHeight(); y++) {
                for (int x = 0; x < image.getWidth(); x++) {
                    // Red sits in bits 0 to 4, green in bits 5 to 9 and blue in bits 10 to 14; bit
                    // 15 is ignored and alpha is fixed at 0xFF.
                    int fullSample = BitConverter.readShort(rawData, sampleNumber) & 0xFFFF;
                    byte r = scaleComponent((fullSample & 0b0000000000011111));
                    byte g = scaleComponent((fullSample >> 5  & 0b0000000000011111));
                    byte b = scaleComponent((fullSample >> 10 & 0b0000000000011111));
                    byte a = (byte) 0xFF;
                    pixels.setPixel(y * image.getWidth() + x, a, r, g, b);
                    sampleNumber = sampleNumber + 2;
                }
            }
            pixels.flush();
            Buffer2 imageBuffer = new Buffer2();
            try {
                image.saveAs(imageBuffer, 6); // PNG
                return imageBuffer.toByteArray();
            } finally {
                imageBuffer.close();
            }
        } finally {
            image.close();
        }
    }
    private byte[] renderRgb888() {
        IntRect rect = new IntRect(0, 0, (int) pageInfo.getClip().getWidth(), (int) pageInfo.getClip().getHeight());
        int width = rect.getWidth();
        int height = rect.getHeight();
        if (width > 0 && height > 0) {
            int fillMode = pageInfo.getFillMode();
            // Each row holds fillMode planes of width bytes. The last row needs only its R, G and
            // B planes, plus the alpha plane when fillMode is 4. For width 2, height 2 and
            // fillMode 3, the requirement is 1 * 2 * 3 + 3 * 2 = 12 bytes.
            long requiredLength = (height - 1L) * width * fillMode + 3L * width
                    + (fillMode == 4 ? width : 0);
            if (fillMode < 0 || requiredLength > rawData.length) {
                return ImageFormats.getNoImageBytes();
            }
        }
        BitmapImage image = new BitmapImage(rect.getWidth(), rect.getHeight());
        try {
            ImagePixels pixels = image.toPixmap();
            // Starts opaque; only the four-plane layout overwrites it, once per pixel.
            byte a = (byte) 0xFF;
            for (int y = 0; y < image.getHeight(); y++) {
                int pixelCount = 0;
                for (int x = 0; x < image.getWidth(); x++) {
                    // pixelCount equals x, so within the row's block R is at offset x, G at x +
                    // width and B at x + 2 * width.
                    int rPosition = (y * image.getWidth() * pageInfo.getFillMode()) + pixelCount;
                    int gPosition = (y * image.getWidth() * pageInfo.getFillMode()) + pixelCount + image.getWidth();
                    int bPosition = (y * image.getWidth() * pageInfo.getFillMode()) + pixelCount + image.getWidth() * 2;
                    // With four planes the first one holds alpha
                    if (pageInfo.getFillMode() == 4) {
                        a = rawData[(y * image.getWidth() * pageInfo.getFillMode()) + pixelCount];
                        rPosition = rPosition + image.getWidth();
                        gPosition = gPosition + image.getWidth();
                        bPosition = bPosition + image.getWidth();
                    }
                    byte r = rawData[rPosition];
                    byte g = rawData[gPosition];
                    byte b = rawData[bPosition];
                    pixels.setPixel(y * image.getWidth() + x, a, r, g, b);
                    pixelCount++;
                }
            }
            pixels.flush();
            Buffer2 imageBuffer = new Buffer2();
            try {
                image.saveAs(imageBuffer, 6); // PNG
                return imageBuffer.toByteArray();
            } finally {
                imageBuffer.close();
            }
        } finally {
            image.close();
        }
    }
    final void setRawData(byte[] rawData) {
        this.rawData = rawData;
    }
    final byte[] render(ContentWriter2 logger) {
        if (rawData == null) {
            return ImageFormats.getNoImageBytes();
        } else {
            // Origin Y 16 selects the direct-colour renderers; every other value is treated as
            // indexed colour.
            switch (pageInfo.getOriginY()) {
                case 16: {
                    return renderBytes(logger);
                } default: {
                    return renderIndexed();
                }
            }
        }
    }
}
