/*
 * Computes the mappings from one ChartPart's coordinate space to output space: a page transform
 * for points and a fit transform for positions, built from the packed size, fit width and height,
 * crop properties, rotation, the shape's own flips and its ancestors' flips, and the matrix, scale
 * and rotation in the options. The constructor must run computeLayout, computeScaledSize and
 * computeFitScale in that order, because each reads fields the one before it sets. Sizes and
 * points are packed into longs, with x in the low 32 bits and the high float as y. Callers map
 * points with mapPoint or transformPoints, passing OverflowFlags so that extra fit space can be
 * added first. The static helpers build comparable transforms for any ShapeBase.
 */
package app.layout2;

import app.core.Casts;
import app.core.DecimalMath;
import app.core.FixedMath;
import app.core.FloatMatrix;
import app.core.FloatPacker;
import app.core.MathUtil;
import app.core.PackedPoint;
import app.core.Rectangle;

/**
 * Computes the 2D transforms of a single shape from its size, fit mode, crop insets,
 * rotation and flips, and caches them together with the derived sizes and offsets.
 */
final class PageLayout
{
  private ChartPart page;
  private FloatMatrix baseTransform;
  private FloatMatrix pageTransform;
  private FloatMatrix fitTransform;
  private FloatMatrix transform;
  private float scaleX;
  private float scaleY;
  private float rotation;
  private long packedPosition;
  private long packedSize;
  private int fitWidth;
  private int fitHeight;
  /**
   * Despite its name this holds the fit axis rather than a flip: 0 when there is no fit mode, 1
   * when width had the larger scale, 2 otherwise; set only in computeLayout.
   */
  private int flipMode;
  /**
   * The length in coordinate units by which the stretched axis exceeds the uniformly scaled one.
   */
  private float extraSpace;
  private long centerOffset;
  private long fitScale;
  private long scaledSize;

  PageLayout(ChartPart page, long packedSize, Transform2 options)
  {
    this.packedPosition = 0L;
    this.packedSize = 0L;
    this.centerOffset = 0L;
    this.fitScale = 0L;
    this.scaledSize = 0L;
    this.page = page;
    // A size whose bits are all zero falls back to the page's own bounds key.
    this.packedSize = FloatPacker.isZeroBits(packedSize) ? this.page.getBoundsKey() : packedSize;
    this.baseTransform = options.getMatrix();
    // The option scales are swapped when the page's rotation rounds to 90 or 270 degrees, so they
    // stay aligned with the rotated axes.
    long packedScale = packOrientedSize(page, options.getScaleX(), options.getScaleY());
    this.scaleX = Float.intBitsToFloat((int) packedScale);
    this.scaleY = FloatPacker.highFloat(packedScale);
    this.rotation = options.getRotation();
    this.flipMode = 0;
    this.extraSpace = 0.0f;
    this.pageTransform = null;
    this.fitWidth = page.getFitWidth();
    this.fitHeight = page.getFitHeight();
    this.packedPosition = this.page.hasCrop() ? applyCropInsets(this.page, this.packedSize) : this.packedSize;
    computeLayout();
    computeScaledSize();
    computeFitScale();
  }

  /**
   * Maps (px, py) through a transform of origin shift, scale, page offset for nested shapes and
   * the base matrix, then through pageTransform, and stores the difference. pageTransform must
   * already be complete, which is why computeLayout calls this last.
   */
  private void computeCenterOffset(float scaleX, float scaleY, float px, float py, float snapX, float snapY)
  {
    long[] result = { PackedPoint.pack(px, py) };
    FloatMatrix m = new FloatMatrix();
    m.translate(-snapX, -snapY, 1);
    m.scale(scaleX, scaleY, 1);
    if (!this.page.isTopLevel()) {
      m.translate((float) this.page.getLeft(), (float) this.page.getTop(), 1);
    }
    m.concat(this.baseTransform, 1);
    m.mapPackedPoints(result);
    long[] ref = { PackedPoint.pack(px, py) };
    this.pageTransform.mapPackedPoints(ref);
    this.centerOffset = PackedPoint.pack(Float.intBitsToFloat((int) result[0]) - Float.intBitsToFloat((int) ref[0]), PackedPoint.getY(result[0]) - PackedPoint.getY(ref[0]));
  }

