/*
 * Defines a curve over the fixed prime field with coefficient a zero, b seven, the given order and
 * cofactor 1, using coordinate system 2 and JacobianPoint4 points. createLookupTable flattens
 * point coordinates into one int array whose lookup reads every entry on each call.
 */
package app.core;

import java.math.BigInteger;
import org.bouncycastle.math.raw.Nat256;

public final class PrimeCurve extends ECCurve.AbstractFp {
	/*
	 * Field prime = 2^256 - 2^32 - 2^9 - 2^8 - 2^7 - 2^6 - 2^4 - 1
	 */
	public	static final BigInteger prime = new BigInteger(1, HexCodec2.decodeHex(
		"FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFFC2F"));

	public PrimeCurve() {
		super(prime);

		this.a = fromBigInteger(CurveConstants.ZERO);
		this.b = fromBigInteger(BigInteger.valueOf(7L));
		this.order = new BigInteger(1, HexCodec2.decodeHex("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEBAAEDCE6AF48A03BBFD25E8CD0364141"));
		this.cofactor = BigInteger.valueOf(1L);
		this.coordinateSystem = 2;
	}

	@Override
	protected final ECCurve cloneCurve() {
		return new PrimeCurve();
	}

	@Override
	public final boolean supportsCoordinateSystem(int coord) {
		switch (coord) {
			case 2: {
				return true;
			}
			default: {
				return false;
			}
		}
	}

	@Override
	public final int getFieldSize() {
		return prime.bitLength();
	}

	@Override
	public final FieldElement fromBigInteger(BigInteger x) {
		return new FpFieldElement(x);
	}


	@Override
	protected final ECPoint createRawPoint(FieldElement x, FieldElement y) {
		return new JacobianPoint4(this, x, y);
	}

	@Override
	protected final ECPoint createRawPoint(FieldElement x, FieldElement y,
		FieldElement[] zs) {
		return new JacobianPoint4(this, x, y, zs);
	}

	@Override
	public final ECPoint getInfinity() {
		return mInfinity;
	}

	@Override
	public final PointLookup createLookupTable(ECPoint[] ps, final int len) {
		
		// (256 + 31) >>> 5 = 8 ints per coordinate; each table entry is x then y, 16 ints in all.
		int FE_INTS = ((256 + 31) >>> 5);
		final int[] table = new int[(len << 1) * FE_INTS];
		{
			int pos = 0;
			for (int i = 0; i < len; ++i) {
				ECPoint p = ps[i];
				// Only the raw X and Y are copied; Z is dropped, and lookup rebuilds each point
				// from X and Y alone.
				Nat256.copy(((FpFieldElement) (p.getRawXCoord())).f, 0,
					table, pos);
				pos += FE_INTS;
				Nat256.copy(((FpFieldElement) (p.getRawYCoord())).f, 0,
					table, pos);
				pos += FE_INTS;
			}
		}

		return new PointLookup() {
			@Override
			public	final int getSize() {
				return len;
			}

			@Override
			public	final ECPoint lookup(int index) {
				int[] x = new int[FE_INTS], y = new int[FE_INTS];
				int pos = 0;

				// Every entry is visited whatever the index, so the work done does not depend on
				// which point is selected.
				for (int i = 0; i < len; ++i) {
					// all-ones mask only for the entry at index
					int MASK = ((i ^ index) - 1) >> 31;
					for (int j = 0; j < FE_INTS; ++j) {
						x[j] ^= table[pos + j] & MASK;
						y[j] ^= table[pos + FE_INTS + j] & MASK;
					}
					pos += (FE_INTS * 2);
				}
				return PrimeCurve.this.createRawPoint(new FpFieldElement(x),
					new FpFieldElement(y));
			}
		};
	}

	/**
	 * Null coordinates mark the point at infinity; this initializer runs after super(prime) and
	 * before the constructor body sets a, b and order.
	 */
	protected	JacobianPoint4 mInfinity = new JacobianPoint4(this, null, null);
}
