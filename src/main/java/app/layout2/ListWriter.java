package app.layout2;

import app.core.Casts;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.XmlWriter2;

final class ListWriter {
   private DocumentContext5 context;
   private IdFactory idFactory;
   private OdfStyleWriter styleWriter;
   private StyledBox listParent;

   ListWriter(DocumentContext5 context, IdFactory idFactory, OdfStyleWriter styleWriter) {
      this.context = context;
      this.idFactory = idFactory;
      this.styleWriter = styleWriter;
   }

   private static boolean isBareListItem(StyledBox item) {
      return item.getParentNode() instanceof Footnote && item.getNextSkippingMarkers() == null;
   }

   private boolean opensListItem(StyledBox item) {
      int listId = item.getCounters().getListId();
      int level = item.getCounters().getLevel();
      StyledBox current = Casts.cast(this.context.getCurrentNode(), StyledBox.class);
      StyledBox last = this.lastListNode();
      int lastListId = last == null ? -1 : last.getCounters().getListId();
      int baseLevel = this.computeLevelBase(item, current, last);
      boolean rootAnchored = item.hasRootParent() && item.getNextSkippingMarkers() == null;
      return current != null && current.hasDefinedValue() && lastListId == listId && level <= baseLevel && !rootAnchored;
   }

   private boolean shouldCloseItem(StyledBox item) {
      int listId = item.getCounters().getListId();
      StyledBox current = Casts.cast(this.context.getCurrentNode(), StyledBox.class);
      StyledBox last = this.lastListNode();
      int lastListId = last == null ? -1 : last.getCounters().getListId();
      boolean anchored = (item.hasRootParent() || item.getParentNode() instanceof Footnote) && item.getNextSkippingMarkers() == null;
      return current == null || !current.hasDefinedValue() || lastListId != listId || anchored;
   }

   private void closeListItems(StyledBox item) {
      XmlWriter2 writer = this.context.getWriter();
      int level = item.getCounters().getLevel();
      StyledBox previous = Casts.cast(item.getPreviousSkippingMarkers(), StyledBox.class);
      StyledBox previousListItem = findPreviousListItem(item);
      int limit = this.computeLevelLimit(item, previous, previousListItem);
      if (this.needsBlockClose(item)) {
         writer.endElement();
         writer.endElement();
      }

      if (this.needsBlockOpen(item)) {
         writer.endElement();
      }

      for(; level > limit; --level) {
         writer.endElement();
         writer.endElement();
      }

      this.context.getListStack().add(item);
   }

   private String findContinuedListId(StyledBox item) {
      if (item.getLinkedGroup(false).getKind() == 23) {
         return null;
      } else {
         ItemList9 listStack = this.context.getListStack();

         for(int index = 0; index < listStack.size(); ++index) {
            StyledBox listItem = listStack.get(index);
            if (listItem.hasDefinedValue() && item.getCounters().getListId() == listItem.getCounters().getListId()) {
               if (!this.context.isVersion11()) {
                  return formatListId(index);
               }

               if (index == listStack.size() - 1) {
                  return formatListId(index);
               }
            }
         }

         return null;
      }
   }

   private void writeListStart(StyledBox item) {
      OdfXmlWriter writer = this.context.getWriter();
      int level = item.getCounters().getLevel();
      int baseLevel = this.computeLevelBase(item, this.context.getPreviousNode(), this.lastListNode());
      if (this.shouldCloseItem(item)) {
         boolean continueNumbering = this.context.isVersion11();
         writer.startElement("text:list");
         writer.setAttribute("text:style-name", StringUtils2.format("LS{0}", item.getCounters().getListId()));
         if (!continueNumbering) {
            writer.setAttribute("xml:id", formatListId(this.context.getListStack().size()));
         }

         String continuedId = this.findContinuedListId(item);
         if (StringUtils3.isNotEmpty(continuedId)) {
            String attributeName;
            if (continueNumbering) {
               attributeName = "text:continue-numbering";
               continuedId = "true";
            } else {
               attributeName = "text:continue-list";
            }

            writer.setAttribute(attributeName, continuedId);
         }

         writer.startElement("text:list-item");
      }

      if (this.opensListItem(item)) {
         writer.startElement("text:list-item");
      }

      while(level > baseLevel) {
         writer.startElement("text:list");
         writer.startElement("text:list-item");
         --level;
      }

   }

