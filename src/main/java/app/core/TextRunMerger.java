/*
 * Visits a content tree and builds a copy in which adjacent compatible text runs are joined into
 * one. Pages, segments and non-empty option nodes become frames on a stack, each copied and nested
 * under the frame below it. Other visited nodes are cloned as children of the top frame. A text
 * run is held in lastRun so the next run can merge into it. It is added to the top frame when any
 * other node, frame start or frame end arrives. The first frame pushed becomes the returned root.
 */
package app.core;

public final class TextRunMerger extends ContentVisitor {
    /**
     * Open frames with the innermost on top, and every leaf, run and nested frame is added to the
     * top one.
     */
    private ReverseStack<DrawCommand2> frames;
    private DrawCommand2 root;
    /**
     * Buffered text run not yet added to any frame, or null when nothing is pending.
     */
    private TextShape lastRun;
    /**
     * Scratch arrays that sameMatrix reuses for the six decomposed matrix components.
     */
    private float[] matrixA;
    private float[] matrixB;
    private boolean mergeSpans;

    private TextRunMerger(boolean mergeSpans) {
        this.frames = new ReverseStack<>();
        this.matrixA = new float[6];
        this.matrixB = new float[6];
        this.mergeSpans = mergeSpans;
    }

    /**
     * A node counts as empty when it has no children. It also counts as empty when it is not
     * enabled and has no public key, no clip, no non-identity current matrix and no strict flag.
     * beginOptions and endOptions apply the same test, which keeps pushes and pops paired.
     */
    private static boolean isEmptyNode(Options node) {
        if (node.getChildCount() == 0) {
            return true;
        } else if (node.isEnabled()) {
            return false;
        } else {
            boolean hasCurrent = node.getCurrent() != null && !node.getCurrent().isIdentity();
            return node.getPublicKey() == null
                    && node.getClip() == null
                    && !hasCurrent
                    && !node.isStrict();
        }
    }

    private void pushLeaf(Document node) {
        // Flushing the pending run first keeps child order equal to visit order.
        this.setPendingRun(null);
        Document leaf = node.cloneNode();
        this.peekFrame().addChild(leaf);
    }

    private void pushFrame(DrawCommand2 node) {
        this.setPendingRun(null);
        DrawCommand2 cloned = (DrawCommand2) node.copyState();
        if (this.root == null) {
            this.root = cloned;
        }

        if (this.frames.size() > 0) {
            this.peekFrame().addChild(cloned);
        }

        this.frames.push(cloned);
    }

    private static boolean sameStyle(TextShape current, TextShape next) {
        // True only when the shaped flag, the font reference, the color and the outline width
        // (within tolerance) all match.
        return current.isShaped() != next.isShaped()
                        || current.getFont() != next.getFont()
                        || !Color2.areEqual(current.getColor(), next.getColor())
                        || !MathUtil.approxEquals(current.getOutlineWidth(), next.getOutlineWidth())
                ? false
                : true;
    }

    /**
     * Adds the previously buffered run to the top frame, then buffers the given one, so passing
     * null only flushes.
     */
    private void setPendingRun(TextShape run) {
        if (this.lastRun != null) {
            this.peekFrame().addChild(this.lastRun);
        }

        this.lastRun = run;
    }

    /**
     * Layout and public key are compared by reference, and matrices through sameMatrix.
     */
    private boolean canMergeRuns(TextShape prev, TextShape next) {
        return sameStyle(prev, next)
                && prev.getLayout() == next.getLayout()
                && prev.getPublicKey() == next.getPublicKey()
                && sameMatrix(prev.getCurrent(), next.getCurrent());
    }

    private static boolean hasDoubleSpace(TextShape run) {
        return StringUtils2.contains(run.getText(), "  ", SequenceConstants.DEFAULT_COMPARISON);
    }

    // The low 32 bits of a packed position hold the x coordinate as float bits.
    private static boolean sameBaseline(TextShape first, TextShape second) {
        double leftX;
        float rightX;
        // When shaped, the second run's end must meet the first run's x. Otherwise the first run's
        // x plus its spacing must meet the second's x. Example: first at x 10 with spacing 5 meets
        // a second at x 15.005, within the 0.01 tolerance.
        if (first.isShaped()) {
            leftX = Float.intBitsToFloat((int) first.getPosition());
            rightX = Float.intBitsToFloat((int) second.getPosition())
                    + Float.intBitsToFloat((int) second.getSpacing());
        } else {
            leftX = Float.intBitsToFloat((int) first.getPosition())
                    + Float.intBitsToFloat((int) first.getSpacing());
            rightX = Float.intBitsToFloat((int) second.getPosition());
        }

        boolean sameX = MathUtil.withinTolerance(leftX, rightX, 0.01D);
        boolean sameY =
                MathUtil.withinTolerance(
                        PackedPoint.getY(first.getPosition()),
                        PackedPoint.getY(second.getPosition()),
                        0.01D);
        return sameX && sameY;
    }

    private boolean shouldMerge(TextShape first, TextShape second) {
        if (first.isLocked() || second.isLocked()) {
            return false;
        } else if (first instanceof ContainerNode || second instanceof ContainerNode) {
            return false;
        } else {
            boolean sameStyle = canMergeRuns(first, second) && sameBaseline(first, second);
            // With mergeSpans on, both runs must also agree on whether they contain a double
            // space.
            if (sameStyle && this.mergeSpans) {
                sameStyle = hasDoubleSpace(first) == hasDoubleSpace(second);
            }

            return sameStyle;
        }
    }

