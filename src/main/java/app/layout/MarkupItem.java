/*
 * Draws a marker shape centred on a point, filling it through the Renderer held as painter and
 * stroking it with the ConnectorShape pen. The shape code in shapeType picks the outline in
 * drawShape, but paint handles code 11 itself by filling a rectangle the size of the fill image.
 * getSize reports the shape code, with 1 meaning no marker, and getCount reports the pixel size.
 * The pixel size starts as 7 points converted at the host canvas dpi, or 96 dpi when there is no
 * canvas; setSizeInPoints reconverts it only while getSize reports 0.
 */
package app.layout;


class MarkupItem
  implements StyleSource
{
  private int shapeType = 0;
  private Renderer painter;
  private ConnectorShape pen;
  private int size;
  private int state = 1;
  private boolean disposed = false;
  private PageView host;
  private Object target;
  
  /**
   * host may be null; initialize then falls back to 96 dpi for the pixel size.
   */
  MarkupItem(PageView host, Object target)
  {
    this.host = host;
    this.target = target;
    initialize();
  }
  
  private void initialize()
  {
    // Painter and pen are built once here, and every drawing method reuses them.
    this.painter = new Renderer(this.host, this.target, 5);
    this.pen = new ConnectorShape(this.host, 7);
    Canvas2 canvas = this.host == null ? null : this.host.getCanvas();
    float dpi = canvas == null ? 96.0F : canvas.getDpi();
    // Converts points to pixels at 72 points per inch: the default 7 pt at 96 dpi is 9.33 px
    // before rounding.
    this.size = MathUtil2.round(7.0F * dpi / 72.0F);
  }
  
  void paint(float x, float y)
  {
    // Code 11 is drawn from the fill image rather than through drawShape, so its box follows the
    // image size and not the marker size.
    if (this.shapeType == 11)
    {
      // With no image fill, or no image data, nothing is drawn at all.
      if ((!getCanvas().hasImageFill()) || (getCanvas().getFillFormat().getImageSource() == null) || (getCanvas().getFillFormat().getImageSource().getData() == null)) {
        return;
      }
      IntSize imageSize = getCanvas().getFillFormat().getImageInfo().getImageSize();
      Path2 path = new Path2();
      // Centres the image-sized rectangle on the point: a 16x8 image at (50, 40) gives left 42 and
      // top 36.
      float left = x - imageSize.getWidth() / 2.0F;
      float top = y - imageSize.getHeight() / 2.0F;
      path.addRectangle(new Rect3(left, top, imageSize.getWidth(), imageSize.getHeight()));
      getCanvas().fillPath(path);
      this.pen.drawPath(path);
    }
    else
    {
      // Every other code goes through drawShape, with the pixel size as its extent.
      drawShape(x, y, getCount());
    }
  }
  
  boolean isEquivalent(MarkupItem other)
  {
    // details are only compared when both markers are active
    if (isActive() != other.isActive()) {
      return false;
    }
    if (!isActive()) {
      return true;
    }
    // getSize is the shape code here, not the pixel size; getCount compares the pixel size last.
    if (getSize() != other.getSize()) {
      return false;
    }
    if (!getCanvas().matchesFill(other.getCanvas())) {
      return false;
    }
    if (!getPen().matchesStyle(other.getPen())) {
      return false;
    }
    if (getSize() != other.getSize()) {
      return false;
    }
    return getCount() == other.getCount();
  }
  
  @Override
  public ScheduleState getFill()
  {
    return this.painter;
  }
  
  @Override
  public MotionBody getLine()
  {
    return this.pen;
  }
  
  @Override
  public void setFlags(int size)
  {
    // Stores the pixel size used as drawShape's extent as given, with no dpi conversion, unlike
    // setSizeInPoints.
    this.size = size;
  }
  
  @Override
  public void setMode(int shapeType)
  {
    // Stores the shape code that getSize reports and drawShape switches on.
    this.shapeType = shapeType;
  }
  
  @Override
  public int getCount()
  {
    return this.size;
  }
  
  @Override
  public int getSize()
  {
    // With state 0 the marker reads as shape 1, which isActive and drawShape treat as no marker.
    if (this.state == 0) {
      return 1;
    }
    return this.shapeType;
  }
  
  @Override
  protected void finalize()
  {
    // Passes false, so collection never releases the painter; only an explicit dispose(true) does.
    dispose(false);
  }
  
  void drawShape(float x, float y, float extent)
  {
    if (getSize() == 1) {
      return;
    }
    // halfWidth is the rounded half-width: a size of 10 gives 5 and a 10 px box around the point.
    double half = extent / 2.0F;
    int halfWidth = MathUtil2.round(half);
    Rect3 box;
    Point[] points;
    Path2 path = new Path2();
    Rect3.empty();
    switch (getSize())
    {
    // Unknown codes, 0 among them, draw nothing.
    default: 
      return;
    case 7: 
      path.addEllipse(x - halfWidth, y - halfWidth, halfWidth * 2, halfWidth * 2);
      break;
    case 3: 
    case 11: 
      path.addRectangle(new Rect3(x - halfWidth, y - halfWidth, halfWidth * 2, halfWidth * 2));
      break;
    case 5: 
    case 6: 
      box = new Rect3(x - halfWidth, y - halfWidth, halfWidth * 2, halfWidth * 2);
      getCanvas().fillRect(box);
      // The inset applies only when the fill mode is nonzero or the stroke is wider than 1 px.
      // With a 2 px pen it is 1 * sin 45°, about 0.707 px per side.
      if ((getCanvas().getFillMode() != 0) || (this.pen.getWidthPx() > 1.0D))
      {
        // pull the box in by half the stroke width along the 45 degree diagonal
        float inset = -(float)(this.pen.getWidthPx() / 2.0D * Math.sin(0.7853981633974483D));
        box.inflate(inset, inset);
      }
      this.pen.drawLine(box.getLeft(), box.getTop(), box.getRight(), box.getBottom());
      this.pen.drawLine(box.getLeft(), box.getBottom(), box.getRight(), box.getTop());
      // Code 6 adds a vertical centre line to the X.
      if (getSize() == 6) {
        this.pen.drawLine(box.getLeft() + box.getWidth() / 2.0F, box.getTop(), box.getLeft() + box.getWidth() / 2.0F, box.getBottom());
      }
      return;
    case 4: 
      // Upward triangle: its base corners sit at y + halfWidth and its apex at y - halfWidth.
      points = new Point[3];
      MathUtil2.initPoints(points);
      points[0].setX(x - halfWidth);
      points[0].setY(y + halfWidth);
      points[1].setX(x);
      points[1].setY(y - halfWidth);
      points[2].setX(x + halfWidth);
      points[2].setY(y + halfWidth);
      path.addPolygon(points);
      break;
    case 2: 
      // Diamond whose four corners lie halfWidth to the left of, above, to the right of and below
      // the point.
      points = new Point[4];
      MathUtil2.initPoints(points);
      points[0].setX(x - halfWidth);
      points[0].setY(y);
      points[1].setX(x);
      points[1].setY(y - halfWidth);
      points[2].setX(x + halfWidth);
      points[2].setY(y);
      points[3].setX(x);
      points[3].setY(y + halfWidth);
      path.addPolygon(points);
      break;
    case 8: 
      // Code 8 is a plus sign, inset in the same way as the X codes.
      box = new Rect3(x - halfWidth, y - halfWidth, halfWidth * 2, halfWidth * 2);
      getCanvas().fillRect(box);
      if ((getCanvas().getFillMode() != 0) || (this.pen.getWidthPx() > 1.0D))
      {
        float inset = -(float)(this.pen.getWidthPx() / 2.0D * Math.sin(0.7853981633974483D));
        box.inflate(inset, inset);
      }
      this.pen.drawLine(box.getLeft() + box.getWidth() / 2.0F, box.getTop(), box.getLeft() + box.getWidth() / 2.0F, box.getBottom());
      this.pen.drawLine(box.getLeft(), box.getTop() + box.getHeight() / 2.0F, box.getRight(), box.getTop() + box.getHeight() / 2.0F);
      return;
    case 9: 
      // Code 9 is a bar half the extent wide and a quarter high, starting at x and extending
      // right, centred vertically: extent 8 gives a 4x2 bar with its top at y - 1.
      int width = MathUtil2.round(half);
      int height = MathUtil2.round(extent / 4.0F);
      float top;
      // For bars under 2 px high the top is y truncated: height 1 at y 10.3 gives (int)(10.3) =
      // 10.
      if (height < 2) {
        top = (int)(y - height / 2.0F + 0.5D);
      } else {
        top = y - (int)(height / 2.0F + 0.5D);
      }
      getCanvas().fillRect(new Rect3(x, top, width, height));
      this.pen.drawShape(new Rect3(x, top, width, height));
      return;
    case 10: 
      // Code 10 is a bar the full extent wide and a quarter high, centred on the point: extent 8
      // gives left x - 4 and top y - 1.
      int fullWidth = MathUtil2.round(extent);
      int quarterHeight = MathUtil2.round(extent / 4.0F);
      float left = x - fullWidth / 2.0F;
      float centredTop = y - quarterHeight / 2.0F;
      getCanvas().fillRect(new Rect3(left, centredTop, fullWidth, quarterHeight));
      this.pen.drawShape(new Rect3(left, centredTop, fullWidth, quarterHeight));
      return;
    }
    // Only the path-based codes 7, 3, 11, 4 and 2 reach this point; the others return after
    // drawing directly.
    getCanvas().fillPath(path);
    this.pen.drawPath(path);
  }
  
  protected void dispose(boolean releasePainter)
  {
    // The flag makes repeat calls do nothing, such as finalize after an explicit dispose.
    if (!this.disposed)
    {
      if ((releasePainter) && (this.painter != null)) {
        this.painter.release();
      }
      this.disposed = true;
    }
  }
  
  void setShapeIfEmpty(int shape)
  {
    // Sets a shape only while the code is still 0, so a shape that was set explicitly is kept.
    if (getSize() == 0) {
      setMode(shape);
    }
  }
  
  boolean isActive()
  {
    // Any code other than 1 counts as active, including 0 and codes that drawShape ignores.
    return getSize() != 1;
  }
  
  Renderer getCanvas()
  {
    return this.painter;
  }
  
  void setSizeInPoints(int points)
  {
    // Uses the same 72-points-per-inch conversion as initialize, applied only while the shape code
    // is 0: 5 pt at 144 dpi gives 10 px.
    if (getSize() == 0)
    {
      Object canvas = this.host == null ? null : this.host.getCanvas();
      float dpi = canvas == null ? 96.0F : ((Canvas2)canvas).getDpi();
      this.size = MathUtil2.round(points * dpi / 72.0F);
    }
  }
  
  ConnectorShape getPen()
  {
    return this.pen;
  }

  /** The marker size in device pixels (the legend keys use it as a circle radius). */
  float getExtent()
  {
    return this.size;
  }

  /** The marker shape as getSize reports it; 1 means no marker. */
  int getFlag()
  {
    return getSize();
  }

  /**
   * Draws a circle of the given radius around the point: filled by the painter and stroked by the
   * pen, like the round (7) marker shape.
   */
  void drawCircle(float x, float y, float radius)
  {
    Path2 path = new Path2();
    path.addEllipse(x - radius, y - radius, radius * 2.0F, radius * 2.0F);
    getCanvas().fillPath(path);
    this.pen.drawPath(path);
  }
}
