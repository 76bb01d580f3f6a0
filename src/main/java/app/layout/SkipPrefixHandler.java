/*
 * Strips the first two characters of the first token, has the parent drawer render, then makes the
 * drawer's line handler its current handler and returns 1.
 */
package app.layout;

class SkipPrefixHandler extends TokenHandler
{
  public SkipPrefixHandler(ChartDrawer parent)
  {
    finder = parent;
  }

  @Override
  public int handle(String[] str) {
    str[0] = str[0].substring(2);
    finder.render();
    finder.currentHandler = finder.lineHandler;
    return 1;
  }
}
