/*
 * Manages a block of consecutive lines (BlockNode2 children) inside a text column layout. The
 * block keeps the first and last child links and its column layout's first and last block pointers
 * in step as lines are added, removed or split off into new blocks. It holds left and right float
 * sides and lazily created top and bottom surfaces and a border cache. It also caches four float
 * lists that are rebuilt on demand after an invalidation with bit 1. Its nesting level comes from
 * the float manager's queue positions relative to an anchor layout, and the level's parity drives
 * padding, limits and rebalancing. The drawable page is built once, in getAps.
 */
package app.layout2;

import app.core.Casts;
import app.core.CoordinateCodec;
import app.core.DrawCommand2;
import app.core.Document;
import app.core.Lists;
import app.core.PointPacker;
import app.core.MathUtil;
import app.core.Options;
import app.core.PageInfo2;
import java.util.ArrayList;

/**
 * A block of consecutive lines of one text column, with optional float
 * sides on its left and right edges.
 */
class BlockBox extends app.layout2.CompositeLayoutEntity
{
   /**
    * Attached through setLeftSide and setRightSide, which make this block the side's parent;
    * resetSideLinks drops both when the last line's column layout differs from this block's.
    */
   private app.layout2.FloatSide leftSide;
   private app.layout2.FloatSide rightSide;
   /**
    * Created only by getBorderBox(true), and only while the block is attached.
    */
   private app.layout2.LineCache borderBox;
   private app.layout2.FloatSurface topBox;
   private app.layout2.FloatSurface bottomBox;
   /**
    * Cached float lists: refreshLeftItems fills leftItems and rightItems from the two sides, and
    * refreshTopItems fills topItems and bottomItems from the block's own lines; invalidate with
    * bit 1 set nulls all four so the next refresh rebuilds them.
    */
   private ArrayList<app.layout2.LayoutNode6> leftItems;
   private ArrayList<app.layout2.LayoutNode6> rightItems;
   private ArrayList<app.layout2.LayoutNode6> topItems;
   private ArrayList<app.layout2.LayoutNode6> bottomItems;
   
   /**
    * Gets whether the current layout object is registered with the layout
    * context's float state.
    */
   private boolean isRegistered()
   {
      // The checks run in this order so that getFloatState is not called on a missing context and
      // contains is not called on a missing state.
      return this.getLayoutContext() != null && this.getLayoutContext().getFloatState() != null
               && this.getLayoutContext().getFloatState().contains(this);
   }

   /**
    * Walks up the column layouts until one that cannot be merged with its
    * parent is found.
    */
   private TextColumnLayout findAnchorNode()
   {
      // Starts at this block's own layout and climbs one parent per step, so when no return fires
      // the walk ends at the topmost layout.
      app.layout2.TextColumnLayout layout = this.getColumnLayout();
      
      while (((TextColumnLayout) layout.getParentLayout()) != null)
      {      
         // Only layouts with numbering can end the walk; any other layout is passed over.
         if (((ParagraphProperties4) layout.getStyle()).hasNumbering())
         {
            if (((ParagraphProperties4) layout.getStyle()).getAlignment() == 0)
            {
               // With alignment 0 and exactly one child entity, the walk stops only when the
               // layout's first child is the last child of its section's last child; otherwise
               // that level skips the merge test and the walk continues upward.
               if (this.getColumnCount() == 1)
               {
                  app.layout2.LayoutEntity firstEntity = layout.getFirstChild();
                  boolean isSectionEnd = firstEntity == firstEntity.getSectionAncestor().getLastChild().getLastChild();
                  
                  if (isSectionEnd)
                     return layout;

                  // not the section's last line: go on without the merge check
                  layout = ((TextColumnLayout) layout.getParentLayout());
                  continue;
               }                  
            }
            
            // Stops at the first numbered layout whose style TextColumnLayout.canMerge rejects
            // against its parent's style.
            if (!app.layout2.TextColumnLayout.canMerge(((ParagraphProperties4) layout.getParentLayout().getStyle()), ((ParagraphProperties4) layout.getStyle())))
            {
               return layout;
            }
         }
         
         layout = ((TextColumnLayout) layout.getParentLayout());
      }
      
      return layout;
   }

