package app.layout2;

import app.core.FloatPacker;
import app.core.PackedPoint;
import app.core.Rectangle;
import app.core.StringKeyedMap;
import java.util.ArrayList;

/**
 * The element of a diagram "conn" layout node: a connector drawn from the centre of the sibling
 * element laid out before it to the centre of the one after it. A text child (algorithm tx) is
 * centred on the connector's midpoint.
 */
final class ConnectorShape extends LayoutItem2 {
    private StyleBox styleBox;
    private boolean oneDimensional;
    private ArrayList<LayoutItem2> endpoints = new ArrayList<LayoutItem2>();
    private ShapeBuilder5 listener;

    ConnectorShape(DocumentContext6 context) {
        super(context);
    }

    /**
     * Takes the data point the connector stands for (a parent or sibling transition point),
     * which makeStyleKey reads through getStyleBox.
     */
    final void prepare() {
        this.styleBox = getFormat();
    }

    final StyleBox getStyleBox() {
        return this.styleBox;
    }

    /** The "dim" parameter: "1D" gives a plain line, "2D" (the default) an arrow shape. */
    final boolean isOneDimensional() {
        return this.oneDimensional;
    }

    @Override
    public final void collectStrings(StringKeyedMap<String> names) {
        String dim = names.get("dim");
        this.oneDimensional = dim != null && FormatUtil.parseLayoutKind(dim) == 0;
    }

    /** The style key of the connector's text: the text takes the connector's own style. */
    final String getConnectorKey() {
        return getKey();
    }

    final void setListener(ShapeBuilder5 listener) {
        this.listener = listener;
    }

    /** The elements of the nodes laid out beside this one, in tree order (this one included). */
    final void setEndpoints(ArrayList<LayoutItem2> endpoints) {
        this.endpoints = endpoints;
    }

    private LayoutItem2 neighbour(int step) {
        int index = this.endpoints.indexOf(this);
        for (int i = index + step; index >= 0 && i >= 0 && i < this.endpoints.size(); i += step) {
            LayoutItem2 item = this.endpoints.get(i);
            if (!(item instanceof ConnectorShape)) {
                return item;
            }
        }
        return null;
    }

    private static long centreOf(LayoutItem2 item) {
        Rectangle bounds = item.getAbsoluteBounds();
        return PackedPoint.pack(bounds.getX() + bounds.getWidth() / 2.0f, bounds.getY() + bounds.getHeight() / 2.0f);
    }

    /**
     * The connector spans the two centres; a connector with a missing end has no extent. Its
     * thickness is the h constraint, else a quarter of its length (pick). The text child is
     * centred on the midpoint.
     */
    @Override
    protected final void layoutContent() {
        getLayoutManager().reset();
        LayoutItem2 source = neighbour(-1);
        LayoutItem2 target = neighbour(1);
        if (source == null || target == null) {
            setOffset(0L);
            setAutoFit(true);
            return;
        }
        long from = centreOf(source);
        long to = centreOf(target);
        float x1 = Float.intBitsToFloat((int) from);
        float y1 = PackedPoint.getY(from);
        float x2 = Float.intBitsToFloat((int) to);
        float y2 = PackedPoint.getY(to);
        float length = (float) Math.hypot(x2 - x1, y2 - y1);
        float thickness = getSecondaryMarker().getValue();
        if (Float.isInfinite(thickness) || Float.isNaN(thickness) || thickness <= 0.0f) {
            thickness = length / 4.0f;
        }
        setOffset(FloatPacker.pack(length, thickness));
        float midX = (x1 + x2) / 2.0f;
        float midY = (y1 + y2) / 2.0f;
        Rectangle origin = getParent() == null ? Rectangle.EMPTY : getParent().getAbsoluteBounds();
        setExtent(PackedPoint.pack(midX - length / 2.0f - origin.getX(), midY - thickness / 2.0f - origin.getY()));
        if (this.listener != null) {
            this.listener.setLayoutProvider(new AnchorLayout(PackedPoint.pack(midX, midY), new ClockTime()));
            this.listener.relayout();
        }
        setAutoFit(true);
        setOverflow(false);
    }

    @Override
    public final void paint(BucketedList cursor) {
        super.paint(cursor);
        if (this.listener != null) {
            this.listener.paint(cursor);
        }
    }
}
