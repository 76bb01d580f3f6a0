/*
 * Layout element whose options come from a shared static style table, looked up by the context's
 * page count; only entry 1 is registered.
 */
package app.layout2;

final class ChartRegistryElement extends LayoutBase
{
    private static StyleTable3 registry = new StyleTable3();

    static
    {
        registry.setStyle(1, new ScaleEntry(null, null, null));
    }

    ChartRegistryElement(RenderContext context)
    {
        super(context);

        setOptions(registry.getStyle(context.getPageCount()));
    }
}
