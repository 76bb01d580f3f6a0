/*
 * Shapes text spans into glyph runs. shapeRuns uses findRunEnd to walk back from a span through
 * preceding sibling spans while run class, tag and style stay compatible, then shapes all their
 * texts in one call, either through the render font's layout (scalable fonts) or through a
 * GridFactory from a ResourceLoader2, and maps each result back to its span. shapeText does the
 * same for one string. Tags sent to the factory come from getFeatureTags.
 */
package app.layout2;

import app.core.BidiTypes;
import app.core.CodePoints;
import app.core.SequenceConstants;
import app.core.FontProgram;
import app.core.FontLayout;
import app.core.Lists;
import app.core.MapUtil;
import app.core.ObjectUtils;
import app.core.StringUtils2;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

final class RunShaper {
   /**
    * Bit value to feature tag; getFeatureTags adds the tag of every bit set in the blink flags, in
    * HashMap iteration order rather than insertion order.
    */
   private static HashMap<Integer, Integer> FEATURE_FLAGS = buildFeatureFlags();
   /**
    * Shared factory returned by getDefaultFactory and by createFactory when no loader is given.
    */
   private static TextLayoutBase DEFAULT_FACTORY = new TextSegmentOps();

   /**
    * Spans may share a run only with the same parent and RunStyle data equal on every listed
    * attribute: strings under the default comparison mode, numbers and flags by value, encoding by
    * equals, font override null-safely, color space via IntPair2, plus the render font's hidden
    * state.
    */
   private static boolean isSameRunStyle(Span span1, Span span2) {
      if(span1.getParent() != span2.getParent()) {
         return false;
      } else {
         RunStyle data1 = (RunStyle)span1.getDocument();
         RunStyle data2 = (RunStyle)span2.getDocument();
         return StringUtils2.equalsMode(data1.getTextValue(), data2.getTextValue(), SequenceConstants.DEFAULT) && StringUtils2.equalsMode(data1.getCaption(), data2.getCaption(), SequenceConstants.DEFAULT) && StringUtils2.equalsMode(data1.getResourceName(), data2.getResourceName(), SequenceConstants.DEFAULT) && data1.getKind() == data2.getKind() && data1.getMode() == data2.getMode() && data1.isFrozen() == data2.isFrozen() && data1.getPhase() == data2.getPhase() && data1.getIndentValue() == data2.getIndentValue() && data1.getTabLength() == data2.getTabLength() && data1.getWidthLimit() == data2.getWidthLimit() && data1.getYOffset() == data2.getYOffset() && data1.getEncoding().equals(data2.getEncoding()) && data1.getEffectiveHeight() == data2.getEffectiveHeight() && data1.getSize() == data2.getSize() && data1.getBaseFlags() == data2.getBaseFlags() && data1.getVisible() == data2.getVisible() && data1.getDrawn() == data2.getDrawn() && ObjectUtils.equalsNullSafe(data1.getFontOverride(), data2.getFontOverride()) && data1.getUnderlineFlags() == data2.getUnderlineFlags() && data1.getStrikeFlags() == data2.getStrikeFlags() && data1.getBlinkFlags() == data2.getBlinkFlags() && IntPair2.equal(data1.getColorSpace(), data2.getColorSpace()) && data1.getLayoutForRender().getFont().isHidden() == data2.getLayoutForRender().getFont().isHidden() && data1.isSeparated() == data2.isSeparated();
      }
   }

   /**
    * Run class of a code: 0 for special-class codes, which findRunEnd lets adopt a neighbour's
    * class; for one fixed code, 1 when the base is right-to-left or grid-aligned (isSpecialBase
    * receives isGridAligned), else 2; otherwise 1 for paired-class codes and 2 for the rest.
    */
   private static int resolveDirection(int charCode, boolean isRtlBase, boolean isSpecialBase) {
      if(CodePointProperties.isSpecialClass(charCode)) {
         return 0;
      } else if(charCode == 1517910393) {
         return !isRtlBase && !isSpecialBase?2:1;
      } else {
         return CodePointProperties.isPairedClass(charCode)?1:2;
      }
   }

