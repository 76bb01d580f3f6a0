package app.layout;

/**
 * A drawing object of a sheet's drawing layer (BorderStyle2: a line, rectangle, form control,
 * comment or preset shape) as its owner handles it: the canvas it paints on, its selection and
 * focus state (drawn by the object) and refresh, which repaints it on that canvas.
 */
interface Layoutable {

    void setPainter(Canvas2 painter);

    Canvas2 getPainter();

    void setSelected(boolean selected);

    boolean isSelected();

    void setFocused(boolean focused);

    void refresh();
}
