package app.layout2;

final class TileSource extends LayoutBase {
	@Override
	final Tolerance getMarginAt(int index) {
		return this.selectSpacing(index, this.getOptions().getPrimary().getValue());
	}

	TileSource(RenderContext context) {
		super(context);
		// Options are sized from the page count. getMarginAt reads their primary value.
		this.setOptions(new ScaleEntry(ScaleFactors.forCount(context.getPageCount()), null, null));
	}
}
