/*
 * Holds a list level and builds the style for it.
 */
package app.layout2;

final class ListLevelStyle extends CopyableNode
{
    private int level;

    final void setLevel(int level)
    {
        this.level = level;
    }

    final ChartProperties obtainStyle(ListContext s)
    {
        ChartProperties result;
        // Level 0, or a context without a theme, gives a fresh default style. Otherwise the
        // theme's row style at level minus one is used with this node's owner as fill; for
        // example, level 3 reads row style 2.
        if (level == 0 || s.getTheme() == null)
            result = new ChartProperties();
        else
        {
            result = s.getTheme().getRowStyle(level - 1);
            result.setFill(getOwner());
        }
        return result;
    }

    final int getLevel()
    {
        return level;
    }
}
