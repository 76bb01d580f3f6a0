/*
 * Places a floating item for a grid position (x, y) and returns the laid-out grid, or null when
 * nothing is laid out now. placeFloat first checks cached fragments from FragmentFactory. It then
 * searches the CandidateSet in ec.settings for an entry at the same position whose bounds relate
 * to the container. Failing that, it registers a DeferredPlacement for a later call or builds one
 * at once. Flag bit 1 (forceSquare) makes candidates need flag bit 2 instead of bit 1, and bit 2
 * (forceFull) asks for an immediate build; bits 4 to 0x40 are reused by placeByFlags to pick the
 * layout variant.
 */
package app.layout;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Base for registry entries: x and y are the position an entry was made for, bounds the cell range
 * it covers, and bits 1 and 2 of flags are tested by placeFloat against forceSquare.
 */
abstract class FloatPlacement {
  protected final int x;
  protected final int y;
  protected final CellRange bounds;
  final int flags;

  protected FloatPlacement(int x, int y, CellRange bounds, int flags) {
    this.x = x;
    this.y = y;
    this.bounds = bounds;
    this.flags = flags;
  }

  /**
   * The first set bit wins, in the order 8, 0x10, 0x20, 0x40, so mode 0x18 runs only layoutSquare;
   * with none of them set, layoutDefault runs. Bit 4 only adds the pre-check below.
   */
  private Grid placeByFlags(CriteriaCondition ctx, EvalContext ec, int rowOffset, int colOffset, int width, int height, int mode) {
    // a trial square layout into a scratch context decides whether anything is placed at all
    if ((mode & 4) != 0) {
      CriteriaCondition buf = ctx.withOperator(ctx.getOperator());
      Grid squareResult = layoutSquare(buf, ec, rowOffset, colOffset, width, height);
      // Null ends placement unless isMismatched holds for the trial; the trial grid is then
      // dropped and the variant chosen below runs on the original ctx.
      if (!isMismatched(buf, squareResult)) {
        return null;
      }
    }
    if ((mode & 8) != 0) {
      return layoutSquare(ctx, ec, rowOffset, colOffset, width, height);
    }
    if ((mode & 0x10) != 0) {
      return layoutTight(ctx, ec, rowOffset, colOffset, width, height);
    }
    if ((mode & 0x20) != 0) {
      return layoutThrough(ctx, ec, rowOffset, colOffset, width, height);
    }
    if ((mode & 0x40) != 0) {
      return layoutTopBottom(ctx, ec, rowOffset, colOffset, width, height);
    }
    return layoutDefault(ctx, ec, rowOffset, colOffset, width, height);
  }

  boolean isDeferred() {
    return false;
  }

  /**
   * 0x78 is the union of the layout bits 8, 0x10, 0x20 and 0x40, so true means placeByFlags would
   * fall through to layoutDefault.
   */
  static boolean hasNoWrapFlags(int flags) {
    return (flags & 0x78) == 0;
  }

  /**
   * Both parts must hold: a negative maxValue and a snapshot size differing from the layout's
   * kind; a non-negative maxValue alone gives false.
   */
  static boolean isMismatched(CriteriaCondition activeLayout, Grid result) {
    return result.maxValue() < 0 && activeLayout.getKind() != result.snapshot().size();
  }

