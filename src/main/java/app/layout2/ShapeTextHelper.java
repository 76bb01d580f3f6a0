/*
 * Static helpers that prepare a DocumentBuilder around a field run and format the lines it
 * produces. Tab positions come from paragraph properties that loadFrame loads per level, falling
 * back to built-in styles; measureSpan combines text width with computeGap and findNextBreak,
 * formatLine turns the result into a tab stop, and applyLayout adds a stop near the right edge of
 * the text column. applyFontDefaults fills default font entries, and openDocument loads a document
 * whose path comes from a PageBreakText, resolved against the host document's folder.
 */
package app.layout2;

import app.core.ByteSink2;
import app.core.CharUtils;
import app.core.MathUtil;
import app.core.PathUtils;
import app.core.StringUtils2;

final class ShapeTextHelper {
   // Paragraph attribute keys copied onto the paragraph inserted by applyStyle.
   private static int[] copiedParagraphAttrs = {1292, 1302, 1340, 1310, 1430, 1520, 1500, 1490, 1330, 1320, 1290, 1300, 1480, 1660};

   /**
    * Start tokens 8 and 13 count as plain and 73 does not; any other token throws
    * IllegalArgumentException, so only runs with these three start tokens may reach this method or
    * createRunState.
    */
   private static boolean isPlainRun(FieldBase run) {
      switch(run.getStartToken()) {
      case 8:
      case 13:
         return true;
      case 73:
         return false;
      default:
         throw new IllegalArgumentException();
      }
   }

   /**
    * For a plain run whose start node has non-simple preceding siblings, a paragraph break is
    * first inserted at the separator's parent paragraph when the separator sits under a different
    * parent than the run's paragraph, and otherwise at the run's paragraph; in every case the
    * cursor ends on the run's paragraph.
    */
   static DocumentBuilder createRunState(FieldBase run) {
      DocumentBuilder builder = new DocumentBuilder(run.getStartNode().requireMainDocument());
      if (isPlainRun(run) && !run.getStartNode().precedingSiblingsAreSimple()) {
         builder.moveCursorToNode(run.getSeparator().getParentNode() != run.getParagraph().getParentNode() ? run.getSeparator().getParentParagraph() : run.getParagraph());
         builder.insertParagraphBreak();
      }

      builder.moveCursorToNode(run.getParagraph());
      return builder;
   }

   /**
    * Returns null for empty text; when the text has a form feed and the main document has a file
    * name, the text is taken as a path relative to that file's folder, and otherwise it is
    * returned unchanged.
    */
   private static String resolveText(PageBreakText text) {
      String candidate = text.getText2();
      if (StringUtils2.isEmpty(candidate)) {
         return null;
      } else {
         Document doc = text.getStartNode().requireMainDocument();
         return text.hasFormFeed() && !StringUtils2.isEmpty(doc.getFileName()) ? PathUtils.resolvePath(PathUtils.getParentPath(doc.getFileName()), candidate) : candidate;
      }
   }

   /**
    * Walks the levels from the given one up to 9, looking for the first position beyond start: a
    * negative line spacing at the current level yields that level's space-after value, and
    * otherwise the next level's space-after value is tried. With built-in styles, non-negative
    * spacing and start 30 from level 2, level 3 gives 22 and level 4 gives 33, so 33 is returned;
    * reaching level 9 returns start.
    */
   private static double findNextBreak(int level, double start, Document doc) {
      double nextSpacing;
      double step;
      do {
         ParagraphProperties3 props = loadFrame(level, doc, false);
         double spacing = props.getLineSpacing();
         double spaceAfterLines = props.getSpaceAfterLines();
         if (spacing < 0.0D) {
            step = spaceAfterLines - start;
         } else {
            step = 0.0D;
         }

         // The negated test also turns a NaN step into 0.
         if (!(step > 0.0D)) {
            step = 0.0D;
         }

         if (step > 0.0D) {
            return start + step;
         }

         if (level >= 9) {
            return start;
         }

         // Try the next level until its offset lies beyond the start position.
         ++level;
         nextSpacing = loadFrame(level, doc, false).getSpaceAfterLines();
      } while(!(nextSpacing - start > 0.0D));

      return nextSpacing;
   }

