package app.layout;

/**
 * The drawing object that shows a timeline (PeriodColumn) on its sheet's drawing layer: an Office
 * Art object without a BIFF object type of its own (type 30, as GenericShape), sized by the
 * timeline (its width and height in pixels at the screen resolution) and titled by it.
 */
class TimelinePanel extends SheetContext {

    /** The timeline the object shows. */
    private final PeriodColumn column;

    /** The object's title (the timeline's header text); null for none. */
    private String title;

    TimelinePanel(Container container, PeriodColumn column) {
        super(container, 30, container);
        this.column = column;
    }

    PeriodColumn getColumn() {
        return this.column;
    }

    /** The width, in pixels at UnitConverter2.getDpi(). */
    void setStartValue(int pixels) {
        this.setWidth(pixels / (double) UnitConverter2.getDpi());
    }

    /** The height, in pixels at UnitConverter2.getDpi(). */
    void setEndValue(int pixels) {
        this.setHeight(pixels / (double) UnitConverter2.getDpi());
    }

    String getTitle() {
        return this.title;
    }

    void setTitle(String title) {
        this.title = title;
    }
}
