/*
 * Formats a day-based value as a whole number of sub-units: unit 0, 1 and 2 scale by 24, 1440 and
 * 86400 per day, any other unit by 1. The result is zero-padded to the decimals width, using the
 * digit mapper's zero and CustomNumberFormat when the config has flag bits, or plain digits
 * otherwise.
 */
package app.layout;


class ScaledNumberFormatter extends NumberFormat2 {
   private final double scale;

   private final int decimals;

   private final CustomNumberFormat customFormat;

   ScaledNumberFormatter(PatternConfig config, String name, String pattern, int unit, int decimals) {
      super(config, name, pattern);
      this.decimals = decimals;
      double unitsPerDay;
      if (unit != 0) {
         if (unit != 1) {
            if (unit != 2) {
               unitsPerDay = 1.0D;
            } else {
               unitsPerDay = 86400.0D;
            }
         } else {
            unitsPerDay = 1440.0D;
         }
      } else {
         unitsPerDay = 24.0D;
      }

      this.scale = unitsPerDay;
      // A custom formatter is built only when the config reports flag bits; formatValue tests for
      // null to pick the plain path.
      if (config.getFlagBits() > 0) {
         this.customFormat = new CustomNumberFormat(config);
      } else {
         this.customFormat = null;
      }

   }

   @Override
   public boolean isNumeric() {
      return true;
   }

   @Override
   public boolean isText() {
      return false;
   }

   @Override
   protected void formatValue(FormatContext2 context, CalendarDate cell, double value, StringBuilder builder) {
      double scale = this.scale;
      int whole = 0;
      // Only the 86400 scale takes this branch, rounding half away from zero: 1.00001 days becomes
      // 86400.864, plus 0.5 truncates to 86401.
      if (scale > 7.2E4D) {
         value *= scale;
         if (value < 0.0D) {
            value -= 0.5D;
         } else {
            value += 0.5D;
         }
      } else {
         // Round to whole milliseconds of a day before scaling
         value = PowerMath.round(value * 8.64E7D, 0) / 8.64E7D;
         value *= this.scale;
      }

      // The cast truncates toward zero; a negative result writes the sign first and continues with
      // its magnitude.
      whole = (int)value;
      if (whole < 0) {
         builder.append('-');
         whole = -whole;
      }

      int digits;
      if (this.customFormat != null) {
         // Digit count comes from log10, with 0 counted as no digits; e.g. whole 7 with decimals 2
         // pads one zero before the number.
         if (whole == 0) {
            digits = 0;
         } else {
            digits = (int)Math.log10((double)whole) + 1;
         }

         if (digits < this.decimals) {
            // the [DBNum] digit mapper, when the section has one (null otherwise: plain digits)
            PaletteCache mapper = this.config.getDigitMapper();
            char zero = mapper == null ? '0' : mapper.mapDigit('0');

            for(; digits < this.decimals; ++digits) {
               builder.append(zero);
            }
         }

         // A zero value is written only as padding, so with decimals 0 nothing is appended after
         // any sign.
         if (whole > 0) {
            this.customFormat.appendNumber(whole, builder);
         }
      } else {
         String text = IntParser.format(whole);

         // Plain path: e.g. whole 5 with decimals 2 appends 0 then 5.
         for(digits = text.length(); digits < this.decimals; ++digits) {
            builder.append('0');
         }

         builder.append(text);
      }

   }
}
