/*
 * Reads one multi-byte character per call into the scan state, recording its start, its combined
 * byte value and whether it is invalid. It returns false once a read reaches end of input.
 */
package app.core;

abstract class MultiByteDecoder extends ScoreDetector {

    // Reads one EUC-style character; lead bytes 0x8E and 0x8F start two- and three-byte sequences.
    @Override // app.core.ScoreDetector
    final boolean nextSample(ScoreDetector.ScanState state, CharsetDetector detector) {
        state.start = state.position;
        state.invalid = false;
        int firstByte = state.nextByte(detector);
        state.value = firstByte;
        // A negative byte marks end of input, so no character is produced.
        if (firstByte < 0) {
            state.eof = true;
            return false;
        } else if (firstByte <= 141) {
            return !state.eof;
        } else {
            int nextByte = state.nextByte(detector);
            // Trailing bytes are shifted into value. Example: 0xB0 then 0xA1 gives 0xB0A1.
            state.value = (state.value << 8) | nextByte;
            // Lead bytes 144–160 and 255 read one trailing byte and are never flagged invalid. For
            // a lead of 143, only the third byte is checked.
            if (firstByte < 161 || firstByte > 254) {
                if (firstByte == 142) {
                    if (nextByte < 161) {
                        state.invalid = true;
                    }
                } else if (firstByte == 143) {
                    int nextByte2 = state.nextByte(detector);
                    state.value = (state.value << 8) | nextByte2;
                    if (nextByte2 < 161) {
                        state.invalid = true;
                    }
                }
                return true ^ state.eof;
            }
            // A lead byte from 161 to 254 needs a trailing byte of at least 161.
            if (nextByte < 161) {
                state.invalid = true;
            }
            return true ^ state.eof;
        }
    }
}
