/*
 * Marker interface that adds no members to the sized digest contract.
 */
package app.core;

public interface ByteSource3 extends SizedDigest {
}
