/*
 * Base state for a ChartElement tied to an EvalContext, with enabled set, an index starting at -1,
 * a running total and an operand value. isVisible and isFixed always answer true, getIndex always
 * answers 15, and setHidden does nothing.
 */
package app.layout;

abstract class DrawingStateBase implements ChartElement
{
    protected boolean enabled;
    protected int index;
    protected double total;
    protected Operand value;
    protected final EvalContext context;
    
    protected DrawingStateBase(EvalContext ctx)
    {
        this.enabled = true;
        this.index = -1;
        this.total = 0.0;
        this.value = null;
        this.context = ctx;
    }
    
    @Override
    public boolean isVisible()
    {
        return true;
    }
    
    @Override
    public int getIndex()
    {
        return 15;
    }
    
    public int getIndex2()
    {
        return this.index;
    }
    
    @Override
    public void setHidden(boolean flag)
    {
    }
    
    public Operand getValue()
    {
        return this.value;
    }
    
    public boolean isFixed()
    {
        return true;
    }
    
    /**
     * When a different context is passed, its line and column are copied into this one's context,
     * with column narrowed to short; passing the same context changes nothing.
     */
    @Override
    public void detachFrom(EvalContext ctx2)
    {
        ValueState currentContext = this.context;
        if (ctx2 != currentContext)
        {
            currentContext.line = ctx2.line;
            currentContext.column = (short) ctx2.column;
        }
    }
}
