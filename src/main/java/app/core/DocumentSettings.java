/*
 * Holds the options that control PDF output, from compression, image, font and link choices to
 * security, metadata and viewer settings. Most members are plain accessors. applyCompliance is the
 * one that reasons over them: it reads the PDF/A, PDF/UA and PDF 2.0 flags from the Security2
 * object and rewrites any setting those targets forbid. Each such change is reported through the
 * calendar holder's reporter. Metadata and custom properties are replaced with fresh objects when
 * set to null, so their getters never return null.
 */
package app.core;

public final class DocumentSettings extends CalendarHolder {
    private Placeholder fontSubset;
    /**
     * applyCompliance and hasEncryptor test only whether it is present; under PDF/A a present one
     * draws a warning.
     */
    private UnsupportedInfo encryptor;
    private boolean encrypted;
    private boolean pdfAFlag;
    private boolean coreFontsEnabled;
    /**
     * The compliance messages tie 1 to /Info dictionary export, 2 to metadata export and 0 to no
     * export. It starts at 0.
     */
    private int customPropertyMode;
    private int dpi;
    private boolean displayTitle;
    /**
     * 0 is the only value PDF/A and PDF/UA accept; their messages describe it as embedding every
     * font.
     */
    private int embedMode;
    private boolean embedFonts;
    /**
     * Starts at 0 and keeps that value until setScale is called.
     */
    private float scale;
    /**
     * The constructor default is 3. Under PDF/A a value of 2 becomes 3; the message names these
     * two values LZW and Flate.
     */
    private int streamCompression;
    /**
     * Under PDF/A, values 4 and 5 are reset to 0; the message names them LZW image compression and
     * 0 automatic.
     */
    private int compressionMode;
    private boolean pdfA;
    private int jpegQuality;
    /**
     * Set by setJavaScriptEnabled and read back by isHyperlinksEnabled. The PDF/A check clears it
     * unless the target is PDF/A-4.
     */
    private boolean javaScriptEnabled;
    /**
     * Set by setJavaScriptFlag and read back by isJavaScriptEnabled; no compliance step changes
     * it.
     */
    private boolean javaScriptFlag;
    private boolean interpolationDisabled;
    private int imageQuality;
    private boolean taggedPdf;
    /**
     * Under PDF/A any nonzero value is reset to 0; the message names the nonzero mode CMYK and 0
     * automatic.
     */
    private int colorMode;
    private Security2 security;
    private CustomProperties customProperties;
    private ElementOptions metadata;
    private FontFactory source;
    private RenderSettings bookmarks;
    private boolean outlineOn;
    private final ViewerSettings viewerSettings = new ViewerSettings();
    /** Object streams need a cross-reference stream, which this writer does not write. */
    private boolean batchedStructureWriting;
    /** Groups marked as reusable forms are drawn once per name and transform. */
    private boolean formReuseEnabled = true;
    /** Highlight annotations carry the Print flag. */
    private boolean printable = true;
    /** Link annotations carry the Print flag. */
    private boolean printLinks;
    /** External links open through a launch action instead of a URI action. */
    private boolean launchActionLinks;
    /** Links get a visible border. */
    private boolean linkBorderVisible;
    /** Whether every glyph of a text run gets its own position, even where the font's advance fits. */
    private boolean exactPositioning;
    /** Whether embedded font subsets keep their plain name, without the six-letter tag. */
    private boolean subsetPrefixDisabled;

    /**
     * The bookmark settings are built from the same font source that this object keeps.
     */
    public DocumentSettings(FontFactory source) {
        this.security = new Security2();
        this.streamCompression = 3;
        this.compressionMode = 0;
        this.jpegQuality = 100;
        this.embedMode = 0;
        this.metadata = new ElementOptions();
        this.customProperties = new CustomProperties();
        this.imageQuality = 1;
        this.outlineOn = true;
        this.source = source;
        this.bookmarks = new RenderSettings(source);
    }

    /**
     * Every compliance change goes through here with the fixed codes 2 and 5.
     */
    private void warn(String message) {
        this.getCalendar().report(2, 5, message);
    }

    public final void setEmbedMode(int value) {
        this.embedMode = value;
    }

    public final void setColorMode(int value) {
        this.colorMode = value;
    }

    public final void setCompressionMode(int value) {
        this.compressionMode = value;
    }

    public final void setInterpolationDisabled(boolean value) {
        this.interpolationDisabled = value;
    }

    /**
     * Both ends of the range are accepted: 0 and 100 are valid, and 101 or -1 throw.
     */
    public final void setJpegQuality(int value) {
        if (value < 0 || value > 100) {
            throw new IllegalArgumentException("value");
        }
        this.jpegQuality = value;
    }

    public final void setJavaScriptEnabled(boolean value) {
        this.javaScriptEnabled = value;
    }

    public final void setImageQuality(int value) {
        this.imageQuality = value;
    }

