/*
 * Draws a text run's underline between two horizontal offsets, at the context baseline plus the
 * metrics offset. paint picks one or two lines. drawUnderline adds shadow or relief copies around
 * each line. drawSegment turns each line into either a straight stroke, dashed when the style code
 * has a pattern, or a zigzag polyline. Every path goes through emitPath, which applies the
 * context's path transform when one is set. The style code from settings.getWidthRaw selects the
 * dash pattern, the dash cycle length and the zigzag stroke width.
 */
package app.layout2;

import app.core.Color2;
import app.core.IntKeyDictionary;
import app.core.Lists;
import app.core.LineSegment;
import app.core.MathUtil;
import app.core.PackedPoint;
import app.core.Path2;
import app.core.PathElement;
import app.core.StrokeStyle;

final class UnderlineRenderer {
   private RenderContext5 context;
   private CharacterProperties settings;
   private Color2 lineColor;
   private Color2 secondaryColor;
   private Color2 baseColor;
   private float startOffset;
   private float endOffset;
   /**
    * Dash and gap lengths keyed by underline style code, with codes sharing patterns in pairs.
    * Each pattern's total length equals the cycle getUnderlineThickness returns for that code,
    * e.g. 6 + 3 = 9 for code 7.
    */
   private static IntKeyDictionary<float[]> dashPatterns = new IntKeyDictionary();

   static {
      dashPatterns.add(4, new float[]{1.5F, 1.5F});
      dashPatterns.add(20, new float[]{1.5F, 1.5F});
      dashPatterns.add(7, new float[]{6.0F, 3.0F});
      dashPatterns.add(23, new float[]{6.0F, 3.0F});
      dashPatterns.add(9, new float[]{6.0F, 1.5F, 1.5F, 1.5F});
      dashPatterns.add(25, new float[]{6.0F, 1.5F, 1.5F, 1.5F});
      dashPatterns.add(10, new float[]{4.5F, 1.5F, 1.5F, 1.5F, 1.5F, 1.5F});
      dashPatterns.add(26, new float[]{4.5F, 1.5F, 1.5F, 1.5F, 1.5F, 1.5F});
      dashPatterns.add(39, new float[]{12.0F, 6.0F});
      dashPatterns.add(55, new float[]{12.0F, 6.0F});
   }

   UnderlineRenderer(RenderContext5 context, CharacterProperties settings, Color2 lineColor, Color2 secondaryColor, Color2 baseColor, float startOffset, float endOffset) {
      this.context = context;
      this.settings = settings;
      this.lineColor = lineColor;
      this.secondaryColor = secondaryColor;
      this.baseColor = baseColor;
      this.startOffset = startOffset;
      this.endOffset = endOffset;
   }

   private float[] getDashArray(float scale) {
      // Outline mode always uses a 1-on, 2-off pattern and ignores the style. Otherwise a style
      // missing from the table returns null, which means a solid stroke.
      if (this.settings.isOutlineFlag()) {
         return new float[]{1.0F, 2.0F};
      } else {
         float[] pattern = (float[])dashPatterns.get(this.settings.getWidthRaw());
         if (pattern == null) {
            return null;
         } else {
            // The table entry is copied so that scaling never changes the shared static array.
            float[] dashes = new float[pattern.length];
            System.arraycopy(pattern, 0, dashes, 0, pattern.length);
            int i;
            // Example: style 7 with scale 3 gives {2, 1}. A scale of 1 or less leaves the lengths
            // unchanged.
            if (scale > 1.0F) {
               for(i = 0; i < dashes.length; ++i) {
                  dashes[i] /= scale;
               }
            }

            return dashes;
         }
      }
   }

   private void drawSolidSegment(long start, long end, Color2 color, Painter painter) {
      float width = 1.0F;
      // Outline strokes are 1 unit wide. Otherwise the width comes from the font metrics and also
      // serves as the dash scale.
      if (!this.settings.isOutlineFlag()) {
         width = this.context.getMetrics().getThickness();
      }

      StrokeStyle stroke = new StrokeStyle(color, width);
      float[] dashes = this.getDashArray(width);
      if (dashes != null) {
         stroke.setActiveDashes(dashes);
         // The phase is computed from the segment's start x, read from the low 32 bits of the
         // packed point. The pattern's position therefore depends on where the segment begins.
         stroke.setMiterOffset(this.dashPhase(Float.intBitsToFloat((int)start), width));
      }

      PathElement element = PathElement.line(painter.toDevicePoint(start), painter.toDevicePoint(end));
      element.setState(stroke);
      this.emitPath(painter, element);
   }

