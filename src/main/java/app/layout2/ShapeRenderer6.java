/*
 * Renders a shape node by working out how enclosing group shapes scale it and applying that to
 * canvases, child paths and effects. Scale pairs travel as a long packed by FloatPacker: X is read
 * from the low 32 bits with Float.intBitsToFloat((int)s), and Y with highFloat. computeScale walks
 * up nested GroupShape parents, and computeInverseScale takes its reciprocal. computeBaseScale,
 * which createCanvas calls, sets mHasScaleApplied. getScaledBounds reads that flag, so renderPass,
 * renderChildren and renderWithMask apply placeholder scaling only after a base scale was
 * computed. renderChildren and applyEffects push the resulting matrices into paths, clip effects
 * and the item list's current transform.
 */
package app.layout2;

import app.core.*;
import app.core.Color2;
import app.core.Document;
import app.core.Rectangle;
import app.core.StrokeStyle;

class ShapeRenderer6
{
    public ShapeRenderer6(AbstractShapeProperties node)
    {
        mNode = node;
    }

    /// <summary>
    /// Computes the scale of this shape to the top of a group root-level parent.
    /// </summary>
    static long computeScale(ShapeBase shape)
    {
        // A shape whose parent is not a GroupShape is unscaled and gets (1, 1).
        final GroupShape parent = Casts.<GroupShape>as(shape.getParentNode(), GroupShape.class);

        if (parent == null)
            return FloatPacker.pack(1.0f, 1.0f);

        float scaleX = parent.getCanvasSnapshot().getBounds().getScaleX();
        float scaleY = parent.getCanvasSnapshot().getBounds().getScaleY();

        // If there are nested groups, need to compute their scale and factor it into the final scale value.
        if (!parent.isTopLevel())
        {
            // Recurses until a top-level group is reached, multiplying each level's scale in. For
            // example, a parent at (2, 0.5) inside a group at (3, 4) gives (6, 2).
            long s = computeScale(parent);

            float parentScaleX = Float.intBitsToFloat((int)s);
            scaleX *= parentScaleX;

            float parentScaleY = FloatPacker.highFloat(s);
            scaleY *= parentScaleY;
        }

        return FloatPacker.pack(scaleX, scaleY);
    }

    /// <summary>
    /// Computes the scale inverse of this shape to the top of a group root-level parent.
    /// </summary>
    static long computeInverseScale(ShapeBase shape)
    {
        final long scale = computeScale(shape);

        float scaleX = Float.intBitsToFloat((int)scale);
        // A near-zero scale maps to 1 instead of being divided. For example, (4, 0) becomes (0.25,
        // 1).
        scaleX = !MathUtil.isNearZero(scaleX) ? 1.0F / scaleX : 1.0F;

        float scaleY = FloatPacker.highFloat(scale);
        scaleY = !MathUtil.isNearZero(scaleY) ? 1.0F / scaleY : 1.0F;

        return FloatPacker.pack(scaleX, scaleY);
    }

    private static FloatMatrix buildTransform(ShapeElement shapeElement)
    {
        // Outside a group, an identity matrix is returned, which getAdjustedBounds then hands back
        // unchanged.
        final GroupShape parent = (GroupShape)Casts.as(shapeElement.getLayout(), GroupShape.class);
        if (parent == null)
            return new FloatMatrix();

        final ShapeGeometry2 layoutBounds = parent.getCanvasSnapshot().getBounds();

        FloatMatrix mtx = new FloatMatrix();
        // The parent group's bounds scale is the base, and any outer transform is appended after
        // it.
        mtx.scale(layoutBounds.getScaleX(), layoutBounds.getScaleY(), MatrixOrder.PREPEND);

        // if parent is a group shape in group shape then we need to apply parent transform
        if (parent.getParentNode() != null && parent.getParentNode().getNodeType() == 17)
            mtx.concat(buildTransform(parent.getCanvasSnapshot()), MatrixOrder.APPEND);

        return mtx;
    }

    private long getScaledBounds(boolean isGroup)
    {
        // Bounds scaling is only needed for a placeholder whose base scale was applied.
        if (!mHasScaleApplied || !mNode.isPlaceholder())
            return FloatPacker.pack(1.0f, 1.0f);

        final ShapeBase parent = (ShapeBase)Casts.as(mNode.getLayout(), ShapeBase.class);
        if (parent == null)
            return FloatPacker.pack(1.0f, 1.0f);

        // The inverse group scale undoes the scale already multiplied into the base size by
        // computeBaseScale.
        final long shapeScale = computeInverseScale(mNode.getDocument());
        final float rotation = (float)mNode.getBounds().getTransform().getHours();

        // If the shape is rotated by a quarter turn and is a group being rendered as a mask, swap its width and height.
        if (isGroup && PageLayout.isQuarterTurn(rotation))
        {
            // The X and Y halves are swapped. For example, (0.5, 2) becomes (2, 0.5). Only
            // renderWithMask passes true for isGroup.
            return FloatPacker.pack(FloatPacker.highFloat(shapeScale), Float.intBitsToFloat((int)shapeScale));
        }

        return shapeScale;
    }

