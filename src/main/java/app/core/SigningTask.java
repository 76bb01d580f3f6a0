package app.core;

/**
 * Represents the graphics renderer that intercepts text glyphs to replace them
 * with embedded fonts.
 */
final class SigningTask
    extends MetafileRenderer3
{
    /**
     * @param metafile         The metafile containing the sequence of graphics
     *                         commands.
     * @param previousRenderer The renderer settings.
     */
    public SigningTask(final FontNameLookup metafile, final Bookmarks previousRenderer)
    {
        super(metafile, previousRenderer);
    }

    /**
     * Either branch yields a source that renderImpl releases in its finally block.
     */
    private FontSource2 createFontSource()
    {
        if (getContext().isEnabled())
        {
            // если можно эмбедить - создаем источник шрифтов
            return new FieldRun(getSource(), getContext().getSize(), getParams().getClip());
        }
        else
        {
            // if not - create empty
            return EmptyFontSource.INSTANCE;
        }
    }


    /**
     * Merges the base transform with the specified transform into the resulting
     * stream converter.
     *
     * @param converter The resulting stream converter to merge with.
     * @param metafile  The metafile to define the initial transform with.
     */
    private void applyTransform(final Node3 converter, final Metafile metafile)
    {
        // Creates an identity-starting matrix when none exists, so concat always has a target.
        if (converter.getCurrent() == null)
        {
            converter.setCurrent(new Matrix2());
        }

        // Maps the metafile frame onto the source frame.
        final Matrix2 xform = Matrix2.fromRectToRect(
            AffineTransform.ofRect(metafile.getFrame()),
            AffineTransform.ofRect(getSource().getFrame()));
        converter.getCurrent().concat(xform, 1);
    }

    @Override
    public final Node3 render()
    {
        // Re-renders the source bytes with a renderer chosen by metafile type. If no bytes can be
        // read, it falls through to the normal path.
        if (getParams().isVectorFallback())
        {
            final byte[] bytes = Aggregator.readBytes(getSource());
            if (bytes != null)
            {
                final FontNameLookup metafile = new FontNameLookup(new Metafile(bytes), getContext());
                final Node3 converter = MetafileRenderer3.createByType(metafile, getParams()).render();
                applyTransform(converter, metafile.getMetafile());
                return converter;
            }
        }

        return super.render();
    }

    /**
     * Renders the metafile.
     *
     * @return The rendered result, or null when the fonts cannot be embedded.
     */

    @Override
    protected final Node3 renderImpl()
    {
        final FontSource2 fontSource = createFontSource();
        try
        {
            // Fonts are analyzed only when embedding or adjusting.
            if (getParams().isEmbedded() || getParams().isAdjusted())
            {
                // проверяем какие шрифты были использованы
                final StatusRecord fontAnalyzer = FontChecker.analyze(getContext(), getParams().isEmbedded(), fontSource);

                if (getParams().isEmbedded() && fontAnalyzer.isReady())
                {
                    // do not process, cannot embed
                    // set fallback setting which will be used by other renderers
                    setVectorFallback(true);

                    getContext().getWarnings().add(
                        2, 3, fontAnalyzer.getLabel());
                    // Returns null after setting the fallback flag and recording a warning. The
                    // finally block still releases the source.
                    return null;
                }

                if (getParams().isAdjusted() && fontAnalyzer.isClosed())
                {
                    ThresholdImageFilter.process(getContext(), fontAnalyzer, fontSource);
                }
            }

            // collect glyphs and objects, process if needed, and render
            final MetafileProcessor convert = new MetafileRenderer2(getContext(), fontSource, getParams().isEmbedded());
            convert.process();

            // set failures flag so we could resort to other renderer if fallback is
            // specified
            setVectorFallback(convert.getFailed());

            return convert.getResult();
        }
        finally
        {
            // release font source if not needed anymore
            if (fontSource != null)
            {
                fontSource.release();
            }
        }

    }
}
