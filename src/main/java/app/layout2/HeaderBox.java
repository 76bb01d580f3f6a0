/*
 * A layout box whose options are looked up by page count in a shared style table, where only key 1
 * is filled.
 */
package app.layout2;

final class HeaderBox extends LayoutBase
{
	private static StyleTable3 TEMPLATE = new StyleTable3();

	static
	{
		ZoomSpec zoom = new ZoomSpec(0, 14, new AlphaModifier());
		TEMPLATE.setStyle(1, new ScaleEntry(null, zoom, null));
	}

	HeaderBox(RenderContext context)
	{
		super(context);
		setOptions(TEMPLATE.getStyle(context.getPageCount()));
	}
}
