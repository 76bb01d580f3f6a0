/*
 * Runs a block cipher in output-feedback mode as a byte stream cipher. The register starts as the
 * IV, and each step encrypts it to make keystream. Input bytes are XORed with that keystream, and
 * the register is then shifted left and refilled from the keystream, so encrypting and decrypting
 * are the same operation.
 */
package app.core;

public final class OfbBlockCipher
extends ByteFilter
{

	private final CipherEngine cipher;

	private final int blockSize;

	private byte[] iv;

	private byte[] register;

	private byte[] keyStream;

	private int position;

	public OfbBlockCipher(CipherEngine cipher, int bitBlockSize)
	{
		super(cipher);
		this.cipher = cipher;
		// A bitBlockSize of 64 gives 8 bytes; with a 16-byte cipher block, only the first 8
		// keystream bytes are used per step.
		this.blockSize = bitBlockSize / 8;
		this.iv = new byte[cipher.getBlockSize()];
		this.register = new byte[cipher.getBlockSize()];
		this.keyStream = new byte[cipher.getBlockSize()];
	}

	@Override
	public final String getAlgorithmName()
	{
		return cipher.getAlgorithmName() +
		"/OFB" + (blockSize * 8);
	}

	@Override
	public final void init(boolean encrypt, ConfigMarker key)
	{
		if (key instanceof ByteSlice)
		{
			ByteSlice ivKey = (ByteSlice)key;
			byte[] newIv = ivKey.getBytes();
			if (newIv.length < iv.length)
			{
				// A short IV is right-aligned and zero-padded: an 8-byte IV in a 16-byte block
				// fills bytes 8 to 15. A longer IV is cut to the block length.
				System.arraycopy(newIv, 0, iv, iv.length - newIv.length, newIv.length);
				for (int i = 0; i < iv.length - newIv.length; ++i)
				{
					iv[i] = 0;
				}
			}
			else
			{
				System.arraycopy(newIv, 0, iv, 0, iv.length);
			}
			reset();
			if (ivKey.getDelegate() != null)
			{
				// OFB always runs the underlying cipher in encrypt mode
				cipher.init(true, ivKey.getDelegate());
			}
		}
		else
		{
			reset();
			if (key != null)
			{
				// OFB always runs the underlying cipher in encrypt mode
				cipher.init(true, key);
			}
		}
	}

	@Override
	public final int getBlockSize()
	{
		return blockSize;
	}

	@Override
	public final int processBlock(byte[] input, int inOff,
	byte[] output, int outOff)
	{
		processBlock(input, inOff, blockSize, output, outOff);
		return blockSize;
	}

	@Override
	protected final byte transformByte(byte inByte)
	{
		if (position == 0)
		{
			cipher.processBlock(register, 0, keyStream, 0);
		}
		byte r = (byte)(inByte ^ keyStream[position++]);
		if (position == blockSize)
		{
			// The register drops its first blockSize bytes and appends the keystream bytes just
			// used, so the next block's keystream depends on this one.
			position = 0;
			//update register
			System.arraycopy(
			register, blockSize,
			register, 0,
			register.length - blockSize);
			System.arraycopy(
			keyStream, 0,
			register, register.length - blockSize,
			blockSize);
		}
		return r;
	}

	@Override
	public final void reset()
	{
		System.arraycopy(iv, 0, register, 0, iv.length);
		position = 0;
		cipher.reset();
	}
}
