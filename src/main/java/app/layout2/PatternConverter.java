/*
 * Turns number, text and date style elements from the current import element into format pattern
 * strings and registers each result with the import context's style container. Each build method
 * reads the element's attributes first, then walks its children. Child names are mapped through
 * one shared index table to pattern tokens, quoted literals, color prefixes or conditional map
 * entries. Anything that cannot be expressed is reported to the container as kind 256 or 16777216.
 * Date patterns are built with 24-hour letters and switched to 12-hour letters when an am-pm child
 * appears.
 */
package app.layout2;

import app.core.ArrayOps;
import app.core.Color2;
import app.core.SequenceConstants;
import app.core.StringBuilders;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.TokenReader;

final class PatternConverter {
   /**
    * Index table shared by every reader below, and the switch cases refer to positions in it: 0 is
    * text-properties, 1 text, 13 map, 27 number, 33 decimal-places and 40 text-content. Inserting
    * or reordering a name shifts every case.
    */
   private static final StringIndexMap2 propertyNames = new StringIndexMap2("text-properties", "text", "day", "month", "year", "era",
         "day-of-week", "hours", "am-pm", "minutes", "seconds", "week-of-year", "quarter", "map", "language",
         "country", "automatic-order", "format-source", "rfc-language-tag", "script", "title",
         "transliteration-country", "transliteration-format", "transliteration-language", "transliteration-style",
         "truncate-on-overflow", "volatile", "number", "scientific-number", "fraction", "apply-style-name",
         "condition", "base-cell-address", "decimal-places", "grouping", "min-integer-digits", "decimal-replacement",
         "display-factor", "embedded-text", "min-exponent-digits", "text-content");

   /**
    * Wraps text in single quotes and doubles any embedded quote, so it's becomes 'it''s';
    * toTwelveHour relies on this quoting to leave literal letters alone.
    */
   private static String quoteLiteral(String text) {
      return "'" + text.replace("'", "''") + "'";
   }

   /**
    * Builds a TextFormatter. Attributes come first because readTextAttributes moves the reader
    * back onto the element, then the children fill the pattern, then the format is registered with
    * the first-page flag and the caller's registerFlag.
    */
   static void buildNumberFormat(OdtImportContext container, boolean registerFlag) {
      ValueReader reader = container.getCurrentElement();
      String elementName = reader.getLocalName();
      TextFormatter format = new TextFormatter();
      readTextAttributes(container, format, elementName);
      readTextContent(container, reader, elementName, format);
      container.getStyleContainer().addRule(format, container.isFirstPageFlag(), registerFlag);
   }

   /**
    * True when the textual attribute equals true, ignoring case; a missing attribute counts as
    * false.
    */
   private static boolean isTextual(ValueReader reader) {
      return StringUtils2.equalsMode(reader.getAttribute("textual", "false"), "true", SequenceConstants.IGNORE_CASE);
   }

   /**
    * Builds a FormulaTextRenderer in the same order; its content may also hold number and
    * scientific-number children.
    */
   static void buildDateFormat(OdtImportContext container, boolean registerFlag) {
      ValueReader reader = container.getCurrentElement();
      String elementName = reader.getLocalName();
      FormulaTextRenderer format = new FormulaTextRenderer();
      readNumberAttributes(container, format, elementName);
      readNumberContent(container, reader, elementName, format);
      container.getStyleContainer().addRule(format, container.isFirstPageFlag(), registerFlag);
   }

   /**
    * True only for style long, ignoring case; a missing attribute counts as short.
    */
   private static boolean isLongStyle(ValueReader reader) {
      return StringUtils2.equalsMode(reader.getAttribute("style", "short"), "long", SequenceConstants.IGNORE_CASE);
   }

   /**
    * Reads the current style:text-properties element into the number style's text properties
    * (through a scratch style, as ListPropertyBuilder does), adding to those it already has.
    */
   private static void applyTextProperties(OdtImportContext container, NamedEntry4 style) {
      ListLevelRule scratch = new ListLevelRule();
      scratch.setContentStyle(style.getStyle());
      TextPropertiesImporter.importTextProperties(container, scratch);
      // Copies the scratch result back onto the entry, replacing its previous style reference.
      style.setStyle(scratch.getContentStyle());
   }