   /**
    * Returns -Double.MAX_VALUE, which callers test with MathUtil.isInvalid, unless a tab stop with
    * alignment 0 exists at start; with such a stop, the smaller of the spacing step and the
    * distance to the stop is used, and the distance alone when the spacing step is not positive.
    */
   private static double computeGap(int level, double start, Document doc, boolean flag) {
      ParagraphProperties3 props = loadFrame(level, doc, flag);
      double spacing = props.getLineSpacing();
      double spaceAfter = props.getSpaceAfterLines();
      double step1;
      if (spacing < 0.0D) {
         step1 = spaceAfter - start;
      } else {
         step1 = 0.0D;
      }

      TabStop stop = props.getBorders().findStopAt(start);
      boolean usable = stop != null && stop.getAlignment() == 0;
      if (usable) {
         double step2 = stop.getPosition() - start;
         // E.g. start 10, spacing step 5 and a stop at 40 give step2 30, so 5 is kept and 15 is
         // returned; a step of 0 or above 30 would be replaced by 30.
         if (!(step1 > 0.0D) || !(step1 < step2)) {
            step1 = step2;
         }

         if (step1 > 0.0D) {
            return start + step1;
         }
      }

      return -1.7976931348623157E308;
   }

   /**
    * Measures the span in the run's font and adds the level's spacing and space-after values to
    * get an advance, then asks computeGap for the next stop after it.
    */
   private static double measureSpan(Document doc, CharacterProperties props, String span, int level, boolean flag) {
      app.core.FontLayout provider = doc.getSettings().createFont(props.getFontForText(), (float)props.getFontSizeHalfPt(), props.computeAutoFlags());
      double textWidth = provider.measureWidth(span);
      ParagraphProperties3 paraProps = loadFrame(level, doc, flag);
      double spacing = paraProps.getLineSpacing();
      double spaceAfter = paraProps.getSpaceAfterLines();
      double advance = spacing + spaceAfter + textWidth;
      double candidate = computeGap(level, advance, doc, flag);
      if (MathUtil.isInvalid(candidate)) {
         // With no stop found, the search restarts 11 units past the advance and goes through the
         // level offsets.
         candidate = findNextBreak(level, advance + 11.0D, doc);
      }

      // With negative spacing, a result at or before the magnitude of that spacing counts as no
      // position; e.g. spacing -36 rejects 36 and anything below it.
      if (spacing < 0.0D) {
         double limit = -spacing;
         if (candidate < limit || MathUtil.approxEqual(candidate, limit)) {
            return -1.7976931348623157E308;
         }
      }

      return candidate;
   }

   /**
    * Returns null when no path resolves or openSource returns null; the stream is closed in
    * finally, also when the Document constructor throws.
    */
   static Document openDocument(PageBreakText text) {
      String path = resolveText(text);
      if (StringUtils2.isEmpty(path)) {
         return null;
      } else {
         ByteSink2 stream = Flags.openSource(path, text.getStartNode().getDocument().getOptionsValue());
         Document document = null;

         try {
            if (stream != null) {
               document = new Document(stream, null, false);
            }
         } finally {
            if (stream != null) {
               stream.close();
            }

         }

         return document;
      }
   }

