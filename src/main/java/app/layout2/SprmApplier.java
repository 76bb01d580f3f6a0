/*
 * Applies section property modifiers from a DOC grpprl to a ColumnInfo. readStream makes the
 * target the shared sheet and hands the bytes to a SprmReader built over this filter. accepts
 * reads each operand from the given DataReader and stores it under a sheet key; a few modifiers
 * instead write several keys, column entries, line styles or shadow data. The reader is also kept
 * in styles, so inherited helpers read from the same position.
 */
package app.layout2;

import app.core.Casts;
import app.core.DataReader;

final class SprmApplier extends ConditionalFormatReader implements LayoutFilter
{
	private SprmReader textReader;

	SprmApplier(DocReaderContext context) {
		super(context);
		textReader = new SprmReader(this, null, context.nFib);
	}

	private ItemList13 getPropertyList() {
		// The column list under key 2380 is created and stored on first use, so later modifiers
		// extend the same list.
		Object obj = sheet.getLocal(2380);
		if (obj == null) {
			obj = new ItemList13();
			sheet.setValue2(2380, obj);
		}

		return Casts.cast(obj, ItemList13.class);
	}

	private ColumnWidth ensureEntry(int index) {
		ItemList13 propertyList = getPropertyList();
		// Pads the list with empty ColumnWidth entries up to the index, so index 3 on an empty
		// list creates four entries.
		while (propertyList.size() <= index) {
			propertyList.add(new ColumnWidth());
		}

		return propertyList.getItem(index);
	}

