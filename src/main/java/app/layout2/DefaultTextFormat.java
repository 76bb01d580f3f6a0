package app.layout2;

import app.core.PrintSettings;

/**
 * Options for saving in PCL (save format 48, PclImageHandler): the pages are sent to the
 * printer as black and white raster graphics at the resolution set here, 300 dots per inch
 * unless set otherwise.
 */
public class DefaultTextFormat extends ElementBase {
    private int resolution = 300;

    @Override
    public int getSaveFormat() {
        return 48;
    }

    /** The raster resolution in dots per inch. */
    public int getResolution() {
        return this.resolution;
    }

    /**
     * PCL printers take 75, 100, 150, 200, 300 and 600 dots per inch; another value prints at the
     * nearest of these.
     */
    public void setResolution(int value) {
        if (value <= 0) {
            throw new IllegalArgumentException("The resolution must be positive.");
        }
        this.resolution = value;
    }

    /**
     * The settings the PCL writer draws the pages of document with: its fonts, this resolution,
     * and its warning callback for what cannot be printed.
     */
    final PrintSettings createFormatter(Document document) {
        return new PrintSettings(document.getSettings(), this.resolution, new ErrorListener(document.getExporterValue()));
    }
}
