/*
 * Scores input as Shift_JIS. nextSample splits the bytes into single-byte and two-byte samples,
 * and probe passes the jisCodes table to the inherited score routine. A zero score is reported as
 * no match.
 */
package app.core;

final class ShiftJisProber extends ScoreDetector {

	private static int[] jisCodes = { 0x8140, 0x8141, 0x8142, 0x8145, 0x815B,
			0x8169, 0x816A, 0x8175, 0x8176, 0x82A0, 0x82A2, 0x82A4, 0x82A9,
			0x82AA, 0x82AB, 0x82AD, 0x82AF, 0x82B1, 0x82B3, 0x82B5, 0x82B7,
			0x82BD, 0x82BE, 0x82C1, 0x82C4, 0x82C5, 0x82C6, 0x82C8, 0x82C9,
			0x82CC, 0x82CD, 0x82DC, 0x82E0, 0x82E7, 0x82E8, 0x82E9, 0x82EA,
			0x82F0, 0x82F1, 0x8341, 0x8343, 0x834E, 0x834F, 0x8358, 0x835E,
			0x8362, 0x8367, 0x8375, 0x8376, 0x8389, 0x838A, 0x838B, 0x838D,
			0x8393, 0x8E96, 0x93FA, 0x95AA };

	@Override
	public final String getName() {
		return "ja";
	}

	@Override
	public final String getCharsetName() {
		return "Shift_JIS";
	}

	@Override
	public final CharsetMatch probe(CharsetDetector ctx) {
		// score comes from ScoreDetector; presumably it drives nextSample repeatedly and checks
		// the samples against jisCodes.
		int s = score(ctx, jisCodes);
		if (s == 0) {
			return null;
		}
		return new CharsetMatch(this, s);
	}

	/**
	 * Returns false only when input runs out, including a lead byte with no trail byte. Any other
	 * sample returns true, with invalid marking a bad pair.
	 */
	@Override
	final boolean nextSample(ScanState state, CharsetDetector detector) {
		// reset offset
		state.start = state.position;
		state.invalid = false;
		int leadByte = state.nextByte(detector);
		state.value = leadByte;

		if (leadByte < 0) {
			return false;
		}

		// test if single-byte
		if (leadByte <= 0x80) {
			return true;
		}
		if (leadByte >= 0xa0 && leadByte <= 0xdf) {
			return true;
		}
		if (leadByte >= 0xfd && leadByte <= 0xff) {
			return true;
		}

		// The five lead ranges together cover 0–255, so an invalid sample can only come from a bad
		// trail byte.
		if ((leadByte >= 0x81 && leadByte <= 0x9f) || (leadByte >= 0xe0 && leadByte <= 0xfc)) {
			int trailByte = state.nextByte(detector);
			if (trailByte < 0) {
				return false;
			}
			// double-byte character, combined into integer
			state.value = ((leadByte & 255) << 8) | trailByte;
			if ((trailByte >= 0x40 && trailByte <= 0x7e) || (trailByte >= 0x80 && trailByte <= 0xfc)) {
				return true;
			}
		}
		state.invalid = true;
		return true;
	}
}
