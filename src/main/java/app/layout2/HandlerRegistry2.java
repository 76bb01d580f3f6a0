/*
 * Holds the chart-rendering helpers for one RenderContext and builds each one on first request.
 * Every getter checks its field, constructs the helper with the shared context when the field is
 * null, and returns the cached instance afterwards, so all callers of one registry share state in
 * those helpers. The palette is looked up again on every call, and the three border getters hand
 * out helpers that are cached under other getters.
 */
package app.layout2;

import app.core.CoordinateCodec;

final class HandlerRegistry2 {
  private DocumentStyles documentStyles;
  
  private DataLabelStyle dataLabelStyle;
  
  private ChartTypeDefaults chartTypeDefaults;
  
  private ChartRegistryElement chartRegistryElement;
  
  private CubicSegment cubicSegment;
  
  private ZoomPresets zoomPresets;
  
  private TableCellLayout plainCellLayout;
  
  private TableCellLayout flaggedCellLayout;
  
  private ColorMixer colorMixer;
  
  private StyledNode3 styledNode;
  
  private TileSource tileSource;
  
  private OutlineHelper outlineHelper;
  
  private TableRowLayout2 tableRowLayout;
  
  private StyleTable styleTable;
  
  private AreaHelper areaHelper;
  
  private TextRenderer textRenderer;
  
  private DefaultFormat2 defaultFormat;
  
  private HeaderBox headerBox;
  
  private ShapeStyleTable shapeStyleTable;
  
  private ChartSymbolStyle chartSymbolStyle;
  
  /**
   * The base spacing unit of the chart layout (5 points): label gaps, tick and leader arm
   * lengths, title margins and line spacing are measured in it. Computed eagerly at construction,
   * unlike the helpers, and left mutable.
   */
  float spacing = CoordinateCodec.toUnits(5);
  
  /**
   * Passed to every helper; set once in the constructor and never reassigned in this class.
   */
  private RenderContext context;
  
  /**
   * No helper is created here; only spacing is computed at construction.
   */
  HandlerRegistry2(RenderContext context) {
    this.context = context;
  }
  
  /**
   * Lazy pattern shared by all getters below: the first call creates the helper and later calls
   * return the cached object.
   */
  final ChartSymbolStyle getChartSymbolStyle() {
    if (this.chartSymbolStyle == null)
      this.chartSymbolStyle = new ChartSymbolStyle(this.context); 
    return this.chartSymbolStyle;
  }
  
  final ShapeStyleTable getShapeStyleTable() {
    if (this.shapeStyleTable == null)
      this.shapeStyleTable = new ShapeStyleTable(this.context); 
    return this.shapeStyleTable;
  }
  
  final HeaderBox getHeaderBox() {
    if (this.headerBox == null)
      this.headerBox = new HeaderBox(this.context); 
    return this.headerBox;
  }
  
  final DefaultFormat2 getDefaultFormat() {
    if (this.defaultFormat == null)
      this.defaultFormat = new DefaultFormat2(this.context); 
    return this.defaultFormat;
  }
  
  final TextRenderer getTextRenderer() {
    if (this.textRenderer == null)
      this.textRenderer = new TextRenderer(this.context); 
    return this.textRenderer;
  }
  
  final AreaHelper getAreaHelper() {
    if (this.areaHelper == null)
      this.areaHelper = new AreaHelper(this.context); 
    return this.areaHelper;
  }
  
  final StyleTable getStyleTable() {
    if (this.styleTable == null)
      this.styleTable = new StyleTable(this.context); 
    return this.styleTable;
  }
  
  final TableRowLayout2 getTableRowLayout() {
    if (this.tableRowLayout == null)
      this.tableRowLayout = new TableRowLayout2(this.context); 
    return this.tableRowLayout;
  }
  
  final OutlineHelper getOutlineHelper() {
    if (this.outlineHelper == null)
      this.outlineHelper = new OutlineHelper(this.context); 
    return this.outlineHelper;
  }
  
  final TileSource getTileSource() {
    if (this.tileSource == null)
      this.tileSource = new TileSource(this.context); 
    return this.tileSource;
  }
  
  final StyledNode3 getStyledNode() {
    if (this.styledNode == null)
      this.styledNode = new StyledNode3(this.context); 
    return this.styledNode;
  }
  
  final ColorMixer getColorMixer() {
    if (this.colorMixer == null)
      this.colorMixer = new ColorMixer(this.context); 
    return this.colorMixer;
  }
  
  /**
   * Built with true and cached separately from getPlainCellLayout's instance, so neither getter
   * returns the other's object.
   */
  final TableCellLayout getFlaggedCellLayout() {
    if (this.flaggedCellLayout == null)
      this.flaggedCellLayout = new TableCellLayout(this.context, true); 
    return this.flaggedCellLayout;
  }
  
  final TableCellLayout getPlainCellLayout() {
    if (this.plainCellLayout == null)
      this.plainCellLayout = new TableCellLayout(this.context, false); 
    return this.plainCellLayout;
  }
  
  final ZoomPresets getZoomPresets() {
    if (this.zoomPresets == null)
      this.zoomPresets = new ZoomPresets(this.context); 
    return this.zoomPresets;
  }
  
  final CubicSegment getCubicSegment() {
    if (this.cubicSegment == null)
      this.cubicSegment = new CubicSegment(this.context); 
    return this.cubicSegment;
  }
  
  final ChartRegistryElement getChartRegistryElement() {
    if (this.chartRegistryElement == null)
      this.chartRegistryElement = new ChartRegistryElement(this.context); 
    return this.chartRegistryElement;
  }
  
  final ChartTypeDefaults getChartTypeDefaults() {
    if (this.chartTypeDefaults == null)
      this.chartTypeDefaults = new ChartTypeDefaults(this.context); 
    return this.chartTypeDefaults;
  }
  
  final DataLabelStyle getDataLabelStyle() {
    if (this.dataLabelStyle == null)
      this.dataLabelStyle = new DataLabelStyle(this.context); 
    return this.dataLabelStyle;
  }
  
  /**
   * The theme colour scheme the chart is drawn with: the scheme of the document theme the source
   * reads its colours from, or the built-in Office theme's when that source is no theme.
   */
  final ColorScheme getPalette() {
    // The null check on the next line falls back to the built-in theme when Casts.as yields no
    // Theme. Nothing is cached, so a change of the source's theme shows on the next call.
    Theme theme = app.core.Casts.as(this.context.getSourceHandle().getColumnSource(), Theme.class);
    return (theme != null ? theme : Theme.getBuiltIn()).getColorScheme();
  }

  final DocumentStyles getDocumentStyles() {
    if (this.documentStyles == null)
      this.documentStyles = new DocumentStyles(this.context); 
    return this.documentStyles;
  }

  /**
   * The plot area border style when the plot holds one bar-like series group (the plot area entry
   * of the chart style).
   */
  final LayoutBase getSingleChildBorder() {
    // Returns the same cached object as getChartRegistryElement, so changes made through either
    // getter reach both; the object is created here if it is not yet built.
    return getChartRegistryElement();
  }

  /**
   * The plot area border style when the page draws gridlines.
   */
  final LayoutBase getGridlineBorder() {
    // Shares its object with getStyledNode in the same way.
    return getStyledNode();
  }

  /**
   * The plot area border style otherwise.
   */
  final LayoutBase getDefaultBorder() {
    // Shares its object with getDefaultFormat in the same way.
    return getDefaultFormat();
  }
}
