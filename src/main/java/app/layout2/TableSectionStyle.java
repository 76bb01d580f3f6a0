/*
 * Builds default CSS declarations for a table row group: middle vertical alignment, inherited
 * border colors, a display value chosen by tag, and collapsed visibility when a hidden attribute
 * is present. The element's alignment, vertical-align and background attributes are then mapped.
 * When the parent table's rules attribute selects groups, each group also gets solid, one-unit top
 * and bottom borders.
 */
package app.layout2;

import app.core.SequenceConstants;
import app.core.StringIndexMap2;
import app.core.StringUtils2;

// <summary>
//    Assigns style properties of table row groups (THEAD, TBODY, TFOOT).
// </summary>

final class TableSectionStyle extends ElementStyleBase
   {
   private static final StringIndexMap2 rowGroupTags = new StringIndexMap2("thead", "tbody", "tfoot");

   protected final boolean shouldApply()
      {
      return false;
      }

   @Override
   protected final void applyElementStyle(ViewState state, PropertyMap2 target)
      {
      target.addEntry(new NamedItem("vertical-align", CssValue.MIDDLE, (byte) 0));
      target.addEntry(new NamedItem("border-top-color", CssValue.INHERIT, (byte) 0));
      target.addEntry(new NamedItem("border-right-color", CssValue.INHERIT, (byte) 0));
      target.addEntry(new NamedItem("border-bottom-color", CssValue.INHERIT, (byte) 0));
      target.addEntry(new NamedItem("border-left-color", CssValue.INHERIT, (byte) 0));

      NamedItem displayValue = null;
      // indexOf gives 0, 1 or 2 for thead, tbody and tfoot; any other tag matches no case and gets
      // no display entry.
      switch (rowGroupTags.indexOf(state.getTagName()))
         {
         case 0:
            displayValue = new NamedItem("display", CssValue.TABLE_HEADER_GROUP, (byte) 0);
            target.addEntry(displayValue);
            break;
         case 1:
            displayValue = new NamedItem("display", CssValue.TABLE_ROW_GROUP, (byte) 0);
            target.addEntry(displayValue);
            break;
         case 2:
            displayValue = new NamedItem("display", CssValue.TABLE_FOOTER_GROUP, (byte) 0);
            target.addEntry(displayValue);
            break;
         }

      // The attribute only needs to be present; any value, including an empty one, collapses the
      // group.
      if (state.getAttribute("hidden") != null)
         {
         target.addEntry(new NamedItem("visibility", CssValue.COLLAPSE, (byte) 0));
         }

      ElementStyleBase.applyAlignment(state, target, true);
      AttributeMapper.applyVerticalAlign(state, target);
      AttributeMapper.applyBgColor(state, target);

      NamedNode element = state.getParent();
      if (element != null && "table".equals(element.getTag()))
         {
         // A missing rules attribute reads as empty, which fails the groups test, so no border
         // widths or styles are added.
         String rulesMode = element.replaceValue("rules", "");
         if (StringUtils2.equalsMode(rulesMode, "groups", SequenceConstants.SIX))
            {
            LengthValue defaultRuleWidth = new LengthValue(1.0, 6);
            target.addEntry(new NamedItem("border-top-width", defaultRuleWidth, (byte) 0));
            target.addEntry(new NamedItem("border-bottom-width", defaultRuleWidth, (byte) 0));

            target.addEntry(new NamedItem("border-top-style", CssValue.SOLID, (byte) 0));
            target.addEntry(new NamedItem("border-bottom-style", CssValue.SOLID, (byte) 0));
            }
         }
      }
   }
