/*
 * Holds margins, indents, flags, fill, border style and font settings, seeded from defaults that
 * the static block reads once from ShapeProps. equals and computeHash cover the same fifteen
 * fields, which lets resolveShared use an instance as a key in its owner's sharedValues map and
 * hand back an earlier equal instance. copyOf builds a new instance by calling each setter in
 * turn, so every copied value passes the frozen check. Several accessors (getLine, getEffects,
 * getWrapMode, getAnchor, isLinkStart, isBottomToTop) read the same fields under table-cell
 * meanings.
 */
package app.layout2;

import app.core.MapUtil;
import app.core.MapUtils;
import app.core.ObjectUtils;

/**
 * Level formatting whose defaults come from ShapeProps. Setters go through checkNotFrozen, and
 * resolveShared interns equal instances per owner.
 */
final class TextProperties2 extends HashableModel {
   /**
    * Shared defaults for every new instance; the two object defaults are built once with a null
    * owner and a true flag, and the constructor assigns them by reference, so new instances start
    * out pointing at these same objects.
    */
   private static StyleSlots DEFAULT_FONT_SETTINGS;
   private static Spacing DEFAULT_BORDER_STYLE;
   private static int DEFAULT_ALIGNMENT;
   private static boolean DEFAULT_SHADED;
   private static boolean DEFAULT_ITALIC;
   private static PreferredWidth DEFAULT_FILL;
   private static int DEFAULT_MARGIN;
   private static int DEFAULT_LEFT_MARGIN;
   private static int DEFAULT_TOP_MARGIN;
   private static int DEFAULT_RIGHT_MARGIN;
   private static int DEFAULT_BOTTOM_MARGIN;
   private StyleSlots fontSettings;
   private Spacing borderStyle;
   private int borderWidth;
   private boolean shaded;
   private boolean italic;
   private PreferredWidth fill;
   private int margin;
   private int leftMargin;
   private int topMargin;
   private int rightMargin;
   private int bottomMargin;
   private boolean locked;
   private boolean hidden;
   /**
    * startIndent and endIndent start equal to the left and right margin defaults but are set and
    * compared as separate fields.
    */
   private int startIndent;
   private int endIndent;

   /**
    * Every field starts from a static default; locked and hidden keep Java's false. copyOf and
    * resolveShared pass a null owner here.
    */
   TextProperties2(DocumentContext lvl) {
      super(lvl);
      this.fontSettings = DEFAULT_FONT_SETTINGS;
      this.borderStyle = DEFAULT_BORDER_STYLE;
      this.borderWidth = DEFAULT_ALIGNMENT;
      this.shaded = DEFAULT_SHADED;
      this.italic = DEFAULT_ITALIC;
      this.fill = DEFAULT_FILL;
      this.margin = DEFAULT_MARGIN;
      this.leftMargin = DEFAULT_LEFT_MARGIN;
      this.topMargin = DEFAULT_TOP_MARGIN;
      this.rightMargin = DEFAULT_RIGHT_MARGIN;
      this.bottomMargin = DEFAULT_BOTTOM_MARGIN;
      this.startIndent = this.leftMargin;
      this.endIndent = this.rightMargin;
   }

   /**
    * A null source gives a new ownerless default instance. Otherwise the copy keeps the source's
    * owner; border style and font settings are read through getters that create them on the source
    * when null, then copied via Spacing.copy and StyleSlots.copyOf, while fill is shared by
    * reference.
    */
   static TextProperties2 copyOf(TextProperties2 lvl) {
      if(lvl == null) {
         return new TextProperties2((DocumentContext)null);
      } else {
         TextProperties2 level = new TextProperties2(lvl.getOwner());
         level.setMargin(lvl.margin);
         level.setLeftMargin(lvl.leftMargin);
         level.setTopMargin(lvl.topMargin);
         level.setRightMargin(lvl.rightMargin);
         level.setBottomMargin(lvl.bottomMargin);
         level.setFill(lvl.fill);
         level.setItalic(lvl.italic);
         level.setShaded(lvl.shaded);
         level.setHidden(lvl.hidden);
         level.setBorderWidth(lvl.borderWidth);
         level.setBorderStyle(Spacing.copy(lvl.getBorderStyle()));
         level.setFontSettings(StyleSlots.copyOf(lvl.getFontSettings()));
         level.setStartIndent(lvl.startIndent);
         level.setEndIndent(lvl.endIndent);
         level.setLocked(lvl.locked);
         return level;
      }
   }

