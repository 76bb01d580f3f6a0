package app.core;

/**
 * The path bracket of an EMF device context: between BeginPath and EndPath the drawing records add
 * their figures to the current path instead of drawing; FillPath, StrokePath, SelectClipPath and
 * the like then use the path, and AbortPath throws it away. Figures are in logical units, as the
 * records give them.
 */
final class PathBracket {
    /** The path being recorded or last ended, or null when there is none. */
    private PathSegments current;
    private boolean recording;

    /** BeginPath: starts a new, empty path (discarding any previous one) and records into it. */
    final void begin() {
        this.current = new PathSegments();
        this.recording = true;
    }

    /** EndPath: stops recording; the path stays available. */
    final void end() {
        this.recording = false;
    }

    /** AbortPath: stops recording and discards the path. */
    final void abort() {
        this.current = null;
        this.recording = false;
    }

    /** Discards the path once a record has used it up. */
    final void reset() {
        this.current = null;
        this.recording = false;
    }

    final boolean isRecording() {
        return this.recording;
    }

    /** The path being recorded or last ended, or null. */
    /** Same as {@link #getCurrentPath()}. */
    final PathSegments getSegments() {
        return getCurrentPath();
    }

    final PathSegments getCurrentPath() {
        return this.current;
    }

    /**
     * Adds a drawn figure. A figure that starts where the last open figure ends (the "To" records,
     * which start at the current position) continues that figure; any other starts a new one.
     */
    final void addSegment(Path2 segment) {
        if (this.current == null || segment.size() == 0) {
            return;
        }
        Path2 last = lastFigure();
        if (last != null && last.isOpen() && last.size() > 0
                && FixedMath.pointsEqual(last.getEndPoint(), segment.getNodes().get(0).getPosition())) {
            last.append(segment);
            if (segment.isClosed()) {
                last.setClosed(true);
            }
            return;
        }
        this.current.getSegments().add(segment);
    }

    /** Adds the figures of a closed shape (rectangle, ellipse, polygon ...) as they are. */
    final void addShape(PathSegments shape) {
        if (this.current == null || shape == null) {
            return;
        }
        for (Path2 figure : shape.getSegments()) {
            this.current.getSegments().add(figure);
        }
    }

    /** Adds the glyph outlines of a text run. */
    final void addOutline(PathSegments outline) {
        addShape(outline);
    }

    /** CloseFigure: closes the figure being drawn. */
    final void closeFigure() {
        Path2 last = lastFigure();
        if (last != null) {
            last.setClosed(true);
        }
    }

    /** Closes every open figure, as filling or clipping with the path does. */
    final void finishFigures() {
        if (this.current == null) {
            return;
        }
        for (Path2 figure : this.current.getSegments()) {
            figure.setClosed(true);
        }
    }

    private Path2 lastFigure() {
        if (this.current == null || this.current.getSegments().isEmpty()) {
            return null;
        }
        return this.current.getSegments().get(this.current.getSegments().size() - 1);
    }
}
