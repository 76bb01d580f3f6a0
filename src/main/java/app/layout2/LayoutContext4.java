package app.layout2;

import app.core.TilingPattern;
import app.core.FloatPacker;
import app.core.Lists;
import app.core.Options;
import app.core.Path2;
import app.core.PathElement;
import app.core.StrokeStyle;
import app.core.Template;
import app.core.TreeNode6;

/**
 * Cached layout state for a single shape.
 */
final class LayoutContext4 {
  private PathElement frame;
  private TreeNode6 borderState;

  private Path2 sizeConfig;

  private OverflowFlags anchorInfo;

  private boolean hidden;

  private Object cachedScale;

  private StrokeStyle borderModel;

  private Template layoutResult;

  private boolean locked;

  private long offset = 0;

  private ShapeWrapper sourceOwner;
  private EventHandler callback;
  private ChartPart root;

  private PageLayout settings;

  private Options painter;

  private SectionInfo layoutModel;
  private TextFrame painterState;

  LayoutContext4(ShapeWrapper shape, Transform2 transform, EventHandler handler) {
    sourceOwner = shape;
    callback = handler;

    root = (ChartPart) shape.getShape();

    long position = shape.getShape().getRawRect().getPackedPosition();
    long size = shape.getShape().getRawRect().getPackedSize();

    // A non-zero packed offset on the wrapper replaces both the shape's own position and its size.
    // All-zero bits mean the shape's own values apply.
    if (!FloatPacker.isZeroBits(shape.getPackedOffset())) {
      position = shape.getPackedOffset();
      size = shape.getDisplayOffset();
    }

    settings = new PageLayout(root, position, transform);

    painter = new Options();

    // The section info is built once here, and rebuildPainter reuses it instead of recomputing the
    // geometry.
    layoutModel = ShapeGeometry4.buildShapePath(root, position, size, settings);
    painterState = new TextFrame(root, settings, layoutModel);
  }

  public final ChartPart getRoot() {
    return root;
  }

  final EventHandler getCallback() {
    return callback;
  }

  final void setPainter(Options painter) {
    this.painter = painter;
  }

  final Options getPainter() {
    return painter;
  }

  /** The drawing the shape's path elements go into (same as getPainter). */
  final Options getContent() {
    return painter;
  }

  /** Same as setPainter: elements made from now on go into content. */
  final void setContent(Options content) {
    this.painter = content;
  }

  /** The shape being rendered (same as getRoot). */
  final ChartPart getShape() {
    return root;
  }

  /** The page mapping of the shape's coordinates (same as getSettings). */
  final PageLayout getGeometry() {
    return settings;
  }

  /** The fill built for the shape, or null (same as getLayoutResult). */
  final Template getFill() {
    return getLayoutResult();
  }

  /** Where render errors are reported (same as getCallback). */
  final EventHandler getEventHandler() {
    return callback;
  }

  /**
   * Whether the drawing is the complete, final one: the flag the fill takes as its last-but-one
   * argument (full-resolution pictures). Set right after the context is built.
   */
  final void setComplete(boolean complete) {
    this.locked = complete;
  }

  /** Ends the path being built: the next path record starts a new figure with no anchor. */
  final void finishPath() {
    clearState();
  }

  final Path2 getSizeConfig() {
    if (sizeConfig == null) {
      initSizeConfig();
    }
    return sizeConfig;
  }

  /**
   * The figure the path records are being added to: the open sub-path of the frame (same as
   * getSizeConfig).
   */
  final Path2 getFigure() {
    return getSizeConfig();
  }

  /** The shape's path records (segment kinds, points and their flags): the section info. */
  final SectionInfo getPathData() {
    return layoutModel;
  }

  final void setHidden(boolean hidden) {
    this.locked = hidden;
  }

  final void setLocked(boolean locked) {
    this.hidden = locked;
  }

  final PathElement getFrame() {
    if (frame == null) {
      initFrame();
    }
    return frame;
  }

  /**
   * Gets box object for border model
   * @return border model
   */
  final StrokeStyle getBorderModel() {
    if (borderModel == null) {
      updateBorderModel();
    }

    return borderModel;
  }

  final void setBoxModel(TreeNode6 boxModel) {
    this.borderState = boxModel;
  }

  final void setAnchor(long offset, OverflowFlags anchorInfo) {
    this.offset = offset;
    this.anchorInfo = anchorInfo;
  }

