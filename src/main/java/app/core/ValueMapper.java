/*
 * Single-method mapping from one ECPoint to another; implementations define the transform.
 */
package app.core;

public interface ValueMapper
{
    ECPoint map(ECPoint value);
}
