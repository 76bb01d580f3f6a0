/*
 * A mutable set of HTML export options with defaults, validated against save formats 50 to 54. The
 * constructor adjusts some defaults for formats 51 to 53. Several accessors are backed by fields
 * whose names differ: page breaks use layoutOptions.underline, getPaddingTop returns
 * layoutOptions.colorIndex, getFootnoteCount returns paddingTop, and isExportOfficeMath reads
 * exportLocalizedStrings. getListStyle derives a list mode from the save format, listStyle and
 * exportTextFrames, and isTableLayoutFixed builds on it. cloneObject copies the options and gives
 * the copy its own layoutOptions.
 */
package app.layout2;

import app.core.Preconditions;
import app.core.TextEncoding;
import java.util.Objects;

/**
  Provides options that govern how a document is converted to HTML format.
**/
public class HtmlSaveOptions extends ConfigSource implements Cloneable {
    private boolean exportTextFrames;
    private FontTable2 fontInfoCollection;
    private Location w3c;
    private boolean exportFormFields;
    private boolean exportComments;
	private int saveFormat;
	private ChangeListener dataSaveLocation;
	/**
	 * Shared by several accessors. underline holds the page-break flag, colorIndex is returned by
	 * getPaddingTop, shading is returned by getSpacingUnit, and hidden is refreshed from
	 * exportHiddenText by getLayoutOptions.
	 */
	private CharFormat layoutOptions = new CharFormat();
    private boolean exportDocumentTitle = true;
    private boolean exportHiddenText = false;
    private String resourceFolder = "";
    private String resourceFolderAlias = "";
    private String imagesFolder = "";
    private String imagesFolderAlias = "";
    private String cssStyleSheetFileName = "";
    private boolean exportSemanticTags = false;
    private boolean exportLocalizedStrings = false;
    private int dpi = 1;
    private boolean exportOutlines = false;
    private boolean exportLinkedTables = false;
    private boolean exportEmbeddedImages = false;
    private boolean exportOfficeMath = false;
    private int paddingBottom = 0;
    private int paddingTop = 0;
	private int storyCount = 0;
    private boolean exportTextBoxes = false;
    private TextEncoding encoding = TextEncoding.utf8();
    private int listStyle = 0;
    private boolean exportHeaderFooterImages = false;
    private HtmlPartSavingCallback partSavingCallback;
    private boolean exportBookmarks = false;
    private int headersFootersMode = 0;
    private String fontsFolder = "";
    private String fontsFolderAlias = "";
    private int maxTableWidth = 0;
	private int tableLayoutMode = 2;
	private int imageResolution = 0;
    private boolean exportPrintOnly = true;
    private int cssStyleSheetType = 3;
    private String contentType = "text/html";
    private boolean hasFooterContent = false;
    private boolean hasHeaderContent = false;
    private boolean exportShapeFallback = false;
    private boolean exportFootnotes = false;
	private String cssStyleSheetText = "";
    private boolean exportEnabled;
    private boolean resolveFontNames = false;

	/**
	  Initializes a new instance of the HtmlSaveOptions class.
	**/
	public HtmlSaveOptions() {
		// The default format is 50, which keeps export enabled and leaves the other defaults
		// untouched.
		this(50);
	}

	public HtmlSaveOptions(int saveFormat) {
        CharFormat layout = this.layoutOptions;
        layout.fontSize = 0;
        layout.bold = true;
        layout.colorIndex = 96;
        layout.underline = false;
        layout.scale = (float)1.0;

        this.exportEnabled = true;

		// The format is validated first, so an invalid one throws before any format-specific
		// default is applied.
		this.setSaveFormat(saveFormat);
        int format = saveFormat;
        // Formats 52 and 53 also disable export, like format 51.
        if (format == 52 || format == 53){
            this.setDpi(0);
            this.setPaddingBottom(2);
            this.setMaxTableWidth(8);
        }
        else if (format != 51){
            return;
        }

        this.exportEnabled = false;
	}

    private void setSaveFormat(int value) {
        // Only formats 50 through 54 are accepted; anything else throws IllegalArgumentException.
        switch (value)
        {
            case 50: case 51: case 52:
            case 53: case 54:
                this.saveFormat = value;
                break;
            default:
            throw new IllegalArgumentException("An invalid SaveFormat for this options type was chosen.");
        }
    }

