/*
 * Wraps a picture shape. Property reads and writes go to the ShapeBase, while image data, linking
 * and decoding go to an IconLoader chosen by the shape type. It also serves as the ObjectSlotStore
 * behind a lazily created BorderSet2. It converts stored 16.16 contrast and brightness values to
 * 0-to-1 scales on which 0.5 means unchanged.
 */
package app.layout2;

import android.graphics.Bitmap;
import app.core.ByteSink2;
import app.core.Color2;
import app.core.Insets;
import app.core.SortedArrayMap;

public class MathUtil2 implements ObjectSlotStore
{
    /**
     * Static table built once in the static block and shared by every instance; getCounts returns
     * it.
     */
    private static SortedArrayMap<Integer, Integer> typeCodeMap;
    private BorderSet2 proxy;
    private ShapeBase document;
    private IconLoader renderer;

    static {
        MathUtil2.typeCodeMap = new SortedArrayMap<Integer, Integer>();
        MathUtil2.typeCodeMap.add3(3, 4106);
        MathUtil2.typeCodeMap.add3(1, 4107);
        MathUtil2.typeCodeMap.add3(0, 4108);
        MathUtil2.typeCodeMap.add3(2, 4109);
    }

    MathUtil2(final ShapeBase shape, final Document document) {
        this.document = shape;
        // Shape type 1 gets a PropertyAdapter over the shape as its content provider, and any
        // other type gets a DocumentContentProvider. Both loaders use the owning Document and
        // fresh ImageDataOptions.
        this.renderer = ((shape.getShapeType() == 1) ? new IconLoader(document, new PropertyAdapter(shape), new ImageDataOptions()) : new IconLoader(document, new DocumentContentProvider(shape), new ImageDataOptions()));
    }

    private void setRaw(final int propId, final Object value) {
        this.document.setAt(propId, value);
    }

    private Object getRaw(final int propId) {
        return this.document.getRaw(propId);
    }

    /**
     * Maps 0..1 onto a factor where 0.5 gives 1. The lower half is linear (0.25 gives 0.5), and
     * the upper half is 0.5/(1-p) (0.75 gives 2). Exactly 1 returns Double.MAX_VALUE instead of
     * dividing by zero.
     */
    static double percentToFactor(final double percent) {
        if (percent < 0.0 || percent > 1.0) {
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: percent");
        }
        if (percent <= 0.5) {
            return percent * 2.0;
        }
        if (percent < 1.0) {
            return 0.5 / (1.0 - percent);
        }
        return Double.MAX_VALUE;
    }

    /**
     * Inverse of percentToFactor. Factors up to 1 are halved (1 gives 0.5), and larger ones give
     * (f-0.5)/f, so 2 gives 0.75. There is no range check here.
     */
    static double fractionToUnit(final double fraction) {
        if (fraction <= 1.0) {
            return fraction / 2.0;
        }
        return (fraction - 0.5) / fraction;
    }

    /**
     * Shifts 0..1 to -0.5..0.5, so 0.8 gives 0.3; fromSignedOffset undoes the shift and checks the
     * opposite range.
     */
    static double toSignedOffset(final double percent) {
        if (percent < 0.0 || percent > 1.0) {
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: percent");
        }
        return percent - 0.5;
    }

    static double fromSignedOffset(final double escherBrightness) {
        if (escherBrightness < -0.5 || escherBrightness > 0.5) {
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: escherBrightness");
        }
        return escherBrightness + 0.5;
    }

    public byte[] getPixelData() {
        return this.renderer.getData();
    }

    final boolean importBytes(final byte[] bytes) {
        return this.renderer.tryLoad(bytes);
    }

    final byte[] transformBytes(final byte[] bytes, final DoublePair cropRect, final DoublePair targetSize, final int flip) {
        return this.renderer.decodeWith(bytes, cropRect, targetSize, flip);
    }

    final int getFormatCode() {
        return this.renderer.getSize();
    }

    /**
     * A picture counts as present when property 263, the key getPictureStore reads, has a value.
     */
    final boolean hasPicture() {
        return this.document.getPropertyObject(263) != null;
    }

    /** The loader that holds and decodes the picture's data (its image source). */
    final IconLoader getSource() {
        return this.renderer;
    }

    final byte[] getBytesData() {
        return this.renderer.loadFromDisk();
    }

    final Color2 getPictureStore() {
        return (Color2)this.getRaw(263);
    }

    final void attachHandler(final ByteSink2 handler) {
        this.renderer.readFrom(handler);
    }

    /**
     * The crops are passed in left, right, top, bottom order.
     */
    final Insets getMargins() {
        return new Insets(this.getCropLeft(), this.getCropRight(), this.getCropTop(), this.getCropBottom());
    }

    final boolean isAllowed() {
        return this.renderer.isLocal();
    }

    @Deprecated
    @Override
    public Object get(final int key) {
        // Reads the shape's default value for the key, not the value set on it.
        return this.document.getDefaultValue(key);
    }

    public boolean isLocked() {
        return this.document.getAttributes().isLocked();
    }

    /**
     * The border view is created on first request and then reused, so every caller shares one
     * BorderSet2 built over this store.
     */
    public BorderSet2 getSettings() {
        if (this.proxy == null) {
            this.proxy = new BorderSet2(this);
        }
        return this.proxy;
    }

