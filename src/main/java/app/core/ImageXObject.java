/*
 * Turns raw image bytes into a PDF image XObject. The constructor only prepares an ImageEncoder.
 * writeHeaderExtras then encodes into this stream's contents and, when the encoder yields them,
 * builds a palette stream of RGB bytes and a SoftMaskStream from the alpha data. A failure there
 * records a warning and retries with the stock no-image bytes. The dictionary entries refer to the
 * palette and soft mask by reference, and afterWrite writes those two objects after this one.
 */
package app.core;

final class ImageXObject extends PdfStreamObject2 implements Labeled {
    private SoftMaskStream softMask;
    private PdfStreamObject2 palette;
    private int paletteSize;
    private ImageEncoder imageData;
    private String name;

    ImageXObject(PdfDocument doc, String srcId, byte[] contents, Insets info) {
        super(doc);
        imageData = ImageEncoder.create(doc, contents, info);
        name = srcId;
    }

    private void writePalette(Color2[] colorMap) {
        palette = new PdfStreamObject2(getDocument());
        paletteSize = colorMap.length;
        // Three bytes per color, red, green and blue, each cast to a byte; 4 colors give 12 bytes.
        for (int i = 0; i < paletteSize; i++) {
            palette.writeByte((byte) colorMap[i].getRed());
            palette.writeByte((byte) colorMap[i].getGreen());
            palette.writeByte((byte) colorMap[i].getBlue());
        }
    }

    private void loadImage() {
        imageData.write(getContents());

        // A null or empty palette or alpha array is skipped, which leaves palette or softMask
        // null, and then no companion object is written for it.
        if (imageData.getPalette() != null && imageData.getPalette().length > 0) {
            writePalette(imageData.getPalette());
        }

        if (imageData.getAlphaData() != null && imageData.getAlphaData().length > 0) {
            softMask = new SoftMaskStream(getDocument(), imageData.getAlphaData(),
                    imageData.getImageData().getWidth(), imageData.getImageData().getHeight(),
                    imageData.isConverted());
        }
    }

    private void loadFallback() {
        // The fallback passes null insets and calls loadImage outside any catch, so an error here
        // reaches the caller.
        imageData = ImageEncoder.create(getDocument(), ImageFormats.getNoImageBytes(), null);
        loadImage();
    }

    @Override
    protected final void writeHeaderExtras() {
        try {
            loadImage();
        } catch (IndexOutOfBoundsException e) {
            getDocument().addWarning("Not enough memory to load the image.");
            loadFallback();
        } catch (Exception e) {
            getDocument().addWarning("Image can not be processed. Possibly unsupported image format.");
            loadFallback();
        }
    }

    public final void setParams(FloatMatrix frame) {
        imageData.addDrawable(frame);
    }

    @Override
    public final String getDescription() {
        return name;
    }

    @Override
    protected final void afterWrite(PageWriter context) {
        super.afterWrite(context);
        // Each companion object is written once and then cleared, so a later afterWrite does not
        // write it again.
        if (palette != null) {
            palette.writeObject(context);
            palette = null;
        }
        if (softMask != null) {
            softMask.writeObject(context);
            softMask = null;
        }
    }

    @Override
    final void writeDictionaryEntries(PdfWriter writer) {
        writer.writeEntry("/Type", "/XObject");
        writer.writeEntry("/Subtype", "/Image");
        writer.writeInt("/Width", imageData.getImageData().getWidth());
        writer.writeInt("/Height", imageData.getImageData().getHeight());
        // When the encoder's color space is ColorSpace.rgb(), the entry is an array of the
        // operator, DeviceRGB, the highest palette index and the palette reference; 256 colors
        // give 255. It reads palette, so it relies on loadImage having built one. Any other color
        // space writes only its operator.
        writer.writeEntry("/ColorSpace", imageData.getColorSpace() == ColorSpace.rgb() ? StringUtils2.format("[{0}/DeviceRGB {1} {2}]", new Object[]{imageData.getColorSpace().getOperator(), Integer.valueOf(this.paletteSize - 1), this.palette.getReference()}) : imageData.getColorSpace().getOperator());
        writer.writeInt("/BitsPerComponent", imageData.getBitsPerComponent());
        if (softMask != null) {
            writer.writeEntry("/SMask", softMask.getReference());
        }
        // /Interpolate true is written only when isAuto holds; otherwise the key is omitted.
        if (imageData.isAuto()) {
            writer.writeBoolean("/Interpolate", true);
        }
    }

    @Override
    final ImageFilter2 createFilter() {
        return imageData.createCodec();
    }
}
