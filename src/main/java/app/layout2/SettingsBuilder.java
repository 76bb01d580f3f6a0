package app.layout2;

import app.core.TextEncoding;

/**
 * The settings one export run works with, seeded from the document's font settings and filled in
 * by DocumentSettings2.createSettings from the options the caller gave (each call builds a new
 * one, so a run never sees the options change under it).
 */
final class SettingsBuilder implements app.core.TextElement2 {
    /** The font settings of the document the run exports. */
    private final FontResolver fonts;
    private String defaultLocale;
    private boolean hyphenate;
    private boolean justifyLastLine;
    private int unitKind;
    private boolean snapToGrid;
    private boolean showGuides;
    /** The output quality (ElementBase.getQuality) the run tracks. */
    private int trackChanges;
    private boolean autoSave;
    private int zoomMode;
    private double zoomFactor;
    private app.core.RenderSettings fontMetrics;
    private String headerText;
    private String footerText;
    private String language;
    private app.core.ErrorListener errorListener;
    private ElementAdapter adapter;
    private TextEncoding encoding;
    private boolean compatibility;
    private boolean lockedLayout;
    /** The document title and subject the page writer puts in the page head. */
    private String title;
    private String subject;
    /** The id and class name of the output's root element (DocumentExporter.applyFontFallback fills them from the file name when unset). */
    private String id;
    private String className;

    SettingsBuilder(FontResolver fonts) {
        this.fonts = fonts;
    }

    final void setDefaultLocale(String defaultLocale) {
        this.defaultLocale = defaultLocale;
    }

    final void setHyphenate(boolean hyphenate) {
        this.hyphenate = hyphenate;
    }

    final void setJustifyLastLine(boolean justifyLastLine) {
        this.justifyLastLine = justifyLastLine;
    }

    final void setUnitKind(int unitKind) {
        this.unitKind = unitKind;
    }

    final void setSnapToGrid(boolean snapToGrid) {
        this.snapToGrid = snapToGrid;
    }

    final void setShowGuides(boolean showGuides) {
        this.showGuides = showGuides;
    }

    final void setTrackChanges(int trackChanges) {
        this.trackChanges = trackChanges;
    }

    final void setAutoSave(boolean autoSave) {
        this.autoSave = autoSave;
    }

    /** 0, 1 or 2; DocumentSettings2 checks the range before it gets here. */
    final void setZoomMode(int zoomMode) {
        this.zoomMode = zoomMode;
    }

    final void setZoomFactor(double zoomFactor) {
        this.zoomFactor = zoomFactor;
    }

    final void setFontMetrics(app.core.RenderSettings fontMetrics) {
        this.fontMetrics = fontMetrics;
    }

    final void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    final void setFooterText(String footerText) {
        this.footerText = footerText;
    }

    final void setLanguage(String language) {
        this.language = language;
    }

    final void setErrorListener(app.core.ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    final void setAdapter(ElementAdapter adapter) {
        this.adapter = adapter;
    }

    final void setEncoding(TextEncoding encoding) {
        this.encoding = encoding;
    }

    final void setCompatibility(boolean compatibility) {
        this.compatibility = compatibility;
    }

    final void setLockedLayout(boolean lockedLayout) {
        this.lockedLayout = lockedLayout;
    }

    final String getTitle() {
        return this.title;
    }

    final void setTitle(String title) {
        this.title = title;
    }

    final String getSubject() {
        return this.subject;
    }

    final void setSubject(String subject) {
        this.subject = subject;
    }

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getClassName() {
        return this.className;
    }

    @Override
    public void setClassName(String className) {
        this.className = className;
    }
}
