package app.layout2;

import java.util.ArrayList;

/**
 * The preset text warp of a DrawingML text body (a:prstTxWarp): the preset number (0 for none),
 * its adjust values and guides, and the paths of the preset's definition.
 */
final class ModelCode {
    private int preset;
    private final Context3 style = new Context3();
    private final ArrayList<PathBuilder> paths = new ArrayList<PathBuilder>();

    ModelCode() {
    }

    final int getPreset() {
        return this.preset;
    }

    final void setPreset(int preset) {
        this.preset = preset;
    }

    /**
     * The adjust values, in the order read: those of the preset's definition first, then the
     * element's own avLst (the adjust guides of {@link #getStyle()}).
     */
    final ArrayList<FormulaEntry> getGuides() {
        return this.style.getAdjustGuides();
    }

    /**
     * The guide context: adjust values ({@link #getGuides()}) and the preset's gdLst guides
     * (extra guides), evaluated by recalculate for a size.
     */
    final Context3 getStyle() {
        return this.style;
    }

    /** The paths added from the preset's definition, in order. */
    final ArrayList<PathBuilder> getPaths() {
        return this.paths;
    }

    /** The warp's adjust values; they are kept in the guide list ({@link #getGuides()}). */
    final ModelCode getAdjustments() {
        return this;
    }

    final void addPath(PathBuilder path) {
        this.paths.add(path);
    }
}