  /**
   * Null results mean a cached fragment is already valid, a deferred entry was registered, or a
   * rebuild failed; the registry is updated on every path that consults it.
   */
  static Grid placeFloat(CriteriaCondition activeLayout, EvalContext ec, int offsetX, int offsetY, CellRange bounds, Reference container, int flags) {
    CellRange targetBounds = bounds;
    boolean forceSquare = (flags & 1) != 0;
    boolean forceFull = (flags & 2) != 0;
    boolean coversRange = container.coversRange(bounds);
    Grid placeholder = null;
    // With caching on, the placeholder is acquired up front and a valid fragment ends the call
    // with null; if fallbackAllowed, an invalid fragment upgrades the call to an immediate build.
    if (ec.options.cached) {
      if (coversRange) {
        placeholder = FragmentFactory.acquire(ec, offsetX, offsetY, bounds, container, forceFull);
        placeholder.setDirty(true);
        if (placeholder.isValid()) {
          return null;
        }
        if (!forceFull && ec.fallbackAllowed) {
          forceFull = true;
        }
      } else {
        // withArea is given column first, then row, then the column and row counts of the
        // requested bounds.
        Reference narrowed = container.withArea(bounds.firstColumn, bounds.firstRow, bounds.columnCount(), bounds.rowCount());
        placeholder = FragmentFactory.acquire(ec, offsetX, offsetY, bounds, narrowed, forceFull);
        placeholder.setDirty(true);
        if (placeholder.isValid()) {
          // fall back to the whole cell range of the container
          targetBounds = container.toCellRange();
          placeholder = FragmentFactory.acquire(ec, offsetX, offsetY, targetBounds, container, forceFull);
          placeholder.setDirty(true);
          if (placeholder.isValid()) {
            return null;
          }
          // The widened range equals the container's own range, so it now counts as covered, and
          // an immediate build is dropped even if bit 2 was set.
          forceFull = false;
          coversRange = true;
        } else if (!forceFull && ec.fallbackAllowed) {
          forceFull = true;
        }
      }
    }

    CandidateSet registry = ec.settings.getCandidateSet();
    FloatPlacement candidate;
    int rowOffset;
    int colOffset;
    int width;
    int height;
    // Each pass either skips an entry or leaves: a matching non-deferred entry is removed and laid
    // out, while an exhausted iterator resolves the chosen deferred entry or breaks to the
    // fallback below.
    if (!registry.isEmpty()) {
      Iterator iter = registry.iterator();
      ArrayList overlaps = new ArrayList(4);
      CellRange newRange = container.toCellRange();
      FloatPlacement bestPlacement = null;
      while (true) {
        if (iter.hasNext()) {
          candidate = (FloatPlacement) iter.next();
          // Entries made for a different position are never considered.
          if (candidate.x != offsetX || candidate.y != offsetY) {
            continue;
          }
          // Relations 1 and 3 can yield a placement, 4 only collects the entry into overlaps, and
          // any other value skips it.
          int relation = newRange.relationTo(candidate.bounds);
          int requiredFlag = 2;
          if (relation == 1) {
            // Under relation 1 a deferred entry always becomes bestPlacement, overriding an
            // earlier choice; a non-deferred entry lacking the required bit is kept as an overlap.
            if (candidate.isDeferred()) {
              bestPlacement = candidate;
              continue;
            }
            int candidateFlags = candidate.flags;
            if (!forceSquare) {
              requiredFlag = 1;
            }
            if ((candidateFlags & requiredFlag) == 0) {
              ListUtil.add(overlaps, candidate);
              continue;
            }
            registry.remove(candidate);
            // Relation 1 applies no shift, so the candidate is laid out at the container's origin.
            rowOffset = 0;
            colOffset = 0;
          } else {
            if (relation != 3) {
              if (relation == 4) {
                ListUtil.add(overlaps, candidate);
              }
              continue;
            }
            // Choosing among deferred entries: when coversRange, the lower by compareTo wins;
            // otherwise one overlapping targetBounds is preferred and the lower of two overlapping
            // ones wins, while a candidate outside the target replaces bestPlacement only if the
            // two don't overlap and the candidate compares lower.
            if (candidate.isDeferred()) {
              if (bestPlacement != null) {
                CellRange candidateBounds = candidate.bounds;
                if (coversRange ? candidateBounds.compareTo(bestPlacement.bounds) >= 0
                    : candidateBounds.overlaps(targetBounds)
                        ? bestPlacement.bounds.overlaps(targetBounds) && candidate.bounds.compareTo(bestPlacement.bounds) >= 0
                        : bestPlacement.bounds.overlaps(candidate.bounds) || candidate.bounds.compareTo(bestPlacement.bounds) >= 0) {
                  continue;
                }
              }
              bestPlacement = candidate;
              continue;
            }
            int candidateFlags = candidate.flags;
            if (!forceSquare) {
              requiredFlag = 1;
            }
            // Unlike relation 1, an entry lacking the required bit is skipped here, not added to
            // overlaps.
            if ((candidateFlags & requiredFlag) == 0) {
              continue;
            }
            registry.remove(candidate);
            // Shift from the candidate's bounds origin to the container's position.
            rowOffset = container.getRow() - candidate.bounds.firstColumn;
            colOffset = container.getColumn() - candidate.bounds.firstRow;
          }
          width = container.getColumnCount();
          height = container.getRowCount();
        } else {
          // Iterator exhausted: with no deferred entry chosen, control leaves the loop for the
          // fallback after it.
          if (bestPlacement == null) {
            break;
          }
          DeferredPlacement handle = (DeferredPlacement) bestPlacement;
          // A handle whose content is a Handler2, or one still active, is rebuilt now; a null
          // rebuild drops the handle from the registry and ends placement with null.
          if (handle.content instanceof Handler2) {
            handle.active = true;
            if (ec.options.cached && container.coversRange(handle.bounds)) {
              // When cached and covering, the fragment acquired above becomes the handle's content
              // before relayout builds from it.
              handle.content = placeholder;
              candidate = handle.relayout(ec, forceSquare);
            } else {
              candidate = handle.relayoutAt(ec, forceSquare, container);
            }
            if (candidate == null) {
              handle.active = false;
              registry.remove(handle);
              return null;
            }
          } else if (handle.active) {
            candidate = handle.relayoutAt(ec, forceSquare, container);
            if (candidate == null) {
              handle.active = false;
              registry.remove(handle);
              return null;
            }
          } else {
            // An inactive handle is dropped with a null result when the container covers its
            // bounds or is more than half its size both ways: for handle bounds of 10 rows by 6
            // columns, a 6 by 4 container gives 12 > 10 and 8 > 6. A 5 by 4 container gives 10 >
            // 10, false, so the loop breaks to the fallback.
            if (container.coversRange(handle.bounds)
                || (container.getRowCount() << 1 > handle.bounds.rowCount() && container.getColumnCount() << 1 > handle.bounds.columnCount())) {
              registry.remove(handle);
              return null;
            }
            candidate = null;
          }
          if (candidate == null) {
            break;
          }
          // removeEntry is applied to the handle only when the rebuilt bounds fit inside its own.
          if (handle.bounds.contains(candidate.bounds)) {
            registry.removeEntry(handle);
          }
          registry.add(candidate);
          // A candidate reaching outside the container's range recollects overlaps from the whole
          // registry: other entries at the same position overlapping it, with equal flags unless
          // the candidate's flags are 3. Inside the range, earlier overlaps with other flags are
          // dropped unless its flags are 3.
          if (!newRange.contains(candidate.bounds)) {
            overlaps.clear();
            Iterator it = registry.iterator();
            boolean isSquare = candidate.flags == 3;
            while (it.hasNext()) {
              FloatPlacement item = (FloatPlacement) it.next();
              if (item != candidate && item.x == offsetX && item.y == offsetY && candidate.bounds.overlaps(item.bounds) && (isSquare || candidate.flags == item.flags)) {
                ListUtil.add(overlaps, item);
              }
            }
          } else if (overlaps.size() > 0 && candidate.flags != 3) {
            // Walking backwards keeps the indices of unvisited entries valid while removing.
            for (int i = overlaps.size() - 1; i > -1; i--) {
              FloatPlacement item = (FloatPlacement) overlaps.get(i);
              if (item.flags != candidate.flags) {
                overlaps.remove(i);
              }
            }
          }
          if (overlaps.size() > 0) {
            // Overlapping entries are discarded so later searches no longer meet them.
            registry.discardAll(overlaps);
          }
          // Offset and size here come from the container's cell range, not from getRow and
          // getColumn.
          rowOffset = newRange.firstColumn - candidate.bounds.firstColumn;
          colOffset = newRange.firstRow - candidate.bounds.firstRow;
          width = newRange.columnCount();
          height = newRange.rowCount();
        }
        // Deferred entries found by the search never reach this call, since their layout methods
        // throw.
        return candidate.placeByFlags(activeLayout, ec, rowOffset, colOffset, width, height, flags);
      }
    }

    // Without bit 2, a DeferredPlacement over targetBounds is registered and nothing is placed
    // now; without caching, no placeholder was acquired yet, so it is acquired here.
    if (!forceFull) {
      if (!ec.options.cached) {
        Reference narrowed = coversRange ? container : container.withArea(targetBounds.firstColumn, targetBounds.firstRow, targetBounds.columnCount(), targetBounds.rowCount());
        placeholder = FragmentFactory.acquire(ec, offsetX, offsetY, targetBounds, narrowed, false);
        placeholder.setDirty(true);
      }
      registry.add(new DeferredPlacement(placeholder, offsetX, offsetY, targetBounds));
      return null;
    }
    if (!ec.options.cached) {
      Reference narrowed = coversRange ? container : container.withArea(targetBounds.firstColumn, targetBounds.firstRow, targetBounds.columnCount(), targetBounds.rowCount());
      placeholder = FragmentFactory.acquire(ec, offsetX, offsetY, targetBounds, narrowed, true);
      placeholder.setDirty(true);
    }
    // With bit 2 the entry is built at once. On failure it is registered inactive, and a later
    // call rebuilds an inactive entry only when its content is a Handler2; otherwise the size rule
    // drops it or the search falls through.
    DeferredPlacement deferred = new DeferredPlacement(placeholder, offsetX, offsetY, targetBounds);
    FloatPlacement attempt = deferred.relayoutAt(ec, forceSquare, container);
    if (attempt == null) {
      deferred.active = false;
      registry.add(deferred);
      return null;
    }
    // A result spilling past targetBounds keeps the deferred entry registered, inactive, next to
    // the result.
    if (!targetBounds.contains(attempt.bounds)) {
      deferred.active = false;
      registry.add(deferred);
    }
    registry.add(attempt);
    // Shift from the target range's origin to the container's position, used with the container's
    // size.
    rowOffset = container.getRow() - targetBounds.firstColumn;
    colOffset = container.getColumn() - targetBounds.firstRow;
    width = container.getColumnCount();
    height = container.getRowCount();
    return attempt.placeByFlags(activeLayout, ec, rowOffset, colOffset, width, height, flags);
  }

