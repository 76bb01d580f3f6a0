/*
 * Turns presentational attributes on an element into CSS property entries. frameborder controls
 * borders, align controls float or vertical-align, and hspace and vspace set margins; height and
 * width go through shared helpers. Values are upper-cased in ASCII before matching, so "no" and
 * "NO" act alike.
 */
package app.layout2;

import app.core.StringIndexMap2;
import app.core.StringUtils2;

final class ImageHandler extends ElementStyleBase
{
  /**
   * The position of each keyword is its case number in applyElementStyle, so reordering this list
   * changes the mapping.
   */
  private final static StringIndexMap2 alignKeywords2 = new StringIndexMap2("LEFT", "RIGHT", "TOP", "BASELINE", "TEXTTOP", "CENTER", "MIDDLE", "ABSMIDDLE", "ABSCENTER", "BOTTOM");

  @Override
  protected final void applyElementStyle(final ViewState element, final PropertyMap2 properties)
  {
    // A missing frameborder defaults to "", which matches neither test, so borders are left alone.
    final String upperAscii = StringUtils2.toUpperAscii(element.getAttributeOrDefault("frameborder", ""));
    if ("0".equals(upperAscii) || "NO".equals(upperAscii))
    {
      properties.addEntry(new NamedItem("border-top-style", CssValue.NONE, (byte)0));
      properties.addEntry(new NamedItem("border-right-style", CssValue.NONE, (byte)0));
      properties.addEntry(new NamedItem("border-bottom-style", CssValue.NONE, (byte)0));
      properties.addEntry(new NamedItem("border-left-style", CssValue.NONE, (byte)0));
    }
    NamedItem item;
    // LEFT and RIGHT become floats, and the remaining keywords set vertical-align. For example,
    // align="absmiddle" upper-cases to ABSMIDDLE and gives index 7.
    switch (ImageHandler.alignKeywords2.indexOf(StringUtils2.toUpperAscii(element.getAttributeOrDefault("align", ""))))
    {
      case 0:
      {
        item = new NamedItem("float", CssValue.LEFT, (byte)0);
        properties.addEntry(item);
        break;
      }
      case 1:
      {
        item = new NamedItem("float", CssValue.RIGHT, (byte)0);
        properties.addEntry(item);
        break;
      }
      case 2:
      {
        item = new NamedItem("vertical-align", CssValue.TOP, (byte)0);
        properties.addEntry(item);
        break;
      }
      case 3:
      {
        item = new NamedItem("vertical-align", CssValue.BASELINE, (byte)0);
        properties.addEntry(item);
        break;
      }
      case 4:
      {
        item = new NamedItem("vertical-align", CssValue.TEXT_TOP, (byte)0);
        properties.addEntry(item);
        break;
      }
      // CENTER, MIDDLE, ABSMIDDLE and ABSCENTER all map to vertical-align middle.
      case 5:
      case 6:
      case 7:
      case 8:
      {
        item = new NamedItem("vertical-align", CssValue.MIDDLE, (byte)0);
        properties.addEntry(item);
        break;
      }
      case 9:
      {
        item = new NamedItem("vertical-align", CssValue.BOTTOM, (byte)0);
        properties.addEntry(item);
        break;
      }
    }
    ElementStyleBase.applyHeight(element, properties);
    ElementStyleBase.applyWidth(element, properties);
    // One hspace number sets equal left and right margins. Nothing is added when parseNumber
    // yields null.
    final CssValue number = CssValue.parseNumber(element.getAttribute("hspace"));
    if (number != null)
    {
      properties.addEntry(new NamedItem("margin-left", number, (byte)0));
      properties.addEntry(new NamedItem("margin-right", number, (byte)0));
    }
    // vspace works the same way for the top and bottom margins.
    final CssValue number2 = CssValue.parseNumber(element.getAttribute("vspace"));
    if (number2 != null)
    {
      properties.addEntry(new NamedItem("margin-top", number2, (byte)0));
      properties.addEntry(new NamedItem("margin-bottom", number2, (byte)0));
    }
  }
}
