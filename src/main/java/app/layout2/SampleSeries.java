/*
 * Both resolvers ignore the position: the start comes from the range, and the end comes from a
 * rotated-label layout of source and range.
 */
package app.layout2;

final class SampleSeries extends OffsetResolver {

	private CustomGeometry source;

	private ShapeGeometry2 range;

	public SampleSeries(CustomGeometry source, ShapeGeometry2 range) {
		this.source = source;
		this.range = range;
	}

	@Override
	public final Dimensions32 resolveStart(long pos) {
		return Dimensions32.fromReader(range);
	}

	@Override
	public final ShapeGeometry2 resolveEnd(long pos) {
		return ShapeTextLayout.layoutRotatedLabel(source, range, 2);
	}
}