   private static boolean isFloatingFrame(StyledBox item) {
      return item.isSingleLine() && !item.hasChildren() && !item.isFirstChildBlock() && item.getPreviousSibling() != null;
   }

   private static boolean isTextBoxAnchor(StyledBox item) {
      Node2 content = item.getFirstChild();
      return content != null && content.getNodeType() == 22 && OdfStyleUtil.isSeparatorType((GroupNode2)content);
   }

   private static boolean hasAnchoredFrame(StyledBox item) {
      for (FlaggedShape shape : (NodeCollection<FlaggedShape>)item.getChildNodes(24, false)) {
         if (OdfStyleUtil.isSeparatorType(shape) && (shape.getNextSibling() == null || item.getChildNodes().getCount() == 1)) {
            return true;
         }
      }

      return false;
   }

   private int computeLevelBase(StyledBox item, StyledBox current, StyledBox last) {
      return this.shouldSkipList(item, current, last) ? 0 : last.getCounters().getLevel();
   }

   private void writeListItemContent(StyledBox item, boolean standalone, OdfXmlWriter writer) {
      if (this.isNewListBoundary(item)) {
         this.idFactory.resetTableCounter();
      }

      String styleName = this.context.getStyleName(item);
      if (standalone) {
         this.context.setStyleName(item, styleName);
         writer.endInlineElement();
      }

      if (this.needsListWrap(item)) {
         this.writeListStart(item);
      }

      if (this.isNewListBoundary(item)) {
         this.context.setStyleName(item, styleName);
      }

   }

   private void writeParagraphProps(StyledBox item, boolean standalone, boolean pageBreak, boolean columnBreak) {
      if (standalone) {
         this.styleWriter.writeShapeWithFlags(item, false, false);
      }

      this.styleWriter.writeShapeWithFlags(item, pageBreak, columnBreak);
   }

   private boolean matchesBulletChar(StyledBox item, char marker) {
      if (this.startsWithMarker(item, marker)) {
         return true;
      } else {
         return this.endsWithMarker(this.context.getPreviousNode(), marker) && !this.startsWithMarker(this.context.getPreviousNode(), marker);
      }
   }

   private static boolean needsFrameWrap(StyledBox item) {
      return isTextBoxAnchor(item) || hasAnchoredFrame(item);
   }

   private static boolean isSingleImage(StyledBox item) {
      NodeCollection children = item.getChildNodes();
      return children.getCount() == 1 && children.nodeAt(0) instanceof ChartPart && ((ChartPart)children.nodeAt(0)).isImage();
   }

   private static boolean isBareFrameNode(StyledBox item) {
      ChartPart parentPart = (ChartPart)Casts.cast(item.getParentNode(), ChartPart.class);
      return parentPart != null && parentPart.getParentNode() instanceof GroupShape && item.getNextSkippingMarkers() == null && item.getPreviousSkippingMarkers() == null && isSingleImage(item) && isSingleImage(item);
   }

   private boolean needsListWrap(StyledBox item) {
      return item.hasDefinedValue() && !(item.getParentNode() instanceof Comment) && !this.context.isCollecting();
   }

   private static boolean isStandaloneBlock(StyledBox item) {
      return item.isSingleLine() || item.getPreviousSkippingMarkers() != null && item.getPreviousSkippingMarkers().getNodeType() == 8 && isFloatingFrame(Casts.cast(item.getPreviousSkippingMarkers(), StyledBox.class));
   }

   private boolean isNewListBoundary(StyledBox item) {
      StyledBox current = Casts.cast(this.context.getCurrentNode(), StyledBox.class);
      return item.getParentSkippingMarkers() instanceof ChartPart || item.hasRootParent() || DocumentContext5.isParagraphLike(item) || current == null || !DocumentContext5.isParagraphLike(current);
   }