   private void resetSideLinks()
   {
      // When the last line belongs to another layout than this block, the session switches to that
      // line's layout and both float sides are cleared together with it.
      if (this.getLastChild() != null
               && this.getLastChild().getColumnLayout() != this.getColumnLayout())
      {
         this.setSession(this.getLastChild().getColumnLayout());
         this.setLeftSide(null);
         this.setRightSide(null);
      }
   }

   /**
    * Walks item's children from last to first. A type-32 node holds spans: each block-tag span has
    * its box prepared and goes to maybeCache when its font size is zero or more, otherwise to
    * cache. Any other node recurses into every child. A null item adds nothing.
    */
   private static void collectFloats(app.layout2.CompositeLayoutEntity item, ArrayList<app.layout2.LayoutNode6> cache, ArrayList<app.layout2.LayoutNode6> maybeCache)
   {
      if (item != null)
      {
         int flags = item.getNodeType();
         app.layout2.LayoutEntity child = item.getLastChild();
        
         if (flags == 32)
         {
            while (child != null)
            {         
               app.layout2.Span span = (app.layout2.Span)child;
               
               if (span.isBlockTag())
               {
                  prepareFloat(span);
                  app.layout2.LayoutNode6 floatNode = (app.layout2.LayoutNode6)span;
                  
                  if (span.getLayoutFont().getSize() >= 0)
                     maybeCache.add(floatNode);
                  else
                     cache.add(floatNode);
               }
               child = child.getPreviousSibling();
            }
            return;      
         }
         
         while (child != null)
         {   
            // A type-16 group with flow direction is replaced by the entity LayoutUtil.findFirst
            // returns; if that is null, the recursive call adds nothing for it.
            app.layout2.CompositeLayoutEntity composite = (app.layout2.CompositeLayoutEntity)child;
            
            if (child.getNodeType() == 16)
            {
               app.layout2.GroupLayer group = (app.layout2.GroupLayer)child;
               
               if (group.hasFlowDirection())
                  composite = app.layout2.LayoutUtil.findFirst(group);
            }
                              
            collectFloats(composite, cache, maybeCache);
           
            child = child.getPreviousSibling();
         }      
      }
   }

   private static void prepareFloat(app.layout2.Span span)
   {
      // layoutShape runs only when the span's box has no inner shape yet.
      app.layout2.LayoutBox2 box = app.layout2.LayoutBox2.createBox(span);
      
      if (!box.hasInnerShape())
         box.layoutShape();
   }

   private void collectFloatsFrom(ArrayList<app.layout2.LayoutNode6> cache, ArrayList<app.layout2.LayoutNode6> noCache)
   {
      // Nothing is added for an empty block, for a last entity that is not a Paragraph, or for a
      // paragraph without frames.
      if (!this.isEmpty())
      {
         Paragraph paragraph = Casts.cast(((app.layout2.BlockNode2)this.getLastChild()).getLastChild(), Paragraph.class);         
         
         if (paragraph != null && paragraph.hasFrames())
         {
            // Starting at the first line of the paragraph's container, floats are collected from
            // each line's first child for as long as lines are spanned; the first unspanned line
            // or the end stops the walk.
            app.layout2.LayoutBox line = ((app.layout2.TextBlockNode)((app.layout2.LayoutBox)paragraph
                     .getLayoutBox()).getContainer()).getFirstLine();
            
            while (line != null && line.isSpanned())
            {            
               app.layout2.CompositeLayoutEntity item = (app.layout2.CompositeLayoutEntity)line.getFirstChild();
         
               collectFloats(item, cache, noCache);
                     
               line = line.getNextLine();
            }
         }
      }
   }

   private boolean isUsableSide(FloatSide side)
   {
      // A side is usable only if it exists, its limit is not 1073741823, its position is not
      // Integer.MIN_VALUE, and the column style has no negative character indent on that side's
      // edge, which isLeftSide selects.
      if (side == null || side.getLimit() == 1073741823
            || side.getPosition() == Integer.MIN_VALUE)
         return false;
      
      boolean left = side.isLeftSide();
      
      if (!((ParagraphProperties4) this.getColumnLayout().getStyle()).hasNegativeCharIndent(left))   
         return true;
      
      return false;
   }