    static HtmlSaveOptions createMinimal() {
        // A format-50 base with page breaks on, bottom padding 0, bookmarks off and export
        // disabled.
        HtmlSaveOptions options = new HtmlSaveOptions();
        options.setExportPageBreaks(true);
        options.setPaddingBottom(0);
        options.setExportBookmarks(false);
        options.setExportEnabled(false);
        return options;
    }

    public void setExportBookmarks(boolean value) {
        this.exportBookmarks = value;
    }

    final boolean isExportSupported() {
        // False by default, because maxTableWidth starts at 0. Formats 52 and 53 set it to 8 but
        // are not format 50.
        return (this.getSaveFormat() == 50 && this.getMaxTableWidth() != 0);
    }

    public void setExportFootnotes(boolean value) {
        this.exportFootnotes = value;
    }

	public void setDpi(int value) {
        this.dpi = value;
	}

    public boolean isExportOutlines() {
        return this.exportOutlines;
    }

	public void setExportPageBreaks(boolean value) {
        // Stored in the shared layoutOptions, so the flag travels with getLayoutOptions and is
        // carried into clones by its copy.
        this.layoutOptions.underline = value;
	}

    public boolean isExportPageBreaks() {
        return this.layoutOptions.underline;
    }

    /**
     * Whether text frames are written; setExportDocumentStructure sets it.
     */
    public boolean isExportTextFrames() {
        return this.exportTextFrames;
    }

	public String getCssStyleSheetText() {
		return cssStyleSheetText;
	}

	public void setImageResolution(int value) {
		imageResolution = value;
	}

    public ChangeListener getDocumentStructure() {
        return this.dataSaveLocation;
	}

    public void setExportHeaderFooterImages(boolean value) {
        this.exportHeaderFooterImages = value;
    }

    public String getCssStyleSheetFileName() {
        return this.cssStyleSheetFileName;
    }

    public void setExportEnabled(boolean value) {
        this.exportEnabled = value;
    }

    public int getPaddingBottom() {
        return this.paddingBottom;
    }

	public void setExportSemanticTags(boolean value) {
        this.exportSemanticTags = value;
	}

    /**
     * Whether font names are written as the fonts the document really resolves them to (the
     * substituted font), rather than as requested.
     */
    public boolean isResolveFontNames() {
        return this.resolveFontNames;
    }

    public void setResolveFontNames(boolean value) {
        this.resolveFontNames = value;
    }

    public Location getLocation() {
        return this.w3c;
    }

	public void setExportDocumentStructure(boolean exportTextFrames) {
        // Also drives getListStyle: with listStyle 0, setting this to true changes the result from
        // 0 to 1.
        this.exportTextFrames = exportTextFrames;
	}

    public int getMaxTableWidth() {
        return this.maxTableWidth;
    }

	public void setFontsFolder(String value) {
        // Null is rejected; the same check guards every folder and file-name setter.
        Preconditions.requireNonNull(value, "FontsFolder");
        this.fontsFolder = value;
	}

    public int getTableLayoutMode() {
        return this.tableLayoutMode;
    }

    public void setFontsFolderAlias(String value) {
        Preconditions.requireNonNull(value, "FontsFolderAlias");
        this.fontsFolderAlias = value;
    }

    public int getCssStyleSheetType() {
        return this.cssStyleSheetType;
    }

    public void setImagesFolder(String value) {
        Preconditions.requireNonNull(value, "ImagesFolder");
        this.imagesFolder = value;
    }

    public void setImagesFolderAlias(String value) {
        Preconditions.requireNonNull(value, "ImagesFolderAlias");
        this.imagesFolderAlias = value;
    }

  	public boolean isExportTextAsUnicode() {
  		return exportOfficeMath;
  	}

    public void setResourceFolder(String value) {
        Preconditions.requireNonNull(value, "ResourceFolder");
        this.resourceFolder = value;
    }

    public boolean isExportLinkedTables() {
        return this.exportLinkedTables;
    }

    public void setResourceFolderAlias(String value) {
        Preconditions.requireNonNull(value, "ResourceFolderAlias");
        this.resourceFolderAlias = value;
    }

