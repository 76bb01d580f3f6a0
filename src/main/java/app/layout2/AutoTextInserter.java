package app.layout2;

import app.core.Finishable;
import app.core.StringUtils3;

final class AutoTextInserter {
   private FieldBase document;
   private TextProvider request;

   private AutoTextInserter(FieldBase document, TextProvider request) {
      super();
      this.document = document;
      this.request = request;
   }

   /**
    * The document must also be a TextProvider, or the cast throws.
    */
   static Evaluator create(FieldBase document) {
      return (new AutoTextInserter(document, (TextProvider)document)).insertEntry();
   }

   /**
    * Skipped when the range holds a table. The nearest ancestor of type 8 is combined with itself,
    * and its document and style properties are copied to a new target on the start node.
    */
   private void applyFields(NodeRange range, Combiner combiner) {
      if (!range.hasTable()) {
         StyledBox source = (StyledBox) range.getStartPos().getFormatData().getAncestorOfType(8);
         if (source != null) {
            StyledBox combined = (StyledBox) combiner.combine(source, source, false, null);
            StyledBox target = this.document.getStartNode().getParentParagraph();
            target.setProps((DocumentProperties) combined.getProps().copyResolved());
            target.setStyleProps((RunSource) combined.getStyleProps().copyResolved());
         }

      }
   }

   /**
    * The building block of the document's glossary with the given name (AutoText names compare
    * case-insensitively) that has content; null when there is no glossary or no such entry.
    */
   private HeaderFooter findEntry(String name) {
      NodeList2 glossary = this.document.getStartNode().requireMainDocument().getExporter();
      if (glossary == null) {
         return null;
      }
      for (HeaderFooter block : glossary) {
         if (name.equalsIgnoreCase(block.getName()) && block.getFirstChild() != null) {
            return block;
         }
      }
      return null;
   }

   /**
    * An empty name yields an error-text command, and an unknown entry yields null. Otherwise the
    * entry is laid out into the field's paragraph under the owner's lock.
    */
   private Evaluator insertEntry() {
      if (!StringUtils3.isNotEmpty(this.request.getName())) {
         return new TextUpdateCommand(this.document, "Error! No AutoText entry specified.");
      } else {
         HeaderFooter entry = this.findEntry(this.request.getName());
         if (entry == null) {
            return null;
         } else {
            Finishable lock = this.document.getOwner2().getHandle();

            try {
               // The entry's content: from the first node of its first section's body to the last
               // node of its last section's body.
               NodeRange range = new NodeRange(entry.getFirstChild().getBody().getFirstChild(),
                     entry.getLastChild().getBody().getLastChild());
               ChainedLayouter layouter = new ChainedLayouter(entry.getDocument(), this.document.getStartNode().requireMainDocument(), 0);
               FieldResultBuilder.execute(range, this.document.getParagraph(), layouter, null, 5);
               this.applyFields(range, layouter);
            } finally {
               // Released in finally, so a failing layout still frees the lock.
               lock.finish();
            }

            return new ChartRenderTask(this.document);
         }
      }
   }
}
