/*
 * Line-break iterator that tracks run properties during a scan. currentToken follows break
 * characters and box boundaries, and at each text start it moves into savedToken. When that leaves
 * savedToken empty, savedToken takes the first non-break character's run properties instead.
 */
package app.layout2;

final class TokenScanner2 extends LineBreakIterator {
   private RunSource savedToken;
   private RunSource currentToken;
   private boolean pending;

   TokenScanner2(Iterable<Node2> content, StyledBox box) {
      super(content, box);
   }

   final RunSource getSavedToken() {
      return this.savedToken;
   }

   final void clearPending() {
      this.pending = false;
   }

   @Override
   final boolean isDone() {
      return this.pending;
   }

   @Override
   final boolean nextBreak() {
      // While pending, nextBreak reports a break without advancing and drops the saved token.
      // isDone stays true until clearPending is called.
      if (this.pending) {
         this.savedToken = null;
         return true;
      }

      return super.nextBreak();
   }

   @Override
   protected final void onTextStart() {
      this.savedToken = this.currentToken;
      this.currentToken = null;
   }

   @Override
   protected final void onBreakChar(char ch) {
      this.currentToken = this.getCurrentText().getRunProps();
   }

   @Override
   protected final void onNonBreakChar(char ch) {
      if (this.savedToken == null) {
         this.savedToken = this.getCurrentText().getRunProps();
      }

   }

   @Override
   protected final void onAdvance() {
      if (this.isBoxEnd() || this.isBoxStart()) {
         this.currentToken = this.getCurrentMarker() != null ? this.getCurrentMarker().getStyleProps() : null;
      }

   }

   final void markPending() {
      this.pending = true;
   }
}