    private static FloatMatrix getAdjustedBounds(AbstractShapeProperties node)
    {
        final FloatMatrix mat = buildTransform(node);
        if (mat.isIdentity())
            return mat;

        final ShapeGeometry2 bounds = node.getBounds();

        final long scaledCenter = mat.mapPackedPoint(bounds.getAnchorOrCenter());
        // This is the offset between the transformed anchor-or-center and the original center,
        // plus the left/top position. For example, with both points at (10, 10), a scale of 2 and
        // left/top of (5, 5), the offset is 10 + 5 = 15 on each axis.
        float offX = Float.intBitsToFloat((int)scaledCenter) - Float.intBitsToFloat((int)bounds.getCenter());
        float offY = PackedPoint.getY(scaledCenter) - PackedPoint.getY(bounds.getCenter());

        offX += (float)bounds.getLeft();
        offY += (float)bounds.getTop();

        // Align the matrix so that scaling keeps the shape within its bounds and does not shift it in X/Y.
        mat.translate(-offX, -offY, MatrixOrder.APPEND);

        return mat;
    }

    private Options applyTransform(ScaledCanvas canvas, Options outline)
    {
        final GraphicsState3 transform = mTransform;
        // Without a transform, or at exactly zero opacity, the outline is returned without
        // shading.
        if (transform == null || transform.getOpacity() == 0.0)
            return outline;

        final ListContext source = canvas.getShape();

        // RED is kept as the color only when the transform has no fill gradient. Otherwise the
        // gradient is resolved against the canvas context's theme and color transform.
        Color2 fillColor = Color2.RED;

        if (transform.getFillGradient() != null)
            fillColor = transform.getFillGradient().getColor(source.getTheme(), source.getColorTransform());

        final Rectangle bounds = source.getBounds();
        final StrokeStyle fill = new StrokeStyle(fillColor, (float)transform.getOpacity());

        return ShadingApplier.applyShading(outline, fill, bounds);
    }
    
    protected final Options renderFill(CustomGeometry geometry, ScaledCanvas canvas)
    {
        final Options outline = ShapeBuilder6.build(geometry, canvas);

        return applyTransform(canvas, outline);
    }

    protected final FloatMatrix renderPass(TransformStack source, boolean isGroup)
    {
        // Always passes false, so the width/height swap in getScaledBounds never happens here,
        // whatever isGroup is.
        final long scaledBounds = getScaledBounds(false);
        final float scaleX = Float.intBitsToFloat((int)scaledBounds);
        final float scaleY = FloatPacker.highFloat(scaledBounds);

        return source.computeBounds(scaleX, scaleY, isGroup).getFirst();
    }

    protected final ScaledCanvas createCanvas(StatsHolder destination)
    {
        // Calling computeBaseScale here is what may set mHasScaleApplied for later passes.
        return createRenderContext(computeBaseScale(), destination, mNode.getFillFormat().getGuides());
    }

    protected final ScaledCanvas createRenderContext(long scale, StatsHolder destination, DoubleLookup packer)
    {
        // The context copies the node's bounds and anchor, and the average, maximum and minimum
        // from the destination, before the packed scale is unpacked into the canvas.
        final ListContext source = createContext(destination.getOwner());
        source.setBounds(mNode.getBounds().getBounds());
        source.setAverage(destination.getAverage());
        source.setAnchor(mNode.getBounds().getAnchorOrCenter());
        source.setMaximum(destination.getMaximum());
        source.setMinimum(destination.getMinimum());
        source.setInsideCanvas(mNode.getDocument().isInsideCanvas());

        return new ScaledCanvas(Float.intBitsToFloat((int)scale), FloatPacker.highFloat(scale), mNode.getGeometryFormat(), mNode.getFormatter(), source, packer);
    }
    
    private ListContext createContext(ElementContext4 context)
    {
        StyleSet style = mNode.getBody();
        // A node without a body still gets an empty StyleSet, so ListContext always has a style.
        if (style == null)
            style = new StyleSet();

        return new ListContext(mNode, context, style);
    }
    
