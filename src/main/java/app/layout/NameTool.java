package app.layout;

import app.core.Color2;
import app.font.cff.FillStyle;

/**
 * The tracking rectangle of a sheet view (ImageChartBuilder.getNameTool): the outline of an
 * element being moved or resized, drawn over the chart before the sub views and the title.
 * Nothing is drawn while no rectangle is tracked.
 */
class NameTool {

    private final ImageChartBuilder owner;

    /** The tracked rectangle in view coordinates; null when nothing is tracked. */
    private Rect3 bounds;

    NameTool(ImageChartBuilder owner) {
        this.owner = owner;
    }

    ImageChartBuilder getOwner() {
        return this.owner;
    }

    Rect3 getBounds() {
        return this.bounds;
    }

    /** Starts tracking rect, or stops when rect is null. */
    void setBounds(Rect3 rect) {
        this.bounds = rect;
    }

    /** Draws the tracked rectangle as a one-pixel dark grey outline. */
    void draw(Canvas2 canvas) {
        if (this.bounds == null || canvas == null) {
            return;
        }
        canvas.strokeArea(new FillStyle(Color2.DARK_GRAY, 1.0f), this.bounds);
    }
}