   final app.layout2.FloatSurface getTopBox(boolean create)
   {
      // With create false this returns null until a surface has been made.
      if (this.topBox == null && create)
         this.topBox = new FloatSurface();
         
      return this.topBox;
   }

   final app.layout2.LineCache getBorderBox(boolean create)
   {
      // A detached block gets null even when a cache exists, and no cache is created for it.
      if (!this.isAttached())
         return null;
                  
      if (this.borderBox == null && create)
         this.borderBox = new app.layout2.LineCache(this);
      
      return this.borderBox;
   }

   @Override
   final Document getAps()
   {
      // The page is built only once and stored with super.setAps; later calls return the stored
      // value. The page is made from the packed dimensions, the content width and the two-page
      // flag.
      if (super.getAps() == null)
      {
         long packedSize = CoordinateCodec.encode(this.getDimensions());
         DrawCommand2 page = new PageInfo2(packedSize, this.getContentWidth(), this
                  .isTwoPage());
         // Children are added in this order: the left side's drawable, the right side's, then
         // those collected by BoxBuilder.collectDrawables.
         ArrayList list = new ArrayList();
         app.layout2.FloatSide side = this.leftSide;
         
         if (side != null)
            Lists.addAndGetIndex(list, side.getAps());
         
         side = this.rightSide;
         if (side != null)
            Lists.addAndGetIndex(list, side.getAps());
         
         app.layout2.BoxBuilder.collectDrawables(list, this);
         app.layout2.BorderFrame frame = app.layout2.BoxBuilder.computeBounds(this);
         
         if (frame != null)
         {
            Options border = app.layout2.BoxBuilder.buildBorderFrame(frame);
            
            // When isAppend is true the border frame goes last; otherwise it is inserted at index
            // 0 ahead of everything else.
            if (frame.isAppend())
               Lists.addAndGetIndex(list, border);
            else
               list.add(0, border);
         }
         
         page.setChildren(list);
         super.setAps(page);
      }
      
      return super.getAps();
   }

   final void refreshTopItems()
   {
      // Both lists are rebuilt whenever either one is null. Entries from the block's own child
      // tree come first, followed by those from the spanned lines of its trailing paragraph.
      if (this.topItems == null || this.bottomItems == null)
      {
         this.topItems = new ArrayList<app.layout2.LayoutNode6>();
         this.bottomItems = new ArrayList<app.layout2.LayoutNode6>();
         collectFloats(this, this.topItems, this.bottomItems);
         this.collectFloatsFrom(this.topItems, this.bottomItems);
      }
   }

   final void refreshLeftItems()
   {
      // Both sides feed the same two lists, left side first. A missing side contributes nothing.
      if (this.leftItems == null || this.rightItems == null)
      {
         this.leftItems = new ArrayList<app.layout2.LayoutNode6>();
         this.rightItems = new ArrayList<app.layout2.LayoutNode6>();
         
         if (this.leftSide != null)
            collectFloats(this.leftSide, this.leftItems, this.rightItems);
         
         if (this.rightSide != null)
            collectFloats(this.rightSide, this.leftItems, this.rightItems);
      }
   }

   final long getEdgeOffset()
   {
      // Returns a packed point for a trailing framed paragraph. The first part is the paragraph's
      // low 32 bits minus those of the first line's first child. The second part is the
      // paragraph's high word, minus the container's minimum width, minus the child's high word.
      // Example: paragraph (high 500, low 120), child (high 200, low 100) and minimum width 50
      // give pack(20, 250). Any other case returns 0.
      if (!this.isEmpty())
      {
         if (((BlockNode2)this.getLastChild()).getLastChild().getNodeType() == 8)
         {
            Paragraph paragraph = (Paragraph)((app.layout2.BlockNode2)this.getLastChild()).getLastChild();
            
            if (paragraph.hasFrames())
            {
               app.layout2.TextBlockNode container = (TextBlockNode)((app.layout2.LayoutBox)paragraph
                        .getLayoutBox()).getContainer();
               long x0 = ((app.layout2.LayoutBox)container.getFirstLine()).getFirstChild()
                        .getPageOffset();
               long x01 = paragraph.getPageOffset();
               
               return PointPacker.pack((int)x01 - (int)x0, (int)(x01 >> 32)
                        - container.getMinWidth() - (int)(x0 >> 32));
            }            
         }
      }
      
      return 0;
   }

