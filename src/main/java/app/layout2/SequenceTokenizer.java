/*
 * Splits a lowercased path-style command string into command elements and coordinate pairs.
 * tokenize runs a small state machine that flushes its buffer through addElement when a command
 * name ends and through addValue when a number or @ reference ends; finish flushes whatever
 * remains. Values are counted per command, and when the next command starts, the previous element
 * is rebuilt with its segment count. The constructor then copies the elements into an array and
 * pairs consecutive values into points.
 */
package app.layout2;

import app.core.Lists;
import app.core.MathUtil;
import app.layout2.NumberFormatHelper;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.SequenceConstants;
import java.util.ArrayList;

final class SequenceTokenizer {
   /**
    * Commands r, v and t map to kinds 0, 1 and 2 and offset their values by the stored pair; other
    * names go through EnumMappings.parsePathCommand.
    */
   private static final StringIndexMap2 tokenTypes = new StringIndexMap2("r", "v", "t");
   private StringBuilder buffer = new StringBuilder();
   private ArrayList<PathSegmentType> elements = new ArrayList<>();
   private ArrayList<Coordinate> entries = new ArrayList<>();
   private PathSegmentType[] elementArray;
   private Point2[] entryArray;
   private int count;
   private boolean prefixed;
   /**
    * The last values at even and odd positions under a command other than r, v or t; values under
    * r, v and t are offset by these.
    */
   private int previousValue;
   private int currentValue;

   SequenceTokenizer(String text) {
      this.tokenize(text.toLowerCase());
      this.elementArray = new PathSegmentType[this.elements.size()];

      for (int index = 0; index < this.elements.size(); ++index) {
         this.elementArray[index] = this.elements.get(index);
      }

      // An unpaired trailing value gets no point, because the size is rounded down.
      this.entryArray = new Point2[this.entries.size() / 2];

      for (int index = 0; index < this.entries.size() / 2; ++index) {
         int pairStart = index * 2;
         this.entryArray[index] = new Point2(this.entries.get(pairStart), this.entries.get(pairStart + 1));
      }
   }

   /**
    * Kind 3 always counts as one segment and a non-positive segment size as none; otherwise the
    * pair count is divided by the size, so 4 pairs with size 2 give 2.
    */
   private static int segmentCount(PathSegmentType item, int valueCount) {
      return item.getKind() == 3 ? 1 : (item.segmentSize() <= 0 ? 0 : valueCount / item.segmentSize());
   }

   private void addValue() {
      String text = this.buffer.toString();
      this.buffer.setLength(0);
      Coordinate value = parseAttribute(text);
      boolean odd = MathUtil.isOdd(this.count);
      if (this.prefixed) {
         // Example: m10,20r5,5 stores 10 and 20, and the r values become 15 and 25. The stored
         // pair is not updated under r, v or t, so every value there is offset from the same pair.
         value = odd ? new Coordinate(value.getValue() + this.currentValue) : new Coordinate(value.getValue() + this.previousValue);
      } else if (odd) {
         this.currentValue = value.getValue();
      } else {
         this.previousValue = value.getValue();
      }

      Lists.addAndGetIndex(this.entries, value);
      this.count++;
   }

   private void addElement() {
      if (this.elements.size() > 0) {
         PathSegmentType last = this.elements.get(this.elements.size() - 1);
         // Replaces the previous element with one carrying its segment count, computed from the
         // pairs read since it began.
         this.elements.set(this.elements.size() - 1, new PathSegmentType(last.getKind(), segmentCount(last, this.count / 2)));
      }

      String text = this.buffer.toString();
      this.buffer.setLength(0);
      PathSegmentType item = new PathSegmentType(parseType(text), 0);
      Lists.addAndGetIndex(this.elements, item);
      this.prefixed = isRunType(text);
      this.count = 0;
   }

   private void finish(int state) {
      if (state == 2 || state == 3) {
         this.addValue();
         // Flushes the pending number, then puts e in the buffer, so the final addElement closes
         // the last command and adds one more element parsed from e.
         this.buffer.append('e');
      }

      this.addElement();
   }

   static Coordinate parseAttribute(String text) {
      if (StringUtils3.isNotEmpty(text)) {
         boolean relative = false;
         // A leading @ marks the coordinate as relative and is stripped before the integer is
         // parsed; empty text gives a default Coordinate.
         if (StringUtils2.contains(text, "@", SequenceConstants.FIVE)) {
            relative = true;
            text = StringUtils2.stripLeadingChar(text, '@');
         }

         return new Coordinate(NumberFormatHelper.parseIntTrim(text), relative);
      }
      return new Coordinate();
   }

   private static boolean isRunType(String text) {
      int index = tokenTypes.indexOf(text);
      return index == 0 || index == 1 || index == 2;
   }

   private static int parseType(String text) {
      int index = tokenTypes.indexOf(text);
      if (index != 0) {
         if (index != 1) {
            return index != 2 ? EnumMappings.parsePathCommand(text) : 2;
         } else {
            return 1;
         }
      } else {
         return 0;
      }
   }

   private static boolean isKnownType(String text) {
      return parseType(text) != -1;
   }

   // States: 0 after a comma, 1 in a command name, 2 in an "@" reference, 3 in a number.
   private void tokenize(String text) {
      int state = 1;

      for (int index = 0; index < text.length(); ++index) {
         char ch = text.charAt(index);
         // Characters other than digits, minus, lowercase letters, commas and @, spaces included,
         // are ignored and leave the state unchanged.
         if (!Character.isDigit(ch) && ch != '-') {
            if (Character.isLowerCase(ch)) {
               if (state != 0) {
                  if (state == 1) {
                     // A letter after letters extends the name, unless the buffer already holds a
                     // known type, in which case that name is closed first.
                     if (isKnownType(this.buffer.toString())) {
                        this.addElement();
                     }
                  } else if (state == 2 || state == 3) {
                     this.addValue();
                  }
               } else {
                  this.addValue();
               }

               this.buffer.append(ch);
               state = 1;
            } else if (ch == ',') {
               if (state == 1) {
                  this.addElement();
               }

               // A comma always ends a value, so two commas in a row add a value parsed from empty
               // text.
               this.addValue();
               state = 0;
            } else if (ch == '@') {
               if (state != 1) {
                  if (state == 2 || state == 3) {
                     this.addValue();
                  }
               } else {
                  this.addElement();
               }

               this.buffer.append(ch);
               state = 2;
            }
         } else {
            if (state != 0) {
               if (state == 1) {
                  // The first digit or minus after a name closes the name and starts a number.
                  this.addElement();
                  state = 3;
               }
            } else {
               state = 3;
            }

            this.buffer.append(ch);
         }
      }

      this.finish(state);
   }

   final Point2[] getEntryArray() {
      return this.entryArray;
   }

   final PathSegmentType[] getElementArray() {
      return this.elementArray;
   }
}
