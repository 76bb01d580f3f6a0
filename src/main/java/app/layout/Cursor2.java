/*
 * Declares a cursor contract on top of Accessor with row and column access: size, bounds and state
 * queries, methods that build another Cursor2 from a new shape, bounds, offsets, region, stride or
 * format, and conversions into Operand values, caller-supplied double arrays or an ErrorValue.
 */
package app.layout;

interface Cursor2 extends Accessor
{
    /**
     * Every with method, along with slice, subset, childAt, copy, duplicate and reversed, returns
     * a Cursor2, so derivations can be chained.
     */
    Cursor2 withShape(int first, int count, int type);
    
    int countMatches(EvalContext context, boolean flag);
    
    boolean isClosed();
    
    int depth();
    
    boolean isFrozen();
    
    int firstIndex();
    
    boolean isReversed();
    
    int height();
    
    int stride();
    
    int capacity();
    
    boolean isLinear();
    
    Cursor2 withBounds(int first, int step, int front, int back);
    
    int lastIndex();
    
    Cursor2 withOffsets(int subIndex, int subCount, int guide, int guideCount);
    
    Cursor2 withFlags(int first, int count, boolean flag, int type);
    
    int maxValue();
    
    int extent();
    
    /**
     * toMatrix and toVector take their target arrays from the caller, together with an EvalContext
     * and StyleFlags.
     */
    ErrorValue toMatrix(double[][] first, EvalContext context, StyleFlags second);
    
    boolean canFit(EvalContext context, int[] count);
    
    Operand toVector(double[] count, EvalContext context, StyleFlags second);
    
    Cursor2 withRegion(int left, int top, int right, int bottom);
    
    boolean canFitAt(EvalContext context, int[] count);
    
    boolean isPacked();
    
    int size();
    
    Operand rowAt(int n);
    
    Cursor2 childAt(int i);
    
    int width();
    
    Operand values();
    
    Cursor2 copy();
    
    Cursor2 reversed();
    
    Operand valueAt(int row, int col);
    
    boolean isDirty();
    
    /**
     * Only setDirty and reset are declared void; every other member returns a value.
     */
    void setDirty(boolean flag);
    
    Operand snapshot();
    
    Cursor2 subset(int index);
    
    Operand asArray();
    
    boolean isInside(int row, int column);
    
    Cursor2 slice(int start, int end, int step);
    
    boolean isSorted();
    
    boolean hasIndex(int i);
    
    boolean isValid();
    
    void reset();
    
    boolean isBounded();
    
    Cursor2 withFormat(EvalContext context);
    
    boolean contains(Operand operand);
    
    int length2();
    
    int offset();
    
    boolean isEmptyRange();
    
    int limit();
    
    Cursor2 duplicate();
    
    Cursor2 withStride(int visibleOffset, int visibleStep, boolean hasFilter);
}
