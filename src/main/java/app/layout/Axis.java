package app.layout;

/**
 * A chart element as the chart views and layouts handle it (ElementNode2; the children of a
 * TreeHost): its type and label, its size limits and position in the layout, its text settings,
 * flags, and the parts it owns (its styles, text runs, series, data sources, tab stops, markers).
 */
interface Axis {

    void setCounter(int counter);

    int getLimit();

    void setLimit(int limit);

    void setExtent(int extent);

    void setOffset(int offset);

    RunLayout getHeaderLayout();

    RunLayout getFooterLayout();

    void setCoords(int[] coords);

    void setMinHeight(int minHeight);

    void setListenerRef(ElementListener listener);

    void setRotation(int angle);

    void closeAll();

    ConnectorShape getBodyRef();

    ConnectorShape getSideStyle();

    void setMaxStep(int maxStep);

    void setScale(double value);

    void setDirty(boolean value);

    boolean isDirtyFlag();

    void setClosed(boolean value);

    boolean isHidden();

    void setHidden(boolean value);

    void setPriority(int value);

    void setRunning(boolean value);

    void setFontSize(float value);

    float getFontSize();

    void setBold(boolean bold);

    void setItalic(boolean value);

    void setVisible(boolean visible);

    void setLevel(int level);

    void setRatio(double value);

    void setWrapped(boolean value);

    void setReadOnly(boolean value);

    void setFlagged(boolean value);

    DataSeries getDataSource();

    int getType();

    void setType(int value);

    ItemCollection2 getQueueRef();

    MarkupItem getRunFormatRef();

    ConnectorShape getHeaderStyle();

    DataSeries2 getTabsRef();

    void setMaxWidth(int maxWidth);

    void setLabel(String value);

    String getLabel();

    void setTagValue(int value);

    void setSelected(boolean value);

    DataSeries getRowSourceLazy();

    void setMaxHeight(int maxHeight);

    void setFixed(boolean value);

    void setSequence(int aSequence);

    SpacingKind getActiveRunRef();

    ConnectorShape getSecondaryStyles();

    ConnectorShape getCellRef();

    ConnectorShape getRowRef();

    CellFormat getCellFormat();

    Renderer getMarkersRef();

    TabStops getTabStopsRef();

    /** The element's data points (its series' points, in order). */
    DataSeries2 getPoints();
}
