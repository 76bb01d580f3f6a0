/*
 * Mutable holder of three byte-array slots with package-private getters and setters. Arrays are
 * stored and returned by reference, and each slot starts null.
 */
package app.core;

/** Holds three byte arrays. */
final class ByteTriple
{
	private byte[] first;
	private byte[] second;
	private byte[] third;

	final byte[] getFirst()
	{
		return this.first;
	}

	final byte[] getThird()
	{
		return this.third;
	}

	final byte[] getSecond()
	{
		return this.second;
	}

	final void setThird(byte[] tt)
	{
		this.third = tt;
	}

	final void setSecond(byte[] t)
	{
		this.second = t;
	}

	final void setFirst(byte[] s)
	{
		this.first = s;
	}
}
