package app.layout2;

final class TileSource extends LayoutBase {
	@Override
	final ColorTransform boxTransformAt(int index) {
		return this.selectSpacing(index, this.getOptions().getBoxEntry().getTransforms());
	}

	TileSource(RenderContext context) {
		super(context);
		// Options are sized from the page count. boxTransformAt reads their box entry's transforms.
		this.setOptions(new ScaleEntry(ScaleFactors.forCount(context.getPageCount()), null, null));
	}
}