  /**
   * XORs the flip modes of the shape and each ShapeBase ancestor until a parent cannot be cast; a
   * horizontal flip (1) under a group flipped both ways (3) gives 1^3 = 2, a vertical flip only.
   */
  private static void applyFlipChain(ShapeBase shape, FloatMatrix transform)
  {
    int flipMode = 0;
    ShapeBase current = shape;
    while (current != null) {
      flipMode ^= current.getFlipMode();
      current = Casts.cast(current.getParentNode(), ShapeBase.class);
    }
    applyFlip(flipMode, transform);
  }

  private FloatMatrix selectTransform(boolean useFit)
  {
    return useFit ? this.fitTransform : this.pageTransform;
  }

  /**
   * With flipMode 1 only x can grow, and only for points whose width flag is set; otherwise only y
   * grows, on the height flag.
   */
  private long adjustForFit(long point, OverflowFlags flags)
  {
    float x = Float.intBitsToFloat((int) point);
    float y = PackedPoint.getY(point);
    if (this.flipMode == 1) {
      if (flags.getWidthExceeded()) {
        x += this.extraSpace;
      }
    }
    else if (flags.getHeightExceeded()) {
      y += this.extraSpace;
    }
    return PackedPoint.pack(x, y);
  }

  /**
   * A nonzero property 1984 subtracts the bounds' right edge from the width, and 1985 subtracts
   * the bottom edge from the height; when both are unset the key is returned unchanged.
   */
  private static long applyCropInsets(ChartPart page, long sizeKey)
  {
    Rectangle bounds = BoundsCalc.boundsOf(page);
    float leftInset = (page.getPropertyValue(1984) != null && ((Integer) page.getPropertyValue(1984)).intValue() != 0) ? bounds.getRight() : 0.0f;
    float topInset = (page.getPropertyValue(1985) != null && ((Integer) page.getPropertyValue(1985)).intValue() != 0) ? bounds.getBottom() : 0.0f;
    if (leftInset == 0.0f && topInset == 0.0f) {
      return sizeKey;
    }
    return FloatPacker.pack(Float.intBitsToFloat((int) sizeKey) - leftInset, FloatPacker.highFloat(sizeKey) - topInset);
  }

  static long swapIfOddRotation(ShapeBase shape, long packedSize)
  {
    boolean quarterTurn = isQuarterTurn((float) shape.getRotation());
    return quarterTurn ? FloatPacker.pack(FloatPacker.highFloat(packedSize), Float.intBitsToFloat((int) packedSize)) : packedSize;
  }

  /**
   * 1 mirrors x, 2 mirrors y and 3 mirrors both; any value other than 0 to 3 throws.
   */
  private static void applyFlip(int flip, FloatMatrix transform)
  {
    switch (flip) {
    case 1:
      transform.scale(-1.0f, 1.0f, 1);
      break;
    case 2:
      transform.scale(1.0f, -1.0f, 1);
      break;
    case 3:
      transform.scale(-1.0f, -1.0f, 1);
      break;
    case 0:
      break;
    default:
      throw new IllegalStateException("Unknown flip orientation.");
    }
  }

  /**
   * Normalizes, adds 45, truncates to an int, divides by 90 with integer division and multiplies
   * back; a normalized 130 becomes 175/90*90 = 90 and 44 becomes 89/90*90 = 0 before the final
   * normalization.
   */
  static float roundToRightAngle(float value)
  {
    return (float) MathUtil.normalizeAngle((int) (MathUtil.normalizeAngle(value) + 45.0d) / 90 * 90.0f);
  }

