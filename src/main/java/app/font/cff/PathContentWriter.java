/*
 * Visits a path's segments and writes them as PDF path operators (m, l, c, h) to a StructTags
 * writer. visitPath arms a pending move, so the first point of the next segment opens a subpath
 * with m. After that, each segment's start is joined to the current point with l. Arcs are split
 * into cubic curves before writing. visitClose adds h only for a closed path that has drawn
 * something.
 */
package app.font.cff;

import app.layout.BuilderResults;
import app.layout.Point;

public class PathContentWriter extends TableCell {
	private final StructTags writer;
	private boolean pendingMove;

	public PathContentWriter(NameMapper mapper, StructTags writer) {
		super(mapper);
		this.writer = writer;
	}

	public PathContentWriter(NameMapper mapper, StructTags writer, boolean flag) {
		super(mapper, flag);
		this.writer = writer;
	}

	private void writeMove(Point point) {
		StringBuilder builder = new StringBuilder(16);
		PathFormatter.appendPoint(point, builder);
		builder.append(" m");
		this.writer.write(BuilderResults.asString(builder));
	}

	private void writeCurve(Point[] points) {
		StringBuilder builder = new StringBuilder(64);
		PathFormatter.appendPoints(points, builder);
		builder.append(" c");
		this.writer.write(BuilderResults.asString(builder));
	}

	private void writeLine(Point point) {
		StringBuilder builder = new StringBuilder(16);
		PathFormatter.appendPoint(point, builder);
		builder.append(" l");
		this.writer.write(BuilderResults.asString(builder));
	}

	@Override
	public void visitPath(BezierPath path) {
		// The flag makes the next segment begin with a move instead of a line.
		this.pendingMove = true;
	}

	@Override
	public void visitArc(ArcSegment arc) {
		CubicCurve[] curves;
		if ((curves = arc.splitIntoBeziers()).length > 0) {
			CubicCurve first = curves[0];
			boolean move = this.pendingMove;
			Point start = first.getStart();
			if (move) {
				this.writeMove(start);
				this.pendingMove = false;
			} else {
				// With no pending move, the arc's start is joined to the current point by a
				// straight line, which keeps the path connected.
				this.writeLine(start);
			}

			for (int i = 0; i < curves.length; ++i) {
				this.writeCurve(new Point[] { curves[i].getControl1(), curves[i].getControl2(), curves[i].getEnd() });
			}

		}
	}

	@Override
	public void visitCurve(CurveSegment segment) {
		if (this.pendingMove) {
			this.writeMove(segment.getCurve().getStart());
			this.pendingMove = false;
		} else {
			this.writeLine(segment.getCurve().getStart());
		}

		this.writeCurve(new Point[] { segment.getCurve().getControl1(), segment.getCurve().getControl2(),
				segment.getCurve().getEnd() });
	}

	@Override
	public void visitLine(LineSegment2 line) {
		if (line.getPoints().size() > 0) {
			// With a move pending, the first point becomes m and the later points become l; with
			// points A, B, C this writes A m, B l, C l. With no move pending, every point is
			// written as l.
			for (int i = 0; i < line.getPoints().size(); ++i) {
				if (this.pendingMove) {
					this.writeMove((Point) line.getPoints().get(0));
					this.pendingMove = false;
				} else {
					this.writeLine((Point) line.getPoints().get(i));
				}
			}

		}
	}

	@Override
	public void visitClose(BezierPath path) {
		// A path that emitted no segment still has its move pending, so no h is written for it.
		if (!this.pendingMove && path.isClosed()) {
			this.writer.write("h");
		}
	}
}
