/*
 * Rebuilds the children of an item list by visiting its path elements with a slot cache chosen
 * from the target type. For each path element, checkPath records the path's size, and checkColor
 * and checkSegment pass the element's index to the cache. After the visit the cache's collected
 * slots replace the list's children. An unsupported target type, or an exception during the visit,
 * leaves the list's children as they were.
 */
package app.layout2;

import app.core.*;

/**
 * Scans a document tree and extracts shape data from it.
 */
final class ShapeTreeVisitor extends ContentVisitor implements ValueChecker
{
    ShapeTreeVisitor(EventHandler errorHandler)
    {
        mErrorHandler = errorHandler;
    }

    private static MultiSlotCache createShapeHandler(int targetType)
    {
        // Unlisted target types give null, which buildShape treats as nothing to rebuild.
        switch (targetType)
        {
            case 16:
                return new KeywordTable();
            case 22:
                return new RowCellCollector();
            case 65:
                return new TableDefaults();
            case 84:
                return new NumberingStyleSetup();
            case 53:
            case 54:
                return new ItemCollector2();
            case 97:
            case 98:
                return new DefaultSpacingTable();
            case 107:
            case 108:
                return new TrackedChangeHandler2();
            case 102:
            case 103:
            case 104:
            case 105:
                return new TransformBuilder();
            default:
                return null;
        }
    }

    final Options buildShape(Options shape, int targetType)
    {
        // The handler is replaced on each call, while mIndex and mPathType keep their values from
        // earlier calls.
        mDrawer = createShapeHandler(targetType);

        if (mDrawer == null)
            return shape;

        try
        {
            shape.accept(this);
        }
        catch (Exception ex)
        {
            // The failure is reported only when a handler was supplied. The children are left
            // unchanged, since they are replaced only after a visit without an exception.
            if (mErrorHandler != null)
                mErrorHandler.handle(new FormatMapper(16777216, 4, "Unsupported shape structure encountered."));

            return shape;
        }

        shape.setChildren(new java.util.ArrayList<>(mDrawer.collectSlots()));

        return shape;
    }


    @Override
    public final boolean checkPath(Path2 container)
    {
        // The path's size is stored so that each later checkColor call passes it to the handler.
        mPathType = container.size();

        // Process children.
        return true;
    }

    @Override
    public final boolean verifyPath(Path2 container)
    {
        return true;
    }

    @Override
    public final boolean checkColor(PackedColor element)
    {
        mDrawer.onEntry(mIndex, element, mPathType);
        return true;
    }

    @Override
    public final boolean checkSegment(LineSegment element)
    {
        mDrawer.onRecord(mIndex, element);
        return true;
    }

    @Override
    public final void visitPathElement(PathElement element)
    {
        element.getPath().applyTo(this);

        // Counted after the path is visited, so all colors and segments of one path element share
        // one index.
        mIndex++;
    }

    private int mIndex = 0;
    private EventHandler mErrorHandler;
    private MultiSlotCache mDrawer;
    private int mPathType;

}
