package app.layout;

import app.core.LineSegment;
import app.core.PackedColor;
import app.core.PackedPoint;
import app.core.Path2;
import app.core.PathSegments;
import app.core.ValueChecker;

/**
 * The outline of one glyph as SVG path data ("M x,y L x,y C x,y x,y x,y Z ..."), in font units
 * with the y axis up (the SVG font glyph convention), as StandardFonts gives it.
 */
final class GlyphPath {

    private final char character;

    private final String pathData;

    GlyphPath(char character, String pathData) {
        this.character = character;
        this.pathData = pathData;
    }

    char getCharacter() {
        return this.character;
    }

    /** The outline as SVG path data; "" for a glyph without ink (a space). */
    String getPathData() {
        return this.pathData;
    }

    /** The SVG path data of an outline: its figures as moves, lines, cubic curves and closes. */
    static String toPathData(PathSegments outline) {
        PathDataWriter writer = new PathDataWriter();
        outline.applyTo(writer);
        return writer.out.toString().trim();
    }

    /** Writes the figures of a PathSegments walk as SVG path commands. */
    private static final class PathDataWriter implements ValueChecker {
        final StringBuilder out = new StringBuilder();
        private boolean pendingMove;

        private void point(char command, long packed) {
            out.append(command);
            out.append(NumberText.formatNumber(Float.intBitsToFloat((int) packed)));
            out.append(',');
            out.append(NumberText.formatNumber(PackedPoint.getY(packed)));
            out.append(' ');
        }

        @Override
        public boolean checkPath(Path2 path) {
            // the first point of a figure opens it with a move
            this.pendingMove = true;
            return true;
        }

        @Override
        public boolean verifyPath(Path2 path) {
            if (path.isClosed()) {
                out.append("Z ");
            }
            return true;
        }

        @Override
        public boolean checkColor(PackedColor curve) {
            // a cubic Bezier: its start point, then the two control points and the end point
            if (this.pendingMove) {
                point('M', curve.getFirstRaw());
                this.pendingMove = false;
            } else {
                point('L', curve.getFirstRaw());
            }
            out.append('C');
            out.append(NumberText.formatNumber(Float.intBitsToFloat((int) curve.getSecond()))).append(',')
                    .append(NumberText.formatNumber(PackedPoint.getY(curve.getSecond()))).append(' ');
            out.append(NumberText.formatNumber(Float.intBitsToFloat((int) curve.getThird()))).append(',')
                    .append(NumberText.formatNumber(PackedPoint.getY(curve.getThird()))).append(' ');
            out.append(NumberText.formatNumber(Float.intBitsToFloat((int) curve.getFourthRaw()))).append(',')
                    .append(NumberText.formatNumber(PackedPoint.getY(curve.getFourthRaw()))).append(' ');
            return true;
        }

        @Override
        public boolean checkSegment(LineSegment line) {
            for (int i = 0; i < line.getPoints().size(); i++) {
                if (this.pendingMove) {
                    point('M', line.getPoints().get(i));
                    this.pendingMove = false;
                } else {
                    point('L', line.getPoints().get(i));
                }
            }
            return true;
        }
    }
}
