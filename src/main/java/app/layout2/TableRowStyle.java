package app.layout2;

// <summary>
//    Assigns style properties of table rows (TR).
// </summary>

final class TableRowStyle extends ElementStyleBase
   {
   @Override
   protected final void applyElementStyle(ViewState state, PropertyMap2 target)
      {
      // A row lays its cells out as a table row; its vertical alignment and border colours come
      // from the row group or table around it.
      target.addEntry(new NamedItem("display", CssValue.TABLE_ROW, (byte) 0));
      target.addEntry(new NamedItem("vertical-align", CssValue.INHERIT, (byte) 0));
      target.addEntry(new NamedItem("border-top-color", CssValue.INHERIT, (byte) 0));
      target.addEntry(new NamedItem("border-right-color", CssValue.INHERIT, (byte) 0));
      target.addEntry(new NamedItem("border-bottom-color", CssValue.INHERIT, (byte) 0));
      target.addEntry(new NamedItem("border-left-color", CssValue.INHERIT, (byte) 0));

      // Only the presence of the hidden attribute is checked, so any value collapses the row.
      if (state.getAttribute("hidden") != null)
         {
         target.addEntry(new NamedItem("visibility", CssValue.COLLAPSE, (byte) 0));
         }

      // The align, valign and bgcolor attributes of the row.
      ElementStyleBase.applyAlignment(state, target, true);
      AttributeMapper.applyVerticalAlign(state, target);
      AttributeMapper.applyBgColor(state, target);
      }
   }