   /**
    * Uses the document's style for the level's heading style id when present, building properties
    * from its getOrCreateLineSpacing(0) entry; otherwise builds them from the built-in style with
    * the same id.
    */
   private static ParagraphProperties3 loadFrame(int level, Document doc, boolean flag) {
      int styleId = TocField.getHeadingStyleId(level, flag);
      ElementNode style = doc.getStyleCollection().findStyleByStyleId(styleId, false);
      if (style != null) {
         DocumentProperties spacing = style.getOrCreateLineSpacing(0);
         return new ParagraphProperties3(spacing, doc.getStyleCollection());
      } else {
         // No such style in the document: use the built-in template, offset by 11 per level.
         ElementNode template = doc.getStyleCollection().findBuiltInStyle(styleId);
         IndexedStore5 props = template.getParagraphProps();
         ParagraphProperties3 paraProps = new ParagraphProperties3(props, doc.getStyleCollection());
         // Level 1 gets 0 and level 3 gets 22.
         paraProps.setSpaceAfterLines((double)(level - 1) * 11.0D);
         return paraProps;
      }
   }

   /**
    * Chooses theme font references when the document has a layout engine and named fonts
    * otherwise; keys 270, 235 and 350 are set only when the table helper is enabled, while 230,
    * 240, 190 and 440 are always set.
    */
   static void applyFontDefaults(Document doc, IndexedStore3 source) {
      boolean hasWrapper = doc.getTableHelper().isEnabled();
      if (doc.getLayoutEngine() != null) {
         source.putEntry(230, FontRef.ofThemeIndex(131076));
         source.putEntry(240, FontRef.ofThemeIndex(131076));
         if (hasWrapper) {
            source.putEntry(270, FontRef.ofThemeIndex(131074));
            source.putEntry(235, FontRef.ofThemeIndex(131075));
         }
      } else {
         source.putEntry(230, FontRef.ofFontName("Calibri"));
         source.putEntry(240, FontRef.ofFontName("Calibri"));
         if (hasWrapper) {
            source.putEntry(270, FontRef.ofFontName("Arial"));
            source.putEntry(235, FontRef.ofFontName("Calibri"));
         }
      }

      source.putEntry(190, 22);
      if (hasWrapper) {
         source.putEntry(350, 22);
      }

      source.putEntry(440, BoolExpr.TRUE);
   }

   /**
    * Does nothing when the cursor paragraph's style source is nested or the paragraph already ends
    * with an alignment-2 stop; otherwise it adds an alignment-2 stop half a unit inside the
    * column's right edge, taking the leader from the insertion's last stop when that stop has
    * alignment 2, and 1 otherwise.
    */
   static void applyLayout(DocumentBuilder helper, StyledBox insertion) {
      if (!isLocked(helper.getCursorParagraph())) {
         if (findTabStop(helper.getCursorParagraph()) == null) {
            FieldResult sectionParagraph = helper.getCursorSection();
            int columns = sectionParagraph.getSettings().getColumnCount();
            double pageWidth = sectionParagraph.getPageSetup().getWidth();
            double contentWidth = pageWidth;
            if (columns > 1) {
               // The column gap is divided by 20 and counted once per gap between columns; e.g.
               // width 600, 3 columns and gap 720 give 72 in total and a column width of 176, so
               // the stop goes at 175.5.
               double gap = (double)sectionParagraph.getSettings().getColumnGap() / 20.0D * (double)(columns - 1);
               contentWidth = (pageWidth - gap) / (double)columns;
            }

            int leader = 1;
            TabStop stop = findTabStop(insertion);
            if (stop != null) {
               leader = stop.getLeader();
            }

            double from = contentWidth - 0.5D;
            applyMarginOffset(helper.getCursorParagraph(), from, 2, leader);
         }
      }
   }