	public boolean isExportOfficeMath() {
		// Backed by exportLocalizedStrings, which setExportOfficeMath writes.
		return exportLocalizedStrings;
	}

    public boolean isExportBookmarks() {
        return this.exportBookmarks;
    }

	final void setContentType(String value) {
        this.contentType = value;
	}

    public boolean isExportFootnotes() {
        return this.exportFootnotes;
    }

    final void setEncoding(TextEncoding value) {
        Objects.requireNonNull(value, "value");
        this.encoding = value;
    }

    public int getDpi() {
        return this.dpi;
    }

    final int getListStyle() {
        // Formats 50, 51, 53 and 54 give 2 for listStyle 1 and, for listStyle 0, 1 with text
        // frames or 0 without. Other listStyle values give 0 through the break. Format 52 always
        // gives 3.
        switch (this.getSaveFormat())
        {
            case 50:
            case 51:
            case 53:
            case 54:
                int style = listStyle;
                if (style != 1) {
                    if (style == 0) {
                        return this.exportTextFrames ? 1 : 0;
                    }
                }
                else {
                    return 2;
                }
                break;

            case 52:
                return 3;
        }

        return 0;
    }

    public boolean isExportHiddenText() {
        return this.exportHiddenText;
	}

    final boolean hasSingleStory() {
        // True while storyCount keeps its initial 0.
        return storyCount == 0;
    }

    public int getImageResolution() {
        return this.imageResolution;
    }

    final CharFormat getLayoutOptions() {
        // hidden is refreshed on every call, so callers always see the current hidden-text
        // setting.
        layoutOptions.hidden = this.isExportHiddenText();
        return layoutOptions;
    }

    public boolean isExportEmbeddedImages() {
        return exportEmbeddedImages;
    }

    final boolean isListStyleNumbered() {
        return getListStyle() == 2;
    }

    public boolean isExportShapeFallback() {
        return this.exportShapeFallback;
    }

	final String getContentType() {
		return contentType;
	}

    public boolean isExportTextBoxes() {
        return this.exportTextBoxes;
    }

    final boolean isExportPrintOnly() {
        return this.exportPrintOnly;
    }

    public boolean isExportHeaderFooterImages() {
        return exportHeaderFooterImages;
    }

    /**
     * The callback asked before each part of a split document is written, or null.
     */
    public HtmlPartSavingCallback getHeaderFooterOptions() {
        return partSavingCallback;
    }

    public void setHeaderFooterOptions(HtmlPartSavingCallback value) {
        this.partSavingCallback = value;
    }

    final boolean isExportDocumentTitle() {
        return this.exportDocumentTitle;
    }

    public boolean isExportEnabled() {
        return this.exportEnabled;
    }

	final void markFooterPresent() {
		hasFooterContent = true;
	}

    public boolean isExportSemanticTags() {
        return this.exportSemanticTags;
    }

    final boolean hasFooterContent() {
        return hasFooterContent;
    }

    final boolean isTableLayoutFixed() {
        // Fixed for format 52, or whenever getListStyle yields 2.
        return getSaveFormat() == 52 || this.isListStyleNumbered();
    }

    public boolean isExportFormFields() {
        return this.exportFormFields;
    }

	final void markHeaderPresent() {
		hasHeaderContent = true;
	}

    public int getHeadersFootersMode() {
        return this.headersFootersMode;
    }

	final boolean hasHeaderContent() {
		return hasHeaderContent;
	}

    public FontTable2 getFontInfoCollection() {
        return this.fontInfoCollection;
    }

    final HtmlSaveOptions cloneOptions() {
        return (HtmlSaveOptions) this.cloneObject();
    }

    public String getFontsFolder() {
        return this.fontsFolder;
	}

    public String getFontsFolderAlias() {
        return this.fontsFolderAlias;
    }

    final TextEncoding getEncoding() {
        return this.encoding;
    }

    public int getPaddingTop() {
        // Returns layoutOptions.colorIndex, which the constructor sets to 96, not the paddingTop
        // field.
        return layoutOptions.colorIndex;
    }

    @Override
    public int getSaveFormat() {
        return saveFormat;
    }

	public ChangeListener3 getSpacingUnit() {
        return layoutOptions.shading;
    }

