/*
 * Builds a two-item sequence from the algorithm identifier followed by the stored bytes wrapped as
 * an EncodedSetValue, and creates a new sequence on each call to create.
 */
package app.core;

public final class AlgorithmEncodable
    extends AbstractEncodable
{
    private byte[] encoded;
    private AlgorithmSpec algorithmId;

    public AlgorithmEncodable(AlgorithmSpec algorithmId, byte[] encoded)
    {
        this.encoded = ArrayClear.copy(encoded);
        this.algorithmId = algorithmId;
    }

    @Override
    public final Asn1Primitive create()
    {
        ItemList4 items = new ItemList4();

        items.add(algorithmId);
        items.add(new EncodedSetValue(encoded));

        return new CachedLengthSequence(items);
    }
}