   final boolean shouldRebalance()
   {
      // False for the first block of a column, for an empty block and for a non-flowing last line.
      if (this.getPreviousBlock() == null)
         return false;
      
      if (this.getLastChild() == null)
         return false;
      
      if (!this.getLastChild().isFlowing())
         return false;
                 
      this.getLastChild().getColumnLayout();
      TextColumnLayout layout = this.getColumnLayout(); 
      boolean oddLevel = this.isOddLevel();
      int alignment = ((ParagraphProperties4) layout.getStyle()).getAlignment();
      
      // Alignment 3 returns true on an odd level and alignment 4 on an even one. Example:
      // alignment 4 with level 2 returns true here. Otherwise the result is true only for a bidi
      // style with numbering whose previous block has the same level parity.
      switch (alignment)
      {
         case 3:
            if (oddLevel)
               return true;
            break;
         case 4:
            if (!oddLevel)
               return true;
            break;
      }
      
      if (!((ParagraphProperties4) this.getColumnLayout().getStyle()).isBidi())
         return false;
      
      if (!((ParagraphProperties4) this.getColumnLayout().getStyle()).hasNumbering())
         return false;
      
      return this.getPreviousBlock().isOddLevel() == oddLevel;
   }

   final boolean isOddLevel()
   {
      // computeLevel returns -1 when the column layout or handler is missing, and MathUtil.isOdd
      // then decides on that value.
      int level = this.computeLevel();
      
      return MathUtil.isOdd(level);
   }

   final BlockNode2 getLeadingLine()
   {
      if (this.getFirstChild() == null)
         return null;
      
      // Reports the group head of the first child, so a block that starts mid-group still gives
      // that group's head.
      return ((BlockNode2)this.getFirstChild()).getGroupHead();      
   }

   final int getLeftLimit()
   {
      // Passing false always takes the side's own position or bottom and never the float state's
      // cached limit.
      return this.computeLeftLimit(false);
   }

   final int getRightLimit()
   {
      return this.computeRightLimit(false);
   }

   /**
    * The block before this one in its column, or null for the first block.
    */
   final BlockBox getPreviousBlock()
   {
      return (BlockBox)this.getPreviousNode();
   }

   /**
    * The block after this one in its column, or null for the last block.
    */
   final BlockBox getNextBlock()
   {
      return (BlockBox)this.getNextNode();
   }

   /**
    * True for the first block of its column, which has no previous block to start from.
    */
   final boolean isTopLevel()
   {
      return this.getPreviousBlock() == null;
   }

   final FloatSide getRightSide()
   {
      return this.rightSide;
   }

   final FloatSide getLeftSide()
   {
      return this.leftSide;
   }

   final boolean isTwoPage()
   {
      TextColumnLayout layout = this.getColumnLayout();
      return ((ParagraphProperties4) layout.getStyle()).getTableIndent() == 2;   
   }

   final void resetMetrics()
   {
      // The block sits at x 0, directly below the previous block's bottom, or at 0 for the first
      // block. Its width and height come from the style's outline level and numbering id as they
      // stand.
      this.setX(0);
      this.setY(!this.isTopLevel() ? this.getPreviousBlock().getBottom()
               : 0);
      
      ParagraphProperties4 properties = ((ParagraphProperties4) this.getColumnLayout().getStyle());
      
      this.setWidth(properties.getOutlineLevel());
      this.setHeight(properties.getNumberingId());
   }

