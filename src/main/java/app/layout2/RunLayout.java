/*
 * Positions the spans of one laid-out line (LayoutRun) and then shares out the line's leftover
 * width according to its alignment. applyAdjustment drives it: it first packs the spans against
 * the start edge (alignFirstRun for left-to-right, layoutRuns for right-to-left), then
 * computeOffset measures the free width left after the last content span. The mode from
 * computeIndent then picks justification, per-character spacing, a centring or end shift, or
 * nothing. When the run has a pending flag, collectSegments and redistributeWidths stretch the
 * ListLevelParagraph spans instead. Span positions are changed in place, so the packing must come
 * before any shift.
 */
package app.layout2;

import app.core.Casts;
import app.core.StringUtils3;
import app.core.UniqueSet;
import java.util.ArrayList;

final class RunLayout {

   /**
    * Returns the alignment mode used by applyAdjustment. It is taken from the StyleValue wrapper
    * of the run found by findRunOfType when a spacer is needed before the run, forced to 3 (a
    * justify mode in applyAdjustment) for wrapped runs, and otherwise read from the container's
    * text style.
    */
   static int computeIndent(LayoutRun run) {
      final int kind;

      if (LayoutRun.needsSpacerBefore(run)) {
         kind = ((StyleValue) Casts.tryCast(run.findRunOfType(true, true),
            LayoutNode6.class).getWrapper2()).getAlignment();
      } else if (run.isWrapped()) {
         kind = 3;
      } else {
         kind = ((TextStyle2) ((ContainerBox) run.getContainer())
            .getStyle()).getAlignmentMode();
      }
      return kind;
   }

   /**
    * Result of collectSegments: the committed ListLevelParagraph spans plus two totals. The
    * constructor's startOffset receives the summed stretch widths and endOffset the summed shrink
    * widths.
    */
   private static final class SegmentResult {

      SegmentResult(final UniqueSet<ListLevelParagraph> segments,
         final int startOffset, final int endOffset) {
         this.segments = segments;
         this.startOffset = startOffset;
         this.endOffset = endOffset;
      }

      final int getEndOffset() {
         return this.endOffset;
      }

      final int getStartOffset() {
         return this.startOffset;
      }

      final UniqueSet<ListLevelParagraph> getSegments() {
         return this.segments;
      }

      private UniqueSet<ListLevelParagraph> segments;
      private int startOffset;
      private int endOffset;

   }

   /**
    * Right-to-left packing. Walking spans in logical order, each non-block span is laid from the
    * run's right edge leftwards. The exception is inline-like spans met before the first placed
    * span with a nonzero tag code, unless the end node is of private-use class, in which case
    * every span is placed. Those leading spans are then placed at and past the right edge,
    * starting from the last of them and moving left through its non-block left siblings. Example,
    * width 100, space A(5), content B(20) and C(30): B at 80, C at 50, A at 100.
    */
   private static void layoutRuns(final LayoutRun run) {
      Span prev = null;
      final boolean insideSdt = CharClassifier2.isPrivateUseClass(((Span) run
         .getEndNode()).getTagCode());
      Span last;
      int startPos;
      int depth;
      boolean needSpacer;

      for (needSpacer = false, last = run
         .getFirstSpan(), depth = run.getEndPosition() - run.getPosition(); last != null; last =
            last.getRightSibling()) {
         if (!last.isBlockTag()) {
            if (insideSdt
               || needSpacer
               || !last.isInlineLike()) {
               // Once a span with a nonzero tag code is placed, every later non-block span is
               // placed from the right too, even inline-like ones.
               if (last.getTagCode() != 0) {
                  needSpacer = true;
               }
               last.setPosition(depth - last.getWidth());
               last.setBorderMode(0);
               depth = last.getPosition();
            } else {
               prev = last;
            }
         }
      }

      if (prev != null) {
         for (startPos = run.getEndPosition() - run.getPosition(); prev != null; prev =
            prev.getLeftSibling()) {
            if (!prev.isBlockTag()) {
               prev.setPosition(startPos);
               startPos += prev.getWidth();
            }
         }
      }
   }

