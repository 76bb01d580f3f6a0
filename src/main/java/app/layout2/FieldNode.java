/*
 * Represents one marker of a field within a laid-out run list; it plays the begin, separator or
 * end role according to its source node type, shown as "[", "|" and "]". The markers of one field
 * point at one another through previousNode2 and nextNode2, and getBeginNode, getSeparatorNode and
 * getPrimaryNode walk those links. When the begin marker finishes layout, onLayoutDone builds the
 * field object lazily, asks LayoutRoot for result nodes, and replaces the current result spans
 * with new spans from a LayoutWalker, then flushes the story linker. updateField and markDirty
 * drive the same replacement from outside, and getFieldLength derives numbers such as page counts
 * and indices from the surrounding layout.
 */
package app.layout2;

import app.core.Casts;
import app.core.MapUtils;
import app.core.ObjectUtils;
import app.core.ArrayAccessor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

class FieldNode extends TypedRun implements Labeled {
   /**
    * Marker links. For a begin marker, nextNode2 is the end marker. For a separator, previousNode2
    * is the end marker. For the end marker, previousNode2 is the separator and nextNode2 is the
    * begin marker.
    */
   private FieldNode previousNode2;
   private FieldNode nextNode2;
   private FieldNode2 fieldData;
   /**
    * Field object built by buildField or set by setField, and shared with copies made by
    * getParentSpanCopy.
    */
   private FieldBase cachedField;
   private String text;
   /**
    * Boxed queue index of the section where a kind-33 field was last replaced. isDirtyAt compares
    * it with the current index so the replacement is not repeated at the same place.
    */
   private Object updateStamp;

   /** The field type of the field this marker belongs to (its field character's kind). */
   final int getFlagsValue() {
      return this.fieldData.getKind();
   }

   /** Whether the field's text keeps on one line; a field marker has no such setting, so false. */
   final boolean isNoWrap() {
      return false;
   }

   FieldNode(FieldNode2 fieldData) {
      super(0);
      this.fieldData = fieldData;
   }

   /**
    * Builds and caches the field object from the field's markers. The role of this marker
    * (getExtraSpacing: 1 separator, 2 begin, 3 end) decides which begin and end links must already
    * exist. If one is missing, null is returned and nothing is cached, so a later call tries
    * again. The begin marker's source becomes the field code and the end marker's source the
    * marker; a missing separator passes null.
    */
   private FieldBase buildField() {
      if (this.cachedField == null) {
         switch(this.getExtraSpacing()) {
         case 1:
            if (this.getPrimaryNode() == null) {
               return null;
            }

            if (this.getBeginNode() == null) {
               return null;
            }
            break;
         case 2:
            if (this.getPrimaryNode() == null) {
               return null;
            }
            break;
         case 3:
            if (this.getBeginNode() == null) {
               return null;
            }
            break;
         default:
            return null;
         }

         GroupNode2 fieldCode = (GroupNode2)this.getBeginNode().fieldData;
         FlaggedShape marker = (FlaggedShape)this.getPrimaryNode().fieldData;
         ElementNode2 separator = null;
         if (this.getSeparatorNode() != null) {
            separator = (ElementNode2)this.getSeparatorNode().fieldData;
         }

         this.cachedField = CodecFactory.createWithContext(fieldCode, separator, marker);
      }

      return this.cachedField;
   }

   /**
    * Removes the spans from start through end, inclusive, by handing them to the linker. The span
    * after end is found first and used as the stop point. A null end means an empty range, so
    * nothing is removed.
    */
   private static void removeRange(Span start, Span end) {
      if (end != null) {
         StoryLinker linker = start.getRoot().getLayoutWalker();
         end.hasContainer();
         OrderedListCursor cursor = start.getParentHandler().getCache().copyCursor();
         cursor.seekRequired(end);
         Span stop = null;
         if (cursor.moveNext()) {
            stop = (Span)cursor.getCurrent();
         }

         // The spans are collected first: handing one to the linker takes it out of the list the
         // cursor walks.
         ArrayList<Span> spans = new ArrayList<>();
         for(cursor.seekRequired(start); !ObjectUtils.isSameObject(cursor.getCurrent(), stop); cursor.moveNext()) {
            spans.add((Span)cursor.getCurrent());
         }
         for (Span span : spans) {
            linker.addNode(span);
         }

      }
   }

