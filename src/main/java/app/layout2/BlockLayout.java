/*
 * Lays out one chart block: it builds a layout object for each plot, gives all of them the widest
 * margins found, then draws a border rectangle and the children's output into one group moved to
 * the content origin. Layouts are cached in layoutsById under layoutKey, so each plot's layout is
 * built and reset once and then reused. render runs layoutLines, then appendBounds, then
 * layoutAll. layoutLines fills the cache and the four max extents, appendBounds reads those
 * extents, and layoutAll lays out each child through the cached layouts.
 */
package app.layout2;

import app.core.FixedMath;
import app.core.FloatMatrix;
import app.core.MapUtils;
import app.core.PathElement;
import app.core.Options;
import app.core.PathSegments;
import app.core.Rectangle;
import java.util.HashMap;
import java.util.Map;

final class BlockLayout {
    /**
     * The largest margin any laid-out plot reported on each side. Fields start at zero, so they
     * are never negative. computeBounds and the remaining-size methods subtract them from the
     * content size.
     */
    private float maxLeftExtent;
    private float maxRightExtent;
    private float maxTopExtent;
    private float maxBottomExtent;
    private ChartElement page;
    private ChartPlotArea section;
    private Rectangle originalBounds;
    private Rectangle contentBounds;
    private RenderContext context;
    /**
     * Layouts keyed by layoutKey. Every plot whose needsRendering is false gets key 0, so all such
     * plots share the first layout stored under it.
     */
    private HashMap<Long, RenderingContext> layoutsById = new HashMap<Long, RenderingContext>();

    BlockLayout(ChartElement page, RenderContext context, Rectangle bounds) {
        this.page = page;
        this.section = page.getChartData();
        this.originalBounds = bounds;
        // originalBounds is kept beside the computed inner bounds because adjustedBounds needs its
        // full height in fixed layouts.
        Rectangle inner = Formats.computeContentBounds(bounds, section.getTableSettings(), context);
        this.contentBounds = inner;
        this.context = context;
    }

    /**
     * Tests the plot kind in order: bar-like, scatter, donut or polar, spatial, else cartesian. A
     * plot matching several tests takes the first. A scatter plot must be a LayoutPair. Every
     * layout is built against the current contentBounds.
     */
    private RenderingContext getOrCreateLayout(Parent mega) {
        long key = layoutKey(mega);
        RenderingContext cached = MapUtils.mapGetOrNull(this.layoutsById, Long.valueOf(key));
        if (cached != null) {
            return cached;
        }

        RenderingContext layout;
        if (mega.isBarLike()) {
            RenderContext context = this.context;
            Rectangle contentBounds = this.contentBounds;
            boolean nonWrapped = this.section.isFixedLayout();
            layout = new ChartPlane(this.page, context, contentBounds, nonWrapped);
        } else if (mega.isScatter()) {
            LayoutPair pair = (LayoutPair) mega;
            RenderContext context = this.context;
            Rectangle contentBounds = this.contentBounds;
            boolean nonWrapped = this.section.isFixedLayout();
            layout = new PolarPlane(pair, context, contentBounds, nonWrapped);
        } else if (mega.isDonut() || mega.isPolar()) {
            RenderContext context = this.context;
            Rectangle contentBounds = this.contentBounds;
            boolean nonWrapped = this.section.isFixedLayout();
            layout = new ColumnLayout(this.page, mega, context, contentBounds, nonWrapped);
        } else if (mega.isSpatial()) {
            RenderContext context = this.context;
            Rectangle contentBounds = this.contentBounds;
            boolean nonWrapped = this.section.isFixedLayout();
            layout = new DrawableLayout(this.page, mega, context, contentBounds, nonWrapped);
        } else {
            RenderContext context = this.context;
            Rectangle contentBounds = this.contentBounds;
            boolean nonWrapped = this.section.isFixedLayout();
            layout = new CartesianPlot(this.page, mega, context, contentBounds, nonWrapped);
        }

        // reset runs only when the layout is first built. Layouts taken from the cache keep their
        // state.
        layout.reset();
        this.layoutsById.put(Long.valueOf(key), layout);
        return layout;
    }

