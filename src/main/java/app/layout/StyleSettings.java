/*
 * Holds a mode, a scale starting at 1.0 and a precision starting at 6 for an XmlElementWriter,
 * with a getter and setter for each; the eight event callbacks ignore their argument and do
 * nothing.
 */
package app.layout;

class StyleSettings implements XmlElementWriter {
    private int mode;
    private double scale = 1.0d;
    private int precision = 6;

    @Override
    public void onBegin(int i) {
    }

    @Override
    public void onCell(int i) {
    }

    @Override
    public void onEnd(int i) {
    }

    @Override
    public void onEvent(int i) {
    }

    @Override
    public void onPause(int i) {
    }

    @Override
    public void onPoint(int i) {
    }

    @Override
    public void onUpdate(int i) {
    }

    @Override
    public void onWrite(int i) {
    }

    @Override
    public double getScale() {
        return this.scale;
    }

    @Override
    public int getPrecision() {
        return this.precision;
    }

    /**
     * Sets the same field as setScale.
     */
    void applyScale(double scale) {
        this.scale = scale;
    }

    @Override
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public int getMode() {
        return this.mode;
    }

    @Override
    public void setScale(double scale) {
        this.scale = scale;
    }

    @Override
    public void setPrecision(int precision) {
        this.precision = precision;
    }
}