   /**
    * Builds tags in a fixed order: one for a size limit, one for underline flag 1 or 2, one for
    * strike flag 1 or 2 (other values add nothing), then one per set blink bit. Example: no size
    * limit, underline 2, strike 0 and blink flags 0x3 give three tags.
    */
   static int[] getFeatureTags(RunStyle data) {
      ArrayList tags = new ArrayList(4);
      if(data.hasSizeLimit()) {
         Lists.addAndGetIndex(tags, 1801810542);
      }

      switch(data.getUnderlineFlags()) {
      case 1:
         Lists.addAndGetIndex(tags, 1886287213);
         break;
      case 2:
         Lists.addAndGetIndex(tags, 1953396077);
      }

      switch(data.getStrikeFlags()) {
      case 1:
         Lists.addAndGetIndex(tags, 1819178349);
         break;
      case 2:
         Lists.addAndGetIndex(tags, 1869509997);
      }

      Iterator i = FEATURE_FLAGS.keySet().iterator();

      while(i.hasNext()) {
         int f = ((Integer)i.next()).intValue();
         if((data.getBlinkFlags() & f) == f) {
            Lists.addAndGetIndex(tags, FEATURE_FLAGS.get(f));
         }
      }

      int[] tagArray = new int[tags.size()];
      int index = 0;

      int tag;
      for(Iterator tagIterator = tags.iterator(); tagIterator.hasNext(); tagArray[index++] = tag) {
         tag = ((Integer)tagIterator.next()).intValue();
      }

      return tagArray;
   }

   /**
    * Equal tags always match; a special-class first tag matches nothing else; otherwise tags match
    * when either is neutral.
    */
   private static boolean tagsMatch(int tag1, int tag2) {
      if(tag1 == tag2) {
         return true;
      } else if(CodePointProperties.isSpecialClass(tag1)) {
         return CodePointProperties.isSpecialClass(tag2)?false:false;
      } else {
         return CodePointProperties.isNeutral(tag1) || CodePointProperties.isNeutral(tag2);
      }
   }

   /**
    * Classes overlap when equal or when either is 0; 0 and 2 overlap, 1 and 2 do not.
    */
   private static boolean tagsOverlap(int tag1, int tag2) {
      return tag1 == 0 || tag2 == 0 || tag1 == tag2;
   }

   private static HashMap<Integer, Integer> buildFeatureFlags() {
      HashMap map = new HashMap();
      map.put(Integer.valueOf(0x1), 1936928817);
      map.put(Integer.valueOf(0x2), 1936928818);
      map.put(Integer.valueOf(0x4), 1936928819);
      map.put(Integer.valueOf(0x8), 1936928820);
      map.put(Integer.valueOf(0x10), 1936928821);
      map.put(Integer.valueOf(0x20), 1936928822);
      map.put(Integer.valueOf(0x40), 1936928823);
      map.put(Integer.valueOf(0x80), 1936928824);
      map.put(Integer.valueOf(0x100), 1936928825);
      map.put(Integer.valueOf(0x200), 1936929072);
      map.put(Integer.valueOf(0x400), 1936929073);
      map.put(Integer.valueOf(0x800), 1936929074);
      map.put(Integer.valueOf(0x1000), 1936929075);
      map.put(Integer.valueOf(0x2000), 1936929076);
      map.put(Integer.valueOf(0x4000), 1936929077);
      map.put(Integer.valueOf(0x8000), 1936929078);
      map.put(Integer.valueOf(0x10000), 1936929079);
      map.put(Integer.valueOf(0x20000), 1936929080);
      map.put(Integer.valueOf(0x40000), 1936929081);
      map.put(Integer.valueOf(0x80000), 1936929328);
      return map;
   }

   static TextLayoutBase getDefaultFactory() {
      return DEFAULT_FACTORY;
   }

