package app.layout;

/**
 * The title widget of a sheet view (ImageChartBuilder.getWidget): BaseWidget's text and placement
 * over a text graphic of its own, which belongs to the view rather than to a PageView.
 */
class SheetMenu extends BaseWidget {

    private final ImageChartBuilder owner;

    private final LabelGraphic graphic;

    /** The box the title is laid out in (its frame is the title's rectangle). */
    private final ViewModel box;

    SheetMenu(ImageChartBuilder owner, Object parent, int index) {
        this.owner = owner;
        this.graphic = new LabelGraphic(null, parent, index, 0);
        this.box = new ViewModel(owner, this, index);
    }

    ImageChartBuilder getOwner() {
        return this.owner;
    }

    @Override
    public Graphic getGraphic() {
        return this.graphic;
    }

    ViewModel getBox() {
        return this.box;
    }
}
