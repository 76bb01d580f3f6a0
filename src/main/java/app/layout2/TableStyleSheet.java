/*
 * Layout block that hands its children to a BoxGroup, which measures, fits, arranges and paints
 * them. resetMarkers creates one BoxRenderer per child in entries. measureChildren resets those
 * renderers and rebuilds rowIndex from the children, so the other overrides that read rowIndex
 * depend on it having run. When the group does not fit the span, prepareRetry logs the scaling,
 * zooms the group and lays it out again.
 */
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

    /**
     * One renderer per child item, filled in resetMarkers and shared with every BoxGroup built in
     * measureChildren.
     */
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
            entry.attach(getParent());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final long computeExtent() {
        return this.rowIndex.getBounds().getSize();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final boolean needsRestart() {
        // A restart is requested whenever the group's size does not fit the span.
        return !rowIndex.fitsView(getSpan());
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
        getContext().getListContext().logScaling(this, rowIndex.getBounds().getSize(), getSpan());

        // The zoom is told whether the cached aspect is empty before the layout manager is reset
        // and the group laid out again.
        this.rowIndex.applyZoom(getSpan(), this.styleCache.getAspect().isEmpty());
        getLayoutManager().reset();
        rowIndex.relayout();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void measureChildren() {
        // Records the frame handler's size so that frames added while the group is built are
        // truncated away afterwards.
        int oldStyle = getContext().getFrameHandler().size();

        for (BoxRenderer entry : entries.values())
            entry.reset();

        getLayoutManager().reset();

        this.rowIndex = new BoxGroup(entries);

        for (LayoutItem2 item : getChildren3())
            this.rowIndex.addElement(item);

        getContext().getFrameHandler().truncate(oldStyle);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void onLayoutDone() {
        this.rowIndex.paintAll(getFrames());
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected final void arrangeChildren() {
        rowIndex.recenter();
        rowIndex.flushStyles();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void beforeLayout() {
        this.styleCache.getAspect().apply(getPrimaryMarker(), getSecondaryMarker(), getContext());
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
        // The delta is aligned by the cached metrics against the current offset, and the location
        // of the result becomes the new extent.
        setExtent(this.styleCache.getMetrics().align(getOffset(), new Rectangle(0L, delta)).getLocation());
    }
}
