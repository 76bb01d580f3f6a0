/*
 * Reads the border properties of one side of a ComputedStyle into a descriptor holding a style
 * code, widths, a colour and hidden/unspecified flags. The descriptor is built once and afterwards
 * only read. The static parse methods choose the property names for a side and fill in defaults
 * for a missing width and colour. They prefer the -aw- override style and width when declared, and
 * let applyBorderBox fill a fresh instance. A missing style property yields the shared EMPTY
 * instance, which stays unspecified. The result is then copied into a LineFormat, a BorderRenderer
 * or a ShapeStroke, or ranked against another side by compareTo.
 */
package app.layout2;

import app.core.Color2;
import app.core.IntComparator;
import app.core.IntDictionary;
import app.core.MathUtil;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;

final class BorderDescriptor2 {
   /**
    * Shared default: style 0, zero widths, transparent colour, unspecified. parseBorder only fills
    * freshly made instances, so every caller that receives EMPTY sees these defaults.
    */
   private static BorderDescriptor2 EMPTY = new BorderDescriptor2();
   /**
    * Maps style keywords to the codes handed to LineFormat. Several keywords share a code: NONE
    * and HIDDEN 0, SOLID and SINGLE 1, DOTTED and DOT 6, DASHED and DASH_SMALL_GAP 22. A keyword
    * not in the table is treated as 0.
    */
   private static IntDictionary<CssValue> propertyIndex = new IntDictionary();
   private int styleIndex;
   private String styleName;
   /**
    * Drawing width: it starts equal to baseWidth, may be divided in applyScale, and is what
    * applyTo passes on.
    */
   private double width;
   /**
    * Unscaled width used by compareTo, PlugIn and fillRenderer; it comes from the -aw- override
    * width when one is declared.
    */
   private double baseWidth;
   /**
    * Width from the plain border-*-width property (MEDIUM when absent), kept even when an override
    * supplies baseWidth.
    */
   private double resolvedWidth;
   private Color2 color;
   private boolean hidden;
   /**
    * Stays true until applyBorderBox sees single-valued lists with hidden, none or an accepted
    * style, so EMPTY and multi-valued declarations remain unspecified.
    */
   private boolean unspecified;
   /**
    * Positions solid 0 through dashed 7 drive styleKeywordIndex, PlugIn and fillRenderer; any
    * other result, including the negative one fillRenderer tests for, is handled as an unknown
    * style.
    */
   private static final StringIndexMap2 styleKeywords;

   private BorderDescriptor2() {
      this.styleIndex = 0;
      this.styleName = "";
      this.width = (double)0.0F;
      this.baseWidth = (double)0.0F;
      this.color = Color2.TRANSPARENT;
      this.hidden = false;
      this.unspecified = true;
   }

   private boolean isStyleNone() {
      return this.styleIndex == 0;
   }

   /**
    * Divides width by LineFormat's effective width for this style at unit weight when that factor
    * exceeds 1. For example, a factor of 3 turns 4.5 into 1.5 while baseWidth keeps 4.5.
    */
   private void applyScale() {
      float factor = LineFormat.computeEffectiveWidth(this.styleIndex, 1.0F);
      if (factor > 1.0F) {
         this.width /= (double)factor;
      }

   }

   static BorderDescriptor2 getInstance() {
      return EMPTY;
   }

   /**
    * Ranks a style name for ties in compareTo: double 10, solid 9, dashed 8, dotted 7, ridge 6,
    * outset 5, groove 4, inset 3, anything else 0.
    */
   private static int styleKeywordIndex(String keyword) {
      int precedence;
      switch (styleKeywords.indexOf(StringUtils2.toUpperAscii(keyword))) {
         case 0:
            precedence = 9;
            break;
         case 1:
            precedence = 4;
            break;
         case 2:
            precedence = 6;
            break;
         case 3:
            precedence = 3;
            break;
         case 4:
            precedence = 5;
            break;
         case 5:
            precedence = 10;
            break;
         case 6:
            precedence = 7;
            break;
         case 7:
            precedence = 8;
            break;
         default:
            precedence = 0;
      }

      return precedence;
   }

