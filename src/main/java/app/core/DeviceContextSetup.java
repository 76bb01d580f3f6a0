/*
 * Fills its data with raw bytes read from its own reader.
 */
package app.core;

final class DeviceContextSetup extends DeviceContextBase {
   @Override
   protected final void initialize() {
      this.setData(RecordParser.readRawBytes(this.getReader()));
   }
}