   /**
    * A given loader gets a new SpanShaper; null gets the shared default.
    */
   static TextLayoutBase createFactory(ResourceLoader2 server) {
      return (TextLayoutBase)(server != null?new SpanShaper(server):DEFAULT_FACTORY);
   }

   /**
    * Walks backward through preceding sibling spans and returns the earliest span that can join
    * the run. A candidate joins only if it is a float block, its class overlaps the run class, its
    * seed matches the run tag and its style equals the start span's. outLayout receives the run
    * tag and outGlyph whether the run class is 1. The first character of span's text is read, so
    * the text must not be empty.
    */
   private static Span findRunEnd(Span span, Cursor2 outLayout, BoolRef outGlyph) {
      boolean alignGrid = span.isGridAligned();
      String text = span.getText();
      boolean isRtl = BidiTypes.isRtlChar(text.charAt(0));
      outLayout.set(span.getHashSeed());
      int currentScript = resolveDirection(span.getHashSeed(), isRtl, alignGrid);
      int fallbackTag = outLayout.get();
      Span lastValidSpan = span;
      int prevCode = currentScript;

      while(true) {
         // A neutral run tag takes the seed of the last accepted span, so the run tag becomes the
         // first non-neutral seed met.
         if(CodePointProperties.isNeutral(outLayout.get())) {
            outLayout.set(fallbackTag);
         }

         // A class of 0 adopts the class of the last accepted span; a class-0 start followed by a
         // class-2 neighbour makes the run class 2. A rejected candidate changes neither class nor
         // tag.
         if(currentScript == 0) {
            currentScript = prevCode;
         }

         Span candidate = NodeCursor.prevSibling((Span)lastValidSpan.getPreviousNode());
         if(candidate == null || !candidate.isFloatBlock()) {
            outGlyph.set(currentScript == 1);
            return lastValidSpan;
         }

         fallbackTag = candidate.getHashSeed();
         prevCode = resolveDirection(fallbackTag, BidiTypes.isRtlChar(candidate.getText().charAt(0)), alignGrid);
         if(!tagsOverlap(currentScript, prevCode) || !tagsMatch(outLayout.get(), fallbackTag) || !isSameRunStyle(span, candidate)) {
            outGlyph.set(currentScript == 1);
            return lastValidSpan;
         }

         lastValidSpan = candidate;
      }
   }

   /**
    * Lists the run's spans from start back to the end found by findRunEnd, using the same sibling
    * walk, and shapes their texts together. Scalable fonts use the style's frozen flag as
    * skipEscape; other fonts pass the run tag and run-class flag to shapeWithOffsets. Spans with a
    * null result get no map entry.
    */
   static HashMap<Span, CodeRun[]> shapeRuns(Span start, ResourceLoader2 server) {
      Cursor2 parent = new Cursor2(0);
      BoolRef prev = new BoolRef(false);
      Span end = findRunEnd(start, parent, prev);
      int parentTag = parent.get();
      boolean isSubtree = prev.get();
      ArrayList chain = new ArrayList();
      HashMap result = new HashMap();
      LayoutEntity current = start;

      while(true) {
         Lists.addAndGetIndex(chain, (Span)current);
         if(current == end) {
            break;
         }

         current = NodeCursor.prevSibling((Span)current.getPreviousNode());
      }

      int n = chain.size();
      String[] texts = new String[n];

      for(int i = 0; i < n; ++i) {
         texts[i] = ((Span)chain.get(i)).getText();
      }

      CodeRun[][] runs;
      if(start.getDocument().getLayoutForRender().getFont().isScalable()) {
         runs = shapeWithFont(texts, start.getDocument().getLayoutForRender(), start.getDocument().isFrozen());
      } else {
         runs = shapeWithOffsets(texts, start.getDocument(), server, parentTag, isSubtree);
      }

      for(int i = 0; i < n; ++i) {
         if(runs[i] != null) {
            MapUtil.add(result, chain.get(i), runs[i]);
         }
      }

      return result;
   }