    protected final LayoutSettings2 createPainter(AbstractShapeProperties node, long scale, StyleSnapshot shape, GraphicsState3 transform, ScaledCanvas source)
    {
        // A painter exists only for shapes with a custom border. Otherwise null is returned, which
        // createLayerPainter passes through.
        if (BorderUtil.hasCustomBorder(shape, mTransform))
            return ShapeMapper.fromTextBox(node, scale, shape, transform, CameraPresets.presetType(shape.getBoxModel().getFlags()), source);
        
        return null;
    }
    
    protected final LayoutSettings2 createLayerPainter(AbstractShapeProperties node, Options items, ScaledCanvas source)
    {
        // By default the size is whatever TransformAccumulator evaluates from the items.
        long sizeOffset = new TransformAccumulator().evaluate(items).getPacked();

        // If the first child is an enabled item list, the node extent is used as the size.
        boolean isTextTobBox = false;

        // The node-extent size applies only for object type 2 with a non-empty list.
        if (node.getObjectType() == 2)
        {
            final Options children = items;
            if (children.size() > 0)
            {
                final Options characterShape = (Options)Casts.as(children.get(0), Options.class);
                if (characterShape != null && characterShape.isEnabled())
                {
                    isTextTobBox = true;
                    sizeOffset = FloatPacker.pack((float) node.getBounds().getWidth(), (float) node.getBounds().getHeight());
                }
            }
        }

        final LayoutSettings2 textPainter = createPainter(node, sizeOffset, mShape, mTransform, source);

        // The flag can only be recorded when a painter was created.
        if (textPainter != null)
            textPainter.setFlag(isTextTobBox);

        return textPainter;
    }
    
    protected final void applyOutline(PathSegments path, TransformStack stack)
    {
        // isGroup is true here, so the outline matrix is computed for group bounds.
        FloatMatrix m = renderPass(stack, true);
        
        path.drawTo(m);
    }
    
    private void applyEffects(Template effect, TransformStack stack)
    {
        if (effect == null)
            return;

        FloatMatrix mat = null;
        // Effect kind 5 takes its matrix from the render pass. Every other kind uses the
        // group-derived matrix from getAdjustedBounds.
        switch ((int)effect.getValue())
        {
            case 5:
                mat = renderPass(stack, false);
                break;
            default:
                mat = getAdjustedBounds(mNode);
                break;
        }

        // An identity or null matrix means there is nothing to apply, which skips the casts below.
        if (FloatMatrix.isIdentityOrNull(mat))
            return;

        switch ((int)effect.getValue())
        {
            case 2:
                // Kinds 2, 3, 4 and 5 are cast to their concrete types here. Any other kind is
                // left unchanged.
                final PathShape primitive = (PathShape)effect;
                // Only a path of kind 4 takes the transform.
                if (primitive.getValue() == 4)
                    primitive.getMatrix().concat(mat, MatrixOrder.APPEND);
                break;
            case 4:
                final TransformableShape shape = (TransformableShape)effect;
                shape.getTransform().concat(mat, MatrixOrder.APPEND);
                break;
            case 3:
                final BoxElement box = (BoxElement)effect;

                if (MathUtil.isZeroAngle((float) mNode.getBounds().getTransform().getHours()) || MathUtil.approxEqual(180.0, mNode.getBounds().getTransform().getHours()))
                {
                    // For a rotation of 0 or 180 degrees the bounding box itself is transformed.
                    Rectangle old = box.getBounds();
                    Rectangle orig = mat.mapRect(old);
                    box.setBounds(orig);
                }
                else
                {
                    // Any other rotation is applied through the box transform.
                    box.getTransform().concat(mat, MatrixOrder.APPEND);
                }
                break;
            case 5:
                final TilingPattern textBoxBmp = (TilingPattern)effect;
                // Both the path and its stored center are transformed, so the two stay consistent.
                textBoxBmp.getPath().transform(mat);

                // Also transform the position.
                final long pt = textBoxBmp.getCenter();
                final long orig = mat.mapPackedPoint(pt);
                textBoxBmp.setCenter(orig);
                
                break;
        }
    }

    private void renderChild(PathElement box, TransformStack stack)
    {
        // The outline transform is applied before the clip effect, and both read the same stack.
        applyOutline(box.getPath(), stack);
        applyEffects(box.getClip(), stack);
    }
    
    /**
     * Hook for children that are not PathElements; it does nothing unless a subclass overrides it.
     */
    protected void renderOther(Document child, TransformStack stack)
    {
    }