   // Returns the "[Color]" prefix for the text color, or an empty string.
   private static String getColorPrefix(OdtImportContext container, NamedEntry4 style) {
      // Importing runs first, so the text properties reach the entry's style even when the color
      // has no name.
      applyTextProperties(container, style);
      if (style.getStyle() != null) {
         // Only the eight colors getColorName knows yield a prefix; for example, a color matching
         // Color2.RED gives [Red].
         Object color = style.getStyle().getProperty(160);
         if (color != null) {
            String colorName = getColorName((Color2) color);
            if (colorName == null) {
               // Any other color is reported as kind 256 and leaves the pattern without a prefix.
               container.reportUnsupportedNode(256, true, container.getCurrentElement().getLocalName());
               return "";
            }
            return "[" + colorName + "]";
         }
      }

      return "";
   }

   // The long style doubles the pattern token.
   private static String formatToken(ValueReader reader, String token) {
      // Example: day with style long gives dd, otherwise d; year passes yy and so gets yyyy when
      // long.
      if (isLongStyle(reader)) {
         return StringUtils2.format("{0}{0}", token);
      }
      return token;
   }

   private static void readTextAttributes(OdtImportContext container, TextFormatter format, String elementName) {
      ValueReader reader = container.getCurrentElement();
      reader.moveToElement();

      while (reader.moveToNextAttribute()) {
         // Style-name attributes are consumed by parseStyleName. Language, country,
         // rfc-language-tag, script, title, the transliteration attributes and volatile are
         // reported as kind 256, and every other attribute as 16777216.
         if (!OdtImportContext.parseStyleName(reader, format)) {
            int reportKind;
            switch (propertyNames.indexOf(reader.getLocalName())) {
               case 14:
               case 15:
               case 18:
               case 19:
               case 20:
               case 21:
               case 22:
               case 23:
               case 24:
               case 26:
                  reportKind = 256;
                  break;
               default:
                  reportKind = 16777216;
                  break;
            }

            container.reportUnsupportedNode(reportKind, false, elementName);
         }
      }
   }

   /**
    * Called after each date child to scan that child's attributes; each calendar, possessive-form
    * or decimal-places attribute found is reported as kind 256.
    */
   private static void checkUnsupportedAttributes(OdtImportContext container, ValueReader reader) {
      String elementName = reader.getLocalName();

      while (reader.moveToNextAttribute()) {
         String attributeName = reader.getLocalName();
         if ("calendar".equals(attributeName) || "possessive-form".equals(attributeName) || "decimal-places".equals(attributeName)) {
            container.reportUnsupportedNode(256, false, elementName);
         }
      }
   }

   private static void readTextContent(OdtImportContext container, ValueReader reader, String elementName, TextFormatter format) {
      StringBuilder pattern = new StringBuilder();

      while (reader.readChildOf(elementName)) {
         // Text-properties becomes a color prefix and text becomes a quoted literal. Text-content
         // is reported as kind 256 and any other child as 16777216; both are then skipped.
         int index = propertyNames.indexOf(reader.getLocalName());
         String part;
         if (index == 0) {
            part = getColorPrefix(container, format);
         } else if (index == 1) {
            part = quoteLiteral(reader.getText());
         } else if (index == 13) {
            // A map adds a conditional entry to the format and contributes nothing to the pattern
            // string.
            readMap(container, format);
            continue;
         } else {
            if (index == 40) {
               container.reportUnsupportedNode(256, true, elementName);
            } else {
               container.reportUnsupportedNode(16777216, false, elementName);
            }

            reader.skip();
            continue;
         }

         StringBuilders.append(pattern, part);
      }

      // An element with no usable children leaves an empty pattern.
      format.setText(pattern.toString());
   }