   /**
    * Returns the summed shrink widths of the committed segments between span and end, using flag
    * value 1.
    */
   static int measureSpan(final Span span, final Span end) {
      return RunLayout.collectSegments(span, end, 1).getEndOffset();
   }

   /**
    * Adds offset to the span and every span after it through getNextSibling, to the end of that
    * chain.
    */
   private static void shiftPositions(Span span, int offset) {
      while (span != null) {
         span.setPosition(span.getPosition() + offset);
         span = (Span) span.getNextSibling();
      }
   }

   static void alignFirstRun(final LayoutRun run) {
      Span span = run.getFirstSpan();
      // span was just read from getFirstSpan, so the comparison holds and packing starts at 0.
      int nspot = run.getFirstSpan() == span ? 0
         : ((Span) span.getPreviousNode()).getEndPosition();

      // Packs non-block spans edge to edge: each starts where the previous placed one ends, and
      // its border mode is reset to 0. Block-tag spans keep their positions.
      for (; span != null; span = span.getRightSibling()) {
         if (!span.isBlockTag()) {
            span.setPosition(nspot);
            span.setBorderMode(0);
            nspot = span.getEndPosition();
         }
      }
   }

   /**
    * Returns the free width of the packed run. It finds the boundary, which is the last content
    * span or, when the end node is of private-use class, an inline-like span whose direction
    * differs from the run. It then measures from the boundary's far edge to the opposite run edge.
    * Example, left-to-right width 100 with the boundary ending at 70: 100 - 70 = 30. For
    * right-to-left runs, the boundary's start position is the free width on the left.
    */
   private static int computeOffset(final LayoutRun run) {
      if ((ContainerBox) run.getContainer() != null) {
         run.getContainer();
      }

      final boolean startsRight = run.isRightToLeft();
      Span boundary = null;
      final boolean insideSdt = CharClassifier2.isPrivateUseClass(((Span) run
         .getEndNode()).getTagCode());
      int basePos;

      // This loop searches a boundary from the last span backwards.
      for (Span span = run
         .getLastSpan(); span != null; span = span.getLeftSibling()) {
         if (RunLayout.isContentSpan(span)
            || insideSdt
               && span.isInlineLike()
               && span.isRightToLeftRun() != startsRight) {
            boundary = span;
            break;
         }
      }

      // No boundary means the whole width is free: the base is the run width for right-to-left
      // runs or 0 for left-to-right runs, and either way the result is the run width.
      if (boundary == null) {
         basePos = startsRight ? run.getWidth() : 0;
      } else {
         if (startsRight) {
            basePos = boundary.getPosition();
         } else {
            basePos = boundary.getEndPosition();
         }

         // Wrapped runs subtract the boundary's getStartWithOffset value for index getHeight2() -
         // 1 from the base.
         if (run.isWrapped()) {
            basePos -= boundary
               .getStartWithOffset(boundary
                  .getHeight2() - 1);
         }
      }

      final Span last = run.getLastSpan();

      // A last span with tag code 11799 is treated as a SymbolElement, and its computeTotalWidth
      // is added to the base before the free width is derived.
      if (last.getTagCode() == 11799) {
         basePos += ((SymbolElement) last)
            .computeTotalWidth();
      }

      if (startsRight) {
         return basePos;
      }

      return run.getWidth() - basePos;
   }