    public final void setEmbedFonts(boolean value) {
        this.embedFonts = value;
    }

    public final void setStreamCompression(int value) {
        this.streamCompression = value;
    }

    public final void setCoreFontsEnabled(boolean value) {
        this.coreFontsEnabled = value;
    }

    /**
     * Zero is accepted; only negative values throw.
     */
    public final void setScale(float value) {
        if (value < 0.0f) {
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: value");
        }
        this.scale = value;
    }

    public final void setDpi(int value) {
        this.dpi = value;
    }

    public final void setSecurity(Security2 security) {
        this.security = security;
    }

    public final void setMetadata(ElementOptions metadata) {
        // Null is replaced with a fresh instance, which keeps getMetadata non-null.
        if (metadata == null) {
            metadata = new ElementOptions();
        }
        this.metadata = metadata;
    }

    public final void setBookmarks(RenderSettings bookmarks) {
        this.bookmarks = bookmarks;
    }

    public final void setCustomProperties(CustomProperties customProperties) {
        // Null is replaced with a fresh instance, as for metadata.
        if (customProperties == null) {
            customProperties = new CustomProperties();
        }
        this.customProperties = customProperties;
    }

    public final void setTaggedPdf(boolean value) {
        this.taggedPdf = value;
    }

    public final ElementOptions getMetadata() {
        return this.metadata;
    }

    public final float getScale() {
        return this.scale;
    }

    public final int getDpi() {
        return this.dpi;
    }

    /**
     * Sets only the local pdfA field. requiresOutputIntent and applyCompliance read the PDF/A flag
     * from security instead.
     */
    public final void markAsPdfA() {
        this.pdfA = true;
    }

    public final boolean isPdfA() {
        return this.pdfA;
    }

    public final Placeholder getFontSubset() {
        return this.fontSubset;
    }

    public final UnsupportedInfo getEncryptor() {
        return this.encryptor;
    }

    public final boolean isEncrypted() {
        return this.encrypted;
    }

    public final CustomProperties getCustomProperties() {
        return this.customProperties;
    }

    /**
     * Runs the PDF/A, PDF/UA and PDF 2.0 checks in that order, each only when security reports
     * that target. A setting is rewritten, with one warning, only when it conflicts; allowed
     * values are left alone and nothing is reported for them. Settings changed after this call are
     * not checked again.
     */
    public final void applyCompliance() {
        if (this.security.isPdfA()) {
            if (this.encryptor != null) {
                warn("Encryption is prohibited by PDF/A compliance. PDF document will not be encrypted.");
            }
            if (this.streamCompression == 2) {
                warn("LZW compression is prohibited by PDF/A compliance. Flate compression will be used instead.");
                this.streamCompression = 3;
            }
            int mode = this.compressionMode;
            if (mode == 4 || mode == 5) {
                warn("LZW compression is prohibited by PDF/A compliance. Automatic image compression will be used instead.");
                this.compressionMode = 0;
            }
            if (this.embedMode != 0) {
                warn("PDF/A compliance requires that all fonts including standard Windows fonts must be embedded. All fonts will be embedded into PDF document.");
                this.embedMode = 0;
            }
            if (this.coreFontsEnabled) {
                warn("PDF/A compliance requires that all fonts including standard Windows fonts must be embedded. Core fonts will not be used in PDF document.");
                this.coreFontsEnabled = false;
            }
            if (this.colorMode != 0) {
                warn("CMYK images color space is not supported when saving to PDF/A. Auto color space export mode will be used instead.");
                this.colorMode = 0;
            }
            if (this.interpolationDisabled) {
                warn("Interpolation flag is prohibited by PDF/A compliance. It will not be used in PDF document.");
                this.interpolationDisabled = false;
            }
            // PDF/A-4 is the only PDF/A level that keeps JavaScript.
            if (this.javaScriptEnabled && !this.security.isPdfA4()) {
                warn("JavaScript actions are prohibited by PDF/A-1 and PDF/A-2 compliance. Hyperlinks will be exported without JavaScript.");
                this.javaScriptEnabled = false;
            }
            // Metadata-based custom properties become no export under PDF/A-4 and /Info export
            // under the other PDF/A levels.
            if (this.customPropertyMode == 2) {
                if (this.security.isPdfA4()) {
                    warn("Custom properties are not supported when saving to PDF/A-4. Custom properties will not be exported.");
                    this.customPropertyMode = 0;
                } else {
                    warn("Custom properties in metadata are not supported when saving to PDF/A. Standard custom properties export will be used instead.");
                    this.customPropertyMode = 1;
                }
            }
        }
        // PDF/UA forces all fonts to be embedded, turns off core fonts and requires the document
        // title flag to be set.
        if (this.security.isPdfUa()) {
            if (this.encryptor != null) {
                this.encryptor.checkUaCompliance();
                throw null;
            }
            if (this.embedMode != 0) {
                warn("PDF/UA compliance requires that all fonts including standard Windows fonts must be embedded. All fonts will be embedded into PDF document.");
                this.embedMode = 0;
            }
            if (this.coreFontsEnabled) {
                warn("PDF/UA compliance requires that all fonts including standard Windows fonts must be embedded. Core fonts will not be used in PDF document.");
                this.coreFontsEnabled = false;
            }
            if (!this.displayTitle) {
                warn("DisplayDocTitle flag is required by PDF/UA. It will be set in PDF document.");
                this.displayTitle = true;
            }
        }
        // This check runs last. If both PDF/A (not A-4) and PDF 2.0 are set and the mode started
        // at 2, the PDF/A step lowers it to 1 and this step raises it back to 2, with a warning
        // each time.
        if (this.security.isPdf20()) {
            if (this.customPropertyMode == 1) {
                warn("Custom properties in /Info dictionary are deprecated in PDF 2.0 format. Metadata custom properties export will be used instead.");
                this.customPropertyMode = 2;
            }
            if (this.coreFontsEnabled) {
                warn("Core fonts are not supported when saving to PDF 2.0. Core fonts will not be used in PDF document.");
                this.coreFontsEnabled = false;
            }
        }
        if (this.encryptor != null) {
            this.encryptor.prepare();
            throw null;
        }
    }

