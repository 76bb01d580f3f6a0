/*
 * Describes a chart series marker whose settings live in an attribute map under three slots: 0 for
 * style, 1 for size and 2 for format state. Setters write those slots, and copy duplicates the map
 * and detaches the owner. computeBounds turns a packed point into the rectangle the marker covers,
 * sized either from its picture data or from a square marker size.
 */
package app.layout2;

public class ChartMarker implements java.lang.Cloneable {
    private app.layout2.Parent owner;

    private app.layout2.AttributeMap2 properties;

    public int getMarkerSize() {
        return (java.lang.Integer) this.properties.getIndexed(0x1);
    }

    public int getMarkerStyle() {
        return (java.lang.Integer) this.properties.getIndexed(0x0);
    }

    protected java.lang.Object cloneObject() {
        try {
            return this.clone();
        } catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
    }

    ChartMarker(app.layout2.Parent series) {
        this(series.getDataSourceValue().getLayoutEngine());
    }

    ChartMarker(app.layout2.ColumnSource source) {
        this.properties = new app.layout2.AttributeMap2();
    }

    public void setMarkerSize(int value) {

        // Valid sizes run from 2 to 72 inclusive; 1 or 73 throw and nothing is stored.
        if (value < 0x2 || value > 0x48) {
            throw new java.lang.IllegalArgumentException("Marker size has to be in range from 2 to 72.");
        }
        this.properties.set(0x1, value);
    }

    public void setMarkerStyle(int value) {
        this.properties.set(0x0, value);
    }

    final boolean isDefined() {
        return this.properties.checkWidth();
    }

    final boolean hasMarkerImage() {
        // Style 6 is a picture marker; it only counts when image data is present.
        if (this.getMarkerStyle() == 6) {
            app.layout2.PictureChart picture = app.core.Casts.castTo(this.getFormatState().getFirstProps(),
                    app.layout2.PictureChart.class);
            return picture != null && picture.getData() != null &&
                   picture.getData().length != 0;
        }

        // For any style other than 6, every style except 5 returns true.
        return this.getMarkerStyle() != 5;
    }

    /**
     * Size counts as automatic exactly when nothing has been stored in slot 1.
     */
    final boolean isAutoSize() {
        return this.properties.containsKey(0x1) == false;
    }

    final app.layout2.AttributeMap2 getPropertyMap() {
        return this.properties;
    }

    /**
     * The clone would share the property map, so it gets its own copy and no owner.
     */
    final ChartMarker copy() {
        app.layout2.ChartMarker f = ((app.layout2.ChartMarker)this.cloneObject());
        f.properties = this.properties.copy();
        f.owner = null;
        return f;
    }

    final app.layout2.FormatState2 getFormatState() {
        return ((app.layout2.FormatState2)(this.properties.getIndexed(0x2)));
    }

    /**
     * The low 32 bits of point hold the x coordinate as float bits, and PackedPoint supplies y.
     * The rectangle is centred on that point. A picture marker uses the image's rounded width and
     * height; any other marker uses a square whose side is fixedSize, or the stored marker size
     * when fixedSize is zero, converted to points.
     */
    final app.core.Rectangle
        computeBounds(long point, float fixedSize) {

        app.core.Rectangle bounds = null;
        // hasMarkerImage ensures the picture data is present and non-empty before it is read
        // below.
        if (this.getMarkerStyle() == 6 &&
            this.hasMarkerImage()) {
            app.core.PageBox imageInfo = null;
            app.layout2.PictureChart pic = app.core.Casts.castTo(this.getFormatState().getFirstProps(),
                    app.layout2.PictureChart.class);
            imageInfo = app.core.ImageFormats.readImageInfo(pic.getData());
            float left = java.lang.Float.intBitsToFloat((int)point);
            float top = app.core.PackedPoint.getY(point);
            bounds = new app.core.Rectangle(left - imageInfo.getWidthRounded() / 0x2,
                    top - imageInfo.getHeightRounded() / 0x2, imageInfo.getWidthRounded(),
                    imageInfo.getHeightRounded());
        } else {
            float defaultSize = 0.0F;
            if (app.core.MathUtil.isZero(fixedSize)) {
                defaultSize = this.getMarkerSize();
            } else {
                defaultSize = fixedSize;
            }
            float markerSize = app.core.CoordinateCodec.toPoints(defaultSize);
            float halfMarker = markerSize / 0x2;
            float left = java.lang.Float.intBitsToFloat((int)point);
            float top = app.core.PackedPoint.getY(point);
            bounds = new app.core.Rectangle(left - halfMarker,
                    top - halfMarker, markerSize,
                    markerSize);
        }

        return bounds;
    }

    final app.core.Rectangle
        computeDefaultBounds(long point) {
        // Passing 0 makes computeBounds fall back to the stored marker size.
        app.core.Rectangle result = this.computeBounds(point, 0.0F);
        return result;
    }
}