   private static void readNumberContent(OdtImportContext container, ValueReader reader, String elementName, FormulaTextRenderer format) {
      StringBuilder pattern = new StringBuilder();

      // Same dispatch as readTextContent, plus number and scientific-number children whose
      // patterns come from NumberFormatter; fraction is reported as kind 256.
      while (reader.readChildOf(elementName)) {
         int index = propertyNames.indexOf(reader.getLocalName());
         String part;
         if (index == 0) {
            part = getColorPrefix(container, format);
         } else if (index == 1) {
            part = quoteLiteral(reader.getText());
         } else if (index == 13) {
            readMap(container, format);
            continue;
         } else if (index == 27) {
            part = readNumber(container);
         } else if (index == 28) {
            part = readScientificNumber(container);
         } else {
            if (index == 29) {
               container.reportUnsupportedNode(256, true, elementName);
            } else {
               container.reportUnsupportedNode(16777216, false, elementName);
            }

            reader.skip();
            continue;
         }

         StringBuilders.append(pattern, part);
      }

      format.setText(pattern.toString());
   }

   /**
    * Builds a date pattern in child order. For example, day (long), text /, month, text / and year
    * (long) give dd'/'M'/'yyyy.
    */
   private static void readDateContent(OdtImportContext container, ValueReader reader, String elementName, SettingsDefaults format) {
      StringBuilder pattern = new StringBuilder();
      boolean hasAmPm = false;

      while (reader.readChildOf(elementName)) {
         switch (propertyNames.indexOf(reader.getLocalName())) {
            case 0:
               StringBuilders.append(pattern, getColorPrefix(container, format));
               break;
            case 1:
               StringBuilders.append(pattern, quoteLiteral(reader.getText()));
               break;
            case 2:
               StringBuilders.append(pattern, formatToken(reader, "d"));
               break;
            case 3:
               // A textual month appends MM after the numeric token, so short gives MMM and long
               // gives MMMM.
               StringBuilders.append(pattern, formatToken(reader, "M"));
               if (isTextual(reader)) {
                  StringBuilders.append(pattern, "MM");
               }
               break;
            case 4:
               StringBuilders.append(pattern, formatToken(reader, "yy"));
               break;
            case 5:
               // Era always maps to a single g; its style attribute is not read.
               pattern.append('g');
               break;
            case 6:
               // Day-of-week gives ddd for short and dddd for long.
               StringBuilders.append(pattern, formatToken(reader, "d") + "dd");
               break;
            case 7:
               // Hours are written as H here and become h later if an am-pm child appears anywhere
               // in the element.
               StringBuilders.append(pattern, formatToken(reader, "H"));
               break;
            case 8:
               StringBuilders.append(pattern, "am/pm");
               hasAmPm = true;
               break;
            case 9:
               StringBuilders.append(pattern, formatToken(reader, "m"));
               break;
            case 10:
               StringBuilders.append(pattern, formatToken(reader, "s"));
               break;
            case 11:
            case 12:
            case 13:
               // Week-of-year, quarter and map have no date token and are reported as kind 256;
               // unlike in the other content readers, map does not go through readMap here.
               container.reportUnsupportedNode(256, true, elementName);
               break;
            default:
               // Unknown children are skipped without a report.
               reader.skip();
               break;
         }

         checkUnsupportedAttributes(container, reader);
      }

      String text = pattern.toString();
      // A 12-hour clock uses "h" instead of "H".
      format.setText(hasAmPm ? toTwelveHour(text) : text);
   }

   // Switches "H" to "h" outside quoted literals only.
   private static String toTwelveHour(String text) {
      // Example: HH':'mm am/pm becomes hh':'mm am/pm, while an H between quotes is kept. An
      // escaped quote pair toggles the flag twice, so the quoted state stays in step.
      StringBuilder result = new StringBuilder(text.length());
      boolean quoted = false;
      for (int i = 0; i < text.length(); i++) {
         char c = text.charAt(i);
         if (c == '\'') {
            quoted = !quoted;
         }
         result.append(!quoted && c == 'H' ? 'h' : c);
      }
      return result.toString();
   }