   /**
    * True when any node in the range has node type 17, 18 or 35; an empty range gives false.
    */
   private static boolean hasSpecialChars(NodeRange range) {
      Iterator iterator = range.iterator();

      Node2 node;
      do {
         if (!iterator.hasNext()) {
            return false;
         }

         node = (Node2)iterator.next();
         switch(node.getNodeType()) {
         case 17:
         case 18:
         case 35:
            return true;
         }
      } while(true);
   }

   /**
    * Resolves the holder's offset once, through fieldVisibility, and returns the stored value on
    * later calls with the same holder.
    */
   private int getOffsetFor(OffsetHolder offsets) {
      if (!offsets.isResolved()) {
         offsets.setOffset(this.fieldVisibility());
      }

      return offsets.getOffset();
   }

   /**
    * Page count of the text part plus the page offset. Example: 10 pages with an offset of -1 give
    * 9.
    */
   private int computeSpacing(OffsetHolder offsets) {
      return this.getRoot().textPart().getPageCount() + this.getOffsetFor(offsets);
   }

   /**
    * Finds the current result between the separator and the end marker. First is the span right
    * after the separator, and last is the span right before the end marker. When the span after
    * the separator is the end marker itself, the result is empty and last is null, which
    * removeRange treats as nothing to remove. If the separator is not found, or has nothing after
    * it, an IllegalStateException is thrown.
    */
   private void findRange(ArrayAccessor<Span> firstHolder, ArrayAccessor<Span> lastHolder) {
      this.getSeparatorNode();
      OrderedListCursor cursor = this.getParentHandler().getCache().copyCursor();
      if (cursor.seek(this.getSeparatorNode()) && cursor.moveNext()) {
         firstHolder.set((Span)cursor.getCurrent());
         if (firstHolder.get() == this.getPrimaryNode()) {
            lastHolder.set((Span)null);
         } else {
            if (!cursor.seek(this.getPrimaryNode()) || !cursor.movePrevious()) {
               throw new IllegalStateException();
            }

            lastHolder.set((Span)cursor.getCurrent());
            lastHolder.get();
            this.getSeparatorNode();
         }

      } else {
         throw new IllegalStateException();
      }
   }

   /**
    * Looks the bookmark up among the document's anchors. A missing anchor yields -1; otherwise the
    * field records the anchor's target, and the result is the anchor's section level from
    * getNodeIndex.
    */
   private int resolveBookmark() {
      PageReference field = (PageReference)this.buildField();
      Anchor anchor = (Anchor)this.getRoot().getAnchors().get(field.getBookmarkName());
      if (anchor == null) {
         new StringBuilder("Bookmark '").append(field.getBookmarkName())
               .append("' was ignored because it's either missing from the document, or start/end is inside field code.");
         return -1;
      } else {
         field.setResolvedField(anchor.getTargetNode());
         return getNodeIndex(anchor);
      }
   }

   /**
    * Offset added to the page count. It is -1 only when the document has a cover page, its first
    * section uses facing pages and the paper size is 0; every other case gives 0.
    */
   private int fieldVisibility() {
      Document document = this.fieldData.requireMainDocument();
      if (!document.hasCoverPage()) {
         return 0;
      } else {
         PageSettings settings = document.getFirstSection().getPageSetup();
         if (!settings.isFacingPages()) {
            return 0;
         } else {
            return settings.getPaperSize() != 0 ? 0 : -1;
         }
      }
   }

