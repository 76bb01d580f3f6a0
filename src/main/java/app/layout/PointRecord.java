/*
 * Packs a CalendarDate into an 8-byte record with sid 25. Year and month take two bytes each at
 * offsets 0 and 2, and day, hour, minute and second take one byte each at offsets 4 to 7.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class PointRecord extends BaseRecord {
  PointRecord(Object pointabc) {
    sid = 25;
    data = new byte[8];

    // The argument must be a CalendarDate, or the cast throws ClassCastException.
    CalendarDate address = (CalendarDate) pointabc;

    System.arraycopy(ByteEncoder.toBytes(
        address.getYear()), 0, data, 0, 2);
    System.arraycopy(ByteEncoder.toBytes(
        address.getMonth()), 0, data, 2, 2);
    // Only the first byte of each encoded value is copied from here on.
    System.arraycopy(ByteEncoder.toBytes(
        address.getDay()), 0, data, 4, 1);
    System.arraycopy(ByteEncoder.toBytes(
        address.getHour()), 0, data, 5, 1);
    System.arraycopy(ByteEncoder.toBytes(
        address.getMinute()), 0, data, 6, 1);
    System.arraycopy(ByteEncoder.toBytes(
        address.getSecond()), 0, data, 7, 1);
  }
}
