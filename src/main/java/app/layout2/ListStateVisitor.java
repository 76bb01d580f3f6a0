/*
 * Walks (before, child) node pairs and gathers header/footer state for each section. A type-2 pair
 * starts a section: it resets the per-section fields, takes the owner document from the first such
 * pair, and reads the title-page and odd/even flags. Types 3 and 4 open and close collection into
 * a HeaderFooterBuilder. While collecting, type 8 records the child's non-zero 1120 ids and type
 * 21 keeps the first text run. Type 8 also sets hasMatchingId once any element's 1120 list rank is
 * among the attachments' ranks. The accessors derive first child, last child and a wrapper lazily
 * from the current builder.
 */
package app.layout2;

import app.core.UniqueSet;

final class ListStateVisitor implements PairVisitor {
   private DocumentNode2 owner;
   private boolean oddEvenPages;
   private boolean titlePage;
   private boolean hasMatchingId;
   private boolean collecting;
   /**
    * Built once from the owner's attachments; null until first needed.
    */
   private UniqueSet<Integer> matchedIds;
   /**
    * Distinct non-zero 1120 ids of children seen while collecting; cleared at each type-2 pair.
    */
   private UniqueSet<Integer> seenIds = new UniqueSet();
   private TextRun2 sectionTitle;
   private Node2 firstChild;
   private Node2 lastChild;
   private HeaderFooterBuilder currentNode;
   private NodeCollection wrappedNode;

   /**
    * For each attachment that has property 1120, looks up the list by that id and adds its rank.
    * Unknown ids and repeated ranks are skipped. The result is cached and never rebuilt.
    */
   private UniqueSet<Integer> getMatchingIds() {
      if (this.matchedIds == null) {
         this.matchedIds = new UniqueSet();
         for (ElementNode node : this.owner.getAttachments()) {
            Object property = node.getProps().get(1120);
            if (property != null) {
               Element list = this.owner.getNodeMap().findListById((Integer) property);
               if (list != null && !this.matchedIds.contains(list.getRank())) {
                  this.matchedIds.add(list.getRank());
               }
            }
         }
      }
      return this.matchedIds;
   }

   private void reset() {
      this.collecting = false;
      this.currentNode = null;
      this.firstChild = null;
      this.lastChild = null;
      this.wrappedNode = null;
      this.seenIds.clear();
   }

   @Override
   public final void visitPair(Node2 before, Node2 child) {
      switch(child.getNodeType()) {
      case 2:
         // The owner comes only from the first type-2 pair; later sections keep it.
         if (this.owner == null) {
            this.owner = ((FieldResult) before).getDocument();
         }
         // Clearing the builder and cached children makes the accessors re-derive them for the new
         // section. hasMatchingId and sectionTitle are not cleared, so they carry across sections.
         this.reset();
         FieldResult block = (FieldResult) before;
         this.titlePage = block.getSettings().isBordered();
         this.oddEvenPages = block.getDocument().getRangeSet().isEvenAndOddHeaders();
         break;
      case 3:
         this.currentNode = (HeaderFooterBuilder) child;
         this.collecting = true;
         break;
      case 4:
         this.collecting = false;
         break;
      case 8:
         StyledBox element = (StyledBox) before;
         // Once this is true, the list lookup is skipped for the rest of the traversal.
         if (!this.hasMatchingId) {
            Object elementIdProperty = element.getProps().get(1120);
            if (elementIdProperty != null) {
               Element owningList = this.owner.getNodeMap().findListById((Integer) elementIdProperty);
               if (owningList != null && this.getMatchingIds().contains(owningList.getRank())) {
                  this.hasMatchingId = true;
               }
            }
         }
         if (this.collecting) {
            // The id is read from the child, while the match check above reads the before node. A
            // value of 0 means no id and is not recorded.
            int elementId = (Integer) ((StyledBox) child).getProps().getOrDefault(1120);
            if (elementId != 0) {
               this.seenIds.add(elementId);
            }
         }
         break;
      case 21:
         // Only the first text run found while collecting is kept.
         if (this.sectionTitle == null && this.collecting) {
            this.sectionTitle = (TextRun2) child;
         }
      }

   }

   final boolean hasMatched() {
      return this.hasMatchingId;
   }

   final boolean isOdd() {
      return this.oddEvenPages;
   }

   final TextRun2 getTitle() {
      return this.sectionTitle;
   }

   final boolean isTitlePage() {
      return this.titlePage;
   }

   /**
    * Lazily wraps the current builder with arguments 8 and true; returns null while there is no
    * builder.
    */
   final NodeCollection getWrapper() {
      if (this.wrappedNode == null && this.currentNode != null) {
         this.wrappedNode = new NodeCollection(this.currentNode, 8, true);
      }

      return this.wrappedNode;
   }

   final boolean hasSingleMatch() {
      // Because seenIds holds each id once, this means exactly one distinct id was collected.
      return this.seenIds.getCount() == 1;
   }

   final boolean hasAnyMatch() {
      return this.seenIds.getCount() > 0;
   }

   final boolean hasSectionBreakBefore() {
      return this.getFirstChild() != null && this.getFirstChild().getNodeType() == 28;
   }

   /**
    * This checks the last child, not the first, for node type 28.
    */
   final boolean hasFirstChildSection() {
      return this.getLastChild() != null && this.getLastChild().getNodeType() == 28;
   }

   final boolean hasLastChildSection() {
      return this.getLastChild() != null && this.getLastChild().getNodeType() == 5;
   }

   /**
    * The value is cached once found. While there is no builder it stays null and is looked up
    * again on the next call.
    */
   final Node2 getFirstChild() {
      if (this.firstChild == null) {
         ContentNode4 fn = this.currentNode;
         if (fn != null) {
            this.firstChild = fn.getFirstChild();
         }
      }

      return this.firstChild;
   }

   final Node2 getLastChild() {
      if (this.lastChild == null) {
         ContentNode4 fn = this.currentNode;
         if (fn != null) {
            this.lastChild = fn.getLastChild();
         }
      }

      return this.lastChild;
   }
}
