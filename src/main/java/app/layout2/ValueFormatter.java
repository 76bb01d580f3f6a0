/*
 * Turns shape property values (fixed-point numbers, lengths, flags, colors, coordinate pairs,
 * gradient stops) into short text forms and parses some text back into ints. It also packs image
 * bytes behind a 512-byte header and a gzip-style frame. All methods are static and stateless
 * except for the shared gzipHeader array. That array is both written by prependGzipHeader and
 * matched by hasGzipHeader, so wrapInOleStream's output is undone by stripHeader512: inflate past
 * the 10 header bytes, then drop the first 512 bytes.
 */
package app.layout2;

import app.core.IntFormat;
import app.core.ArrayUtils;
import app.core.Buffer2;
import app.core.Color2;
import app.core.CrcCalculator;
import app.core.DecimalMath;
import app.core.GzipCodec;
import app.core.ImageFormats;
import app.core.IntKeyDictionary;
import app.core.MathUtil;
import app.layout2.NumberFormatHelper;
import app.core.PageBox;
import app.core.PrimitiveWriter;
import app.core.StringBuilders;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.TextEncoding;

final class ValueFormatter {
   // Gzip member header; only the first four bytes are checked when detecting compressed data
   private static byte[] gzipHeader = {31, -117, 8, 0, 0, 0, 0, 0, 2, 11};

   static String formatPercent(int value) {
      return value == 0?"0":NumberFormatHelper.intToText(value) + "%";
   }

   /**
    * Treats value as 16.16 fixed point; whole results print as the integer and others keep the raw
    * value with an "fd" suffix, e.g. 131072 gives "2" but 98304 (1.5) gives "98304fd".
    */
   static String formatFixed16(int value) {
      double fixed = (double)value / 65536.0D;
      return fixed == DecimalMath.rint(fixed)?NumberFormatHelper.intToText((int)fixed):NumberFormatHelper.intToText(value) + "fd";
   }

   static String formatFlagged(int value) {
      return formatFixedOrInt(value, true);
   }

   static String formatMmFromEmu(int value) {
      return formatMillimeters((double)value / 36000.00000000001D);
   }

   static String formatPointsFromEmu(int value) {
      return formatPointsOrInches((double)value / 12700.0D);
   }

   /**
    * Despite its name this parses nothing: it strips '#' characters, encodes the rest as UTF-16LE
    * and returns the CRC of those bytes, so equal texts give equal ints.
    */
   static int parseEncodedInt(String text) {
      text = StringUtils2.stripRepeatedChar(text, '#');
      byte[] bytes = TextEncoding.utf16Le().encode(text);
      CrcCalculator crc = new CrcCalculator();
      return crc.computeCrc(bytes);
   }

   /**
    * Scales by 2^24, so "0.5" becomes 8388608; unparsable text becomes 0; formatFraction24 divides
    * by the same factor.
    */
   static int parseFraction24(String text) {
      double parsed = NumberFormatHelper.parseDoubleOrZero(text);
      return MathUtil.toInt(parsed * 16777216.0D);
   }

   /**
    * Each comma-separated part is parsed as a double (0 when unparsable) and rounded, so "1.6,x"
    * gives {2, 0}.
    */
   static int[] parseIntList(String text) {
      String[] parts = StringUtils2.splitChar(text, ',');
      int[] values = new int[parts.length];

      for(int i = 0; i < parts.length; ++i) {
         double parsed = NumberFormatHelper.parseDoubleOrZero(parts[i]);
         values[i] = (int)DecimalMath.rint(parsed);
      }

      return values;
   }

   static String formatLength(double value, boolean asPoints) {
      return asPoints?formatPointsOrInches(value):NumberFormatHelper.intToText(MathUtil.toInt(value));
   }

   static String formatFraction24(int value) {
      return IntFormat.formatDoubleQ((double)value / 1.6777216E7D);
   }

   private static String formatBoolFlag(boolean value) {
      return value?"t":"f";
   }

