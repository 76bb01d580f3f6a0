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
    * A detached source is dropped, so next() always returns null. Defaults are level 2 and
    * forward.
    */
   ChainWalker(BlockNode2 ae) {
      this.source = ae;
      if (!this.source.isAttached())
         this.source = null;

      this.current = null;
      this.level = 2;
      this.forward = true;
   }

   private static LayoutEntity nextSibling(LayoutEntity lk, boolean reversed) {
      return (LayoutEntity)(reversed ? lk.getPreviousSibling() : lk.getNextSibling());
   }

   /**
    * Steps node by node and descends into laid-out groups of position type 2 or 3, bounded by
    * their first group. It stops at a Span whose line count equals height and returns null when
    * the walk runs out.
    */
   static FootnoteNode findBlock(LayoutEntity lk, boolean go_previous,
                                 int height, GroupLayer stopAt) {
      LayoutEntity cour = lk;

      while(cour != null) {
         cour = walkToNode(false, cour, go_previous, stopAt);
         GroupLayer pv = (GroupLayer)Casts.cast(cour, GroupLayer.class);
         if (pv != null && pv.isLaidOut() && (
                 ((LayoutNode5)pv.getBlock()).getPositionType() == 2 || ((LayoutNode5)pv.getBlock()).getPositionType() == 3)) {
            GroupLayer temp = LayoutUtil.findFirst(pv);
            FootnoteNode blk = findBlock(temp, go_previous, height, temp);
            if (blk != null) {
               return blk;
            }
         }

         if (cour instanceof Span && ((Span)cour).getLineCount() == height) {
            break;
         }
      }

      return (FootnoteNode)cour;
   }

   /**
    * On the first step a node may descend into its children. Later steps only move to siblings or
    * climb to parents. It returns null at bref or on node types other than 8, 16, 32 and 64.
    */
   private static LayoutEntity walkToNode(boolean isDown, LayoutEntity cour,
                                         boolean previous, GroupLayer bref) {
      while(true) {
         if (cour != null) {
            switch (cour.getNodeType()) {
               case 8:
                  Paragraph nb = (Paragraph)cour;
                  Paragraph nb1 = nb;
                  if (!isDown) {
                     if (previous) {
                        return (GroupLayer)nb.getLastChild();
                     }

                     return (GroupLayer)nb.getFirstChild();
                  }

                  LayoutEntity temp = nextSibling(cour, previous);
                  if (temp != null) {
                     return temp;
                  }

                  cour = nb1.getParent();
                  break;
               case 16:
                  GroupLayer pv = (GroupLayer)cour;
                  GroupLayer pv1 = pv;
                  // A group descends only when it is not laid out yet; laid-out groups are handled
                  // by findBlock.
                  if (!isDown && !pv.isLaidOut()) {
                     if (previous) {
                        return pv.getLastChild();
                     }

                     return pv.getFirstChild();
                  }

                  if (pv == bref) {
                     return null;
                  }

                  LayoutEntity groupSibling = nextSibling(cour, previous);
                  if (groupSibling != null) {
                     return groupSibling;
                  }

                  cour = (Paragraph)pv1.getParent();
                  break;
               case 32:
                  LayoutRun sl = (LayoutRun)cour;
                  LayoutRun sl1 = sl;
                  if (!isDown) {
                     if (previous) {
                        return (Span)sl.getLastChild();
                     }

                     return (Span)sl.getFirstChild();
                  }

                  LayoutEntity runSibling = nextSibling(cour, previous);
                  if (runSibling != null) {
                     return runSibling;
                  }

                  cour = sl1.getParent();
                  break;
               case 64:
                  Span rw = (Span)cour;
                  Span rw1 = rw;
                  LayoutEntity spanSibling = nextSibling(cour, previous);
                  if (spanSibling != null) {
                     return spanSibling;
                  }

                  cour = (LayoutRun)rw1.getParent();
                  break;
               default:
                  return null;
            }

            isDown = true;
            continue;
         }

         return cour;
      }
   }

   /**
    * With forward set, starts from the source's last child and walks previous siblings. Once the
    * walk returns null, the source is cleared, so later calls return null.
    */
   final FootnoteNode next() {
      if (this.source == null) {
         return null;
      } else {
         if (this.current == null) {
            this.current = this.forward ? this.source.getLastChild() : this.source.getFirstChild();
         }

         this.current = findBlock(this.current, this.forward, this.level, (GroupLayer)null);
         if (this.current == null) {
            this.source = null;
         }

         return (FootnoteNode)this.current;
      }
   }
}
