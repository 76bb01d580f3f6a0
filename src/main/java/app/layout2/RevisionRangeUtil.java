/*
 * Sets boundary flags on spans at the edges of revision groups within a span range. toggleMarks
 * first calls scanForMarks, which walks backward from the end flagging trailing skippable spans
 * and records the last span whose document has a set encoding; with none, nothing is marked. It
 * then walks forward, and for each inline-like span with a set encoding it uses findGroupStart to
 * find how far spans sharing the same encoding object reach, marking both ends by run direction.
 * normalizeMarks makes a similar backward pass to move end markers off trailing skippable spans.
 * scanForMarks leaves its keep-together state on the start span's layout run.
 */
package app.layout2;

import app.core.Casts;
import app.core.ObjectUtils;
import app.core.ArrayAccessor;

final class RevisionRangeUtil {

   /**
    * Returns the farthest span, following first layout children from startSpan, that is
    * inline-like and shares the current group's encoding object; non-inline spans are passed over
    * without ending the group.
    */
   private static Span findGroupStart(Span startSpan, Span endSpan) {
      startSpan
         .getDocument()
         .getEncoding()
         .isSet();

      Span groupStart = startSpan;
      Span nextGroupPart;
      for (nextGroupPart = startSpan;
          nextGroupPart != null;
           nextGroupPart = nextGroupPart.getFirstLayoutChild()
        ) {
         if (nextGroupPart.isInlineLike()) {
            if (false == (ObjectUtils.isSameObject(
               nextGroupPart.getDocument().getEncoding(),
               groupStart.getDocument().getEncoding())))
            {
               // Revision store changed - the previous in-flow part ends the group
               break;
            } else {
               groupStart = nextGroupPart;
            }
         }
         // endSpan caps the walk even when later spans still share the encoding.
         if (nextGroupPart == endSpan) {
            break;
         }
      } //- end of looking for start node
      return groupStart;

   }

   static void normalizeMarks(Span startNode, Span endNode) {
      Span lastNode;

      // A private-use end span is itself left out, so the walk begins at its last layout child.
      if (endNode != startNode && CharClassifier2.isPrivateUseClass(endNode.getTagCode())) {
         lastNode = endNode.getLastLayoutChild();
      } else {
         lastNode = endNode;
      }
      boolean isGroupStart = startNode.getRunInfo().isGroupBoundary();
      // When the start span is a group boundary the loop is skipped and only the final check below
      // runs on the end span.
      for (boolean trailing = isGroupStart; !trailing; )
      {
         if (!isSkippable(lastNode)) {
            trailing = true;
            break;
         }
         if (lastNode.getDocument() != null &&
                  lastNode.getDocument().getEncoding().isSet())
         {
            if (lastNode != startNode && (ObjectUtils.isSameObject(
               ((Span)
               lastNode.getParentSpan()).getDocument().getEncoding(),
               lastNode.getDocument().getEncoding())))
            {
               // Moves the end marker back to the preceding span when it shares this span's group
               // encoding.
               lastNode.getLastLayoutChild().setFlagEight(true);
            }
            lastNode.setFlagEight(false);
            lastNode.setFlagFour(false);
         }
         lastNode.setFlagSixteen(true);
         if (lastNode == startNode) {
            return;
         }
         lastNode = lastNode.getLastLayoutChild();
      }
      // The first non-skippable span found going backward takes the end marker.
      if (lastNode.getDocument() != null &&
               lastNode.getDocument().getEncoding().isSet())
      {
         lastNode.setFlagEight(true);
      }
   }