   /**
    * Moves the lines from the given line's group on into a new block that
    * is inserted after this one.
    */
   final void splitLine(BlockNode2 line)
   {      
      TextColumnLayout layout = this.getColumnLayout();
      
      // Moves whole groups: the line is replaced by its group head, and the block keeps only the
      // entities up to the run before that head.
      line = (BlockNode2)line.getGroupHead();
      
      BlockNode2 previous = line.findPrevInRun(true);
      
      previous.getParent();      
      
      this.setFirstChild(line.findFirstInRun());
      
      BlockBox newBlock = new BlockBox();      
      // Every entity after previous moves to the new block and is invalidated with 3, which also
      // clears its float caches. list.get(0) below needs at least one such entity.
      ArrayList<LayoutEntity> list = getChildrenBetween(previous, null);
      
      for (int i = 0; i < list.size(); i++)
      {
         BlockNode2 moved = (BlockNode2)list.get(i);
         
         moved.invalidate(3);
         moved.setParent(newBlock);
      }
      
      newBlock.setLastChild(list.get(0));
      newBlock.setFirstChild(list.get(list.size() - 1));
      newBlock.setSession(newBlock.getLastChild().getColumnLayout());
      
      // Each moved group head has its column layout's first and last pointers redirected to the
      // blocks that now hold those lines, and then its flags are reset.
      for (int i = 0; i < list.size(); i++)
      {
         BlockNode2 moved = (BlockNode2)list.get(i);
         
         if (moved.isGroupHead())
         {
            moved.getColumnLayout().setFirstChild(
                     (BlockBox)moved.getColumnLayout().getFirstChild()
                              .getParent());
            moved.getColumnLayout().setLastChild(
                     (BlockBox)moved.getColumnLayout().getLastChild().getParent());
            moved.getColumnLayout().resetFlags();
         }
      }
      
      ((TextColumnLayout)newBlock.getLastChild().getColumnLayout()).attachCopy(
               this, null, newBlock, true);
      
      newBlock.getColumnLayout();
      newBlock.getLastChild().getColumnLayout();         
   }

   @Override
   final int getLeftPadding()
   {
      // Width minus the high 32 bits of the column's packed width for this block's parity;
      // getRightPadding takes the low 32 bits of the same value. Example: width 600 and packed
      // (540, 20) give left padding 60 and right padding 20.
      return this.getWidth()
               - (int)(this.getColumnLayout().getLongWidth(this.isOddLevel()) >> 32);
   }

   @Override
   final int getRightPadding()
   {
      return (int)this.getColumnLayout().getLongWidth(this.isOddLevel());
   }

   @Override
   final int getNodeType()
   {
      return 1;
   }

   @Override
   final void setAps(Document value)
   {
      super.setAps(value);
   }

   @Override
   final void appendChild(LayoutEntity node)
   {
      TextColumnLayout layout = node.getColumnLayout();
      
      // Invalidating with 3 drops the cached float lists before the new line is linked in.
      this.invalidate(3);
      node.getParent();
   
      app.layout2.BlockNode2 line = (app.layout2.BlockNode2)node;
   
      line.setParent(this);
   
      // The line becomes the last child when it directly follows the current last child, and the
      // first child when it directly precedes the current first, or whenever that end is unset.
      if (this.getLastChild() == null || line
               .getPreviousSibling() == this.getLastChild())
         this.setLastChild(line);   
   
      if (this.getFirstChild() == null || line.getNextSibling() == this.getFirstChild())
         this.setFirstChild(line);
   
      // For a group head, side links are reset, and any column layout pointer that named the line
      // is redirected to this block.
      if (line.isGroupHead())
      {      
         this.resetSideLinks();
         line.getColumnLayout();
         
         if (line.getColumnLayout().getFirstChild() == line)
            line.getColumnLayout().setFirstChild(this);
              
         if (line.getColumnLayout().getLastChild() == line)
            line.getColumnLayout().setLastChild(this);
      }      
   }

   @Override
   final boolean invalidate(int i)
   {
      // When the superclass reports true, the float caches are kept and true is returned;
      // otherwise bit 1 clears all four lists.
      if (super.invalidate(i))
         return true;
      
      if ((i & 1) != 0)
      {         
         this.leftItems = null;
         this.rightItems = null;
         this.topItems = null;
         this.bottomItems = null;
      }
      
      return false;
   }

