package app.core;

import java.security.SecureRandom;

import lombok.SneakyThrows;

/**
 * A padder that adds ISO 7816-4 padding to the block - byte 0x80 first then zeros
 */
public final class Iso7816d4Padding implements Padding
{
	@Override
	public final void init(SecureRandom random)
	{
		// nothing to do.
	}

	@Override
	public final int addPadding(byte[] in, int inOff)
	{
		// inOff must be below in.length. The count includes the 0x80 marker byte.
		int added = (in.length - inOff);

		in[inOff] = (byte) 0x80;
		inOff++;

		while (inOff < in.length)
		{
			in[inOff] = (byte) 0;
			inOff++;
		}

		return added;
	}

	@Override
	@SneakyThrows
	public final int padCount(byte[] in)
	{
		// The scan stops at index 0 and throws if no 0x80 precedes the zeros. Example: a block
		// ending 0x80, 0, 0 returns 3.
		int i = in.length - 1;
		while (i > 0 && in[i] == 0)
		{
			i--;
		}

		if ((in[i] != (byte) 0x80))
		{
			throw rethrow(new FontFormatException("pad block corrupted"));
		}

		return in.length - i;
	}

	/**
	 * Throws the checked exception without declaring it (as Pkcs7Padding does): padCount's
	 * interface declares none.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
