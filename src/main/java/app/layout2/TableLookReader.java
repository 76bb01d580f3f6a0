/*
 * Reads a table look element into one bit mask. The val attribute, when present, is parsed as
 * hexadecimal and mapped through ParseContext; otherwise the mask starts at 672, which holds the
 * bits 32, 128 and 512. Each recognised on/off attribute then marks the collector modified and
 * sets or clears one bit through FlagMerger.
 */
package app.layout2;

import app.core.FlagMerger;
import app.core.StringIndexMap2;
import app.core.StringUtils3;

final class TableLookReader {

	/**
	 * Index order must match the switch cases in read.
	 */
	private static final StringIndexMap2 FLAG_NAMES = new StringIndexMap2("firstRow", "firstColumn",
			"lastColumn", "lastRow", "noHBand", "noVBand");

	static int read(ElementReader parser, NumberingState collector) {
		String val = parser.getAttribute("val", null);
		int result = StringUtils3.isNotEmpty(val) ? ParseContext.mapValue(NameBuilder.hexToInt(val))
				: 672;

		while (parser.moveToNextAttribute()) {
			int flag = 0;
			boolean positive = true;
			int idx = FLAG_NAMES.indexOf(parser.getName());
			switch (idx) {
			case 0: // firstRow
				collector.markModified();
				flag = 32;
				positive = parser.readOnOff();
				break;
			case 1: // firstColumn
				collector.markModified();
				flag = 128;
				positive = parser.readOnOff();
				break;
			case 2: // lastColumn
				collector.markModified();
				flag = 256;
				positive = parser.readOnOff();
				break;
			case 3: // lastRow
				collector.markModified();
				flag = 64;
				positive = parser.readOnOff();
				break;
			case 4: // noHBand
				collector.markModified();
				flag = 512;
				// Inverted: the band bits record that banding is shown, so noHBand set to on gives
				// a negative merge.
				positive = !parser.readOnOff();
				break;
			case 5: // noVBand
				collector.markModified();
				flag = 1024;
				positive = !parser.readOnOff();
				break;
			default:
				// Unknown attributes, val included, leave the mask and the collector untouched.
				continue;
			}
			result = FlagMerger.mergeFlag(result, flag, positive);
		}

		return result;
	}

}