   @Override
   final void removeChild(LayoutEntity node, boolean updateLayout)
   {
      node.getParent();
      this.invalidate(3);
   
      // Removal works on the whole group of the line. A group that is not unbordered stays in
      // place after the invalidation.
      BlockNode2 head = ((BlockNode2)node).getGroupHead();      
      
      if (!head.isGroupUnbordered())
         return;   
   
      BlockNode2 previous = head.findPrevInRun(true);
      
      // resetLinks runs before the parent check, so it applies even when previous lies in another
      // block.
      LayoutUtils.resetLinks(previous);
      
      if (previous != null)
      {
         if ((BlockBox)previous.getParent() != this)
            previous = null;
      }
   
      BlockNode2 next = head.findNextInRun(true);
      
      if (next != null)
      {
         if ((BlockBox)next.getParent() != this)
            next = null;
      }
      
      // The block's first and last links skip past the group. Neighbours outside this block count
      // as none, so a block whose group was its only content ends with null links.
      if (head == this.getLeadingLine())
         this.setFirstChild(next != null ? next.findFirstInRun() : null);   
   
      if (head == this.getLastChild())
         this.setLastChild(previous);   
   
      this.resetSideLinks();
      
      // Column layout pointers that name this block move to the next or previous block of the same
      // layout, or to null when there is none.
      if (head.getColumnLayout().getLastChild() == this)
      {
         head.getColumnLayout().setFirstChild(
                  this.getNextBlock() != null
                           && ((BlockBox)this.getNextBlock())
                                    .getColumnLayout() == head.getColumnLayout() ? (BlockBox)this
                           .getNextBlock() : null);
      }
      
      if (head.getColumnLayout().getFirstChild() == this)
      {
         head.getColumnLayout().setLastChild(
                  this.getPreviousBlock() != null
                           && ((BlockBox)this.getPreviousBlock())
                                    .getColumnLayout() == head.getColumnLayout()
                           && head.getColumnLayout().getLastChild() != null ? (BlockBox)this
                           .getPreviousBlock() : null);
      }   
  
      for (BlockNode2 member : head.collectGroup())
         member.setParent(null);
   
      // A block left without a last child removes itself from the tree.
      if (this.getLastChild() == null)
         this.removeFromTree();
   }

   /**
    * Returns this block's position in its handler's queue, or -1 when it is
    * not queued.
    */
   /**
    * The layout box that lays this block out (getSession): ChartItem reads it as the story
    * (ItemContainer) whose primary item the block shows.
    */
   final app.layout2.CellIterable getOwnerNode()
   {
      return getSession();
   }

   /** The section block this block belongs to (getSectionAncestor; a section block is its own). */
   final BlockBox getSection()
   {
      return getSectionAncestor();
   }

   /**
    * The line that heads this block's first group (getLeadingLine). ColumnBalancer2 balances the
    * lines of one group section by section only when the block ends on that head.
    */
   final BlockNode2 getBodySection()
   {
      return getLeadingLine();
   }

   /**
    * The line a selection in this block starts (leading) or ends on: the first or last child.
    * An empty block stands for itself, so its selection is collapsed while it takes no height.
    */
   final app.layout2.CompositeLayoutEntity getSelection(boolean leading)
   {
      app.layout2.LayoutEntity line = leading ? this.getFirstChild() : this.getLastChild();
      return line instanceof app.layout2.CompositeLayoutEntity ? (app.layout2.CompositeLayoutEntity) line : this;
   }

   final int getQueueIndex()
   {
      // Returns -1 when there is no parent handler, layout context or float manager, or when
      // moveTo does not find this block in the queue.
      LayoutFlowContext.FloatManager floatManager = this.getParentHandler() == null || this.getLayoutContext() == null ? null : this.getLayoutContext().getFloatManager();
      
      if (floatManager != null && floatManager.getQueue().moveTo(this))
         return floatManager.getQueue().position();
      
      return -1;
   }

