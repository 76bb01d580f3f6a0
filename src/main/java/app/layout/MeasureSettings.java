package app.layout;

/**
 * The settings a sheet's cell store is measured with (CellFactory.settings): the scale its pixel
 * sizes are taken at, 1.0 for 100%. Column widths in pixels are divided by it before they are
 * turned back into characters (ValueConverter). 1.0 unless set.
 */
class MeasureSettings {

    private double scale = 1.0;

    double getScale() {
        return this.scale;
    }

    void setScale(double scale) {
        this.scale = scale;
    }
}