    protected final void renderChildren(TransformStack stack, Options outline)
    {
        final long scaledBounds = getScaledBounds(false);
        final float scaleX = Float.intBitsToFloat((int)scaledBounds);
        final float scaleY = FloatPacker.highFloat(scaledBounds);

        // The bounds pair is computed once before the loop. The first matrix is not used here; the
        // second becomes the list's current transform after every child is handled.
        final SlotPair pair = stack.computeBounds(scaleX, scaleY, true);

        for (int i = 0; i < outline.size(); i++)
        {
            final Document shape = outline.get(i);
            // Null entries are skipped rather than passed to renderOther.
            if (shape == null)
                continue;

            final PathElement cast = (PathElement)Casts.as(shape, PathElement.class);
            if (cast != null)
                renderChild(cast, stack);
            else
                renderOther(shape, stack);
        }

        outline.setCurrent(pair.getSecond());
    }


    protected final void renderWithMask(TransformStack stack, Options outline, boolean hasShapeBoundsMask)
    {
        final long scaledBounds = getScaledBounds(true);
        final float scaleX = Float.intBitsToFloat((int)scaledBounds);
        final float scaleY = FloatPacker.highFloat(scaledBounds);

        // Save the current scale and offset; they are changed for the bounds computation and restored afterwards.
        final double hMult = stack.current().getScaleX();
        final double vMult = stack.current().getScaleY();
        final double hOffset = stack.current().getOffsetX();

        // Without a mask, offset X and both scales are reset. With a mask, both scales take the
        // vertical value. For example, with scales (2, 3) the bounds are computed at (3, 3) and
        // then restored to (2, 3).
        if (!hasShapeBoundsMask)
        {
            stack.current().setOffsetX(0.0D);
            stack.current().setScaleX(1.0D);
            stack.current().setScaleY(1.0D);
        }
        else
        {
            stack.current().setScaleX(vMult);
            stack.current().setScaleY(vMult);
        }

        final SlotPair pair = stack.computeBounds(scaleX, scaleY, true);

        if (!hasShapeBoundsMask)
        {
            // The offset is restored only on the path that changed it, while both scales are
            // always restored.
            stack.current().setOffsetX(hOffset);
        }

        stack.current().setScaleX(hMult);
        stack.current().setScaleY(vMult);

        // Store the computed transform in the item list.
        if (outline.getCurrent() == null)
            outline.setCurrent(pair.getFirst());
        else
            outline.getCurrent().concat(pair.getFirst(), MatrixOrder.PREPEND);
    }

    protected final long computeBaseScale()
    {
        final ShapeGeometry2 bounds = mNode.getBounds();

        final DmlShape shape = (DmlShape)Casts.as(mNode, DmlShape.class);
        // Only a visible top-level DmlShape whose shape properties type is not 2 and whose
        // document has a canvas snapshot takes its size from the raw rectangle.
        final boolean hasValidRootLevelShape = mNode.getDocument().isTopLevel()
                                            && shape != null && !mNode.isHidden()
                                            && shape.getShapeProperties().getType() != 2
                                            && mNode.getDocument().getCanvasSnapshot() != null;
        final double ptWidth = hasValidRootLevelShape ? CoordinateCodec.toPoints(mNode.getDocument().getRawRect().getWidth()) : bounds.getWidth();
        final double ptHeight = hasValidRootLevelShape ? CoordinateCodec.toPoints(mNode.getDocument().getRawRect().getHeight()) : bounds.getHeight();

        final long scale = computeScale(mNode.getDocument());
        float mScaleX = Float.intBitsToFloat((int)scale);
        float mScaleY = FloatPacker.highFloat(scale);

        // Check if we are rendering a placeholder shape whose group scale is not 1.
        // In this case we adjust the render bounds.
        if (!MathUtil.isNearlyEqual(mScaleX, 1.0f) || !MathUtil.isNearlyEqual(mScaleY, 1.0f))
            if (mNode.isPlaceholder())
        {
            // Once set, the flag stays set for this renderer; nothing in this class clears it.
            mHasScaleApplied = true;
            return FloatPacker.pack((float)(ptWidth * mScaleX), (float)(ptHeight * mScaleY));
        }

        return FloatPacker.pack((float)ptWidth, (float)ptHeight);
    }
    
    /// <summary>
    /// Indicates whether the base scale of the shape was multiplied by its group scale.
    /// Bounds scaling is only applied when this is set.
    /// </summary>
    private boolean mHasScaleApplied;
    
    protected StyleSnapshot mShape;
    /**
     * applyTransform treats a null value as nothing to shade. createPainter also passes it to
     * BorderUtil.hasCustomBorder.
     */
    protected GraphicsState3 mTransform;
    private AbstractShapeProperties mNode;
}
