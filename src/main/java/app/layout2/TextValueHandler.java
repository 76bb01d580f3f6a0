/*
 * Collects a property's name, value and label from destinations 22, 23 and 24, and a type from a
 * \proptype control word, then adds the property to the document's writer helper. A pending
 * property is flushed when the next name arrives, when destination 21 is prepared, or when
 * flushPending runs at destination 23. The value text is converted according to the type, and the
 * pending fields are cleared after each flush.
 */
package app.layout2;

import app.core.IntFormat;
import app.core.CalendarDate;
import app.layout2.NumberFormatHelper;
import app.core.StringUtils3;
import app.core.TimeSpan;

final class TextValueHandler extends DestinationState {
   private String pendingText;
   private String pendingFormat;
   private String pendingLabel;
   private int valueType;

   TextValueHandler(DocumentModel model) {
      super(model);
   }

   private void flushPendingValue() {
      // Without a name nothing is added or cleared, so a value or label waits for a later flush.
      if (StringUtils3.isNotEmpty(this.pendingText)) {
         TextRunStyle context = getDocument().getWriterHelper();
         NamedProperty property = null;
         // Type 0 adds a boolean that is false only for the value "0". Types 0 and 1 leave
         // property null, so a label is applied only for types 2, 3 and 4.
         switch(this.valueType) {
         case 0:
            context.addProperty(this.pendingText, !"0".equals(this.pendingFormat));
            break;
         case 1:
            CalendarDate date = IntFormat.parseDateNoFlags(this.pendingFormat);
            if (date != null && !CalendarDate.areEqual(date, CalendarDate.MIN_VALUE)) {
               // Valid dates are shifted forward 12 hours before storing; a date that fails to
               // parse or equals the minimum adds nothing.
               CalendarDate shiftedDate = CalendarDate.add(date, TimeSpan.fromHours(12.0));
               context.addProperty(this.pendingText, shiftedDate);
            }
            break;
         case 2:
            double number = NumberFormatHelper.parseDoubleValue(this.pendingFormat);
            // When plain parsing fails, the value is read as an integer according to the decimal
            // separator: with '.' commas are removed first, so "1,234" is parsed as "1234".
            // Integer.MIN_VALUE marks failure and becomes NaN again, which adds nothing.
            if (Double.isNaN(number)) {
               char separator = NumberFormatHelper.getDecimalSeparator();
               if (separator == '.') {
                  number = NumberFormatHelper.parseIntDefaultMin(this.pendingFormat.replace(",", ""));
               }

               if (separator == ',') {
                  number = (double)IntFormat.parseIntShrinking(this.pendingFormat);
               }

               if (number == Integer.MIN_VALUE) {
                  number = Double.NaN;
               }
            }

            if (!Double.isNaN(number)) {
               property = context.addProperty(this.pendingText, number);
            }
            break;
         case 3:
            int intValue = IntFormat.parseIntShrinking(this.pendingFormat);
            // Integer.MIN_VALUE marks a failed parse, so nothing is added.
            if (intValue != Integer.MIN_VALUE) {
               property = context.addProperty(this.pendingText, intValue);
            }
            break;
         case 4:
            if (this.pendingFormat != null) {
               property = context.addProperty(this.pendingText, this.pendingFormat);
            } else {
               property = context.addProperty(this.pendingText, "");
            }
            break;
         default:
            break;
         }

         if (StringUtils3.isNotEmpty(this.pendingLabel) && property != null) {
            property.setStringValue(this.pendingLabel);
         }

         this.pendingText = null;
         this.pendingFormat = null;
         this.pendingLabel = null;
         // After a flush the type is 8, which matches no case, so a later property without its own
         // \proptype adds nothing. Before the first flush the type is 0.
         this.valueType = 8;
      }

   }

   @Override
   final void onStart(CssTokenBuffer token) {
      if ("\\proptype".equals(token.getStringValue())) {
         int type = PropertyTypes.parseType(Integer.toString(token.parseNumber()));
         // An unrecognized type number leaves the previous type in place.
         if (type != Integer.MIN_VALUE) {
            this.valueType = type;
         }
      }

   }

   @Override
   final void onEnd(CssTokenBuffer token) {
      switch(this.getDestination().getIndex()) {
      case 22:
         // A new name first flushes the previous property, so consecutive properties do not
         // overwrite each other.
         this.flushPendingValue();
         this.pendingText = token.getText();
         break;
      case 23:
         this.pendingFormat = token.getText();
         break;
      case 24:
         this.pendingLabel = token.getText();
      }

   }

   @Override
   final void onPrepare() {
      if (this.getDestination().getIndex() == 21) {
         this.flushPendingValue();
      }

   }

   @Override
   final void flushPending() {
      if (this.getDestination().getIndex() == 23) {
         this.flushPendingValue();
      }

   }

   @Override
   final DestinationState selectChild(IndexedName2 destination) {
      switch(destination.getIndex()) {
      case 22:
      case 23:
      case 24:
         // Name, value and label destinations stay with this handler; any other destination
         // returns null.
         return this;
      default:
         return null;
      }
   }
}
