/*
 * Converts between bytes and a TimeValueList of coloured entries, each stored as eight bytes after
 * a six-byte header. read fills a list from the bytes and write produces bytes from a list;
 * getPreset returns stored byte data from ShapeRender by index.
 */
package app.layout;

import app.core.Color2;

import app.core.Color2;
import app.text.codec.ByteEncoder;

class SeriesCodec {

	/**
	 * Reads the entries stored in data into s.
	 * 
	 * @return s, or <code>null</code> when the header does not fit the data
	 */
	static TimeValueList read(TimeValueList s, byte[] data, boolean calendarPriorityReversed) {
		// The entry count comes from bytes 0-1 and the entry size mark from bytes 4-5, both read
		// unsigned.
		int kindCount = ByteEncoder.readShort(
				data, 0) & 0xFFFF;
		int directionMark = ByteEncoder.readShort(data, 4) & 0xFFFF;
		int offset = 6;
		// Null is returned only when the mark is not 8 and mark times count differs from the byte
		// count after the header; a mark of 8 skips the length check.
		if (directionMark != 8 && directionMark * kindCount != data.length - 6) {
			return null;
		}
		for (int i = 0; i < kindCount; i++) {
			TimeValue timeSample = new TimeValue(s);
			// The first three bytes form a 24-bit RGB value; the fourth byte is skipped.
			int color = ((data[offset]& 0xFF) << 16) + ((data[offset + 1]& 0xFF) << 8) + (data[offset + 2]& 0xFF);
			timeSample.colorRef.set(2, color);
			offset += 4;
			float fraction = (ByteEncoder.readShort(
					data, offset) & 0xFFFF) / 65536f;
			// Byte offset+2 is the whole part and the short at offset is the fraction in 65536ths:
			// whole 1 with fraction 0x8000 gives (1 + 0.5) * 100 = 150.
			float w = ((int) (data[offset+2]& 0xFF) + fraction) * 100;
			timeSample.setSeconds(w);
			offset += 4;
			if (calendarPriorityReversed) {
				// Reversed input mirrors each position to 100 minus it and prepends it, so the
				// list order is reversed too.
				timeSample.setSeconds(100.0 - timeSample.getSeconds());
				s.insert(0, timeSample);
			} else {
				s.append(timeSample);
			}				
		}
		return s;
	}

	/**
	 * Returns the stored data of a preset.
	 * 
	 * @param index
	 *            the preset index, from 0 to 23; for other values <code>null</code> is
	 *            returned
	 */
	static byte[] getPreset(int index) {
		switch (index) {
		case 0:
			return ShapeRender.getEarlySunset();
		case 1:
			return ShapeRender.getLateSunset();
		case 2:
			return ShapeRender.getNightfall();
		case 3:
			return ShapeRender.getDaybreak();
		case 4:
			return ShapeRender.getHorizon();
		case 5:
			return ShapeRender.getDesert();
		case 6:
			return ShapeRender.getOcean();
		case 7:
			return ShapeRender.getCalmWater();
		case 8:
			return ShapeRender.getFire();
		case 9:
			return ShapeRender.getFog();
		case 10:
			return ShapeRender.getMoss();
		case 11:
			return ShapeRender.getPeacock();
		case 12:
			return ShapeRender.getWheat();
		case 13:
			return ShapeRender.getParchment();
		case 14:
			return ShapeRender.getMahogany();
		case 15:
			return ShapeRender.getRainbow();
		case 16:
			return ShapeRender.getRainbow2();
		case 17:
			return ShapeRender.getGold();
		case 18:
			return ShapeRender.getGold2();
		case 19:
			return ShapeRender.getBrass();
		case 20:
			return ShapeRender.getChrome();
		case 21:
			return ShapeRender.getChrome2();
		case 22:
			return ShapeRender.getSilver();
		case 23:
			return ShapeRender.getSapphire();
		default:
			return null;
		}
	}

	static byte[] write(TimeValueList s) {
		Context2 model = s.getOwner().context;
		byte[] data = new byte[6 + s.getCount() * 8];
		System.arraycopy(ByteEncoder.toBytes(s.getCount()), 0, data, 0, 2);
		System.arraycopy(ByteEncoder.toBytes(s.getCount()), 0, data, 2, 2);
		data[4] = 8;
		int offset = 6;
		for (int i = 0; i < s.getCount(); i++) {
			TimeValue timeSample = s.get(i);
			Color2 color = timeSample.colorRef.resolve(model);
			data[offset] = (byte) color.getRed();
			data[offset + 1] = (byte) color.getGreen();
			data[offset + 2] = (byte) color.getBlue();
			offset += 4;
			// Each position is split into whole and fractional hundreds: 150 gives f 1 and c
			// 32768, written as c, then f.
			int f = (int) (timeSample.getSeconds() / 100d);
			int c = (int) (((timeSample.getSeconds() / 100d) - f)* 65536);
			System.arraycopy(ByteEncoder.toBytes(c), 0, data, offset, 2);
			System.arraycopy(ByteEncoder.toBytes(f), 0, data, offset + 2, 2);
			offset += 4;
		}
		return data;
	}

}