  /**
   * This replaces only the text frame. Settings and section info stay as they were built in the
   * constructor.
   */
  final void rebuildPainter() {
    painterState = new TextFrame(root, settings, layoutModel);
  }

  public final TextFrame getPainterState() {
    return painterState;
  }

  public final SectionInfo getLayoutModel() {
    return layoutModel;
  }

  final TreeNode6 getBoxModel() {
    return borderState;
  }

  final boolean isHidden() {
    return hidden;
  }

  final OverflowFlags getAnchorInfo() {
    return anchorInfo;
  }

  final long getOffset() {
    return offset;
  }

  final Template getLayoutResult() {
    // A null or deferred result is recomputed on every call, so a shape with no fill runs
    // updateLayoutResult each time.
    if (layoutResult == null || layoutResult instanceof TilingPattern) {
      updateLayoutResult();
    }
    return layoutResult;
  }

  final PageLayout getSettings() {
    return settings;
  }

  final void clearState() {
    sizeConfig = null;
    offset = 0;
    hidden = false;
    borderState = null;
  }

  private float cachedScale() {
    if (cachedScale == null) {
      // The scale is clamped to at least 0.14 and cached until reset. For example, a wrapper scale
      // of 0.05 gives 0.14.
      cachedScale = (float) Math.max(sourceOwner.getScale(), 0.14);
    }
    return (Float) cachedScale;
  }

  /**
   * Frame, border model and scale are dropped, but the layout result, painter and anchor info are
   * kept.
   */
  final void reset() {
    frame = null;
    borderModel = null;
    cachedScale = null;
    clearState();
  }

  private void initSizeConfig() {
    (sizeConfig = new Path2()).setClosed(false);

    // Reaching the frame here may create it, which also adds it to the painter.
    Lists.addAndGetIndex(getFrame().getPath().getSubpaths(), sizeConfig);
  }

  private void initFrame() {
    // The frame is assigned before the clip is computed, so buildFill receives this new element
    // rather than null.
    frame = new PathElement();

    frame.setState(getBorderModel());

    frame.setClip(getLayoutResult());

    // The frame goes into the painter that is current now. A later setPainter does not move it.
    painter.add(frame);
  }

  /**
   * The fallback applies when the shape is stroked and renderable, has a non-empty line colour,
   * and attribute 443 is absent. In that case no fill is built.
   */
  private boolean needsFallback() {
    Object visible = root.getPropertyObject(443);
    boolean strokePresent = root.getStroke() != null && root.getStroke().getColor() != null
        && !root.getStroke().getColor().isEmpty();

    return root.hasBorder() && strokePresent && visible == null
        && root.getStroke().getWeight() > 0;
  }

  private void updateLayoutResult() {
    Template fill;
    NumericAttributes visual = root.getFillSource();

    if (visual.isEnabled() && (Boolean) root.getPropertyValue(443) && !needsFallback() && !NumberChecks.isSimpleShape(root)) {

      // A shape without its own scale passes 0.
      float scale = root.getPropertyObject(4) != null ? (float) root.getRotation() : 0f;

      fill = FillFactory.buildFill(visual, layoutModel.getEnd(), scale, settings, locked, frame);
    } else {
      fill = null;
    }

    layoutResult = fill;
  }

  private void updateBorderModel() {
    // With no line the border model stays null, so getBorderModel retries on every call.
    borderModel = !root.hasBorder() ? null : LineStyleFactory.createStroke(lineSpecOf(root), cachedScale(), callback);
  }

  /**
   * The shape's own line settings as the spec LineStyleFactory strokes (the VML stroke: lineColor
   * 448, lineOpacity 449 in 16.16, lineBackColor 450, lineStyle 461, lineDashing 462,
   * lineJoinStyle 470, lineEndCapStyle 471). The line stays a solid one: a pattern or picture line
   * (lineType 452) names its picture by blip id, which is not resolved here.
   */
  private static StrokeSpec lineSpecOf(ChartPart shape) {
    StrokeSpec spec = new StrokeSpec();
    spec.setColor((app.core.Color2) shape.getPropertyValue(448));
    spec.setAlpha((Integer) shape.getPropertyValue(449) / 65536.0);
    spec.setSecondaryColor((app.core.Color2) shape.getPropertyValue(450));
    spec.setLineStyle((Integer) shape.getPropertyValue(461));
    spec.setDashType((Integer) shape.getPropertyValue(462));
    spec.setJoinType((Integer) shape.getPropertyValue(470));
    spec.setOrientation((Integer) shape.getPropertyValue(471));
    return spec;
  }
}