   /**
    * Null becomes a new ownerless instance, returned at once since it has no owner. An ownerless
    * or frozen instance is returned as is and never stored. Otherwise the owner's sharedValues map
    * is searched with the instance as key, using equals and computeHash: the first equal instance
    * registered wins. Example: after A is registered, asking with an equal B returns A and B is
    * not stored.
    */
   static TextProperties2 resolveShared(TextProperties2 lvl) {
      if(lvl == null) {
         lvl = new TextProperties2((DocumentContext)null);
      }

      if(lvl.getOwner() == null) {
         return lvl;
      } else if(lvl.isFrozen()) {
         return lvl;
      } else {
         TextProperties2 existingLevel = (TextProperties2)MapUtils.mapGetOrNull(lvl.getOwner().sharedValues, lvl);
         if(existingLevel == null) {
            MapUtil.add(lvl.getOwner().sharedValues, lvl, lvl);
         } else {
            lvl = existingLevel;
         }

         return lvl;
      }
   }

   final int getMargin() {
      return this.margin;
   }

   final void setHidden(boolean hidden) {
      this.checkNotFrozen();
      this.hidden = hidden;
   }

   final void setBorderWidth(int borderWidth) {
      this.checkNotFrozen();
      this.borderWidth = borderWidth;
   }

   final void setMargin(int margin) {
      this.checkNotFrozen();
      this.margin = margin;
   }

   final void setLocked(boolean locked) {
      this.checkNotFrozen();
      this.locked = locked;
   }

   final void setShaded(boolean shaded) {
      this.checkNotFrozen();
      this.shaded = shaded;
   }

   final void setItalic(boolean italic) {
      this.checkNotFrozen();
      this.italic = italic;
   }

   final void setFill(PreferredWidth fill) {
      this.checkNotFrozen();
      this.fill = fill;
   }

   final void setFontSettings(StyleSlots fontSettings) {
      this.checkNotFrozen();
      this.fontSettings = fontSettings;
   }

   final void setBorderStyle(Spacing borderStyle) {
      this.checkNotFrozen();
      this.borderStyle = borderStyle;
   }

   final boolean isItalic() {
      return this.italic;
   }

   final PreferredWidth getFill() {
      return this.fill;
   }

   final int getEndIndent() {
      return this.endIndent;
   }

   final int getStartIndent() {
      return this.startIndent;
   }

   final boolean isLocked() {
      return this.locked;
   }

   final StyleSlots getFontSettings() {
      // Creates an owner-bound StyleSlots with a false flag when the field is null, so this never
      // returns null; equals and computeHash call it and may therefore fill the field.
      if(this.fontSettings == null) {
         this.fontSettings = new StyleSlots(this.getOwner(), false);
      }

      return this.fontSettings;
   }

   final Spacing getBorderStyle() {
      // Same lazy creation as getFontSettings, for the border style, which the shading,
      // background, spacing and stroke accessors share.
      if(this.borderStyle == null) {
         this.borderStyle = new Spacing(this.getOwner(), false);
      }

      return this.borderStyle;
   }

   /** The shading of the cell (key 3170). */
   final Spacing getShading() {
      return this.getBorderStyle();
   }

   /** Same as {@link #getShading()}. */
   final Spacing getBackground() {
      return this.getBorderStyle();
   }

   /** Same as {@link #getShading()}. */
   final Spacing getSpacing() {
      return this.getBorderStyle();
   }

   /**
    * Whether the cell starts a vertical merge: it is not a continuation (key 3030, see isItalic).
    */
   final boolean isLinkStart() {
      return !this.italic;
   }

   /** Whether the cell's text runs bottom to top (text direction btLr, code 3 of key 3050). */
   final boolean isBottomToTop() {
      return this.borderWidth == 3;
   }

   /** The value of key 3050 (kept in borderWidth), which merged cells take from their head. */
   final int getLine() {
      return this.borderWidth;
   }

   final void setLine(int line) {
      // Goes through setBorderWidth, so the frozen check applies; the effects, wrap mode and
      // anchor setters below delegate the same way.
      this.setBorderWidth(line);
   }

   /** The value of key 3060 (kept in margin), which merged cells take from their head. */
   final int getEffects() {
      return this.margin;
   }

   final void setEffects(int effects) {
      this.setMargin(effects);
   }

   /** The flag of key 3180 (kept in shaded), which merged cells take from their head. */
   final boolean getWrapMode() {
      return this.shaded;
   }

   final void setWrapMode(boolean wrapMode) {
      this.setShaded(wrapMode);
   }

   /** The flag of key 3190 (kept in locked), which merged cells take from their head. */
   final boolean getAnchor() {
      return this.locked;
   }

   final void setAnchor(boolean anchor) {
      this.setLocked(anchor);
   }

   /** Sets the shading; null leaves a fresh empty shading to be made on the next read. */
   final void setStroke(Spacing stroke) {
      this.setBorderStyle(stroke);
   }