   /**
    * Keyword widths map to fixed values (thin 1.5, medium 3, thick 4.5); other values go through
    * CssConverter.getLength, and an infinite or NaN result becomes 0.
    */
   private static double lengthOf(CssValue width) {
      if (width.isEqualTo(CssValue.THIN)) {
         return (double)1.5F;
      } else if (width.isEqualTo(CssValue.MEDIUM)) {
         return (double)3.0F;
      } else if (width.isEqualTo(CssValue.THICK)) {
         return (double)4.5F;
      } else {
         double pt = CssConverter.getLength(width);
         return MathUtil.isNonFinite(pt) ? (double)0.0F : pt;
      }
   }

   private void setResolvedWidth(CssValue width) {
      this.resolvedWidth = lengthOf(width);
   }

   private void setBaseWidths(CssValue width) {
      this.width = this.baseWidth = lengthOf(width);
   }

   /**
    * Sides are read without defaults or slack. The top descriptor comes back only when all four
    * sides are specified and share one style code; its width and colour may differ from the other
    * sides'. Otherwise the result is EMPTY.
    */
   static BorderDescriptor2 chooseBorder(ComputedStyle style) {
      BorderDescriptor2 left = parseSide(style, 1, false, false);
      BorderDescriptor2 right = parseSide(style, 2, false, false);
      BorderDescriptor2 top = parseSide(style, 3, false, false);
      BorderDescriptor2 bottom = parseSide(style, 0, false, false);
      boolean allSpecified = !left.unspecified && !right.unspecified && !top.unspecified && !bottom.unspecified;
      boolean uniformStyle = allSpecified && left.styleIndex == top.styleIndex && right.styleIndex == top.styleIndex && bottom.styleIndex == top.styleIndex;
      return uniformStyle ? top : EMPTY;
   }

   /**
    * Side 4 reads the -aw-border-insideh-* properties and 5 the -aw-border-insidev-* ones; any
    * other side gives null. With no override names, the width is always scaled.
    */
   static BorderDescriptor2 forInsideSide(ComputedStyle style0, int side) {
      if (side == 4) {
         return parseBorder(style0, "-aw-border-insideh-style", "-aw-border-insideh-width", "-aw-border-insideh-color", (String)null, (String)null, false, false);
      } else if (side == 5) {
         return parseBorder(style0, "-aw-border-insidev-style", "-aw-border-insidev-width", "-aw-border-insidev-color", (String)null, (String)null, false, false);
      } else {
         return null;
      }
   }

   /**
    * isForProps keeps a styled border even when its width is near zero.
    */
   static BorderDescriptor2 forSideWithDefaults(ComputedStyle style, int position) {
      return parseSide(style, position, true, false);
   }

   /**
    * skipFlag is the slack flag that makes applyStyle swap the codes of INSET and OUTSET.
    */
   static BorderDescriptor2 forSideWithFlag(ComputedStyle style, int position, boolean skipFlag) {
      return parseSide(style, position, false, skipFlag);
   }

   private static BorderDescriptor2 parseSide(ComputedStyle sty, int side, boolean isForProps, boolean isSlack) {
      String styleProp;
      String widthProp;
      String colorProp;
      String overrideStyleProp;
      String overrideWidthProp;
      // Side codes: 0 bottom, 1 left, 2 right, 3 top; any other code returns null rather than
      // EMPTY.
      switch (side) {
         case 0 -> {
            styleProp = "border-bottom-style";
            widthProp = "border-bottom-width";
            colorProp = "border-bottom-color";
            overrideStyleProp = "-aw-border-bottom-style";
            overrideWidthProp = "-aw-border-bottom-width";
         }
         case 1 -> {
            styleProp = "border-left-style";
            widthProp = "border-left-width";
            colorProp = "border-left-color";
            overrideStyleProp = "-aw-border-left-style";
            overrideWidthProp = "-aw-border-left-width";
         }
         case 2 -> {
            styleProp = "border-right-style";
            widthProp = "border-right-width";
            colorProp = "border-right-color";
            overrideStyleProp = "-aw-border-right-style";
            overrideWidthProp = "-aw-border-right-width";
         }
         case 3 -> {
            styleProp = "border-top-style";
            widthProp = "border-top-width";
            colorProp = "border-top-color";
            overrideStyleProp = "-aw-border-top-style";
            overrideWidthProp = "-aw-border-top-width";
         }
         default -> {
            return null;
         }
      }

      return parseBorder(sty, styleProp, widthProp, colorProp, overrideStyleProp, overrideWidthProp, isForProps, isSlack);
   }