  abstract int getType();

  abstract Grid layoutDefault(CriteriaCondition ctx, EvalContext ec, int rowOffset, int colOffset, int width, int height);

  abstract Grid layoutSquare(CriteriaCondition ctx, EvalContext ec, int rowOffset, int colOffset, int width, int height);

  abstract Grid layoutTight(CriteriaCondition ctx, EvalContext ec, int rowOffset, int colOffset, int width, int height);

  abstract Grid layoutThrough(CriteriaCondition ctx, EvalContext ec, int rowOffset, int colOffset, int width, int height);

  abstract Grid layoutTopBottom(CriteriaCondition ctx, EvalContext ec, int rowOffset, int colOffset, int width, int height);

  /**
   * Registry entry for a placement not built yet: flags are fixed at 3, content is the grid it
   * will be built from, and active tells placeFloat whether a plain relayoutAt may be tried.
   */
  private static class DeferredPlacement extends FloatPlacement {
    boolean active = true;
    Grid content;

    DeferredPlacement(Grid snapshot, int handleW, int handleH, CellRange bounds) {
      super(handleW, handleH, bounds, 3);
      this.content = snapshot;
    }

    /**
     * ec.placing is set only for the build; any exception becomes null, and the target is marked
     * dirty and the flag cleared either way.
     */
    private FloatPlacement tryPlace(Grid target, CellRange targetBounds, EvalContext ec, boolean isHorizontal) {
      ec.placing = true;
      try {
        FloatPlacement result = PlacementBuilder.build(target, ec, x, y, targetBounds, isHorizontal);
        target.setDirty(true);
        ec.placing = false;
        return result;
      } catch (Exception ignore) {
        ec.placing = false;
        target.setDirty(true);
        return null;
      }
    }