   /**
    * Inserts a paragraph after the run's paragraph, moves onto it, gives it newStyle, and copies
    * the listed attributes from the resolved properties of the paragraph holding the run's start.
    */
   static void applyStyle(FieldBase run, DocumentBuilder builder, int newStyle) {
      builder.moveCursorToNode(run.getParagraph());
      builder.insertParagraphBreak();
      builder.moveCursorToNode(builder.getCursorParagraph().getNextSkippingMarkers());
      PropertySet4 styleProps = (DocumentProperties)run.getStartNode().getParentParagraph().getProps().copyResolved();
      boolean wasTrackingOn = builder.getDocument().getTableHelper().isEnabled();
      // The dirty mark is read before clear() so that, when the table helper is enabled, it
      // survives the style reset.
      boolean changesWasOn = wasTrackingOn && builder.getStyleHelper().isDirty();
      builder.getStyleHelper().clear();
      builder.getStyleHelper().setStyleById(newStyle);
      if (changesWasOn) {
         builder.getStyleHelper().markDirty();
      }

      // The renderer flag follows the same pattern: it is read, reset, then restored only when the
      // table helper is enabled.
      changesWasOn = wasTrackingOn && builder.getCursorParagraph().createRenderer().isEnabled();
      builder.getCursorParagraph().createRenderer().reset();
      if (changesWasOn) {
         builder.getCursorParagraph().createRenderer().setFlag(true);
      }

      styleProps.copyAttrs(builder.getCursorParagraph().getProps(), copiedParagraphAttrs);
   }

   /**
    * A stop is added to the paragraph's own list only when the style's tab list has no stop at
    * that position or has a clear stop there, so a stop the style already supplies is not added
    * twice.
    */
   private static void applyMarginOffset(StyledBox heading, double position, int alignment, int leader) {
      ParagraphProperties3 props = heading.getMetrics();
      TabList styleTabs = props.getStyle().getParagraphProps().getTabStops();
      TabStop stop = styleTabs == null ? null : styleTabs.findByPosition(position);
      if (stop == null || stop.isClear()) {
         props.getBorders().addStop(position, alignment, leader);
      }
   }

   /**
    * Measures the text from the character style's first child up to the run and places an
    * alignment-0 stop with leader 0 at the measured position when one is found; the font defaults
    * are applied to the run's properties in either case.
    */
   static void formatLine(TextRun2 run, int level, boolean flag) {
      NodeRange span = new NodeRange(run.getCharStyle().getFirstChild(), true, run, false);
      String lineText = TextExtractor2.extractWithOption(span);
      double h = measureSpan((Document) run.getDocument(), run.getHelper(), lineText, level, flag);
      if (!MathUtil.isInvalid(h)) {
         applyMarginOffset(run.getCharStyle(), h, 0, 0);
      }

      applyFontDefaults((Document) run.getDocument(), run.getRunProps());
   }

   /**
    * Returns the last stop of the paragraph format's list only when its alignment is 2; a null
    * box, a null list or an empty list gives null.
    */
   private static TabStop findTabStop(StyledBox metrics) {
      if (metrics == null) {
         return null;
      } else {
         TabList tabs = metrics.getParagraphFormat().getBorders();
         if (tabs == null) {
            return null;
         } else if (tabs.size() == 0) {
            return null;
         } else {
            return tabs.get(tabs.size() - 1).getAlignment() == 2 ? tabs.get(tabs.size() - 1) : null;
         }
      }
   }

   private static boolean isLocked(StyledBox builder) {
      DocumentContext3 style = builder.getStyleSource();
      if (style == null) {
         return false;
      } else {
         return style.isNested();
      }
   }

   /**
    * Returns -1 for null, -2 for an empty string, and otherwise what CharUtils.toUpper gives for
    * the first character; both markers are negative, so they cannot collide with a character code.
    */
   static int indexOfChar(String value) {
      if (value == null) {
         return -1;
      } else if (value.length() == 0) {
         return -2;
      } else {
         return CharUtils.toUpper(value.charAt(0));
      }
   }

   /**
    * Appends a new TextRun2 at the end of the cursor paragraph and returns it.
    */
   static Node2 attachListener(DocumentBuilder builder) {
      TextRun2 node = new TextRun2(builder.getDocument());
      builder.getCursorParagraph().appendChild(node);
      return node;
   }
}
