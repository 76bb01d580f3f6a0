package app.layout;

/**
 * Plain holder. Every field starts at zero or false except the two alignments and locked.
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
   int readingOrder;
   int horizontalAlignment = 1792;
   int verticalAlignment = 1802;
   int rotation = 0;
   boolean wrapText = false;
   int indent = 0;
   boolean shrinkToFit = false;
   boolean locked = true;
   boolean hidden = false;
   boolean quotePrefix;
}
