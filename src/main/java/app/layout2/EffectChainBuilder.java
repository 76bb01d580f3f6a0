package app.layout2;

import app.core.DrawCommand2;
import app.core.FloatMatrix;
import app.core.Options;
import app.core.Rectangle;
import app.core.TransformAccumulator;

/**
 * Applies a DrawingML effect list (a StyleCollection2, one LayoutKey per effect kind) to drawn
 * content. Each effect becomes the ImageRenderer2 of its kind, and the content passes through them
 * in rank order: soft edges and blur replace the content with their filtered rendering, while the
 * outer shadow, glow, inner shadow layers and reflection are drawn beneath the content.
 */
final class EffectChainBuilder {
    /** The context level the text effects use (TextEffectApplier builds its reflection with it). */
    private static final int TEXT_LEVEL = 3;

    private EffectChainBuilder() {
    }

    /**
     * The content of a DrawingML shape with its 3-D scene (when a painter is given) and its effect
     * list applied. A null or empty effect list leaves the content as the 3-D pass gives it.
     */
    static DrawCommand2 applyWithShape(StyleCollection2 effects, DrawCommand2 content, ElementContext4 owner,
            LayoutSettings2 scene3d, int level, double[] effectExtent) {
        Options options = asOptions(content);
        if (scene3d != null) {
            options = applyScene3d(scene3d, options);
        }
        return applyEffects(effects, options, owner, scene3d, level, false);
    }

    /** The effect list of a group shape applied to the group's drawing (its children together). */
    static DrawCommand2 build(StyleCollection2 effects, DrawCommand2 group, ElementContext4 owner, StyleSnapshot ownerInfo) {
        return applyEffects(effects, asOptions(group), owner, null, 0, false);
    }

    /** The text effects of a run applied to one glyph's drawing. */
    static DrawCommand2 apply(StyleCollection2 effects, DrawCommand2 commands, ElementContext4 owner) {
        return applyEffects(effects, asOptions(commands), owner, null, TEXT_LEVEL, false);
    }

    /**
     * Runs the chain. The context's state is the bounds of the content before any effect, so
     * effects that place themselves against the shape (the reflection below its bottom edge) use
     * the undecorated shape. finished is the context's isDone: the renderers then size their output
     * from the content bounds (ImageRenderer2).
     */
    static Options applyEffects(StyleCollection2 effects, Options content, ElementContext4 owner, LayoutSettings2 settings,
            int level, boolean finished) {
        if (effects == null || effects.getCount() == 0 || content == null) {
            return content;
        }
        Rectangle bounds = new TransformAccumulator().evaluate(content);
        LayoutContext3 context = new LayoutContext3(owner, bounds, 1, settings, level, finished);
        Options result = content;
        Options under = new Options();
        // Ranks run from 0 to 7, one effect of each kind at most (LayoutKey.getRank).
        for (int rank = 0; rank <= 7; rank++) {
            LayoutKey effect = effects.getStyleAt(rank);
            if (effect == null) {
                continue;
            }
            if (effect instanceof NumericLength) {
                result = new ImageRenderer((NumericLength) effect, context).apply(result);
            } else if (effect instanceof FillState) {
                result = new ImageResizer((FillState) effect, context).apply(result);
            } else {
                ImageRenderer2 layer = createLayer(effect, context);
                if (layer != null) {
                    Options drawn = layer.apply(result);
                    if (drawn != null) {
                        under.add(drawn);
                    }
                }
            }
        }
        if (under.size() == 0) {
            return result;
        }
        Options composed = new Options();
        composed.add(under);
        composed.add(result);
        return composed;
    }

    /**
     * The renderer of an effect drawn beneath the content, or null for a kind that draws nothing
     * over Options content here.
     */
    private static ImageRenderer2 createLayer(LayoutKey effect, LayoutContext3 context) {
        if (effect instanceof ScaledCurveShape) {
            return new ShadowPainter((ScaledCurveShape) effect, context);
        }
        if (effect instanceof BorderSpec) {
            return new OwnedLayer((BorderSpec) effect, context);
        }
        if (effect instanceof BorderStyleState) {
            return new GradientPaintFactory((BorderStyleState) effect, context);
        }
        if (effect instanceof PageLayoutSettings) {
            return new ReflectionEffect((PageLayoutSettings) effect, context);
        }
        return null;
    }

    /**
     * The 3-D scene: the painter's node (ElementFactory3, by its shape kind) takes the content in
     * untransformed space, and the content's matrix is put back on the result's holder, as
     * CellWriter2.applyShapeEffect does for VML extrusions.
     */
    private static Options applyScene3d(LayoutSettings2 scene3d, Options content) {
        TextRenderNode node = ElementFactory3.create(scene3d, scene3d.getShapeKind());
        FloatMatrix matrix = content.getMatrix() == null ? null : content.getMatrix().copy();
        content.setMatrix((FloatMatrix) null);
        Options attached = node.attachNodeDefault(content);
        Options holder = new Options();
        holder.setMatrix(matrix);
        holder.add(attached);
        return holder;
    }

    private static Options asOptions(DrawCommand2 content) {
        if (content == null || content instanceof Options) {
            return (Options) content;
        }
        Options options = new Options();
        options.add(content);
        return options;
    }
}
