/*
 * Accepts a usage value, named byte entries and parameters; returns bytes.
 */
package app.core;

interface KeySetter {
    void setUsage(int usage);

    void setEntry(String name, byte[] value);

    byte[] getBytes();

    void setParameters(ByteSink2 parameters);
}