   /**
    * Reads the indent-width flag from the style of the section's column layout; when it is set,
    * the self-update paths for kind 33 are skipped.
    */
   private boolean isLimitedOption() {
      ParagraphProperties4 style = (ParagraphProperties4)((TextColumnLayout)this.getSectionAncestor().getColumnLayout()).getStyle();
      return style.hasIndentWidth();
   }

   /**
    * True only for a kind-33 field outside the indent-width case whose last replacement was
    * stamped with the current section's queue index, meaning it was already replaced at this
    * place.
    */
   private boolean isDirtyAt() {
      if (this.getFieldKind() != 33) {
         return false;
      } else if (this.isLimitedOption()) {
         return false;
      } else {
         int columnIndex = this.getSectionAncestor().getQueueIndex();
         return this.updateStamp != null && (Integer)this.updateStamp == columnIndex;
      }
   }

   /**
    * Replaces a kind-33 field's result in place during layout. It returns false for another start
    * token, when no ancestor has flag 1024, inside a float, under the indent-width option, when
    * already stamped here, or when no result range resolves. Otherwise the spans between separator
    * and end are swapped for the resolved nodes, the linker is flushed, and the section's queue
    * index is stamped so the next pass skips this field.
    */
   private boolean tryUpdateField() {
      if (this.buildField().getStartToken() != 33) {
         return false;
      } else if (this.getAncestorWithFlag(1024) == null) {
         return false;
      } else if (this.getOwnerFloat() != null) {
         return false;
      } else if (this.isLimitedOption()) {
         return false;
      } else if (this.isDirtyAt()) {
         return false;
      } else {
         this.buildField();
         AnchorIndex resolver = new AnchorIndex(this, this.getRoot().getNumbering());
         StyledRef range = LayoutRoot.resolveFieldRange(this.getRoot(), this.buildField(), resolver);
         if (range == null) {
            return false;
         } else {
            ArrayAccessor<Span> firstHolder = new ArrayAccessor<>(null);
            ArrayAccessor<Span> lastHolder = new ArrayAccessor<>(null);
            this.findRange(firstHolder, lastHolder);
            Span first = (Span)firstHolder.get();
            Span last = (Span)lastHolder.get();
            this.getPrimaryNode();
            this.insertAndMove(first, last, range.getNode(), this.getPrimaryNode().isFieldEndRun(), resolver);
            this.getParentHandler().getDocumentLayout().getLayoutWalker().flush();
            this.updateStamp = this.getSectionAncestor().getQueueIndex();
            return true;
         }
      }
   }

   /**
    * Sets state bit 1024; onLayoutDone checks it so the result override runs at most once per
    * node.
    */
   private void applyCharProperty() {
      this.setStateFlag((short)1024, true);
   }

   /**
    * The new nodes are inserted before first while it is still in the list, and only then is the
    * old range removed, so first can serve as the insertion anchor.
    */
   private Span insertAndMove(Span first, Span last, NodeRange nodes, boolean clearCollapse, ReferenceResolver resolver) {
      Span inserted = this.insertNodes(nodes, first, clearCollapse, resolver);
      removeRange(first, last);
      return inserted;
   }

   /**
    * Lays out each step of the nodes before the anchor span and returns the first container
    * created, or null when the range is invalid or empty. The first container is attached to this
    * marker's parent span. Each container may have its collapse cleared, and is passed to the
    * resolver after it is inserted.
    */
   private Span insertNodes(NodeRange nodes, Span anchor, boolean clearCollapse, ReferenceResolver resolver) {
      boolean invalid = nodes.isInvalid();
      Span firstInserted = null;
      if (!invalid && !nodes.isEmpty()) {
         LayoutWalker walker = new LayoutWalker(nodes, anchor);

         while(walker.nextLayoutStep()) {
            if (firstInserted == null) {
               walker.getSection().setParentSpan(this.getParentSpan());
               firstInserted = walker.getCurrentContainer();
            }

            if (clearCollapse) {
               walker.getCurrentContainer().clearCollapse();
            }

            this.getRoot().getLayoutWalker().insertAt(walker.getCurrentState(), walker.getCurrentContainer());
            if (resolver != null) {
               resolver.process(walker.getCurrentContainer());
            }
         }
      }

      return firstInserted;
   }

