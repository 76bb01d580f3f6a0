package app.core;

/**
 * Supplies a LoadedValue on demand, with no checked exceptions in the signature.
 */
public interface ResultFactory
{
    LoadedValue create();
}
