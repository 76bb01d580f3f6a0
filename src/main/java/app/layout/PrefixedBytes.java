/*
 * Record with sid 0x23 and four data bytes, the first two preset.
 */
package app.layout;

class PrefixedBytes extends BaseRecord {

	PrefixedBytes() {
		sid = 0x23;
		data = new byte[4];
		data[0] = 0x02;
		data[1] = 0x0E;
	}

}