   /**
    * Finds the spans after the end marker. First is the span right after it. Last is the final
    * span of a consecutive run of field-end spans starting there, or null when the first span is
    * not a field-end span. Not finding the end marker, or running off the list while scanning,
    * throws IllegalStateException.
    */
   private void collectRange(ArrayAccessor<Span> firstHolder, ArrayAccessor<Span> lastHolder) {
      OrderedListCursor cursor = this.getParentHandler().getCache().copyCursor();
      if (cursor.seek(this.getPrimaryNode()) && cursor.moveNext()) {
         firstHolder.set((Span)cursor.getCurrent());
         lastHolder.set((Span)null);

         while(((Span)cursor.getCurrent()).isFieldEndRun()) {
            lastHolder.set((Span)cursor.getCurrent());
            if (!cursor.moveNext()) {
               throw new IllegalStateException();
            }
         }

      } else {
         throw new IllegalStateException();
      }
   }

   /**
    * Tells the span's run, if it has one, whether the new nodes contain type 17, 18 or 35.
    */
   private static void applyBreakFlag(Span span, NodeRange nodes) {
      LayoutRun run = span.getLayoutRun();
      if (run != null) {
         SpanListUtils.processChain(run, hasSpecialChars(nodes));
      }
   }

   /**
    * Patches the result inside a single run instead of rebuilding the layout around it. It applies
    * only when the root's alignment is 1, the start token is 26, the call is an update, the field
    * has a separator branch, the old result is non-empty, and the result's first and last spans
    * share one run. The run is kept together while the nodes are swapped and laid out again. The
    * chain layout is rebuilt only when the run has visible content up to its end.
    */
   private boolean tryPatchField(FieldBase field, boolean updating, StyledRef range, Span first, Span last, ReferenceResolver resolver) {
      if (this.getRoot().getAlignment() != 1) {
         return false;
      } else if (field.getStartToken() != 26) {
         return false;
      } else if (!updating) {
         return false;
      } else if (!field.hasSeparatorBranch()) {
         return false;
      } else if (last == null) {
         return false;
      } else {
         LayoutRun run = first.getLayoutRun();
         LayoutRun lastRun = last.getLayoutRun();
         if (run != lastRun) {
            return false;
         } else {
            run.setKeepTogether(true);
            this.insertAndMove(first, last, range.getNode(), false, resolver);
            this.getParentHandler().getDocumentLayout().getLayoutWalker().flush();
            this.getPrimaryNode().getLayoutRun();
            if (run.hasVisibleContentUpTo((Span)run.getEndRun())) {
               ChainLayout.create((Span)run.getStartRun(), (Span)run.getEndRun());
            }

            LayoutPositioner.layoutByDirection(run);
            run.setKeepTogether(false);
            return true;
         }
      }
   }

   // Nearest span holding a table: the span itself, else searched backwards, then forwards from the start of the run list.
   private static Span findContentNode(Span span) {
      if (span.hasTableContext()) {
         return span.getParentHandler() instanceof AbstractSiblingLookup ? ((BalancedTreeBase)span.getSession().getStory()).getContentRoot() : span;
      } else {
         OrderedListCursor cursor = span.getParentHandler().getCache().copyCursor();
         if (cursor.seek(span)) {
            while(cursor.movePrevious()) {
               span = (Span)cursor.getCurrent();
               if (span.hasTableContext()) {
                  return span;
               }
            }

            cursor = span.getParentHandler().getCache().copyCursor();

            while(cursor.moveNext()) {
               Span candidate = (Span)cursor.getCurrent();
               if (candidate.hasTableContext()) {
                  return candidate;
               }
            }
         }

         return null;
      }
   }

