/*
 * Draws one header or footer section into a PageWriter. run hands the caller's String[] holder to
 * currentHandler again and again, starting with lineHandler, while its first element is non-empty
 * and the handler returns 1; every handler is built with a reference to this drawer. parseArgs
 * changes the writer style, and commitText turns the pending text into a styled run on the target.
 * render places the section picture, and finish adds a line. release clears the target, so it has
 * to come last.
 */
package app.layout;

import app.font.cff.UnitConverter;
import app.font.cff.UnitConverter;
import app.font.cff.FontRegistry;
import java.util.ArrayList;
import java.util.HashMap;

class ChartDrawer
{
    TokenHandler lineHandler;
    TokenHandler pathHandler;
    TokenHandler arrowHandler;
    TokenHandler textHandler;
    TokenHandler imageHandler;
    TokenHandler shapeHandler;
    Sheet context;
    PageWriter target;
    /**
     * Current character style; parseArgs changes it and commitText copies it into each emitted
     * run.
     */
    TextRun writer;
    /**
     * createLayout uses this as a page number: 1 selects the first-page layout when one exists,
     * and even values select the even-page layout.
     */
    int rowIndex;
    int colIndex;
    /**
     * Result of TextAnalyzer.isComplex on the text given to run; it is passed to appendText with
     * every run.
     */
    boolean parsed;
    private HeaderFooterInfo font;
    float pointSize;
    float scaleX;
    float spacing;
    TokenHandler currentHandler;
    private HashMap cache;
    private double[] scale;
    /**
     * Text waiting to be emitted with the current style; commitText flushes it and resets it to
     * empty.
     */
    String pending;
    
    public ChartDrawer(final PageWriter target, final Sheet context, final HashMap cache, final int rowIndex, final int colIndex, final double sizeInInches, final double otherSize) {
        this.lineHandler = new LineTokenHandler(this);
        this.pathHandler = new ArrowMarker(this);
        this.arrowHandler = new PrefixTokenHandler(this);
        this.textHandler = new SkipPrefixHandler(this);
        this.imageHandler = new FormatCodeHandler(this);
        this.shapeHandler = new ScopeEntry(this);
        this.context = context;
        this.writer = new TextRun(this.context.settings, null, false);
        this.writer.copyFrom(this.context.getWorkbook().getDefaultFont(), null);
        // The automatic colour (no colour on the default font) draws header/footer text black.
        if (this.writer.getColor() == null) {
            this.writer.setColor(app.core.Color2.BLACK);
        }
        this.currentHandler = this.lineHandler;
        this.cache = cache;
        this.target = target;
        this.rowIndex = rowIndex;
        this.colIndex = colIndex;
        this.pending = "";
        // Inches to points at 72 points per inch, so 0.5 inch gives 36.
        this.pointSize = (float)sizeInInches * 72.0f;
        this.font = this.context.getHeaderFooter();
        // Mode 2 takes the header/footer settings from the workbook's first sheet instead of this
        // sheet's.
        if (this.font.getHeaderFooterMode() == 2) {
            this.font = this.context.getWorkbook().get(0).getHeaderFooter();
        }
        this.scale = this.target.charWidths;
        this.scaleX = this.target.scale;
        // spacing is set only for the three alignment codes that createLayout also maps, to 80% of
        // pointSize (36 points gives 28.8); otherwise it stays 0.
        if (this.target.horizontalAlign == 257 || this.target.horizontalAlign == 259 || this.target.horizontalAlign == 1802) {
            this.spacing = this.pointSize * 0.8f;
        }
        this.init();
    }
    
    private Rect3 computeBounds(final HeaderPicture pageInfo, final ByteStream byteStream) {
        final HeaderPicture.Crop crop = pageInfo.getCrop();
        final double left = crop.getLeft();
        final double right = crop.getRight();
        final double top = crop.getTop();
        final double bottom = crop.getBottom();
        // Crop fractions that sum to almost zero mean no crop, so an empty rectangle is returned
        // without opening the image.
        if (Math.abs(left + right + top + bottom) < 0.0010000000474974513) {
            return Rect3.empty();
        }
        final ConverterFactory converter = ConverterFactory.create(byteStream);
        try {
            final float widthPoints = (float)UnitConverter.pixelsToPointsAtDpi(converter.getWidth(), NumberUtil5.getScreenDpi());
            final double heightPoints = UnitConverter.pixelsToPointsAtDpi(converter.getHeight(), NumberUtil5.getScreenDpi());
            final double width = widthPoints;
            final double height = (float)heightPoints;
            // Crop fractions are turned into points: an image 200 by 100 points with left 0.1,
            // right 0.1, top 0 and bottom 0.5 gives x 20, y 0, width 160, height 50.
            return new Rect3((float)(width * left), (float)(height * top), (float)(width * (1.0 - left - right)), (float)(height * (1.0 - top - bottom)));
        }
        finally {
            if (converter != null) {
                converter.close();
            }
        }
    }
    