   @Override
   final void rebindChild(LayoutEntity child, CompositeLayoutEntity newParent)
   {   
      BlockNode2 line = (BlockNode2)child;   
   
      // A last-child line moves all of this block's content into a fresh block attached after it.
      // Layout pointers that named this block are redirected to the new one, and this block is
      // left with null links. Any other line is handed to splitLine, which moves only the part
      // from its group onward.
      if (line.isLastChild())
      {
         BlockBox newBlock = new BlockBox();
         this.getColumnLayout().attachCopy(this, this.getNextBlock(), newBlock, true);
         ArrayList list = this.getChildrenBetween(null, null);
         
         for (int i = 0; i < list.size(); i++)
            ((BlockNode2)list.get(i)).setParent(newBlock);
      
         for (int i = 0; i < list.size(); i++)
         {
            TextColumnLayout layout = ((BlockNode2)list.get(i)).getColumnLayout();
            
            if (layout.getFirstChild() == this)
               layout.setLastChild(newBlock);
                     
            if (layout != this.getColumnLayout() && layout.getLastChild() == this)
               layout.setFirstChild(newBlock);
         }
         
         newBlock.setLastChild((LayoutEntity)list.get(0));
         newBlock.setFirstChild((LayoutEntity)list.get(list.size() - 1));
   
         this.setLastChild(null);
         this.setFirstChild(null);
      }
      else                           
         this.splitLine(line);   
   }

   /**
    * Computes the nesting level of this block, using the float state's
    * cached value when this block is registered there.
    */
   final int computeLevel()
   {
      // Returns -1 without a column layout or handler; a registered block reuses the float state's
      // cached value when one is set.
      if (this.getColumnLayout() == null || this.getParentHandler() == null)
         return -1;
   
      if (this.isRegistered() && this.getLayoutContext().getFloatState().isCached())
         return this.getLayoutContext().getFloatState().getCachedValue();
              
      // Computes level as this block's queue position plus base minus the queue position of the
      // anchor's last block.
      CursorList<BlockBox> queue = this.getLayoutContext().getFloatManager()
               .getQueue();
      
      queue.moveTo(this);
      
      int level = queue.position();
      TextColumnLayout anchor = this.findAnchorNode();      
      ParagraphProperties4 properties = ((ParagraphProperties4) anchor.getStyle());
      
      queue.moveTo((BlockBox) anchor.getLastChild());
      
      int anchorPosition = queue.position();
      // Base starts at 1, or at the anchor's numbering. It is raised by one when an odd base meets
      // alignment 3 or an even base meets alignment 4. It is lowered by one when the anchor's last
      // block is empty, or when under bidi that block lies in another layout with different
      // parity. Example: position 5, anchor position 3, numbering 2 and alignment 4 give base 3
      // and level 5.
      int base = 1;
      
      if (properties.hasNumbering())
         base = properties.getNumbering();
      
      boolean oddBase = MathUtil.isOdd(base);
      int alignment = properties.getAlignment();
   
      if (oddBase ? alignment == 3 : alignment == 4)
         base++;
   
      if (((BlockBox) anchor.getLastChild()).isEmpty()
               || anchor.getOptions().isBidi()
               && anchor.getLastChild().getColumnLayout() != anchor
               && ((BlockBox) anchor.getLastChild()).computeLevel() % 2 != base % 2)
         base--;
   
      level += base - anchorPosition;
   
      // The result is stored only for registered blocks, and later calls then return it directly.
      if (this.isRegistered())
         this.getLayoutContext().getFloatState().setCached(level);
   
      return level;
   }

   @Override
   final boolean isFirstChildRecursive()
   {
      // True only when there is no next block, which is the last block of the column.
      return this.getNextBlock() == null;
   }

   final int getContentWidth()
   {
      ParagraphProperties4 properties = ((ParagraphProperties4) this.getColumnLayout().getStyle());
      
      // getAps passes this value as the page's content width: the first block takes the hanging
      // indent and later blocks take the right indent.
      if (this.isTopLevel())
         return properties.getHangingIndent();
      
      return properties.getRightIndent();
   }

