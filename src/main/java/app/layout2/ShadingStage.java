/*
 * Shades path elements with two light sources and the colors from the layout settings.
 * applyToShape must run first: it sets the base color, the light color and the output template,
 * which every transform call then copies. For each draw command, transform either sets a pen,
 * passes the command's brush through, or calls selectPass. selectPass either builds a solid color
 * with computeColor or adjusts the template. computeColor sums per-light brightness in HSV and
 * adds highlights in RGB. The contour route redraws a shape's bitmap into a four-point
 * quadrilateral using drawPolygon, computeEdgeBounds, mapIndex and sampleBilinear.
 */
package app.layout2;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import app.core.AffineTransform;
import app.core.BitmapImage;
import app.core.Buffer2;
import app.core.BoundsCalculator;
import app.core.Casts;
import app.core.Color2;
import app.core.ColorOperator;
import app.core.DrawCommand;
import app.core.FixedMath;
import app.core.FloatMatrix;
import app.core.FontFlags;
import app.core.HsvColor;
import app.core.Line2;
import app.core.LineSegment;
import app.core.LongList;
import app.core.LongOps;
import app.core.PointPacker;
import app.core.MapUtil;
import app.core.MathUtil;
import app.core.PackedPoint;
import app.core.PathElement;
import app.core.PathShape;
import app.core.Page;
import app.core.Path2;
import app.core.TilingPattern;
import app.core.Rectangle;
import app.core.StreamUtil;
import app.core.Step;
import app.core.StrokeStyle;
import app.core.Template;
import app.core.Vector3;
import app.core.ArrayAccessor;

final class ShadingStage implements ShapeRenderer3 {
   /**
    * Takes the largest truncated x and y as the output image size, with the width in the low 32
    * bits as callers read it. A zero maximum becomes 1, so points reaching x 10.7 and y 0.4 give
    * 10 by 1.
    */
   private static long packedSize(LongList points) {
      int maxX = Integer.MIN_VALUE;
      int maxY = Integer.MIN_VALUE;

      for(int i = 0; i < points.size(); ++i) {
         long point = points.get(i);
         maxX = Math.max(maxX, (int)Float.intBitsToFloat((int)point));
         maxY = Math.max(maxY, (int)PackedPoint.getY(point));
      }

      return LongOps.fromInts(maxX == 0 ? 1 : maxX, maxY == 0 ? 1 : maxY);
   }

   ShadingStage(Step[] lightSources, LayoutSettings2 settings, boolean hasOutline, int shadowThickness) {
      // Only two light sources are copied, so the array needs at least two entries or arraycopy
      // throws.
      System.arraycopy(lightSources, 0, this.lightSources, 0, 2);
      this.ambient = settings.getAmbient();
      this.cosineScale = settings.getCosineScale();
      this.radiusSq = (float)Math.pow((double)settings.getRadius(), (double)2.0F);
      this.hasOpaqueLight = settings.hasOpaqueLight();
      this.isInverted = settings.isInverted();
      this.settings = settings;
      this.useSecondPass = hasOutline;
      this.tileSize = shadowThickness;
   }

   /**
    * Maps the cosine from -1..1 onto 0..1 before weighting, so a light facing away adds nothing.
    * Cosine 0 gives brightness × weight / 2 × radiusSq, and cosine 1 gives twice that.
    */
   private float diffuseTerm(float angleCosine, float brightness, float weight) {
      return brightness * weight / 2.0F * (float)((double)angleCosine + (double)1.0F) * this.radiusSq;
   }

   /**
    * Used for flagged lights. Negative cosines, and NaN because of the !(x > 0) test, count as 0,
    * and the result scales with (1 - ambient) and (ambient + weight).
    */
   private float specularTerm(float angleCosine, float brightness, float weight) {
      float cosine = !(angleCosine > 0.0F) ? 0.0F : angleCosine;
      return (1.0F - this.ambient) * brightness * (this.ambient + weight) * cosine * this.radiusSq;
   }

   /**
    * Integer division rounds each channel down, so alpha 255 and 0 average to 127.
    */
   private static Color2 averageColor(Color2 firstColor, Color2 secondColor) {
      return new Color2((firstColor.getAlpha() + secondColor.getAlpha()) / 2, (firstColor.getRed() + secondColor.getRed()) / 2, (firstColor.getGreen() + secondColor.getGreen()) / 2, (firstColor.getBlue() + secondColor.getBlue()) / 2);
   }