   private static BorderDescriptor2 parseBorder(ComputedStyle sty, String styleProp, String widthProp, String colorProp, String overrideStyleProp, String overrideWidthProp, boolean isForProps, boolean isSlack) {
      Declaration styleDecl = sty.getProperty(styleProp);
      // Without a style declaration nothing else is read and the shared EMPTY comes back.
      if (styleDecl == null) {
         return EMPTY;
      } else {
         Declaration widthDecl = sty.getProperty(widthProp);
         Declaration colorDecl = sty.getProperty(colorProp);
         Declaration effectiveWidthDecl = StringUtils3.isNotEmpty(overrideWidthProp) ? sty.getProperty(overrideWidthProp) : null;
         Declaration overrideStyleDecl = StringUtils3.isNotEmpty(overrideStyleProp) ? sty.getProperty(overrideStyleProp) : null;
         // Defaults: width MEDIUM (3 after lengthOf) and a transparent ColorValue. An -aw- width
         // replaces the drawn width and an -aw- style replaces the style.
         ValueList basicWidths = widthDecl != null ? widthDecl.getValue() : new ValueList(CssValue.MEDIUM);
         ValueList resolvedWidths = effectiveWidthDecl != null ? effectiveWidthDecl.getValue() : basicWidths;
         ValueList borderStyles = overrideStyleDecl != null ? overrideStyleDecl.getValue() : styleDecl.getValue();
         ValueList borderColors = colorDecl != null ? colorDecl.getValue() : new ValueList(new ColorValue(Color2.TRANSPARENT));
         // An explicit override width is used as given; only a width taken from the plain property
         // is scaled by applyScale.
         boolean scale = effectiveWidthDecl == null;
         BorderDescriptor2 description = new BorderDescriptor2();
         description.applyBorderBox(borderStyles, resolvedWidths, borderColors, basicWidths, scale, isForProps, isSlack);
         return description;
      }
   }

   private void applyStyle(CssValue style, boolean isSlack) {
      // A keyword absent from propertyIndex becomes 0, which isVisible and compareTo treat as
      // none.
      int code = propertyIndex.getValue(style);
      if (IntDictionary.isNotFound(code)) {
         code = 0;
      }

      this.styleIndex = code;
      // Slack mode swaps codes 26 and 27, the codes OUTSET and INSET map to.
      if (isSlack) {
         if (this.styleIndex == 26) {
            this.styleIndex = 27;
         } else if (this.styleIndex == 27) {
            this.styleIndex = 26;
         }
      }

      // Known styles store their keyword text upper-cased in ASCII; code 0 stores "none", which no
      // styleKeywords entry matches.
      this.styleName = this.styleIndex != 0 ? StringUtils2.toUpperAscii(((StringValue)style).getText()) : "none";
   }

