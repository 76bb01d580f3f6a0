package app.core;

/**
 * A precomputation run by ECCurve.precompute: given what is stored for a point under a name (or
 * null), returns what to store now (the same object when it is still good).
 */
public interface PointTransform {

    RenderMarker apply(RenderMarker existing);
}