   /**
    * The finally block closes the buffer even when saving in the requested format throws.
    */
   private static byte[] encodeBytes(BitmapImage image, int format) {
      Buffer2 buffer = new Buffer2();

      byte[] bytes;
      try {
         image.saveAs(buffer, format);
         bytes = StreamUtil.toByteArray(buffer);
      } finally {
         buffer.close();
      }

      return bytes;
   }

   /**
    * Only a single-pass setting whose element has exactly one path of kind 1 beginning with a
    * LineSegment takes the bitmap-warping route. Every other shape gets the light-distance matrix
    * from applyTransform.
    */
   private Template applyContourEffect(PathElement element, AffineTransform transform, int targetType, Template effect) {
      PathShape shape = (PathShape)effect;
      shape.setMatrix(shape.getMatrix().copy());
      LineSegment segment = null;
      if (this.settings.getPassCount() == 1 && element.getPath().getCount() == 1) {
         ArrayList<Path2> pathList = element.getPath().getPaths();
         Path2 singlePath = pathList.get(0);
         if (singlePath.getKind() == 1) {
            segment = Casts.cast(singlePath.getElements().get(0), LineSegment.class);
         }
      }

      if (segment != null) {
         Rectangle bounds = BoundsCalculator.getPathBounds(segment);
         LongList scaledPoints = new LongList();

         // Points relative to the bounds' origin, scaled by 12700
         for(int i = 0; i < segment.getPoints().size(); ++i) {
            scaledPoints.add(PackedPoint.pack((float)((Float.intBitsToFloat((int)segment.getPoints().get(i)) - bounds.getX()) / 12700.0), (float)((PackedPoint.getY(segment.getPoints().get(i)) - bounds.getY()) / 12700.0)));
         }

         drawPolygon(shape, scaledPoints);
         shape.setMatrix(new FloatMatrix());
         shape.getMatrix().translate(bounds.getX(), bounds.getY(), 1);
         // Placing the 1.01 scale between the two half-size translations enlarges the shape by one
         // percent about the middle of its bounds rather than about a corner.
         shape.getMatrix().translate(-bounds.getWidth() / 2.0F, -bounds.getHeight() / 2.0F, 1);
         shape.getMatrix().scale(1.01F, 1.01F, 1);
         shape.getMatrix().translate(bounds.getWidth() / 2.0F, bounds.getHeight() / 2.0F, 1);
         return shape;
      } else {
         this.applyTransform(shape, transform, targetType);
         return shape;
      }
   }

   /**
    * Returns the vector minus its component along direction, which is its part perpendicular to a
    * unit direction. For example, (1,2,3) against (0,0,1) gives dot 3 and the result (1,2,0).
    */
   private static Vector3 projectOnto(Vector3 vector, Vector3 direction) {
      float dot = (float)(vector.getX() * direction.getX() + vector.getY() * direction.getY() + vector.getZ() * direction.getZ());
      Vector3 projected = new Vector3(direction.getX() * (double)dot, direction.getY() * (double)dot, direction.getZ() * (double)dot);
      return vector.subtract(projected);
   }

   /**
    * Computes the highlight of one flagged light. The light is first flattened into the plane of
    * the normal and the z axis. The signed angle from z is then its angle to the normal plus or
    * minus the normal's tilt from z, the sign set by whether normal × light matches the axis. With
    * the normal on z nothing is flattened and the tilt is 0, so a light 20° off gives cos 20° / 2
    * ≈ 0.47 × cosineScale.
    */
   private float computeSpecularAngle(Vector3 lightDir, Vector3 normalVector) {
      Vector3 axisZ = new Vector3(0.0F, 0.0F, 1.0F);
      Vector3 rotationAxis = normalVector.cross(axisZ);
      if (rotationAxis.getLength() != (double)0.0F) {
         double axisLength = rotationAxis.getLength();
         lightDir = projectOnto(lightDir, new Vector3(rotationAxis.getX() / axisLength, rotationAxis.getY() / axisLength, rotationAxis.getZ() / axisLength));
      }

      float angleToNormal = (float)Math.acos(normalVector.angleCosine(lightDir));
      float baseAngle = (float)Math.acos(normalVector.angleCosine(axisZ));
      float direction = rotationAxis.isSameDirection(normalVector.cross(lightDir)) ? 1.0F : -1.0F;
      float angleFromZ = angleToNormal + direction * baseAngle;
      // No highlight beyond 30 degrees
      if (Math.abs(angleFromZ) >= 0.5235988F) {
         return 0.0F;
      } else {
         float cosAngle = (float)Math.cos((double)angleFromZ);
         return cosAngle * this.cosineScale / 2.0F;
      }
   }

