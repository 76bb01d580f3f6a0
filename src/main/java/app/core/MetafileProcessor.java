/*
 * Base for steps that turn a DrawState2 into an Options result. process calls the subclass's
 * buildResult and stores what it returns. If buildResult throws, process reports the exception
 * message to the context's style listener, sets failed and leaves the result null. getResult
 * returns null until process has run, and subclasses reach the same listener through getLogger.
 */
package app.core;

abstract class MetafileProcessor
{
    private boolean enabled;
    private boolean failed;
    private DrawState2 context;
    private Options result;

    protected MetafileProcessor(DrawState2 processor, boolean enable)
    {
        context = processor;
        enabled = enable;
    }

    final void process()
    {
        try
        {
            result = buildResult();
        }
        catch (Exception e)
        {
            context.getStyle().onMessageWith(2, 3, "Metafile cannot be processed: {0}",
                    e.getMessage());
            // process never clears this flag on a later success; only setFailed does.
            failed = true;
            result = null;
        }
    }

    protected final Metafile getSettings()
    {
        return context.getOwner();
    }

    protected final boolean getEnabled()
    {
        return enabled;
    }

    public Options getResult()

    {
        return result;
    }

    protected abstract Options buildResult();

    protected final ErrorListener getLogger()
    {
        return context.getStyle();
    }

    protected final DrawState2 getContext()
    {
        return context;
    }

    public final boolean getFailed()

    {
        return failed;
    }

    protected final void setFailed(boolean value)
    {
        failed = value;
    }

}
