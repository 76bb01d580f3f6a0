/*
 * Pair of 16-bit values read as unsigned and written back as shorts.
 */
package app.layout2;

import app.core.DataReader;
import app.core.PrimitiveWriter;

final class ShortPairRecord2 implements Visitor2 {
	int first;

	ShortPairRecord2() {
	}

	ShortPairRecord2(DataReader s) {
		// Masking with 0xFFFF keeps values in 0..65535, so a read of -1 becomes 65535; the cast in
		// visit writes the same bits back.
		this.first = s.readShort() & '\uffff';
		this.second = s.readShort() & '\uffff';
	}

	@Override
	public final void visit(PrimitiveWriter t) {
		t.writeShort((short) first);
		t.writeShort((short) second);
	}

	int second;
}
