package app.layout;

import app.core.Color2;

import java.util.List;

/**
 * A chart view of the sheet-view kind (ImageChartBuilder, the view CanvasSnapshot builds when the
 * chart is not drawn natively): the same chart-view calls FormatInfo names for PageView, in the
 * sheet view's own vocabulary and with its own parts -- the host canvas and colour scheme, the
 * chart and plot models, the five grid parts (row header, column header, cells, footer grid and
 * footer view), the selection tool, the legend session, the data table, the child views and the
 * sub views, the size limits and the display flags.
 */
interface SheetViewInfo {
    BaseWidget getWidget();

    Canvas2 getHost();

    void setHost(Canvas2 host);

    RenderSettings getColorScheme();

    void setColorScheme(RenderSettings scheme);

    LocaleSettings getPrintSettings();

    void setPrintSettings(LocaleSettings settings);

    ResourceOwner getResourceOwner();

    /** The legend session of the view. */
    ViewSession getEventHandler();

    /** The data table of the view. */
    SheetObject getFillHost();

    DataPointList getChildren();

    SubViewList getSubViews();

    /** The chart model (size, font, fill and frame line) and the plot model. */
    ViewModel getPrimaryModel();

    ViewModel getScrollModel();

    GridView getRowHeaderPart();

    GridView getColHeaderPart();

    GridView getCellPart();

    GridView getFooterPart();

    GridView getFooterViewPart();

    SelectionTool getSelection();

    SelectionTool getSelectionSource();

    SelectionTool getSelectionTarget();

    /** The size with the frame line's width added. */
    IntSize getOuterSize();

    int getWidth();

    int getHeight();

    int getViewType();

    void setViewType(int type);

    int getZOrder();

    boolean isActiveView();

    boolean isInteractiveView();

    boolean isLockedView();

    boolean isSelectedView();

    void setActive(boolean active);

    void setInteractive(boolean interactive);

    void setLocked(boolean locked);

    void setSelected(boolean selected);

    void setEnabled(boolean enabled);

    void setHidden(boolean hidden);

    void setVisible(boolean visible);

    void setLoaded(boolean loaded);

    void setProtected(boolean protectedView);

    void setReadOnly(boolean readOnly);

    void setHostModel(ChartModel model);

    void setViewLabel(String label);

    void setPendingText(String text);

    void setOffsetX(int x);

    void setOffsetY(int y);

    void setMinWidth(int width);

    void setMaxWidth(int width);

    void setMinHeight(int height);

    void setMaxHeight(int height);

    void setMinZoom(int zoom);

    void setRotation(int rotation);

    void setPalette(Color2[] colors, int index, int count, List items);

    /** The 3-D and effect settings a sheet view takes and does not draw. */
    void setDepth(int depth);

    void setElevation(float elevation);

    void setGapWidth(int gapWidth);

    void setPerspective(int perspective);

    void setAutoScale(boolean autoScale);

    void setZoomFactor(float factor);

    void setShadow(boolean shadow);

    void setRoundedCorners(boolean rounded);

    void setStyleIndex(int index);

    void setPlotVisibleOnly(boolean visibleOnly);

    void paint();

    void dispose();
}
