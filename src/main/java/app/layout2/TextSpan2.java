/*
 * A text node of type 11 holding a string, an index, an extra value, a style and a packed int. In
 * the packed int, bits 0–6 hold the level, bits 8–14 hold the depth plus one, and bit 15 marks
 * that either setter has run. The deprecated size and offset members alias the index, and legacy
 * priority aliases the style.
 */
package app.layout2;

public final class TextSpan2 extends Node2 implements Dimensional, Prioritized {

    @Override
    @Deprecated
    public final int getSize() {
        return getIndex();
    }

    final int getLevelBits() {
        return packedBits & 0x7F;
    }

    final int getPackedBits() {
        return packedBits;
    }

    public final int getIndex() {
        return index;
    }

    final int getDepth() {
        // Depth is stored plus one, so a depth that was never set reads back as -1. setDepth(3)
        // stores 4 and reads back 3.
        return ((packedBits & 0x7F00) >> 8) - 1;
    }

    @Override
    @Deprecated
    public final void setSize(int size) {

    }

    final String getText4() {
        return text;
    }

    /**
     * Set by setDepth or setLevel, and otherwise only by the packed value passed to the
     * constructor.
     */
    final boolean isMarked() {
        return (packedBits & 0x8000) == 0x8000;
    }

    final void setExtra(int extra) {
        this.extra = extra;
    }

    public final void setIndex(int i) {
        index = i;
    }

    final void setText(String s) {
        text = s;
    }

    final void setDepth(int i) {
        // Only seven bits are kept: setDepth(127) stores 0 and reads back as -1.
        packedBits = (packedBits & ~(0x7F << 8)) | (((i + 1) & 0x7F) << 8) | 0x8000;
    }

    final void setLevel(int i) {
        // The level is cut to seven bits, so 200 is stored as 72.
        packedBits = (packedBits & ~0x7F) | (i & 0x7F) | 0x8000;
    }

    @Override
    @Deprecated
    public final void setOffset(int i) {
        // Writes the index, while getOffset always reads -1.
        index = i;
    }

    final int getExtra() {
        return extra;
    }

    final void setStyle(int i) {
        style = i;
    }

    @Override
    @Deprecated
    public final int getOffset() {
        return -1;
    }

    @Override
    @Deprecated
    public final void setLegacyPriority(int i) {
        style = i;
    }

    @Override
    public final boolean accept(NodeVisitor9 visitor9) {
        // Returns whether the visitor's result asks for the walk to continue.
        return isContinueAction(visitor9.visitTextSpan(this));
    }

    @Override
    @Deprecated
    public final int getLegacyPriority() {
        return style;
    }

    @Override
    public final int getNodeType() {
        return 11;
    }

    TextSpan2(DocumentNode2 ctx) {
        // The index comes from the context's next node id.
        this(ctx, ctx.nextNodeId());
    }

    private TextSpan2(DocumentNode2 ctx, int i) {
        super(ctx);
        index = i;
    }

    TextSpan2(DocumentNode2 ctx, int start, String content, int extra) {
        this(ctx, start, content, extra, 0);
    }

    TextSpan2(DocumentNode2 ctx, int start, String content, int extra0, int packedBits0) {
        super(ctx);
        this.index = start;
        text = content;
        extra = extra0;
        packedBits = packedBits0;
    }

    /**
     * The default style of 2 is also the default legacy priority.
     */
    private int style = 2;
    private int index;
    private int extra;
    private int packedBits;
    private String text = "";
}
