/*
 * Translates between numeric property ids and the fields of a StyleProperties object. getProperty
 * reads one id as a boxed value, and setProperty writes such a value back, converting scales where
 * needed. collectProperties gathers every id in PROPERTY_IDS whose value is non-null into a
 * RunSource. applyProperty maps an id to a slot number and removes that slot, but for ids tied to
 * a particular state it does so only when the properties are in that state.
 */
package app.layout2;

import app.core.Color2;
import app.core.CoordinateCodec;
import app.core.MathUtil;
import app.core.StringUtils3;

final class ElementPropertyReader {

   /**
    * These are the ids that collectProperties reports. getProperty also accepts 250, 260 and 350,
    * which are not listed here, so they are never collected.
    */
   private static final int[] PROPERTY_IDS = {
      190,
      220,
      150,
      230,
      270,
      235,
      240,
      60,
      70,
      140,
      300,
      80,
      120,
      110,
      210,
      160,
      830,
      20,
      825,
      810,
      815,
      820,
      340,
      390,
      380
   };

   /**
    * Returns the peer of character-style slot 7, or null when there is no character style or the
    * slot is empty.
    */
   private static LayoutKey readShading(StyleProperties props) {
      if (props.getCharStyle() == null) {
         return null;
      } else {
         LayoutKey entry = props.getCharStyle().getStyleAt(7);
         return (LayoutKey)(entry != null ? entry.getPeer() : null);
      }
   }

   /**
    * Slot 6 is read as a ShadowEffect; its color is passed through resetTokenState and set back on
    * the same object before that object is returned.
    */
   private static Object readTabs(StyleProperties props) {
      if (props.getCharStyle() == null) {
         return null;
      } else {
         LayoutKey entry = props.getCharStyle().getStyleAt(6);
         if (entry == null) {
            return null;
         } else {
            ShadowEffect effect = (ShadowEffect)entry.getPeer();
            effect.setColor(TextEffectApplier.resetTokenState(effect.getColor()));
            return effect;
         }
      }
   }

   private static Object readBorders(StyleProperties props) {
      if (props.getCharStyle() == null) {
         return null;
      } else {
         // Same pattern as readTabs, but for slot 5: the outline of a BorderSpec goes through
         // resetTokenState.
         LayoutKey entry = props.getCharStyle().getStyleAt(5);
         if (entry == null) {
            return null;
         } else {
            BorderSpec border = (BorderSpec)entry.getPeer();
            border.setOutline(TextEffectApplier.resetTokenState(border.getOutline()));
            return border;
         }
      }
   }

   private static Object readImageExtent(StyleProperties props) {
      ChartProperties chart = TextEffectApplier.copyNodeScaled(props.getRunStyle(), false);
      // 9525 is used when no width is set
      if (MathUtil.isZero(chart.getWidthValue())) {
         chart.storeWidth(9525.0D);
      }

      return chart;
   }

   /**
    * Encodes only the sign of the ratio: 0 for zero, 1 for positive, 2 for negative. setProperty
    * maps these codes back to 0.3, -0.25 and 0.0, so a ratio of -0.1 reads as 2 and writes back as
    * -0.25.
    */
   private static Object readSignState(StyleProperties props) {
      if (MathUtil.areEqual(props.getRatio(), 0.0D)) {
         return 0;
      } else {
         return props.getRatio() < 0.0D ? 2 : 1;
      }
   }

   private static Object readColor(StyleProperties props, Theme theme) {
      // Only a frame of type 5 yields a color. When the resolved alpha is 0 and the base has no
      // modifier, the color is rebuilt from 255 and the resolved color, so a zero alpha is not
      // returned as is.
      if (props.getFrame() != null && props.getFrame().getType() == 5) {
         WrapperNode wrapper = (WrapperNode)props.getFrame();
         Color2 color = wrapper.getBase().getColor(theme, null);
         if (color.getAlpha() == 0 && wrapper.getBase().getModifier() == null) {
            color = new Color2(255, color);
         }

         return color;
      } else {
         return null;
      }
   }

