package app.core;

/**
 * A table of curve points read by index, as built by ECCurve.createLookupTable for the
 * fixed-point multipliers.
 */
public interface PointLookup {

    int getSize();

    ECPoint lookup(int index);
}
