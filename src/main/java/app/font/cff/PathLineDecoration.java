package app.font.cff;

import app.layout.Path2;

/**
 * A line end drawn from paths in pen widths (tip at the origin, the line running back along -y):
 * fillPath filled, strokePath stroked; either may be null.
 */
public class PathLineDecoration extends LineDecoration {
    private final Path2 fillPath;
    private final Path2 strokePath;

    public PathLineDecoration(Path2 fillPath, Path2 strokePath) {
        this.fillPath = fillPath;
        this.strokePath = strokePath;
        if (fillPath == null) {
            setFillType(0);
        }
    }

    public Path2 getFillPath() {
        return this.fillPath;
    }

    public Path2 getStrokePath() {
        return this.strokePath;
    }

    /** A path end is drawn over the line's end, which is not shortened. */
    @Override
    public float getInset() {
        return 0f;
    }
}
