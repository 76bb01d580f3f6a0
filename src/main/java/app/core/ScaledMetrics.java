/*
 * Point iterator over a glyph run that rescales what it yields. X and Y pass through scaleValue
 * with the font's entries 1 and 0 respectively, weight is normalized by a scale taken from a
 * floating record, and point keys are mapped through the transform unless it is the identity.
 */
package app.core;

final class ScaledMetrics extends PointIterator {
	private int designUnits;
	private int ascentIndex;
	private int descentIndex;
	private int heightIndex;

	private TraceEntry ascentMetric;
	private TraceEntry descentMetric;

	private float heightScale;

	private FloatMatrix transform;

	public ScaledMetrics(GlyphRun run, int designUnits) {
		// Defaults to a new FloatMatrix; getPointKey skips the mapping whenever the matrix reports
		// isIdentity.
		this(run, designUnits, new FloatMatrix());
	}

	public ScaledMetrics(GlyphRun run, int designUnits, FloatMatrix transform) {
		super(run);
		this.designUnits = designUnits;

		this.ascentIndex = run.getFont().indexOf(0);
		this.descentIndex = run.getFont().indexOf(1);

		this.ascentMetric = run.getFont().getEntry(0);
		this.descentMetric = run.getFont().getEntry(1);

		this.heightIndex = run.getFont().getIndexAt(3);
		// With an index of 0 or less, heightScale stays 0; index 0 then gives a getWeight of
		// 170/680 = 0.25, and only a negative index returns 1.0.
		if (this.heightIndex > 0) {
			// Example: a record value of 1023 gives a heightScale of 1.0.
			this.heightScale = 1023.0F / (float) ((FloatingRecord) run.getFont().getRecords().get(this.heightIndex)).getValue();
		}

		this.transform = transform;
	}

	private float scaleValue(float value, int index, TraceEntry entry) {
		// A unit of 1 selects the fixed factor and any other unit selects 1/1000, before the
		// result is rounded against designUnits.
		return (float)UnitMath.roundToDesign(
				UnitMath.scaleToUnit(
						value, index, entry.getUnit()) * (entry.getUnit() == 1 ? 0.0003937007874015748D : 1.0D / 1000.0D),
						entry.getUnit(),
						this.designUnits);
	}

	private float normalizeFloat(float value) {
		// Example: a value of 340 with a heightScale of 1 gives (340 + 170) / 680 = 0.75.
		return (value * heightScale + 170.0F) / 680.0F;
	}

	@Override
	protected final float getY() {
		return this.scaleValue(super.getY(), this.descentIndex, this.descentMetric);
	}

	@Override
	protected final float getX() {
		return this.scaleValue(super.getX(), this.ascentIndex, this.ascentMetric);
	}

	@Override
	public final float getWeight() {
		if (this.heightIndex < 0)
			return 1.0F;
		return normalizeFloat(super.getWeight());
	}

	@Override
	public final long getPointKey() {
		return this.transform.isIdentity() ? super.getPointKey() : this.transform.mapPackedPoint(super.getPointKey());
	}
}
