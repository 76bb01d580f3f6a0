/*
 * Abstract GridWalker base that keeps an iteration position as an index, a count and start/end
 * flags for subclasses to advance. reset() rewinds the wrapped cursor and puts this state before
 * the first item. stride() reports the current count and limit() the current index. The walker
 * always reports itself as not closed, not frozen and not linear.
 */
package app.layout;

abstract class AbstractIterationState extends GridWalker {
  protected int currentIndex;
  protected int currentCount;
  protected boolean atStart;
  protected boolean atEnd;

  //-------------------------------------------------------------------
  public AbstractIterationState(Grid cursor) {
    super(cursor);
  }

  //-------------------------------------------------------------------
  @Override
  public boolean isClosed() {
    return false;
  }

  //-------------------------------------------------------------------
  @Override
  public boolean isFrozen() {
    return false;
  }

  //-------------------------------------------------------------------
  @Override
  public int stride() {
    return currentCount;
  }

  //-------------------------------------------------------------------
  @Override
  public boolean isLinear() {
    return false;
  }

  //-------------------------------------------------------------------
  @Override
  public void reset() {
    cursor.reset();
    // An index of -1 means no item has been visited yet, so limit() returns -1 after reset until a
    // subclass moves the index.
    currentIndex = -1;
    currentCount = 0;
    atStart = true;
    atEnd = true;
  }

  //-------------------------------------------------------------------
  @Override
  public int limit() {
    return currentIndex;
  }
}