    /**
     * Runs prepare, layout and flush on the plot's cached layout, with styling in between. flush
     * runs even for empty plots, which skip applyStyle and dispose.
     */
    private void layoutChild(Parent mega) {
        RenderingContext layout = getOrCreateLayout(mega);

        layout.prepare();

        layout.layout();
        // Only the first layout to run sets the context mode, and later ones leave it alone.
        // flushParagraphs later uses this rectangle as the clip for supported slots.
        if (this.context.getMode().isEmpty()) {
            this.context.setMode(layout.getInnerBounds());
        }

        if (!mega.isEmpty()) {
            mega.applyStyle(layout, this.context);
            mega.dispose();
        }

        layout.flush();
    }

    /**
     * The order matters. The shape pass runs first. Floating shapes may then shrink contentBounds
     * and empty the cache. Only after that are plot layouts built or fetched, and their margins
     * merged into the max extents. Last, applyExtents pushes those extents to every cached layout,
     * including ones stored by layoutFloatingShapes.
     */
    private void layoutLines() {
        Rectangle bounds = adjustedBounds();

        Shapes pass = new Shapes(bounds, this.context);
        pass.execute();

        layoutFloatingShapes();

        for (Parent mega : this.section.getPlots()) {
            RenderingContext layout = getOrCreateLayout(mega);
            accumulateExtents(layout);
        }

        applyExtents();
    }

    /**
     * Runs only for fixed layouts. It builds a CartesianPlot for each child that is neither
     * spatial nor bar, scatter, donut or polar. A non-empty viewport replaces contentBounds, so
     * later children in the loop are built against the new bounds. An empty viewport caches the
     * plot instead, so getOrCreateLayout later returns it rather than building a new one.
     */
    private void layoutFloatingShapes() {
        if (!this.section.isFixedLayout()) {
            return;
        }

        for (Parent mega : this.section.getChildren()) {
            if (mega.isSpatial()) {
                continue;
            }
            if (!isPlainShape(mega)) {
                continue;
            }

            CartesianPlot plot = new CartesianPlot(this.page, mega, this.context, this.contentBounds, this.section.isFixedLayout());
            plot.prepare();
            Rectangle cracked = plot.computeViewport();
            if (!cracked.isEmpty()) {
                // Cached layouts were built with the old contentBounds, so they are dropped and
                // rebuilt against the new bounds.
                this.layoutsById.clear();
                this.contentBounds = cracked;
            } else {
                long key = layoutKey(mega);
                this.layoutsById.put(Long.valueOf(key), plot);
            }
        }
    }

    /**
     * A fixed layout without gridlines keeps the content x, y and width but takes the full
     * original height. For example, content height 300 inside original height 400 gives the pass
     * height 400. Otherwise, if the last child wrapped, the bounds are shifted up by the column
     * spacing.
     */
    private Rectangle adjustedBounds() {
        Rectangle bounds = this.contentBounds;
        if (this.section.isFixedLayout() && this.page.getGridlines() == null) {
            bounds = new Rectangle(bounds.getX(), bounds.getY(), bounds.getWidth(), this.originalBounds.getHeight());
        } else if (this.section.hasLastChildWrapped()) {
            bounds = Rectangle.offset(bounds, 0.0F, -ColumnLayout.computeSpacing(bounds.getWidth(), bounds.getHeight()));
        }
        return bounds;
    }

    /**
     * Every cached layout gets the same four offsets, so all plots line up on shared margins.
     */
    private void applyExtents() {
        for (Map.Entry<Long, RenderingContext> entry : this.layoutsById.entrySet()) {
            RenderingContext layout = entry.getValue();
            layout.setOffsets(this.maxLeftExtent, this.maxRightExtent, this.maxTopExtent, this.maxBottomExtent);
        }
    }

    private void accumulateExtents(RenderingContext layout) {
        this.maxLeftExtent = Math.max(this.maxLeftExtent, layout.getLeftOffset());
        this.maxRightExtent = Math.max(this.maxRightExtent, layout.getRightOffset());
        this.maxTopExtent = Math.max(this.maxTopExtent, layout.getTopOffset());
        this.maxBottomExtent = Math.max(this.maxBottomExtent, layout.getBottomOffset());
    }

    private void appendBounds() {
        LayoutBase border = selectBorderStyle();
        Rectangle bounds = computeBounds();
        PathElement rect = PathElement.fromRectangle(bounds);
        Formats.applyFormat(rect, this.section.getParagraphSettings(), null, border, 1);
        context.currentNode().add(rect);
    }

    /**
     * Precedence: a single bar-like child wins, then gridlines, then the default border.
     */
    private LayoutBase selectBorderStyle() {
        if (this.section.getChildren().size() == 1) {
            Parent child = this.section.firstChild();
            if (child.isBarLike()) {
                return this.context.getLayout().getSingleChildBorder();
            }
        }
        if (this.page.getGridlines() != null) {
            return this.context.getLayout().getGridlineBorder();
        }
        return this.context.getLayout().getDefaultBorder();
    }

