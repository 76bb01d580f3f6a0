/*
 * Mutable holder pairing a name with a CalendarDate value; both start null and are set
 * independently.
 */
package app.layout2;

import app.core.CalendarDate;

final class KeyedValue {
   private String name;
   private CalendarDate value;

   final String getName() {
      return this.name;
   }

   final void setName(String newName) {
      this.name = newName;
   }

   final void setValue(CalendarDate newValue) {
      this.value = newValue;
   }

   final CalendarDate getValue() {
      return this.value;
   }
}
