/*
 * Builds and holds the state shared while one document is written: helper writers, each
 * constructed with a back reference to this context, plus the font, charset, color, shading and
 * string tables they fill. The constructor creates the helpers first and then seeds the theme font
 * table, but only when paragraph property 235 is a theme font with theme index 3. Font lookups go
 * through the charset list when it was seeded and through the workbook style list otherwise.
 * updateCodePage tracks the active code page and changes the font mapper's text encoding only when
 * a font needs a different one, so it belongs before text in a new font is written.
 */
package app.layout2;

import app.core.CodePageTables2;
import app.core.Color2;
import app.core.IntKeyDictionary;
import app.core.Lists;
import app.core.StringUtils3;
import app.core.TextEncoding;

import java.util.ArrayList;

/**
 * Holds the state and helpers shared while writing a document.
 */
final class ConversionContext {
    
    private boolean numbered;
    
    private int pageNumber;
    
    private boolean bidi;
    
    private boolean hidden;
    
    private boolean special;
    
    private ArrayList<String> stringList = new ArrayList<String>();
    
    /**
     * Maps each theme charset key added by addFont to a font profile; updateCodePage reads the
     * profile's numeric value to pick a code page.
     */
    private IntKeyDictionary<Profile> fontTable = new IntKeyDictionary<Profile>();
    
    /**
     * Theme charset keys in the order addFont recorded them; a key's position plus 31500 is the
     * font index that indexOfCharset returns.
     */
    private ArrayList<Integer> charsets = new ArrayList<Integer>();
    
    private SheetCalcState document;
    
    private FontTable2 defaultFont;
    
    private RtfDocumentVisitor writer;
    
    private RtfWriter2 fontMapper;
    
    private RtfRunWriter dispatcher;
    
    private RtfParagraphPropsWriter paragraphHandler;
    
    private CellWriter tableHandler;
    
    private TableRowWriter2 sectionHandler;
    
    private GlyphPoint imageHandler;
    
    private ShapeWriter5 fieldHandler;
    
    /**
     * Code page the font mapper currently encodes with, compared in updateCodePage so an unchanged
     * page does not reset the encoding.
     */
    private int codePage;
    
    private ReferenceTable colorTable;
    
    private ShadingHandler shadingHandler;
    
    private StringTable2 listHandler;
    
    ConversionContext(SheetCalcState pkg, RtfDocumentVisitor writer,
            TextEmitter converter) {
        this.document = pkg;
        // Reads the embedding option through getStyleSheet, which casts pkg.owner, so a document
        // whose owner is not an RtfSaveOptions fails here.
        defaultFont = FontEmbeddingProcessor.applyFontEmbedding(pkg.workbook,
                getStyleSheet().isEmbeddingEnabled());
        this.writer = writer;
        this.fontMapper = new RtfWriter2(converter);
        // Helpers receive this context while it is still being built: codePage is still 0 and the
        // font and charset tables are still empty at this point.
        this.dispatcher = new RtfRunWriter(this);
        this.paragraphHandler = new RtfParagraphPropsWriter(this);
        this.tableHandler = new CellWriter(this);
        this.sectionHandler = new TableRowWriter2(this);
        this.imageHandler = new GlyphPoint(this);
        this.fieldHandler = new ShapeWriter5(this);
        this.colorTable = new ReferenceTable(true);
        this.shadingHandler = new ShadingHandler(true);
        this.listHandler = new StringTable2();
        
        // Define a default code page and initialize fonts.
        codePage = 1252;
        // Without this call the charset list stays empty, and getFontIndex then resolves theme
        // fonts by name through the style list.
        initFonts();
    }
    
    /**
     * Records the key in charsets, then stores a profile named by the theme for that key, keeping
     * defaultText when the theme is null or gives an empty name.
     */
    private void addFont(int type, Theme scheme, String defaultText) {
        Lists.addAndGetIndex(charsets, type);
        String text = (scheme != null ? scheme.getName(type) : "");
        if (StringUtils3.isNotEmpty(text)) {
            defaultText = text;
        }
        Profile fontInfo = new Profile(defaultText);
        fontTable.add(type, fontInfo);
    }
    
    /**
     * Returns the position the workbook style list gives for the font name through indexOfOrAdd;
     * the result is a font index, not a code page.
     */
    private int lookupCodePage(String text) {
        return document.workbook.getStyles().indexOfOrAdd(text);
    }
    
    private void initFonts() {
        // The keys are recorded in this order, so indexOfCharset maps 65537 to 31500, 65539 to
        // 31501 and so on, up to 131074 at 31507.
        if (hasFontFlag()) {
            Theme scheme = document.workbook.getPropertyStore();
            addFont(65537, scheme, RunSource.getFontName());
            addFont(65539, scheme, "MS Mincho");
            addFont(65540, scheme, RunSource.getFontName());
            addFont(65538, scheme, RunSource.getFontName());
            addFont(131073, scheme, RunSource.getFontName());
            addFont(131075, scheme, "MS Mincho");
            addFont(131076, scheme, RunSource.getFontName());
            addFont(131074, scheme, RunSource.getFontName());
        }
    }
    