   /**
    * Reads keys 129 to 132 in order and appends a comma after each, even when the key is absent,
    * so a missing value leaves an empty slot that keeps later values in place; e.g. only 130
    * present builds ",X,,," before stripTrailingChar removes the trailing commas.
    */
   static String formatQuadValues(IntKeyDictionary<Object> values) {
      StringBuilder builder = new StringBuilder();

      for(int key = 129; key <= 132; ++key) {
         Object value;
         if((value = values.get(key)) != null) {
            double points = (double)((Integer)value).intValue() / 12700.0D;
            StringBuilders.appendIfNotNull(builder, formatPointsOrInches(points));
         }

         builder.append(',');
      }

      return StringUtils2.stripTrailingChar(builder.toString(), ',');
   }

   static String formatPair(double first, double second, boolean asPoints) {
      String firstText = formatLength(first, asPoints);
      return StringUtils2.format("{0},{1}", firstText, formatLength(second, asPoints));
   }

   static String formatNullableLength(Object value, boolean asPoints) {
      return value == null?null:formatLength(((Double)value).doubleValue(), asPoints);
   }

   private static String formatMillimeters(double value) {
      return value == 0.0D?"0":NumberFormatHelper.formatDoubleNine(value) + "mm";
   }

   /**
    * The rounded value is used only for the zero test, so 0.004 prints "0"; the multiple-of-72
    * test uses the unrounded value, so 144 prints as 2 with "in" while 144.001 prints in "pt".
    */
   private static String formatPointsOrInches(double value) {
      double rounded = DecimalMath.roundToDigits(value, 2);
      return rounded == 0.0D?"0":(value % 72.0D == 0.0D?NumberFormatHelper.formatDoubleTwo(value / 72.0D) + "in":NumberFormatHelper.formatDoubleTwo(value) + "pt");
   }

   /**
    * Reference coordinates get a leading "@" so they can be told apart from plain numbers.
    */
   static String formatReference(Coordinate reference) {
      if(reference.isReference()) {
         return "@" + NumberFormatHelper.intToText(reference.getValue());
      } else {
         return NumberFormatHelper.intToText(reference.getValue());
      }
   }

   /**
    * Returns null when the flag equals the default, so only non-default values produce "t" or "f".
    */
   static String formatBoolIfDiffers(Object value, boolean defaultValue) {
      boolean flag = ((Boolean)value).booleanValue();
      return flag != defaultValue?formatBoolFlag(flag):null;
   }

   /**
    * Needs at least two points in property 325; otherwise an empty array is returned. For each of
    * the first two points, a positive X picks y + yOffset over y and a positive Y picks x +
    * xOffset over x, giving {y0, x0, y1, x1}.
    */
   static double[] getBorderRects(ShapeBase node, double x, double y, double yOffset, double xOffset) {
      Point2[] lines = (Point2[])node.getPropertyValue(325);
      if(lines != null && lines.length >= 2) {
         return new double[]{
               lines[0].getX().getValue() > 0 ? y + yOffset : y,
               lines[0].getY().getValue() > 0 ? x + xOffset : x,
               lines[1].getX().getValue() > 0 ? y + yOffset : y,
               lines[1].getY().getValue() > 0 ? x + xOffset : x};
      } else {
         return new double[0];
      }
   }

   /**
    * Passes flag through only for code 0, 24 to 31 and 136 to 175; every other code yields false
    * whatever flag is.
    */
   static boolean resolveFlag(int code, boolean flag) {
      switch(code) {
      case 0:
      case 24:
      case 25:
      case 26:
      case 27:
      case 28:
      case 29:
      case 30:
      case 31:
      case 136:
      case 137:
      case 138:
      case 139:
      case 140:
      case 141:
      case 142:
      case 143:
      case 144:
      case 145:
      case 146:
      case 147:
      case 148:
      case 149:
      case 150:
      case 151:
      case 152:
      case 153:
      case 154:
      case 155:
      case 156:
      case 157:
      case 158:
      case 159:
      case 160:
      case 161:
      case 162:
      case 163:
      case 164:
      case 165:
      case 166:
      case 167:
      case 168:
      case 169:
      case 170:
      case 171:
      case 172:
      case 173:
      case 174:
      case 175:
         return flag;
      default:
         return false;
      }
   }

