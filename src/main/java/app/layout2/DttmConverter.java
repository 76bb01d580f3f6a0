/*
 * Packs a date's minute, hour, day, month, year after 1900 and weekday into one int, and unpacks
 * it again. A zero value stands for CalendarDate.ZERO in both directions.
 */
package app.layout2;

import app.core.CalendarDate;
import app.core.PrimitiveWriter;

// bit-field packing of date components to a single integer
final class DttmConverter {

	static CalendarDate decodeDttm(int packedDate) {

		// A packed 0 decodes to ZERO rather than to a date in 1900.
		if (packedDate == 0) {
			return CalendarDate.ZERO;
		}
		// Bits 20 to 28 hold the year minus 1900, 16 to 19 the month, 11 to 15 the day, 6 to 10
		// the hour and 0 to 5 the minute; the weekday bits are not read back.
		return new CalendarDate(((packedDate & 0x1ff00000) >> 20) + 1900,
				((packedDate & 0x000F0000) >> 16),
				((packedDate & 0x0000f800) >> 11),
				((packedDate & 0x000007c0) >> 6),
				((packedDate & 0x0000003f) >> 0));

	}

	static void writeDateOrDefault(CalendarDate date, PrimitiveWriter output) {

		// ZERO is written without normalizing, so it encodes to 0; every other date is normalized
		// first.
		if (CalendarDate.isEqual(date, CalendarDate.ZERO)) {
			writeDate(CalendarDate.ZERO, output);
		} else {
			writeDate(date.normalize(), output);
		}

	}

	static void writeDate(CalendarDate date, PrimitiveWriter output) {
		output.writeLittleEndianInt(encodeDttm(date));
	}

	static int encodeDttm(CalendarDate date) {

		// Years before 1900 cannot be stored as an offset, so they encode to 0, the same as ZERO.
		if (date.getYear() < 1900) {
			return 0;
		}
		int result = 0;
		result |= date.getMinute() << 0;
		result |= date.getHour() << 6;
		result |= date.getDay() << 11;
		result |= date.getMonth() << 16;
		result |= (date.getYear() - 1900) << 20;
		// With minute 30 and hour 10, the low bits are 30 | (10 << 6) = 670; decodeDttm recovers
		// 670 & 0x3f = 30 and (670 & 0x7c0) >> 6 = 10.
		result |= date.getWeekday() << 29;
		return result;

	}
}
