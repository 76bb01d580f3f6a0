/*
 * Builds a StoryProvider render item for a shape, choosing its kind from the node type. Bounds
 * come from the layout entity's packed page offset and size. An empty chart part of type 202 gets
 * a StateScopedVisitor, a placeholder shape gets a bare ElementFactory2, and all other nodes get a
 * NamedRef. Each visitor or NamedRef is registered with the given Position and then wrapped in a
 * StreamSupplier together with the section.
 */
package app.layout2;

import app.core.Casts;
import app.core.NamedRef;
import app.core.Position;
import app.core.RectOffset;
import app.core.Rectangle;
import app.core.Segment;
import app.core.StateScopedVisitor;

// Builds render items for shapes.
final class ShapeRenderFactory
{
    private static boolean isFloatingShape(ShapeRenderer8 renderer)
    {
        // True only when the node is of type 18, casts to ChartPart, reports isType202, and has no
        // content in itself or in any nested part.
        if (renderer.getNode() != null && renderer.getNode().getNodeType() == 18)
        {
            ChartPart part = Casts.tryCast(renderer.getNode(), ChartPart.class);
            if (part != null && part.isType202() && !hasNonEmptyContent(part))
                return true;
        }

        return false;
    }

    static Segment newDefaultParams()
    {
        return new Segment(1, null, 0);
    }

    private static RectOffset buildBounds(LayoutEntity node, StreamSettings section)
    {
        // The page offset packs two 32-bit values: the low half becomes the rectangle's first
        // coordinate and the high half its second, and all four values are divided by 1000.
        // Example: offset (2000L << 32) | 5000 with size 3000 by 1000 gives 5.0, 2.0, 3.0 and 1.0.
        long offset = node.getPageOffset();
        final int sheetToDeviceDivisor = 1000;
        float w = node.getWidth() / (float) sheetToDeviceDivisor;
        float h = node.getHeight() / (float) sheetToDeviceDivisor;
        final int hi32 = (int) (offset >> 32);
        final int lo32 = (int) (offset);
        Rectangle rect = new Rectangle(lo32 / (float) sheetToDeviceDivisor, hi32 / (float) sheetToDeviceDivisor, w, h);
        long timestamp = section.getTimestamp();
        return new RectOffset(rect, timestamp);
    }

    static RectOffset boundsOf(TextRunBase run, StreamSettings section)
    {
        return buildBounds(run.getTarget(), section);
    }

    static RectOffset boundsOfShape(TableCellBox cell, StreamSettings section)
    {
        // The cell's target must be a GroupLayer, or the cast throws.
        return buildBounds((GroupLayer) cell.getTarget(), section);
    }

    // Builds the render item for the specified shape.
    static StoryProvider buildRenderItem(ShapeRenderer8 renderer, Position position, StreamSettings section)
    {
        // Bounds are computed up front, but only the NamedRef and placeholder branches use them.
        RectOffset bounds = boundsOf(renderer, section);
        StoryProvider render;

        int nodeKind = renderer.getNode().getNodeType();
        if (nodeKind == 17 || nodeKind == 18)
        {
            if (isFloatingShape(renderer))
            {
                StateScopedVisitor imageData = new StateScopedVisitor();
                position.register(imageData);
                render = new StreamSupplier(section, imageData, renderer.getNodeName());
            }
            else
            {
                ShapeBase shape = (ShapeBase) renderer.getNode();
                // A placeholder returns at once, without registering anything with the position.
                if (shape.isPlaceholder())
                    return new ElementFactory2(1, bounds, 0);

                // The NamedRef code is 2 for shape type 0 and 0 otherwise. Here the node name goes
                // on the NamedRef and the supplier gets an empty name, the reverse of the floating
                // case.
                NamedRef textBox = new NamedRef(
                    shape.getShapeType() == 0
                        ? 2
                        : 0, bounds, renderer.getNodeName());
                position.register(textBox);
                render = new StreamSupplier(section, textBox, "");
            }
        }
        else if (nodeKind == 35)
        {
            // Node type 35 gets code 1, and any other node type gets code 0 below.
            NamedRef groupBox = new NamedRef(1, bounds, renderer.getNodeName());
            position.register(groupBox);
            render = new StreamSupplier(section, groupBox, "");
        }
        else
        {
            NamedRef otherBox = new NamedRef(0, bounds, renderer.getNodeName());
            position.register(otherBox);
            render = new StreamSupplier(section, otherBox, "");
        }

        return render;
    }

    private static boolean hasNonEmptyContent(ChartPart part)
    {
        // Checks the part itself, then each nested type-18 part from getChildNodes, for a fill, a
        // text body or children; the first hit counts as content.
        if (part.hasFill() || part.hasTextBody() || part.hasChildNodes())
            return true;

        // Check the nested parts too.
        for (ChartPart child : (NodeCollection<ChartPart>) part.getChildNodes(18, true))
            if (child.hasFill() || child.hasTextBody() || child.hasChildNodes())
                return true;

        return false;
    }
}
