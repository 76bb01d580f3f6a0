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

    /** The caption the slicer shows above its items (CellFormat5.getCaption/setStyleName). */
    private String caption;

    /** Lock bits of the drawing object (6: position locked, 10: size locked), set by CellFormat5.setLocked. */
    private int flags;

    String getCaption() {
        return caption;
    }

    void setStyleName(String caption) {
        this.caption = caption;
    }

    void setFlag(int bit, boolean on) {
        if (on) {
            flags |= 1 << bit;
        } else {
            flags &= ~(1 << bit);
        }
    }

    boolean hasFlag(int bit) {
        return (flags & (1 << bit)) != 0;
    }

    /** The slicer's height in pixels (CellFormat5's leftOffset, the group's originY). */
    void setLeftOffset(int height) {
        setBounds(getLeft(), getTop(), getWidth(), height);
    }

    /** The slicer's width in pixels (CellFormat5's rightOffset: the width its columns share). */
    void setRightOffset(int width) {
        setBounds(getLeft(), getTop(), width, getHeight());
    }

    /**
     * Does nothing when viewNode or its view is null. Otherwise it builds a new format owned by
     * this node, copied through mapper, and registers it with the model's formats.
     */
    void mergeFrom(app.layout.ViewNode viewNode, app.layout.ReferenceMapper mapper) {
        if(viewNode == null) return;
        if(viewNode.getView() == null) return;
        super.copyBaseFrom(viewNode, mapper);
        app.layout.CellFormat5 cellFormat = new app.layout.CellFormat5( getSheet().getSlicers(), this);
        cellFormat.copyFrom( viewNode.getView(),mapper);
        view =  cellFormat;
        getSheet().getSlicers().addSeries(view);
    }
}
