/*
 * Renders a metafile through its EMF+ records when the settings allow it, and otherwise through
 * the base processor. If EMF+ processing fails and dual fallback is enabled, it logs a warning and
 * renders again with the base path.
 */
package app.core;

final class MetafileRenderer extends ContentProcessor {
    public MetafileRenderer(DrawState2 gdiState, RenderSettings renderOptions) {
        super(gdiState, renderOptions);
    }

    private void reportEmfPlusFallback() {
        getContext().getLogger().report(2, 3,
                "EMF+ part of EMF+ dual metafile cannot be correctly rendered. Fallback to EMF part rendering will be performed.");
    }

    @Override
    protected final Options renderImpl() {
        if (getSettings().useEmfPlus()) {
            AbstractPageRenderer curveSplitter = new CurveFlagFilter(getGraphics(), getContext().getDevice(), getSettings().getRenderHints());
            try {
                // Stricter checks are requested when either dual fallback or strict EMF+ mode is
                // on, so that failures are detected.
                MetafileProcessor exporter = new ExportTask(getContext(), getSettings().isDualFallbackEnabled() || getSettings().isEmfPlusStrict(), curveSplitter);
                exporter.process();
                // The EMF+ result is returned when it succeeded, or when it failed but fallback is
                // disabled; only a failure with fallback enabled continues below.
                if (!exporter.getFailed() || !getSettings().isDualFallbackEnabled()) {
                    setEmfPlusFailed(exporter.getFailed());
                    return exporter.getResult();
                }
            } finally {
                // Runs on every path, including the early return, before any fallback rendering
                // begins.
                curveSplitter.finish();
            }
            reportEmfPlusFallback();
        }
        return super.renderImpl();
    }
}
