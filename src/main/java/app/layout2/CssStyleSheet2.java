/*
 * Builds a list of CSS declarations. Each setter wraps its arguments in a typed CSS value, pairs
 * it with a property name in a NamedItem and adds it to the one PropertyMap2 the sheet holds.
 * Declarations can be read back by name, iterated, counted, merged in from another sheet, and
 * turned into a ComputedStyle by build. Border shorthands first go through a registered function
 * that builds a style from a value list.
 */
package app.layout2;

import app.core.Color2;
import app.core.MathUtil;
import app.core.StringUtils3;
import java.util.Iterator;

final class CssStyleSheet2
  implements Iterable<Declaration>
{
  private PropertyMap2 rules = new PropertyMap2();

  /**
   * The value list starts with left and adds center and right only when they are not null, so
   * setBorderBottom and setBorderRight give a two-value list and setBorder up to three. The
   * function's resulting style goes to replaceAll on the map instead of being added as one entry.
   */
  private void addBorderRule(AbstractNamed function, CssValue left, CssValue center, CssValue right)
  {
    CssValueList links = new CssValueList(new CssValue[] { left });
    if (center != null)
    {
      links.add(center);
    }
    if (right != null)
    {
      links.add(right);
    }
    ComputedStyle styleSheet = function.build(links, false, false);
    rules.replaceAll(styleSheet);
  }

  final void addKeywordProperty(String key, String value)
  {
    StringUtils3.isValid(value);
    // The keyword, named and text variants differ only in the type that wraps the string: UrlValue
    // here, QuotedText in addNamedProperty and StringValue in addTextProperty.
    rules.addEntry(new NamedItem(key, new UrlValue(value), (byte) 0));
  }

  final void addNamedProperty(String key, String value)
  {
    StringUtils3.isValid(value);
    rules.addEntry(new NamedItem(key, new QuotedText(value), (byte) 0));
  }

  final void addTextProperty(String key, String value)
  {
    StringUtils3.isValid(value);
    rules.addEntry(new NamedItem(key, new StringValue(value), (byte) 0));
  }

  final void setSize(double width, double height)
  {
    // Unit code 4 is the same one that setPadding and setMargin use for their lengths.
    LengthValue widthLink = new LengthValue(width, 4);
    PageSetup link;
    // Equal sides give a single-value size and unequal ones a width-then-height pair, so
    // setSize(100, 100) yields one length and setSize(100, 150) yields two.
    if (MathUtil.areEqual(width, height))
    {
      link = PageSetup.fromSize(widthLink);
    }
    else
    {
      link = PageSetup.fromSizes(widthLink, new LengthValue(height, 4));
    }
    rules.addEntry(new NamedItem("size", link));
  }

  final void setSelector(String selector)
  {
    rules.add(selector);
  }

  final void addProperty(String key, String value)
  {
    // Same as addNamedProperty, so the value is stored as quoted text.
    addNamedProperty(key, value);
  }

  final void setFontFamily(String... values)
  {
    // With no names, no font-family declaration is added at all, not even an empty one.
    if (values.length == 0)
    {
      return;
    }
    CssValueList links = new CssValueList();
    for (String next : values)
    {
      CssValue link = CssValue.parseKeyword(next);
      links.add(link);
    }
    rules.addEntry(new NamedItem("font-family", new FontValue(links)));
  }

  final void setBackground(CssValue color)
  {
    rules.addEntry(new NamedItem("background", new ValueList(color)));
  }

  final ValueList getRule(String key)
  {
    Declaration p = rules.get(key);
    if (p == null)
    {
      // A name with no declaration yields null, not an empty list.
      return null;
    }
    return p.getValue();
  }

  final void setTextDecoration(String textDecoration)
  {
    // The declaration is added only when StringUtils3.isValid accepts the string.
    if (StringUtils3.isValid(textDecoration))
    {
      rules.addEntry(new NamedItem("text-decoration", new ElementStyle(new StringValue(textDecoration))));
    }
  }

  final void setPadding(double top, double right, double bottom, double left)
  {
    rules.addEntry(new NamedItem("padding-top", new LengthValue(top, 4), (byte) 0));
    rules.addEntry(new NamedItem("padding-right", new LengthValue(right, 4), (byte) 0));
    rules.addEntry(new NamedItem("padding-bottom", new LengthValue(bottom, 4), (byte) 0));
    rules.addEntry(new NamedItem("padding-left", new LengthValue(left, 4), (byte) 0));
  }

  final int getCount()
  {
    return rules.getCount();
  }

  final void setMargin(double top, double right, double bottom, double left)
  {
    setMargins(new LengthValue(top, 4), new LengthValue(right, 4), new LengthValue(bottom, 4), new LengthValue(left, 4));
  }

  final void setProperty(String key, double value)
  {
    rules.addEntry(new NamedItem(key, new CssPercentValue(value), (byte) 0));
  }

  @Override
  public final Iterator<Declaration> iterator()
  {
    return rules.iterator();
  }

  final void addRule(Declaration rule)
  {
    rules.addEntry(rule);
  }

  final void setScalar(String key, double value)
  {
    rules.addEntry(new NamedItem(key, new CssLengthValue(value), (byte) 0));
  }

  final void setFont(CssValue fontFamily, CssValue fontSize)
  {
    rules.addEntry(new NamedItem("font", new ShorthandValue(fontFamily, fontSize)));
  }

  final void mergeFrom(CssStyleSheet2 other)
  {
    if (other == null)
    {
      // A null sheet leaves this one unchanged; otherwise the other sheet's map is passed to
      // replaceAll.
      return;
    }
    rules.replaceAll(other.rules);
  }

  final void setBackgroundList(CssValueList values)
  {
    CssValueList list = new CssValueList();
    for (CssValue next : values)
    {
      // Commas go only between values, so a, b, c becomes a , b , c with two CommaTokens. An empty
      // input still adds an empty background declaration.
      if (list.getCount() > 0)
      {
        list.add(new CommaToken());
      }
      list.add(next);
    }
    rules.addEntry(new NamedItem("background", new ValueList(list)));
  }

  final void setBorderBottom(CssValue color, CssValue lineStyle)
  {
    AbstractNamed borderFunction = FunctionRegistry.getFunction("border-bottom");
    addBorderRule(borderFunction, color, lineStyle, null);
  }

  final void setBorder(CssValue color, CssValue lineStyle, CssValue lineWidth)
  {
    AbstractNamed borderFunction = FunctionRegistry.getFunction("border");
    addBorderRule(borderFunction, color, lineStyle, lineWidth);
  }

  final void setTextDecorations(CssValueList values)
  {
    rules.addEntry(new NamedItem("text-decoration", new ElementStyle(values)));
  }

  final void setBorderRight(CssValue color, CssValue lineStyle)
  {
    AbstractNamed borderFunction = FunctionRegistry.getFunction("border-right");
    addBorderRule(borderFunction, color, lineStyle, null);
  }

  final void setCustomProperty(String key, Color2 color)
  {
    rules.addEntry(new NamedItem(key, new ColorValue(color), (byte) 0));
  }

  final void setListProperty(String key, CssValueList value)
  {
    value.getCount();
    rules.addEntry(new NamedItem(key, new ValueList(value)));
  }

  final void setMargins(CssValue top, CssValue right, CssValue bottom, CssValue left)
  {
    // The four sides become separate margin-top, -right, -bottom and -left declarations, as
    // setPadding does for padding, not a single shorthand.
    rules.addEntry(new NamedItem("margin-top", top, (byte) 0));
    rules.addEntry(new NamedItem("margin-right", right, (byte) 0));
    rules.addEntry(new NamedItem("margin-bottom", bottom, (byte) 0));
    rules.addEntry(new NamedItem("margin-left", left, (byte) 0));
  }

  final void setNumeric(String key, double value, int unit)
  {
    rules.addEntry(new NamedItem(key, new LengthValue(value, unit), (byte) 0));
  }

  final void setValue(String key, ValueList value)
  {
    rules.addEntry(new NamedItem(key, value));
  }

  final void setFunctionValue(String key, String name, CssValueList parameters)
  {
    StringUtils3.isValid(name);
    parameters.getCount();
    rules.addEntry(new NamedItem(key, new NamedFunction(name, parameters), (byte) 0));
  }

  final ComputedStyle build()
  {
    return rules.snapshot();
  }
}
