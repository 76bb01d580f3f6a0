/*
 * Builds, once from the document layout, a map from each field result header to the set of story
 * layout kinds found on the left and right sides of blocks in the text part. hasFlag answers
 * whether a header saw a given kind after converting its code through SpacingKind.toStoryType.
 * Headers are cached per column-layout chain, so blocks that share a chain reuse the header found
 * for the first of them.
 */
package app.layout2;

import app.core.Casts;
import app.core.MapUtil;
import app.core.MapUtils;
import java.util.HashMap;

final class SpanIndex {
   private HashMap<FieldResult, FlagSet> spans = new HashMap<>();

   /**
    * Walks every block of the text part through getNextBlock until null. For each chain not seen
    * before, the header is taken from the field run of the break element that is the first span of
    * the chain's last target run.
    */
   SpanIndex(DocumentLayout layout) {
      HashMap headers = new HashMap();
      LayoutEntity node = layout.textPart().firstBlock();

      while(true) {
         BlockBox block = (BlockBox)node;
         if (block == null) {
            return;
         }

         NodeChain chain = block.getColumnLayout();
         FieldResult header = (FieldResult)MapUtils.mapGetOrNull(headers, chain);
         if (header == null) {
            LayoutRun run = Casts.tryCast(chain.getLast().getTarget(), LayoutRun.class);
            BreakElement2 element = Casts.tryCast((Span)run.getFirstChild(), BreakElement2.class);
            StyledBox owner = element.getFieldRun();
            if (owner != null) {
               owner.isSingleLine();
            }

            header = owner.getHeader();
            MapUtil.add(headers, chain, header);
         }

         FlagSet flags = MapUtils.mapGetOrNull(this.spans, header);
         if (flags == null) {
            flags = new FlagSet();
            MapUtil.add(this.spans, header, flags);
         }

         if (block.getLeftSide() != null) {
            ColumnLayout2 left = block.getLeftSide().getStoryLayout();
            flags.setFlag(left.getLayoutKind());
         }

         if (block.getRightSide() != null) {
            ColumnLayout2 right = block.getRightSide().getStoryLayout();
            flags.setFlag(right.getLayoutKind());
         }

         node = block.getNextBlock();
      }
   }

   /**
    * A header with no recorded blocks gives false.
    */
   final boolean hasFlag(FieldResult result, int code) {
      FlagSet flags = MapUtils.mapGetOrNull(this.spans, result);
      return flags == null ? false : flags.getFlag(SpacingKind.toStoryType(code));
   }

   /**
    * Holds kinds 6 to 11 in six slots; a kind outside that range throws
    * ArrayIndexOutOfBoundsException on both set and get.
    */
   private static final class FlagSet {
      // Kinds are numbered from 6.
      private boolean[] flags = new boolean[6];

      final void setFlag(int kind) {
         this.flags[kind - 6] = true;
      }

      final boolean getFlag(int kind) {
         return this.flags[kind - 6];
      }
   }
}