   final boolean isShaded() {
      return this.shaded;
   }

   final void setBottomMargin(int bottomMargin) {
      this.checkNotFrozen();
      this.bottomMargin = bottomMargin;
   }

   final void setEndIndent(int endIndent) {
      this.checkNotFrozen();
      this.endIndent = endIndent;
   }

   final void setRightMargin(int rightMargin) {
      this.checkNotFrozen();
      this.rightMargin = rightMargin;
   }

   final void setTopMargin(int topMargin) {
      this.checkNotFrozen();
      this.topMargin = topMargin;
   }

   final void setStartIndent(int startIndent) {
      this.checkNotFrozen();
      this.startIndent = startIndent;
   }

   final void setLeftMargin(int leftMargin) {
      this.checkNotFrozen();
      this.leftMargin = leftMargin;
   }

   @Override
   public final boolean equals(Object other) {
      // isSameKind guards the cast; fill is compared null-safely and border style and font
      // settings through their getters, so a null field is compared as a newly created value.
      if(other == this) {
         return true;
      } else if(!this.isSameKind(other)) {
         return false;
      } else {
         TextProperties2 settings = (TextProperties2)other;
         return this.margin == settings.margin && this.leftMargin == settings.leftMargin && this.topMargin == settings.topMargin && this.rightMargin == settings.rightMargin && this.bottomMargin == settings.bottomMargin && this.italic == settings.italic && this.shaded == settings.shaded && this.hidden == settings.hidden && this.borderWidth == settings.borderWidth && this.locked == settings.locked && ObjectUtils.equalsNullSafe(this.fill, settings.fill) && ObjectUtils.equalsNullSafe(this.getBorderStyle(), settings.getBorderStyle()) && ObjectUtils.equalsNullSafe(this.getFontSettings(), settings.getFontSettings()) && this.endIndent == settings.endIndent && this.startIndent == settings.startIndent;
      }
   }

   @Override
   protected final void computeHash() {
      // Hashes exactly the fields equals compares, so equal instances hash alike, as the
      // sharedValues lookup in resolveShared needs; the getters may create missing values here.
      this.hashIntValue(this.margin);
      this.hashIntValue(this.leftMargin);
      this.hashIntValue(this.topMargin);
      this.hashIntValue(this.rightMargin);
      this.hashIntValue(this.bottomMargin);
      this.hashFlag(this.italic);
      this.hashFlag(this.shaded);
      this.hashFlag(this.hidden);
      this.hashIntValue(this.borderWidth);
      this.hashFlag(this.locked);
      this.hashObject(this.fill);
      this.hashObject(this.getBorderStyle());
      this.hashObject(this.getFontSettings());
      this.hashIntValue(this.startIndent);
      this.hashIntValue(this.endIndent);
   }

   static {
      // Each key's default must be an Integer, Boolean or PreferredWidth as cast, or class loading
      // fails. The four margins are the stored value times 50, so a stored 2 becomes 100; italic
      // is true only when key 3030's default is 2, and borderWidth takes key 3050 as stored.
      DEFAULT_FONT_SETTINGS = new StyleSlots((DocumentContext)null, true);
      DEFAULT_BORDER_STYLE = new Spacing((DocumentContext)null, true);
      DEFAULT_ALIGNMENT = ((Integer)ShapeProps.getDefaultValue(3050)).intValue();
      DEFAULT_SHADED = ((Boolean)ShapeProps.getDefaultValue(3180)).booleanValue();
      DEFAULT_ITALIC = ((Integer)ShapeProps.getDefaultValue(3030)).intValue() == 2;
      DEFAULT_FILL = (PreferredWidth)ShapeProps.getDefaultValue(3020);
      DEFAULT_MARGIN = ((Integer)ShapeProps.getDefaultValue(3060)).intValue();
      DEFAULT_LEFT_MARGIN = ((Integer)ShapeProps.getDefaultValue(3090)).intValue() * 50;
      DEFAULT_TOP_MARGIN = ((Integer)ShapeProps.getDefaultValue(3070)).intValue() * 50;
      DEFAULT_RIGHT_MARGIN = ((Integer)ShapeProps.getDefaultValue(3100)).intValue() * 50;
      DEFAULT_BOTTOM_MARGIN = ((Integer)ShapeProps.getDefaultValue(3080)).intValue() * 50;
   }

   final int getBottomMargin() {
      return this.bottomMargin;
   }

   final boolean isHidden() {
      return this.hidden;
   }

   final int getLeftMargin() {
      return this.leftMargin;
   }

   final int getBorderWidth() {
      return this.borderWidth;
   }

   final int getRightMargin() {
      return this.rightMargin;
   }

   final int getTopMargin() {
      return this.topMargin;
   }
}
