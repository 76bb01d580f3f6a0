/*
 * Element handler that accepts no child names. Its static helpers build a content layout from the
 * given base and pass it to the OMML math parser or the math-paragraph parser.
 */
package app.layout2;

final class NoOpFieldHandler extends ElementHandler2 {
   NoOpFieldHandler(ScoreLayoutBase base, NodeVisitor3 visitor, WordMlHandler handler) {
      super(base, visitor, handler);
   }

   static void flushBlockBreaks(ScoreLayoutBase base) {
      OmmlMathParser.parseOMath(RenderServices.newContentLayout(base));
   }

   static void flushLineBreaks(ScoreLayoutBase base) {
      OmmlMathParser.parseOMathPara(RenderServices.newContentLayout(base));
   }

   @Override
   protected final boolean isKnownChild(String name, CountedSource source) {
      return false;
   }
}
