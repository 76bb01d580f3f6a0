/*
 * Collects shape lock properties through applyShapeProperty and writes them as one o:lock element.
 * count tracks how many were recorded, and nothing is written while it is zero.
 */
package app.layout2;

final class ShapeLockWriter {
   private String vertices;
   private PropertyWriter writer;
   private String text;
   private String aspectRatio;
   private String shapeType;
   private int count;

   ShapeLockWriter(PropertyWriter writer) {
      this.writer = writer;
   }

   final void writeLock() {
      if (this.count <= 0) {
         return;
      } else {
         // Attributes with a blank value are left out, so only recorded properties appear next to
         // v:ext.
         this.writer.startElement("o:lock");
         this.writer.writeStringIfNotBlank("v:ext", "edit");
         this.writer.writeStringIfNotBlank("aspectratio", this.aspectRatio);
         this.writer.writeStringIfNotBlank("verticies", this.vertices);
         this.writer.writeStringIfNotBlank("text", this.text);
         this.writer.writeStringIfNotBlank("shapetype", this.shapeType);
         this.writer.endElement();
      }
   }

   final void applyShapeProperty(int flag, Object value) {
      // Flag 120 is always recorded, while 828, 124 and 125 are recorded only when the value is
      // true. Those three unbox value as a Boolean, so another type throws ClassCastException and
      // null throws NullPointerException.
      switch (flag) {
         case 120:
            this.aspectRatio = ValueFormatter.formatBoolean(value);
            this.count++;
            break;
         case 828:
            if (!(Boolean)value) {
               break;
            }

            this.shapeType = ValueFormatter.formatBoolIfDiffers(value, false);
            this.count++;
            break;
         case 124:
            if (!(Boolean)value) {
               break;
            }

            this.vertices = ValueFormatter.formatBoolIfDiffers(value, false);
            this.count++;
            break;
         case 125:
            if ((Boolean)value) {
               this.text = ValueFormatter.formatBoolIfDiffers(value, false);
               this.count++;
            }
         default:
      }
   }
}