   /**
    * Flag 4 is the slot removed for ids 110 and 120. Ids without a case return without removing
    * anything.
    */
   static void applyProperty(StyleProperties props, int propertyId) {
      int flag = 4;
      switch(propertyId) {
         case 20:
            flag = 21;
            break;
         case 60:
         case 250:
            flag = 1;
            break;
         case 70:
         case 260:
            flag = 7;
            break;
         case 80:
            // Ids 80 and 300 both map to slot 16, but each removes it only while spacingBefore
            // holds its own value: spacingBefore 1 lets id 80 remove it, and spacingBefore 2 lets
            // id 300 remove it.
            if (props.getSpacingBefore() != 1) {
               return;
            }

            flag = 16;
            break;
         default:
            return;
         case 110:
            if (props.getLineCount() != 1) {
               return;
            }
            break;
         case 120:
            if (props.getLineCount() != 2) {
               return;
            }
            break;
         case 140:
            flag = 18;
            break;
         case 150:
            flag = 15;
            break;
         case 160:
            flag = 19;
            break;
         case 190:
         case 350:
            flag = 17;
            break;
         case 220:
            flag = 8;
            break;
         case 230:
            flag = 22;
            break;
         case 235:
            flag = 23;
            break;
         case 240:
            flag = 24;
            break;
         case 270:
            flag = 25;
            break;
         case 300:
            if (props.getSpacingBefore() != 2) {
               return;
            }

            flag = 16;
            break;
         case 340:
         case 380:
         case 390:
            flag = 10;
      }

      props.removeAt(flag);
   }

   /**
    * A null state resolves to an empty name, and an empty name falls back to the theme font index.
    * A state whose label resolves to a font name yields that name instead.
    */
   private static FontRef resolveFontRef(CloneableState state, int themeIndex, Theme theme) {
      String fontName = state != null ? ThemeFontResolver.resolveThemeFont(state.getLabel(), theme) : "";
      return StringUtils3.isNotEmpty(fontName) ? FontRef.ofFontName(fontName) : FontRef.ofThemeIndex(themeIndex);
   }

   static RunSource collectProperties(StyleProperties props, Theme theme) {
      RunSource result = new RunSource();
      int[] ids = PROPERTY_IDS;
      int count = ids.length;

      for(int index = 0; index < count; ++index) {
         int propertyId = ids[index];
         // Reads with raw false, so spacing and frame values come back in their filtered or
         // resolved form.
         Object value = getProperty(props, propertyId, theme, false);
         if (value != null) {
            result.setValue2(propertyId, value);
         }
      }

      return result;
   }

   static Object getProperty(StyleProperties props, int propertyId, Theme theme, boolean raw) {
      switch(propertyId) {
         case 20:
            if (props.getTableStyle() != null) {
               return props.getTableStyle().getColor(theme, null);
            }

            return null;
         case 60:
         case 250:
            return BoolExpr.valueOf(props.isVisible());
         case 70:
         case 260:
            return BoolExpr.valueOf(props.isItalic());
         case 80:
            return BoolExpr.valueOf(props.getSpacingBefore() == 1);
         default:
            return null;
         case 110:
            return BoolExpr.valueOf(props.getLineCount() == 1);
         case 120:
            return BoolExpr.valueOf(props.getLineCount() == 2);
         case 140:
            return props.getIndent();
         case 150:
            return CoordinateCodec.encode(props.getFillColor().getValue());
         case 160:
            return readColor(props, theme);
         case 190:
         case 350:
            // The stored value is doubled and truncated to an int. setProperty halves it with
            // integer division, so an odd value such as 25 writes back as 12 * 100 = 1200.
            return (int)(props.getPattern().getValue() * 2.0D);
         case 210:
            return readSignState(props);
         case 220:
            return (int)(props.getBackground().getValue() * 2.0D);
         case 230:
            return resolveFontRef(props.getRightBorder(), 131076, theme);
         case 235:
            return resolveFontRef(props.getLeftBorder(), 131075, theme);
         case 240:
            // A missing top border falls back to the right border, and uses the same theme index
            // as id 230.
            return resolveFontRef(props.getTopBorder() != null ? props.getTopBorder() : props.getRightBorder(), 131076, theme);
         case 270:
            return resolveFontRef(props.getBottomBorder(), 131074, theme);
         case 300:
            return BoolExpr.valueOf(props.getSpacingBefore() == 2);
         case 340:
         case 380:
         case 390:
            // Unless raw is set, the spacing is reported only under the one id that matches its
            // group. If it is in the first group, 340 returns it and 380 and 390 return null, so
            // collectProperties records it once.
            if (raw || propertyIdForSpacing(props.getSpaceAfter()) == propertyId) {
               return props.getSpaceAfter();
            }

            return null;
         case 810:
            return readBorders(props);
         case 815:
            return readTabs(props);
         case 820:
            return readShading(props);
         case 825:
            return readImageExtent(props);
         case 830:
            if (props.getFrame() != null) {
               LayoutBox3 frame = props.getFrame();
               // raw gives back the frame object itself; otherwise the frame is passed through
               // resolveElement.
               return raw ? frame : TextEffectApplier.resolveElement(frame);
            }

            return null;
      }
   }

