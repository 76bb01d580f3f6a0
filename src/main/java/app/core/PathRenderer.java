/*
 * Draws one path element on an Android Canvas in two passes: a fill from the element's clip
 * template, then a stroke from its state, each skipped when that part is null. Templates whose
 * value is 5 go through renderScaled, which changes the canvas matrix and the path, so drawShape
 * passes it a copy of the path and restores the saved matrix afterwards. Strokes under a canvas
 * scale below 0.02 go through drawHairlineStroke. Each paint is closed after its draw, and an
 * exception from close is attached as suppressed to one already thrown.
 */
package app.core;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.io.Closeable;

final class PathRenderer implements Closeable {
  private final float pxToPt;
  
  public PathRenderer() {
    pxToPt = 1.3333334F;
  }
  
  // Small patterns are rendered on an enlarged canvas and scaled back down.
  private static BitmapPaint renderScaled(Canvas canvas, Path path, Matrix matrix, Template clipTemplate, Rectangle bounds) {
    // For a pattern under 10 in either dimension, for example 4 by 8, scaleFactor is 8/100 = 0.08.
    // The canvas is scaled down by 0.08, while the pattern copy's transform, its origin and the
    // path are scaled up by 1/0.08 = 12.5, so the drawn geometry keeps its size.
    TilingPattern pattern = (TilingPattern)clipTemplate;
    Rectangle patternBounds = AnnotationImage.getBounds(pattern);
    boolean tooSmall = (patternBounds.getMaxX() < 10.0F || patternBounds.getMaxY() < 10.0F);
    if (!tooSmall)
      return PaintFactory.create(clipTemplate, bounds); 
    float scaleFactor = Math.max(patternBounds.getMaxX(), patternBounds.getMaxY()) / 100.0F;
    Matrix scaledMatrix = new Matrix(matrix);
    scaledMatrix.preScale(scaleFactor, scaleFactor);
    canvas.setMatrix(scaledMatrix);
    // Only a copy is changed, so the caller's template keeps its transform and origin.
    pattern = (TilingPattern)clipTemplate.copy();
    float inverseScale = 1.0F / scaleFactor;
    FloatMatrix compensation = new FloatMatrix();
    compensation.scaleUniform(inverseScale, (int)inverseScale);
    pattern.getTransform().concat(compensation, 0);
    long origin = pattern.getOrigin();
    float scaledX = Float.intBitsToFloat((int)origin) * inverseScale;
    float scaledY = PackedPoint.getY(origin) * inverseScale;
    pattern.setOrigin(PackedPoint.pack(scaledX, scaledY));
    Matrix restoreMatrix = new Matrix();
    restoreMatrix.setScale(inverseScale, inverseScale);
    path.transform(restoreMatrix);
    return PaintFactory.create(pattern, bounds);
  }
  
  // Strokes under a very small scale are drawn with a widened copy of the style on a rescaled path.
  private void drawHairlineStroke(Canvas canvas, PathElement element, Path path, AffineMatrix matrix) {
    StrokeStyle style = element.getState().copyWithBrush();
    // On each axis factor times scale is 1, so the path shrunk by scale and drawn under a canvas
    // grown by factor lands where a direct draw would. For example, a canvas scale of 0.01 gives
    // factorX = 1.3333334 / 0.01 ≈ 133.3 and scaleX = 0.0075, and the width is multiplied by the
    // smaller of scaleX and scaleY.
    float factorX = this.pxToPt / matrix.getScaleX();
    float factorY = this.pxToPt / matrix.getScaleY();
    float scaleX = 1.0F / factorX;
    float scaleY = 1.0F / factorY;
    float width = Math.max(Math.abs(style.getWidth() * Math.min(scaleX, scaleY)), 0.0F);
    Path transformedPath = new Path(path);
    Matrix pathMatrix = new Matrix();
    pathMatrix.setScale(scaleX, scaleY);
    transformedPath.transform(pathMatrix);
    style.setWidth(width);
    // An identity matrix is passed because the scaling is already built into the path and the
    // width.
    StrokePaint wideStroke = StrokePaint.fromStyle(style, new Matrix(), false);
    Throwable primary = null;
    try {
      canvas.save();
      canvas.scale(factorX, factorY);
      canvas.drawPath(transformedPath, wideStroke.getPaint());
      canvas.restore();
    } catch (Throwable thrown) {
      primary = thrown;
      throw thrown;
    } finally {
      if (wideStroke != null)
        if (primary != null)
          try {
            wideStroke.close();
          } catch (Throwable suppressed) {
            primary.addSuppressed(suppressed);
          }  
        else
          wideStroke.close();  
    } 
  }
  
