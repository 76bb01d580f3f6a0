/*
 * Carries two BigIntegers, p and q, plus a flag passed to KeyHolder; all three are set at
 * construction and are returned exactly as stored.
 */
package app.core;

import java.math.BigInteger;

public class DhParams extends KeyHolder
{
    private BigInteger p;
    private BigInteger q;

    public DhParams(final boolean flag, final BigInteger p, final BigInteger q) {
        super(flag);
        this.p = p;
        this.q = q;
    }

    public final BigInteger getQ() {
        return this.q;
    }

    public final BigInteger getP() {
        return this.p;
    }
}
