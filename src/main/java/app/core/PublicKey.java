/*
 * Marker type for the keys that RsaEngine.init accepts, unwraps and casts.
 */
package app.core;

public interface PublicKey extends ConfigMarker
{
}
