/*
 * A hidden run that belongs to a group of runs sharing one ValueMarkers, which names the group's
 * master, start and end runs. The navigation methods read those roles from the shared markers, and
 * getExtraSpacing reports this run's position among them. getParentSpanCopy builds a deep copy
 * only after markCloneable(true) has been called.
 */
package app.layout2;

class SpanComment extends TypedRun {
   private ValueMarkers spanNode;
   private int index;
   private boolean resolved;
   private boolean cloneable;
   private AbstractStory parentList;

   SpanComment() {
      super(0);
   }

   final String getAuthorName() {
      return this.spanNode.getOwner().getAuthor();
   }

   final int getIndex() {
      return this.index;
   }

   final void setResolved(boolean value) {
      this.resolved = value;
   }

   @Override
   final Span getParentSpanCopy() {
      if(!this.cloneable) {
         throw new IllegalStateException("Deep clone of SpanComment is not allowed.");
      } else {
         // copyLayoutTo runs first. After the fields are set, the copy is passed to replaceWith on
         // this run's style sheet, which getStyleSheet may resolve lazily at that point.
         SpanComment copy = new SpanComment();
         this.copyLayoutTo(copy);
         // The copy gets a new ValueMarkers bound to it, rather than sharing this one. The
         // resolved flag is not copied and starts false.
         copy.spanNode = new ValueMarkers();
         copy.spanNode.bindMarker(copy, 1);
         copy.cloneable = this.cloneable;
         copy.index = this.index;
         ((ItemContainer)this.getStyleSheet()).replaceWith(copy);
         return copy;
      }
   }

   final void markCloneable(boolean value) {
      this.cloneable = value;
   }

   final boolean isResolved() {
      return this.resolved;
   }

   final boolean isCloneable() {
      return this.cloneable;
   }

   final ValueMarkers getSpanNode() {
      return this.spanNode;
   }

   final boolean isRoot() {
      return this == this.spanNode.getMaster();
   }

   final SpanComment getRoot2() {
      return this.spanNode.getMaster();
   }

   final SpanComment getParentSpan2() {
      return this.spanNode.getStart();
   }

   final SpanComment getNextSpan() {
      return this.spanNode.getEnd();
   }

   final void setSpanNode(ValueMarkers node) {
      this.spanNode = node;
   }

   final void setIndex3(int value) {
      this.index = value;
   }

   @Override
   final boolean isHidden() {
      return true;
   }

   @Override
   final int getExtraSpacing() {
      // The position of this run within its ValueMarkers group.
      return this.spanNode.indexOf(this);
   }

   @Override
   final void applyStyle(AbstractStory story) {
      this.parentList = story;
   }

   @Override
   final AbstractStory getStyleSheet() {
      // Without an applied story, the story is taken from the master run's session and cached.
      // With no session and no applied story, null is returned.
      if(this.parentList == null && this.getSession() != null) {
         if(!this.getSession().getDocumentState().isReadOnly() && !this.getSession().getDocumentState().isProtected() && this.getSession().getDocumentState().getProtectionType() != 5 && this.getSession().getDocumentState().getProtectionType() != 3) {
            this.getSession().getDocumentState();
         }

         this.parentList = this.spanNode.getMaster().getSession().getStory();
      }

      return this.parentList;
   }

   @Override
   final int getLineCount() {
      return 4;
   }
}