  /**
   * True for angles rounding to 90 or 270 (an odd count of quarter turns), false for 0 and 180.
   */
  static boolean isQuarterTurn(float rotation)
  {
    int angle = (int) roundToRightAngle(rotation);
    return angle / 90 % 2 != 0;
  }

  private boolean isFitScaled()
  {
    return this.flipMode != 0;
  }

  /**
   * Does nothing unless the page has a non-null document scale. For each axis whose property is
   * set, it shrinks by the scale divided by that size, rounded to two digits: a scale of 10 on a
   * width of 200 gives 0.05, so x is scaled by 0.95. It runs before fitTransform is copied, so
   * both transforms inherit it.
   */
  private void applyDocumentScale()
  {
    if (!this.page.hasDocumentScale() || this.page.getDocumentScale() == null) {
      return;
    }
    double scale = this.page.getDocumentScale();
    float adjX = (this.page.getPropertyValue(1984) != null && ((Integer) this.page.getPropertyValue(1984)).intValue() != 0) ? (float) (DecimalMath.roundToDigits(scale / Float.intBitsToFloat((int) this.packedSize), 2)) : 0.0f;
    float adjY = (this.page.getPropertyValue(1985) != null && ((Integer) this.page.getPropertyValue(1985)).intValue() != 0) ? (float) (DecimalMath.roundToDigits(scale / FloatPacker.highFloat(this.packedSize), 2)) : 0.0f;
    if (adjX != 0.0f || adjY != 0.0f) {
      this.pageTransform.scale(1.0f - adjX, 1.0f - adjY, 1);
    }
  }

  /**
   * Moves the origin to zero and then the centre to the origin, scales, rotates, flips and
   * translates back by the scaled half size. In fit mode both axes use the smaller scale and the
   * other axis gets extra space; for example a size of 200x100 on a 100x100 coordinate space gives
   * scales 2 and 1, flipMode 1, extraSpace 100*(2/1-1) = 100, halfW 100, and a scale of 1 on both
   * axes.
   */
  private void computeLayout()
  {
    int snapX = this.page.getOriginX();
    int snapY = this.page.getOriginY();
    int pageWidth = this.page.getCoordWidth();
    int pageHeight = this.page.getCoordHeight();
    float halfW = pageWidth * 0.5f;
    float halfH = pageHeight * 0.5f;
    float scaleX = Float.intBitsToFloat((int) this.packedSize) / pageWidth;
    float scaleY = FloatPacker.highFloat(this.packedSize) / pageHeight;
    float rot = (float) this.page.getRotation();
    float posScaleX = Float.intBitsToFloat((int) this.packedPosition) / pageWidth;
    float posScaleY = FloatPacker.highFloat(this.packedPosition) / pageHeight;
    if (this.fitWidth != 0 || this.fitHeight != 0) {
      if (scaleX > scaleY) {
        this.flipMode = 1;
        this.extraSpace = pageWidth * (scaleX / scaleY - 1.0f);
        halfW += this.extraSpace * 0.5f;
      }
      else {
        this.flipMode = 2;
        this.extraSpace = pageHeight * (scaleY / scaleX - 1.0f);
        halfH += this.extraSpace * 0.5f;
      }
      float minScale = Math.min(scaleX, scaleY);
      posScaleX = minScale;
      scaleY = minScale;
      scaleX = minScale;
      posScaleY = minScale;
    }
    this.pageTransform = new FloatMatrix();
    this.pageTransform.translate(-snapX, -snapY, 1);
    this.pageTransform.translate(-halfW, -halfH, 1);
    applyDocumentScale();
    float applyX = scaleX * this.scaleX;
    float applyY = scaleY * this.scaleY;
    float applyPosX = posScaleX * this.scaleX;
    float applyPosY = posScaleY * this.scaleY;
    // The fit transform forks here. It shares the origin shift and document scale but uses the
    // position scales, a right-angle rounding of the combined rotation and only the page's own
    // flip, with no option rotation and no ancestor flips.
    this.fitTransform = this.pageTransform.copy();
    this.pageTransform.scale(applyX, applyY, 1);
    this.fitTransform.scale(applyPosX, applyPosY, 1);
    this.pageTransform.rotate(rot, 1);
    this.fitTransform.rotate(roundToRightAngle(rot + this.rotation), 1);
    applyFlip(this.page.getFlipMode(), this.pageTransform);
    applyFlip(this.page.getFlipMode(), this.fitTransform);
    this.pageTransform.rotate(this.rotation, 1);
    applyFlipChain(Casts.cast(this.page.getParentNode(), ShapeBase.class), this.pageTransform);
    this.pageTransform.translate(applyX * halfW, applyY * halfH, 1);
    this.fitTransform.translate(applyPosX * halfW, applyPosY * halfH, 1);
    Rectangle bounds = BoundsCalc.boundsOf(this.page);
    float offX = 0.0f;
    float offY = 0.0f;
    // The crop offsets are applied to the fit transform only, and only when the property is set
    // and the bounds start below zero.
    if (this.page.getPropertyValue(1984) != null && ((Integer) this.page.getPropertyValue(1984)).intValue() != 0 && bounds.getLeft() < 0.0f) {
      offX = -bounds.getLeft();
    }
    if (this.page.getPropertyValue(1985) != null && ((Integer) this.page.getPropertyValue(1985)).intValue() != 0 && bounds.getTop() < 0.0f) {
      offY = -bounds.getTop();
    }
    this.fitTransform.translate(offX, offY, 1);
    // Passes the scale ratios before the option scales are multiplied in.
    computeCenterOffset(scaleX, scaleY, halfW, halfH, snapX, snapY);
  }