   private StyledBox findListAncestor(StyledBox item) {
      StyledBox current = Casts.cast(this.context.getCurrentNode(), StyledBox.class);
      if (current != null && DocumentContext5.isParagraphLike(current) && !isEmptyDrawing(item)) {
         return null;
      } else {
         Node2 node = item.getPreviousSkippingMarkers();

         while(true) {
            StyledBox previous = Casts.cast(node, StyledBox.class);
            if (previous == null) {
               return item;
            }

            if (!DocumentContext5.isParagraphLike(previous)) {
               return isFloatingFrame(previous) ? item : previous;
            }

            node = previous.getPreviousSkippingMarkers();
         }
      }
   }

   private void writeFrame(StyledBox item) {
      OdfXmlWriter writer = this.context.getWriter();
      DocumentProperties props = item.getProps();
      StyledBox ancestor = this.findListAncestor(item);
      this.listParent = ancestor;
      if (ancestor != null) {
         writer.startElement(this.context.getStyleName(ancestor));
         writer.setAttribute("text:style-name", this.idFactory.nextParagraphName());
      }

      writer.startElement("draw:frame");
      writer.setAttribute("svg:x", this.context.toLength(props.getWidthValue()));
      writer.setAttribute("svg:y", this.context.toLength(props.getLineBreak()));
      if (props.hasProp(1310) && props.getColumnSpacing() != 0) {
         writer.setAttribute("svg:width", this.context.toLength(props.getColumnSpacing()));
      }

      if (props.hasProp(1430)) {
         if (props.getCharScale() == 1) {
            writer.setAttribute("svg:height", this.context.toLength(props.getBreakCode()));
         }
      } else if (props.getCharScale() != 2) {
         writer.setAttribute("svg:height", this.context.toLength(1440));
      }

      writer.setAttribute("draw:style-name", this.idFactory.nextFrameName());
      writer.setAttribute("text:anchor-type", isPageAnchored(props) ? "page" : "char");
      writer.setAttribute("draw:z-index", "0");
      writer.startElement("draw:text-box");
      if (!props.hasProp(1430) && props.getCharScale() != 1) {
         writer.setAttribute("fo:min-height", this.context.toLength(props.getBreakCode()));
      }

      if (!props.hasProp(1310) || props.getColumnSpacing() == 0) {
         writer.setAttribute("fo:min-width", this.context.getDefaultMinWidth());
      }

   }

   private static String formatListId(int index) {
      return index != -1 ? StringUtils2.format("list{0}", index) : null;
   }

   private boolean isStandaloneMarked(boolean pageBreak, boolean columnBreak) {
      return (pageBreak || columnBreak) && this.context.getCurrentNode() == null;
   }

   private static boolean isPageAnchored(DocumentProperties props) {
      return props.getSpacingAfter() == 1 && props.getFirstLineIndent() == 1;
   }

   private static boolean forcesNewList(StyledBox first, StyledBox second) {
      return first.isChildOfRoot() || second.isMarkDeleted() || first.isSingleLine();
   }

   private boolean hasLayoutOverride(StyledBox item, StyledBox previous) {
      return (isFloatingFrame(previous) || item.isSingleLine()) && this.context.getLayoutContext().getActiveFrame() != null;
   }

   private static boolean startsNewSegment(StyledBox item, StyledBox previous) {
      return DocumentContext5.isParagraphLike(item) && (previous == null || !DocumentContext5.isParagraphLike(previous) || !item.getProps().isSameProperties(previous.getProps()) || isFloatingFrame(previous));
   }

   private static boolean isSpacerNode(StyledBox item, Node2 node) {
      if (node != null && node instanceof StyledBox) {
         StyledBox box = (StyledBox)node;
         boolean hasSpacing = box.getProps().hasOwnProp(1450) && box.getProps().hasOwnProp(1440);
         boolean rooted = box.hasRootParent() || item.getParentSkippingMarkers() instanceof ChartPart;
         if (!DocumentContext5.isParagraphLike(item) && !isEmptyDrawing(box) && box.getPreviousSkippingMarkers() instanceof StyledBox && !rooted && hasSpacing) {
            return true;
         }
      }

      return false;
   }

