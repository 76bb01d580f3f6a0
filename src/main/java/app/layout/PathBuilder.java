/*
 * Collects drawing calls into a list of shape segments, each with its own command list. startShape
 * opens a segment and appends it to the container. addPoint and addCubicPoints buffer points under
 * a mode code. A change of mode, an arc, a new shape or getContainer calls flush, which turns the
 * buffered run into one command on the current segment. The points buffer, the mode and the lazily
 * attached command list are shared between calls, so startShape must come before any point or arc
 * call.
 */
package app.layout;

import java.util.ArrayList;

/**
 * Assembles rendering elements.
 */
class PathBuilder
{
    PathBuilder()
    {
    }

    /**
     * Flushes first so points still buffered become a command; the container is null if startShape
     * was not called since construction or reset.
     */
    ObjectList2 getContainer()
    {
        flush();
        return container;
    }

    /**
     * Consecutive calls share mode 6 and one buffer: a single call flushes to a MoveToOp, while
     * three calls in a row flush to one LineListOp of three points.
     */
    public void addPoint(Point p)
    {
        setMode(1, 6);
        points.add(p);
    }

    /**
     * Each call adds one control, control, end triple under mode 7; a single call flushes into a
     * CubicOp, and two calls in a row buffer six points that flush into one PolygonData.
     */
    public void addCubicPoints(Point p, Point q, Point w)
    {
        setMode(3, 7);
        points.add(p);
        points.add(q);
        points.add(w);
    }

    /**
     * Pending points are flushed before the arc so commands keep call order. Mode 5 makes the next
     * point call see a mode change, and its flush returns at once because points is then null.
     */
    public void addArcTo(Point start, Point end, Size radius, float rot,
                         float angleA)
    {
        // assertionsOff is the constant true, so this precondition block, like the others in this
        // class, does not run.
        if (!assertionsOff)
        {
            if (container == null)
            {
                throw new AssertionError();
            }
            if (current == null)
            {
                throw new AssertionError();
            }
        }
        flush();
        if (commands == null)
        {
            commands = new TaggedBase();
            current.attachCommands(commands);
        }
        PathArcOp arc = new PathArcOp();
        arc.setStart(start);
        arc.setEnd(end);
        arc.setBounds(radius);
        arc.setWidth(rot);
        arc.setHeight(angleA);
        commands.addItem(arc);
        mode = 5;
    }

    /**
     * flush runs before commands and current are replaced, so points buffered for the previous
     * segment land in that segment's list; the new segment gets its own list on its first command.
     */
    public void startShape(Point startPt, boolean visible, boolean closed)
    {
        if (!assertionsOff)
        {
            if (current != null && container == null)
            {
                throw new AssertionError();
            }
        }
        if (current == null)
        {
            if (container == null)
            {
                container = new ObjectList2();
            }
        }
        flush();
        commands = null;
        current = new ShapeSegment();
        inverted = false;
        current.setStart(startPt);
        current.setInverted(false);
        current.setClosed(closed);
        current.setVisible(visible);
        container.addItem(current);
        mode = 0;
    }

    /**
     * The segment is called only when the flag changes; startShape resets the local copy to false,
     * so it mirrors the current segment.
     */
    void setInverted(boolean invert)
    {
        if (!assertionsOff && current == null)
        {
            throw new AssertionError();
        }
        if (invert != inverted)
        {
            current.setInverted(invert);
            inverted = invert;
        }
    }

    /**
     * Clears state without flushing, so buffered points are dropped and the next startShape
     * creates a new container.
     */
    public void reset()
    {
        inverted = false;
        current = null;
        container = null;
        commands = null;
        points = null;
    }

    public void invert()
    {
        setInverted(true);
    }

    /**
     * Builds one command chosen by mode and point count, appends it to the segment's list, then
     * empties the buffer and sets mode 0; with no buffered points it does nothing.
     */
    private void flush()
    {
        if (points == null)
        {
            return;
        }
        if (!assertionsOff && current == null)
        {
            throw new AssertionError();
        }
        int count = points.size();
        if (!assertionsOff && count <= 0)
        {
            throw new AssertionError();
        }
        if (commands == null)
        {
            commands = new TaggedBase();
            current.attachCommands(commands);
        }
        ConditionBase command = null;
        switch (mode)
        {
            case 6:
                if (count == 1)
                {
                    MoveToOp moveTo = new MoveToOp();
                    moveTo.setPoint((Point)points.get(0));
                    command = moveTo;
                }
                else
                {
                    LineListOp lineList = new LineListOp();
                    lineList.setPoints(ActiveTool.toPathArray(points));
                    command = lineList;
                }
                break;
            // Mode 7 expects whole triples: 3 points give one cubic, 6 or more one list of cubics.
            case 7:
                if (count == 3)
                {
                    CubicOp cubic = new CubicOp();
                    cubic.setControl1((Point)points.get(0));
                    cubic.setControl2((Point)points.get(1));
                    cubic.setEnd((Point)points.get(2));
                    command = cubic;
                }
                else
                {
                    if (!assertionsOff && count % 3 != 0)
                    {
                        throw new AssertionError();
                    }
                    PolygonData cubicList = new PolygonData();
                    cubicList.setPoints(ActiveTool.toPathArray(points));
                    command = cubicList;
                }
                break;
            // Mode 8 pairs a control with an end point: 2 points give one quadratic, larger even
            // counts one list.
            case 8:
                if (count == 2)
                {
                    QuadraticOp quadratic = new QuadraticOp();
                    quadratic.setControl((Point)points.get(0));
                    quadratic.setEnd((Point)points.get(1));
                    command = quadratic;
                }
                else
                {
                    if (!assertionsOff && count % 2 != 0)
                    {
                        throw new AssertionError();
                    }
                    ItemHolder2 quadraticList = new ItemHolder2();
                    quadraticList.setItems(ActiveTool.toPathArray(points));
                    command = quadraticList;
                }
                break;
            default:
                if (!assertionsOff)
                {
                    throw new AssertionError();
                }
                break;
        }
        commands.addItem(command);
        points = null;
        mode = 0;
    }

    private void setMode(int count, int newMode)
    {
        if (!assertionsOff)
        {
            if (container == null)
            {
                throw new AssertionError();
            }
            if (current == null)
            {
                throw new AssertionError();
            }
            if (count == 0)
            {
                throw new AssertionError();
            }
        }
        // A new mode closes the previous run first, so each command holds points of one kind; the
        // same mode keeps appending.
        if (mode != newMode)
        {
            flush();
            mode = newMode;
        }
        if (points == null)
        {
            points = new ArrayList<>();
        }
    }

    private ArrayList points;
    /**
     * 0 after a flush or new shape, 5 after an arc, 6, 7 or 8 while points of that kind are
     * buffered.
     */
    private int mode;
    private TaggedBase commands;
    private ShapeSegment current;
    private boolean inverted;
    private ObjectList2 container;
    static private final boolean assertionsOff = true;
}
