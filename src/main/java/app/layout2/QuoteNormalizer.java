/*
 * Builds a block of content inside a table opened through the shared context, then makes sure the
 * text is wrapped in double quotes. initialize must run before fixSmartQuotes, because it stores
 * the group node that every later range starts from. fixSmartQuotes adds a space and the
 * subclass's content, then marks each LayoutNode9 child. It runs a NodeFormatter over the range
 * only when none of them was marked before. Finally it inserts any missing opening or closing
 * quote as a TextRun2 that copies the resolved formatting of a neighbouring LayoutNode9.
 */
package app.layout2;

import app.core.Casts;
import app.core.SequenceConstants;
import app.core.StringUtils2;
import app.core.StringUtils3;

abstract class QuoteNormalizer extends TextRunBuilder2 {
   /**
    * Sets FlagsAt130 to BoolExpr.TRUE on the child of every LayoutNode9 from the group node to the
    * last node, and returns true only if none already had it. Other node types are skipped.
    */
   private boolean disableTracking() {
      boolean allUntracked = true;

      for(Node2 node : new NodeRange(this.document2, this.getContext().getLastNode())) {
         LayoutNode9 hardTab = Casts.cast(node, LayoutNode9.class);
         if (hardTab != null) {
            if (hardTab.getChild().getFlagsAt130() == BoolExpr.TRUE) {
               allUntracked = false;
            }

            hardTab.getChild().setFlagsAt130(BoolExpr.TRUE);
         }
      }

      return allUntracked;
   }

   protected final void fixSmartQuotes() {
      // The range begins two siblings after the group node, and its end is read before the space
      // and the prepared content are added.
      NodeRange range = new NodeRange(this.document2.getNextSibling().getNextSibling(), this.getContext().getLastNode());
      this.getContext().addText(" ");
      this.prepareContent();
      boolean untracked = this.disableTracking();
      this.getContext().defaultPrimary();
      if (untracked) {
         FieldResultBuilder.executeWithContext(range, this.document2, new NodeFormatter(range, true));
      }

      String text = TextExtractor2.extractDefault(range);
      boolean startsWithQuote = text.startsWith("\"");
      // A closing quote counts only if it is not escaped. The text "abc\" starts with a quote but
      // ends with \", so only a closing quote run is inserted.
      boolean endsWithQuote = StringUtils2.endsWithMode(text, "\"", SequenceConstants.FIVE) && !StringUtils2.endsWithMode(text, "\\\"", SequenceConstants.FIVE);
      if (!startsWithQuote || !endsWithQuote) {
         // Empty text gets no quotes at all.
         if (StringUtils3.isNotEmpty(text)) {
            Node2 next = range.getEndPos().getNode().getPreviousSibling();

            Node2 trailing;
            // Finds the first LayoutNode9 from the range start, stepping with getPreviousNode
            // bounded by the node before the range end; the opening quote copies its formatting.
            for(trailing = range.getStartPos().getNode(); trailing != null && !(trailing instanceof LayoutNode9); trailing = trailing.getPreviousNode(next)) {
            }

            if (!startsWithQuote) {
               TextRun2 firstSpan = new TextRun2(this.getDocument(), "\"", (RunSource)((LayoutNode9)trailing).getChild().copyResolved());
               trailing.getParentNode().insertBefore(firstSpan, trailing);
            }

            if (!endsWithQuote) {
               // Last node of the run of text nodes that starts at the first one
               Node2 nextTrailing = trailing;

               Node2 previous;
               for(; trailing != null && (trailing instanceof LayoutNode9 || trailing instanceof XmlElement); trailing = previous) {
                  previous = trailing.getPreviousNode(next);
                  if (trailing instanceof LayoutNode9) {
                     nextTrailing = trailing;
                  }
               }

               TextRun2 lastSpan = new TextRun2(this.getDocument(), "\"", (RunSource)((LayoutNode9)nextTrailing).getChild().copyResolved());
               nextTrailing.getParentNode().insertAfter(lastSpan, nextTrailing);
            }

         }
      }
   }

   protected abstract void prepareContent();

   protected abstract String getPrefixText();

   protected final void initialize() {
      this.document2 = this.getContext().beginTable();
      this.getContext().addText(this.getPrefixText());
   }

   protected QuoteNormalizer(DocumentModel newHyperlink) {
      super(newHyperlink);
   }

   private GroupNode2 document2;
}
