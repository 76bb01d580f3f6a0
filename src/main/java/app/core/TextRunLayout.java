/*
 * Turns either a string or a list of glyph ids into a LayoutLine made of GlyphRun2 runs, then
 * measures it. Explicit glyph positions, packed as an x advance in the low 32 bits and a y offset
 * read by PackedPoint.getY, override the font's advances and split runs wherever a vertical offset
 * occurs. Width is a packed pair of the largest running x and y. Height copies that pair and adds
 * the font's full height to y. scale derives a new instance with advances and x extents multiplied
 * while the y values are kept.
 */
package app.core;

import app.layout2.CodeRun;
import app.layout2.LayoutRecord;
import java.util.ArrayList;

final class TextRunLayout {
   private LayoutLine layout;
   private long width;
   private long height;

   // Each position packs the x advance in its low 32 bits
   private static long measureExtent(LongList positions) {
      float x = 0.0F;
      float maxX = 0.0F;
      float y = 0.0F;
      float maxY = 0.0F;

      for (int i = 0; i < positions.size(); i++) {
         x += Float.intBitsToFloat((int)positions.get(i));
         y += PackedPoint.getY(positions.get(i));
         maxX = Math.max(maxX, x);
         maxY = Math.max(maxY, y);
      }

      return FloatPacker.pack(maxX, maxY);
   }

   private static boolean isControlChar(int c) {
      // Covers the C0 range 0..31 and also 127..159, which is DEL together with the C1 controls.
      return c >= 0 && c <= 31 || c >= 127 && c <= 159;
   }

   private static LayoutLine buildFromGlyphIds(int[] glyphIds, LongList glyphPositions, FontLayout fl) {
      FontLookupTable glyphs = fl.getFont().getGlyphs();
      ArrayList<GlyphRun2> runs = new ArrayList<>();
      ArrayList<CodeRun> codeRuns = new ArrayList<>();
      StringBuilder text = new StringBuilder();
      boolean allMapped = true;
      boolean exactAdvances = true;
      float runOffset = 0.0F;

      for (int i = 0; i < glyphIds.length; i++) {
         // Each glyph id becomes one CodeRun holding the glyph's code point. The resulting text
         // therefore has one character or surrogate pair per glyph.
         LayoutSlot glyph = glyphs.getGlyphOrDefault(glyphIds[i]);
         int codePoint = glyph.getCurrent();
         // Glyphs without a code point are shown as '?'
         if (codePoint == 0) {
            codePoint = 63;
            allMapped = false;
         }

         StringBuilders.appendIfNotNull(text, CodePoints.toChars(codePoint));

         float advance = fl.getScaledAdvance(glyph.getEnd());
         float offset;
         if (glyphPositions != null) {
            // An explicit position that differs from the font's scaled advance replaces it and
            // marks the line as not using exact advances.
            if (!MathUtil.areClose(advance, Float.intBitsToFloat((int)glyphPositions.get(i)))) {
               advance = Float.intBitsToFloat((int)glyphPositions.get(i));
               exactAdvances = false;
            }

            offset = PackedPoint.getY(glyphPositions.get(i));
         } else {
            offset = 0.0F;
         }

         Lists.addAndGetIndex(codeRuns, new CodeRun(new int[]{codePoint}, new LayoutRecord[]{createGlyph(glyph.getStart(), advance, (short)fl.quantizeWidth(advance))}));
         // A vertical offset starts a new run
         if (!MathUtil.isZero(offset)) {
            Lists.addAndGetIndex(runs, new GlyphRun2(fl, codeRuns.toArray(new CodeRun[0]), runOffset));
            codeRuns.clear();
            runOffset = offset;
            exactAdvances = false;
         }
      }

      if (codeRuns.size() != 0) {
         Lists.addAndGetIndex(runs, new GlyphRun2(fl, codeRuns.toArray(new CodeRun[0]), runOffset));
      }

      return new LayoutLine(text.toString(), fl, false, allMapped, exactAdvances, runs);
   }

   private static String replaceControlChars(String text) {
      StringBuilder result = new StringBuilder();
      CodePointIterator iterator = new CodePointIterator(text);
      iterator.iterator();

      while (iterator.hasNext()) {
         int codePoint = iterator.next().intValue();
         StringBuilders.appendIfNotNull(result, isControlChar(codePoint) ? " " : CodePoints.toChars(codePoint));
      }

      return result.toString();
   }

   private static long adjustSize(long size, FontLayout fl) {
      // Keeps the x half and adds fl.getFullHeight to the y half, so a line with no vertical
      // movement reports the font's full height.
      return FloatPacker.pack(Float.intBitsToFloat((int)size), FloatPacker.highFloat(size) + fl.getFullHeight());
   }