   /**
    * Finds the x fraction by comparing fixedRatio from corners[0] to the target with fixedRatio
    * from corners[0] to corners[2], and the y fraction likewise with corners[1] and corners[3].
    * Each fraction is scaled by the width or height and truncated, so 0.5 of 200 gives 100.
    */
   private static long mapIndex(long[] corners, long targetPoint, long dimensions) {
      long origin = corners[0];
      long bottomRight = corners[1];
      long topLeft = corners[2];
      long topRight = corners[3];
      double maxX = FixedMath.fixedRatio(origin, targetPoint) / FixedMath.fixedRatio(origin, topLeft);
      double maxY = FixedMath.fixedRatio(bottomRight, targetPoint) / FixedMath.fixedRatio(bottomRight, topRight);
      int mappedX = (int)((double)((int)dimensions) * maxX);
      int mappedY = (int)((double)((int)(dimensions >>> 32)) * maxY);
      return PointPacker.pack(mappedX, mappedY);
   }

   /**
    * Averages the 2×2 block at the position with equal weights, using Color2.EMPTY for cells past
    * the right or bottom edge. The second loop folds each row pair into samples[0]: top-row reds
    * 100 and 51 give 75, bottom-row reds 0 and 10 give 5, and the final result is 40.
    */
   private static Color2 sampleBilinear(long position, long dimensions, Color2[][] colorField) {
      int width = 2;
      int height = 2;
      Color2[][] samples = (Color2[][])Array.newInstance(Color2.class, width, height);

      int blend;
      for(blend = 0; blend < width; ++blend) {
         for(int y = 0; y < height; ++y) {
            int sampleX = (int)position + blend;
            int sampleY = (int)(position >> 32) + y;
            samples[blend][y] = sampleX < (int)dimensions && sampleY < (int)(dimensions >>> 32) ? colorField[sampleX][sampleY] : Color2.EMPTY;
         }
      }

      for(blend = 0; blend < width; ++blend) {
         samples[0][blend] = averageColor(samples[0][blend], samples[1][blend]);
      }

      return averageColor(samples[0][0], samples[0][1]);
   }

   /**
    * Kinds 1 and 2 start from the light color, and all other kinds from the base color. The total
    * brightness is clamped between ambient × brightness and 255, so no face is darker than the
    * ambient share.
    */
   private Color2 computeColor(Vector3 normalVector, int mode) {
      HsvColor base = mode != 1 && mode != 2 ? this.baseColor : this.lightColor;
      float ambientBase = this.ambient * base.getBrightness();
      float diffuse = 0.0F;
      float specular = 0.0F;

      for(int i = 0; i < this.lightSources.length; ++i) {
         Vector3 lightVector = this.getNormal(this.lightSources[i]);
         float angle = normalVector.angleCosine(lightVector);
         if (this.lightSources[i].isFlag()) {
            diffuse += this.specularTerm(angle, base.getBrightness(), this.lightSources[i].getWeight());
            specular += this.computeSpecularAngle(lightVector, normalVector);
         } else {
            diffuse += this.diffuseTerm(angle, base.getBrightness(), this.lightSources[i].getWeight());
         }
      }

      float totalBrightness = diffuse + ambientBase;
      float newBrightness = MathUtil.clamp(totalBrightness, ambientBase, 255.0F);
      HsvColor newColor = new HsvColor(base.getAlpha(), base.getHue(), base.getSaturation(), newBrightness);
      Color2 rgb = newColor.toRgb();
      int r = rgb.getRed();
      int g = rgb.getGreen();
      int b = rgb.getBlue();
      // With specular 0.2 and red 100, inverted settings scale the channel to 124 while the others
      // add 51 to reach 151. Either result is then clamped to 0..255.
      if (this.isInverted) {
         float scale = 1.0F + specular * 1.2F;
         r = (int)MathUtil.clamp((float)r * scale, 0.0F, 255.0F);
         g = (int)MathUtil.clamp((float)g * scale, 0.0F, 255.0F);
         b = (int)MathUtil.clamp((float)b * scale, 0.0F, 255.0F);
      } else {
         float highlights = specular * 255.0F;
         r = (int)MathUtil.clamp((float)r + highlights, 0.0F, 255.0F);
         g = (int)MathUtil.clamp((float)g + highlights, 0.0F, 255.0F);
         b = (int)MathUtil.clamp((float)b + highlights, 0.0F, 255.0F);
      }

      return new Color2(rgb.getAlpha(), r, g, b);
   }