   /**
    * Set up marks for the range, if it contains valid revisions.
    * @return {@code false} if the range had no revisions and so no
    *   marks were set up.
    */
   static boolean toggleMarks(Span startSpan, Span endSpan) {
      boolean isGroupStart = startSpan.getRunInfo().isGroupBoundary();
      ArrayAccessor<Span> groupEndHolder = new ArrayAccessor<Span>(null);
      boolean noRevisions = scanForMarks(startSpan, endSpan, isGroupStart, groupEndHolder);
      Span groupEnd = groupEndHolder.get();
      if (noRevisions)
         return false;

      Span groupStart;
      for (Span lastNode = startSpan; lastNode != null; lastNode = lastNode.getFirstLayoutChild() ) {
         // An inserted border stops marking unless the range starts at a group boundary.
         if (lastNode.hasInsertedBorder() && !isGroupStart)
            break;

         if (CharClassifier2.isPrivateUseClass(lastNode.getTagCode()))
            break;

         if (lastNode.isInlineLike()) {
            if (lastNode.getDocument() != null &&
                  lastNode.getDocument().getEncoding().isSet())
            {
               groupStart = findGroupStart(lastNode, groupEnd);
               LayoutRun runData = lastNode.getLayoutRun();
               // Reversed runs swap the markers: flag eight on the first span, flag four on the
               // group's far end. When lastNode is also groupStart, the later two calls win, so
               // both flags end up set on that span.
               if (runData.isReversed()) {
                  lastNode.setFlagFour(false);
                  groupStart.setFlagEight(false);
                  lastNode.setFlagEight(true);
                  groupStart.setFlagFour(true);
               } else {
                  lastNode.setFlagEight(false);
                  groupStart.setFlagFour(false);
                  lastNode.setFlagFour(true);
                  groupStart.setFlagEight(true);
               }
               // Jumps lastNode to the group's far end, clearing both markers on spans strictly
               // between.
               while (lastNode != groupStart) {
                  // inner part - clear markers
                  lastNode = lastNode.getFirstLayoutChild();
                  if (lastNode != groupStart) {
                     lastNode.setFlagFour(false);
                     lastNode.setFlagEight(false);
                  }
               }
            }
         }
         if (lastNode == endSpan)
            break;

         if (lastNode == groupEnd)
            break;
      }
      return true;
   } // - END toggleMarks()

   private static boolean scanForMarks(Span startNode, Span endNode,
   boolean isGroupStart, ArrayAccessor<Span> firstGroupEnd) {
      // Keep-together stays true while only skippable spans have been seen from the end backward;
      // it is written to the run, so it outlives this call.
      LayoutRun runData = startNode.getLayoutRun();
      runData.setKeepTogether(true);
      firstGroupEnd.set(null);

      Span lastNode;
      if (CharClassifier2.isPrivateUseClass(endNode.getTagCode()))
      {
         // A private-use span alone in the range holds no revisions.
         if (startNode == endNode)
            return true;

         lastNode = endNode.getLastLayoutChild();
      } else {
         lastNode = endNode;
      }

      for (; lastNode != null; lastNode = lastNode.getLastLayoutChild())
      {
         if (runData.isKeepTogether()) {
            if (isSkippable(lastNode)) {
               lastNode.setFlagSixteen(true);
            } else {
               runData.setKeepTogether(false);
            }
         }
         if (!runData.isKeepTogether() || isGroupStart)
         {
            if (firstGroupEnd.get() == null && lastNode.getDocument() != null &&
                  lastNode.getDocument().getEncoding().isSet()) {
               firstGroupEnd.set(lastNode);
            }
            // With isGroupStart, a span found among trailing skippable spans is kept, but scanning
            // goes on until a non-skippable span clears keep-together.
            if (firstGroupEnd.get() != null && !runData.isKeepTogether())
               break;
         }
         if (lastNode == startNode) {
            break;
         }
      } //end of loop scanning for revisions in range
      return firstGroupEnd.get() == null;
   }

   private static boolean isSkippable(Span span) {
      FieldNode field = Casts.castTo(span, FieldNode.class);
      // Fields of this kind are never skippable, whatever their tag code or alignment.
      if (field != null && field.getFieldKind() == 70)
         return false;

      return (span.getFontAlign() == 2048) ||
         (span.getTagCode() == 0) || CharClassifier2.isPrivateUseClass(span.getTagCode());
   }
}
