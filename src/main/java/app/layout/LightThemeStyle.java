/*
 * Builds a fixed record: an id, a 50-byte buffer and a string at offset 4.
 */
package app.layout;

class LightThemeStyle extends BaseRecord {
   LightThemeStyle() {
      this.sid = 2098;
      this.data = new byte[50];
      ByteWriter.writeString(this.data, 4, "TimeSlicerStyleLight1");
   }
}
