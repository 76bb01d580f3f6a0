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
    public SigningTask(final DrawState2 metafile, final RenderSettings previousRenderer)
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
            // The raster cache, as for EMF: tiles when clipping, else the whole-page canvas.
            return getParams().isClipped()
                ? (FontSource2) new PageTileRenderer(getSource(), getContext().getTimestamp())
                : new CurveFlagFilter(getSource(), getContext().getTimestamp(), getParams().getBackend());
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
    private void applyTransform(final Options converter, final Metafile metafile)
    {
        // Creates an identity-starting matrix when none exists, so concat always has a target.
        if (converter.getCurrent() == null)
        {
            converter.setCurrent(new FloatMatrix());
        }

        // Maps the metafile frame onto the source frame.
        final FloatMatrix xform = FloatMatrix.fromRectToRect(
            Rectangle.fromIntRect(metafile.getFrame()),
            Rectangle.fromIntRect(getSource().getFrame()));
        converter.getCurrent().concat(xform, 1);
    }

    @Override
    public final Options render()
    {
        // Re-renders the source bytes with a renderer chosen by metafile type. If no bytes can be
        // read, it falls through to the normal path.
        if (getParams().isVectorFallback())
        {
            final byte[] bytes = Aggregator.readBytes(getSource());
            if (bytes != null)
            {
                final DrawState2 metafile = new DrawState2(new Metafile(bytes), getContext());
                final Options converter = MetafileRenderer3.createByType(metafile, getParams()).render();
                applyTransform(converter, metafile.getOwner());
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
    protected final Options renderImpl()
    {
        final FontSource2 fontSource = createFontSource();
        try
        {
            // Fonts are analyzed only when embedding or adjusting.
            if (getParams().hasDefaultJoin() || getParams().isEnabled())
            {
                // проверяем какие шрифты были использованы
                final StatusRecord fontAnalyzer = FontChecker.analyze(getContext(), getParams().hasDefaultJoin(), fontSource);

                if (getParams().hasDefaultJoin() && fontAnalyzer.isReady())
                {
                    // do not process, cannot embed
                    // set fallback setting which will be used by other renderers
                    setVectorFallback(true);

                    getContext().getStyle().report(
                        2, 3, fontAnalyzer.getLabel());
                    // Returns null after setting the fallback flag and recording a warning. The
                    // finally block still releases the source.
                    return null;
                }

                if (getParams().isEnabled() && fontAnalyzer.isClosed())
                {
                    // The raster cache gets the warning listener (as ContentProcessor does).
                    fontSource.applyStyle(getContext().getStyle(), null);
                    // The raster cache gets the tile plan of the blits it is to draw.
                    ThresholdImageFilter.process(getContext(), fontAnalyzer, fontSource);
                }
            }

            // collect glyphs and objects, process if needed, and render
            final MetafileProcessor convert = new MetafileRenderer2(getContext(), fontSource, getParams().hasDefaultJoin());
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
                fontSource.finish();
            }
        }

    }
}
