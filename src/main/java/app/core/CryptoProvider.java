/*
 * A java.security.Provider built with a null name, version 0.0 and null info.
 */
package app.core;

import java.security.Provider;

public final class CryptoProvider
    extends Provider
{
    protected CryptoProvider()
    {
        super((String) null, (double) 0.0, (String) null);
    }
}
