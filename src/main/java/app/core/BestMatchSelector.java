/*
 * Chooses from candidate font descriptors the one that best fits a query and returns that
 * candidate's text. format derives a classification-byte prefix and a flag set from the query
 * once. It then scores every candidate with scoreTotal, where lower is better. The score adds
 * weighted bit mismatches, a comparison of classification bytes and a large penalty when the two
 * sides disagree on the rare-font test.
 */
package app.core;

public final class BestMatchSelector
	implements TextFormatter
{
	/**
	 * Per-byte cost where 0 means a match: 2 if either byte is 1, else 1 if either is 0, else 0
	 * when equal and 2 otherwise. For example, (3,3) gives 0, (0,4) gives 1 and (1,1) gives 2.
	 */
	private static int compareBytes(byte a, byte b)
	{
		if (!((a == 1) || (b == 1)))
		{
			if ((a == 0) || (b == 0))
				return 1;

			if (a == b)
				return 0;

			return 2;
		}

		return 2;
	}

	/**
	 * Only depths 0–255 fit in the byte handed to withValue; for example, depth 200 is passed as
	 * the byte -56. Other depths keep the format unchanged.
	 */
	private static GlyphFlags extractSuffix(Query key)
	{
		if ((key.getDepth() < 0) || (key.getDepth() > 255))
			return key.getFormat();

		return key.getFormat().withValue((byte)key.getDepth());
	}

	/**
	 * Byte i of the classification bytes; 0 ("any") when the font has none or fewer (a .doc font
	 * table may carry no PANOSE).
	 */
	private static byte byteAt(ByteFeatures features, int i)
	{
		if (features == null || features.getBytes() == null || features.getBytes().length <= i)
			return 0;

		return features.getBytes()[i];
	}

	/**
	 * A state whose first byte is nonzero is used as is. Otherwise the key's width, and for widths
	 * 0–3 its height, picks a replacement, and widths outside 0–5 fall back to the state.
	 */
	private static ByteFeatures extractPrefix(Query key)
	{
		if (byteAt(key.getState(), 0) != 0)
			return key.getState();
		
		switch (key.getWidth())
		{
			case 0:
			case 1:
				return key.getHeight() == 1 ? 
					new ByteFeatures(new byte[]{}) :
					new ByteFeatures(new byte[]{});
			case 2:
			case 3:
				return key.getHeight() == 1 ?
					new ByteFeatures(new byte[]{}) :
					new ByteFeatures(new byte[]{});
			case 4:
				return new ByteFeatures(new byte[]{});
			case 5:
				return new ByteFeatures(new byte[]{});
		}
		
		return key.getState();
	}

	/**
	 * Sums, over four range words and the low and high flag words, the bits the query sets that
	 * the candidate lacks.
	 */
	private static int scoreMain(UnicodeRangeSet part, GlyphFlags flags, FontDescriptor2 candidate)
	{
		final var otherPart = candidate.getDecoration();
		final var otherFlags = candidate.getEffects();
		
		return scoreInt(part.getPart0(), otherPart.getPart0()) +
				scoreInt(part.getPart1(), otherPart.getPart1()) +
				scoreInt(part.getPart2(), otherPart.getPart2()) +
				scoreInt(part.getPart3(), otherPart.getPart3()) +
				scoreInt(flags.getLowBits(), otherFlags.getLowBits()) +
				scoreInt(flags.getHighBits(), otherFlags.getHighBits());
	}

	/**
	 * Multiplying mainScore by 100 keeps a single missing bit (100) above the largest
	 * firstByteScore (30). A penalty of 100000 outranks any total below it.
	 */
	private static int scoreTotal(ByteFeatures prefix, UnicodeRangeSet part, GlyphFlags flags, FontDescriptor2 candidate)
	{
		final var mainScore = scoreMain(part, flags, candidate);
		
		final var firstByteScore = scoreFirstByte(prefix, candidate.getStyle());
		
		final var penalty = penalty(prefix, flags, candidate);

		return mainScore * 100 + firstByteScore + penalty;
	}

	/**
	 * Returns 20 when either first byte is 0 ("any") and neither is 1, and 30 when either is 1 or
	 * the first bytes differ. When they match it sums compareBytes over bytes 1–9, which is at
	 * most 18, so a matching family always beats the 20 and 30 cases.
	 */
	private static int scoreFirstByte(ByteFeatures a, ByteFeatures b)
	{
		if (!((byteAt(a, 0) == 1) || (byteAt(b, 0) == 1)))
		{
			if ((byteAt(a, 0) == 0) || (byteAt(b, 0) == 0))
				return 20;

			if (byteAt(a, 0) == byteAt(b, 0))
			{
				var score = 0;

				for (var i = 1; i < 10; ++i)
				{
					score += compareBytes(byteAt(a, i), byteAt(b, i));
				}

				return score;
			}

			return 30;
		}

		return 30;
	}

	/**
	 * XOR charges the penalty only when exactly one side counts as rare, meaning its first byte is
	 * 5 or its flags have the high bit.
	 */
	private static int penalty(ByteFeatures a, GlyphFlags flags, FontDescriptor2 candidate)
	{
		final var expectedRareFont = (byteAt(a, 0) == 5) || flags.hasHighBit();
		
		final var candidateRareFont = (byteAt(candidate.getStyle(), 0) == 5) || candidate.getEffects().hasHighBit();
		
		return expectedRareFont ^ candidateRareFont ? 100000 : 0;
	}

	/**
	 * Counts bits set in x and clear in y, so bits the candidate has beyond the query cost
	 * nothing.
	 */
	private static int scoreInt(int x, int y)
	{
		x &= 0xFFFFFFFF;
		y &= 0xffFFffFF;

		return FlagMerger.countBits(~y & x);
	}

	@Override
	public final String format(Query key, Iterable<FontDescriptor2> candidates)
	{
		final var prefix = extractPrefix(key);
		final var flags = extractSuffix(key);
		
		FontDescriptor2 result = null;
		// Strict less-than keeps the first candidate among equal scores. With no candidates,
		// result stays null and null is returned.
		var minScore = Integer.MAX_VALUE;

		for (var candidate : candidates)
		{
			final var score = scoreTotal(prefix, key.getMode(), flags, candidate);
			
			if (score < minScore)
			{
				result = candidate;

				// Zero is the best possible score, so the scan stops there without updating
				// minScore.
				if (score == 0)
					break;

				minScore = score;
			}
		}

		return (result != null) ? result.getText() : null;
	}
}
