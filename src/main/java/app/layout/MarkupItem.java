package app.layout;


/**
 * Draws one marker at a point. The painter fills it, the pen strokes it, and size holds the marker
 * width in device pixels.
 */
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
  
  MarkupItem(PageView paramPageView, Object paramObject)
  {
    this.host = paramPageView;
    this.target = paramObject;
    initialize();
  }
  
  private void initialize()
  {
    this.painter = new Renderer(this.host, this.target, 5);
    this.pen = new ConnectorShape(this.host, 7);
    Canvas2 localCanvas2 = this.host == null ? null : this.host.getCanvas();
    // Converts points to pixels at 72 points per inch, falling back to 96 dpi when there is no
    // canvas. For example, 7 pt at 96 dpi gives round(9.33) = 9 px.
    float f = localCanvas2 == null ? 96.0F : localCanvas2.getDpi();
    this.size = MathUtil2.round(7.0F * f / 72.0F);
  }
  
  void paint(float paramFloat1, float paramFloat2)
  {
    if (this.shapeType == 11)
    {
      // Image markers draw nothing unless the fill carries image data. The image's own pixel size
      // is centred on the point, and size is ignored.
      if ((!getCanvas().hasImageFill()) || (getCanvas().getFillFormat().getImageSource() == null) || (getCanvas().getFillFormat().getImageSource().getData() == null)) {
        return;
      }
      IntSize localIntSize = getCanvas().getFillFormat().getImageInfo().getImageSize();
      Path2 localPath2 = new Path2();
      float f1 = paramFloat1 - localIntSize.getWidth() / 2.0F;
      float f2 = paramFloat2 - localIntSize.getHeight() / 2.0F;
      localPath2.addRectangle(new Rect3(f1, f2, localIntSize.getWidth(), localIntSize.getHeight()));
      getCanvas().fillPath(localPath2);
      this.pen.drawPath(localPath2);
    }
    else
    {
      drawShape(paramFloat1, paramFloat2, getCount());
    }
  }
  
  boolean isEquivalent(MarkupItem paramMarkupItem)
  {
    // details are only compared when both markers are active
    if (isActive() != paramMarkupItem.isActive()) {
      return false;
    }
    if (!isActive()) {
      return true;
    }
    if (getSize() != paramMarkupItem.getSize()) {
      return false;
    }
    if (!getCanvas().matchesFill(paramMarkupItem.getCanvas())) {
      return false;
    }
    if (!getPen().matchesStyle(paramMarkupItem.getPen())) {
      return false;
    }
    if (getSize() != paramMarkupItem.getSize()) {
      return false;
    }
    return getCount() == paramMarkupItem.getCount();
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
  public void setFlags(int paramInt)
  {
    this.size = paramInt;
  }
  
  @Override
  public void setMode(int paramInt)
  {
    this.shapeType = paramInt;
  }
  
  @Override
  public int getCount()
  {
    return this.size;
  }
  
  @Override
  public int getSize()
  {
    // A state of 0 reports shape 1, which isActive treats as no marker, whatever shapeType holds.
    if (this.state == 0) {
      return 1;
    }
    return this.shapeType;
  }
  
  @Override
  protected void finalize()
  {
    // Passes false, so the finalizer never releases the painter; only dispose(true) does. The
    // disposed flag lets either path run just once.
    dispose(false);
  }
  
  void drawShape(float paramFloat1, float paramFloat2, float paramFloat3)
  {
    if (getSize() == 1) {
      return;
    }
    // i is the rounded half-width, so a size of 10 gives i = 5 and a 10 px box around the point.
    double d = paramFloat3 / 2.0F;
    int i = MathUtil2.round(d);
    Rect3 localRect3;
    Point[] arrayOfPoint;
    Path2 localPath2 = new Path2();
    Rect3.empty();
    switch (getSize())
    {
    default: 
      return;
    case 7: 
      localPath2.addEllipse(paramFloat1 - i, paramFloat2 - i, i * 2, i * 2);
      break;
    case 3: 
    case 11: 
      localPath2.addRectangle(new Rect3(paramFloat1 - i, paramFloat2 - i, i * 2, i * 2));
      break;
    case 5: 
    case 6: 
      localRect3 = new Rect3(paramFloat1 - i, paramFloat2 - i, i * 2, i * 2);
      getCanvas().fillRect(localRect3);
      if ((getCanvas().getFillMode() != 0) || (this.pen.getWidthPx() > 1.0D))
      {
        // pull the box in by half the stroke width along the 45 degree diagonal
        float f = -(float)(this.pen.getWidthPx() / 2.0D * Math.sin(0.7853981633974483D));
        localRect3.inflate(f, f);
      }
      this.pen.drawLine(localRect3.getLeft(), localRect3.getTop(), localRect3.getRight(), localRect3.getBottom());
      this.pen.drawLine(localRect3.getLeft(), localRect3.getBottom(), localRect3.getRight(), localRect3.getTop());
      if (getSize() == 6) {
        this.pen.drawLine(localRect3.getLeft() + localRect3.getWidth() / 2.0F, localRect3.getTop(), localRect3.getLeft() + localRect3.getWidth() / 2.0F, localRect3.getBottom());
      }
      return;
    case 4: 
      arrayOfPoint = new Point[3];
      MathUtil2.initPoints(arrayOfPoint);
      arrayOfPoint[0].setX(paramFloat1 - i);
      arrayOfPoint[0].setY(paramFloat2 + i);
      arrayOfPoint[1].setX(paramFloat1);
      arrayOfPoint[1].setY(paramFloat2 - i);
      arrayOfPoint[2].setX(paramFloat1 + i);
      arrayOfPoint[2].setY(paramFloat2 + i);
      localPath2.addPolygon(arrayOfPoint);
      break;
    case 2: 
      arrayOfPoint = new Point[4];
      MathUtil2.initPoints(arrayOfPoint);
      arrayOfPoint[0].setX(paramFloat1 - i);
      arrayOfPoint[0].setY(paramFloat2);
      arrayOfPoint[1].setX(paramFloat1);
      arrayOfPoint[1].setY(paramFloat2 - i);
      arrayOfPoint[2].setX(paramFloat1 + i);
      arrayOfPoint[2].setY(paramFloat2);
      arrayOfPoint[3].setX(paramFloat1);
      arrayOfPoint[3].setY(paramFloat2 + i);
      localPath2.addPolygon(arrayOfPoint);
      break;
    case 8: 
      localRect3 = new Rect3(paramFloat1 - i, paramFloat2 - i, i * 2, i * 2);
      getCanvas().fillRect(localRect3);
      // Uses the same inset as the X shapes, so the plus stays inside the filled box.
      if ((getCanvas().getFillMode() != 0) || (this.pen.getWidthPx() > 1.0D))
      {
        float f = -(float)(this.pen.getWidthPx() / 2.0D * Math.sin(0.7853981633974483D));
        localRect3.inflate(f, f);
      }
      this.pen.drawLine(localRect3.getLeft() + localRect3.getWidth() / 2.0F, localRect3.getTop(), localRect3.getLeft() + localRect3.getWidth() / 2.0F, localRect3.getBottom());
      this.pen.drawLine(localRect3.getLeft(), localRect3.getTop() + localRect3.getHeight() / 2.0F, localRect3.getRight(), localRect3.getTop() + localRect3.getHeight() / 2.0F);
      return;
    case 9: 
      // The bar runs right from the point for half the size and is a quarter of the size tall. A
      // size of 8 gives 4 by 2.
      int n = MathUtil2.round(d);
      int j = MathUtil2.round(paramFloat3 / 4.0F);
      float f1;
      // Heights under 2 round the top edge itself. Taller bars move up by half the height,
      // rounded, so a height of 2 puts the top at y - 1.
      if (j < 2) {
        f1 = (int)(paramFloat2 - j / 2.0F + 0.5D);
      } else {
        f1 = paramFloat2 - (int)(j / 2.0F + 0.5D);
      }
      float f2 = f1;
      getCanvas().fillRect(new Rect3(paramFloat1, f2, n, j));
      this.pen.drawShape(new Rect3(paramFloat1, f2, n, j));
      return;
    case 10: 
      // This bar is centred, the full size wide and a quarter as tall. A size of 8 gives 8 by 2,
      // starting at x - 4, y - 1.
      int k = MathUtil2.round(paramFloat3);
      int m = MathUtil2.round(paramFloat3 / 4.0F);
      float f3 = paramFloat1 - k / 2.0F;
      float f4 = paramFloat2 - m / 2.0F;
      getCanvas().fillRect(new Rect3(f3, f4, k, m));
      this.pen.drawShape(new Rect3(f3, f4, k, m));
      return;
    }
    getCanvas().fillPath(localPath2);
    this.pen.drawPath(localPath2);
  }
  
  protected void dispose(boolean paramBoolean)
  {
    if (!this.disposed)
    {
      if ((paramBoolean) && (this.painter != null)) {
        this.painter.release();
      }
      this.disposed = true;
    }
  }
  
  void setShapeIfEmpty(int paramInt)
  {
    // Applies only while no shape is chosen. A state of 0 reads as shape 1 here, so it never
    // applies then.
    if (getSize() == 0) {
      setMode(paramInt);
    }
  }
  
  boolean isActive()
  {
    return getSize() != 1;
  }
  
  Renderer getCanvas()
  {
    return this.painter;
  }
  
  void setSizeInPoints(int paramInt)
  {
    // Uses the same conversion as initialize, applied only while no shape is set. For example, 10
    // pt at 96 dpi gives round(13.33) = 13 px.
    if (getSize() == 0)
    {
      Object localObject = this.host == null ? null : this.host.getCanvas();
      float f = localObject == null ? 96.0F : ((Canvas2)localObject).getDpi();
      this.size = MathUtil2.round(paramInt * f / 72.0F);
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
    Path2 localPath2 = new Path2();
    localPath2.addEllipse(x - radius, y - radius, radius * 2.0F, radius * 2.0F);
    getCanvas().fillPath(localPath2);
    this.pen.drawPath(localPath2);
  }
}