   /**
    * Runs whose span from findRunOfType(true, true) falls in the excluded class are left entirely
    * untouched, not even packed.
    */
   static void applyAdjustment(final LayoutRun run) {
      run.getContainer();

      if (CharClassifier2.isExcludedClass(run.findRunOfType(true, true)
         .getTagCode())) {
         return;
      }

      final boolean horizontalMajor = run.isRightToLeft();

      if (horizontalMajor) {
         RunLayout.layoutRuns(run);
      } else {
         RunLayout.alignFirstRun(run);
      }

      // Measured after packing, since computeOffset reads the packed span positions.
      final int amount = RunLayout.computeOffset(run);
      final int mode;

      // A nonzero pending flag bypasses alignment: segments from the start node to the end node
      // are stretched by the free width instead.
      if (run.getPendingFlag() != 0) {
         final SegmentResult result;
         Span rstart;
         Span rend;

         rstart = (Span) run.getStartNode();
         rend = (Span) run.getEndNode();
         result = RunLayout.collectSegments(rstart, rend, run
            .getPendingFlag());
         RunLayout.redistributeWidths(run, amount, result
            .getSegments(), result.getStartOffset());
         return;
      }

      // Without free width the mode is 0, so the branches below do nothing except the
      // trailing-space correction.
      if (amount <= 0) {
         mode = 0;
      } else {
         mode = RunLayout.computeIndent(run);
      }

      // Modes 3 and 9, and mode 4 on right-to-left runs, justify across inner spaces. Mode 4 on
      // left-to-right runs spreads the width per character instead.
      if (mode == 3 || mode == 9 || (mode == 4 && horizontalMajor)) {
         // The last line of a paragraph is not stretched; it stays packed at its start.
         if (run.isLastOfParagraph()) {
            return;
         }
         RunLayout.justifySpaces(run, amount);
         return;
      }

      if (mode == 4) {
         RunLayout.distributeSpace(run, amount);
         return;
      }

      final int trailing;
      int shift;

      trailing = LayoutPositioner.getTrailingSpace(run);

      // A negative trailing space with a spacer before the run moves the whole line right by its
      // magnitude plus the alignment share. Example, amount 40 and trailing -6: mode 0 shifts 6,
      // mode 1 shifts 26, mode 2 shifts 46, mode 10 shifts max(20, 6) = 20, and any other mode
      // shifts 40.
      if (LayoutRun.needsSpacerBefore(run)
         && trailing < 0) {
         shift = amount;

         if (mode == 0) {
            shift = -trailing;
         } else if (mode == 1) {
            shift = amount / 2 + (-trailing);
         } else if (mode == 2) {
            shift = amount + (-trailing);
         } else if (mode == 10) {
            shift = amount / 2;

            if (shift < -trailing) {
               shift = -trailing;
            }
         }

         RunLayout.shiftPositions((Span) run
            .getStartNode(), shift);
         return;
      }

      // Centre (1, 10) and end (2) alignment shift by half or all of the free width. Right-to-left
      // runs were packed to the right edge, so their shift is negative. Other modes keep the
      // packed positions.
      if (mode == 1 || mode == 10) {
         shift =
            (horizontalMajor ? -amount : amount) / 2;
         RunLayout.shiftPositions((Span) run
            .getStartNode(), shift);
      } else if (mode == 2) {
         shift = horizontalMajor ? -amount : amount;
         RunLayout.shiftPositions((Span) run
            .getStartNode(), shift);
      }
   }