  /**
   * scaleX and scaleY here are the orientation-adjusted option scales stored by the constructor,
   * not the ratios used in computeLayout.
   */
  private void computeScaledSize()
  {
    float sx = Float.intBitsToFloat((int) this.packedSize);
    float sy = FloatPacker.highFloat(this.packedSize);
    this.scaledSize = FloatPacker.pack(this.scaleX * sx, this.scaleY * sy);
  }

  /**
   * Without fit mode this stores the coordinate width and height. With fit mode it divides
   * scaledSize by the fitted size, which relies on computeScaledSize having run first.
   */
  private void computeFitScale()
  {
    float scaleX = this.page.getCoordWidth();
    float scaleY = this.page.getCoordHeight();
    boolean fit = (this.fitWidth != 0) || (this.fitHeight != 0);
    if (fit) {
      long fitSize = computeFittedSize();
      float sx = Float.intBitsToFloat((int) this.scaledSize);
      float sy = FloatPacker.highFloat(this.scaledSize);
      scaleX = sx / Float.intBitsToFloat((int) fitSize);
      scaleY = sy / PackedPoint.getY(fitSize);
    }
    this.fitScale = FloatPacker.pack(scaleX, scaleY);
  }

  static long packOrientedSize(ShapeBase shape, float sx, float sy)
  {
    boolean quarterTurn = isQuarterTurn((float) shape.getRotation());
    return quarterTurn ? FloatPacker.pack(sy, sx) : FloatPacker.pack(sx, sy);
  }

  /**
   * Zero factors become 1, so the divisions in computeFitScale never divide by zero.
   */
  private static long computeScaleFactor(ShapeBase shape, long size, float scaleX, float scaleY)
  {
    int width = shape.getCoordWidth();
    int height = shape.getCoordHeight();
    float sx = Float.intBitsToFloat((int) size) / width;
    float sy = FloatPacker.highFloat(size) / height;
    if (shape instanceof ChartPart) {
      ChartPart page = (ChartPart) shape;
      if ((page.getFitWidth() != 0) || (page.getFitHeight() != 0)) {
        float f = Math.min(sx, sy);
        float othRy = f;
        sy = f;
        sx = othRy;
      }
    }
    sx *= scaleX;
    sy *= scaleY;
    return PackedPoint.pack(sx == 0.0f ? 1.0f : sx, sy == 0.0f ? 1.0f : sy);
  }

