/*
 * Walks a document once, pushing the transform matrices of nested option groups down onto their
 * content and carrying path outlines from group to group. Two parallel stacks hold the accumulated
 * matrix and the outline in force. Each beginOptions pushes one entry on each stack and endOptions
 * pops both; the constructor seeds identity and null for the root. Path elements, text shapes and
 * stream objects receive the accumulated matrix when they are visited. A group holding a stream
 * object under a skewed matrix keeps its matrix on the node, and its children restart at identity.
 */
package app.core;

public final class ClipStateVisitor extends ContentVisitor {
    private ReverseStack<FloatMatrix> matrices = new ReverseStack<>();
    private ReverseStack<PathSegments> paths = new ReverseStack<>();
    /**
     * Records the groups entered through enterNode, so endOptions can tell the two kinds of group
     * apart.
     */
    private UniqueSet<Options> nodes = new UniqueSet<>();
    private ConstantNode scaler = new ConstantNode(1000F);

    /**
     * When set, path geometry is transformed in place and its matrix cleared; otherwise the
     * composed matrix is only stored on the element.
     */
    private boolean applyTransform;
    /**
     * When set, each group gets a combined outline copy through setTransform; when clear, each
     * group's own outline is transformed in place.
     */
    private boolean keepPaths;

    private ClipStateVisitor(boolean applyTransform, boolean keepPaths) {
        matrices.push(new FloatMatrix());
        paths.push(null);
        this.applyTransform = applyTransform;
        this.keepPaths = keepPaths;
    }


    private void removeNode(Options node) {
        nodes.remove(node);
        popState();
    }

    private void enterNode(Options node) {
        nodes.add(node);
        pushTransform(node.getCurrent());
        // The node now carries the full accumulated matrix, including its own.
        node.setCurrent(this.currentMatrix());
        if ((! keepPaths)) {
            transformPath(node.getPublicKey());
        } else {
            PathSegments ns;
            // With identity there is nothing to undo. With a zero determinant the matrix has no
            // inverse, so the node gets no outline. Otherwise the combined outline is mapped back
            // through the inverse into the node's own space.
            if (this.currentMatrix().isIdentity()) {
                ns = this.copyAndTransform(node.getPublicKey());
                node.setTransform(ns);
            } else if (MathUtil.isZero(this.currentMatrix().determinant())) {
                node.setTransform((PathSegments) null);
            } else {
                ns = this.copyAndTransform(node.getPublicKey());
                if (ns != null)
                    ns.drawTo(this.currentMatrix().invert());

                node.setTransform(ns);
            }

        }

        // Drops the matrix pushed above and restarts the children at identity with no outline.
        // This still leaves exactly one matrix and one path pushed, which endOptions pops.
        popMatrix();
        paths.push(null);
        matrices.push(new FloatMatrix());
    }

    /**
     * Pushes the top matrix composed with matrix; a null or identity matrix pushes an unchanged
     * copy, so every call adds exactly one entry.
     */
    private void pushTransform(FloatMatrix matrix) {
        FloatMatrix newMatrix = this.currentMatrix().copy();
        if (!FloatMatrix.isIdentityOrNull(matrix))
            newMatrix.concat(matrix, 0);

        matrices.push(newMatrix);
    }

    private void enterNodeSimple(Options node) {
        this.pushTransform(node.getCurrent());
        PathSegments segments = null;
        // The node's own matrix now lives on the stack, so it is cleared on the node.
        node.setCurrent(null);
        if (keepPaths) {
            PathSegments segments1 = this.copyAndTransform(node.getPublicKey());
            // A non-null outline stays on the node when its subtree holds non-group content, and
            // the children then see no outline. Otherwise the outline is pushed so that nested
            // groups combine with it.
            if (segments1 != null && !ClipStateVisitor.allNodesAreOptions(node)) {
                node.setTransform(segments1);
            } else {
                node.setTransform((PathSegments) null);
                segments = segments1;
            }
        } else {
            transformPath(node.getPublicKey());
        }
        paths.push(segments);
    }

    /**
     * Mutates input in place; a null input is ignored.
     */
    private void transformPath(PathSegments input) {
        if (input == null)
            return;
        input.drawTo(this.currentMatrix());
    }

