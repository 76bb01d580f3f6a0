/*
 * Renders by wrapping the source in a CurveFlagFilter page renderer and running an ExportTask over
 * it with the EMF+ strictness setting. It then stores the task's failure state as the vector
 * fallback and returns the task's result.
 */
package app.core;

final class RecordBuilder2 extends MetafileRenderer3
{
    public RecordBuilder2(DrawState2 source, RenderSettings params)
    {
        super(source, params);
    }

    protected final Options renderImpl()
    {
        AbstractPageRenderer context = new CurveFlagFilter(getSource(), getContext().getTimestamp(), getParams().getBackend());
        
        try
        {
            MetafileProcessor p = new ExportTask(getContext(), getParams().isEmfPlusStrict(), context);
            
            p.process();
            
            setVectorFallback(p.getFailed());
            
            return p.getResult();
        }
        finally
        {
            context.finish();
        }
    }
}
