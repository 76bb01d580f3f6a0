package app.core;

public abstract class ScoreDetector extends CharsetDetector2
{
	/**
	 * reset() leaves lastByte as it is.
	 */
	static final class ScanState
	{
		int lastByte;
		int value = 0;
		int position = 0;
		/** Where the current sample starts. */
		int start = 0;
		boolean invalid = false;
		boolean eof = false;

		final void reset()
		{
			this.value = 0;
			this.position = 0;
			this.start = 0;
			this.invalid = false;
			this.eof = false;
		}

		final int nextByte(CharsetDetector input)
		{
			if (this.position >= input.getDataLength())
			{
				this.eof = true;
				return -1;
			}
			final byte[] data = input.getData();
			int read = data[this.position++] & 0xff & 0xff;
			return read;
		}
	}

	/**
	 * The values nextSample gives for the characters of text in the charset (each character's
	 * bytes, big-endian in one int), sorted for {@link #score}; empty when the runtime lacks the
	 * charset.
	 */
	static int[] knownValues(String text, String charsetName)
	{
		java.util.TreeSet<Integer> values = new java.util.TreeSet<Integer>();
		try
		{
			java.nio.charset.Charset charset = java.nio.charset.Charset.forName(charsetName);
			for (int i = 0; i < text.length(); i++)
			{
				byte[] bytes = String.valueOf(text.charAt(i)).getBytes(charset);
				int value = 0;
				for (byte b : bytes)
				{
					value = (value << 8) | (b & 0xff);
				}
				values.add(value);
			}
		}
		catch (IllegalArgumentException e)
		{
			// unknown or unsupported charset: no common values
		}
		int[] result = new int[values.size()];
		int i = 0;
		for (int value : values)
		{
			result[i++] = value;
		}
		return result;
	}

	/** Calculates a confidence score from the character values read from the input.
	 * 
	 * @param input The source bytes to examine.
	 * @param known Sorted character values counted as common, or null.
	 * @return The score. */
	final int score(CharsetDetector input, int[] known)
	{
		ScanState state = new ScanState();
		state.reset();
		int unusual = 0, total = 0, common = 0, skipped = 0;
		while ((this.nextSample(state, input)))
		{
			total++;
			if (state.invalid)
			{
				skipped++;
				continue;
			}
			// The value is read as unsigned 32 bits, so a negative int counts as above 255.
			final long read = (long) ((state.value) & (long) 0xffffffffl);
			if ((read) > 255)
			{
				unusual++;
				// known must be sorted in ascending order for the binary search.
				if (known != null && ((ArrayOps.binarySearchInts(known, 0, known.length, (int) read)) >= 0))
				{
					common++;
				}
			}
		}
		if ((unusual > 10) || skipped != 0)
		{
			// More than 3% skipped samples rejects the input: 1 skipped out of 20 is 5% and scores
			// 0.
			if (skipped / (double) total > 0.03)
			{
				return 0;
			}
			if (known == null)
			{
				return Math.min(unusual + 30 - skipped * 20, 100);
			}
			// With 40 unusual and 9 common values, scale is 90 / ln 10, so the score is 90 + 10 =
			// 100.
			if (unusual > 4)
			{
				double scale = 90.0 / Math.log(unusual / 4f);
				return Math.min((int) (Math.log(common + 1) * scale + 10), 100);
			}
		}
		// For few samples the score is common + 10, provided some value was above 255 or at least
		// 10 samples were read.
		if ((unusual != 0) || total >= 10)
		{
			return common + 10;
		}
		return 0;
	}

	/** Reads the next character from the buffer into the state.
	 * 
	 * @param state
	 *            The current state.
	 * @param buffer
	 *            The source buffer.
	 * @return true for a successful read, else false. */
	abstract boolean nextSample(ScanState state, CharsetDetector buffer);
}
