/*
 * Wraps a string as a field descriptor. The type code is the text length, and the field range is a
 * character iterator built once over the same text.
 */
package app.layout2;

import app.core.CalendarField;
import app.core.FieldDescriptor;

final class TextLayoutSource extends FieldDescriptor {
   private String text;
   private CharArrayIterator metrics;

   TextLayoutSource(String text) {
      this.text = text;
      this.metrics = new CharArrayIterator(text);
   }

   @Override
   public final int getTypeCode() {
      return this.text.length();
   }

   @Override
   public final CalendarField getFieldRange() {
      return this.metrics;
   }
}
