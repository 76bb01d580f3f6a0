package app.core;

/** Maps a point by applying a fixed field element to it. */
public final class ApplyTransform implements ValueMapper
{
    protected final FieldElement transform;

    public ApplyTransform(FieldElement transform)
    {
        this.transform = transform;
    }

    @Override
	public final ECPoint map(ECPoint q)
    {
        // The same transform applies to every call; it is fixed when the mapper is built.
        return q.scaleX(this.transform);
        }
}