    private PathSegments copyPath(PathSegments segments) {
        if (segments == null)
            return null;
        PathSegments copy = segments.copy();
        this.transformPath(copy);
        return copy;
    }

    /**
     * Combines the outline in force with this node's outline mapped by the current matrix. Both
     * null gives null, one null gives a copy of the other, and both present go through
     * scaler.combine.
     */
    private PathSegments copyAndTransform(PathSegments newSegments) {
        PathSegments copy = this.copyPath(newSegments);
        if (copy == null) {
            if (this.currentPath() == null)
                return null;
            return this.currentPath().copy();
        } else if (this.currentPath() == null) {
            return copy;
        } else {
            return scaler.combine(this.currentPath(), copy);
        }
    }

    /**
     * True when every child is an Options group or a DrawCommand2 whose own children pass this
     * test; any other child gives false. Options children are not searched.
     */
    private static boolean allNodesAreOptions(DrawCommand2 root) {
        for (int i = 0; i < root.size(); i++) {
            if (!(root.get(i) instanceof Options)) {
                DrawCommand2 gn = Casts.castTo(root.get(i), DrawCommand2.class);
                if (gn == null)
                    return false;
                if (!allNodesAreOptions(gn)) {
                    return false;
                }
            }
        }
        return true;
    }

    public static void install(Document document, boolean applyTransform, boolean keepPaths) {
        document.accept(new ClipStateVisitor(applyTransform, keepPaths));
    }

    /**
     * Looks for a stream object in the group or its non-Options subgroups while the current matrix
     * has skew. The matrix tested is the one in force before the group's own transform is pushed.
     */
    private boolean containsStreamWithSkew(DrawCommand2 group) {
        for (int i = 0; i < group.size(); i++) {
            if ((group.get(i) instanceof PdfStreamObject)
                    && this.currentMatrix().hasSkew()) {
                return true;
            }
            if (!(group.get(i) instanceof Options)) {
                DrawCommand2 gn = Casts.castTo(group.get(i), DrawCommand2.class);
                if (gn != null)
                    if (containsStreamWithSkew(gn))
                        return true;
            }
        }
        return false;
    }

    private PathSegments currentPath() {
        return paths.peek();
    }

    private FloatMatrix currentMatrix() {
        return matrices.peek();
    }

    private void popState() {
        matrices.pop();
        paths.pop();
    }

    private void popMatrix() {
        matrices.pop();
    }

    @Override
    public final void beginOptions(Options node) {
        if (containsStreamWithSkew(node)) {
            this.enterNode(node);
        } else {
            this.enterNodeSimple(node);
        }
    }

    @Override
    public final void endOptions(Options node) {
        // Both branches pop one matrix and one path, which matches either enter method.
        if (nodes.contains(node))
            this.removeNode(node);
        else
            this.popState();
    }

    @Override
    public final void visitPathElement(PathElement element) {
        // Composes the element's own matrix only for this visit; popMatrix restores the stack
        // afterwards.
        pushTransform(element.getMatrix());

        if (applyTransform) {
            // applyTransform moves the element's one outline (PathElement.applyTransform).
            element.applyTransform(this.currentMatrix());
            element.setMatrix(null);
        } else {
            // An identity result is stored as null.
            element.setMatrix(!this.currentMatrix().isIdentity() ? this.currentMatrix() : null);
        }
        popMatrix();
    }

    @Override
    public final void visitStreamObject(PdfStreamObject stream) {
        // Groups holding a stream under skew at entry go through enterNode, which restarts their
        // children at identity, so those streams still reach the mapping below.
        if (currentMatrix().hasSkew()) {
            return;
        }
        // The reference rectangle, mapped through the accumulated matrix, is stored as packed
        // location and size in the object number and generation.
        Rectangle rect = this.currentMatrix().mapRect(stream.getReference());
        stream.setObjectNumber(rect.getLocation());
        stream.setGeneration(rect.getSize());
    }

    @Override
    public final void visitTextShape(TextShape text) {
        pushTransform(text.getCurrent());
        // Bakes the accumulated matrix into the text shape.
        text.setCurrent(this.currentMatrix());
        popMatrix();
    }
}
