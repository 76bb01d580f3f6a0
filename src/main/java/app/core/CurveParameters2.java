package app.core;

import java.math.BigInteger;

/**
 * The class implementing curve parameters type.
 */
public final class CurveParameters2 {

    /**
     * Constructs a new instance of CurveParameters2 with the specified curve parameters.
     * The second argument is not used.
     */
    public CurveParameters2(BigInteger q, BigInteger a, BigInteger[] v1, BigInteger[] v2, BigInteger n, BigInteger m, int k) {
        // Both pairs are checked before any field is set. A null or wrong-length pair throws
        // IllegalArgumentException rather than NullPointerException.
        checkPair(v1, "v1");
        checkPair(v2, "v2");
        // q, n and m are stored without checks. The elements of v1 and v2 are read once, so later
        // changes to the caller's arrays do not show here.
        prime = q;
        x0 = v1[0];
        x1 = v1[1];
        y0 = v2[0];
        y1 = v2[1];
        order = n;
        cofactorBase = m;
        cofactor = k;
    }

    /**
     * Ensures that the pair parameter holds exactly two non-null values.
     */
    private static void checkPair(BigInteger[] curveParameter, String name) {
        // For example, a three-element v2 fails with "'v2' must consist of exactly 2 (non-null)
        // values".
        if (curveParameter == null || curveParameter.length != 2
            || curveParameter[0] == null || curveParameter[1] == null)
            throw new IllegalArgumentException("'" + name + "' must consist of exactly 2 (non-null) values");
    }

    /** 
     * Gets the cofactor size. 
     */
    public final int getCofactorSize() {
        return cofactor;
    }

    /** 
     * Gets cofactor base. 
     */
    public final BigInteger getCofactorBase() {
        return cofactorBase;
    }

    /** 
     * Gets order. 
     */
    public final BigInteger getOrder() {
        return order;
    }

    /** 
     * Gets v2[1]. 
     */
    public final BigInteger getY1() {
        return y1;
    }

    /** 
     * Gets v2[0]. 
     */
    public final BigInteger getY0() {
        return y0;
    }

    /** 
     * Gets v1[1]. 
     */
    public final BigInteger getX1() {
        return x1;
    }

    /** 
     * Gets v1[0]. 
     */
    public final BigInteger getX0() {
        return x0;
    }

    /** 
     * Gets prime. 
     */
    public final BigInteger getPrime() {
        return prime;
    }

    /** 
     * The parameter q. 
     */
    protected final BigInteger prime;

    /**
     * The parameter v1[0].
     */
    protected final BigInteger x0;

    /**
     * The parameter v1[1].
     */
    protected final BigInteger x1;

    /**
     * The parameter v2[0].
     */
    protected final BigInteger y0;

    /**
     * The parameter v2[1].
     */
    protected final BigInteger y1;

    /** 
     * The parameter n. 
     */
    protected final BigInteger order;

    /** 
     * The parameter m. 
     */
    protected final BigInteger cofactorBase;

    /** 
     * The parameter k. 
     */
    protected final int cofactor;

}