   /**
    * Counts the column layouts chained through getNext, starting from the story when it is a
    * column layout and otherwise from the section's column layout. Example: three linked layouts
    * give 3. When no table-context span exists the result is -1.
    */
   private static int countSiblings(Span span) {
      span = findContentNode(span);
      if (span == null) {
         return -1;
      }

      CellIterable columns = Casts.cast(span.getSession().getStory(), TextColumnLayout.class);
      if (columns == null) {
         columns = (TextColumnLayout)span.getSectionAncestor().getColumnLayout();
      }

      int count;
      for(count = 0; columns != null; columns = (TextColumnLayout)columns.getNext()) {
         ++count;
      }

      return count;
   }

   /**
    * Counts the blocks that share the section's column layout, going back from its last container;
    * the last container itself counts only when it is not empty. Example: a non-empty last
    * container with two earlier blocks on the same layout gives 3.
    */
   private static int indexOfNode(Span span) {
      LayoutEntity contentNode = findContentNode(span);
      if (contentNode == null) {
         return -1;
      } else {
         TextColumnLayout columns = (TextColumnLayout)contentNode.getSectionAncestor().getColumnLayout();
         int index;
         if (columns.getLastContainer().isEmpty()) {
            index = 0;
         } else {
            index = 1;
         }

         for(BlockBox block = columns.getLastContainer(); (block = (BlockBox)block.getPreviousBlock()) != null && block.getColumnLayout() == columns; ++index) {
         }

         return index;
      }
   }

   /**
    * Section level of the nearest table-context span; -1 when there is no such span or it has no
    * section ancestor.
    */
   static int getNodeIndex(Span span) {
      LayoutEntity contentNode = findContentNode(span);
      if (contentNode == null) {
         return -1;
      } else {
         BlockBox block = contentNode.getSectionAncestor();
         return block == null ? -1 : block.computeLevel();
      }
   }

   /**
    * Removes the sibling runs of the span's run from the document layout, when the span has a run
    * and that run has a root.
    */
   private static void clearOwner(Span span) {
      LayoutRun run = span.getLayoutRun();
      if (run != null) {
         DocumentLayout documentLayout = run.getRoot();
         if (documentLayout != null) {
            documentLayout.removeSiblings(run);
         }
      }
   }

   /**
    * For an active block above the span that carries flag 2, asks the next block to refresh when
    * that block is chained.
    */
   private static void resetField(Span span) {
      BlockNode2 box = (BlockNode2)span.getAncestorWithFlag(2);
      if (box != null) {
         if (box.isActive()) {
            if (box.hasUnfinishedPart()) {
               box.hasSecondaryLink();
            }

            if (box.findNextBlock() != null && box.findNextBlock().isChained()) {
               box.findNextBlock().requestRefresh();
            }

         }
      }
   }

   @Override
   final int getChildCount() {
      return 1;
   }

   /** True for the run of the field's end marker (node type 24). */
   @Override
   final boolean isFieldEndRun() {
      return this.fieldData.getNodeType() == 24;
   }

   final int getFieldKind() {
      return this.getBeginNode().fieldData.getKind();
   }

   /**
    * Marker text by role: begin "[", separator "|", end "]", and a space for any other node type.
    */
   @Override
   final String getText() {
      switch(this.fieldData.getNodeType()) {
      case 22:
         return "[";
      case 23:
         return "|";
      case 24:
         return "]";
      default:
         return " ";
      }
   }

   /**
    * The copy shares the source node and the field object but gets no marker links; remapLinks
    * restores them from the copy map.
    */
   @Override
   final Span getParentSpanCopy() {
      FieldNode copy = new FieldNode(this.fieldData);
      copy.text = this.text;
      copy.cachedField = this.cachedField;
      this.copyLayoutTo(copy);
      return copy;
   }