  /**
   * A simpler static counterpart of computeLayout for any shape, with no fit, crop or options;
   * swap exchanges the two axis scales, and nested shapes are offset by their left and top.
   */
  static FloatMatrix buildTransform(ShapeBase shape, long size, boolean swap)
  {
    int snapX = shape.getOriginX();
    int snapY = shape.getOriginY();
    int width = shape.getCoordWidth();
    int height = shape.getCoordHeight();
    float halfW = width * 0.5f;
    float halfH = height * 0.5f;
    if (FloatPacker.isZeroBits(size)) {
      size = shape.getBoundsKey();
    }
    float scaleX = Float.intBitsToFloat((int) size) / width;
    float scaleY = FloatPacker.highFloat(size) / height;
    if (swap) {
      float f = scaleX;
      float othRY = scaleY;
      scaleY = f;
      scaleX = othRY;
    }
    FloatMatrix m = new FloatMatrix();
    m.translate(-snapX, -snapY, 1);
    m.translate(-halfW, -halfH, 1);
    m.scale(scaleX, scaleY, 1);
    m.rotate((float) shape.getRotation(), 1);
    applyFlip(shape.getFlipMode(), m);
    m.translate(halfW * scaleX, halfH * scaleY, 1);
    if (!shape.isTopLevel()) {
      m.translate((float) shape.getLeft(), (float) shape.getTop(), 1);
    }
    return m;
  }

  /**
   * Uses the shape's width and height instead of its coordinate size. The rotation adds the option
   * rotation, and the flips include all ancestors. The half extents are exchanged only when the
   * rotation modulo 180 is exactly ±90, the shape is nested but not under a GroupShape, and its
   * flip mode is not 3.
   */
  static FloatMatrix buildRotatedTransform(ShapeBase shape, Transform2 options)
  {
    int snapX = shape.getOriginX();
    int snapY = shape.getOriginY();
    float height = (float) shape.getHeight();
    float width = (float) shape.getWidth();
    float halfH = height * 0.5f;
    float halfW = width * 0.5f;
    FloatMatrix m = new FloatMatrix();
    m.translate(-snapX, -snapY, 1);
    m.translate(-halfH, -halfW, 1);
    float rot = (float) shape.getRotation() + options.getRotation();
    long packed = packOrientedSize(shape, options.getScaleX(), options.getScaleY());
    float sx = Float.intBitsToFloat((int) packed);
    float sy = FloatPacker.highFloat(packed);
    m.scale(sx, sy, 1);
    m.rotate(rot, 1);
    applyFlipChain(shape, m);
    boolean rotatedQuarter = Math.abs(rot % 180.0f) == 90.0f;
    boolean isChart = !shape.isTopLevel() && !(shape.getParentNode() instanceof GroupShape);
    boolean swapAxis = rotatedQuarter && isChart && (shape.getFlipMode() != 3);
    float othrihgt;
    float othwidth;
    if (swapAxis) {
      othrihgt = halfW;
      othwidth = halfH;
      halfW = othwidth;
      halfH = othrihgt;
    }
    m.translate(halfH * sx, halfW * sy, 1);
    return m;
  }

  /**
   * The flags array must be at least as long as points; points are changed in place and always go
   * through pageTransform.
   */
  final void transformPoints(long[] points, OverflowFlags[] flags)
  {
    if (isFitScaled()) {
      for (int i = 0; i < points.length; i++) {
        points[i] = adjustForFit(points[i], flags[i]);
      }
    }
    FloatMatrix transform = selectTransform(false);
    transform.mapPackedPoints(points);
  }

  final void setTransform(FloatMatrix transform)
  {
    this.transform = transform;
  }

  final ChartPart getPage()
  {
    return this.page;
  }