   /**
    * Kind 1 moves by +lightDistance along z, and every other kind by -(lightDistance +
    * lightOffset). Only the six 2D components of the combined transform reach the matrix.
    */
   private Template applyTransform(PathShape target, AffineTransform transform, int shapeType) {
      float zOffset = shapeType == 1 ? this.settings.getLightDistance() : -this.settings.getLightDistance() - this.settings.getLightOffset();
      AffineTransform zShift = new AffineTransform();
      zShift.translate((double)0.0F, (double)0.0F, (double)zOffset);
      zShift.multiply(transform);
      target.getMatrix().concat(new FloatMatrix((float)zShift.getScaleX(), (float)zShift.getM01(), (float)zShift.getM10(), (float)zShift.getScaleY(), (float)zShift.getTranslationX(), (float)zShift.getTranslationY()), 1);
      return target;
   }

   /**
    * A template of value 0 is cast to ColorOperator. If it is fully opaque, or the kind is neither
    * 1 nor 2, a fresh solid color replaces it.
    */
   private Template selectPass(PathElement element, Vector3 normal, int shapeType, AffineTransform transform, Template baseEffect) {
      if (shapeType != 1 && shapeType != 2 || baseEffect.getValue() == 0 && ((ColorOperator)baseEffect).getColor().getAlpha() == 255) {
         return new ColorOperator(this.computeColor(normal, shapeType));
      } else {
         return this.applyPass(element, transform, shapeType, baseEffect);
      }
   }

   /**
    * Unfilled type-2 shapes use TransformUtils only once per viewport, and only when there is no
    * outline. That result's matrix is also copied into outputState, so outputState must be a
    * PathShape here.
    */
   private Template applyPass(PathElement element, AffineTransform transform, int shapeType, Template baseEffect) {
      if (baseEffect.getValue() == 5 && !this.hasOpaqueLight) {
         TilingPattern pattern = (TilingPattern)baseEffect;
         pattern.setPath(element.getPath());
      }

      if (baseEffect.getValue() == 2 && !((PathShape)baseEffect).isFilled()) {
         if (!this.useSecondPass && !this.secondPassUsed) {
            // Setting the flag sends later unfilled shapes in this viewport to applyContourEffect;
            // transform clears it when the viewport changes.
            this.secondPassUsed = true;
            Page updated = (PathShape)TransformUtils.applyTransform(baseEffect, this.viewport, this.tileSize);
            ((PathShape)this.outputState).setMatrix(updated.getMatrix());
            return updated;
         }

         baseEffect = this.applyContourEffect(element, transform, shapeType, baseEffect);
      }

      return baseEffect;
   }

   /**
    * Caches one vector per Step, so a light's coordinates are read only on its first use.
    */
   private Vector3 getNormal(Step lightSource) {
      ArrayAccessor<Vector3> cached = new ArrayAccessor<>(null);
      boolean isNew = !MapUtil.applyIfPresent(this.normalCache, lightSource, cached);
      Vector3 normal = cached.get();
      if (isNew) {
         normal = new Vector3(lightSource.getValue().getX(), lightSource.getValue().getY(), lightSource.getValue().getZ());
         MapUtil.add(this.normalCache, lightSource, normal);
      }

      return normal;
   }