   private boolean shouldRestartList(StyledBox item, StyledBox previous, StyledBox previousListItem) {
      if (previousListItem == null) {
         return true;
      } else if (previous == null) {
         return false;
      } else {
         return !previous.hasDefinedValue() || forcesNewList(item, previous) || this.isFloatingAnchor(item) || isBareListItem(item);
      }
   }

   private int computeLevelLimit(StyledBox item, StyledBox previous, StyledBox previousListItem) {
      return this.shouldRestartList(item, previous, previousListItem) ? 0 : previousListItem.getCounters().getLevel();
   }

   private boolean endsWithMarker(StyledBox item, char marker) {
      return lastMarkerChar(item) == marker && !this.context.isSuppressed() && item.getLastChild() == item.findLastMarker(false);
   }

   private boolean skipsWrapping(StyledBox item, Node2 node) {
      if (this.context.getMode() == 6) {
         return true;
      } else if (isBareFrameNode(item)) {
         return true;
      } else if (!item.isInMainText() && this.context.isBlockMode()) {
         return true;
      } else if (isFloatingFrame(item)) {
         return true;
      } else {
         return isSpacerNode(item, node);
      }
   }

   private boolean startsWithMarker(StyledBox item, char marker) {
      return firstMarkerChar(item) == marker && !this.context.isSuppressed() && item.getFirstChild() == item.getFirstRun();
   }

   private boolean shouldSkipList(StyledBox item, StyledBox current, StyledBox last) {
      if (last == null) {
         return true;
      } else if (current == null) {
         return false;
      } else {
         return !current.hasDefinedValue() || current.isInsideSubBlock() || forcesNewList(current, item) || this.isFloatingAnchor(current) || isBareListItem(item);
      }
   }

   private StyledBox lastListNode() {
      if (this.context.getListStack().size() > 0) {
         return this.context.getListStack().get(this.context.getListStack().size() - 1);
      } else {
         return null;
      }
   }

   static boolean isIsolated(StyledBox item) {
      return isSpacerNode(item, item);
   }

   private static boolean isEmptyDrawing(StyledBox item) {
      return item.getFirstChild() instanceof ChartPart && item.getFirstChild().getPreviousSibling() == null;
   }

   private static char lastMarkerChar(StyledBox item) {
      if (item != null && item.getRuns().getCount() > 0) {
         TextRun2 marker = item.findLastMarker(false);
         if (marker == null) {
            return '\u0000';
         } else {
            String text = marker.getText();
            if (!StringUtils3.isNotEmpty(text)) {
               return '\u0000';
            } else {
               return text.charAt(text.length() - 1);
            }
         }
      } else {
         return '\u0000';
      }
   }

   private static char firstMarkerChar(StyledBox item) {
      if (item != null && item.getFirstRun() != null) {
         String text = item.getFirstRun().getText();
         return StringUtils3.isNotEmpty(text) ? text.charAt(0) : '\u0000';
      } else {
         return '\u0000';
      }
   }

   final void exportItem(StyledBox item) {
      this.context.setBusy(true);
      if (!needsFrameWrap(item)) {
         this.exportNode(item);
      }

      this.exportListNode(item);
      this.context.setBusy(false);
   }

   private static boolean startsGroup(StyledBox item) {
      StyledBox previous = Casts.cast(item.getPreviousBlock(), StyledBox.class);
      return item.isLastChild() || previous != null && isFloatingFrame(previous);
   }

   private static StyledBox findPreviousListItem(StyledBox item) {
      if (startsGroup(item)) {
         return null;
      } else {
         // The walk stops at the section boundary or at the first block that is not a paragraph.
         for (Node2 node = (item.isChildOfRoot() ? item.getStyleSource() : item).getPreviousBlock(); node != null && !(node instanceof DocumentContext3); node = Casts.cast(node.getPreviousBlock(), StyledBox.class)) {
            StyledBox candidate = Casts.cast(node, StyledBox.class);
            if (candidate != null && candidate.hasDefinedValue()) {
               return candidate;
            }
         }

         return null;
      }
   }

   private static boolean isRootAnchor(StyledBox item) {
      return item.hasRootParent() && item.getPreviousSkippingMarkers() == null;
   }

