/*
 * Supplies a FloatMatrix through getCurrent and PathSegments through getPublicKey.
 */
package app.core;

public interface KeyPairSource
{
    FloatMatrix getCurrent();

    PathSegments getPublicKey();
}