   final FloatSurface ensureTopBox()
   {
      return this.getTopBox(true);
   }

   final LineCache ensureBorderBox()
   {
      return this.getBorderBox(true);
   }

   /**
    * The number of text columns laid out in this section block: its child entities, the same
    * list its border box walks as its columns.
    */
   final int getColumnCount()
   {
      int count = 0;
      for (app.layout2.LayoutEntity column = this.getFirstChild(); column != null; column = column.getNextSibling())
         count++;
      return count;
   }

   final int computeLeftLimit(boolean flag)
   {
      TextColumnLayout layout = this.getColumnLayout();
      
      // Starts from numbering id minus the column's left width for this parity. A usable right
      // side can only lower the limit, to its position, or to the float state's left limit cache
      // when flag is set, the block is registered and the side has a fixed limit. Example: 500
      // minus 40 and a side position of 420 give 420.
      int limit = ((ParagraphProperties4) layout.getStyle()).getNumberingId()
               - this.getColumnLayout().getLeftWidth(this.isOddLevel());
   
      if (this.isUsableSide(this.rightSide))
      {
         int sidePosition = this.rightSide.getPosition();
         
         limit = Math.min(flag && this.getLayoutContext().getFloatState().contains(this)
                  && this.rightSide.isFixedLimit() ? this.getLayoutContext()
                  .getFloatState().getLeftLimitCache() : sidePosition, limit);
      }
   
      return limit;
   }

   final int computeRightLimit(boolean flag)
   {
      // A usable left side can only raise this limit, to its bottom or, under the same flag
      // conditions, to the cached right limit. Example: width 30 and a side bottom of 80 give 80.
      int limit = this.getColumnLayout().getRightWidth(this.isOddLevel());
             
      if (this.isUsableSide(this.leftSide))
      {
         int sideBottom = this.leftSide.getBottom();   
         limit = Math.max(limit, flag && this.getLayoutContext().getFloatState().contains(this)
                  && this.leftSide.isFixedLimit() ? this.getLayoutContext()
                  .getFloatState().getRightLimitCache() : sideBottom);
      }        
      
      return limit;
   }

   /**
    * Collects the lines of this block from the given line (or the last one)
    * back to the given end line.
    */
   final ArrayList<BlockNode2> collectLinesBetween(BlockNode2 line, BlockNode2 endLine)
   {
      // A null start means the last child. The walk steps back with findPrevInRun while lines
      // belong to this block. endLine is included and ends the walk; if it is never reached, the
      // walk stops at the first line outside the block.
      if (line == null)
         line = (BlockNode2) this.getLastChild();
         
      ArrayList lines = new ArrayList();
      
      for (; line != null && this == (BlockBox)line.getParent(); line = line.findPrevInRun(true))
      {   
         Lists.addAndGetIndex(lines, line);
         
         if (line == endLine)
            break;
      }
      
      return lines;
   }

   final void setRightSide(FloatSide side)
   {
      // A null side only clears the field; the old side's parent is left unchanged.
      if (side != null)
         side.setParent(this);
        
      this.rightSide = side;
   }

   @Override
   final long getPageOffset()
   {
      return this.getOffset();
   }

   final void setLeftSide(FloatSide side)
   {
      if (side != null)
         side.setParent(this);
         
      this.leftSide = side;
   }

   /**
    * Invalidates all lines when the limits differ from the given ones.
    */
   final void updateLimits(int rightLimit, int leftLimit)
   {
      // Note the argument order, right limit first. Both are compared uncached, and if either
      // differs, every line is invalidated with 1, walking from the last child back.
      if (this.computeRightLimit(false) == rightLimit && this.computeLeftLimit(false) == leftLimit)
         return;
      
      app.layout2.LayoutEntity child = this.getLastChild();
      
      while (child != null)
      {
         child.invalidate(1);                        
         child = child.getPreviousSibling();
      }
   }

   final FloatSurface ensureBottomBox(boolean create)
   {
      // With create false this returns null until a surface exists.
      if (this.bottomBox == null && create)
         this.bottomBox = new FloatSurface();
         
      return this.bottomBox;
   }
}
