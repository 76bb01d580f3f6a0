/*
 * Copies computed CSS properties onto character properties. Both entry points run the same eight
 * property helpers in a fixed order, then borders, vertical alignment and layout info. They call
 * the subclass hook last, so the subclass sees everything set before it and can overwrite it.
 * applyStyle takes all input from one ComputedStyle. applyStyleFor takes it from the builder's
 * current state and also sets position, spacing and kerning from the builder's offsets.
 */
package app.layout2;

import app.core.MathUtil;

abstract class StyleApplier {
   /**
    * Like every helper here, it returns without touching props when its declaration is absent, and
    * it reads only the declaration's first value.
    */
   private static void applyVerticalAlign(CharacterProperties props, ComputedStyle style) {
      Declaration prop = style.getProperty("vertical-align");
      if (prop == null) {
         return;
      }

      prop.getValue().getCount();
      CssValue value = prop.getValue().first();
      // Only ever turns imprint on, never off; applyDisplay does the same, so either one can
      // switch it on.
      if (value.isEqualTo(CssValue.HIDDEN) || value.isEqualTo(CssValue.COLLAPSE)) {
         props.setImprint(true);
      }
   }

   private static void applyTextTransform(CharacterProperties props, ComputedStyle style) {
      Declaration prop = style.getProperty("text-transform");
      if (prop == null) {
         return;
      }

      prop.getValue().getCount();
      props.setSmallCapsFlag(prop.getValue().first().isEqualTo(CssValue.UPPERCASE));
   }

   /**
    * The keywords bold and bolder, or a number of at least 600, give true; e.g. 700 is true and
    * 400 false. Value types other than keyword and number return without writing, while any other
    * keyword or number writes false.
    */
   private static void applyFontWeight(CharacterProperties props, ComputedStyle style) {
      Declaration prop = style.getProperty("font-weight");
      if (prop == null) {
         return;
      }

      prop.getValue().getCount();
      CssValue value = prop.getValue().first();
      boolean bold = false;
      switch (value.getType()) {
         case 0:
            if (value.isEqualTo(CssValue.BOLD) || value.isEqualTo(CssValue.BOLDER)) {
               bold = true;
            }
            break;
         case 3:
            if (value.getMinValue() >= 600.0) {
               bold = true;
            }
            break;
         default:
            return;
      }

      props.setBoldFlag(bold);
      props.setItalicFlag(bold);
   }

   private static void applyFontStyle(CharacterProperties props, ComputedStyle style) {
      Declaration prop = style.getProperty("font-style");
      if (prop == null) {
         return;
      }

      prop.getValue().getCount();
      props.setDoubleStrike(prop.getValue().first().isEqualTo(CssValue.ITALIC));
      props.setComplexItalic(props.isUnderline());
   }

   private static void applyFontVariant(CharacterProperties props, ComputedStyle style) {
      Declaration prop = style.getProperty("font-variant");
      if (prop == null) {
         return;
      }

      prop.getValue().getCount();
      props.setComplexBold(prop.getValue().first().isEqualTo(CssValue.SMALL_CAPS));
   }

   private static void applyDisplay(CharacterProperties props, ComputedStyle style) {
      Declaration prop = style.getProperty("display");
      if (prop == null) {
         return;
      }

      prop.getValue().getCount();
      if (prop.getValue().first().isEqualTo(CssValue.NONE)) {
         props.setImprint(true);
      }
   }

   private static void applyColor(CharacterProperties props, ComputedStyle style) {
      Declaration prop = style.getProperty("color");
      if (prop == null) {
         return;
      }

      prop.getValue().getCount();
      CssValue value = prop.getValue().first();
      // Only a value of type 2, read as a ColorValue, is applied; other types leave props
      // unchanged.
      if (value.getType() == 2) {
         props.setUnderlineColor(((ColorValue)value).getColor());
      }
   }

   private static void applyLetterSpacing(CharacterProperties props, ComputedStyle style) {
      Declaration prop = style.getProperty("letter-spacing");
      if (prop == null) {
         return;
      }

      prop.getValue().getCount();
      CssValue value = prop.getValue().first();
      double spacing;
      // normal becomes 0; a length CssConverter cannot convert yields NaN and keeps the prior
      // value.
      if (value.isEqualTo(CssValue.NORMAL)) {
         spacing = 0.0;
      } else {
         spacing = CssConverter.getLength(value);
      }

      if (!MathUtil.isNaN(spacing)) {
         props.setComplexFontSize(spacing);
      }
   }

   /**
    * The keywords sub, super and baseline set auto mode 2, 1 and 0; other keywords change nothing.
    * A non-keyword value is read as a length and set as the scale when it converts.
    */
   private static void applyTextAlign(CharacterProperties props, VerticalAlign align) {
      if (align.getAlignment() == null) {
         return;
      }

      align.getAlignment().getCount();
      CssValue value = align.getAlignment().first();
      int position;
      if (value.getType() == 0) {
         if (value.isEqualTo(CssValue.SUB)) {
            position = 2;
         } else if (value.isEqualTo(CssValue.SUPER)) {
            position = 1;
         } else {
            if (!value.isEqualTo(CssValue.BASELINE)) {
               return;
            }

            position = 0;
         }

         props.setAutoMode(position);
      } else {
         double size = CssConverter.getLength(value);
         if (!MathUtil.isNaN(size)) {
            props.setScale(size);
         }
      }
   }

   private static void applyAllProperties(CharacterProperties props, ComputedStyle style) {
      applyColor(props, style);
      applyDisplay(props, style);
      applyFontStyle(props, style);
      applyFontVariant(props, style);
      applyFontWeight(props, style);
      applyLetterSpacing(props, style);
      applyTextTransform(props, style);
      applyVerticalAlign(props, style);
   }

   /**
    * An unspecified border leaves the existing borders as they are.
    */
   private static void applyBaseState(CharacterProperties props, BorderDescriptor2 border) {
      if (!border.getUnspecified()) {
         border.applyTo(props.getBorders());
      }
   }

   private static void applyExtraState(CharacterProperties props, StyleBookmark bookmark) {
      bookmark.apply(props.getLayoutInfo());
   }

   protected abstract void applyNode(CharacterProperties props, int value, ComputedStyle style);

   protected abstract void applyFlowNode(CharacterProperties props, HtmlFlowBuilder node);

   /**
    * Alignment and layout info are built from the same style as the properties, and nodeIndex
    * reaches only the hook.
    */
   final void applyStyle(CharacterProperties props, int nodeIndex, ComputedStyle style) {
      applyAllProperties(props, style);
      applyBaseState(props, BorderDescriptor2.chooseBorder(style));
      applyTextAlign(props, new VerticalAlign(style));
      applyExtraState(props, new StyleBookmark(style));
      applyNode(props, nodeIndex, style);
   }

   final void applyStyleFor(CharacterProperties props, HtmlFlowBuilder node) {
      applyAllProperties(props, node.getCurrentStyle());
      applyBaseState(props, node.peekBorder());
      applyTextAlign(props, node.getFloatList());
      applyExtraState(props, new StyleBookmark(node.getCounterState().getStartColor()));
      // The offsets are set after the shared steps and before the hook, so the hook can still
      // override them.
      props.setPosition(node.getLeftOffset());
      props.setSpacing(node.getRightOffset());
      props.setKern(node.getTopOffset());
      applyFlowNode(props, node);
   }
}
