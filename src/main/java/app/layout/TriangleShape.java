package app.layout;


class TriangleShape
  extends WidgetRenderer
{
  TriangleShape(Canvas2 paramCanvas2, float paramFloat1, float paramFloat2, ShapeLayout paramShapeLayout)
  {
    super(paramCanvas2, paramFloat1, paramFloat2, paramShapeLayout);
  }
  
  /**
   * Returns the text box inside the triangle. The apex sits apexOffset from the left edge (from the right
   * edge for orientations 3 and 4), and apexOffset is width *
   * adjust / 100000; with no data entry it is width / 2. Only orientations 1 to 4 fill the points.
   * For example, orientation 2 with x=0, y=0, w=200, h=100 and apexOffset=50 gives (25, 50, 75, 50).
   */
  private Rect3 triangleBounds(Rect3 paramRect3)
  {
    new Path2();
    Point[] points = new Point[3];
    float apexOffset;
    if ((this.shape.getDataSource() != null) && (this.shape.getDataSource().entries.size() > 0)) {
      // adjust value is stored in 1/100000 units
      apexOffset = paramRect3.getWidth() * AngleMath.toFloat(this.shape.getDataSource().entries.get(0)) / 100000.0F;
    } else {
      apexOffset = paramRect3.getWidth() / 2.0F;
    }
    // Orientations 2 and 3 share a layout here, and so do 1 and 4. Like newAppearance, 3 and 4
    // measure the apex from the right edge.
    if ((this.shape.orientation == 3) || (this.shape.orientation == 4)) {
      apexOffset = paramRect3.getWidth() - apexOffset;
    }
    switch (this.shape.orientation)
    {
    case 2: 
    case 3: 
      points[0] = new Point(paramRect3.getX(), paramRect3.getY());
      points[1] = new Point(paramRect3.getWidth() + paramRect3.getX(), paramRect3.getY());
      points[2] = new Point(apexOffset + paramRect3.getX(), paramRect3.getHeight() + paramRect3.getY());
      break;
    case 1: 
    case 4: 
      points[0] = new Point(apexOffset + paramRect3.getX(), paramRect3.getY());
      points[1] = new Point(paramRect3.getWidth() + paramRect3.getX(), paramRect3.getHeight() + paramRect3.getY());
      points[2] = new Point(paramRect3.getX(), paramRect3.getHeight() + paramRect3.getY());
      break;
    default: 
      break;
    }
    // The box starts at the midpoint of edge 2 to 0 and is half the rectangle high.
    float left = (points[2].getX() + points[0].getX()) / 2.0F;
    float top = (points[2].getY() + points[0].getY()) / 2.0F;
    float width = (points[1].getX() + points[0].getX()) / 2.0F - left;
    return new Rect3(left, top, width, paramRect3.getHeight() / 2.0F);
  }
  
  @Override
  Rect3 getAdjustedRect(Rect3 paramRect3)
  {
    return triangleBounds(paramRect3);
  }
  
  @Override
  Path2 newAppearance(Rect3 paramRect3)
  {
    Path2 localPath2 = new Path2();
    Point[] points = new Point[3];
    EntryList6 localDataSource = this.shape.getDataSource();
    // The divisor makes apexOffset match triangleBounds: width * adjust / 100000, or width / 2 with no
    // entry.
    float divisor = 2.0F;
    float scaledWidth;
    if ((localDataSource != null) && (this.shape.getDataSource().entries.size() > 0))
    {
      scaledWidth = paramRect3.getWidth() * AngleMath.toFloat(this.shape.getDataSource().entries.get(0));
      divisor = 100000.0F;
    }
    else
    {
      scaledWidth = paramRect3.getWidth();
    }
    float apexOffset = scaledWidth / divisor;
    int orientation = this.shape.orientation;
    if (orientation == 1)
    {
      points[0] = new Point(apexOffset + paramRect3.getX(), paramRect3.getY());
      points[1] = new Point(paramRect3.getWidth() + paramRect3.getX(), paramRect3.getHeight() + paramRect3.getY());
      points[2] = new Point(paramRect3.getX(), paramRect3.getHeight() + paramRect3.getY());
    }
    else if (orientation == 2)
    {
      points[0] = new Point(paramRect3.getX(), paramRect3.getY());
      points[1] = new Point(paramRect3.getWidth() + paramRect3.getX(), paramRect3.getY());
      points[2] = new Point(apexOffset + paramRect3.getX(), paramRect3.getHeight() + paramRect3.getY());
    }
    else if (orientation == 3)
    {
      // Orientations 3 and 4 measure the apex offset from the right edge, as x + w - apexOffset.
      points[0] = new Point(paramRect3.getWidth() + paramRect3.getX() - apexOffset, paramRect3.getHeight() + paramRect3.getY());
      points[1] = new Point(paramRect3.getWidth() + paramRect3.getX(), paramRect3.getY());
      points[2] = new Point(paramRect3.getX(), paramRect3.getY());
    }
    else if (orientation == 4)
    {
      points[0] = new Point(paramRect3.getWidth() + paramRect3.getX() - apexOffset, paramRect3.getY());
      points[1] = new Point(paramRect3.getWidth() + paramRect3.getX(), paramRect3.getHeight() + paramRect3.getY());
      points[2] = new Point(paramRect3.getX(), paramRect3.getHeight() + paramRect3.getY());
    }
    // The edges are added in point order and then closed, so the outline runs 0, 1, 2 and back to
    // 0.
    localPath2.addLine(points[0], points[1]);
    localPath2.addLine(points[1], points[2]);
    localPath2.addLine(points[2], points[0]);
    localPath2.closeFigure();
    return localPath2;
  }
}
