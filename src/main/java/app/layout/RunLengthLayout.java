/*
 * Maps integer indices to sizes along one axis. Indices covered by the lengths array take their
 * own sizes, and all others take the fixed unit. lookup gives the size of one index and combine
 * gives the total size of an inclusive index range. normalize moves a position, held as index,
 * offset and remaining length, to the index where it lands. All three read the cumulative sums
 * built in the constructor.
 */
package app.layout;

class RunLengthLayout implements IndexMapper
{
	private final int				unit;
	private final int[]				boundaries;
	
	RunLengthLayout(int length, int[] lengths)
	{
		unit = length;
		// The array is kept and summed in place, so the caller's array is overwritten: lengths
		// {3,5,2} becomes {3,8,10}, where each entry is the end of that index.
		boundaries = lengths;
		// Turn the lengths into cumulative sums.
		for(int i = 1; lengths != null && i < lengths.length; i++)
		{
			lengths[i] += lengths[i - 1];
		}
	}

	// state holds index, offset and remaining length; a negative remaining length moves backwards.
	@Override
	public void normalize(int[] state)
	{
		int remainder;
		int padded;
		int index;
		
		index = state[0];
		// Moving back: padded is the distance, and remainder is how far the move reaches past the
		// start of the current index.
		if(state[2] < 0)
		{
			padded = -state[2];
			remainder = padded - state[1];
			if(remainder <= 0)
			{
				// The move stays inside this index, so it becomes a forward move of offset minus
				// distance from the index start.
				state[2] = -remainder;
				state[1] = 0;
				normalize(state);
			}
			else
			{
				int c = index - 1;
				if(c < 0)
				{
					state[1] = 0;
					state[2] = (boundaries == null) ? unit : boundaries[0];
				}
				else
				{
					if(boundaries == null)
					{
						if(unit != 0)
						{
							// Uniform sizes: with unit 4, state {5,1,-7} gives remainder 6 and
							// shift 1, and ends at {3,2,2}; a shift past index 0 clamps to the
							// start of index 0.
							int shift = (remainder - 1) / unit;
							if(shift > c)
							{
								state[0] = 0;
								state[1] = 0;
								state[2] = unit;
							}
							else
							{
								remainder -= shift * unit;
								state[0] = c - shift;
								state[1] = unit - remainder;
								state[2] = remainder;
							}
						}
					}
					else
					{
						if(c >= boundaries.length)
						{
							if(unit != 0)
							{
								int shift = (remainder - 1) / unit;
								c -= shift;
								if(c >= boundaries.length)
								{
									remainder -= shift * unit;
									state[0] = c;
									state[1] = unit - remainder;
									state[2] = remainder;
									return;
								}
								remainder -= ((c + shift - boundaries.length + 1) * unit);
							}
							c = boundaries.length - 1;
						}
						padded = boundaries[c] - remainder;
						// A move back past the very first position clamps to the start of index 0.
						if(padded <= 0)
						{
							state[0] = 0;
							state[1] = 0;
							state[2] = boundaries[0];
						}
						else
						{
							for(int i = c - 1; i > -1; i--)
							{
								if(padded < boundaries[i])
								{
									continue;
								}
								state[0] = (i + 1);
								state[1] = padded - boundaries[i];
								state[2] = boundaries[state[0]] - padded;
								return;
							}
							state[0] = 0;
							state[1] = padded;
							state[2] = boundaries[0] - padded;
						}
					}
				}
			}
		}
		else
		{
			// Moving forward: the target is offset plus move, made absolute with the previous
			// cumulative sum.
			remainder = state[1] + state[2];
			if(boundaries != null && index < boundaries.length)
			{
				if(index > 0)
				{
					remainder += boundaries[index - 1];
				}
				while(index < boundaries.length)
				{
					if(remainder <= boundaries[index])
					{
						state[0] = index;
						state[1] = (index > 0) ? (remainder - boundaries[index - 1]) : remainder;
						state[2] = boundaries[index] - remainder;
						return;
					}
					index++;
				}
				remainder -= boundaries[boundaries.length - 1];
			}
			if(unit == 0)
			{
				state[0] = index;
				state[1] = remainder;
				state[2] = -state[1];
			}
			else
			{
				// The minus one keeps an exact boundary on the earlier index: with boundaries
				// {3,8,10} and unit 4, state {2,1,5} reaches 14, which is 4 past the last sum, and
				// becomes {3,4,0}.
				int shift = (remainder - 1) / unit;
				remainder -= (shift * unit);
				state[0] = index + shift;
				state[1] = remainder;
				state[2] = unit - remainder;
			}
		}
	}

	@Override
	public int lookup(int index)
	{
		if(boundaries == null || index >= boundaries.length)
		{
			return unit;
		}
		if(index > 0)
		{
			return boundaries[index] - boundaries[index - 1];
		}
		
		return boundaries[0];
	}

	@Override
	public int combine(int start, int end)
	{
		// Ranges that cross the end of the sums add unit for each extra index: with {3,8,10} and
		// unit 4, combine(1,4) is 10-3+2*4 = 15.
		if(boundaries != null)
		{
			if(end < boundaries.length)
			{
				if(start == 0)
				{
					return boundaries[end];
				}
				return boundaries[end] - boundaries[start - 1];
			}
			if(start == 0)
			{
				if(unit == 0)
				{
					return boundaries[boundaries.length - 1];
				}
				return boundaries[boundaries.length - 1] + ((end - boundaries.length + 1) * unit);
			}
			if(start < boundaries.length)
			{
				if(unit == 0)
				{
					return boundaries[boundaries.length - 1] - boundaries[start - 1];
				}
				return boundaries[boundaries.length - 1] - boundaries[start - 1] + ((end - boundaries.length + 1) * unit);
			}
		}
		if(unit == 0)
		{
			return 0;
		}
		return (end - start + 1) * unit;
	}
}