   /**
    * Numeric value of the field taken from layout, chosen by field kind: page count plus offset,
    * section level, bookmark level, column-layout count or block index. Unlisted kinds, and
    * lookups that find nothing, give -1.
    */
   final int getFieldLength(OffsetHolder offsets) {
      switch(this.getFieldKind()) {
      case 26:
         return this.computeSpacing(offsets);
      case 33:
         return getNodeIndex(this);
      case 37:
         return this.resolveBookmark();
      case 65:
         return countSiblings(this);
      case 66:
         return indexOfNode(this);
      default:
         return -1;
      }
   }

   /**
    * Called on a begin marker, this forwards to the end marker and sets other.previousNode2 to
    * that end marker. Called on an end marker, this and other point at each other through
    * previousNode2, which is how the end marker reaches the separator. Any other role throws.
    */
   final void linkPrevious(FieldNode other) {
      switch(this.fieldData.getNodeType()) {
      case 22:
         this.getPrimaryNode().linkPrevious(other);
         other.previousNode2 = this.getPrimaryNode();
         break;
      case 23:
      default:
         throw new IllegalStateException("Unexpected node type.");
      case 24:
         this.previousNode2 = other;
         other.previousNode2 = this;
      }

   }

   /**
    * Mirrors linkPrevious through nextNode2. On a separator it forwards to the end marker and
    * points other at it. On an end marker, this and other point at each other, which gives the end
    * marker its link to the begin marker. Any other role throws.
    */
   final void linkFollowing(FieldNode other) {
      switch(this.fieldData.getNodeType()) {
      case 22:
      default:
         throw new IllegalStateException("Unexpected node type.");
      case 23:
         this.getPrimaryNode().linkFollowing(other);
         other.nextNode2 = this.getPrimaryNode();
         break;
      case 24:
         this.nextNode2 = other;
         other.nextNode2 = this;
      }

   }

   /**
    * Updates the field at most once per source node: the source's flag Y is checked on entry and
    * set before the update runs.
    */
   final void markDirty(OffsetHolder offsets) {
      if (!this.fieldData.isFlagY()) {
         this.fieldData.setFlagY(true);
         AnchorIndex resolver = new AnchorIndex(this, offsets);
         FieldBase field = this.buildField();
         this.updateField(field, resolver, true);
      }
   }

   /**
    * Only kind 88 has a label, the hyperlink's target; other kinds give an empty string, and
    * getValue likewise gives the tooltip or null.
    */
   @Override
   public final String getLabel() {
      switch(this.getFieldKind()) {
      case 88:
         HyperlinkField2 hyperlink = (HyperlinkField2)this.buildField();
         return hyperlink.getTarget();
      default:
         return "";
      }
   }

   @Override
   public final String getValue() {
      switch(this.getFieldKind()) {
      case 88:
         HyperlinkField2 hyperlink = (HyperlinkField2)this.buildField();
         return hyperlink.getTooltip();
      default:
         return null;
      }
   }

   final FieldNode2 getSource() {
      return this.fieldData;
   }

   // Returns the end node of this field.
   final FieldNode getPrimaryNode() {
      switch(this.fieldData.getNodeType()) {
      case 22:
         return this.nextNode2;
      case 23:
         return this.previousNode2;
      case 24:
         return this;
      default:
         throw new IllegalStateException("Unexpected node type.");
      }
   }

   /**
    * Link string for the field. Kinds 3, 37 and 72 give "#" plus the bookmark name when their link
    * switch is on, kind 88 gives the full hyperlink text, and every other case gives null.
    */
   @Override
   public final String getType() {
      String result = null;
      switch(this.getFieldKind()) {
      case 3:
         RegexSearchMatch match = (RegexSearchMatch)this.buildField();
         if (!match.isHorizontalSpace()) {
            result = null;
            break;
         }

         result = "#" + match.getBookmarkName();
         break;
      case 37:
         PageReference pageReference = (PageReference)this.buildField();
         if (!pageReference.isHyperlink()) {
            result = null;
            break;
         }

         result = "#" + pageReference.getBookmarkName();
         break;
      case 72:
         BookmarkRefField bookmarkRef = (BookmarkRefField)this.buildField();
         if (!bookmarkRef.isHyperlinkSwitch()) {
            result = null;
            break;
         }

         result = "#" + bookmarkRef.getBookmarkName();
         break;
      case 88:
         HyperlinkField2 hyperlink = (HyperlinkField2)this.buildField();
         result = hyperlink.getFullText();
      default:
      }

      return result;
   }

