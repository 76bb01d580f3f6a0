package app.layout;

/**
 * The workbook's web-extension task panes (the wetp:taskpane elements of the task-panes part), in
 * document order. DockStateLoader adds and fills them, TaskPaneWriter writes them back.
 */
class TextNode extends AbstractItemList {

    /**
     * Adds a pane with TitleOptions' defaults (dock state "top", width 400) and returns its
     * index.
     */
    int addNew() {
        this.items.add(new TitleOptions(this));
        return this.items.size() - 1;
    }

    @Override
    public TitleOptions get(int index) {
        return (TitleOptions) this.items.get(index);
    }
}
