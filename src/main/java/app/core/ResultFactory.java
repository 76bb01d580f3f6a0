package app.core;

/**
 * Supplies an Asn1Primitive on demand, with no checked exceptions in the signature.
 */
public interface ResultFactory
{
    Asn1Primitive create();
}
