package app.core;

/**
 * Marks the parameter objects that ciphers, signers and key agreements accept in their init
 * calls; it declares no members.
 */
public interface ConfigMarker {
}
