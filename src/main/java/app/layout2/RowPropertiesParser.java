/*
 * Parses a table-row property element into a ParseContext. parseRowElement walks the element's
 * children and stores each recognized one, either with a dedicated setter or under a numeric
 * property key. trHeight children go to parseRowProperties, which reads the h-rule and val
 * attributes. One name table serves both: indices 0 to 11 are child tags, and 12 and 13 are
 * attributes.
 */
package app.layout2;

import app.core.StringIndexMap2;
import app.core.StringUtils2;

final class RowPropertiesParser
{
  /**
   * The switch cases below depend on these indices, so the order of names must not change.
   */
  private final static StringIndexMap2 ATTRIBUTE_NAMES;

  static
  {
    ATTRIBUTE_NAMES = new StringIndexMap2("cnfStyle", "divId", "wBefore", "wAfter", "gridBefore", "gridAfter", "cantSplit", "trHeight", "tblHeader", "tblCellSpacing", "jc", "annotation", "h-rule", "val");
  }

  private static void parseRowProperties(final ParseContext parseContext, final ElementReader elementReader)
  {
    // n records that val was seen and i that h-rule was seen, so a rule can be supplied after all
    // attributes are read.
    int n = 0;
    int i = 0;
    while (elementReader.moveToNextAttribute())
    {
      switch (ATTRIBUTE_NAMES.indexOf(elementReader.getLocalName()))
      {
        case 12:
        {
          parseContext.setHeightRule(AlignmentMapper.parseJustification(elementReader.getValue()));
          i = 1;
          continue;
        }
        case 13:
        {
          parseContext.setHeight(elementReader.getIntValue());
          n = 1;
          continue;
        }
        default:
        {
          // Any other attribute is reported with reportError and parsing continues with the next
          // attribute.
          elementReader.reportError(16777216, 13, StringUtils2.format("Tag or attribute with name '{0}' is unexpected.", elementReader.getLocalName()));
          continue;
        }
      }
    }
    // A height given without a rule gets rule 0
    if (n != 0 && i == 0)
      parseContext.setHeightRule(0);
  }

  static void parseRowElement(final ParseContext parseContext, final ScoreLayoutBase context)
  {
    final ElementReader reader = context.getFonts();
    // In skip mode the whole element is consumed unread, so the caller's reader stays in step.
    if (context.getHost().isSkipMode())
    {
      reader.finishElement();
      return;
    }
    // The element's own name bounds the loop to its children.
    final String s = reader.getLocalName();
    while (reader.readChildOf(s))
    {
      switch (RowPropertiesParser.ATTRIBUTE_NAMES.indexOf(reader.getLocalName()))
      {
        case 1:
        {
          parseContext.setProperty(5015, reader.readValue());
          continue;
        }
        case 3:
        {
          parseContext.setWidthAfter(reader.readInt());
          continue;
        }
        // The wBefore value is stored twice, through setWidthBefore and under property 4251.
        case 2:
        {
          final int h0 = reader.readInt();
          parseContext.setWidthBefore(h0);
          parseContext.setProperty(4251, h0);
          continue;
        }
        // gridBefore is stored under 5104. gridAfter has no case and falls to skip.
        case 4:
        {
          parseContext.setProperty(5104, reader.readValue());
          continue;
        }
        case 7:
        {
          parseRowProperties(parseContext, reader);
          continue;
        }
        case 6:
        {
          // cantSplit is stored negated, so an on value becomes false under 4360.
          parseContext.setProperty(4360, !reader.readOnOff());
          continue;
        }
        case 8:
        {
          parseContext.setProperty(4040, reader.readOnOff());
          continue;
        }
        case 9:
        {
          // tblCellSpacing is stored only when a value is present; a null result leaves property
          // 4290 untouched.
          final Object a0 = reader.readOptionalValue(null);
          final int n = 4290;
          if (a0 != null)
          {
            parseContext.setProperty(n, a0);
            continue;
          }
          continue;
        }
        case 0:
        {
          // cnfStyle is consumed without storing anything.
          reader.finishElement();
          continue;
        }
        case 11:
        {
          WordMarkupReader.writeRevisionInline(context, parseContext);
          continue;
        }
        case 10:
        {
          // jc's val attribute defaults to null when absent and is mapped to the table alignment.
          parseContext.setTableAlignment(AlignmentMapper.parseLineRule(reader.getAttribute("val", null), null));
          continue;
        }
        default:
        {
          reader.skip();
          continue;
        }
      }
    }
  }
}
