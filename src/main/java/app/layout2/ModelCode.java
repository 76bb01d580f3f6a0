package app.layout2;

import java.util.ArrayList;

/**
 * The preset text warp of a DrawingML text body (a:prstTxWarp): the preset number (0 for none),
 * its adjust values and guides, and the paths of the preset's definition.
 */
final class ModelCode {
    private int preset;
    private final ArrayList<FormulaEntry> guides = new ArrayList<FormulaEntry>();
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
     * The adjust values and guides, in the order read: those of the preset's definition first,
     * then the element's own avLst.
     */
    final ArrayList<FormulaEntry> getGuides() {
        return this.guides;
    }

    /** The warp's adjust values; they are kept in the guide list ({@link #getGuides()}). */
    final ModelCode getAdjustments() {
        return this;
    }

    final void addPath(PathBuilder path) {
        this.paths.add(path);
    }
}
