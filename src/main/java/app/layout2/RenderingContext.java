package app.layout2;

import app.core.FloatMatrix;
import app.core.Rectangle;

/**
 * Rendering geometry contract: bounds, per-index and per-cell matrices, hit tests and sampled
 * values.
 */
interface RenderingContext
{
	/** The depth of the plane; planes without a Z axis throw. */
	float getDepth();

	float getTopOffset();

	/** The points of the ordinate (value) axis scale. */
	NumericValue2[] getOrdinateRange();

	/** The packed point where the plot is centred or its axes cross. */
	long getCenterPoint();

	/** The packed point of an (x, y) value pair, clipped to the plot. */
	long getPointAt(double x, double y);

	/** The packed points of every value of a series. */
	long[] getPoints(ChartContext context);

	long getPointsAt(double x, double y, boolean clip);

	/** The width of one bar given the series count, gap and overlap. */
	float getBarWidth(int seriesIndex, int seriesCount, int pointIndex);

	int getDimensionCount();

	FloatMatrix getFrontOffsetMatrix(int seriesIndex, int seriesCount);

	float getRightOffset();

	/** Finishes the plane after its series are drawn. */
	void flush();

	int getOrientation();

	/** Start and length pairs of the runs of valid points of a series. */
	int[] getSegmentIndices(ChartContext context);

	float getFloorOffset();

	float getHeight();

	float getLeftOffset();

	float getBottomOffset();

	/** Resets the plane before it is prepared. */
	void reset();

	/** Grows the plane so that area fits; true when it changed. */
	boolean expandToInclude(Rectangle area);

	float getWidth();

	float getWidthSpan();

	Rectangle getInnerBounds();

	float getDepthSpan();

	void prepare();

	FloatMatrix getRearOffsetMatrix(int seriesIndex);

	void layout();

	/** Raises the four offsets to at least the given values. */
	void setOffsets(float left, float right, float top, float bottom);

	float getZOrigin();

	Rectangle getBounds();

	Transformer getTransformer();

	/**
	 * The drawing pass the plane is in. A plane draws in one pass, 1, which is when the drop and
	 * high-low lines of its series are drawn (BorderPainter.paint, called once after the series).
	 */
	default int getPhase()
	{
		return 1;
	}
}
