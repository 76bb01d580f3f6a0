package app.layout;

/**
 * Plain holder. Every field starts at zero or false except the two defaults and visible.
 */
class ViewFlags {
   short code1 = 0;
   short code2 = 0;
   short code3 = 0;
   short code4 = 0;
   short code5 = 0;
   boolean flag1 = false;
   boolean flag2 = false;
   boolean flag3 = false;
   boolean flag4 = false;
   boolean flag5 = false;
   boolean flag6 = false;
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