   private boolean needsBlockClose(StyledBox item) {
      int listId = item.getCounters().getListId();
      StyledBox previous = Casts.cast(item.getPreviousSkippingMarkers(), StyledBox.class);
      StyledBox previousListItem = findPreviousListItem(item);
      int previousListId = previousListItem == null ? -1 : previousListItem.getCounters().getListId();
      if (previous == null) {
         return true;
      } else {
         return !previous.hasDefinedValue() || previousListId != listId || item.getPreviousBlock() instanceof DocumentContext3 || isRootAnchor(item) || this.hasLayoutOverride(item, previous);
      }
   }

   private boolean needsBlockOpen(StyledBox item) {
      int listId = item.getCounters().getListId();
      int level = item.getCounters().getLevel();
      StyledBox previous = Casts.cast(item.getPreviousSkippingMarkers(), StyledBox.class);
      StyledBox previousListItem = findPreviousListItem(item);
      int previousListId = previousListItem == null ? -1 : previousListItem.getCounters().getListId();
      int limit = this.computeLevelLimit(item, previous, previousListItem);
      if (previous == null) {
         return false;
      } else {
         return previous.hasDefinedValue() && previousListId == listId && level >= limit && !isRootAnchor(item) && !this.hasLayoutOverride(item, previous);
      }
   }

   private boolean isFloatingAnchor(StyledBox item) {
      return (isFloatingFrame(item) || item.isSingleLine()) && this.context.getLayoutContext().getActiveFrame() != null;
   }

   final int exportNode(StyledBox item) {
      XmlWriter2 writer;
      if (this.context.isFrameMode()) {
         boolean paragraphLike = DocumentContext5.isParagraphLike(item);
         boolean newSegment = startsNewSegment(item, Casts.cast(item.getPreviousSkippingMarkers(), StyledBox.class));
         if (!this.skipsWrapping(item, item) || paragraphLike && isSpacerNode(item, item)) {
            writer = this.context.getWriter();
            this.context.getStyleName(item);
            writer.endInlineElement();
            if (this.needsListWrap(item)) {
               this.closeListItems(item);
            }

            if (newSegment) {
               this.context.getWriter().endInlineElement();
               this.context.getWriter().endInlineElement();
               if (this.findListAncestor(item) == item) {
                  writer = this.context.getWriter();
                  this.context.getStyleName(item);
                  writer.endInlineElement();
               } else if (isStandaloneBlock(item) && this.listParent != null) {
                  writer = this.context.getWriter();
                  this.context.getStyleName(this.listParent);
                  writer.endInlineElement();
               }
            }
         }
      }

      this.context.markLaidOut(item);
      this.context.setLayoutFlags(item, item.getHeader());
      return 0;
   }

   final int exportListNode(StyledBox item) {
      try {
         Node2 current = this.context.getCurrentNode();
         if (current != null && NodeUtils2.isInlineType(current.getNodeType())) {
            current = current.getNextSkippingMarkers();
         }

         if (!this.skipsWrapping(item, current) && !needsFrameWrap(item)) {
            OdfXmlWriter writer = this.context.getWriter();
            boolean pageBreak = this.matchesBulletChar(item, '\f');
            boolean columnBreak = this.matchesBulletChar(item, '\u000e');
            boolean standalone = this.isStandaloneMarked(pageBreak, columnBreak);
            boolean newSegment = startsNewSegment(item, Casts.cast(current, StyledBox.class));
            if (this.context.isPlainMode()) {
               if (newSegment) {
                  StyledBox ancestor = this.findListAncestor(item);
                  this.listParent = ancestor;
                  if (ancestor != null) {
                     this.writeParagraphProps(ancestor, standalone, pageBreak, columnBreak);
                  }

                  this.styleWriter.writeGraphicStyle(item);
               }

               if (this.isNewListBoundary(item)) {
                  this.writeParagraphProps(item, standalone, pageBreak, columnBreak);
               }
            } else if (this.context.isFrameMode()) {
               if (newSegment) {
                  this.writeFrame(item);
               }

               this.writeListItemContent(item, standalone, writer);
            }
         }

         return 0;
      } catch (Throwable e) {
         throw e;
      }
   }
}
