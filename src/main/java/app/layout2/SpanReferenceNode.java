package app.layout2;

import app.core.StringUtils2;

class SpanReferenceNode extends TypedRun implements Labeled {
   private String spanRefName;
   private Node2 source;
   private int refKind;

   SpanReferenceNode(Node2 source) {
      super(9217);
      this.source = source;
      Node2 container = source.getAncestorOfClass(StatefulNode2.class);
      if (container != null) {
         switch(container.getNodeType()) {
            case 19:
               this.refKind = 4;
               break;
            case 20:
               this.refKind = ((Footnote)container).getFootnoteType() == 0 ? 2 : 3;
         }
      }
   }

   @Override
   final int getFontAlign() {
      return 1024;
   }

   @Override
   final int getChildCount() {
      return 1;
   }

   @Override
   final String getText() {
      // Laid out in a note story (its renderer an AbstractSiblingLookup), the reference shows the
      // text of the story's content root, the note's own reference mark.
      if ((this.refKind == 2 || this.refKind == 3) && this.getParentHandler() instanceof AbstractSiblingLookup) {
         BalancedTreeBase content = (BalancedTreeBase)this.getSession().getStory();
         Span root = content.getContentRoot();
         return root.getText();
      } else {
         this.source.getText();
         String sourceText = this.source.getText();
         switch(sourceText.charAt(0)) {
            case '\u0002':
               return "1";
            case '\u0005':
               return " ";
            default:
               throw new IllegalStateException("Unexpected reference char.");
         }
      }
   }

   @Override
   final Span getParentSpanCopy() {
      SpanReferenceNode copy = new SpanReferenceNode(this.source);
      this.copyLayoutTo(copy);
      return copy;
   }

   @Override
   public final String getLabel() {
      return null;
   }

   @Override
   public final String getValue() {
      return null;
   }

   @Override
   public final String getType() {
      if (this.getLayoutContext() != null && this.getParentHandler() instanceof AbstractSiblingLookup && this.spanRefName == null) {
         this.spanRefName = StringUtils2.format("#_AsposeWordsSpanRef{0}", this.hashCode());
      }

      return this.spanRefName;
   }

   @Override
   final int getLineCount() {
      return this.refKind;
   }
}