    public String getImagesFolder() {
        return this.imagesFolder;
    }

    public String getImagesFolderAlias() {
        return this.imagesFolderAlias;
    }

	public int getStoryCount() {
		return storyCount;
	}

    public boolean isExportComments() {
        return this.exportComments;
	}

    public void setExportComments(boolean value) {
        this.exportComments = value;
    }

    public String getResourceFolder() {
        return this.resourceFolder;
    }

    public String getResourceFolderAlias() {
        return this.resourceFolderAlias;
    }

    public int getFootnoteCount() {
        // Returns the paddingTop field, which keeps its initial 0.
        return this.paddingTop;
    }

    protected Object cloneObject() {
        try {
            HtmlSaveOptions copy = (HtmlSaveOptions) this.clone();
            // The clone gets its own CharFormat so that page-break and hidden-text changes on
            // either instance don't reach the other.
            copy.layoutOptions = this.layoutOptions.copy();
            return copy;
        }
        catch (CloneNotSupportedException exc) {
            // The class implements Cloneable; any CloneNotSupportedException is rethrown
            // unchecked.
            throw new IllegalStateException(exc);
        }
    }

    public void setCssStyleSheetFileName(String value) {
        Preconditions.requireNonNull(value, "CssStyleSheetFileName");
        this.cssStyleSheetFileName = value;
    }

    public void setPaddingBottom(int value) {
        this.paddingBottom = value;
    }

    public void setMaxTableWidth(int value) {
        this.maxTableWidth = value;
    }

	public void setExportOfficeMath(boolean value) {
		this.exportLocalizedStrings = value;
	}

    private boolean prettyFormat;
    private boolean exportGeneratorName = true;
    private boolean exportPublicationDate = true;
    private boolean exportOfficeXml;
    private boolean exportFontResources;
    private boolean exportFontsAsBase64;
    private boolean exportCidUrls;
    private int headingLevelCount = 3;

    /**
     * The options of format 50 with nothing changed.
     */
    static HtmlSaveOptions createDefault() {
        return new HtmlSaveOptions();
    }

    /**
     * Whether the markup is indented, one element a line.
     */
    public boolean isPrettyFormat() {
        return this.prettyFormat;
    }

    public void setPrettyFormat(boolean value) {
        this.prettyFormat = value;
    }

    /**
     * Whether a generator meta tag (HTML) or generator entry (EPUB) names the writer; on by default.
     */
    public boolean isExportGeneratorName() {
        return this.exportGeneratorName;
    }

    public void setExportGeneratorName(boolean value) {
        this.exportGeneratorName = value;
    }

    /**
     * Whether the EPUB package metadata carries the publication date; on by default.
     */
    final boolean exportsPublicationDate() {
        return this.exportPublicationDate;
    }

    final void setExportPublicationDate(boolean value) {
        this.exportPublicationDate = value;
    }

    /**
     * Whether the document's own XML data (settings that HTML cannot hold) is written into the head.
     */
    public boolean isExportOfficeXml() {
        return this.exportOfficeXml;
    }

    public void setExportOfficeXml(boolean value) {
        this.exportOfficeXml = value;
    }

    /**
     * Whether the fonts used are saved as resources and named in @font-face rules.
     */
    public boolean isExportFontResources() {
        return this.exportFontResources;
    }

    public void setExportFontResources(boolean value) {
        this.exportFontResources = value;
    }

    /**
     * Whether exported fonts go inline into the style sheet as base64 data instead of files.
     */
    public boolean getExportFontsAsBase64() {
        return this.exportFontsAsBase64;
    }

    public void setExportFontsAsBase64(boolean value) {
        this.exportFontsAsBase64 = value;
    }

    /**
     * Whether MHTML resources are referred to by "cid:" URLs instead of their file names.
     */
    public boolean useContentIdUrls() {
        return this.exportCidUrls;
    }

    public void setUseContentIdUrls(boolean value) {
        this.exportCidUrls = value;
    }

    /**
     * The deepest heading level that goes into the EPUB navigation map; 3 by default.
     */
    public int getHeadingLevelCount() {
        return this.headingLevelCount;
    }

    public void setHeadingLevelCount(int value) {
        this.headingLevelCount = value;
    }
}