   // Warps the image of the shape into the quadrilateral given by four points
   private static void drawPolygon(PathShape target, LongList points) {
      if (points.size() == 4) {
         BitmapImage originalImage = new BitmapImage(target.getPayload());
         long imageSize = LongOps.fromInts(originalImage.getWidth(), originalImage.getHeight());
         Color2[][] srcColors = buildColorGrid(originalImage, imageSize);
         long dimensions = packedSize(points);
         BitmapImage skewedImage = new BitmapImage((int)dimensions, (int)(dimensions >>> 32));
         long searchA = points.get(0);
         long searchB = points.get(1);
         long searchC = points.get(2);
         long searchD = points.get(3);
         Line2 lineAB = new Line2(searchA, searchB);
         Line2 lineAD = new Line2(searchA, searchD);
         Line2 lineBC = new Line2(searchB, searchC);
         Line2 lineCD = new Line2(searchC, searchD);
         Line2[] lineSet = new Line2[]{lineAD, lineAB, lineBC, lineCD};
         // The one-slot array holds the result of both intersection tests, so cross1 must be read
         // before the second call overwrites it.
         long[] xAB = new long[1];
         boolean noCross1 = !Line2.intersectLines(lineAB, lineCD, xAB, true);
         long cross1 = xAB[0];
         boolean noCross2 = !Line2.intersectLines(lineAD, lineBC, xAB, true);
         long cross2 = xAB[0];

         // Samples mapped positions up to and including the source width and height. Samples with
         // alpha 0 are not written.
         for(int i = 0; i < (int)(dimensions >>> 32); ++i) {
            for(int j = 0; j < (int)dimensions; ++j) {
               long dstPoint = PackedPoint.pack(j, i);
               long[] edgeMap = computeEdgeBounds(lineSet, points, dstPoint, noCross1, noCross2, cross1, cross2);
               long mapped = mapIndex(edgeMap, dstPoint, imageSize);
               if ((int)mapped <= (int)imageSize && (int)(mapped >> 32) <= (int)(imageSize >>> 32)) {
                  Color2 sampled = sampleBilinear(mapped, imageSize, srcColors);
                  if (sampled.getAlpha() != 0) {
                     skewedImage.setPixelColor(j, i, sampled);
                  }
               }
            }
         }

         target.setPayload(encodeBytes(skewedImage, originalImage.getFormat()));
      }
   }

   /**
    * Finds where two lines, each moved onto the destination point by withOffset, cut the edges
    * stored in lineSet as AD, AB, BC, CD. The first line aims at the AB–CD crossing, or follows AB
    * when those edges never meet. The second line does the same with AD–BC and BC. Any missing cut
    * falls back to the matching corner.
    */
   private static long[] computeEdgeBounds(Line2[] lines, LongList points, long dstPoint, boolean noCross1, boolean noCross2, long cross1, long cross2) {
      long p0 = points.get(0);
      long p1 = points.get(1);
      long p2 = points.get(2);
      long p3 = points.get(3);
      Line2 diag1 = noCross1 ? lines[1] : new Line2(dstPoint, cross1);
      Line2 diag2 = noCross2 ? lines[2] : new Line2(cross2, dstPoint);
      long[] intersection = new long[1];
      Line2 ray1 = diag1.withOffset(dstPoint);
      Line2 ray2 = diag2.withOffset(dstPoint);
      long b0 = Line2.intersectLines(ray1, lines[0], intersection, true) ? intersection[0] : p0;
      long b1 = Line2.intersectLines(ray2, lines[1], intersection, true) ? intersection[0] : p1;
      long b2 = Line2.intersectLines(ray1, lines[2], intersection, true) ? intersection[0] : p2;
      long b3 = Line2.intersectLines(ray2, lines[3], intersection, true) ? intersection[0] : p3;
      return new long[]{b0, b1, b2, b3};
   }

   /**
    * Builds the grid indexed [x][y], matching the order sampleBilinear reads it in.
    */
   private static Color2[][] buildColorGrid(BitmapImage source, long dimensions) {
      int width = (int)dimensions;
      int height = (int)(dimensions >>> 32);
      Color2[][] grid = (Color2[][])Array.newInstance(Color2.class, width, height);

      for(int x = 0; x < width; ++x) {
         for(int y = 0; y < height; ++y) {
            int pixelValue = source.getPixel2(x, y);
            grid[x][y] = new Color2(pixelValue);
         }
      }

      return grid;
   }

