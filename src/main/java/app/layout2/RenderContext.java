package app.layout2;

import java.util.Iterator;

import app.core.CoordinateCodec;
import app.core.DrawCommand2;
import app.core.FixedMath;
import app.core.FloatPacker;
import app.core.IntKeyDictionary;
import app.core.Options;
import app.core.Rectangle;
import app.core.ReverseStack;

/**
 * Builds an output tree through a node stack. The constructor pushes a root node, so currentNode
 * has a value from the start.
 */
final class RenderContext {
    private float originX;
    private float originY;
    private float scale;
    private int level;
    private int maxLevel;
    private Rectangle mode;
    private long dimensions;
    private ReverseStack<Options> nodeStack;
    private IntKeyDictionary<byte[]> binaryBlocks;
    private ContainerNode5 owner;
    private HandlerRegistry2 layout;
    private ElementContext4 sourceHandle;
    private Options[] slots;
    private static int slotCount = 26;
    /** The left label gap the last laid-out Cartesian plot asked for (its labels' minimum x); 0 before any. */
    private float labelGap;

    RenderContext(ContainerNode5 owner, StatsHolder stats) {
        this.mode = Rectangle.EMPTY;
        this.dimensions = 0L;
        this.nodeStack = new ReverseStack<>();
        this.binaryBlocks = new IntKeyDictionary<>();
        this.owner = owner;
        this.layout = new HandlerRegistry2(this);
        this.sourceHandle = stats.getOwner();
        // The low 32 bits hold the first converted float and the high 32 bits the second. getWidth
        // and getCellHeight read only the low half.
        this.dimensions = FloatPacker.pack(
                CoordinateCodec.convert(Float.intBitsToFloat((int) stats.getTime())),
                CoordinateCodec.convert(FloatPacker.highFloat(stats.getTime())));
        this.nodeStack.push(new Options());
        this.slots = new Options[slotCount];
    }

    private void computeMaxLevel() {
        for (Parent parent : this.owner.getSection().getChartData().getPlots()) {
            int type = parent.getType();
            // Group types 7, 8, 9 and 12 take the largest series index. All other types take
            // series count minus one, so three series give 2.
            if (type != 7 && type != 8 && type != 9 && type != 12) {
                this.maxLevel = Math.max(parent.getSeriesCollection().getCount() - 1, this.maxLevel);
                continue;
            }
            Iterator<ChartContext> iterator = parent.getSeriesCollection().iterator();
            while (iterator.hasNext())
                this.maxLevel = Math.max(iterator.next().getIndex(), this.maxLevel);
        }
    }

    final void setOriginY(float originY) {
        this.originY = originY;
    }

    final void setOriginX(float originX) {
        this.originX = originX;
    }

    final Options currentNode() {
        return this.nodeStack.peek();
    }

    /**
     * The node a label layout sets its laid-out labels on as the clip: the node being built
     * (LabelLayout.render).
     */
    final Options getClip() {
        return currentNode();
    }

    final int getPageCount() {
        return this.owner.getColumnCount();
    }

    /**
     * Makes the new child current. Callers pair this with popNode.
     */
    final void appendNode(Options node) {
        currentNode().addChild(node);
        pushNode(node);
    }

    final void setLevel(int level) {
        this.level = level;
    }

    /**
     * Slots are created lazily on first use. index must be below slotCount (26).
     */
    final Options getSlot(int index) {
        if (this.slots[index] == null)
            this.slots[index] = new Options();
        return this.slots[index];
    }

    final void pushNode(Options node) {
        this.nodeStack.push(node);
    }

    final boolean canUse(long mask) {
        // An empty mode allows every mask.
        return (this.mode.isEmpty() || FixedMath.contains(this.mode, mask));
    }

    final void insertNode(int index, Options node) {
        // Both branches leave the new node current. An index past the end appends it instead.
        if (index >= currentNode().getChildCount()) {
            appendNode(node);
        } else {
            currentNode().insertChild(index, node);
            this.nodeStack.push(node);
        }
    }

    final void setScale(float scale) {
        this.scale = scale;
    }

    final void setMode(Rectangle mode) {
        // Only the first mode set sticks; later calls are ignored.
        if (this.mode.isEmpty())
            this.mode = mode;
    }

    // Pops the current node and drops it from its parent if it stayed empty.
    final void popNode() {
        DrawCommand2 node = currentNode();
        this.nodeStack.pop();
        int index = currentNode().indexOf(node);
        // A child not found (-1) is left alone.
        if (node.getChildCount() == 0 && index >= 0)
            currentNode().removeAt(index);
    }

    final int getLevel() {
        return this.level;
    }

    final float getScale() {
        return this.scale;
    }

    final float getOriginY() {
        return this.originY;
    }

    final float getOriginX() {
        return this.originX;
    }

    final Rectangle getMode() {
        return this.mode;
    }

    final Options[] getSlots() {
        return this.slots;
    }

    final IntKeyDictionary<byte[]> getBinaryBlocks() {
        return this.binaryBlocks;
    }

    final int getMaxLevel() {
        // A computed result of 0 cannot be told apart from "not yet computed", so it is recomputed
        // on every call.
        if (this.maxLevel == 0)
            computeMaxLevel();
        return this.maxLevel;
    }

    final float getWidth() {
        return Float.intBitsToFloat((int) this.dimensions) / 2.0F;
    }

    final long getDimensions() {
        return this.dimensions;
    }

    final Converter getRawSource() {
        return this.sourceHandle.getConverter();
    }

    final ElementContext4 getSourceHandle() {
        return this.sourceHandle;
    }

    final HandlerRegistry2 getLayout() {
        return this.layout;
    }

    final ContainerNode5 getOwner() {
        return this.owner;
    }

    /** Records the left label gap of a Cartesian plot; plots that share the host read it back. */
    final void setLabelGap(float gap) {
        this.labelGap = gap;
    }

    /** The recorded label gap: where the first category label starts when the plot area is not fixed. */
    final float getLabelSize() {
        return this.labelGap;
    }

    /**
     * Same as {@link #getLabelSize()}: the offset a plot that is not fixed to the plot area starts
     * its labels at (DrawableLayout, as CartesianPlot reads getLabelSize).
     */
    final float getAxisOffset() {
        return this.labelGap;
    }

    /** Same as {@link #getLabelSize()}: the smallest left edge a crossing plot may take. */
    final float getMinGap() {
        return this.labelGap;
    }

    final float getCellHeight() {
        // Example: a low float of 100 gives 20 + 2 × spacing.
        return Float.intBitsToFloat((int) this.dimensions) / 5.0F + this.layout.spacing * 2.0F;
    }
}
