package app.layout;

/**
 * The text properties of a chart axis's tick labels as the BIFF8 Tick record (IconStyleRecord)
 * stores them: the font, the rotation, the reading order and the background mode.
 */
class BiffTickLabels {

    /** The font of the labels (its color goes into the record); null for the default font. */
    TextRun run;

    /** The rotation in degrees (-90 to 90; 255 for stacked text). */
    int rotation;

    /** Whether the text is stacked vertically. */
    boolean vertical;

    /** Whether the rotation is automatic. */
    boolean autoFit = true;

    /** The reading order: 0 by context, 1 left to right, 2 right to left. */
    int styleType;

    /** The background mode: 0 automatic, 1 opaque, 2 transparent. */
    int orientation;

    TextRun getRun() {
        return this.run;
    }

    int getRotation() {
        return this.rotation;
    }

    boolean isVertical() {
        return this.vertical;
    }

    boolean isAutoFit() {
        return this.autoFit;
    }

    int getStyleType() {
        return this.styleType;
    }

    int getOrientation() {
        return this.orientation;
    }
}
