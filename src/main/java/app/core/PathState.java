package app.core;

/**
 * Represents the current path and clip state.
 */
final class PathState
    extends StyleRecord
{
    /**
     * The current path.
     */
    private IdList grid;

    /**
     * The saved clip path.
     */
    private IdList rowTree;

    /**
     * @param xform The region that bounds all drawing (the page), as a path.
     */
    public PathState(final PathSegments xform)
    {
        super(xform);
    }

    /**
     * Creates the current path only when there is none. Mode 1 starts from an empty list, and
     * modes 2 to 4 start from the current transform. Mode 5 and unknown modes create nothing.
     */
    private void ensureGrid(final int command)
    {
        if (grid != null)
        {
            return;
        }

        switch (command)
        {
            case 1:
                grid = EmptyFilter.getInstance();
                break;
            case 2:
            case 3:
            case 4:
                grid = new ForwardingBuilder(transform);
                break;
            default:
                return;
        }
    }

    /**
     * Combines clip and path. Either one alone is returned as is, and null means no clipping at
     * all.
     */
    @Override
    protected final IdList buildTree()
    {
        final IdList clip = rowTree;
        if (clip == null && grid == null)
        {
            // нет пути ограничения вообще.
            return null;
        }

        if (clip == null)
        {
            // только путь: не с чем пересекаться
            return grid;
        }
        else
        {
            final IdList path = grid;
            if (path == null)
            {
                // нет пути: только ограничение
                return clip;
            }
            else
            {
                return clip.intersect(path);
            }
        }
    }

    /**
     * Сбрасывает текущий путь
     */
    public final void reset()
    {
        grid = null;
        invalidate();
        update();
    }

    /**
     * Captures the contents of this graphics state.
     *
     * @return Represents the graphics state.
     */
    public final KeyTriple snapshot()
    {
        // Captures references to the current path, the clip and the transform. restore puts the
        // same three back.
        return new KeyTriple(grid, rowTree, getTransform());
    }

    /**
     * Merges the current path into the clipping path. Clears the current path.
     */

    public final void flatten()
    {
        final IdList clip = rowTree;
        final IdList path = grid;
        if (clip != null && path != null)
        {
            // пересечь текущий путь с путем отсечения.
            rowTree = clip.intersect(path);
        }
        else
        {
            // сохранить текущий путь как путь отсечения.
            rowTree = grid;
        }

        // сброс текущего пути.
        grid = null;
    }

    /**
     * Restores the specified graphics state into this graphics state.
     *
     * @param state Represents the graphics state.
     */
    public final void restore(final KeyTriple state)
    {
        grid = state.getFirst();
        rowTree = state.getSecond();
        setTransform(state.getThird());
        update();
    }

    /**
     * Применяет команду построения пути к текущему пути в соответствии с указанным режимом.
     *
     * @param next Путь для применения.
     * @param mode Режим объединения.
     */
    public final void apply(final IdList next, final int mode)
    {
        // Mode 5 replaces the path outright, so it needs no starting path. An unknown mode leaves
        // the path unchanged but still invalidates and updates.
        ensureGrid(mode);

        switch (mode)
        {
            case 1:
                grid = grid.intersect(next);
                break;
            case 2:
                grid = grid.union(next);
                break;
            case 3:
                grid = grid.xor(next);
                break;
            case 4:
                grid = grid.exclude(next);
                break;
            case 5:
                grid = next;
                break;
        }

        invalidate();
        update();
    }

    /**
     * Transforms the current path by applying the specified <paramref name="point" />.
     *
     * @param point Packed point to apply.
     */
    public final void applyPoint(final long point)
    {
        // Both early returns skip invalidate and update, because nothing changed.
        if (PackedPoint.isEmpty(point))
        {
            // Пустая точка не изменит текущий путь.
            return;
        }

        final IdList grid = this.grid;
        if (grid == null)
        {
            // Empty path doesn't need to be transformed.
            return;
        }

        // x is stored as raw float bits in the low 32 bits of the packed point.
        final float x = Float.intBitsToFloat((int)point);
        final float y = PackedPoint.getY(point);

        this.grid = grid.translate(x, y);

        invalidate();
        update();
    }

    /** Same as {@link #flatten()}: SetMetaRgn, the clip becomes part of the meta region. */
    public final void setMetaRegion()
    {
        flatten();
    }
}
