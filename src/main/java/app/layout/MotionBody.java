package app.layout;

import app.core.Color2;

/**
 * The line or fill format of a chart element: its mode (0 none, 1 automatic, 2 solid colour, 3
 * effects such as gradients, held in graphics), its colour, and whether the colour follows the
 * automatic colour of its series. A format that is not enabled draws nothing whatever its mode.
 */
abstract class MotionBody {
    protected int mode;
    /** The colour of modes 1 and 2; null until one is set. */
    protected Color2 grid;
    /** The effects of mode 3, created on first use. */
    protected LayoutHost graphics;
    /** Whether the colour is taken from the series' automatic colour. */
    protected boolean autoColor;
    /** Whether the format is shown at all. */
    protected boolean visible = true;

    /** The line properties (width, dash, caps, compound type). */
    public abstract XmlElementWriter getStyleProps();

    /** The effects of mode 3; subclasses create them on first use. */
    public abstract LayoutHost getGraphics();

    /** Turns the colour into its greyscale equivalent (print preview in black and white). */
    abstract void applyMode();

    public int getMode() {
        return this.mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /** The colour to paint with; transparent when none is set. */
    Color2 getColor() {
        return this.grid == null ? Color2.TRANSPARENT : this.grid;
    }

    /** The colour as set, or null. */
    Color2 getColorIfSet() {
        return this.grid;
    }

    void setColor(Color2 color) {
        this.grid = color;
    }

    boolean isEnabled() {
        return this.visible;
    }

    /** Whether anything is drawn: enabled and with a mode other than none. */
    boolean isActive() {
        return isEnabled() && this.mode != 0;
    }
}
