/*
 * Writes named attribute values through a PropertyWriter, turning booleans into "t" or "f" and
 * colors into a compact string, and can skip a value that equals an earlier one.
 */
package app.layout2;

import app.core.Color2;

final class AttributeWriter2 {
   private PropertyWriter writer;

   AttributeWriter2(PropertyWriter writer) {
      super();
      this.writer = writer;
   }

   final void writeBooleanIfChanged(String name, boolean value, boolean oldValue) {
      if (value != oldValue) {
         this.writer.writeAttribute(name, value ? "t" : "f");
      }
   }

   /**
    * Only Boolean and Color2 values are converted here; every other value, null included, goes to
    * writeAttributeObject as it is.
    */
   final void writeValue(String name, Object value) {
      if (value instanceof Boolean) {
         this.writer.writeStringIfNotBlank(name, ((Boolean)value) ? "t" : "f");
      } else if (value instanceof Color2) {
         this.writer.writeStringIfNotBlank(name, ColorConverter.formatColorCompact((Color2)value));
      } else {
         this.writer.writeAttributeObject(name, value);
      }
   }

   final void writeValueIfChanged(String name, Object value, Object oldValue) {
      // A null value is never written, even when the old value was not null.
      if (value != null && !value.equals(oldValue)) {
         this.writeValue(name, value);
      }
   }
}