    /** PDF/A files carry an output intent with an sRGB profile. */
    public final boolean requiresOutputIntent() {
        return this.security.isPdfA();
    }

    public final boolean isBatchedStructureWriting() {
        return this.batchedStructureWriting;
    }

    public final boolean isFormReuseEnabled() {
        return this.formReuseEnabled;
    }

    public final boolean isPrintable() {
        return this.printable;
    }

    public final boolean isPrintLinks() {
        return this.printLinks;
    }

    public final boolean isLaunchActionLinks() {
        return this.launchActionLinks;
    }

    public final boolean isLinkBorderVisible() {
        return this.linkBorderVisible;
    }

    public final ViewerSettings getViewerSettings() {
        return this.viewerSettings;
    }

    public final boolean isTaggedPdf() {
        return this.taggedPdf;
    }

    public final Security2 getSecurity() {
        return this.security;
    }

    public final FontFactory getSource() {
        return this.source;
    }

    /**
     * Reads javaScriptFlag, not the javaScriptEnabled field that setJavaScriptEnabled and the
     * PDF/A check change.
     */
    public final boolean isJavaScriptEnabled() {
        return this.javaScriptFlag;
    }

    public final RenderSettings getBookmarks() {
        return this.bookmarks;
    }

    public final boolean isOutlineOn() {
        return this.outlineOn;
    }

    public final int getCustomPropertyMode() {
        return this.customPropertyMode;
    }

    public final boolean isDisplayTitle() {
        return this.displayTitle;
    }

    public final boolean isPdfAFlag() {
        return this.pdfAFlag;
    }

    public final int getEmbedMode() {
        return this.embedMode;
    }

    public final int getColorMode() {
        return this.colorMode;
    }

    public final int getCompressionMode() {
        return this.compressionMode;
    }

    public final boolean isInterpolationDisabled() {
        return this.interpolationDisabled;
    }

    public final int getJpegQuality() {
        return this.jpegQuality;
    }

    /**
     * Reads javaScriptEnabled, the field that setJavaScriptEnabled sets and the PDF/A check may
     * clear.
     */
    public final boolean isHyperlinksEnabled() {
        return this.javaScriptEnabled;
    }

    public final int getImageQuality() {
        return this.imageQuality;
    }

    public final boolean isEmbedFonts() {
        return this.embedFonts;
    }

    public final int getStreamCompression() {
        return this.streamCompression;
    }

    public final boolean isCoreFontsEnabled() {
        return this.coreFontsEnabled;
    }

    final boolean hasEncryptor() {
        return this.encryptor != null;
    }

    public final void setJavaScriptFlag(boolean value) {
        this.javaScriptFlag = value;
    }

    public final void setOutlineOn(boolean value) {
        this.outlineOn = value;
    }

    public final void setCustomPropertyMode(int value) {
        this.customPropertyMode = value;
    }

    public final void setDisplayTitle(boolean value) {
        this.displayTitle = value;
    }

    /**
     * This flag is separate from both the pdfA field and the PDF/A flag on security.
     */
    public final void setPdfAFlag(boolean value) {
        this.pdfAFlag = value;
    }

    public final boolean isExactPositioning() {
        return this.exactPositioning;
    }

    public final void setExactPositioning(boolean value) {
        this.exactPositioning = value;
    }

    public final boolean isSubsetPrefixDisabled() {
        return this.subsetPrefixDisabled;
    }

    public final void setSubsetPrefixDisabled(boolean value) {
        this.subsetPrefixDisabled = value;
    }
}