   /**
    * Same attribute handling as readTextAttributes, applied to the FormulaTextRenderer.
    */
   private static void readNumberAttributes(OdtImportContext container, FormulaTextRenderer format, String elementName) {
      ValueReader reader = container.getCurrentElement();
      reader.moveToElement();

      while (reader.moveToNextAttribute()) {
         if (!OdtImportContext.parseStyleName(reader, format)) {
            int reportKind;
            switch (propertyNames.indexOf(reader.getLocalName())) {
               case 14:
               case 15:
               case 18:
               case 19:
               case 20:
               case 21:
               case 22:
               case 23:
               case 24:
               case 26:
                  reportKind = 256;
                  break;
               default:
                  reportKind = 16777216;
                  break;
            }

            container.reportUnsupportedNode(reportKind, false, elementName);
         }
      }
   }

   /**
    * Unlike the other attribute readers, this one keeps language and country and applies them as
    * one tag after the loop. The remaining locale and transliteration attributes, plus
    * automatic-order, format-source and truncate-on-overflow, are reported as kind 256.
    */
   private static void readDateAttributes(OdtImportContext container, SettingsDefaults format, String elementName) {
      ValueReader reader = container.getCurrentElement();
      reader.moveToElement();
      String language = "";
      String country = "";

      while (reader.moveToNextAttribute()) {
         if (!OdtImportContext.parseStyleName(reader, format)) {
            int reportKind;
            switch (propertyNames.indexOf(reader.getLocalName())) {
               case 14:
                  language = reader.readString();
                  // The continue skips the report at the end of the loop body.
                  continue;
               case 15:
                  country = reader.readString();
                  continue;
               case 16:
               case 17:
               case 18:
               case 19:
               case 20:
               case 21:
               case 22:
               case 23:
               case 24:
               case 25:
               case 26:
                  reportKind = 256;
                  break;
               default:
                  reportKind = 16777216;
                  break;
            }

            container.reportUnsupportedNode(reportKind, false, elementName);
         }
      }

      applyLanguage(format, language, country);
   }

   /**
    * Reads a map element's attributes, then reports and skips its children, then adds the
    * apply-style-name and condition pair to the entry.
    */
   private static void readMap(OdtImportContext container, NamedEntry4 entry) {
      TokenReader reader = container.getCurrentElement();
      reader.moveToElement();
      String elementName = reader.getLocalName();
      String styleName = "";
      String condition = "";

      while (reader.hasNext()) {
         int index = propertyNames.indexOf(reader.getLocalName());
         if (index == 30) {
            styleName = reader.readString();
         } else if (index == 31) {
            condition = reader.readString();
            // A condition missing from NumberFormatter.conditionNames is reported but still kept.
            if (!ArrayOps.containsString(NumberFormatter.conditionNames, condition)) {
               container.reportUnsupportedNode(256, false, elementName);
            }
         } else if (index == 32) {
            container.reportUnsupportedNode(256, false, elementName);
         } else {
            container.reportUnsupportedNode(16777216, false, elementName);
         }
      }

      skipChildren(container, elementName);
      // Both values must be non-empty; if either is missing, the map is not added and is reported
      // as kind 16777216.
      if (!StringUtils2.isEmpty(styleName) && !StringUtils2.isEmpty(condition)) {
         entry.addAttribute(styleName, condition);
         return;
      }

      container.reportUnsupportedNode(16777216, false, elementName);
   }

   /**
    * Reports each child of elementName as kind 16777216 and skips it.
    */
   private static void skipChildren(OdtImportContext container, String elementName) {
      TokenReader reader = container.getCurrentElement();

      while (reader.readChildOf(elementName)) {
         propertyNames.indexOf(reader.getLocalName());
         container.reportUnsupportedNode(16777216, false, elementName);
         reader.skip();
      }
   }

   /**
    * Builds a SettingsDefaults date format: attributes and language first, then the child tokens,
    * then registration with the style container.
    */
   static void buildStyleFormat(OdtImportContext container, boolean registerFlag) {
      ValueReader reader = container.getCurrentElement();
      String elementName = reader.getLocalName();
      SettingsDefaults format = new SettingsDefaults();
      readDateAttributes(container, format, elementName);
      readDateContent(container, reader, elementName, format);
      container.getStyleContainer().addRule(format, container.isFirstPageFlag(), registerFlag);
   }