  /**
   * Holds no resources, so close does nothing.
   */
  @Override
  public final void close() {}
  
  final void drawShape(Canvas canvas, PathElement element, RecordingPath path, boolean isStroke, Rectangle bounds) {
    boolean hasSharedShape;
    // Only dirty flags equal to 7 switch the fill to SRC_IN, which keeps the source only where the
    // destination already has pixels.
    if (element.getState() != null && element.getState().getDirtyFlags() == 7) {
      hasSharedShape = true;
    } else {
      hasSharedShape = false;
    } 
    PorterDuffXfermode sharedMode = hasSharedShape ? new PorterDuffXfermode(PorterDuff.Mode.SRC_IN) : null;
    if (element.getClip() != null) {
      Matrix savedMatrix = canvas.getMatrix();
      Template clipTemplate = element.getClip();
      BitmapPaint clipPaint;
      if (clipTemplate.getValue() == 5) {
        Path clonedPath = new Path(path);
        clipPaint = renderScaled(canvas, clonedPath, savedMatrix, clipTemplate, bounds);
        Throwable primary = null;
        try {
          if (hasSharedShape)
            clipPaint.getPaint().setXfermode(sharedMode); 
          canvas.drawPath(clonedPath, clipPaint.getPaint());
        } catch (Throwable thrown) {
          primary = thrown;
          throw thrown;
        } finally {
          if (clipPaint != null)
            if (primary != null)
              try {
                clipPaint.close();
              } catch (Throwable suppressed) {
                primary.addSuppressed(suppressed);
              }  
            else
              clipPaint.close();  
        } 
      } else {
        clipPaint = PaintFactory.create(clipTemplate, bounds);
        Throwable primary = null;
        try {
          if (hasSharedShape)
            clipPaint.getPaint().setXfermode(sharedMode); 
          canvas.drawPath(path, clipPaint.getPaint());
        } catch (Throwable thrown) {
          primary = thrown;
          throw thrown;
        } finally {
          if (clipPaint != null)
            if (primary != null)
              try {
                clipPaint.close();
              } catch (Throwable suppressed) {
                primary.addSuppressed(suppressed);
              }  
            else
              clipPaint.close();  
        } 
      } 
      // Undoes any matrix change made by renderScaled before the stroke pass.
      canvas.setMatrix(savedMatrix);
    } 
    if (element.getState() != null) {
      canvas.save();
      AffineMatrix matrix = new AffineMatrix(canvas.getMatrix());
      // Scales above zero but below 0.02 take the hairline route; a zero scale falls through to
      // the ordinary stroke.
      boolean useHairline = (matrix.getMinScale() > 0.0F && matrix.getMinScale() < 0.02F);
      if (useHairline) {
        drawHairlineStroke(canvas, element, path, matrix);
      } else {
        // isStroke reaches the paint only on this route; the hairline route always passes false.
        StrokePaint strokePaint = StrokePaint.fromStyle(element.getState(), canvas.getMatrix(), isStroke);
        Throwable primary = null;
        try {
          canvas.drawPath(path, strokePaint.getPaint());
        } catch (Throwable thrown) {
          primary = thrown;
          throw thrown;
        } finally {
          if (strokePaint != null)
            if (primary != null)
              try {
                strokePaint.close();
              } catch (Throwable suppressed) {
                primary.addSuppressed(suppressed);
              }  
            else
              strokePaint.close();  
        } 
      } 
      canvas.restore();
    } 
  }
}