    @Deprecated
    @Override
    public void put(final int key, final Object value) {
        this.setRaw(key, value);
    }

    @Deprecated
    @Override
    public Object remove(final int key) {
        return this.document.getPropertyObject(key);
    }

    @Deprecated
    @Override
    public SortedArrayMap<Integer, Integer> getCounts() {
        return MathUtil2.typeCodeMap;
    }

    public double getCropLeft() {
        return this.document.getAttributes().getCropLeft();
    }

    public double getCropTop() {
        return this.document.getAttributes().getCropTop();
    }

    public double getCropRight() {
        return this.document.getAttributes().getCropRight();
    }

    public double getCropBottom() {
        return this.document.getAttributes().getCropBottom();
    }

    public double getScaleX() {
        return this.document.getAttributes().getScaleX();
    }

    public double getScaleY() {
        return this.document.getAttributes().getScaleY();
    }

    public boolean isHidden() {
        return this.document.getAttributes().isHidden();
    }

    public byte[] getPictureBytes() {
        return this.renderer.getBytes();
    }

    public PageMetrics getLineStyle() {
        return this.renderer.getImage();
    }

    public int getFormatCodeValue() {
        // Converts the loader's size code through CodeTables.typeOf, whereas getFormatCode returns
        // the code raw.
        return CodeTables.typeOf(this.renderer.getSize());
    }

    public String getAltText() {
        return this.renderer.getPath();
    }

    public String getName() {
        return (String)this.getRaw(4103);
    }

    public boolean isHorizontal() {
        return this.renderer.isAvailable();
    }

    public boolean isVertical() {
        return this.renderer.isFilePresent();
    }

    public boolean isFlipVertical() {
        return this.renderer.isFileOnly();
    }

    public void setOpacity(final double value) {
        // Values outside 0..1 throw IllegalArgumentException before the shape's attributes are
        // touched; setTransparency applies the same check.
        if (value < 0.0 || value > 1.0) {
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: value");
        }
        this.document.getAttributes().setOpacity(value);
    }

    public void setTransparency(final double value) {
        if (value < 0.0 || value > 1.0) {
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: value");
        }
        this.document.getAttributes().setTransparency(value);
    }

    public void setBitmap(final Bitmap bitmap) {
        this.renderer.setImage(bitmap);
    }

    public void setPictureBytes(final byte[] bytes) {
        this.renderer.setData(bytes);
    }

    /** Whether the picture is linked to a file: it has a source file name. */
    final boolean isLinked() {
        return this.renderer.isFilePresent();
    }

    /** The name of the file the picture is linked to. */
    final String getLinkedFileName() {
        return this.renderer.getPath();
    }

    /** Whether the picture is linked and its bytes are kept in the document as well. */
    final boolean isLinkedAndStored() {
        return this.isLinked() && this.renderer.isLocal();
    }

    /** The name an embedded picture's blip carries (property 4103). */
    final String getSourceName() {
        return this.getName();
    }

    /** Whether the image bytes are held in the document. */
    final boolean hasImageBytes() {
        return this.renderer.isLocal();
    }

    /** The bytes of the linked file, read from where its name points. */
    final byte[] getAltBytes() {
        return this.renderer.loadFromDisk();
    }

    public void setAltText(final String source) {
        this.renderer.setSource(source);
    }


    // ---- picture adjustments as the shape renderer (CellWriter2) applies them ----

    /** The picture contrast, 0 to 1 with 0.5 unchanged (pictureContrast, property 264, a 16.16 factor). */
    final double getContrast() {
        // A missing or non-Integer value counts as factor 1.0, which fractionToUnit turns into
        // 0.5. A stored 131072 is factor 2 and gives 0.75.
        Object value = this.document.getPropertyValue(264);
        return fractionToUnit(value instanceof Integer ? ((Integer) value) / 65536.0 : 1.0);
    }

    /** The picture brightness, 0 to 1 with 0.5 unchanged (pictureBrightness, property 265, a 16.16 offset of -0.5 to 0.5). */
    final double getBrightness() {
        Object value = this.document.getPropertyValue(265);
        double offset = value instanceof Integer ? ((Integer) value) / 65536.0 : 0.0;
        // The offset is clamped to -0.5..0.5 first, so fromSignedOffset cannot throw. A stored
        // 16384 is 0.25 and gives 0.75, and a missing value gives 0.5.
        return fromSignedOffset(Math.max(-0.5, Math.min(0.5, offset)));
    }

    /** Whether the picture is drawn black and white (bilevel, property 318). */
    final boolean isThresholdEnabled() {
        // Only a stored Boolean.TRUE counts; a missing value or any other type gives false.
        // isColorProcessed works the same way.
        return Boolean.TRUE.equals(this.document.getPropertyValue(318));
    }

    /** Whether the picture is drawn in shades of gray (grayscale, property 317). */
    final boolean isColorProcessed() {
        return Boolean.TRUE.equals(this.document.getPropertyValue(317));
    }

    /** Gives every border of the picture the colour (the outline colour a picture clone carries). */
    final void setBorderColor(Color2 color) {
        // Walks the lazily created border set and skips null entries.
        for (LineFormat border : getSettings()) {
            if (border != null) {
                border.setColor(color);
            }
        }
    }
}