   /**
    * From a begin marker this first steps to the end marker; from an end marker it returns
    * previousNode2, the separator link.
    */
   final FieldNode getSeparatorNode() {
      FieldNode node = this;

      while(true) {
         switch(node.fieldData.getNodeType()) {
         case 22:
            node = node.getPrimaryNode();
            break;
         case 23:
            return node;
         case 24:
            node = node.previousNode2;
            return node;
         default:
            throw new IllegalStateException("Unexpected node type.");
         }
      }
   }

   /**
    * From a separator this steps to the end marker; from the end marker it returns nextNode2, the
    * begin-marker link.
    */
   final FieldNode getBeginNode() {
      FieldNode node = this;

      while(true) {
         switch(node.fieldData.getNodeType()) {
         case 22:
            return node;
         case 23:
            node.getPrimaryNode();
            node = node.getPrimaryNode();
            break;
         case 24:
            node = node.nextNode2;
            return node;
         default:
            throw new IllegalStateException("Unexpected node type.");
         }
      }
   }

   /**
    * Field kinds that have a fixed answer in Flags are decided by kind alone; other kinds build
    * the field object and ask Flags about it.
    */
   final boolean isSimpleField() {
      return Flags.hasSimpleFlag(this.getFieldKind()) ? Flags.isSimpleFlag(this.getFieldKind()) : Flags.isSimpleField(this.buildField());
   }

   /**
    * Replaces the field's current result with freshly resolved nodes. The range type chooses which
    * spans are replaced: 0 the result between separator and end, 1 the whole field from begin to
    * end marker, 2 the field-end spans after the end marker (this type drops the resolver and
    * always clears collapse). A single-run patch is tried first. Otherwise, on an update, the old
    * run is flagged and its siblings are removed before the swap, and the linker is flushed after
    * it. Kind-33 fields are then stamped so isDirtyAt skips them at this position.
    */
   final void updateField(FieldBase field, ReferenceResolver resolver, boolean updating) {
      if (this.isDirtyAt()) {
         return;
      }

      if (updating && this.getAncestorWithFlag(1024) == null) {
         this.getAncestorWithFlag(2);
      }

      DocumentLayout documentLayout = this.getRoot();
      StyledRef range = LayoutRoot.resolveFieldRange(documentLayout, field, resolver);
      if (range == null) {
         return;
      }

      Span first = null;
      Span last = null;
      int rangeType = range.getIndex();

      boolean clearCollapse;
      switch(rangeType) {
      case 0:
         ArrayAccessor<Span> firstHolder = new ArrayAccessor<>(null);
         ArrayAccessor<Span> lastHolder = new ArrayAccessor<>(null);
         this.findRange(firstHolder, lastHolder);
         first = (Span)firstHolder.get();
         last = (Span)lastHolder.get();
         clearCollapse = false;
         break;
      case 1:
         first = this.getBeginNode();
         last = this.getPrimaryNode();
         clearCollapse = false;
         break;
      case 2:
         ArrayAccessor<Span> startHolder = new ArrayAccessor<>(null);
         ArrayAccessor<Span> endHolder = new ArrayAccessor<>(null);
         this.collectRange(startHolder, endHolder);
         first = (Span)startHolder.get();
         last = (Span)endHolder.get();
         resolver = null;
         clearCollapse = true;
         break;
      default:
         throw new IllegalStateException("Unexpected field range type.");
      }

      boolean patched = this.tryPatchField(field, updating, range, first, last, resolver);
      if (!patched) {
         if (updating) {
            applyBreakFlag(first, range.getNode());
            clearOwner(first);
         }

         resetField(first);
         clearCollapse |= this.getPrimaryNode().isFieldEndRun();
         this.insertAndMove(first, last, range.getNode(), clearCollapse, resolver);
         if (updating) {
            documentLayout = this.getParentHandler().getDocumentLayout();
            StoryLinker linker = documentLayout.getLayoutWalker();
            linker.flush();
         }

         if (this.getFieldKind() == 33) {
            this.updateStamp = this.getSectionAncestor().getQueueIndex();
         }

      }
   }

