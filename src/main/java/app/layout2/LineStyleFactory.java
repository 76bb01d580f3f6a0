/*
 * Builds StrokeStyle objects from a StrokeSpec and builds border path elements. A stroke gets a
 * brush chosen by kind, then width, composite mode, line style, dash pattern and join. Borders are
 * single lines, lines with a given stroke, or two parallel lines for double, groove and ridge
 * styles. Unsupported line or dash indices fall back to defaults and send a FormatMapper warning
 * to the error log when one is given.
 */
package app.layout2;

import app.core.Color2;
import app.core.FloatPacker;
import app.core.PackedPoint;
import app.core.PathElement;
import app.core.PathSegments;
import app.core.PathShape;
import app.core.StrokeStyle;
import app.core.Template;

final class LineStyleFactory {
	private static void applyDashStyle(StrokeStyle stroke, int dashIdx, EventHandler errorLog) {
		// Indices 0 to 4 pick the built-in dash style of the same number. Indices 5 to 10 set
		// explicit on/off lengths instead; for example, 8 gives dash 4, gap 3, dot 1, gap 3.
		switch(dashIdx) {
			case 0:
				stroke.setDashStyle(0);
				break;
			case 1:
				stroke.setDashStyle(1);
				return;
			case 2:
				stroke.setDashStyle(2);
				return;
			case 3:
				stroke.setDashStyle(3);
				return;
			case 4:
				stroke.setDashStyle(4);
				return;
			case 5:
				stroke.setActiveDashes(new float[] { 1.0f, 3.0f });

				return;
			case 6:
				stroke.setActiveDashes(new float[] { 4.0f, 3.0f });
				return;
			case 7:
				stroke.setActiveDashes(new float[] { 8.0f, 3.0f });
				return;
			case 8:
				stroke.setActiveDashes(new float[] { 4.0f, 3.0f, 1.0f, 3.0f });
				return;
			case 9:
				stroke.setActiveDashes(new float[] { 8.0f, 3.0f, 1.0f, 3.0f });
				return;
			case 10:
				stroke.setActiveDashes(new float[] { 8.0f, 3.0f, 1.0f, 3.0f, 1.0f, 3.0f });
				return;
			default:
				// Any other index falls back to style 0, and the warning is skipped when errorLog
				// is null.
				stroke.setDashStyle(0);
				if(errorLog != null)
					errorLog.handle(new FormatMapper(16777216, 4, "Unsupported dash style specified. Using defaults instead."));
				break;
		}
	}

	static StrokeStyle createStroke(StrokeSpec prim, float lineWidth, EventHandler errorLog) {
		StrokeStyle stroke;
		// Kind 1 builds a two-colour image brush from the image data, both colours and alpha.
		// Kinds 2 and 3 wrap the image data in a PathShape. Every other kind gets a solid colour
		// with alpha.
		switch(prim.getKind()) {
			case 1:
			{
				Template brush = FillFactory.buildTwoColorImage(prim.getImageData(), prim.getColor(), prim.getSecondaryColor(), (float)prim.getAlpha());
				stroke = new StrokeStyle(brush);
				break;
			}
			case 2:
			case 3:
			{
				PathShape brush = new PathShape(prim.getImageData(), (byte)0x00);
				stroke = new StrokeStyle(brush);
				break;
			}
			default:
			{
				Template brush = FillFactory.solidPaint(prim.getColor(), prim.getAlpha());
				stroke = new StrokeStyle(brush);
			}
			break;
		}

		stroke.setCompositeMode(NumberChecks.toOrientation(prim.getOrientation()));
		stroke.setWidth(lineWidth);
		applyLineStyle(stroke, prim.getLineStyle(), errorLog);
		applyDashStyle(stroke, prim.getDashType(), errorLog);

		// The join type yields both the join, through toAlignment, and one direction value that is
		// used for both hints and flatness.
		int	direction = NumberChecks.toDirection(prim.getJoinType());
		stroke.setJoin(NumberChecks.toAlignment(prim.getJoinType()));
		stroke.setHints(direction);
		stroke.setFlatness(direction);
		return stroke;
	}

	private static void applyLineStyle(StrokeStyle stroke, int index, EventHandler errorLog) {
		// Each array holds ascending boundaries from 0 to 1. Index 0, and any unknown index, use
		// the single span 0 to 1.
		switch(index) {
			case 0:
				stroke.setDashes(new float[] { 0, 1 });
				break;
			case 1:
				stroke.setDashes(new float[] { 0, 0.33333334f, 0.6666667f, 1 });
				break;
			case 2:
				stroke.setDashes(new float[] { 0, 0.6f, 0.8f, 1 });
				break;
			case 3:
				stroke.setDashes(new float[] { 0, 0.2f, 0.4f, 1 });
				break;
			case 4:
				float[] ret = new float[] { 0, 0.16666667f, 0.33333334f, 0.6666667f, 0.8333333f, 1f };
				stroke.setDashes(ret);
				break;
			default:
				stroke.setDashes(new float[] { 0, 1 });
				if(errorLog != null)
					errorLog.handle(new FormatMapper(16777216, 4, "Unsupported line style specified. Using defaults instead."));
				break;
		}
	}

	/** A border line from start to end in one colour and width. */
	static PathElement createSingle(long start, long end, float lineWidth, Color2 color) {
		return PathElement.line(start, end, new StrokeStyle(color, lineWidth));
	}

	/** A border line from start to end drawn with the given stroke. */
	static PathElement createPatterned(long start, long end, StrokeStyle stroke) {
		return PathElement.line(start, end, stroke);
	}

	/** A double border: two lines of a third of the width each, a third apart. */
	static PathElement createDouble(long start, long end, float width, Color2 color, boolean horizontal) {
		return createPair(start, end, width / 3.0f, width / 3.0f, color, horizontal);
	}

	/** A grooved border: two touching lines of half the width each. */
	static PathElement createGroove(long start, long end, float width, Color2 color, boolean horizontal) {
		return createPair(start, end, width / 2.0f, 0.0f, color, horizontal);
	}

	/** A ridged border: two touching lines of half the width each. */
	static PathElement createRidge(long start, long end, float width, Color2 color, boolean horizontal) {
		return createPair(start, end, width / 2.0f, 0.0f, color, horizontal);
	}

	/**
	 * Two parallel lines either side of the line from start to end, gap apart: shifted along y for
	 * a horizontal border and along x otherwise.
	 */
	private static PathElement createPair(long start, long end, float lineWidth, float gap, Color2 color, boolean horizontal) {
		// The two line centres sit lineWidth + gap apart. A double border of width 9 has lines of
		// 3 centred at -3 and +3, so their outer edges span 9. A groove of width 8 has lines of 4
		// centred at -2 and +2, which touch.
		float d = (lineWidth + gap) / 2.0f;
		PathElement element = PathElement.line(shift(start, -d, horizontal), shift(end, -d, horizontal), new StrokeStyle(color, lineWidth));
		// The second line is added as segments to the first element's path, so both lines share
		// one stroke.
		element.getPath().getSegments().addAll(
				PathSegments.fromPoint(shift(start, d, horizontal), shift(end, d, horizontal)).getSegments());
		return element;
	}

	private static long shift(long point, float d, boolean horizontal) {
		// A packed point holds x as a float in its low 32 bits and y as a float in its high 32
		// bits. A horizontal border moves y; any other border moves x.
		float x = Float.intBitsToFloat((int) point);
		float y = FloatPacker.highFloat(point);
		return horizontal ? PackedPoint.pack(x, y + d) : PackedPoint.pack(x + d, y);
	}
}