   private void applyBorderBox(ValueList styles, ValueList widths, ValueList colors, ValueList baseWidths, boolean scale, boolean isForProps, boolean isSlack) {
      // Only single-valued style, width and colour lists are applied; otherwise the instance keeps
      // its unspecified defaults.
      if (styles.getCount() == 1 && widths.getCount() == 1 && colors.getCount() == 1) {
         // hidden becomes specified but keeps style 0, so isVisible is false while compareTo still
         // ranks it above every non-hidden border.
         if (styles.first().isEqualTo(CssValue.HIDDEN)) {
            this.hidden = true;
            this.unspecified = false;
         } else if (styles.first().isEqualTo(CssValue.NONE)) {
            this.unspecified = false;
         } else {
            this.applyStyle(styles.first(), isSlack);
            // width and baseWidth come from the list given as widths (override first), and
            // resolvedWidth from baseWidths (plain property).
            this.setBaseWidths(widths.first());
            this.setResolvedWidth(baseWidths.first());
            // A border is accepted only with a known style and a non-zero width, unless isForProps
            // keeps zero-width ones; the test uses the width before scaling.
            if (this.styleIndex != 0 && (!MathUtil.isNearZero(this.width) || isForProps)) {
               if (scale) {
                  this.applyScale();
               }

               this.unspecified = false;
               // Type 2 is read as a ColorValue, and the transparent keyword maps to
               // Color2.DEFAULT_COLOR. Any other colour value leaves the initial TRANSPARENT.
               if (colors.first().getType() == 2) {
                  this.color = ((ColorValue)colors.first()).getColor();
               } else if (colors.first().isEqualTo(CssValue.TRANSPARENT)) {
                  this.color = Color2.DEFAULT_COLOR;
               }

            } else {
               // A rejected border stays unspecified with style 0 and width 0, though baseWidth
               // and resolvedWidth keep the parsed values.
               this.styleIndex = 0;
               this.width = (double)0.0F;
            }
         }
      }
   }

   final int getStyleIndex() {
      return this.styleIndex;
   }

   final double getWidth() {
      return this.width;
   }

   final boolean isVisible() {
      return !this.unspecified && !this.hidden && !this.isStyleNone();
   }

   final boolean getUnspecified() {
      return this.unspecified;
   }

   final double getResolvedWidth() {
      return this.resolvedWidth;
   }

   final double getBaseWidth() {
      return this.baseWidth;
   }

   /**
    * Passes the scaled width, unlike PlugIn and fillRenderer, which use baseWidth.
    */
   final void applyTo(LineFormat lineFormat) {
      lineFormat.setStyle(this.styleIndex);
      lineFormat.setWeightLenient(this.width);
      lineFormat.setTheme(this.color);
   }

   /**
    * Positive when this border wins. Hidden beats all, then any style beats none (EMPTY and
    * unspecified count as none), then the larger baseWidth, then styleKeywordIndex. For example,
    * solid 3 against double 3 compares 9 with 10 and gives -1; two hidden borders are equal.
    */
   final int compareTo(BorderDescriptor2 other) {
      if (this.hidden && !other.hidden) {
         return 1;
      } else if (this.hidden && other.hidden) {
         return 0;
      } else if (!this.hidden && other.hidden) {
         return -1;
      } else if (!this.isStyleNone() && other.isStyleNone()) {
         return 1;
      } else if (this.isStyleNone() && other.isStyleNone()) {
         return 0;
      } else if (this.isStyleNone() && !other.isStyleNone()) {
         return -1;
      } else if (this.baseWidth > other.baseWidth) {
         return 1;
      } else if (this.baseWidth < other.baseWidth) {
         return -1;
      } else if (this.styleIndex != other.styleIndex) {
         int thisStylePrecedence = styleKeywordIndex(this.styleName);
         int otherStylePrecedence = styleKeywordIndex(other.styleName);
         // Equal ranks, such as WAVE against TRIPLE (both 0), give 0 even though the codes differ.
         return thisStylePrecedence != otherStylePrecedence ? IntComparator.compare(thisStylePrecedence, otherStylePrecedence) : 0;
      } else {
         return 0;
      }
   }

