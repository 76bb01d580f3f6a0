package app.layout2;

import app.core.FloatMatrix;
import app.core.Rectangle;

/**
 * Rendering geometry contract: bounds, per-index and per-cell matrices, hit tests and sampled
 * values.
 */
interface RenderingContext
{
	float getCenterX();

	float getDepth();

	float getLeftBound();

	float getMaxX();

	float getMaxY();

	float getMinX();

	float getMinY();

	float getTopBound();

	float getRotation();

	float getScaleFactor();

	long[] resolveLongs(ChartContext chartContext);

	long hitTest(double param1, double param2);

	/**
	 * Same as hitTest with an extra boolean option.
	 */
	long hitTestFlag(double param1, double param2, boolean param3);

	long getTimestamp();

	FloatMatrix getMatrixAt(int index);

	FloatMatrix getMatrix(int row, int column);

	Rectangle getFrame();

	boolean containsRect(Rectangle frame);

	Rectangle getBounds();

	float getSpacing();

	Transformer getTransformer();

	int getRowCount();

	int getCount();

	int[] resolveInts(ChartContext chartContext);

	float sampleAt(int row, int column, int hint);

	NumericValue2[] getValues();

	void clear();

	void setBounds(float p0, float p1, float p2, float p3);

	void flush();

	void reset();

	void finish();
}
