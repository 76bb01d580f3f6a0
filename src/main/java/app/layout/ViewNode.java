package app.layout;

class ViewNode extends SheetContext {
    private CellFormat5 view;

    ViewNode(Container container, CellFormat5 aView) {
        super(container, 31, container );
        view = aView;
    }

    CellFormat5 getView() {
        return view;
    }

    /**
     * Does nothing when viewNode or its view is null. Otherwise it builds a new format owned by
     * this node, copied through mapper, and registers it with the model's formats.
     */
    void mergeFrom(app.layout.ViewNode viewNode, app.layout.ReferenceMapper mapper) {
        if(viewNode == null) return;
        if(viewNode.getView() == null) return;
        super.copyBaseFrom(viewNode, mapper);
        app.layout.CellFormat5 cellFormat = new app.layout.CellFormat5( getDocument().getModel().getFormats(), this);
        cellFormat.copyFrom( viewNode.getView(),mapper);
        view =  cellFormat;
        getDocument().getModel().getFormats().addFormat(view);
    }
}
