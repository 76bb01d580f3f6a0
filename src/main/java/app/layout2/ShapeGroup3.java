/*
 * Group shape node that keeps a style body, chart-style properties, optional graphics effects, an
 * alpha and a shape type fixed at construction. Deep cloning gives the copy its own effects
 * object. isWithinCanvas climbs the group nesting to learn whether a canvas encloses a group.
 */
package app.layout2;

class ShapeGroup3 extends ContainerPart implements ContentProvider
{
    private StyleSet outline;
    private ChartProperties placement;
    private GraphicsState4 effects;
    private int alpha;
    private int shapeType;

    @Override
    public final StyleSet getBody()
    {
        return outline;
    }

    final int getAlpha3()
    {
        return alpha;
    }

    @Override
    final ShapeElement cloneDeep(boolean cloneAllChildren, PairVisitor clones)
    {
        // The base class copies the node tree, then effects is replaced by the result of
        // effects.copy() so the clone does not keep the original's reference; a null effects stays
        // null in the copy.
        ShapeGroup3 copy = (ShapeGroup3)super.cloneDeep(cloneAllChildren, clones);
        if (effects != null)
        {
            copy.effects = effects.copy();
        }

        return copy;
    }

    @Override
    public final ChartProperties getStyle()
    {
        return placement;
    }

    @Override
    public final void setBody(StyleSet body)
    {
        outline = body;
    }

    final void setAlpha(int alpha)
    {
        this.alpha = alpha;
    }

    @Override
    final int getObjectType()
    {
        return shapeType;
    }

    final void setEffects(GraphicsState4 effects)
    {
        this.effects = effects;
    }

    // Walks up through enclosing group shapes until a canvas (type 5) or another kind of parent is reached.
    final boolean isWithinCanvas(ShapeGroup3 g)
    {
        ShapeElement parent;
        // The loop goes on only while the layout parent has node type 17, which is cast to
        // GroupShape; each step moves g up to the snapshot parent, which by then must be a group
        // of type 3.
        for (; g.getLayout() != null && g.getLayout().getNodeType() == 17; g = (ShapeGroup3)parent)
        {
            parent = ((GroupShape)g.getLayout()).getCanvasSnapshot();
            if (parent == null)
            {
                return false;
            }

            if (parent.getObjectType() == 5)
            {
                return true;
            }

            // A parent of any type other than 5 or 3 ends the search with false, as does a null
            // snapshot.
            if (parent.getObjectType() != 3)
            {
                break;
            }
        }

        return false;
    }

    final GraphicsState4 getEffects()
    {
        return effects;
    }

    @Override
    public final void setStyle(ChartProperties style)
    {
        placement = style;
    }

    ShapeGroup3(int type)
    {
        // Alpha starts at 255, and only the types 3, 4, 9 and 12 are accepted; any other value
        // throws before shapeType is set.
        alpha = 255;
        if (type != 3 && type != 9 && type != 4 && type != 12)
        {
            throw new IllegalArgumentException("Unexpected group shape type.");
        }
        else
        {
            shapeType = type;
        }
    }
}
