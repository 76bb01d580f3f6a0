package app.core;

import java.math.BigInteger;

/**
 * Parameter set class
 */
public final class ParameterSet
    extends DhParams
{
    /**
     * Values are stored as given, with no null check.
     */
    private BigInteger paramD;
    private BigInteger paramE;
    private BigInteger paramF;
    private BigInteger paramG;
    private BigInteger paramH;
    private BigInteger paramI;

    /**
     * Public constructor
     *
     * @param paramA A
     * @param paramD D
     * @param paramC C
     * @param paramE E
     * @param paramF F
     * @param paramG G
     * @param paramH H
     * @param paramI I
     */
    public ParameterSet(
        final BigInteger paramA,
        final BigInteger paramD,
        final BigInteger paramC,
        final BigInteger paramE,
        final BigInteger paramF,
        final BigInteger paramG,
        final BigInteger paramH,
        final BigInteger paramI)
    {
        // Only A and C go to the base constructor, together with true. Note the parameter order A,
        // D, C, E.
        super(true, paramA, paramC);
        this.paramD = paramD;
        this.paramE = paramE;
        this.paramF = paramF;
        this.paramG = paramG;
        this.paramH = paramH;
        this.paramI = paramI;
    }

    /**
     * @return the paramE
     */
    public final BigInteger getParamE()
    {
        // BigInteger is immutable, so returning the stored reference exposes no mutable state.
        return paramE;
    }

    /**
     * @return the paramD
     */
    public final BigInteger getParamD()
    {
        return paramD;
    }

    /**
     * @return the paramF
     */
    public final BigInteger getParamF()
    {
        return paramF;
    }

    /**
     * @return the paramI
     */
    public final BigInteger getParamI()
    {
        return paramI;
    }

    /**
     * @return the paramH
     */
    public final BigInteger getParamH()
    {
        return paramH;
    }

    /**
     * @return the paramG
     */
    public final BigInteger getParamG()
    {
        return paramG;
    }
}
