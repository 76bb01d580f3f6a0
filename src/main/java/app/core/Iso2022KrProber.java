/*
 * Scores ISO-2022-KR by searching the scanned detector buffer for its single listed escape
 * sequence.
 */
package app.core;

final class Iso2022KrProber extends CodePageScorer {

	@Override
	public final String getCharsetName() {
		return "ISO-2022-KR";
	}

	@Override
	public final CharsetMatch probe(final CharsetDetector detector) {
		final int quality = CodePageScorer.scoreEscapes(detector.getBuffer(), detector.getScanned(), this.escapeSequences);
		// A zero score yields null instead of a zero-quality match.
		if (quality == 0) return null;
		return new CharsetMatch(this, quality);
	}

	private byte[][] escapeSequences = {{0x1b, 0x24, 0x29, 0x43}};

}