    /**
     * Returns null when the visit pushes no frame.
     */
    public static DrawCommand2 extractRoot(Document document, boolean mergeSpans) {
        TextRunMerger merger = new TextRunMerger(mergeSpans);
        document.accept(merger);
        return merger.root;
    }

    private static TextShape mergeRuns(TextShape first, TextShape second) {
        StringBuilder builder = new StringBuilder();
        StringBuilders.appendIfNotNull(builder, first.getText());
        StringBuilders.appendIfNotNull(builder, second.getText());
        String mergedText = builder.toString();
        // A shaped merge takes the second run's position, matching the order that sameBaseline
        // checks.
        long position = first.isShaped() ? second.getPosition() : first.getPosition();
        // The low halves of the spacings are added as floats and the first run's high half is
        // kept, so spacings 5 and 7 give 12.
        long spacing =
                FloatPacker.pack(
                        Float.intBitsToFloat((int) first.getSpacing())
                                + Float.intBitsToFloat((int) second.getSpacing()),
                        FloatPacker.highFloat(first.getSpacing()));
        TextShape mergedRun =
                new TextShape(
                        first.getFont(),
                        first.getColor(),
                        first.getOutlineColor(),
                        position,
                        mergedText,
                        spacing,
                        first.getOutlineWidth(),
                        first.isShaped());
        // Transform and current matrix come from the first run only, since canMergeRuns already
        // required them to match the second's.
        mergedRun.setTransform(
                first.getPublicKey() == null ? null : first.getPublicKey().duplicate());
        mergedRun.setCurrent(
                first.getCurrent() == null ? null : first.getCurrent().copy());
        return mergedRun;
    }

    private boolean sameMatrix(FloatMatrix left, FloatMatrix right) {
        // Two absent or identity matrices match, while a single absent matrix or either singular
        // one does not.
        if (FloatMatrix.isIdentityOrNull(left)
                && FloatMatrix.isIdentityOrNull(right)) {
            return true;
        } else if (left == null || right == null) {
            return false;
        } else if (!MathUtil.isZero(left.determinant())
                && !MathUtil.isZero(right.determinant())) {
            // Components 0, 1, 2 and 5 must agree and component 3 must be negligible in both,
            // while component 4 is not compared.
            left.decompose(this.matrixA);
            right.decompose(this.matrixB);
            boolean reflectX = MathUtil.approxEquals(this.matrixA[0], this.matrixB[0]);
            boolean reflectY = MathUtil.approxEquals(this.matrixA[1], this.matrixB[1]);
            boolean sameRotation =
                    MathUtil.approxEquals(this.matrixA[2], this.matrixB[2]);
            boolean sameSkew =
                    MathUtil.isNegligible(this.matrixA[3])
                            && MathUtil.isNegligible(this.matrixB[3]);
            boolean sameTranslationY =
                    MathUtil.approxEquals(this.matrixA[5], this.matrixB[5]);
            return reflectX
                        && reflectY
                        && sameRotation
                        && sameSkew
                        && sameTranslationY
                    ? true
                    : false;
        } else {
            return false;
        }
    }

    private DrawCommand2 peekFrame() {
        return this.frames.peek();
    }

    private void popFrame() {
        // The pending run is flushed before the emptiness check, so a frame holding only that run
        // is kept.
        this.setPendingRun(null);
        // A frame that ended up empty is removed from its parent.
        if (this.peekFrame().getChildCount() == 0 && this.peekFrame().parent() != null) {
            this.peekFrame().parent().removeAt(this.peekFrame().parent().indexOf(this.peekFrame()));
        }

        this.frames.pop();
    }

    @Override
    public final void visitStyledTextRun(StyledTextRun shape) {
        this.pushLeaf(shape);
    }

    @Override
    public final void visitAnimatedShape(AnimatedShape path) {
        this.pushLeaf(path);
    }

    @Override
    public final void beginOptions(Options node) {
        if (!isEmptyNode(node)) {
            this.pushFrame(node);
        }
    }

    @Override
    public final void visitFontNameKey(FontNameKey node) {
        this.pushLeaf(node);
    }

    @Override
    public final void visitPageEnd(PageInfo2 page) {
        // Page ends and segment ends close the frame opened by the matching start.
        this.popFrame();
    }

    @Override
    public final void visitBefore(Segment node) {
        this.pushFrame(node);
    }

    @Override
    public final void endOptions(Options node) {
        if (!isEmptyNode(node)) {
            this.popFrame();
        }
    }

    @Override
    public final void visitRenderItem(RenderItem node) {
        this.pushLeaf(node);
    }

    @Override
    public final void visitSymbolText(SymbolText node) {
        this.pushLeaf(node);
    }

    @Override
    public final void visitStyledText(StyledText shape) {
        this.pushLeaf(shape);
    }

    @Override
    public final void visitAfter(Segment node) {
        this.popFrame();
    }

    @Override
    public final void visitPathElement(PathElement path) {
        this.pushLeaf(path);
    }

    @Override
    public final void visitTaggedValue(TaggedValue shape) {
        this.pushLeaf(shape);
    }

    @Override
    public final void visitPageStart(PageInfo2 page) {
        this.pushFrame(page);
    }

    @Override
    public final void visitStreamObject(PdfStreamObject shape) {
        this.pushLeaf(shape);
    }

    @Override
    public final void visitTextShape(TextShape run) {
        // Merging replaces lastRun with a new run built from both, and neither input run is
        // changed.
        if (this.lastRun != null && this.shouldMerge(this.lastRun, run)) {
            this.lastRun = mergeRuns(this.lastRun, run);
        } else {
            // Otherwise the previous run is flushed and this run's cloneNode result is buffered.
            this.setPendingRun((TextShape) run.cloneNode());
        }
    }
}
