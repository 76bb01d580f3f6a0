/*
 * Steps through a layout tree of paragraphs, groups, runs and spans, returning successive spans
 * whose line count matches a level. next() keeps the last match in current and resumes from it, so
 * each call continues where the previous one stopped. findBlock calls walkToNode one step at a
 * time and recurses into positioned, laid-out groups, using stopAt to confine that recursion to
 * the group's subtree.
 */
package app.layout2;

import app.core.Casts;

/**
 * Walks the layout tree forward or backward from a box and yields the next {@link FootnoteNode} at the requested level.
 */
final class ChainWalker {
   private BlockNode2 source;
   private LayoutEntity current;
   private int level;
   private boolean forward;

   /**
    * A detached block leaves source null, so next() returns null from the first call.
    */
   ChainWalker(BlockNode2 block) {
      this.source = block;
      if (!this.source.isAttached())
         this.source = null;

      this.current = null;
      // level is fixed at 2 and forward at true, so next() starts at the block's last child and
      // looks for two-line spans moving toward previous siblings.
      this.level = 2;
      this.forward = true;
   }

   private static LayoutEntity nextSibling(LayoutEntity entity, boolean reversed) {
      return (LayoutEntity)(reversed ? entity.getPreviousSibling() : entity.getNextSibling());
   }

   static FootnoteNode findBlock(LayoutEntity entity, boolean go_previous,
                                 int height, GroupLayer stopAt) {
      LayoutEntity node = entity;

      while(node != null) {
         // Every step starts with isDown false, so the node just reached may be entered.
         node = walkToNode(false, node, go_previous, stopAt);
         GroupLayer group = (GroupLayer)Casts.cast(node, GroupLayer.class);
         // walkToNode does not enter laid-out groups whose block has position type 2 or 3. They
         // are searched here from LayoutUtil.findFirst, with that node as stopAt, and the outer
         // walk moves past them when nothing matches.
         if (group != null && group.isLaidOut() && (
                 ((LayoutNode5)group.getBlock()).getPositionType() == 2 || ((LayoutNode5)group.getBlock()).getPositionType() == 3)) {
            GroupLayer temp = LayoutUtil.findFirst(group);
            FootnoteNode footnote = findBlock(temp, go_previous, height, temp);
            if (footnote != null) {
               return footnote;
            }
         }

         // A Span with exactly height lines ends the search; a null node ends it too and gives
         // null.
         if (node instanceof Span && ((Span)node).getLineCount() == height) {
            break;
         }
      }

      return (FootnoteNode)node;
   }

   /**
    * On the first step a node may descend into its children. Later steps only move to siblings or
    * climb to parents. It returns null at stopAt or on node types other than 8, 16, 32 and 64.
    */
   private static LayoutEntity walkToNode(boolean isDown, LayoutEntity node,
                                         boolean previous, GroupLayer stopAt) {
      while(true) {
         if (node != null) {
            switch (node.getNodeType()) {
               case 8:
                  // The casts expect paragraphs to hold groups, groups to sit in paragraphs, runs
                  // to hold spans and spans to sit in runs.
                  Paragraph paragraph = (Paragraph)node;
                  if (!isDown) {
                     if (previous) {
                        return (GroupLayer)paragraph.getLastChild();
                     }

                     return (GroupLayer)paragraph.getFirstChild();
                  }

                  LayoutEntity temp = nextSibling(node, previous);
                  if (temp != null) {
                     return temp;
                  }

                  node = paragraph.getParent();
                  break;
               case 16:
                  GroupLayer group = (GroupLayer)node;
                  // A laid-out group is stepped over instead of entered, even on the first step.
                  if (!isDown && !group.isLaidOut()) {
                     if (previous) {
                        return group.getLastChild();
                     }

                     return group.getFirstChild();
                  }

                  // stopAt is checked only when leaving a group. A recursive search started at
                  // stopAt therefore ends when it climbs back to it, or at once if stopAt is laid
                  // out.
                  if (group == stopAt) {
                     return null;
                  }

                  LayoutEntity groupSibling = nextSibling(node, previous);
                  if (groupSibling != null) {
                     return groupSibling;
                  }

                  node = (Paragraph)group.getParent();
                  break;
               case 32:
                  LayoutRun run = (LayoutRun)node;
                  if (!isDown) {
                     if (previous) {
                        return (Span)run.getLastChild();
                     }

                     return (Span)run.getFirstChild();
                  }

                  LayoutEntity runSibling = nextSibling(node, previous);
                  if (runSibling != null) {
                     return runSibling;
                  }

                  node = run.getParent();
                  break;
               case 64:
                  Span span = (Span)node;
                  LayoutEntity spanSibling = nextSibling(node, previous);
                  if (spanSibling != null) {
                     return spanSibling;
                  }

                  node = (LayoutRun)span.getParent();
                  break;
               default:
                  return null;
            }

            // Setting isDown before looping keeps a parent reached by climbing from being entered
            // again.
            isDown = true;
            continue;
         }

         return node;
      }
   }

   final FootnoteNode next() {
      if (this.source == null) {
         return null;
      } else {
         // current is seeded lazily on the first call.
         if (this.current == null) {
            this.current = this.forward ? this.source.getLastChild() : this.source.getFirstChild();
         }

         this.current = findBlock(this.current, this.forward, this.level, (GroupLayer)null);
         // Once the walk runs out, source is cleared, so every later call returns null without
         // walking again.
         if (this.current == null) {
            this.source = null;
         }

         return (FootnoteNode)this.current;
      }
   }
}
