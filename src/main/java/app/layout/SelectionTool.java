package app.layout;

/**
 * The selection of a sheet view (ImageChartBuilder.getSelection and its source and target): the
 * element selected in the view, if any; disposing detaches it from its view.
 */
class SelectionTool {

    private ImageChartBuilder owner;

    private Object selected;

    SelectionTool(ImageChartBuilder owner) {
        this.owner = owner;
    }

    ImageChartBuilder getOwner() {
        return this.owner;
    }

    Object getSelected() {
        return this.selected;
    }

    void setSelected(Object selected) {
        this.selected = selected;
    }

    void dispose() {
        this.selected = null;
        this.owner = null;
    }
}