   /**
    * Walks from rstart to rend inclusive via getNextNode, stopping early on null. Spans before the
    * first renderable or special-fit span are ignored. After that, tag-10754 spans without a float
    * context are queued with their widths, each content span commits the queue into the set and
    * snapshots the totals, and tag 12803 restarts everything. Paragraphs after the last content
    * span are therefore dropped. Example: P1 (stretch 3), text, P2 (stretch 5) gives {P1} with a
    * stretch total of 3.
    */
   private static SegmentResult collectSegments(Span rstart,
      Span rend, int flags) {
      Span span;
      boolean stripped = false;

      UniqueSet<ListLevelParagraph> segments =
         new UniqueSet<ListLevelParagraph>();
      ArrayList<ListLevelParagraph> paragraphs = new ArrayList<
         ListLevelParagraph>();

      span = rstart;

      int width = 0;
      int extent = 0;
      int tmpWidth = 0;
      int tmpExtent = 0;

      while (true) {
         if (!stripped) {
            final int tagCode = span.getTagCode();

            if (CharClassifier2
               .isRenderable(tagCode) || span
                  .isSpecialFit()) {
               // The span that ends the skipping is not itself examined as a paragraph or content
               // span.
               stripped = true;
            }
         } else {
            final ListLevelParagraph paragraph;
            int tagCode = span.getTagCode();

            if (tagCode == 10754) {
               if (span.getFloatContext() == null) {
                  paragraph = (ListLevelParagraph) span;
                  width += paragraph.getStretchWidth(flags);
                  extent += paragraph.getShrinkWidth(flags);
                  paragraphs.add(paragraph);
               }
            } else if (tagCode == 12803) {
               // reset paragraph across containers
               paragraphs.clear();
               segments.clear();
               width = 0;
               extent = 0;
               tmpWidth = 0;
               tmpExtent = 0;
               stripped = false;
            } else if (RunLayout.isContentSpan(span)) {
               for (ListLevelParagraph paragraphX : paragraphs) {
                  segments.add(paragraphX);
               }

               paragraphs.clear();
               // The snapshot covers every paragraph counted so far, matching the set just
               // committed.
               tmpWidth = width;
               tmpExtent = extent;
            }
         }

         if (span != rend) {
            span = (Span) span.getNextNode();

            if (span != null)
               continue;
         }
         break;
      }

      return new SegmentResult(segments, tmpWidth, tmpExtent);
   }

   /**
    * Justifies the line: the leftover amount is shared out over its inner spaces (breaking space
    * spans, Span.isInlineLike, before the last other span; trailing spaces get nothing), the earlier spaces taking
    * the remainder, and each span moves right by what the spaces before it gained. A line
    * without inner spaces is left as it is. For example 10 over 3 spaces gives 4, 3 and 3.
    */
   private static void justifySpaces(LayoutRun run, int amount) {
      Span lastContent = null;
      for (Span span = run.getFirstSpan(); span != null; span = span.getRightSibling()) {
         if (!span.isInlineLike()) {
            lastContent = span;
         }
      }
      int spaces = 0;
      for (Span span = run.getFirstSpan(); span != null && span != lastContent; span = span.getRightSibling()) {
         if (span.isInlineLike()) {
            spaces++;
         }
      }
      if (spaces == 0) {
         return;
      }
      int share = amount / spaces;
      int remainder = amount % spaces;
      int shift = 0;
      // When every span is inline-like, lastContent is null, so inner stays false and nothing
      // moves even though spaces were counted.
      boolean inner = lastContent != null;
      for (Span span = run.getFirstSpan(); span != null; span = span.getRightSibling()) {
         if (span == lastContent) {
            inner = false;
         }
         // The shift is applied before adding this span's own share, so a space keeps its place
         // and its extra width opens after it.
         span.setPosition(span.getPosition() + shift);
         if (inner && span.isInlineLike()) {
            shift += share;
            if (remainder > 0) {
               shift++;
               remainder--;
            }
         }
      }
   }

   /**
    * Spreads free width evenly between characters. Spans are repacked from the first span's
    * position, and each span with text that is not of private-use class gets the per-character gap
    * from computeGapSize as its border mode. The value getItemSize returns for each span becomes
    * the next span's start.
    */
   private static void distributeSpace(LayoutRun run, int amount) {
      Span span = run.getFirstSpan();
      final int count = RunLayout.computeGapSize(run, span, amount);
      int start = span.getPosition();
      Span last = null;

      while (span != null) {
         span.setPosition(start);

         if (StringUtils3.isNotEmpty(span.getText()) && 
            !CharClassifier2.isPrivateUseClass(span.getTagCode())) {
            span.setBorderMode(count);
            last = span;
         }

         start = LayoutPositioner.getItemSize(span);
         span = span.getRightSibling();
      }

      // The last such span's cached offset is set to its cached width less one gap.
      if (last != null) {
         last.setCachedOffset(last.getCachedWidth() - count);
      }
   }

