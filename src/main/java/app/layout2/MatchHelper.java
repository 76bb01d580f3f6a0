package app.layout2;

final class MatchHelper implements ParserProvider {
   /**
    * The private constructor makes this the only instance created in this class.
    */
   static MatchHelper INSTANCE = new MatchHelper();

   private MatchHelper() {
   }

   @Override
   public final NodeVisitor5 getParserSource() {
      return ResourceKinds.INSTANCE;
   }

   /**
    * The default formatting of a HYPERLINK field's result (Flags.isFlagged): each text run in the
    * range takes the built-in Hyperlink character style (style identifier 85).
    */
   private static final class ResourceKinds implements NodeVisitor5 {
      static final ResourceKinds INSTANCE = new ResourceKinds();

      private static final int HYPERLINK_STYLE = 85;

      private ResourceKinds() {
      }

      @Override
      public final void visit(NodeRange range) {
         for (Node2 node : range) {
            if (node.getNodeType() == 21) {
               TextRun2 run = (TextRun2) node;
               run.getRunProps().setStyleId(run.getDocument().getStyleCollection()
                     .findStyleByIdentifier(HYPERLINK_STYLE, true).getStyleId());
            }
         }
      }
   }
}