   private static boolean hasGzipHeader(byte[] data) {
      if(data != null && data.length >= 4) {
         for(int i = 0; i < 4; ++i) {
            if(data[i] != gzipHeader[i]) {
               return false;
            }
         }

         return true;
      } else {
         return false;
      }
   }

   static byte[] decompressGzip(byte[] data) {
      // Inflation starts at offset 10, skipping the full header that prependGzipHeader writes;
      // data without the header comes back unchanged.
      return hasGzipHeader(data)?GzipCodec.inflate(data, 10, 0):data;
   }

   static byte[] prependGzipHeader(byte[] data) {
      // The header is copied into the first gzipHeader.length bytes and the compressed data
      // follows it.
      byte[] compressed = GzipCodec.compress(data, 0);
      byte[] result = new byte[compressed.length + gzipHeader.length];
      System.arraycopy(compressed, 0, result, gzipHeader.length, compressed.length);

      for(int i = 0; i < gzipHeader.length; ++i) {
         result[i] = gzipHeader[i];
      }

      return result;
   }

   static byte[] stripHeader512(byte[] data) {
      // Expects at least 512 bytes after decompression; a shorter array gives a negative length
      // and the array allocation throws.
      data = decompressGzip(data);
      int length = data.length - 512;
      byte[] result = new byte[length];
      ArrayUtils.arrayCopyConverting(data, 512, result, 0, length);
      return result;
   }

   /**
    * Builds the 512-byte header stripHeader512 removes: 11 signature bytes, a 4-byte length, six
    * 4-byte box values, a 4-byte zero and a 2-byte marker come to 45 bytes, and 467 zero bytes
    * bring it to 512.
    */
   static byte[] wrapInOleStream(byte[] data) {
      Buffer2 buffer = new Buffer2();
      PrimitiveWriter writer = new PrimitiveWriter(buffer);
      String signature = "MSOFFICE9.0";
      int i = 0;

      while(i < signature.length()) {
         writer.writeByte((byte)signature.charAt(i++));
      }

      writer.writeInt(data.length);
      // The box values are read from the image bytes themselves, so data must be in a form
      // ImageFormats can read.
      PageBox box = ImageFormats.readImageInfo(data);
      writer.writeLittleEndianInt(box.getX());
      writer.writeLittleEndianInt(box.getY());
      writer.writeLittleEndianInt(box.getRight());
      writer.writeLittleEndianInt(box.getBottom());
      writer.writeLittleEndianInt(box.getWidthRounded());
      writer.writeLittleEndianInt(box.getHeightRounded());
      writer.writeInt(0);
      writer.writeShort((short)-512);
      i = 0;

      // Zero padding up to the 512-byte header
      while(i < 467) {
         writer.writeByte((byte)0);
         ++i;
      }

      writer.writeBytes(data);
      return prependGzipHeader(buffer.toArray());
   }

   /**
    * Low 32 bits come first, then the high half, so 0x100000002 gives "2,1".
    */
   static String formatLongPair(long value) {
      String low = NumberFormatHelper.intToText((int)value);
      String high = NumberFormatHelper.intToText((int)(value >> 32));
      return StringUtils2.format("{0},{1}", low, high);
   }

   /**
    * The number of a shape name such as "_s1026" (the characters after "_s"); 0 when they are
    * no number.
    */
   static int parseShapeId(String name) {
      return NumberFormatHelper.parseIntSafe(name.substring(2));
   }

   /**
    * getName is read again in the true branch rather than reusing name; an empty or null name
    * falls back to NameBuilder.escapeName.
    */
   static String getNameOrFallback(ShapeBase node) {
      String name = node.getName();
      return StringUtils3.isNotEmpty(name)?node.getName():NameBuilder.escapeName(node);
   }