   /**
    * Restores the previous-link pairing after a copy: when the original's previousNode2 has a copy
    * in the map, this copy and that copy point at each other.
    */
   @Override
   final void remapLinks(Map<Span, Span> map, Span original) {
      super.remapLinks(map, original);
      FieldNode previous = ((FieldNode)original).previousNode2;
      if (previous != null) {
         Span mapped = (Span)MapUtils.mapGetOrNull(map, previous);
         FieldNode copy = Casts.cast(mapped, FieldNode.class);
         if (copy != null) {
            this.previousNode2 = copy;
            copy.previousNode2 = this;
         }
      }
   }

   final void setField(FieldBase field) {
      this.cachedField = field;
   }

   /**
    * Role code read by buildField and onLayoutDone: 2 for begin, 1 for separator, 3 for end.
    */
   @Override
   final int getExtraSpacing() {
      switch(this.fieldData.getNodeType()) {
      case 22:
         return 2;
      case 23:
         return 1;
      case 24:
         return 3;
      default:
         throw new IllegalStateException("Unexpected node type.");
      }
   }

   /**
    * The owner link is nextNode2, the same field the marker links use.
    */
   @Override
   final void linkSpan(Span span) {
      this.nextNode2 = (FieldNode)span;
   }

   @Override
   final Span getOwnerSpan() {
      return this.nextNode2;
   }

   /**
    * Does its work only on the begin marker. A successful in-place kind-33 update ends the call.
    * Otherwise state bit 1024 makes the remaining steps run once per node, and simple fields stop
    * there. Other fields may supply an override for their result nodes (except kind 83 under
    * legacy layout). When an override exists, it replaces the field-end spans after the end marker
    * and the linker is flushed. Any exception is rethrown wrapped in a RuntimeException.
    */
   @Override
   final void onLayoutDone() {
      try {
         int spacing = this.getExtraSpacing();
         if (spacing != 2) {
            return;
         }

         if (this.tryUpdateField()) {
            return;
         }

         if (this.hasStateBit((short)1024)) {
            return;
         }

         // The bit is set before the override lookup, so a later pass does not repeat the work
         // even when no override is found.
         this.applyCharProperty();
         if (this.isSimpleField()) {
            return;
         }

         NodeRange nodes = null;
         boolean skipRange = false;
         if (this.getDocument().isLegacyLayout() && this.getFieldKind() == 83) {
            skipRange = true;
         }

         if (!skipRange) {
            FieldBase field = this.buildField();
            nodes = field.getRangeOverride();
         }

         if (nodes == null) {
            return;
         }

         ArrayAccessor<Span> firstHolder = new ArrayAccessor<>(null);
         ArrayAccessor<Span> lastHolder = new ArrayAccessor<>(null);
         this.collectRange(firstHolder, lastHolder);
         this.insertAndMove((Span)firstHolder.get(), (Span)lastHolder.get(), nodes, true, (ReferenceResolver)null);
         DocumentLayout documentLayout = this.getParentHandler().getDocumentLayout();
         StoryLinker linker = documentLayout.getLayoutWalker();
         linker.flush();
      } catch (Exception e) {
         throw new RuntimeException(e);
      }
   }
}