   private static long measureRuns(LayoutLine line) {
      float x = 0.0F;
      float maxX = 0.0F;
      float y = 0.0F;
      float maxY = 0.0F;

      // Adds up run widths for x and each run's font size for y, tracking the maxima as it goes.
      for (GlyphRun2 run : line.getRuns()) {
         x += run.measureWidth();
         y += run.getFontSize();
         maxX = Math.max(maxX, x);
         maxY = Math.max(maxY, y);
      }

      return FloatPacker.pack(maxX, maxY);
   }

   private static long measureLayout(LayoutLine layout, LongList glyphPositions) {
      return glyphPositions != null ? measureExtent(glyphPositions) : measureRuns(layout);
   }

   private static LayoutRecord createGlyph(int codeOrGlyphId, float advance, short quantizedWidth) {
      return new ScaledParam(codeOrGlyphId, advance, quantizedWidth);
   }

   private static LayoutLine buildFromText(String text, LongList glyphPositions, float spacing, boolean isRtl, FontLayout fl, FontSource fontSource) {
      // Control characters become spaces before bidi reordering. textExact stays true only if
      // neither step changed the string and no fallback font is used.
      String reordered = reorderForBidi(replaceControlChars(text), isRtl, glyphPositions);
      boolean textExact = StringUtils2.equalsNullSafe(reordered, text);
      ArrayList<GlyphRun2> runs = new ArrayList<>();
      ArrayList<CodeRun> codeRuns = new ArrayList<>();
      CodePointIterator iterator = new CodePointIterator(reordered);
      iterator.iterator();
      FontLayout runFont = null;
      boolean exactAdvances = true;
      float runOffset = 0.0F;
      int positionIndex = 0;

      while (iterator.hasNext()) {
         int codePoint = iterator.next().intValue();
         FontProgram fallbackFont;
         FontLayout charFont;
         // Use a fallback font for characters the current font lacks
         if (ValueFilters.hasRealValue(codePoint, fl.getFont()) && (fallbackFont = fontSource.deriveFont(fl.getFont(), codePoint, true)) != null) {
            charFont = new FontLayout(fl.getSize(), fl.getFlags(), fallbackFont);
            textExact = false;
         } else {
            charFont = fl;
         }

         LayoutSlot glyph = charFont.getFont().getGlyphs().getGlyphOrNull(codePoint);
         float advance = charFont.getScaledAdvance(glyph.getEnd());
         float offset;
         if (glyphPositions != null) {
            // Positions are consumed one per code point of the reordered text, so glyphPositions
            // needs at least that many entries. Spacing is added only when no positions are given.
            long position = glyphPositions.get(positionIndex++);
            if (!MathUtil.areClose(advance, Float.intBitsToFloat((int)position))) {
               advance = Float.intBitsToFloat((int)position);
               exactAdvances = false;
            }

            offset = PackedPoint.getY(position);
         } else if (!MathUtil.isZero(spacing)) {
            advance += spacing;
            offset = 0.0F;
            exactAdvances = false;
         } else {
            offset = 0.0F;
         }

         // Runs are split whenever the font object changes. A new run starts at offset 0.
         if (runFont == null) {
            runFont = charFont;
         } else if (runFont.getFont() != charFont.getFont()) {
            Lists.addAndGetIndex(runs, new GlyphRun2(runFont, codeRuns.toArray(new CodeRun[0]), runOffset));
            codeRuns.clear();
            runFont = charFont;
            runOffset = 0.0F;
         }

         Lists.addAndGetIndex(codeRuns, new CodeRun(new int[]{codePoint}, new LayoutRecord[]{createGlyph(glyph.getStart(), advance, (short)charFont.quantizeWidth(advance))}));
         if (!MathUtil.isZero(offset)) {
            Lists.addAndGetIndex(runs, new GlyphRun2(runFont, codeRuns.toArray(new CodeRun[0]), runOffset));
            codeRuns.clear();
            runOffset = offset;
            // Clearing runFont lets the next character start a run with its own font, whatever
            // font the previous run used.
            runFont = null;
            exactAdvances = false;
         }
      }

      if (codeRuns.size() != 0) {
         Lists.addAndGetIndex(runs, new GlyphRun2(runFont, codeRuns.toArray(new CodeRun[0]), runOffset));
      }

      // The line stores the caller's original text, while the runs follow the reordered,
      // control-free string.
      return new LayoutLine(text, fl, isRtl, textExact, exactAdvances, runs);
   }

   public static TextRunLayout fromText(String text, boolean isRtl, LongList glyphPositions, float spacing, FontLayout fl, FontSource fontSource) {
      TextRunLayout result = new TextRunLayout();
      // The layout must be built before measuring, because buildFromText reorders glyphPositions
      // in place and measureExtent must read them in visual order.
      result.layout = buildFromText(text, glyphPositions, spacing, isRtl, fl, fontSource);
      result.width = measureLayout(result.layout, glyphPositions);
      result.height = adjustSize(result.width, fl);
      return result;
   }

