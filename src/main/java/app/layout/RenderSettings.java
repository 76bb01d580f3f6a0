/*
 * A mutable set of rendering options. The width, height and margin setters also raise override
 * flags, setSaveFormat may change the margin, and copyFrom takes every field except parentSettings
 * from another instance. Many fields have no setter here, so within this class they change only
 * through copyFrom.
 */
package app.layout;

public class RenderSettings {

  /**
   * copyFrom does not carry this over; it keeps whatever this instance already held.
   */
  private Evaluator parentSettings;

  /**
   * Returns the save format code.
   */
  public int getSaveFormat() {
    return saveFormat;
  }

  public ParagraphFormat getColorSpace() {
    return colorSpace;
  }

  public int getScale() {
    return scale;
  }

  public boolean isLandscape() {
    return landscape;
  }

  /**
   * Returns pageHeight.
   */
  public int getPageHeight() {
    return pageHeight;
  }

  public ErrorHandler getClipRegion() {
    return clipRegion;
  }

  public boolean isFlatten() {
    return flatten;
  }

  public boolean isDebug() {
    return debug;
  }

  private int pageWidth = 96;

  private int pageHeight = 96;

  private int level = 2;

  private int mode = 0;

  private int quality = 100;

  private int margin = 6;

  private boolean trackUsage = false;

  private boolean autoScale = true;

  /**
   * Set to true by both setPageWidth and setPageHeight, and never cleared within this class.
   */
  boolean widthOverridden = false;

  /**
   * Set only through applyMargin, which setSaveFormat also reaches.
   */
  boolean heightOverridden = false;

  boolean forced = false;

  boolean strict = false;

  private int saveFormat = 0;

  boolean autoPage = true;

  private int offset = 0;

  private int maxPages = -1;

  private boolean readOnly = false;

  private boolean showAll = false;

  private boolean transparent = false;

  private boolean compressed = false;

  /**
   * A fresh object from DefaultOptions.create() per instance, until copyFrom replaces the
   * reference.
   */
  private DefaultOptions fontSet = DefaultOptions.create();

  private String outputPath = "c:\\xpsEmbeded";

  private boolean verbose = false;

  private boolean landscape = false;

  private int uniqueId = 2498570;

  private ErrorHandler clipRegion = null;

  private FormXObject pageCallback = null;

  private boolean flatten = false;

  private boolean useCache = true;

  private int startPage = 0;

  private int pageLimit = Integer.MAX_VALUE;

  /**
   * pageCount, pagesWritten and dirty are package-visible with no accessors here, and copyFrom
   * carries them over like the options.
   */
  int pageCount = 0;

  int pagesWritten = 0;

  boolean dirty = false;

  private boolean debug = false;

  private String title = null;

  private boolean wrapText = true;

  private boolean keepAspect = false;

  private int lineSpacing = 0;

  private int scale = 1;

  private boolean pageBreak = false;

  private int indent = 0;

  private ParagraphFormat colorSpace = ParagraphFormat.create();


  public void setTitle(final String v) {
    this.title = v;
  }

  public void setPageWidth(final int w) {
    // The flag is raised even when w equals the current width.
    this.widthOverridden = true;
    this.pageWidth = w;
  }

  public void applyMargin(final int m) {
    // setMargin alone does not touch heightOverridden, so only this path marks it.
    this.setMargin(m);
    this.heightOverridden = true;
  }

  public void setReadOnly(final boolean r) {
    this.readOnly = r;
  }

  public void setCompressed(final boolean compressed) {
    this.compressed = compressed;
  }

  public void setKeepAspect(final boolean keepAspect) {
    this.keepAspect = keepAspect;
  }

  /**
   * Formats 21 and 28 also apply margin 67 or 68 and set heightOverridden. Other values leave
   * the margin as it is.
   */
  public void setSaveFormat(final int saveFormat) {

    // For example, setSaveFormat(21) leaves margin 67 with heightOverridden true. A later
    // setSaveFormat(0) keeps margin 67.
    if (saveFormat == 21) {
      this.applyMargin(67);
    } else if (saveFormat == 28) {
      this.applyMargin(68);
    }

    this.saveFormat = saveFormat;
  }

  public void setColorSpace(final ParagraphFormat colorSpace) {
    this.colorSpace = colorSpace;
  }

  public void setLandscape(final boolean landscape) {
    this.landscape = landscape;
  }

  public void setPageHeight(final int height) {
    this.widthOverridden = true;
    this.pageHeight = height;
  }

  public void setClipRegion(final ErrorHandler clipRegion) {
    this.clipRegion = clipRegion;
  }

  int getMagicId() {
    return uniqueId;
  }

  void setMargin(final int f) {
    this.margin = f;
  }