  /**
   * Maps the four coordinate corners and takes their bounding box. A wrapped page takes its right
   * and bottom from the wrapped size rectangle instead. Right and bottom are then divided by the
   * low and high ints of scaleBy; for example 300 and 100 over 100 and 50 give 3 and 2, and with
   * scaleY set both become 3, the larger one.
   */
  final FloatMatrix computeBoundsTransform(long scaleBy, boolean scaleY)
  {
    long[] boundsCorners = new long[4];
    boundsCorners[0] = 0L;
    boundsCorners[1] = PackedPoint.pack(this.page.getCoordWidth(), 0.0f);
    boundsCorners[2] = PackedPoint.pack(this.page.getCoordWidth(), this.page.getCoordHeight());
    boundsCorners[3] = PackedPoint.pack(0.0f, this.page.getCoordHeight());
    OverflowFlags[] flags = SpanBuilder.createSpans(boundsCorners, this.page.getFitWidth(), this.page.getFitHeight());
    transformPoints(boundsCorners, flags);
    Rectangle bounds = FixedMath.boundingBox(boundsCorners);
    float x = bounds.getLeft();
    float y = bounds.getTop();
    float right = bounds.getRight();
    float bottom = bounds.getBottom();
    if (this.page.isWrapped()) {
      Rectangle local = new Rectangle(0.0f, 0.0f, Float.intBitsToFloat((int) this.packedSize), FloatPacker.highFloat(this.packedSize));
      Rectangle wrapped = this.page.toWrappedRect(local);
      right = wrapped.getRight();
      bottom = wrapped.getBottom();
    }
    float targetWidth = right / (int) scaleBy;
    float targetHeight = bottom / (int) (scaleBy >>> 32);
    if (scaleY && targetWidth > targetHeight) {
      targetHeight = targetWidth;
    }
    else if (scaleY) {
      targetWidth = targetHeight;
    }
    FloatMatrix m = new FloatMatrix();
    m.scale(targetWidth, targetHeight, 0);
    double rot = this.rotation + this.page.getRotation();
    if (this.page.isWrapped() && rot != 0.0d) {
      x = Float.intBitsToFloat((int) boundsCorners[0]);
      y = PackedPoint.getY(boundsCorners[0]);
      m.rotate((float) rot, 1);
    }
    m.translate(x, y, 1);
    return m;
  }

  /**
   * In fit mode, points whose flags are set move by the difference between the stored fit scale
   * and the page's width or height; without fit mode the point is returned unchanged.
   */
  final long applyFitOffset(long point, OverflowFlags flags)
  {
    float x = Float.intBitsToFloat((int) point);
    float y = PackedPoint.getY(point);
    long scalePack = this.fitScale;
    if ((this.fitWidth != 0) || (this.fitHeight != 0)) {
      if (flags.getWidthExceeded()) {
        x += Float.intBitsToFloat((int) scalePack) - this.page.getWidth();
      }
      if (flags.getHeightExceeded()) {
        y += FloatPacker.highFloat(scalePack) - this.page.getHeight();
      }
    }
    return PackedPoint.pack(x, y);
  }

  final FloatMatrix getTransform()
  {
    return this.transform;
  }

  final long getCenterOffset()
  {
    return this.centerOffset;
  }

  final long computeFittedSize()
  {
    return computeScaleFactor(this.page, this.packedSize, this.scaleX, this.scaleY);
  }

  final long getScaleFactor()
  {
    return this.fitScale;
  }

  final long getScaledSize()
  {
    return this.scaledSize;
  }

  /**
   * preferFit chooses fitTransform instead of pageTransform; the extraSpace adjustment happens
   * first in both cases.
   */
  final long mapPoint(long point, OverflowFlags flags, boolean preferFit)
  {
    if (isFitScaled()) {
      point = adjustForFit(point, flags);
    }
    FloatMatrix m = selectTransform(preferFit);
    return m.mapPackedPoint(point);
  }


  /** The transform CellWriter2 gives the outline elements of a shadowed shape (the text box shrink); null until set. */
  private FloatMatrix textMatrix;

  final FloatMatrix getTextMatrix()
  {
    return this.textMatrix;
  }

  final void setTextMatrix(FloatMatrix matrix)
  {
    this.textMatrix = matrix;
  }
}
