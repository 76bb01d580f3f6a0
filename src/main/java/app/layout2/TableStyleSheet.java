package app.layout2;

import app.core.MapUtil;
import app.core.Rectangle;
import app.core.StringKeyedMap;
import java.util.HashMap;

/**
 * Layout block that lays out its children through a {@link BoxGroup}.
 */
final class TableStyleSheet extends LayoutBlock2 {

    private BoxGroup rowIndex;

    private ParamHolder styleCache = new ParamHolder();

    public HashMap<LayoutItem2, BoxRenderer> entries = new HashMap<>();

    /**
     * Constructor.
     *
     * @param mirror the document context.
     */
    public TableStyleSheet(DocumentContext6 mirror) {
        super(mirror);
    }

    @Override
    public final void resetMarkers() {
        super.resetMarkers();

        for (LayoutItem2 item : getChildren3()) {
            BoxRenderer entry = new BoxRenderer(this, item, getContext());
            MapUtil.add(entries, item, entry);
            entry.attach(getContainer());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final long computeExtent() {
        return this.rowIndex.getSize().getValue();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final boolean needsRestart() {
        return !rowIndex.fits(getSpan());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final boolean isComplete() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void prepareRetry() {
        getContext().getTracker().recordRetry(this, rowIndex.getSize().getValue(), getSpan());

        this.rowIndex.distribute(getSpan(), this.styleCache.getAspect().getValue());
        getContainer().invalidate();
        rowIndex.finish();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void measureChildren() {
        int oldStyle = getContext().getStyleState().save();

        for (BoxRenderer entry : entries.values())
            entry.reset();

        getContainer().invalidate();

        this.rowIndex = new BoxGroup(entries);

        for (LayoutItem2 item : getChildren3())
            this.rowIndex.add(item);

        getContext().getStyleState().restore(oldStyle);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void onLayoutDone() {
        this.rowIndex.report(getContext().getTracker());
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected final void arrangeChildren() {
        rowIndex.arrange();
        rowIndex.position();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void beforeLayout() {
        this.styleCache.getAspect().prepare(getBounds(), getPosition(), getContext());
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public final void collectStrings(StringKeyedMap<String> strings) {
        this.styleCache.load(strings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onExtentChanged(long delta) {
        setExtent(this.styleCache.getMetrics().measure(getBox(), new Rectangle(0L, delta)).getLength());
    }
}