   public static TextRunLayout fromGlyphs(int[] glyphIds, LongList glyphPositions, FontLayout fl) {
      TextRunLayout result = new TextRunLayout();
      result.layout = buildFromGlyphIds(glyphIds, glyphPositions, fl);
      result.width = measureLayout(result.layout, glyphPositions);
      result.height = adjustSize(result.width, fl);
      return result;
   }

   // Reorders bidi segments into visual order; glyph positions are reordered in place to match
   private static String reorderForBidi(String input, boolean isRtl, LongList glyphPositions) {
      // Returns null or empty input unchanged and leaves the positions untouched.
      if (!StringUtils3.isNotEmpty(input)) {
         return input;
      }

      LongList originalPositions = null;
      if (glyphPositions != null) {
         // The original positions are copied before glyphPositions is cleared. They are then
         // consumed by index in logical order while being rebuilt alongside the text.
         originalPositions = new LongList(glyphPositions);
         glyphPositions.clear();
      }

      StringBuilder result = new StringBuilder(input.length());
      TextStyle[] segments = BidiRunResolver.resolveString(input, isRtl);
      int positionIndex = 0;

      for (TextStyle segment : segments) {
         LongList segmentPositions = new LongList(segment.getTitle().length());
         StringBuilder segmentText = new StringBuilder(segment.getTitle().length());
         CodePointIterator iterator = new CodePointIterator(segment.getTitle());
         iterator.iterator();

         while (iterator.hasNext()) {
            int codePoint = iterator.next().intValue();
            if (segment.isStyleOdd()) {
               // Reversed segments use mirrored characters such as brackets
               if (!CodePoints.isSupplementary(codePoint)) {
                  codePoint = MirrorTable.getMirroredChar((char)codePoint);
               }

               segmentText.insert(0, CodePoints.toChars(codePoint));
            } else {
               StringBuilders.appendIfNotNull(segmentText, CodePoints.toChars(codePoint));
            }

            if (glyphPositions != null) {
               long position = originalPositions.get(positionIndex++);
               if (segment.isStyleOdd()) {
                  segmentPositions.insert(0, position);
               } else {
                  segmentPositions.add(position);
               }
            }
         }

         if (isRtl) {
            result.insert(0, segmentText.toString());
         } else {
            StringBuilders.appendObject(result, segmentText);
         }

         if (glyphPositions != null) {
            if (isRtl) {
               glyphPositions.insertList(0, segmentPositions);
            } else {
               glyphPositions.addAll(segmentPositions);
            }
         }
      }

      return result.toString();
   }

   public final long getHeight() {
      return this.height;
   }

   public final long getWidth() {
      return this.width;
   }

   /**
    * Recomputes each part's advance from its own scale at the run's units per em and size,
    * multiplied by the factor, and quantizes it again. The line is always marked as not exact, and
    * only the x halves of width and height are scaled.
    */
   public final TextRunLayout scale(float scale) {
      ArrayList<GlyphRun2> runs = new ArrayList<>(this.layout.getRuns().size());

      for (GlyphRun2 run : this.layout.getRuns()) {
         CodeRun[] codeRuns = new CodeRun[run.getGlyphs().length];

         for (int i = 0; i < run.getGlyphs().length; i++) {
            CodeRun codeRun = run.getGlyphs()[i];
            LayoutRecord[] parts = new LayoutRecord[codeRun.getParts().length];

            for (int j = 0; j < codeRun.getParts().length; j++) {
               LayoutRecord part = codeRun.getParts()[j];
               float advance = part.scale(run.getFont().getFont().getUnitsPerEm(), run.getFont().getSize()) * scale;
               short quantizedWidth = (short)run.getFont().quantizeWidth(advance);
               parts[j] = createGlyph(part.getPosition(), advance, quantizedWidth);
            }

            codeRuns[i] = new CodeRun(codeRun.getCodes(), parts);
         }

         Lists.addAndGetIndex(runs, new GlyphRun2(run.getFont(), codeRuns, run.getFontSize()));
      }

      LayoutLine scaledLine = new LayoutLine(this.layout.getText(), this.layout.getFontLayout(), this.layout.isRtl(), this.layout.isTextExact(), false, runs);
      TextRunLayout result = new TextRunLayout();
      result.layout = scaledLine;
      result.width = FloatPacker.pack(Float.intBitsToFloat((int)this.width) * scale, FloatPacker.highFloat(this.width));
      result.height = FloatPacker.pack(Float.intBitsToFloat((int)this.height) * scale, FloatPacker.highFloat(this.height));
      return result;
   }

   public final LayoutLine getLayout() {
      return this.layout;
   }
}
