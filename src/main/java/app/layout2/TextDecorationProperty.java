/*
 * Parses the CSS text-decoration property into an ElementStyle.
 */
package app.layout2;


final class TextDecorationProperty extends Extension {
   TextDecorationProperty()
   {
      // Registers the property name with ElementStyle.DEFAULT as its default.
      super("text-decoration", false,
         ElementStyle.DEFAULT);
   }

  private static boolean isDecorationProperty(CssValue key)
  {
    return key.matchesAny(CssValue.UNDERLINE,
      CssValue.OVERLINE, CssValue.LINE_THROUGH,
      CssValue.BLINK);
  }

  @Override
  protected final ValueList parseValue(CssValueList items, boolean important)
  {
    ValueList d;
    // A lone NONE maps to the default style; "underline blink" gives a new ElementStyle, while
    // "underline bold" or an empty list give null.
    if (items.getCount() == 1 && items.get(0).isEqualTo(
      CssValue.NONE))
      d = ElementStyle.DEFAULT;
    else
    {
      d = null;
      if (items.getCount() > 0)
      {
        boolean result = true;
        for (CssValue key : items)
        {
          if (!isDecorationProperty(key))
          {
            result = false;
            break;
          }
        }
        if (result)
          d = new ElementStyle(items);
      }
    }
    return d;
  }

  @Override
  final Declaration match(CssValueList items, int style, boolean setViewNode,
                                          boolean hasMouse, Cursor2 unresolvedParts)
  {
    // Always reports zero unresolved parts and no declaration.
    unresolvedParts.setValue(0);
    return null;
  }
}
