/*
 * Collects glyph outlines reported through ShapeVisitor callbacks and turns them into a list of
 * shapes. beginLayout sizes the arrays from the path count and builds the combined matrix. For
 * each glyph, beginChildren starts a subpath list, and each beginChild, addPoint, endChild run
 * packs transformed points into one Path2. addGlyph then wraps those subpaths with the glyph's
 * draw command and widens the shared extent. finishLayout passes every glyph through the
 * ShapeRenderer3 with the combined matrix and extent, and getShapes returns the result.
 */
package app.layout2;

import app.core.AffineTransform;
import app.core.Document;
import app.core.DrawCommand;
import app.core.LongList;
import app.core.Lists;
import app.core.PackedPoint;
import app.core.PathElement;
import app.core.PathInfo;
import app.core.Path2;
import app.core.Point3;
import app.core.FontFlags;
import app.core.Rectangle;
import app.core.ShapeVisitor;
import app.core.ToggleList;
import app.core.TransformAccumulator;
import java.util.ArrayList;

final class GlyphLayoutBuilder extends ShapeVisitor
{
  private LongList currentChild;
  private ArrayList<Path2> children;
  private AffineTransform transform;
  private float offsetX;
  private float offsetY;
  private AffineTransform parentTransform;
  private ShapeRenderer3 mapper;
  private ArrayList<Document> shapes;
  private TransformAccumulator helper;
  private PathElement[] glyphs;
  private DrawCommand[] sources;
  private AffineTransform matrix;
  private int index;
  private Rectangle extent;
  GlyphLayoutBuilder(final AffineTransform matrix, final AffineTransform parentTransform, final float offsetX, final float offsetY, final ShapeRenderer3 mapper) {
      super();
      this.extent = Rectangle.EMPTY;
      this.transform = matrix;
      this.parentTransform = parentTransform;
      this.mapper = mapper;
      this.offsetX = offsetX;
      this.offsetY = offsetY;
      this.helper = new TransformAccumulator();
  }
  
  @Override
  public final void beginLayout(final PathInfo pathInfo) {
      this.glyphs = new PathElement[pathInfo.getCount()];
      // The combined matrix takes the parent transform, when there is one, and then this builder's
      // transform. Only finishLayout uses it; addPoint applies just the builder's own transform.
      this.matrix = new AffineTransform();
      this.sources = new DrawCommand[pathInfo.getCount()];
      this.extent = new Rectangle();
      if (this.parentTransform != null) {
          this.matrix.multiply(this.parentTransform);
      }
      this.matrix.multiply(this.transform);
      this.index = 0;
  }
  
  @Override
  public final void beginChild(final ToggleList list) {
      this.currentChild = new LongList();
  }
  
  @Override
  public final void addPoint(final Point3 point3) {
      final Point3 transformed = this.transform.transform(point3);
      // The offsets are added after the transform, so they act in transformed coordinates; each
      // point is then packed into one long.
      this.currentChild.add(PackedPoint.pack((float)transformed.getX() + this.offsetX, (float)transformed.getY() + this.offsetY));
  }
  
  @Override
  public final void endChild(final ToggleList list) {
      // Needs a prior beginChild and beginChildren. currentChild is cleared afterwards, so an
      // addPoint outside a child has no list to add to.
      final Path2 path = Path2.create(this.currentChild, false, list.isEnabled());
      this.currentChild = null;
      Lists.addAndGetIndex(this.children, path);
  }
  
  @Override
  public final void beginChildren(final DrawCommand drawCommand) {
      this.children = new ArrayList<Path2>();
  }
  
  @Override
  public final void addGlyph(final DrawCommand drawCommand) {
      final PathElement element = new PathElement();
      Lists.addAllFrom(element.getPath().getSubpaths(), this.children);
      // index advances once per glyph. More glyphs than the count given to beginLayout overrun the
      // arrays, and fewer leave null slots that finishLayout still passes to the mapper.
      this.glyphs[this.index] = element;
      this.sources[this.index] = drawCommand;
      if (FontFlags.isStyleEligible(drawCommand.getKind())) {
          final Rectangle bounds = this.helper.evaluate(element);
          // While the extent still equals Rectangle.EMPTY, the first eligible bounds replace it;
          // later ones are united with it. Glyphs whose kind is not style-eligible never widen it.
          if (!Rectangle.areEqual(this.extent, Rectangle.EMPTY)) {
              this.extent = Rectangle.union(this.extent, bounds);
          }
          else {
              this.extent = bounds;
          }
      }
      ++this.index;
  }
  
  @Override
  public final void finishLayout() {
      for (int i = 0; i < this.glyphs.length; ++i) {
          this.glyphs[i] = this.mapper.transform(this.glyphs[i], this.sources[i], this.matrix, this.extent);
      }
      // The glyph array is dropped after copying, so finishLayout can run only once per
      // beginLayout. getShapes returns null until it has run.
      Lists.addAllArray(this.shapes = new ArrayList<Document>(this.glyphs.length), this.glyphs);
      this.glyphs = null;
  }
  
  final ArrayList<Document> getShapes() {
      return this.shapes;
  }
}