   /**
    * The value's type must match the id: BoolExpr for the flag ids, Integer for the numeric ids,
    * Color2 for 20 and 160, FontRef for the font ids and LayoutBox3 for 830. Ids without a case
    * are ignored.
    */
   static void setProperty(StyleProperties props, int propertyId, Object value, Theme theme) {
      boolean enabled = false;
      switch(propertyId) {
         case 20:
            props.setTableStyle(Color3.fromColor((Color2)value));
            return;
         case 60:
         case 250:
            props.setVisible(((BoolExpr)value).toBoolean());
            return;
         case 70:
         case 260:
            props.setItalic(((BoolExpr)value).toBoolean());
            return;
         case 80:
            // Changes spacingBefore only when the requested flag differs from the current state.
            // With spacingBefore at 2, passing false leaves it at 2, and passing true sets it to
            // 1.
            enabled = ((BoolExpr)value).toBoolean();
            if (enabled != (props.getSpacingBefore() == 1)) {
               props.setSpacingBefore(enabled ? 1 : 0);
               return;
            }
            break;
         case 110:
            enabled = ((BoolExpr)value).toBoolean();
            if (enabled != (props.getLineCount() == 1)) {
               props.setLineCount(enabled ? 1 : 0);
               return;
            }
            break;
         case 120:
            enabled = ((BoolExpr)value).toBoolean();
            if (enabled != (props.getLineCount() == 2)) {
               props.setLineCount(enabled ? 2 : 0);
            }
            break;
         default:
            break;
         case 140:
            props.setIndent((Integer)value);
            return;
         case 150:
            // The integer is divided by 20, truncated and scaled by 100, so 150 becomes 7.5, then
            // 7, then 700.
            props.setShading(new IntValue((int)((double)(Integer)value / 20.0D) * 100));
            return;
         case 160:
            props.setFrameSpec(new WrapperNode(RecordDecoder.fromColor((Color2)value)));
            return;
         case 190:
         case 350:
            props.setPattern(new IntValue((Integer)value / 2 * 100));
            return;
         case 210:
            // 1 and 2 restore the fixed ratios chosen by readSignState; any other code clears the
            // ratio.
            int position = (Integer)value;
            switch(position) {
               case 1:
                  props.setRatio(0.3D);
                  return;
               case 2:
                  props.setRatio(-0.25D);
                  return;
               default:
                  props.setRatio(0.0D);
                  return;
            }
         case 220:
            props.setBackground(new IntValue((Integer)value / 2 * 100));
            return;
         case 230:
            props.setRightBorder(new CloneableState());
            props.getRightBorder().setFontName(FontRef.resolveFont((FontRef) value, theme));
            return;
         case 235:
            props.setLeftBorder(new CloneableState());
            props.getLeftBorder().setFontName(FontRef.resolveFont((FontRef) value, theme));
            return;
         case 240:
            props.setTopBorder(new CloneableState());
            props.getTopBorder().setFontName(FontRef.resolveFont((FontRef) value, theme));
            return;
         case 270:
            props.setBottomBorder(new CloneableState());
            props.getBottomBorder().setFontName(FontRef.resolveFont((FontRef) value, theme));
            return;
         case 300:
            enabled = ((BoolExpr)value).toBoolean();
            if (enabled != (props.getSpacingBefore() == 2)) {
               props.setSpacingBefore(enabled ? 2 : 0);
               return;
            }
            break;
         case 340:
         case 380:
         case 390:
            props.setSpaceAfter((Integer)value);
            return;
         case 830:
            props.setFrameSpec((LayoutBox3)value);
      }

   }

   /**
    * The first group maps to 340, the second to 390, and every other spacing value to 380.
    */
   private static int propertyIdForSpacing(int spacing) {
      if (CodeRanges.isFirstGroup(spacing)) {
         return 340;
      } else {
         return CodeRanges.isSecondGroup(spacing) ? 390 : 380;
      }
   }
}
