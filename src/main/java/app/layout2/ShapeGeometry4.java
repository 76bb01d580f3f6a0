package app.layout2;

import app.core.CoordinateCodec;
import app.core.DoubleUtil;
import app.core.FloatPacker;
import app.core.LongOps;
import app.core.MathUtil;
import app.core.PackedPoint;
import app.core.Rectangle;
import app.core.StringUtils2;
import java.util.Objects;

final class ShapeGeometry4
 {
   /**
    * Create adjustment values for the shape
    * @param part the shape to build the adjustment array for.
    * @return Adjustment array.
    */
static int[] computeAdjustments( ChartPart part )
 {
   // call internal function to calculate all the adjustment values:
   return computeGuides(part, FloatPacker.pack((int) part.getCoordSize(), (int) (part.getCoordSize() >>> 32)));
 }

/**
 * Preset types 0 and 4 count as straight. buildGeometry and buildTwoStepPath use this to choose
 * which rectangles to read.
 */
static boolean isStraightShape( ChartPart part )
{
  return ((Integer) part.getPropertyValue(136)) == 0 || ((Integer) part.getPropertyValue(136)) == 4;
}

/**
 * Uses a shape's guide formulas to generate all its adjustment values.
 *
 * @return the computed values, or null when the shape has no formulas.
 */
private static int[] computeGuides( ChartPart part, long viewport )
{
  // Guides are evaluated in order, each stored at its own index, so a formula only sees guides
  // before it. A reference to a later guide reads 0 from the fresh array.
  FormulaSpec[] guides = part.getFormulas();

  if( (guides == null) || (guides.length == 0) )
    {
    return null;
    }

  // stores the adjustment values:
  int[] names = new int[ guides.length ];
 
  // iterate all guide formulas:
  for( int i = 0; i < guides.length; i++ )
    {
    FormulaSpec formula = guides[i];
    int a, b, c;
 
    // a check for type:
    if( formula.isFirstReference() )
    {
      a = evaluateFormula(part, names, formula.firstOperand, viewport);
  } else
    {
      a = formula.firstOperand;
  }

    if( formula.isSecondReference() )
    {
      b = evaluateFormula(part, names, formula.secondOperand, viewport );
    } else
    {
      b = formula.secondOperand;
  }

  if( formula.isThirdReference() )
  {
    c = evaluateFormula(part, names, formula.thirdOperand, viewport);
    } else
    {
      c = formula.thirdOperand;
  }
 
  // and finally apply the binary operation to those:
   names[i] = applyFormulaOp(formula, a, b, c);
    }
 
    return names;
  }

/**
 * Computes the rectangle spanned by the two points where the shape's diagonal meets its inscribed ellipse.
 */
private static Rectangle arcPath( long connections )
{
  // Finds where a line of slope rise through the centre meets the ellipse with half-axes H and W.
  // Example: high word 200 and low word 100 give rise 2, H 50, W 100. The offset is then
  // sqrt(2500*10000/(10000+4*2500)), about 35.36, so the result spans about 70.71 by 141.42.
  final float INTERVAL = 0.5F;
  float x2 = (int) (connections >>> 32);
  float y2 = (int) connections;
  float rise = x2 / y2; // aspect ratio

  final float MIDX = x2 * INTERVAL;
  final float MIDY = y2 * INTERVAL;
  final float H = y2 * INTERVAL;
  final float W = x2 * INTERVAL;

  float hPow2 = H * H;
  float wPow2 = W * W;
  float eccentricity = (float) Math.sqrt(hPow2 * wPow2 / (wPow2 + (rise * rise) * hPow2));

  long s1 = PackedPoint.pack(-eccentricity + MIDY, (rise * -eccentricity) + MIDX);
  long s2 = PackedPoint.pack(eccentricity + MIDY, (rise * eccentricity) + MIDX);

  float widthR = Float.intBitsToFloat((int)s2) - Float.intBitsToFloat((int)s1);
  float heightR = PackedPoint.getY(s2) - PackedPoint.getY(s1);

    return new Rectangle(s1, FloatPacker.pack(widthR, heightR));
}

private static float resolveValue( Coordinate spec, int[] guides )
{
  // A guide reference with no guide values resolves to 0 instead of indexing.
  if( spec.isGuideRef() && guides == null )
    {
    return 0.0F;
    }

  return spec.isGuideRef() ? guides[spec.getValue()] : (float) spec.getValue();
}

private static float resolveOffset( Coordinate spec, int[] guides )
{
  // Guide references here index the guide array at value minus 3, unlike resolveValue.
  return spec.isGuideRef() ? guides[spec.getValue() - 3] : (float) spec.getValue();
}

   private static int evaluateFormula( ChartPart part, int[] values, int code,
    long shapeSize)
  {
    // codes 1024..1151 refer to already computed guide values
    if( code >= 1024 && code <= 1151 )
    {
      return values[code - 1024];
}

// The size carries width as float bits in the low 32 bits and height in the high 32 bits.
float w = Float.intBitsToFloat((int)shapeSize),
      h = FloatPacker.highFloat(shapeSize);

 switch( code )
 {
      // Codes 320 and 321 give the centre as bounds origin plus half the size rounded. Codes 327
      // to 334 read adjustment values 1 to 8.
      case 320:
          return (int) part.getRawRect().getLeft() + MathUtil.round( w / 2.0f );

      case 321:
          return (int) part.getRawRect().getTop() + MathUtil.round( h / 2.0f );

      case 322:
          return MathUtil.round( w );

      case 323:
          return MathUtil.round( h );

      case 327:
          return part.getAdjustValue(1);

      case 328:
          return part.getAdjustValue(2);

      case 329:
          return part.getAdjustValue(3);

      case 330:
          return part.getAdjustValue(4);

      case 331:
          return part.getAdjustValue(5);

    case 332:
        return part.getAdjustValue(6);

  case 333:
      return part.getAdjustValue(7);

  case 334:
        return part.getAdjustValue(8);

      case 339:
          return part.getCoordWidth();

      case 340:
          return part.getCoordHeight();

    case 508:
        return (part.hasBorder()) ? 1 : 0;

      case 1271:
          return (int) CoordinateCodec.decode( (int) part.getRotation() );

    case 1272:
        return CoordinateCodec.toEmu(Float.intBitsToFloat((int)part.getBoundsKey()));

    case 1273:
        return CoordinateCodec.toEmu(FloatPacker.highFloat(part.getBoundsKey()));

        case 1276:
          return CoordinateCodec.encode(Float.intBitsToFloat((int)part.getBoundsKey()));

        case 1277:
          return CoordinateCodec.encode(FloatPacker.highFloat(part.getBoundsKey()));

        case 1278:
          return CoordinateCodec.encode(Float.intBitsToFloat((int)part.getBoundsKey()) * 0.5F );

        case 1279:
          return CoordinateCodec.encode(FloatPacker.highFloat(part.getBoundsKey()) * 0.5F);

    // Any code without a case here throws.
    default:
    throw new IllegalArgumentException(StringUtils2.format("Formula calculated parameter has value of: {0}", code) +
      "\r\nParameter name: param");
 }
}

/**
 * Applies the formula operator to three given integers.
 *
 * @param option is the operator to apply.
 * @param a the first operand.
 * @param b the second operand.
 * @param c the third operand.
 * @return the result of the operation.
 */
private static int applyFormulaOp( FormulaSpec option, int a, int b, int c )
{
 int j;
 
 switch( option.operation )
 {
     default:
          throw new IllegalArgumentException();
 
      case 0:
          return a + b - c;
 
    case 1:
        j = a * b;
        // The division is skipped when c is 0, giving a*b.
        return (c != 0) ? j / c : j;
 
    case 2:
        return (a + b) / 2;
 
    case 3:
        return Math.abs(a );
 
    case 4:
        return Math.min(a, b);
 
    case 5:
        return Math.max(a, b);
 
    case 6:
        // Chooses c when a is not positive, else b.
        return (a <= 0) ? c : b;
 
    case 7:
        return DoubleUtil.toInt(Math.sqrt((a * a) + (b * b) + (c * c)));
 
    // Angles are degrees scaled by 65536, so 90 degrees is 5898240. Cases 9, 10 and 16 divide b by
    // 65536 to get degrees back.
    case 8:
        return DoubleUtil.toInt(MathUtil.toDegrees(Math.atan2(b, a)) * 65536.0);
 
    case 9:
        return DoubleUtil.toInt(a * Math.sin(MathUtil.toRadians(b / 65536.0F)));
 
    case 10:
        return DoubleUtil.toInt(a * Math.cos(MathUtil.toRadians(b / 65536.0F)));
 
    case 11:
        return DoubleUtil.toInt(a * Math.cos(Math.atan2(c, b)));
 
    case 12:
        return DoubleUtil.toInt(a * Math.sin(Math.atan2(c, b)));
 
    case 13:
        return DoubleUtil.toInt(Math.floor(Math.sqrt(a)));
 
    case 14:
        // b and c are scaled by 65536 before being combined with a.
        return (a + (b * 65536)) - (c * 65536);
 
    case 15:
        // For |a| > |b| the root argument is negative and Math.sqrt yields NaN before conversion.
        return DoubleUtil.toInt(c * Math.sqrt(1.0 - Math.pow( a / (double)b, 2)));
 
    case 16:
        return DoubleUtil.toInt(a * Math.tan(MathUtil.toRadians(b / 65536.0F)));
  }
}

   /**
 * Resolves the corners into a rectangle, mapped through the page layout when one is given.
 *
 * @param spec contains the corners of the rectangle
 * @param guideValues the guideValues if they need resolving
 * @param targetPage the page layout to map the corners through, or null
 * @return the resulting rectangle.
 */
private static Rectangle buildPathFromCorners( RectBounds spec, int[] guideValues, PageLayout targetPage )
{
    float minX = resolveValue(spec.minX, guideValues);
    float minY = resolveValue(spec.minY, guideValues);
    float maxX = resolveValue(spec.maxX, guideValues);
    float maxY = resolveValue(spec.maxY, guideValues);

    // Without a page the rectangle comes straight from the resolved corners, its size being max
    // minus min.
    if( targetPage == null )
      {
      return new Rectangle( minX, minY, maxX - minX, maxY - minY );
      }
 
    // With a page, each corner is moved by applyFitOffset using overflow flags from its own pair
    // and the page's coordinate size. The size is then taken from the moved corners.
    int width = targetPage.getPage().getCoordWidth();
    int height = targetPage.getPage().getCoordHeight();

    // calculate the coordinates for the passed in page:
    long min = targetPage.applyFitOffset(PackedPoint.pack(minX, minY),
      OverflowFlags.fromPair(spec.minX, spec.minY, width, height));
    long max = targetPage.applyFitOffset(PackedPoint.pack(maxX, maxY),
      OverflowFlags.fromPair(spec.maxX, spec.maxY, width, height));
 
    // calculate the size of the rectangle using these coordinates:
    float sizeX = Float.intBitsToFloat((int) max) - Float.intBitsToFloat((int) min);
    float sizeY = PackedPoint.getY( max ) - PackedPoint.getY( min );
 
    return new Rectangle( Float.intBitsToFloat((int)min), PackedPoint.getY(min), sizeX, sizeY );
  }

    /**
     * Sets up a single arc segment centred on the shape.
     * @param size the shape size, width as the lower word, height as the upper.
     * @return the bounds computed by arcPath.
     */
private static Rectangle buildPath( long size, SectionInfo path )
{
 path.setItems(new PathSegmentType[2]);
 
 path.getItems()[0] = new PathSegmentType(162, 3);
 
 path.setOffsets(new long[]{ 0, 0, 0 } );

 // The first two offsets are both the centre: half the low-word width and half the high-word
 // height.
 float width = (int) size * 0.5F;
 float height = (int) (size >>> 32) * 0.5F;
 path.getOffsets()[0] = PackedPoint.pack(width, height);
 path.getOffsets()[1] = PackedPoint.pack(width, height);
 path.getOffsets()[2] = PackedPoint.pack(0.0F, -2.359296E07F);
 
 path.getItems()[1] = new PathSegmentType(3, 0);
 
 return arcPath(size);
}

static Rectangle buildGeometry( ChartPart part, int[] guides )
{
    Rectangle geometry;
    boolean flipped = isStraightShape(part);
    RectBounds[] handles = part.getRectBounds();
    int length = handles.length;

    // One rectangle is used as is. With two, straight shapes use the first and others the second.
    // Three or six are interpolated. Any other count, including none, gives the full size from the
    // origin.
    switch( length )
    {
      default:
        geometry = new Rectangle( 0, 0, (int)part.getCoordSize(), (int)(part.getCoordSize() >>> 32) );
        break;

      case 1:
        geometry = buildPathFromCorners(handles[0], guides, null);
        break;

      case 2:
        geometry = buildPathFromCorners(flipped ? handles[0] : handles[1], guides, null);
        break;

      case 3:
      case 6:
        geometry = buildTwoStepPath(part, handles, guides, null );
    }

    return geometry;
  }

/**
 * Each edge is interpolated and width and height follow from the interpolated right and bottom
 * edges. Fraction 0 yields from, 1 yields to.
 */
private static Rectangle lerpRect( Rectangle from, Rectangle to, float fraction )
{
    float x1 = from.getX(), y1 = from.getY(),
          x2 = to.getX(), y2 = to.getY();

    float x = x1 + (x2 - x1) * fraction,
          y = y1 + (y2 - y1) * fraction;

    float width = (from.getRight() + (to.getRight() - from.getRight()) * fraction) - x,
          height = (from.getBottom() + (to.getBottom() - from.getBottom()) * fraction) - y;

    return new Rectangle( x, y, width, height );
}

/**
 * Interpolates between two of the shape's rectangles according to where the first adjustment value lies within the
 * range of the shape's first handle.
 *
 * @param part the shape; the rectangle indices start at 3 when it has six rectangles and is not a straight shape.
 * @param from the rectangles to interpolate between.
 * @param guides guide values used for resolving dynamic positions.
 * @param page not used.
 * @return the interpolated rectangle.
 */
private static Rectangle buildTwoStepPath( ChartPart part, RectBounds[] from, int[] guides, PageLayout page )
{
int bIndex;
int length = from.length;
// A non-straight shape with six rectangles uses the group starting at index 3.
bIndex = (length == 6 && !isStraightShape(part)) ? 3 : 0;

    // Without handles there is nothing to interpolate by, so the group's first rectangle is used.
    if( part.getHandles() == null || part.getHandles().length == 0 )
    {
      Rectangle geometry;
      geometry = buildPathFromCorners(from[bIndex], guides, null);
      return geometry;
    }

    FlagSet bounds = part.getHandles()[0];

    int hVal = part.getAdjustValue(1);
    Coordinate lower;
    Coordinate upper;

    // A start anchor of kind 5 with index 0 takes the range from the offset and size properties,
    // otherwise from margin and spacing.
    if( bounds.startAnchor.getKind() == 5 && bounds.startAnchor.getIndex() == 0 )
    {
    lower = bounds.offsetProps;
      upper = bounds.sizeProps;
    } else
    {
      lower = bounds.marginProps;
      upper = bounds.spacingProps;
    }

    float lower1 = resolveOffset(lower, guides);

    float upper1 = resolveOffset(upper, guides);

    float middle = ((upper1 - lower1) / 2.0f) + lower1;

    float weight;
    Rectangle first;
    Rectangle second;

    // Below the range middle the first two rectangles are blended, at or above it the last two.
    // Example: range 0..100 gives middle 50. Value 25 gives weight 0.5 between rectangles 0 and 1,
    // and value 75 weight 0.5 between 1 and 2.
    if( hVal < middle )
    {
    first = buildPathFromCorners(from[bIndex], guides, null);
    second = buildPathFromCorners(from[bIndex + 1], guides, null);
    weight = (hVal - lower1) / (middle - lower1);
  } else
    {
    first = buildPathFromCorners(from[bIndex + 1], guides, null);
    second = buildPathFromCorners(from[bIndex + 2], guides, null);
    weight = (hVal - middle) / (upper1 - middle);
    }

    return lerpRect(first, second, weight);
  }
 
 
  /**
 * Creates and initializes a path for a shape based on the given configuration and parameters.
 *
 * @param shape contains the parsed data to be used in building the path.
 * @param scaleW scaled width of the shape.
 * @param scaleH scaled height of the shape.
 * @param page the page layout that supplies the scale factor for the guide values.
 * @return the constructed path for the appropriate element.
 */
static SectionInfo buildShapePath( ChartPart shape, long scaleW, long scaleH, PageLayout page )
{
    Objects.requireNonNull(shape);

    // Page-scaled guides drive the connection points. The geometry uses guides from the shape's
    // own size, unless its coordinate width and height are both 0, in which case the page-scaled
    // values are reused.
    int[] values = computeGuides(shape, page.getScaleFactor());

    int[] referenceGuides = (shape.getCoordWidth() == 0 && shape.getCoordHeight() == 0)
      ? values
      : computeGuides(shape, shape.getBoundsKey());

    long[] connections = resolveConnections(shape.getConnectionPoints(), values);

    SectionInfo elements = new SectionInfo(scaleW, scaleH);

    elements.setPages(SpanBuilder.buildSpans(shape));
    elements.setFormat(buildGeometry(shape, referenceGuides));

    buildPathByType(shape, elements, connections);

  return elements;
}

/**
 * Closed path over (0,0), (w,0), (w,h), (0,h), with w the low word and h the high word of
 * scaleFactor.
 */
private static void buildLinePath( long scaleFactor, SectionInfo path )
{
    path.setItems(new PathSegmentType[3]);
    path.getItems()[0] = new PathSegmentType(2, 0);
    path.getItems()[1] = new PathSegmentType(0, 3);

    // four points per path.
    path.setOffsets(new long[]{ 0, 0, 0, 0 });

    path.getOffsets()[0] = 0;
    path.getOffsets()[1] = PackedPoint.pack((int) scaleFactor , 0);
    path.getOffsets()[2] = PackedPoint.pack( (int) scaleFactor , (int) (scaleFactor >>> 32));
    path.getOffsets()[3] = PackedPoint.pack( 0, (int) (scaleFactor >>> 32));

    path.getItems()[2] = new PathSegmentType(3, 0) ;
}

private static void buildCurvePath( long scaleFactor, SectionInfo path, long[] connections )
{
    path.setItems(new PathSegmentType[2]);
    path.getItems()[0] = new PathSegmentType(2, 0);
    path.getItems()[1] = new PathSegmentType(0, 1);

    // Two or more connection points are used as given. Otherwise a straight segment runs from the
    // origin to the full size.
    if( connections != null && connections.length > 1 )
      {
    path.setOffsets(connections);

} else
    {
      path.setOffsets(new long[]{ 0, 0 });
    path.getOffsets()[1] = PackedPoint.pack((int) scaleFactor, (int) (scaleFactor >>> 32));
  }
  }

private static void buildSweepPath( int sweep, long size, SectionInfo path )
{
  int a;
  int b;

  // the corner offsets follow the aspect ratio of the path's extent
  long extent = path.getEnd();
  int extentWidth = (int) extent;

  // The larger extent side takes the full sweep and the other is scaled by the aspect ratio.
  // Example: extent 200 by 100 with sweep 20 gives a = 20 and b = 10, so corners sit 10 in
  // horizontally and 20 vertically.
  if( Float.intBitsToFloat(extentWidth) > FloatPacker.highFloat(extent) )
    {
      a = sweep;
      b = (int) (FloatPacker.highFloat(extent) / Float.intBitsToFloat(extentWidth) * a);

  } else
    {
      b = sweep;
      a = (int) (Float.intBitsToFloat(extentWidth) / FloatPacker.highFloat(extent) * b);
  }

  int width = (int) size;
  int height = (int) (size >>> 32);

  // Ten items over eight offsets: items 0 to 7 pair with the eight points, and items 8 and 9
  // follow the last point.
  path.setItems(new PathSegmentType[10]);

  // eight points per path.
  path.setOffsets(new long[]{ 0, 0, 0, 0, 0, 0, 0, 0 });

  path.getItems()[0] = new PathSegmentType(2, 0);
  path.getOffsets()[0] = PackedPoint.pack(0, a);

  path.getItems()[1] = new PathSegmentType(168, 1);
  path.getOffsets()[1] = PackedPoint.pack(b, 0);

  path.getItems()[2] = new PathSegmentType(0, 1);
  path.getOffsets()[2] = PackedPoint.pack(width - b, 0);

  path.getItems()[3] = new PathSegmentType(167, 1);
  path.getOffsets()[3] = PackedPoint.pack(width, a);

  path.getItems()[4] = new PathSegmentType(0, 1);
  path.getOffsets()[4] = PackedPoint.pack(width, height - a);

  path.getItems()[5] = new PathSegmentType(168, 1);
  path.getOffsets()[5] = PackedPoint.pack(width - b, height);

  path.getItems()[6] = new PathSegmentType(0, 1);
  path.getOffsets()[6] = PackedPoint.pack(b, height);

  path.getItems()[7] = new PathSegmentType(167, 1);
  path.getOffsets()[7] = PackedPoint.pack(0, height - a);

  path.getItems()[8] = new PathSegmentType(3, 1);
  path.getItems()[9] = new PathSegmentType(4, 0);
}

/**
 * Builds the path segments and points for the shape depending on its shape type.
 *
 * @param shape contains the parsed data.
 * @param path receives the segments and points.
 * @param connections the resolved connection points.
 */
private static void buildPathByType( ChartPart shape, SectionInfo path, long[] connections )
{
    switch( shape.getShapeType() )
    {
      case 1:
          buildLinePath(shape.getBoundsKey(), path);
          break;

      case 2:
          long size = shape.getBoundsKey();
          int sweep = shape.getAdjustValue(1);

          // A non-positive sweep falls back to the plain rectangle.
          if( sweep <= 0 )
            {
            buildLinePath(shape.getBoundsKey(), path);
            break;
            }

          buildSweepPath(sweep, size, path);
          break;

      case 3:
          path.setFormat(buildPath(shape.getBoundsKey(), path));
          break;

      case 20:
          buildCurvePath(shape.getBoundsKey(), path, connections);
          break;

    default:
        // A type 0 shape with no segments but a non-zero path size becomes a rectangle. Otherwise
        // the shape's own segments are used with the resolved connections, which may be null.
        if( shape.getShapeType() == 0 && (shape.getSegments() == null) && !FloatPacker.isZeroBits(shape.getCoordSize()) )
          {
          buildLinePath(shape.getBoundsKey(), path);

        } else
          {
        path.setItems(shape.getSegments());
          path.setOffsets(connections);
          }
      break;
    }
}
 
 
  /**
 * Produces a list of packed points from the given positions, resolving guide references when guide values are given.
 *
 * @param positions elements are used to determine x and y coordinates for the resulting points.
 * @param guideValues guide values used for resolving dynamic positions during calculations.
 * @return an array of points, or null when there are no positions.
 */
static long[] resolveConnections(Point2[] positions, int[] guideValues)
{
    // Null positions give null. When guideValues is null, guide references keep their raw index as
    // the coordinate.
    if( positions == null )
    {
      return null;
}

    long[] connections = new long[positions.length];

    for( int i = 0; i < positions.length; i++ )
    {
    Point2 position = positions[i];

    int x = position.getX().getValue();
    int y = position.getY().getValue();

    if( guideValues != null )
      {
      if( position.getX().isGuideRef() )
        {
      x = guideValues[position.getX().getValue()];
    }

      if( position.getY().isGuideRef() )
        {
      y = guideValues[position.getY().getValue()];
      }
    }

    // and pack into the list of connections:
    connections[i] = PackedPoint.pack(x, y);
  }

    return connections;
  }
} // ShapeGeometry4