    /**
     * Children are laid out only when at least one plot exists. The loop then walks getChildren,
     * not getPlots. Slots are flushed either way.
     */
    private void layoutAll() {
        if (this.section.getPlots().size() > 0) {
            for (Parent mega : this.section.getChildren()) {
                layoutChild(mega);
            }
        }
        flushParagraphs();
    }

    /**
     * Wraps all non-empty slots in one group. A slot's array index is also the type tested by
     * isSupportedType, and matching slots are clipped to the mode rectangle once one has been set.
     */
    private void flushParagraphs() {
        Options frame = new Options();

        context.appendNode(frame);
        for (int x=0;x<context.getSlots().length;x++) {
            Options content = context.getSlots()[x];
            if (content != null && content.getChildCount() > 0) {
                // Clipped to the plot area.
                if (isSupportedType(x) && !context.getMode().isEmpty()) {
                    content.setTransform(PathSegments.fromRect(context.getMode()));
                }
                context.currentNode().addChild(content);
            }
        }
        context.popNode();
    }

    /**
     * Slot indices whose content is clipped to the plot area. Every other index is drawn
     * unclipped.
     */
    private static boolean isSupportedType(int type) {
        switch (type) {
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 14:
            case 17:
            case 18:
            case 19:
            case 24: {
                return true;
            }
        }
        return false;
    }

    /** The content bounds of the laid-out block. */
    final Rectangle getBounds() {
        return this.contentBounds;
    }

    /** Lays the block out and returns its drawing: a group moved to the content origin. */
    final Options render() {
        // The frame must be pushed before the steps so that appendBounds and flushParagraphs add
        // their nodes into it. It is popped only after the translation is set.
        Options frame = new Options();

        context.appendNode(frame);
        layoutLines();
        appendBounds();
        layoutAll();

        // Children are drawn in coordinates relative to the content origin, and this matrix moves
        // the whole group into place.
        frame.setCurrent(new FloatMatrix());
        frame.getCurrent().translate(contentBounds.getX(), contentBounds.getY(), 0);
        context.popNode();
        return frame;
    }

    /** The preferred bounds moved to the content origin. */
    final Rectangle getBoundingBox() {
        // Example: content at (10, 20) with left extent 5 and top extent 3 and no gridlines gives
        // a box starting at (15, 23).
        Rectangle preferredRect = computeBounds();
        FloatMatrix matrix = new FloatMatrix();
        matrix.translate(contentBounds.getX(), contentBounds.getY(), 0);
        return matrix.transformRect(preferredRect);
    }

    /**
     * With gridlines the whole content area is used from (0, 0). Otherwise it is inset by the max
     * extents. Example: content 200×100 with left 10, right 20, top 5 and bottom 15 gives (10, 5,
     * 170, 80).
     */
    private Rectangle computeBounds() {
        Rectangle bounds = this.contentBounds;
        if (this.page.getGridlines() != null) {
            bounds = new Rectangle(0.0F, 0.0F, bounds.getWidth(), bounds.getHeight());
        } else {
            bounds = new Rectangle(this.maxLeftExtent, this.maxTopExtent, remainingWidth(), remainingHeight());
        }
        return bounds;
    }

    private float remainingHeight() {
        // Clamped at zero, so extents larger than the content give an empty size rather than a
        // negative one.
        return Math.max(contentBounds.getHeight() - (maxTopExtent + maxBottomExtent), 0.0F);
    }

    private float remainingWidth() {
        return Math.max(contentBounds.getWidth() - (maxLeftExtent + maxRightExtent), 0.0F);
    }

    private static boolean isPlainShape(Parent mega) {
        return !mega.isBarLike() && !mega.isScatter() && !mega.isDonut() && !mega.isPolar();
    }

    /**
     * Puts the second index in the high 32 bits and adds the first. Example: second 2 and first 5
     * give (2 << 32) + 5 = 8589934597. A plot that needs no rendering gets 0 and is never cast to
     * LayoutPair.
     */
    private static long layoutKey(Parent mega) {
        if (!mega.needsRendering()) {
            return 0L;
        }
        LayoutPair pair = (LayoutPair) mega;
        long ptr = pair.second().getIndex();
        ptr <<= 32L;
        return ptr + pair.first().getIndex();
    }
}
