package app.layout2;

/**
 * A shape container that keeps the fill and the line of the shapes it holds (the spPr fill and
 * a:ln), as ShapeBase reads and writes them for shapes that are not stand-alone.
 */
interface CanvasStateHolder {
    /** The fill. */
    LayoutBox3 getSettings();

    void setSettings(LayoutBox3 settings);

    /** The line (a:ln) properties. */
    ChartProperties getStyle();

    void setStyle(ChartProperties style);
}
