/*
 * Run-length encodes each write call into the output in the layout of PDF's RunLengthDecode
 * filter. A literal header is length-1 (0 to 127) followed by that many bytes; a run is 257-count
 * (129 to 255) followed by one byte; 128 ends the data. Runs and literals are capped at 128 bytes.
 */
package app.core;

final class RunLengthEncoder2 extends DelegatingByteStream {

	RunLengthEncoder2(ByteSink2 output) {
		super(output);
	}

	@Override
	public final void write(byte[] buffer, int offset, int length) {
		final int state_fill = 0;
		final int state_unknown = 1;
		final int state_different = 2;
		final int state_same = 3;

		byte[] bytes = new byte[128];

		int state = state_fill;
		int count = 0;

		int current = 0;
		int previous = 0;

		// State machine over byte pairs: fill starts fresh, unknown has seen one byte, different
		// is collecting a literal, and same is counting a run. For example, A A A B traces fill,
		// same (2), same (3), then B writes run 254 A and ends in unknown, and the tail writes
		// literal 0 B, giving 254 A 0 B 128.
		for (int i = 0; i < length; i++) {
			int index = offset + i;

			if (state != state_fill) {
				current = buffer[index] & 255;
				// Outside fill the previous byte always exists, because fill consumes the first
				// byte of a block before any comparison is made.
				previous = buffer[index - 1] & 255;
			}

			switch (state) {
			case state_fill:
				current = buffer[index] & 255;
				count = 0;
				state = state_unknown;
				break;
			case state_unknown:
				if (current != previous) {
					bytes[0] = (byte) previous;
					count = 1;

					state = state_different;
				} else {
					count = 2;
					state = state_same;
				}
				break;
			case state_different:
				if (current != previous) {
					bytes[count] = (byte) previous;

					count++;
					if (count == 128) {
						writeLiteral(bytes, count);
						count = 0;
						state = state_unknown;
					}
				} else {
					// The bytes collected so far exclude previous, which joins current to start a
					// run of 2.
					writeLiteral(bytes, count);

					count = 2;
					state = state_same;
				}
				break;
			case state_same:
				if (current == previous) {
					count++;
					if (count == 128) {
						writeRun(current, count);
						// A full run of 128 restarts in fill, so the next byte begins a new block
						// instead of being compared with the run.
						state = state_fill;
					}
				} else {
					writeRun(previous, count);
					count = 0;
					state = state_unknown;
				}
				break;
			default:
				throw new IllegalStateException("Unknown RLE state.");
			}
		}

		switch (state) {
		case state_fill:
			break;
		case state_unknown:
		case state_different:
			// The last byte was never stored in the literal buffer, so it is appended here before
			// the flush.
			bytes[count] = (byte) current;
			writeLiteral(bytes, count + 1);
			break;
		case state_same:
			writeRun(current, count);
			break;
		default:
			throw new IllegalStateException("Unknown RLE state.");
		}

		// The end-of-data marker follows every call, so each write yields a complete encoded
		// stream.
		super.getInner().writeByte((byte) 128);
	}

	private void writeLiteral(byte[] bytes, int length) {
		super.getInner().writeByte((byte) (length - 1));
		super.getInner().write(bytes, 0, length);
	}

	private void writeRun(int value, int count) {
		super.getInner().writeByte((byte) (257 - count));
		super.getInner().writeByte((byte) value);
	}
}
