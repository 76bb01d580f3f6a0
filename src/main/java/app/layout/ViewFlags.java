package app.layout;

/**
 * Plain holder. Every field starts at zero or false except the two defaults and visible.
 */
class ViewFlags {
   short numberFormatId = 0;
   short fontIndex = 0;
   short fillIndex = 0;
   short borderIndex = 0;
   short parentStyleIndex = 0;
   boolean applyNumberFormat = false;
   boolean applyFont = false;
   boolean applyFill = false;
   boolean applyBorder = false;
   boolean applyAlignment = false;
   boolean applyProtection = false;
   int count;
   int defaultWidth = 1792;
   int defaultHeight = 1802;
   int offset = 0;
   boolean enabled = false;
   int index = 0;
   boolean locked = false;
   boolean visible = true;
   boolean selected = false;
   boolean hidden;
}