   static CodeRun[] shapeText(String text, FontLayout layout, boolean skipEscape, ResourceLoader2 server) {
      String[] runs = new String[]{text};
      CodeRun[][] r;
      if(layout.getFont().isScalable()) {
         r = shapeWithFont(runs, layout, skipEscape);
      } else {
         r = shapeWithFactory(runs, server, layout.getFont(), skipEscape);
      }

      return r[0];
   }

   /**
    * The factory comes from the font's embedded outline bytes when present, else from the face
    * name, and shapes every run in one call with mode 1 when skipEscape is set, else 0. Failures
    * are wrapped in an Exception naming the face and index, or the shaping step, and thrown on
    * undeclared via sneakyThrow.
    */
   private static CodeRun[][] shapeWithFactory(String[] runs, ResourceLoader2 server, FontProgram font, boolean skipEscape) {
      try {
         String faceName = font.getFaceName();
         int fontIndex = font.getIndex();
         byte[] fontSource = font.getOutlineData();
         GridFactory factory;
         try {
            factory = fontSource != null?server.createImage(faceName, fontSource, fontIndex):server.createImageFromName(faceName, fontIndex);
         } catch (Exception e) {
            throw new Exception(StringUtils2.format("Text shaper factory failed to return text shaper for '{0}', face index '{1}'", new Object[]{faceName, Integer.valueOf(fontIndex)}), e);
         }

         byte mode = 0;
         if(skipEscape) {
            mode = 1;
         }

         try {
            return factory.createGrid(runs, mode, 1098015074);
         } catch (Exception e) {
            throw new Exception("Text shaper failed", e);
         }
      } catch (Throwable t) {
         throw sneakyThrow(t);
      }
   }

   /**
    * Each run is laid out at offset 0; text comes from the cursor's nextLine and advance follows
    * each item, keeping the cursor at index i. skipEscape first maps the text through
    * CodePoints.mapChars.
    */
   private static CodeRun[][] shapeWithFont(String[] runs, FontLayout layout, boolean skipEscape) {
      CodeRun[][] result = new CodeRun[runs.length][];
      StringCursor parent = new StringCursor(runs, layout.getFont());

      for(int i = 0; i < runs.length; ++i) {
         String text = parent.nextLine();
         if(skipEscape) {
            text = CodePoints.mapChars(text);
         }

         result[i] = layout.layoutGlyphs(text, 0.0F);
         parent.advance();
      }

      return result;
   }

   /**
    * Same factory lookup and error wrapping as shapeWithFactory; mode is 1 for a class-1 run, else
    * 2 for a separated style, else 0, so a class-2 separated run uses 2. The run tag and the
    * style's feature tags also go to createGrid.
    */
   private static CodeRun[][] shapeWithOffsets(String[] runs, RunStyle data, ResourceLoader2 server, int startAlign, boolean forceTags) {
      try {
         FontProgram font = data.getLayoutForRender().getFont();
         String faceName = font.getFaceName();
         int fontIndex = font.getIndex();
         byte[] fontSource = font.getOutlineData();
         GridFactory factory;
         try {
            factory = fontSource != null?server.createImage(faceName, fontSource, fontIndex):server.createImageFromName(faceName, fontIndex);
         } catch (Exception e) {
            throw new Exception(StringUtils2.format("Text shaper factory failed to return text shaper for '{0}', face index '{1}'", new Object[]{faceName, Integer.valueOf(fontIndex)}), e);
         }

         byte offset = 0;
         if(!forceTags) {
            if(data.isSeparated()) {
               offset = 2;
            }
         } else {
            offset = 1;
         }

         try {
            return factory.createGrid(runs, offset, startAlign, getFeatureTags(data));
         } catch (Exception e) {
            throw new Exception("Text shaper failed", e);
         }
      } catch (Throwable t) {
         throw sneakyThrow(t);
      }
   }

   // Rethrows any throwable, checked ones included, without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