    private HeaderPicture createLayout() {
        // This rereads this sheet's header/footer, so the first-sheet settings the constructor
        // picks for mode 2 are not used here.
        this.font = this.context.getHeaderFooter();
        final Container pictures = this.font.getPictures();
        int alignment;
        if (this.target.horizontalAlign == 257) {
            alignment = 0;
        }
        else if (this.target.horizontalAlign == 259) {
            alignment = 2;
        }
        else if (this.target.horizontalAlign == 1802) {
            alignment = 1;
        }
        else {
            alignment = 0;
        }
        // Every vertical code except 528 counts as vertical.
        final boolean vertical = this.target.verticalAlign != 528;
        final boolean firstPage = this.font.hasFirstPage() && this.rowIndex == 1;
        final boolean evenPage = this.font.hasEvenPages() && this.rowIndex % 2 == 0;
        if (pictures != null) {
            return this.font.getPageLayout(firstPage, evenPage, vertical, alignment);
        }
        // With no pictures there is no layout, and null is returned.
        return null;
    }
    
    public int run(final String[] array) {
        this.parsed = TextAnalyzer.isComplex(array[0]);
        int i = 1;
        try {
            while (array[0].length() > 0 && i == 1) {
                i = this.currentHandler.handle(array);
            }
        }
        catch (final Exception ex) {
            // A handler exception ends parsing at once and returns the last handler result;
            // pending text is then neither committed nor cleared.
            return i;
        }
        if (this.pending.length() > 0) {
            this.commitText();
        }
        return i;
    }
    
    public void init() {
    }
    
    public void parseArgs(final String s) {
        // Character 44 is ','; text before it names the font, and text after it holds
        // space-separated format codes.
        final int index = s.indexOf(44);
        if (index == -1) {
            this.writer.setFont(s, true, 0);
            return;
        }
        String fontName = s.substring(0, index + 0);
        // "-" and "+" select theme fonts 2 and 1; when the theme gives no name, only the workbook
        // default font's name is applied.
        if ("-".equals(fontName)) {
            fontName = this.context.getContext().getTheme().getFontName(2);
            if (!StringUtil.isEmpty(fontName)) {
                this.writer.setFont(fontName, true, 0);
            }
            else {
                this.writer.setFontName(this.context.getWorkbook().getDefaultFont().getFontName());
            }
        }
        else if ("+".equals(fontName)) {
            fontName = this.context.getContext().getTheme().getFontName(1);
            if (!StringUtil.isEmpty(fontName)) {
                this.writer.setFont(fontName, true, 0);
            }
            else {
                this.writer.setFontName(this.context.getWorkbook().getDefaultFont().getFontName());
            }
        }
        else {
            this.writer.setFont(fontName, true, 0);
        }
        final FontCodeRecorder recorder = this.context.getContext().getTheme().getRecorder();
        final String[] codes = StringUtil.split(s.substring(index + 1), ' ');
        for (int i = 0; i < codes.length; ++i) {
            final String code = codes[i];
            // Each code is recorded on the theme's recorder before it is applied to the writer.
            recorder.record(code);
            FontCodeParser.apply(this.writer, code);
        }
    }
    
    public void finish() {
        this.target.addLine();
    }
    
    public void render() {
        final HeaderPicture layout = this.createLayout();
        final ByteBuffer2 picture = HeaderPicture.load(layout, this.cache);
        final Rect3 bounds = this.computeBounds(layout, picture);
        // Rewinds the stream before appendObject, so the object is written from its first byte
        // whatever computeBounds read.
        picture.seek(0L, 0);
        // Display size is the layout size scaled by the target's per-axis factors, for example a
        // width of 100 with a factor of 0.5 gives 50.
        this.target.appendObject(picture, bounds, new Size((float)(layout.getWidth() * this.scale[0]), (float)(layout.getHeight() * this.scale[1])));
    }
    
    public void commitText() {
        final ArrayList list = new ArrayList();
        final TextRun2 run = new TextRun2();
        ListUtil.add(list, run);
        (run.style = new TextRun(this.context.settings, null, false)).copyFrom(this.writer, null);
        run.text = this.pending;
        // When the registry has no font that covers the text, a single fallback font is tried
        // first; failing that, the whole list goes to applyFallbackFonts.
        if (!FontRegistry.getInstance().hasFont(run.style.getFontName(), run.style.getFontStyle(), run.text)) {
            final String fallback = HeaderFontFallback.findFallbackFont(run.style.getFontName(), run.style.getFontStyle(), false, run.text);
            if (fallback != null) {
                run.style.setFont(fallback, true, 0);
            }
            else {
                HeaderFontFallback.applyFallbackFonts(list, this.context.getWorkbook(), false);
            }
        }
        // The list is iterated, rather than the single run, because applyFallbackFonts works on
        // the list.
        for (final TextRun2 item : (ArrayList<TextRun2>) list) {
            this.target.appendText(item, this.parsed);
        }
        this.pending = "";
    }
    
    void release() {
        // After this, commitText, finish and render would dereference a null target.
        this.target = null;
        this.cache = null;
    }
}