    @Override
    int getType() {
      // relayout and relayoutAt may replace content, which changes the depth reported here.
      return content.depth();
    }

    @Override
    Grid layoutDefault(CriteriaCondition ctx, EvalContext ec, int rowOffset, int colOffset, int width, int height) {
      // Each layout variant throws for an unbuilt entry; placeFloat checks isDeferred before
      // calling placeByFlags on search results.
      throw new FormatException(6, "Invalid cache data");
    }

    @Override
    Grid layoutSquare(CriteriaCondition ctx, EvalContext ec, int rowOffset, int colOffset, int width, int height) {
      throw new FormatException(6, "Invalid cache data");
    }

    @Override
    boolean isDeferred() {
      return true;
    }

    @Override
    Grid layoutTight(CriteriaCondition ctx, EvalContext ec, int rowOffset, int colOffset, int width, int height) {
      throw new FormatException(6, "Invalid cache data");
    }

    @Override
    Grid layoutThrough(CriteriaCondition ctx, EvalContext ec, int rowOffset, int colOffset, int width, int height) {
      throw new FormatException(6, "Invalid cache data");
    }

    @Override
    Grid layoutTopBottom(CriteriaCondition ctx, EvalContext ec, int rowOffset, int colOffset, int width, int height) {
      throw new FormatException(6, "Invalid cache data");
    }