   private void drawUnderline(float y, Painter painter) {
      // Both ends share the same y. Their x values are the offsets given to the constructor.
      long start = PackedPoint.pack(this.startOffset, y);
      long end = PackedPoint.pack(this.endOffset, y);
      // Small caps first draws a copy in the secondary color, shifted on both axes by the
      // converted half-point font size. The main line, drawn last, lands on top of it.
      if (this.settings.isSmallCaps()) {
         float shift = PageRenderer.pointsToUnits((float)this.settings.getFontSizeHalfPt());
         long shiftedStart = PackedPoint.pack(Float.intBitsToFloat((int)start) + shift, PackedPoint.getY(start) + shift);
         long shiftedEnd = PackedPoint.pack(Float.intBitsToFloat((int)end) + shift, PackedPoint.getY(end) + shift);
         Color2 shadowColor = this.secondaryColor;
         this.drawSegment(shiftedStart, shiftedEnd, shadowColor, painter);
      } else if (this.settings.isImprint() || this.settings.isEmboss()) {
         // Writing white into the field means later calls also see white, such as the second line
         // of a double underline.
         if (this.baseColor.isTransparent()) {
            this.baseColor = Color2.WHITE;
         }

         Color2 darkColor = PageRenderer.darkenColor(this.baseColor);
         Color2 lightColor = PageRenderer.adjustColor(this.baseColor);
         // Imprint draws the dark copy at -0.8 on both axes and the light copy at +0.8. Emboss
         // flips the sign, so the two copies trade places.
         float shift = this.settings.isImprint() ? 0.8F : -0.8F;
         long lowStart = PackedPoint.pack(Float.intBitsToFloat((int)start) - shift, PackedPoint.getY(start) - shift);
         long lowEnd = PackedPoint.pack(Float.intBitsToFloat((int)end) - shift, PackedPoint.getY(end) - shift);
         this.drawSegment(lowStart, lowEnd, darkColor, painter);
         long highStart = PackedPoint.pack(Float.intBitsToFloat((int)start) + shift, PackedPoint.getY(start) + shift);
         long highEnd = PackedPoint.pack(Float.intBitsToFloat((int)end) + shift, PackedPoint.getY(end) + shift);
         this.drawSegment(highStart, highEnd, lightColor, painter);
      }

      // The main line is always drawn last, after any shadow or relief copies.
      this.drawSegment(start, end, this.lineColor, painter);
   }

   private void drawSegment(long start, long end, Color2 color, Painter painter) {
      // Outline mode never takes the zigzag path, whatever the style.
      if (!this.settings.isOutlineFlag() && BorderRunMerger.isEndMarker(this.settings.getWidthRaw())) {
         this.drawDashedSegment(start, end, color, painter, this.settings.getWidthRaw());
      } else {
         this.drawSolidSegment(start, end, color, painter);
      }

   }

   private void drawDashedSegment(long start, long end, Color2 color, Painter painter, int style) {
      long deviceStart = painter.toDevicePoint(start);
      long deviceEnd = painter.toDevicePoint(end);
      // Style 27 draws a 1-unit-wide zigzag; every other zigzag style uses 0.25.
      float width = style == 27 ? 1.0F : 0.25F;
      StrokeStyle stroke = new StrokeStyle(color, width);
      PathElement element = new PathElement(stroke);
      Path2 wave = new Path2();
      wave.setClosed(false);
      // The wave is an open path that holds a single polyline built from the points below.
      Lists.addAndGetIndex(element.getPath().getSegments(), wave);
      // One point per 2 device units of length, truncated, plus the start point; a 10-unit span
      // gives 6 points. The count expects the end to lie to the right of the start.
      int pointCount = (int)((double)(Float.intBitsToFloat((int)deviceEnd) - Float.intBitsToFloat((int)deviceStart)) / 2.0D) + 1;
      float[] points = new float[2 * pointCount];
      points[0] = Float.intBitsToFloat((int)deviceStart);
      points[1] = PackedPoint.getY(deviceStart);
      float thickness = this.context.getMetrics().getThickness();

      // Zigzag points alternating above and below the baseline
      for(int i = 0; i < pointCount - 1; ++i) {
         points[2 + 2 * i] = Float.intBitsToFloat((int)deviceStart) + (float)(2 * i);
         if (MathUtil.isOdd(i)) {
            points[3 + 2 * i] = PackedPoint.getY(deviceStart) - thickness / 2.0F;
         } else {
            points[3 + 2 * i] = PackedPoint.getY(deviceStart) + thickness / 2.0F;
         }
      }

      LineSegment segment = new LineSegment(points);
      Lists.addAndGetIndex(wave.getSegments(), segment);
      this.emitPath(painter, element);
   }

   private void emitPath(Painter painter, PathElement element) {
      if (this.context.getPathTransform() != null) {
         painter.draw(this.context.getPathTransform().transform(element));
      } else {
         painter.draw(element);
      }

   }

   private float dashPhase(float x, float width) {
      if (this.settings.isOutlineFlag()) {
         return 0.0F;
      } else {
         // The phase is the start x modulo the style's cycle, divided by the stroke width like the
         // dash lengths. Example: x 20, style 7, width 2 gives 20 % 9 = 2, then 1.
         float phase = x % getUnderlineThickness(this.settings.getWidthRaw());
         return phase / width;
      }
   }

   private static float getUnderlineThickness(int underline) {
      // Only called after getDashArray found a pattern, and the keys here match the table's keys,
      // so drawSolidSegment never reaches the default branch.
      switch(underline) {
      case 4:
         return 3.0F;
      case 7:
         return 9.0F;
      case 9:
         return 10.5F;
      case 10:
         return 12.0F;
      case 20:
         return 3.0F;
      case 23:
         return 9.0F;
      case 25:
         return 10.5F;
      case 26:
         return 12.0F;
      case 39:
         return 18.0F;
      case 55:
         return 18.0F;
      default:
         throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: underline");
      }
   }

   final void paint(Painter painter) {
      // Styles flagged as start markers draw two lines, at the baseline plus each of the first two
      // metric offsets. Outline mode always draws a single line.
      if (!this.settings.isOutlineFlag() && BorderRunMerger.isStartMarker(this.settings.getWidthRaw())) {
         for(int i = 0; i < 2; ++i) {
            this.drawUnderline(this.context.getBaseline() + this.context.getMetrics().getOffsets()[i], painter);
         }
      } else {
         this.drawUnderline(this.context.getBaseline() + this.context.getMetrics().getOffset(), painter);
      }

   }
}
