package app.layout2;

import java.util.ArrayList;

import app.core.Color2;
import app.core.Document;
import app.core.DrawCommand2;
import app.core.Options;
import app.core.PackedPoint;
import app.core.PathElement;
import app.core.Rectangle;
import app.core.StrokeStyle;

/**
 * The drawing context of a layout node: appends drawing nodes to the innermost open group of a
 * drawing tree, moves points and rectangles by the current origin, and works out colours from
 * the node's opacity and the shadings under it (the shadings of its containers, added first,
 * and the shading of the run being drawn, pushed with {@link #applyStyle}).
 */
public final class Painter {
  private final ArrayList<DrawCommand2> groups = new ArrayList<>();
  private final ArrayList<BorderDescriptor> shadings = new ArrayList<>();
  private final ArrayList<BorderDescriptor> styles = new ArrayList<>();
  private final DrawCommand2 root;
  private final int alpha;
  private final SourceData options;
  private RenderSettings settings = new RenderSettings();
  private long origin;

  /**
   * @param root the group the drawing nodes go into
   * @param alpha the opacity of the drawn node, 0 (clear) to 255 (opaque)
   */
  Painter(DrawCommand2 root, int alpha) {
    this(root, alpha, new SourceData());
  }

  /** A fully opaque painter working with the given layout options. */
  Painter(DrawCommand2 root, SourceData options) {
    this(root, 255, options);
  }

  private Painter(DrawCommand2 root, int alpha, SourceData options) {
    this.root = root;
    this.alpha = Math.max(0, Math.min(255, alpha));
    this.options = options;
    groups.add(root);
  }

  final DrawCommand2 getRoot() {
    return root;
  }

  final SourceData getOptions() {
    return options;
  }

  final RenderSettings getSettings() {
    return settings;
  }

  final void setSettings(RenderSettings value) {
    settings = value;
  }

  /** Adds a shading of a container under the node; the first added is the outermost. */
  final void addShading(BorderDescriptor shading) {
    shadings.add(shading);
  }

  final ArrayList<BorderDescriptor> getShadings() {
    return shadings;
  }

  /** Appends a drawing node to the innermost open group. */
  final void draw(Document element) {
    groups.get(groups.size() - 1).add(element);
  }

  /** The structure elements (tagged content) registered while drawing, in document order. */
  private final ArrayList<app.core.StyleSheetNode> sheets = new ArrayList<>();
  /** The structure element the content drawn now belongs to; null between elements. */
  private app.core.StyleSheetNode openSheet;

  /**
   * Registers a structure element (DocumentWriterBase, tagged output): the content drawn from now
   * on belongs to it until {@link #flush}.
   */
  final void addSheet(app.core.StyleSheetNode sheet) {
    sheets.add(sheet);
    openSheet = sheet;
  }

  /** Ends the open structure element; content drawn after it belongs to none. */
  final void flush() {
    openSheet = null;
  }

  /** Appends a group and makes it the innermost open one until {@link #endGroup}. */
  final void beginGroup(DrawCommand2 group) {
    draw(group);
    groups.add(group);
  }

  /** Closes the innermost open group; the root group is never closed. */
  final void endGroup() {
    if (groups.size() > 1) {
      groups.remove(groups.size() - 1);
    }
  }

  /** Opens a fresh group for a page kept together; the page's content is drawn at its origin. */
  final Options openPage(long pageOrigin) {
    Options page = new Options();
    beginGroup(page);
    setOrigin(pageOrigin);
    return page;
  }

  /** The point every drawn point is moved by (a packed point). */
  final void setOrigin(long value) {
    origin = value;
  }

  final long getOrigin() {
    return origin;
  }

  /** Moves a packed point by the origin. */
  final long toDevicePoint(long point) {
    if (origin == 0L) {
      return point;
    }
    return PackedPoint.add(point, origin);
  }

  /** Moves a rectangle by the origin. */
  final Rectangle toDeviceRect(Rectangle rect) {
    if (origin == 0L) {
      return rect;
    }
    return new Rectangle(PackedPoint.add(rect.getLocation(), origin), rect.getSize());
  }

  /** Pushes the shading of the run about to be drawn; {@link #restoreStyle} drops it. */
  final void applyStyle(BorderDescriptor shading) {
    styles.add(shading);
  }

  final void restoreStyle() {
    if (!styles.isEmpty()) {
      styles.remove(styles.size() - 1);
    }
  }

  /** Whether a shading is to be drawn as a box of its own. */
  final boolean hasBorder(BorderDescriptor shading) {
    return shading != null && !shading.isEmpty();
  }

  /** The colour with the node's opacity applied; an empty colour stays as it is. */
  final Color2 toColor(Color2 color) {
    if (color == null || color.isEmpty() || alpha == 255) {
      return color;
    }
    return new Color2(color.getAlpha() * alpha / 255, color);
  }

  /**
   * The colour of text: an automatic colour becomes white over a dark background (when
   * autoContrast is set) and black otherwise; then the node's opacity is applied.
   */
  final Color2 toTextColor(Color2 color, boolean autoContrast) {
    if (color == null || color.isEmpty() || color.isAuto()) {
      Color2 background = getBackground();
      color = autoContrast && background != null && background.isDark() ? Color2.WHITE : Color2.BLACK;
    }
    return toColor(color);
  }

  /**
   * The background colour under the node: the pushed run shading first, then the container
   * shadings from the innermost out; null when none is set.
   */
  final Color2 getBackground() {
    for (int i = styles.size() - 1; i >= 0; i--) {
      BorderDescriptor shading = styles.get(i);
      if (shading != null && !shading.isEmpty()) {
        return shading.getBackgroundColor();
      }
    }
    for (int i = shadings.size() - 1; i >= 0; i--) {
      BorderDescriptor shading = shadings.get(i);
      if (shading != null && !shading.isEmpty()) {
        return shading.getBackgroundColor();
      }
    }
    return null;
  }

  /** Draws the outline of a rectangle (already in device space). */
  final void applyBox(Rectangle rect, StrokeStyle stroke) {
    draw(PathElement.rectOf(rect, stroke));
  }

  /** Draws a polyline through packed points (already in device space). */
  final void applyLines(long[] points, StrokeStyle stroke) {
    PathElement path = PathElement.fromPoints(points, false, false);
    path.setState(stroke);
    draw(path);
  }

  /** Closes the open groups and hands back the root group with all that was drawn. */
  final DrawCommand2 finish() {
    while (groups.size() > 1) {
      groups.remove(groups.size() - 1);
    }
    return root;
  }
}
