/*
 * Presents two grids as one cursor that moves through both in step. isInside, hasIndex and
 * isEmptyRange move the child grids and store in firstReset and secondReset whether each child
 * landed on an entry. updateState then uses those results to choose the current child. The choice
 * sets which child stride, capacity and limit read from. Methods that derive a new grid
 * (withBounds, withOffsets, childAt, subset, copy, duplicate, withFormat) build a new pair through
 * wrapPair, so the result is again a MergedCursor that keeps the same cachedFill.
 */
package app.layout;

/**
 * Walks two grids together. useFirstValues picks whose stride, capacity and limit are reported, and
 * useSecondValues marks that the second grid is also on that key.
 */
class MergedCursor
  extends CompositeNode
{
  /**
   * This initializer runs after the superclass constructor, so it captures first's state once, at
   * construction. When true, keys are compared by capacity; when false, by stride and then limit.
   */
  private final boolean reversed = (first.isClosed()) || (first.isFrozen());
  
  public MergedCursor(Grid paramGrid1, Grid paramGrid2, BoundsProvider paramBoundsProvider, EvalContext paramEvalContext2)
  {
    super(paramGrid1, paramGrid2, paramBoundsProvider, paramEvalContext2);
  }
  
  /**
   * Used only by wrapPair, so that derived cursors pass the same cachedFill to the schema builders
   * that withContext creates.
   */
  private MergedCursor(Grid paramGrid1, Grid paramGrid2, BoundsProvider paramBoundsProvider, EvalContext paramEvalContext2, Operand paramExpression2)
  {
    super(paramGrid1, paramGrid2, paramBoundsProvider, paramEvalContext2);
    cachedFill = paramExpression2;
  }
  
  /**
   * Builds a new pair whose bounds provider comes from context.withParent on the given context.
   */
  private Grid wrapPair(EvalContext paramEvalContext2, Grid paramGrid1, Grid paramGrid2)
  {
    return new MergedCursor(paramGrid1, paramGrid2, (BoundsProvider)context.withParent(paramEvalContext2), paramEvalContext2, cachedFill);
  }
  
  // Decides which of the two cursors is current after both have been positioned.
  private boolean updateState()
  {
    boolean bool = false;
    if (firstReset)
    {
      if (secondReset)
      {
        // Example, not reversed: first stride 3 and second stride 5 give diff -2, so only first is
        // current. Equal strides and equal limits give diff 0, so both are current. diff above 0
        // makes only second current.
        int diff;
        if (reversed)
        {
          diff = first.capacity() - second.capacity();
        }
        else
        {
          diff = first.stride() - second.stride();
          if (diff == 0) {
            diff = first.limit() - second.limit();
          }
        }
        if (diff > 0)
        {
          useFirstValues = false;
          useSecondValues = true;
          return true;
        }
        useFirstValues = true;
        if (diff == 0) {
          bool = true;
        }
      }
      else
      {
        useFirstValues = true;
      }
      // This is true only when both children hit and their keys tie. Later advances then move both
      // children together.
      useSecondValues = bool;
      return true;
    }
    if (secondReset)
    {
      useFirstValues = false;
      useSecondValues = true;
      return true;
    }
    return false;
  }
  
  @Override
  public boolean isClosed()
  {
    return first.isClosed();
  }
  
  @Override
  public int depth()
  {
    return first.depth();
  }
  
  @Override
  public boolean isFrozen()
  {
    return first.isFrozen();
  }
  
  @Override
  public int firstIndex()
  {
    // A negative index means that child has none. The result is the smaller non-negative index.
    // Example: first 7 and second 4 give 4; first -1 gives second's value, whatever it is.
    int j = first.firstIndex();
    if (j < 0) {
      return second.firstIndex();
    }
    int i = second.firstIndex();
    if ((i >= 0) && (i <= j)) {
      return i;
    }
    return j;
  }
  
  @Override
  public boolean isReversed()
  {
    return (first.isReversed()) && (second.isReversed());
  }
  
  @Override
  public int height()
  {
    return first.height();
  }
  
  @Override
  public int stride()
  {
    if (useFirstValues) {
      return first.stride();
    }
    return second.stride();
  }
  
  @Override
  public int capacity()
  {
    if (useFirstValues) {
      return first.capacity();
    }
    return second.capacity();
  }
  
  @Override
  public Grid withBounds(int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    // When first is frozen and the request spans 0 to depth, nothing changes. When first is
    // closed, the cursor collapses to a single constant taken at (0, paramInt1).
    if ((first.isFrozen()) && (paramInt2 == 0) && (paramInt3 == first.depth())) {
      return this;
    }
    if (first.isClosed()) {
      return new ConstantCursor(valueAt(0, paramInt1), context.getIndex());
    }
    return wrapPair(target, first.withShape(paramInt1, paramInt2, paramInt3), second.withShape(paramInt1, paramInt2, paramInt3));
  }
  
  @Override
  public int lastIndex()
  {
    return Math.max(first.lastIndex(), second.lastIndex());
  }
  
  @Override
  public Grid withOffsets(int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    // Mirrors withBounds with the checks swapped: closed with a full length2 span returns itself,
    // and frozen collapses to a constant at (paramInt1, 0).
    if ((first.isClosed()) && (paramInt2 == 0) && (paramInt3 == first.length2())) {
      return this;
    }
    if (first.isFrozen()) {
      return new ConstantCursor(valueAt(paramInt1, 0), context.getIndex());
    }
    return wrapPair(target, first.slice(paramInt1, paramInt2, paramInt3), second.slice(paramInt1, paramInt2, paramInt3));
  }
  
  @Override
  public int maxValue()
  {
    // Same smaller-non-negative rule as firstIndex.
    int j = first.maxValue();
    if (j < 0) {
      return second.maxValue();
    }
    int i = second.maxValue();
    if ((i >= 0) && (i <= j)) {
      return i;
    }
    return j;
  }
  
  @Override
  public int endValue()
  {
    return Math.max(first.endValue(), second.endValue());
  }
  
  @Override
  public Grid childAt(int paramInt)
  {
    if (first.isClosed()) {
      return this;
    }
    if (first.isFrozen()) {
      return new ConstantCursor(valueAt(paramInt, 0), context.getIndex());
    }
    return wrapPair(target, first.childAt(paramInt), second.childAt(paramInt));
  }
  
  @Override
  public int width()
  {
    return Math.max(first.width(), second.width());
  }
  
  @Override
  public Grid copy()
  {
    return wrapPair(target, first.copy(), second.copy());
  }
  
  @Override
  public Grid subset(int paramInt)
  {
    if (first.isFrozen()) {
      return this;
    }
    if (first.isClosed()) {
      return new ConstantCursor(valueAt(0, paramInt), context.getIndex());
    }
    return wrapPair(target, first.subset(paramInt), second.subset(paramInt));
  }
  
  @Override
  public boolean isInside(int paramInt1, int paramInt2)
  {
    // Fast path: while cachedResult is set and the current child already sits on the requested
    // stride and limit, return true without moving either child. Otherwise the cache is dropped
    // and both children are repositioned.
    if (cachedResult != null)
    {
      if (useFirstValues)
      {
        if ((paramInt1 == first.stride()) && (paramInt2 == first.limit())) {
          return true;
        }
      }
      else if ((useSecondValues) && (paramInt1 == second.stride()) && (paramInt2 == second.limit())) {
        return true;
      }
      cachedResult = null;
    }
    firstReset = first.isInside(paramInt1, paramInt2);
    secondReset = second.isInside(paramInt1, paramInt2);
    return updateState();
  }
  
  @Override
  public boolean hasIndex(int paramInt)
  {
    // Same fast path as isInside, keyed on capacity alone.
    if (cachedResult != null)
    {
      if (useFirstValues)
      {
        if (paramInt == first.capacity()) {
          return true;
        }
      }
      else if ((useSecondValues) && (paramInt == second.capacity())) {
        return true;
      }
      cachedResult = null;
    }
    firstReset = first.hasIndex(paramInt);
    secondReset = second.hasIndex(paramInt);
    return updateState();
  }
  
  @Override
  public Grid withFormat(EvalContext paramEvalContext2)
  {
    return wrapPair(paramEvalContext2, first.withFormat(paramEvalContext2), second.withFormat(paramEvalContext2));
  }
  
  @Override
  public int length2()
  {
    return first.length2();
  }
  
  @Override
  public Grid withContext(EvalContext paramEvalContext2)
  {
    // When neither child has an end value, there is nothing to fill and the cursor is returned as
    // is.
    if ((first.endValue() < 0) && (second.endValue() < 0)) {
      return this;
    }
    SchemaBuilder localSchemaBuilder = reversed ? new ElementFiller(this, cachedFill) : new SparseGridCursor(this, cachedFill);
    return new ElementView(this, localSchemaBuilder, paramEvalContext2);
  }
  
  @Override
  public int offset()
  {
    // Same smaller-non-negative rule as firstIndex.
    int j = first.offset();
    if (j < 0) {
      return second.offset();
    }
    int i = second.offset();
    if ((i >= 0) && (i <= j)) {
      return i;
    }
    return j;
  }
  
  @Override
  public boolean isEmptyRange()
  {
    // fixedHit is consumed on this call. The child that did not become current is moved to the
    // current child's key, by capacity when reversed and by stride and limit otherwise, and the
    // choice is then made again. It returns false when that child had no hit.
    if (fixedHit)
    {
      fixedHit = false;
      cachedResult = null;
      if (useFirstValues)
      {
        if (secondReset)
        {
          if (reversed) {
            firstReset = first.hasIndex(second.capacity());
          } else {
            firstReset = first.isInside(second.stride(), second.limit());
          }
          return updateState();
        }
      }
      else if (firstReset)
      {
        if (reversed) {
          secondReset = second.hasIndex(first.capacity());
        } else {
          secondReset = second.isInside(first.stride(), first.limit());
        }
        return updateState();
      }
      return false;
    }
    cachedResult = null;
    // Normal advance: only the current child moves, or both when they tied. A cursor with neither
    // child current reports false.
    if (useFirstValues)
    {
      firstReset = first.isEmptyRange();
      if (useSecondValues) {
        secondReset = second.isEmptyRange();
      }
      return updateState();
    }
    if (useSecondValues)
    {
      secondReset = second.isEmptyRange();
      return updateState();
    }
    return false;
  }
  
  @Override
  public int limit()
  {
    if (useFirstValues) {
      return first.limit();
    }
    return second.limit();
  }
  
  @Override
  public Grid duplicate()
  {
    return wrapPair(target, first.duplicate(), second.duplicate());
  }
}
