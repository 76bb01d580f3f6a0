/*
 * Handles a prefixed token: drops the token's first character, commits pending text and finishes
 * the current item, commits an empty text when nothing follows the prefix, then switches the
 * drawer to its line handler and reports one token consumed. tokens[0] must hold at least one
 * character or substring(1) throws.
 */
package app.layout;

class PrefixTokenHandler extends TokenHandler {
   public PrefixTokenHandler(ChartDrawer finder) {
      this.finder = finder;
   }

   @Override
   public int handle(String[] tokens) {
      tokens[0] = tokens[0].substring(1);
      this.finder.commitText();
      this.finder.finish();
      if (tokens[0].length() < 1) {
         ChartDrawer finder = this.finder;
         finder.pending = "";
         finder.commitText();
      }

      ChartDrawer target = this.finder;
      target.currentHandler = target.lineHandler;
      return 1;
   }
}
