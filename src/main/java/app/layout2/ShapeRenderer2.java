/*
 * Renders a group shape as a tree of draw commands. createView pushes the drawing's layout info on
 * the stats stack, and buildGroup makes a root command with a fresh matrix, may add a text path,
 * adds one entry per child and wraps the group in effects. The pop in finally keeps the stack
 * balanced even when building throws.
 */
package app.layout2;

import app.core.CoordinateCodec;
import app.core.Document;
import app.core.DrawCommand2;
import app.core.FloatMatrix;
import app.core.Options;
import app.core.PathElement;
import app.core.Rectangle;

class ShapeRenderer2 implements ViewProvider {
    private ShapeBase shape;
    private ContainerPart drawing;

    ShapeRenderer2(ShapeBase shape) {
        this.shape = shape;
        this.drawing = (ContainerPart) shape.getCanvasSnapshot();
    }

    /**
     * Acts only on object type 10, and adds a path unless the settings type is 6 and no style
     * exists. Bounds come from the drawing's layout when the parent node type is 18, otherwise
     * from the shape's coordinates. The clip is set only for settings types other than 6, and the
     * state only when a style exists.
     */
    private void appendTextShape(StatsHolder stats, DrawCommand2 drawing) {
        if (this.drawing.getObjectType() != 10) {
            return;
        }
        LayoutBox3 text = this.drawing.getSettings();
        ChartProperties style = this.drawing instanceof CanvasStateHolder ? ((CanvasStateHolder) this.drawing).getStyle() : null;
        if (text.getType() != 6 || style != null) {
            Rectangle bounds;
            if (this.shape.getParentNode().getNodeType() == 18) {
                bounds = this.drawing.getLayoutInfo().getBounds();
            } else {
                bounds = CoordinateCodec.toRectangle(this.shape.getCoordinates());
            }
            ListContext context = new ListContext(this.drawing, stats.getOwner(), new StyleSet());
            context.setBounds(bounds);
            context.setAverage(stats.getAverage());
            context.setMaximum(stats.getMaximum());
            context.setMinimum(stats.getMinimum());
            PathElement line = PathElement.fromBounds(bounds);
            line.setClip(text.getType() != 6 ? text.defaultStyle(context) : null);
            line.setState(style != null ? style.createLayout(context, false) : null);
            drawing.add(line);
        }
    }

    private static DrawCommand2 createRootCommand() {
        Options result = new Options();
        result.setCurrent(new FloatMatrix());
        return result;
    }

    @Override
    public Document createView(StatsHolder stats) {
        stats.getStats().push(this.drawing.getLayoutInfo());
        try {
            return buildGroup(stats);
        } finally {
            stats.getStats().pop();
        }
    }

    protected final DrawCommand2 buildGroup(StatsHolder context) {
        DrawCommand2 group = createRootCommand();
        appendTextShape(context, group);
        // A hidden child still adds an empty Options entry, so the group keeps one entry per child
        // in child order; only visible children are built and recorded in the renderer's shape
        // map.
        for (ShapeBase shape : this.shape.getChildren()) {
            if (!shape.getAttributes().isHidden()) {
                Document view = ObjectFactory.create(shape).createView(context);
                group.add(view);
                context.getOwner().getRenderer().getShapeMap().put(shape, view);
            } else {
                group.add(new Options());
            }
        }
        // The finished group passes through EffectChainBuilder with the drawing's format, and that
        // result is what createView returns.
        return EffectChainBuilder.build(this.drawing.getFormat(), group, context.getOwner(), this.drawing.getOwnerInfo());
    }

    protected final ShapeBase getShape() {
        return this.shape;
    }

    protected final ContainerPart getDrawing() {
        return this.drawing;
    }
}