   static String formatRgbColor(Object value) {
      Color2 color = (Color2)value;
      if(color.isEmpty()) {
         return "";
      } else {
         return StringUtils2.format("rgb({0},{1},{2})", color.getRed(), color.getGreen(), color.getBlue());
      }
   }

   /**
    * The sign picks the verb and the magnitude the argument, so -20 gives "darken(20)" and 20
    * gives "lighten(20)"; 0 gives an empty string.
    */
   static String formatLightenDarken(Object value) {
      int amount = ((Integer)value).intValue();
      if(amount == 0) {
         return "";
      } else {
         int absolute = Math.abs(amount);
         String pattern = "darken({0})";
         if(amount > 0) {
            pattern = "lighten({0})";
         }

         return StringUtils2.format(pattern, Integer.valueOf(absolute));
      }
   }

   static String formatBoolean(Object value) {
      return value == null?null:formatBoolFlag(((Boolean)value).booleanValue());
   }

   static String formatIntNullable(Object value) {
      return value == null?null:formatFixedOrInt(((Integer)value).intValue(), true);
   }

   /**
    * Yields an empty string when there is no line format or it is not styled, so callers can
    * append the result without a null check.
    */
   static String formatValueText(LineFormat info, ContentSource formatter) {
      return info != null && info.isStyled()?formatter.formatColor(info.getTheme()):"";
   }

   /**
    * Each point becomes x, pairSeparator, y, itemSeparator, with references marked by "@" through
    * formatReference.
    */
   static String joinBorderPairs(Point2[] lines, char pairSeparator, char itemSeparator) {
      StringBuilder builder = new StringBuilder();

      for(int i = 0; i < lines.length; ++i) {
         Point2 line;
         StringBuilders.appendIfNotNull(builder, formatReference((line = lines[i]).getX()));
         builder.append(pairSeparator);
         StringBuilders.appendIfNotNull(builder, formatReference(line.getY()));
         builder.append(itemSeparator);
      }

      // Drop the trailing item separator
      if(builder.length() > 0) {
         builder.delete(builder.length() - 1, builder.length() - 1 + 1);
      }
      return builder.toString();
   }

   /**
    * Zero prints "0"; multiples of 16384 print as the 16.16 value with two decimals (16384 gives
    * 0.25); anything else prints the raw integer, with "f" appended when withSuffix is set, e.g.
    * 1000 gives "1000f".
    */
   static String formatFixedOrInt(int value, boolean withSuffix) {
      return value == 0?"0":(value % 16384 == 0?NumberFormatHelper.formatDoubleTwo((double)value / 65536.0D):(withSuffix?Integer.toString(value) + "f":Integer.toString(value)));
   }

   static String formatGradientStops(GradientStop[] stops, ContentSource formatter) {
      StringBuilder builder = new StringBuilder();
      int i = 0;

      while(i < stops.length) {
         GradientStop stop = stops[i];
         int position = stop.position;
         Color2 color = stop.color;
         String text;
         // Position 0 is checked before the last index, so a last stop at position 0 still prints
         // 0; any other last stop prints 1 whatever its position.
         if(position == 0) {
            text = formatter.formatColor(color);
            text = StringUtils2.format("{0} {1};", Integer.valueOf(0), text);
         } else if(i == stops.length - 1) {
            text = formatter.formatColor(color);
            text = StringUtils2.format("{0} {1};", Integer.valueOf(1), text);
         } else {
            text = formatter.formatColor(color);
            text = StringUtils2.format("{0} {1};", formatFixedOrInt(position, true), text);
         }

         StringBuilders.appendIfNotNull(builder, text);
         ++i;
      }

      // Every entry ends in ';', so the final one is cut to leave separators only between stops.
      if(builder.length() > 0) {
         return builder.substring(0, builder.length() - 1 + 0);
      } else {
         return "";
      }
   }
}
