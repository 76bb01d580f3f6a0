package app.layout;

import app.core.Color2;

import java.util.List;

/**
 * A chart view as the chart renderers and the snapshot builder drive it (PageView is one): its
 * canvas and render settings, its size and frame, the 3-D view settings (rotation, elevation,
 * depth, gap), the display state flags and the collaborators it hands out (surfaces, the
 * settings of each side, palette, style provider, layout host).
 */
interface FormatInfo {
    BaseWidget getLabelWidget();

    Canvas2 getCanvas();

    PanelFormat getFrameSurface();

    PanelFormat getPlotSurface();

    ItemCollection getSubPages();

    ChartView getLayoutHost();

    PaletteSource getPalette();

    RenderSettings getRenderSettings();

    ResourceOwner getResourceOwner();

    ScrollBar getBottomSettings();

    ScrollBar getCornerSettings();

    ScrollBar getLeftSettings();

    ScrollBar getRightSettings();

    ScrollBar getTopSettings();

    SheetContext2 getBackContext();

    SheetContext2 getSideContext();

    SheetContext2 getTopContext();

    Size getOuterSize();

    StyleProvider getStyleProvider();

    TreeHost getTreeHost();

    boolean isCollapsed();

    boolean isFlagged();

    boolean isLinked();

    boolean isShown();

    int getChartType();

    int getDisplayMode();

    int getHeight();

    int getWidth();

    void collectColors(Color2[] colors, int from, int to, List list);

    void dispose();

    void paint();

    void setActive(boolean active);

    void setCanvas(Canvas2 canvas);

    void setCategory(String s);

    void setChartType(int chartType);

    void setCollapsed(boolean collapsed);

    void setContext(ChartModel context);

    void setCustomHeight(int i);

    void setCustomWidth(int width);

    void setDepthPercent(int depthPercent);

    void setDisplayMode(int displayMode);

    void setElevation(int elevation);

    void setEnabled(boolean enabled);

    void setFlagged(boolean flagged);

    void setFrameVisible(boolean frameVisible);

    void setGapDepth(int gapDepth);

    void setGapWidth(int gapWidth);

    void setHeightPercent(int heightPercent);

    void setHighlighted(boolean highlighted);

    void setLinked(boolean linked);

    void setLocked(boolean locked);

    void setMirrored(boolean mirrored);

    void setOrder(int order);

    void setPalette(PaletteSource palette);

    void setRectangularFrame(boolean rectangularFrame);

    void setRenderSettings(RenderSettings settings);

    void setResetNeeded(boolean resetNeeded);

    void setRotation(int rotation);

    void setRotationAngle(float f);

    void setScale(float scale);

    void setShown(boolean shown);

    void setText(String text);

    void setTransparent(boolean c);

    void setWrapped(boolean wrapped);

    void setX(int x);

    void setY(int y);
}