   /**
    * Returns the summed stretch widths of the committed segments for the given flags.
    */
   static int measureSegments(Span rstart, Span rend, int flags) {
      return RunLayout.collectSegments(rstart, rend, flags)
         .getStartOffset();
   }

   /**
    * A space-class span: it may be skipped at a line edge, and the line may break after it.
    */
   static boolean isSkippable(Span span) {
      return CharClassifier2.isSpaceClass(span.getTagCode());
   }

   /**
    * A span counts as content unless it is float-like under a bordered table style, of private-use
    * class, a block tag, or has tag code 0 or 10528.
    */
   static boolean isContentSpan(Span span) {
      final boolean bordered =
         ((TextStyle2) span.getTableContext().getStyle()).isBordered();
      final boolean floating = span.isFloatLike()
         && bordered;

      return !(floating || CharClassifier2
         .isPrivateUseClass(span
            .getTagCode()) || span
               .isBlockTag() || span
                  .getTagCode() == 0 || span
                     .getTagCode() == 10528);
   }

   /**
    * Returns amount divided by the gaps between characters. It counts the text characters of the
    * spans from NodeCursor.seekBackward onward, skipping private-use spans and the end node when
    * it has tag code 10754. Example: 30 over 7 characters gives 30 / 6 = 5, the remainder is
    * dropped, and fewer than two characters give 0.
    */
   private static int computeGapSize(LayoutRun run, Span span,
      int amount) {
      Span actual = NodeCursor.seekBackward(span, (Span) run.getEndNode());
      int count = 0;

      while (actual != null) {
         if (StringUtils3.isNotEmpty(actual.getText()) && 
            !CharClassifier2.isPrivateUseClass(actual.getTagCode())) {
            boolean equals;
            equals = actual.getTagCode() == 10754 && 
               run.getEndNode() == actual;

            if (!equals) {
               count += actual.getText().length();
            }
         }

         actual = actual.getRightSibling();
      }

      if (count > 1) {
         return amount / (count - 1);
      }

      return 0;
   }

   /**
    * Sets the segment's border mode to its share of amount: amount divided by the total stretch
    * width and by the segment's child count, times its own stretch width, truncated. Example:
    * amount 30, width 60, 5 children and stretch 10 give 1. A zero stretch leaves the segment as
    * it was.
    */
   private static void scaleWidth(int flags, int amount, int width,
      ListLevelParagraph segment) {
      final int tmp = segment.getStretchWidth(flags);

      if (tmp == 0)
         return;

      final float variation = (float) amount / width / segment.getChildCount();
      final int glyphAmount = (int) (variation * tmp);

      segment.setBorderMode(glyphAmount);
   }

   /**
    * Re-packs every span edge to edge, starting from the first span's start edge, or its end edge
    * for right-to-left runs. Members of the committed set are scaled before they are placed.
    */
   private static void redistributeWidths(LayoutRun run, int amount,
      UniqueSet<ListLevelParagraph> segments, int width) {
      segments.getCount();
      int last = run.isRightToLeft() ? run.getFirstSpan().getEndPosition() : 
         run.getFirstSpan().getPosition();

      for (Span span = run.getFirstSpan();
         span != null; span = span.getRightSibling()) {
         final int tagCode = span.getTagCode();

         if (tagCode == 10754) {
            final ListLevelParagraph segment =
               (ListLevelParagraph) span;

            if (segments.contains(segment)) {
               RunLayout.scaleWidth(run.getPendingFlag(), amount, width, segment);
            }
         }

         if (run.isRightToLeft()) {
            span.setPosition(last - span.getWidth());
            last = span.getPosition();
         } else {
            span.setPosition(last);
            last = LayoutPositioner.getItemSize(span);
         }
      }
   }
}