  /**
   * Assigns references as they are, so fontSet, colorSpace, clipRegion and pageCallback end up shared
   * with dest.
   */
  void copyFrom(final RenderSettings dest) {
    // dest supplies the values. Every field but parentSettings is assigned from it, primitives by
    // value and the rest by reference, so the Strings and options objects end up the same
    // instances.
    this.pageWidth = dest.pageWidth;
    this.pageHeight = dest.pageHeight;
    this.level = dest.level;
    this.offset = dest.offset;
    this.maxPages = dest.maxPages;
    this.mode = dest.mode;
    this.quality = dest.quality;
    this.margin = dest.margin;
    this.trackUsage = dest.trackUsage;
    this.autoScale = dest.autoScale;
    this.widthOverridden = dest.widthOverridden;
    this.heightOverridden = dest.heightOverridden;
    this.forced = dest.forced;
    this.saveFormat = dest.saveFormat;
    this.autoPage = dest.autoPage;
    this.readOnly = dest.readOnly;
    this.showAll = dest.showAll;
    final Evaluator parent = dest.parentSettings;
    this.fontSet = dest.fontSet;
    this.outputPath = dest.outputPath;
    this.verbose = dest.verbose;
    this.compressed = dest.compressed;
    this.landscape = dest.landscape;
    this.uniqueId = dest.uniqueId;
    this.clipRegion = dest.clipRegion;
    this.pageCallback = dest.pageCallback;
    this.flatten = dest.flatten;
    this.useCache = dest.useCache;
    this.startPage = dest.startPage;
    this.pageLimit = dest.pageLimit;
    this.pageCount = dest.pageCount;
    this.pagesWritten = dest.pagesWritten;
    this.debug = dest.debug;
    this.title = dest.title;
    this.wrapText = dest.wrapText;
    this.keepAspect = dest.keepAspect;
    this.lineSpacing = dest.lineSpacing;
    this.scale = dest.scale;
    this.pageBreak = dest.pageBreak;
    this.indent = dest.indent;
    this.colorSpace = dest.colorSpace;
    this.dirty = dest.dirty;
    this.strict = dest.strict;
    this.transparent = dest.transparent;
    this.renderControls = dest.renderControls;
    this.imageType = dest.imageType;
    this.imageWidth = dest.imageWidth;
    this.imageHeight = dest.imageHeight;
  }

  /** Whether form and ActiveX controls are drawn with their content (the shape layout of a group's members turns it off). */
  boolean renderControls = true;

  /** The image format a drawing object is rendered to (ConverterFactory.FORMAT_*; PNG by default). */
  private int imageType = DefaultOptions.getDefault();

  /**
   * The value reaches this instance only through setImageType, copyFrom or the DefaultOptions
   * default.
   */
  int getImageType() {
    return this.imageType;
  }

  /**
   * Any int is accepted; nothing here checks it.
   */
  void setImageType(final int imageType) {
    this.imageType = imageType;
  }

  /**
   * A package-only setter for the value returned by getMagicId.
   */
  void setUniqueId(final int y) {
    this.uniqueId = y;
  }

  boolean isUseCache() {
    return this.useCache;
  }

  void setTransparent(final boolean transparent) {
    this.transparent = transparent;
  }

  boolean isPageBreak() {
    return this.pageBreak;
  }

  boolean isTransparent() {
    return this.transparent;
  }


  /**
   * showAll, wrapText (true by default) and indent change only through copyFrom within this class.
   */
  public boolean isShowAll() {
    return this.showAll;
  }

  public boolean isWrapText() {
    return this.wrapText;
  }

  public int getIndent() {
    return this.indent;
  }

  public String getTitle() {
    return this.title;
  }

  public Evaluator getParentSettings() {
    return this.parentSettings;
  }

  public String getOutputPath() {
    return this.outputPath;
  }

  /**
   * lineSpacing defaults to 0 and is set only through copyFrom.
   */
  public int getLineSpacing() {
    return this.lineSpacing;
  }

  /**
   * The horizontal resolution of a rendered image in dots per inch (pageWidth, 96 unless set);
   * RenderEngine sizes the image as the page size times the resolution.
   */
  public int getHorizontalResolution() {
    return this.pageWidth;
  }

  /** The vertical resolution of a rendered image in dots per inch (pageHeight, 96 unless set). */
  public int getVerticalResolution() {
    return this.pageHeight;
  }

  /**
   * A fixed size in pixels for a rendered page image; 0 (the default) sizes the image from the
   * page and the resolution instead.
   */
  int imageWidth;
  /**
   * Follows the same rule as imageWidth for the vertical size; as plain int fields, both start at
   * 0.
   */
  int imageHeight;

  public int getPageWidth() {

    return this.pageWidth;
  }

  public int getMargin() {
    return this.margin;
  }

  public boolean isReadOnly() {
    return readOnly;
  }

  public boolean isCompressed() {
    return compressed;
  }

  public boolean isKeepAspect() {
    return keepAspect;
  }

  /**
   * pageLimit defaults to Integer.MAX_VALUE and startPage to 0. With no setters here, only
   * copyFrom changes them.
   */
  public int getPageLimit() {
    return pageLimit;
  }

  public int getStartPage() {
    return startPage;
  }

  public FormXObject getPageCallback() {
    return pageCallback;
  }

  /**
   * mode and quality default to 0 and 100. Like level, offset and maxPages, they change only
   * through copyFrom.
   */
  public int getMode() {
    return mode;
  }

  public int getQuality() {
    return quality;
  }

  /**
   * verbose is set within this class only by copyFrom.
   */
  public boolean isVerbose() {
    return verbose;
  }
}
