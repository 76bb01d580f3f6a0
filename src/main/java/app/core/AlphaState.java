package app.core;

/**
 * Graphics state resource that holds the alpha values.
 */
class AlphaState extends GraphicsStateResource
{
    private float fillAlpha;
    private float strokeAlpha;

    /**
     * When the document disallows transparency and either alpha is below 1, both are forced to 1
     * and a warning is recorded. From then on matches compares against the forced values.
     */
    AlphaState(PdfDocument document, String name, float fillAlpha, float strokeAlpha)
    {
        super(document, name);
        this.fillAlpha = fillAlpha;
        this.strokeAlpha = strokeAlpha;

        // Transparency is not allowed so remove it if present
        if (!getDocument().getPdfAInfo().allowsTransparency() && (this.fillAlpha < 1.0f || this.strokeAlpha < 1.0f))
        {
            this.fillAlpha = 1.0f;
            this.strokeAlpha = 1.0f;
            getDocument().addWarning("Transparency does not conform to PDF/A standard and has been removed.");
        }
    }

    @Override
    protected final void writeExtras(PdfWriter writer)
    {
        writer.writeFloatEntry("/CA", this.strokeAlpha);
        writer.writeFloatEntry("/ca", this.fillAlpha);
    }

    @Override
    public final void apply(GraphicsState state)
    {
        // define new alpha channels for content stream operations
        state.setScaleX(this.strokeAlpha);
        state.setScaleY(this.fillAlpha);
    }

    /**
     * Checks whether this state holds the given alpha values.
     */
    public final boolean matches(float fillAlpha, float strokeAlpha)
    {
        // Approximate comparison lets a stored state be reused for alpha values that differ only
        // by float rounding.
        return MathUtil.approxEqual(this.fillAlpha, fillAlpha) &&
                MathUtil.approxEqual(this.strokeAlpha, strokeAlpha);
    }
}