	// Only operands of kind 4 are applied; all others are accepted as they are.
	@Override
	public final boolean accepts(int token, int kind, int opCode, DataReader reader) {
		if (kind != 4) {
			return true;
		}

		// Kept so that readLineStyle, readShadow and the column cases below read from the same
		// reader.
		this.styles = reader;
		int key;
		Object value;
		switch (token) {
		case 133:
			// Logged and accepted without reading its operand.
			logInfo("Section formatting modifier 0x{0:x4} is not supported for DOC format by SampleDocs.", token);

			return true;
		case 179:
		case 12840:
			key = 2450;
			// Most flags compare the byte with 1, 12298 tests for non-zero, and 12306 inverts the
			// test. Numeric bytes are masked with 0xff, giving 0 to 255.
			value = Boolean.valueOf(reader.readByte() == 1);
			break;
		case 12288:
			key = 2020;
			value = Integer.valueOf(reader.readByte() & 0xff);
			break;
		case 12289:
			key = 2190;
			value = Integer.valueOf(reader.readByte() & 0xff);
			break;
		case 12293:
			key = 2360;
			value = Boolean.valueOf(reader.readByte() == 1);
			break;
		case 12294:
			key = 2390;
			value = Boolean.valueOf(reader.readByte() == 1);
			break;
		case 12297:
			key = 2030;
			value = Integer.valueOf(reader.readByte() & 0xff);
			break;
		case 12298:
			key = 2040;
			value = Boolean.valueOf(reader.readByte() != 0);
			break;
		case 12302:
			key = 2010;
			value = Integer.valueOf(reader.readByte() & 0xff);
			break;
		case 12305: {
			boolean b = reader.readByte() == 1;
			// Setting this flag also resets key 2200 to 0, the same key that 20508 and 28740 write
			// directly.
			sheet.setValue2(2050, b);
			if (b) {
				sheet.setValue2(2200, Integer.valueOf(0));
			}

			return true;
		}
		case 12306:
			key = 2100;
			value = Boolean.valueOf(reader.readByte() != 1);
			break;
		case 12307:
			key = 2110;
			value = Integer.valueOf(reader.readByte() & 0xff);
			break;
		case 12308:
			key = 2650;
			value = Integer.valueOf(reader.readByte() & 0xff);
			break;
		case 12313:
			key = 2060;
			value = Boolean.valueOf(reader.readByte() == 1);
			break;
		case 12314: {
			int int1 = reader.readByte() & 0xff;
			// Values above 3 are read but not stored, which leaves any earlier value in place.
			if (int1 <= 3) {
				sheet.setValue2(2340, int1);
			}

			return true;
		}
		case 12317:
			key = 2210;
			value = Integer.valueOf(reader.readByte() & 0xff);
			break;
		case 12347:
			key = 2500;
			value = Integer.valueOf(reader.readByte() & 0xff);
			break;
		case 12348:
			key = 2510;
			value = Integer.valueOf(reader.readByte() & 0xff);
			break;
		case 12350:
			key = 2610;
			value = Integer.valueOf(reader.readByte() & 0xff);
			break;
		case 12842:
			key = 2410;
			value = Boolean.valueOf(reader.readByte() == 1);
			break;
		case 12857:
			// The operand is read and discarded, and nothing is stored.
			reader.readByte();

			return true;
		case 20487:
			key = 2070;
			value = Integer.valueOf(reader.readShort());
			break;
		case 20488:
			key = 2080;
			value = Integer.valueOf(reader.readShort());
			break;
		case 20491:
			key = 2350;
			// The stored value is one higher than the operand, so 0 gives 1; 20507 does the same.
			value = Integer.valueOf(reader.readShort() + 1);
			break;
		case 20501:
			key = 2120;
			value = Integer.valueOf(reader.readShort());
			break;
		case 20507:
			key = 2180;
			value = Integer.valueOf(reader.readShort() + 1);
			break;
		case 20508:
			sheet.setValue2(2200, Integer.valueOf(reader.readShort()));

			return true;
		case 20518:
			key = 2090;
			value = Integer.valueOf(reader.readShort());
			break;
		case 20530:
			key = 2430;
			value = Integer.valueOf(reader.readShort());
			break;
		case 20531:
			key = 2440;
			value = Integer.valueOf(reader.readShort());
			break;
		case 20543:
			key = 2520;
			value = Integer.valueOf(reader.readShort());
			break;
		case 20544:
			key = 2530;
			value = Integer.valueOf(reader.readShort());
			break;
		case 20545:
			key = 2620;
			value = Integer.valueOf(reader.readShort());
			break;
		case 20546:
			key = 2630;
			value = Integer.valueOf(reader.readShort());
			break;
		case 21039: {
			// Unpacks three fields from the 16-bit operand. Bits 0-2 go to key 2220, bits 3-4 are
			// tested for zero into key 2230, and bits 5-7 go to key 2240. For example, 0x2A gives
			// 2, false and 1.
			int packed = reader.readShort() & 0xffff;

			sheet.setValue2(2220, packed & 7);

			sheet.setValue2(2230, (packed & 0x18) >> 3 == 0);

			sheet.setValue2(2240, (packed & 0xe0) >> 5);

			return true;
		}
		case 28715:
			// These four line-style keys are read with argument 2 here and with 3 in the 53812 to
			// 53815 group.
			readLineStyle(2130, 2);

			return true;
		case 28716:
			readLineStyle(2140, 2);

			return true;
		case 28717:
			readLineStyle(2150, 2);

			return true;
		case 28718:
			readLineStyle(2160, 2);

			return true;
		case 28720:
			key = 2420;
			value = Integer.valueOf(reader.readInt());
			break;
		case 28730:
			key = 2250;
			value = Integer.valueOf(reader.readInt());
			break;
		case 28740:
			sheet.setValue2(2200, Integer.valueOf(reader.readInt()));

			return true;
		case 36876:
			key = 2370;
			value = Integer.valueOf(reader.readShort());
			break;
		case 36886:
			key = 2400;
			value = Integer.valueOf(reader.readShort() & 0xffff);
			break;
		case 36899:
			key = 2300;
			value = Integer.valueOf(reader.readShort());
			break;
		case 36900:
			key = 2310;
			value = Integer.valueOf(reader.readShort());
			break;
		case 36913:
			key = 2170;
			value = Integer.valueOf(reader.readShort());
			break;
		case 45079:
			key = 2320;
			value = Integer.valueOf(reader.readShort() & 0xffff);
			break;
		case 45080:
			key = 2330;
			value = Integer.valueOf(reader.readShort() & 0xffff);
			break;
		case 45087:
			key = 2260;
			value = Integer.valueOf(reader.readShort());
			break;
		case 45088:
			key = 2270;
			value = Integer.valueOf(reader.readShort());
			break;
		case 45089:
			key = 2280;
			value = Integer.valueOf(reader.readShort());
			break;
		case 45090:
			key = 2290;
			value = Integer.valueOf(reader.readShort());
			break;
		case 45093:
			key = 2312;
			value = Integer.valueOf(reader.readShort());
			break;
		case 53812:
			readLineStyle(2130, 3);

			return true;
		case 53813:
			readLineStyle(2140, 3);

			return true;
		case 53814:
			readLineStyle(2150, 3);

			return true;
		case 53815:
			readLineStyle(2160, 3);

			return true;
		case 53827: {
			// A fresh ColumnInfo receives the shadow data instead of the sheet. It is seeded under
			// key 2380 with the next item of the sheet's column list when that list exists.
			ColumnInfo columnInfo = new ColumnInfo();
			ItemList13 propertyList = Casts.cast(sheet.getEntry(2380), ItemList13.class);

			if (propertyList != null) {
				columnInfo.setValue2(2380, (ItemList13) propertyList.next());
			}

			readShadow(columnInfo, false);

			return true;
		}
		case 61955:
			// The first byte picks the column entry and a 32-bit value follows, so byte 2 followed
			// by 1440 sets the width of the third entry.
			ensureEntry(reader.readByte() & 0xff).setWidth(this.styles.readInt());

			return true;
		case 61956:
			ensureEntry(reader.readByte() & 0xff).setSpacing(this.styles.readInt());

			return true;
		default:
			// Unknown modifiers are logged and rejected; this is the only path that returns false.
			logWarning("Unknown formatting modifier 0x{0:x4} occurred while reading DOC file.", token);

			return false;
		}

		// Shared exit for the cases that only set a single key and value.
		sheet.setValue2(key, value);

		return true;
	}

	final void readStream(byte[] bytes, ColumnInfo source) {
		// Does nothing when the inherited parameters are empty. Otherwise the target becomes the
		// shared sheet before parsing, and ensureCount runs on it afterwards.
		if (getParameters().isEmpty()) {
			return;
		}

		sheet = source;
		textReader.applyGrpprl(bytes);

		ConditionalFormatReader.ensureCount(source);
	}
}
