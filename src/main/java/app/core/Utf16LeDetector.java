/*
 * Scores data as UTF-16LE from its first 30 bytes, read two at a time. Each code unit goes to
 * updateConfidence, starting from a score of 10, until the score reaches 0 or 100.
 */
package app.core;

final class Utf16LeDetector extends CharsetProber {
	@Override
	public final String getCharsetName() {
      return "UTF-16LE";
   }

	@Override
	public final CharsetMatch probe(CharsetDetector detector) {
		byte[] data = detector.getData();
		// An odd final byte is never read, because the loop needs a full pair.
		int limit = Math.min(data.length, 30);
		int confidence = 10;
		int index = 0;

		int codeUnit;
		while (index < limit - 1) {
			codeUnit = combineBytes((byte) data[index + 1], (byte) data[index]);
			// A leading byte order mark settles the encoding
			if (index == 0 && codeUnit == '\ufeff') {
				confidence = 100;
				break;
			}

			confidence = updateConfidence(codeUnit, confidence);
			if (confidence == 0 || confidence == 100) {
				break;
			}

			index += 2;
		}

		// Data under 4 bytes without a byte order mark gives no match, as does any score not above
		// 0; codeUnit is reused here to hold the score.
		codeUnit = (limit < 4 && confidence < 100) ? 0 : confidence;
		CharsetMatch result = null;
		if (codeUnit > 0) {
			result = new CharsetMatch(this, codeUnit);
		}

		return result;
	}
}
