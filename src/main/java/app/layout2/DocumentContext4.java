/*
 * Serves as the per-document context for layout. It hands out the document node, the column
 * source, a font-resolving converter, a renderer, an effect renderer and effect settings. The
 * converter is built once in the constructor and the effect settings when the object is created.
 * The effect renderer, the renderer and a missing column source are created on first request and
 * then kept. Because getErrorListener reaches the settings through getRenderer, asking for the
 * error listener can itself create the default RenderState.
 */
package app.layout2;

import app.core.*;

final class DocumentContext4 implements ElementContext4
{
    /**
     * The column source starts as the document's layout engine. The redrawHint may be null;
     * getRenderer then supplies a RenderState on first use.
     */
    DocumentContext4(DocumentNode2 docOwner, RenderStateSource redrawHint)
    {
        mDocument = docOwner;
        mSession = docOwner.getLayoutEngine();
        mMeasurer = new ThemeFontResolver(docOwner);
        mRenderer = redrawHint;
    }

    /**
     * Builds a new ThemeProvider on each call, but getColumnSource calls this only while no
     * session is stored.
     */
    private static Theme createDefaultSession()
    {
        return new ThemeProvider().getTheme();
    }

    @Override
    public final DocumentNode2 getDocument()
    {
        return mDocument;
    }
  
    @Override
    public final EffectRenderer getEffectRenderer()
    {
        // Created once and cached, so every caller shares the same EffectRenderer.
        if (mSettings == null)
            mSettings = new EffectRenderer();

        return mSettings;
    }
  
    @Override
    public final void setColumnSource(ColumnSource value)
    {
        mSession = value;
    }
    
    @Override
    public final RenderStateSource getRenderer()
    {
        if (mRenderer == null)
            mRenderer = new RenderState();

        return mRenderer;
    }

    @Override
    public final Converter getConverter()
    {
        return mMeasurer;
    }

    @Override
    public final ColumnSource getColumnSource()
    {
        // A null session, including one set through setColumnSource, is replaced by the default theme.
        if (mSession == null)
            mSession = createDefaultSession();

        return mSession;
    }

    @Override
    public final app.core.ErrorListener getErrorListener()
    {
        // Goes through getRenderer rather than the field, so a null renderer is replaced by a
        // RenderState before its settings are read.
        return getRenderer().getSettings();
    }

    @Override
    public final EffectSettings getSettings()
    {
        return mEffectSettings;
    }

    /**
     * Created with the context and never replaced, so getSettings always returns the same
     * instance.
     */
    private final EffectSettings mEffectSettings = new EffectSettings();
    private EffectRenderer mSettings;
    private DocumentNode2 mDocument;
    private ColumnSource mSession;
    private Converter mMeasurer;
    private RenderStateSource mRenderer;
}
