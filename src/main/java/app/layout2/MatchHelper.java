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
}
