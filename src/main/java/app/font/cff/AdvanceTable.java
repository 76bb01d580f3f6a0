/*
 * Reads count records, each an unsigned 32-bit offset and a 16-bit value, then n minus count lone
 * 16-bit values, so n must be at least count. getEntry answers an index past the records with the
 * last record's offset and the matching extra value, or zero beyond those.
 */
package app.font.cff;

public class AdvanceTable {
	public final AdvanceEntry[] offsets;
	public final short[] extras;

	public AdvanceTable(StreamReader3 StreamReader3, int count, int n) {
		offsets = new AdvanceEntry[count];

		for (int i = 0; i < offsets.length; i++) {
			int uint32 = StreamReader3.readUnsignedInt();
			short int16 = StreamReader3.readShort();
			offsets[i] = new AdvanceEntry(uint32, int16);
		}

		extras = new short[n - count];

		for (int j = 0; j < extras.length; j++) {
			extras[j] = StreamReader3.readShort();
		}
	}

	public AdvanceEntry getEntry(int index) {
		if (index < offsets.length) {
			return offsets[index];
		}

		final AdvanceEntry LayerEntry2 = offsets[offsets.length - 1];

		if (index - offsets.length < extras.length) {
			short extra = this.extras[index - offsets.length];
			return new AdvanceEntry(LayerEntry2.offset, extra);
		}

		short none = 0;
		return new AdvanceEntry(LayerEntry2.offset, none);
	}
}