   private static void applyLanguage(SettingsDefaults format, String language, String country) {
      // Nothing is set when both values are empty. Otherwise a RunSource style is created if
      // needed, and property 380 gets the id for language-country; for example, en and US give
      // en-US.
      if (!StringUtils3.isNotEmpty(language) && !StringUtils3.isNotEmpty(country)) {
         return;
      }

      if (format.getStyle() == null) {
         format.setStyle(new RunSource());
      }

      format.getStyle().setProperty(380, StyleValueMapper.languageIdOf(StringUtils2.format("{0}-{1}", language, country)));
   }

   private static String getColorName(Color2 color) {
      // Colors are compared with sameColor in a fixed order and the first match wins; any other
      // color yields null.
      if (Color2.sameColor(color, Color2.BLACK)) {
         return "Black";
      } else if (Color2.sameColor(color, Color2.GREEN)) {
         return "Green";
      } else if (Color2.sameColor(color, Color2.WHITE)) {
         return "White";
      } else if (Color2.sameColor(color, Color2.BLUE)) {
         return "Blue";
      } else if (Color2.sameColor(color, Color2.MAGENTA)) {
         return "Magenta";
      } else if (Color2.sameColor(color, Color2.YELLOW)) {
         return "Yellow";
      } else if (Color2.sameColor(color, Color2.CYAN)) {
         return "Cyan";
      } else {
         return Color2.sameColor(color, Color2.RED) ? "Red" : null;
      }
   }

   private static String readScientificNumber(OdtImportContext container) {
      TokenReader reader = container.getCurrentElement();
      reader.moveToElement();
      String elementName = reader.getLocalName();
      // -1 marks decimal-places as absent, whereas in readNumber an absent value means 0.
      int decimalPlaces = -1;
      int minIntegerDigits = 0;
      int minExponentDigits = 0;
      boolean grouping = false;

      while (reader.hasNext()) {
         int index = propertyNames.indexOf(reader.getLocalName());
         if (index == 33) {
            decimalPlaces = reader.readInt();
         } else if (index == 34) {
            grouping = reader.readBooleanValue();
         } else if (index == 35) {
            minIntegerDigits = reader.readInt();
         } else if (index == 39) {
            minExponentDigits = reader.readInt();
         } else {
            container.reportUnsupportedNode(16777216, false, elementName);
         }
      }

      // The children are reported and skipped before the pattern is built from the attribute
      // values.
      skipChildren(container, elementName);
      return NumberFormatter.buildScientificPattern(minIntegerDigits, minExponentDigits, decimalPlaces, grouping);
   }

   /**
    * Reads number attributes; decimal-replacement and display-factor are reported as kind 256.
    * Every child is skipped, embedded-text being reported as kind 256 and any other child as
    * 16777216.
    */
   private static String readNumber(OdtImportContext container) {
      TokenReader reader = container.getCurrentElement();
      reader.moveToElement();
      String elementName = reader.getLocalName();
      int decimalPlaces = 0;
      int minIntegerDigits = 0;
      boolean grouping = false;

      while (reader.hasNext()) {
         int index = propertyNames.indexOf(reader.getLocalName());
         if (index == 33) {
            decimalPlaces = reader.readInt();
         } else if (index == 34) {
            grouping = reader.readBooleanValue();
         } else if (index == 35) {
            minIntegerDigits = reader.readInt();
         } else if (index == 36 || index == 37) {
            container.reportUnsupportedNode(256, false, elementName);
         } else {
            container.reportUnsupportedNode(16777216, false, elementName);
         }
      }

      while (reader.readChildOf(elementName)) {
         if (propertyNames.indexOf(reader.getLocalName()) != 38) {
            container.reportUnsupportedNode(16777216, false, elementName);
         } else {
            container.reportUnsupportedNode(256, true, elementName);
         }

         reader.skip();
      }

      return NumberFormatter.buildNumberPattern(minIntegerDigits, decimalPlaces, grouping);
   }
}