    /**
     * A flipped content grid is only marked clean; any other is replaced by its withFormat(ec)
     * form before building over the entry's own bounds.
     */
    FloatPlacement relayout(EvalContext ec, boolean isHorizontal) {
      if (content.isFlipped()) {
        content.setDirty(false);
      } else {
        content = content.withFormat(ec);
      }
      return tryPlace(content, bounds, ec, isHorizontal);
    }

    /**
     * Builds over its own bounds when the container covers them; otherwise it tries the container
     * narrowed to those bounds, then the container's whole range. A valid cached fragment for the
     * narrowed range skips that build, while one for the covered or whole range returns null.
     */
    FloatPlacement relayoutAt(EvalContext ec, boolean isHorizontal, Reference container) {
      CellRange targetBounds = bounds;
      boolean coversRange = container.coversRange(targetBounds);
      if (coversRange) {
        // Only this branch stores the acquired grid in content.
        content = FragmentFactory.acquire(ec, x, y, targetBounds, container, true);
        if (ec.options.cached && content.isValid()) {
          return null;
        }
        return tryPlace(content, targetBounds, ec, isHorizontal);
      }
      Grid target = FragmentFactory.acquire(ec, x, y, targetBounds, container.withArea(targetBounds.firstColumn, targetBounds.firstRow, targetBounds.columnCount(), targetBounds.rowCount()), true);
      if (!ec.options.cached || !target.isValid()) {
        ec.placing = true;
        try {
          FloatPlacement result = PlacementBuilder.build(target, ec, x, y, targetBounds, isHorizontal);
          target.setDirty(true);
          ec.placing = false;
          return result;
        } catch (LayoutFailure lf) {
          ec.placing = false;
          target.setDirty(true);
          if (y == lf.y) {
            ArrayValue2 pos = lf.block;
            if (container.contains(pos.row, pos.column)) {
              return null;
            }
          }
        } finally {
          // Runs after the catch as well, so the flag is cleared and the target marked dirty even
          // when another exception propagates.
          ec.placing = false;
          target.setDirty(true);
        }
      }
      CellRange expanded = container.toCellRange();
      Grid expandedTarget = FragmentFactory.acquire(ec, x, y, expanded, container, true);
      if (ec.options.cached && expandedTarget.isValid()) {
        return null;
      }
      return tryPlace(expandedTarget, expanded, ec, isHorizontal);
    }
  }
}