    final RtfWriter2 getFontMapper() {
        return fontMapper;
    }
    
    final StringTable2 getListHandler() {
        return listHandler;
    }
    
    final ShadingHandler getShadingHandler() {
        return shadingHandler;
    }
    
    final ReferenceTable getColorTable() {
        return colorTable;
    }
    
    /**
     * Theme fonts use the charset index when initFonts seeded the list; otherwise the theme font
     * is resolved against the layout engine, and defaultFont is looked up when that yields null.
     * Other fonts are looked up by their own name.
     */
    final int getFontIndex(FontRef desc,
            String defaultFont) {
        if (desc.isThemeFont()) {
            if (charsets.size() == 0) {
                String themeFont = FontRef.resolveFont(desc, document.workbook.getLayoutEngine());
                return lookupCodePage(themeFont != null ? themeFont : defaultFont);
            }
            return indexOfCharset(desc.getThemeIndex());
        }
        return lookupCodePage(desc.getFontName());
    }
    
    final int getColorIndex(Color2 color) {
        return colorTable.getOrAdd(color);
    }
    
    final boolean isNumbered() {
        return numbered;
    }
    
    final boolean isBidi() {
        return bidi;
    }
    
    final SheetCalcState getDocument() {
        return document;
    }
    
    private int outlineLevel;
    
    final void setOutlineLevel(int levelIndex) {
        this.outlineLevel = levelIndex;
    }
    
    final int indexOfCharset(int type) {
        // An unrecorded key makes indexOf return -1, giving 31499, one below the first theme font
        // index.
        return charsets.indexOf(type) + 31500;
    }
    
    final void setPageNumber(int pageIndex) {
        this.pageNumber = pageIndex;
    }
    
    final Document getDocumentModel() {
        return document.workbook;
    }
    
    final FontTable2 getDefaultFont() {
        return defaultFont;
    }
    
    final void setSpecial(boolean value) {
        this.special = value;
    }
    
    final void setHidden(boolean value) {
        this.hidden = value;
    }
    
    final void setBidi(boolean value) {
        this.bidi = value;
    }
    
    final void setNumbered(boolean value) {
        numbered = value;
    }
    
    final int getFontCode(FontRef desc) {
        // Uses the run source's font name as the fallback when a theme font cannot be resolved.
        return getFontIndex(desc, RunSource.getFontName());
    }
    
    final void updateCodePage(FontRef desc) {
        // Fonts that are neither themed nor named leave the current encoding untouched.
        if (!desc.isThemeFont() && !StringUtils3.isNotEmpty(desc.getFontName())) {
            return;
        }
        
        // Determine the code page of the font.
        Profile fontInfo;
        if (desc.isThemeFont()) {
            fontInfo = fontTable.get(desc.getThemeIndex());
        } else {
            fontInfo = document.workbook.getStyles().findFont(
                    desc.getFontName());
        }
        // Stays at 1252 when no profile is found or when its numeric value has no code page
        // mapping.
        int charset = 1252;
        if (fontInfo != null) {
            charset = CodePageTables2.codePageOrDefault(
                    fontInfo.getNumericValue(), 1252);
        }
        // For example, two runs in a 1252 font followed by one whose profile maps elsewhere cause
        // one encoding switch, and the next 1252 run switches back.
        if (charset != codePage) {
            fontMapper.setCharset(TextEncoding.forCodePage(charset));
            codePage = charset;
        }
    }
    
    final ArrayList<Integer> getCharsets() {
        return charsets;
    }
    
    final IntKeyDictionary<Profile>
            getFontTable() {
        return fontTable;
    }
    
    final boolean isSpecial() {
        return special;
    }
    
    final boolean isHidden() {
        return hidden;
    }
    
    final int getPageNumber() {
        return pageNumber;
    }
    
    final int getOutlineLevel() {
        return outlineLevel;
    }
    
    final ShapeWriter5 getFieldHandler() {
        return fieldHandler;
    }
    
    final GlyphPoint getImageHandler() {
        return imageHandler;
    }
    
    final TableRowWriter2 getSectionHandler() {
        return sectionHandler;
    }
    
    final CellWriter getTableHandler() {
        return tableHandler;
    }
    
    final RtfParagraphPropsWriter getParagraphHandler() {
        return paragraphHandler;
    }
    
    final RtfRunWriter getDispatcher() {
        return dispatcher;
    }
    
    final RtfDocumentVisitor getWriter() {
        return writer;
    }
    
    final RtfSaveOptions getStyleSheet() {
        return (RtfSaveOptions) document.owner;
    }
    
    final ArrayList<String> getStringList() {
        return stringList;
    }
    
    final boolean hasFontFlag() {
        PropertySet4 props = document.workbook.getStyleCollection()
                .getParagraphProps();
        // Returns true only when key 235 is present, is a theme font, and the low 16 bits of its
        // theme index equal 3; for example 0x10003 passes and 0x10004 fails.
        if (!props.containsKey(235)) {
            return false;
        }
        FontRef groupFont = (FontRef)
                props.get(235);
        return (groupFont.isThemeFont()
                && (0xFFFF & groupFont.getThemeIndex())
                    == 3);
    }
    
}