   @Override
   public final void applyToLayout(StrokeStyle layout) {
   }

   /**
    * Replaces the background with DEFAULT_COLOR only when both the background and the font color
    * are transparent. The first baseColor only sets the default output; the recomputed one falls
    * back to lightColor. For example, a transparent background, red font and blue ColorOperator
    * shape make the output, light and base colors all blue.
    */
   @Override
   public final void applyToShape(Template shape) {
      if (Color2.equalsValue(this.settings.getBackground(), Color2.TRANSPARENT) && Color2.equalsValue(this.settings.fontSettings(), Color2.TRANSPARENT)) {
         this.settings.setBackground(Color2.DEFAULT_COLOR);
      }

      this.baseColor = new HsvColor(!Color2.equalsValue(this.settings.getBackground(), Color2.TRANSPARENT) ? this.settings.getBackground() : this.settings.fontSettings());
      this.hasOutput = shape != null;
      this.outputState = (Template)(shape != null ? shape : new ColorOperator(this.baseColor.toRgb()));
      this.lightColor = new HsvColor(shape instanceof ColorOperator ? ((ColorOperator)shape).getColor() : this.settings.fontSettings());
      this.baseColor = (HsvColor)(!Color2.equalsValue(this.settings.getBackground(), Color2.TRANSPARENT) ? new HsvColor(this.settings.getBackground()) : this.lightColor);
   }

   /**
    * Each call works on a copy of outputState, and a new viewport resets the once-per-viewport
    * flag.
    */
   @Override
   public final PathElement transform(PathElement element, DrawCommand command, AffineTransform transform, Rectangle viewport) {
      Template clip = null;
      Vector3 normal = command.getTransform();
      int shapeType = command.getKind();
      Template originalClip = this.outputState.copy();
      if (!Rectangle.sameBounds(this.viewport, viewport)) {
         this.viewport = viewport;
         this.secondPassUsed = false;
      }

      // Kinds 5 and 6 get only a pen: a computed color when the output is an opaque ColorOperator,
      // otherwise Color2.EMPTY.
      boolean isShape = shapeType == 5 || shapeType == 6;
      if (isShape) {
         StrokeStyle pen;
         if (originalClip.getValue() == 0 && ((ColorOperator)originalClip).getColor().getAlpha() == 255) {
            pen = new StrokeStyle(this.computeColor(normal, shapeType));
         } else {
            pen = new StrokeStyle(Color2.EMPTY);
         }

         element.setState(pen);
         return element;
      } else if (command.getBrush() != null && command.getBrush().getValue() == 0 && FontFlags.isStyleEligible(shapeType) && Color2.equalsValue(this.settings.getBackground(), Color2.DEFAULT_COLOR)) {
         clip = command.getBrush();
         element.setClip(clip);
         return element;
      } else if (!this.hasOutput && FontFlags.isStyleEligible(shapeType)) {
         clip = command.getBrush() != null ? command.getBrush() : new ColorOperator(new Color2(0));
         element.setClip(clip);
         element.setState(command.getPen());
         return element;
      } else {
         clip = this.selectPass(element, normal, shapeType, transform, originalClip);
         element.setClip(clip);
         return element;
      }
   }

   /**
    * Always holds two entries, and computeColor loops over both.
    */
   private Step[] lightSources = new Step[2];
   private float ambient;
   private float cosineScale;
   private float radiusSq;
   private boolean hasOpaqueLight;
   private boolean isInverted;
   private LayoutSettings2 settings;
   private HashMap<Step, Vector3> normalCache = new HashMap<>();
   /**
    * Starting empty makes the first call with a real viewport reset secondPassUsed.
    */
   private Rectangle viewport = Rectangle.EMPTY;
   private boolean useSecondPass;
   private int tileSize;
   /**
    * Null until applyToShape runs.
    */
   private Template outputState;
   private boolean hasOutput;
   private boolean secondPassUsed;
   private HsvColor lightColor;
   private HsvColor baseColor;
}