   /**
    * hidden hides the renderer. Solid, groove, ridge, inset and outset draw dash 0 and cap 0;
    * double sets dash type 1, dotted cap type 2 and dashed cap type 1. Any other name, including
    * none, hides it without setting width, colour or layer.
    */
   final void PlugIn(BorderRenderer renderer) {
      if (this.hidden) {
         renderer.setVisible(false);
      } else {
         switch (styleKeywords.indexOf(this.styleName)) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
               renderer.setDashType(0);
               renderer.setCapType(0);
               break;
            case 5:
               renderer.setDashType(1);
               renderer.setCapType(0);
               break;
            case 6:
               renderer.setDashType(0);
               renderer.setCapType(2);
               break;
            case 7:
               renderer.setDashType(0);
               renderer.setCapType(1);
               break;
            default:
               renderer.setVisible(false);
               return;
         }

         renderer.setVisible(true);
         renderer.setLineWidth(this.baseWidth);
         renderer.setLineColor(this.color);
         renderer.setLayer(1);
      }
   }

   final Color2 getColor() {
      return this.color;
   }

   /**
    * Puts the border onto a shape outline: hidden, none or an unknown style turns the outline off;
    * dotted draws a dot line (lineDashing 2), dashed a dash line (1), the other known styles a
    * solid one, with the border's width in points and its colour.
    */
   final void fillRenderer(ShapeStroke stroke) {
      int index = styleKeywords.indexOf(this.styleName);
      if (this.hidden || index < 0) {
         stroke.setVisible(false);
         return;
      }

      stroke.setLineStyle(index == 6 ? 2 : (index == 7 ? 1 : 0));
      stroke.setWeight(this.baseWidth);
      stroke.setColor(this.color);
      stroke.setVisible(true);
   }

   static {
      propertyIndex.addNew(CssValue.NONE, 0);
      propertyIndex.addNew(CssValue.HIDDEN, 0);
      propertyIndex.addNew(CssValue.DOTTED, 6);
      propertyIndex.addNew(CssValue.DASHED, 22);
      propertyIndex.addNew(CssValue.DOUBLE, 3);
      propertyIndex.addNew(CssValue.GROOVE, 24);
      propertyIndex.addNew(CssValue.RIDGE, 25);
      propertyIndex.addNew(CssValue.SOLID, 1);
      propertyIndex.addNew(CssValue.INSET, 27);
      propertyIndex.addNew(CssValue.OUTSET, 26);
      propertyIndex.addNew(CssValue.SINGLE, 1);
      propertyIndex.addNew(CssValue.THICK, 2);
      propertyIndex.addNew(CssValue.HAIRLINE, 5);
      propertyIndex.addNew(CssValue.DOT, 6);
      propertyIndex.addNew(CssValue.DASH_LARGE_GAP, 7);
      propertyIndex.addNew(CssValue.DOT_DASH, 8);
      propertyIndex.addNew(CssValue.DOT_DOT_DASH, 9);
      propertyIndex.addNew(CssValue.TRIPLE, 10);
      propertyIndex.addNew(CssValue.THIN_THICK_SMALL_GAP, 11);
      propertyIndex.addNew(CssValue.THICK_THIN_SMALL_GAP, 12);
      propertyIndex.addNew(CssValue.THIN_THICK_THIN_SMALL_GAP, 13);
      propertyIndex.addNew(CssValue.THIN_THICK_MEDIUM_GAP, 14);
      propertyIndex.addNew(CssValue.THICK_THIN_MEDIUM_GAP, 15);
      propertyIndex.addNew(CssValue.THIN_THICK_THIN_MEDIUM_GAP, 16);
      propertyIndex.addNew(CssValue.THIN_THICK_LARGE_GAP, 17);
      propertyIndex.addNew(CssValue.THICK_THIN_LARGE_GAP, 18);
      propertyIndex.addNew(CssValue.THIN_THICK_THIN_LARGE_GAP, 19);
      propertyIndex.addNew(CssValue.WAVE, 20);
      propertyIndex.addNew(CssValue.DOUBLE_WAVE, 21);
      propertyIndex.addNew(CssValue.DASH_SMALL_GAP, 22);
      propertyIndex.addNew(CssValue.DASH_DOT_STROKER, 23);
      propertyIndex.addNew(CssValue.EMBOSS3D, 24);
      propertyIndex.addNew(CssValue.ENGRAVE3D, 25);
      styleKeywords = new StringIndexMap2("solid", "groove", "ridge", "inset", "outset", "double", "dotted", "dashed");
   }
}
