/*
 * Reads a DrawingML theme part into a Theme object: its font, color and format schemes, object
 * defaults, extension list and links to the part's internal relationships. Each entry method gives
 * a new Theme the style range set's color map, and readTheme then walks the theme element's
 * children, handing each scheme to its reader. The element readers loop with readNextChild up to
 * their own end tag and dispatch on the child's index in ELEMENT_NAMES, skipping unknown children
 * so the stream stays in step. The entry methods differ in where the part comes from and whether
 * the result is attached to the document's styles.
 */
package app.layout2;

import app.core.Casts;
import app.core.OpcPart;
import app.core.Relationship;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;

final class ThemeReader extends ShapeTagHandler {
    // Element names; the switches below dispatch on their indices.
    private static final StringIndexMap2 ELEMENT_NAMES = new StringIndexMap2("themeElements", "extLst", "objectDefaults", "custClrLst", "extraClrSchemeLst", "spDef", "lnDef", "txDef", "spPr", "bodyPr", "lstStyle", "style", "fontScheme", "clrScheme", "fmtScheme", "bgFillStyleLst", "fillStyleLst", "lnStyleLst", "effectStyleLst", "effectLst", "scene3d", "sp3d", "effectDag", "accent1", "accent2", "accent3", "accent4", "accent5", "accent6", "dk1", "dk2", "folHlink", "hlink", "lt1", "lt2", "majorFont", "minorFont", "cs", "ea", "latin", "font", "charset", "panose", "pitchFamily", "typeface", "script");
    /**
     * The builder supplies the XML reader, fetched again on each use, and the unit metrics handed
     * to the sub-parsers.
     */
    private AbstractBodyBuilder reader;

    private ThemeReader(AbstractBodyBuilder reader) {
        this.reader = reader;
    }

    /**
     * Each parsed fill is added in document order. A child that parses to null is dropped rather
     * than taking a slot.
     */
    private void loadBgFillStyles(PageStyleSet pw) {
        while (this.reader.getReader().readNextChild("bgFillStyleLst")) {
            LayoutBox3 fill = FillParser.parseFillEntry(this.reader);
            if (fill != null) {
                pw.addFillStyle(fill);
            }
        }

    }

    /**
     * Fills one snapshot from the children of one effectStyle element. An effect list or an effect
     * DAG sets the styles. Scene and shape 3-D data go to their own setters and continue past
     * setStyles, so they never touch the styles. With both a list and a DAG, setStyles is called
     * once for each, in document order.
     */
    private void loadEffectStyle(ResourceSnapshot snapshot) {
        while (this.reader.getReader().readNextChild("effectStyle")) {
            StyleCollection2 style = null;
            switch (ELEMENT_NAMES.indexOf(this.reader.getReader().getLocalName())) {
                case 19:
                    style = EffectParser.parseEffectList(this.reader, true, false);
                    break;
                case 20: {
                    AbstractBodyBuilder reader = this.reader;
                    snapshot.setStyleSnapshot(TextWarp.readScene3d(reader, true, reader.getUnitMetrics()));
                    continue;
                }
                case 21: {
                    AbstractBodyBuilder reader = this.reader;
                    snapshot.setGraphicsState(TextWarp.readShape3d(reader, true, reader.getUnitMetrics()));
                    continue;
                }
                case 22:
                    style = EffectParser.parseEffectList(this.reader, true, true);
                    break;
                default:
                    ShapeTagHandler.skipUnexpected(this.reader.getReader());
                    continue;
            }

            snapshot.setStyles(style);
        }

    }

    /**
     * Reads the document's main theme part; nothing changes when the host skips themes or no theme
     * part can be opened. The theme is set as the document's property store before any content is
     * read. Relationships are linked before readTheme runs.
     */
    static void loadThemePart(AbstractBodyBuilder builder) {
        if (builder.getHost().isThemeSkipped()) {
            return;
        }

        SourceNode source = builder.createContext(builder.getFieldHelper().getThemePartName());
        if (source == null) {
            return;
        }

        Theme theme = new Theme();
        ((Document) builder.getStyles()).setPropertyStore(theme);
        theme.setColorMap(builder.getStyles().getRangeSet().themeFonts);
        theme.initPart(source.getSource(), source.getSource().getPartName());

        // Only internal relationships whose target part exists reach the extra parts; see
        // linkThemePart.
        for (Relationship rel : source.getSource().getRelationshipManager().getRelationships()) {
            linkThemePart(rel, builder, theme);
        }

        (new ThemeReader(builder)).readTheme(theme);
        // The context is popped only on the path where createContext returned a source, after all
        // reading is done.
        builder.popContext();
    }

    /**
     * Resolves the theme named by the field helper relative to the current source part and reads
     * it in its own pushed context. Unlike loadThemePart, the result is returned to the caller and
     * not set on the document's styles. A name that does not resolve returns null with nothing
     * pushed.
     */
    static Theme readThemeReference(AbstractBodyBuilder builder) {
        String name = builder.getFieldHelper().getThemeReference();
        OpcPart part = builder.resolveRelative(((SourceNode) builder.getReader()).getSource(), name);
        if (part == null) {
            return null;
        }

        SourceNode source = new SourceNode(part.copy(), builder.getHost().getReaderOptions(), 2, builder.getUnitMetrics());
        // The context is pushed here and popped at the end, so the caller's context is current
        // again when this returns.
        builder.pushContext(source);
        Theme theme = new Theme();
        theme.setColorMap(builder.getStyles().getRangeSet().themeFonts);
        theme.initPart(source.getSource(), source.getSource().getPartName());

        for (Relationship r : source.getSource().getRelationshipManager().getRelationships()) {
            linkThemePart(r, builder, theme);
        }

        (new ThemeReader(builder)).readTheme(theme);
        builder.popContext();
        return theme;
    }

    /**
     * Reads the attributes of a cs, ea or latin element: charset as a number, panose through
     * NameBuilder.toTenBytes, pitchFamily as the weight and typeface as the name. Any other
     * attribute is reported through unexpectedTag and the loop carries on.
     */
    private Profile readFontSet() {
        Profile set = new Profile();

        while (this.reader.getReader().moveToNextAttribute()) {
            switch (ELEMENT_NAMES.indexOf(this.reader.getReader().getLocalName())) {
                case 41:
                    set.setNumericValue(this.reader.getReader().getIntValue());
                    break;
                case 42:
                    set.setBytes(NameBuilder.toTenBytes(this.reader.getReader().getValue()));
                    break;
                case 43:
                    set.setWeight(this.reader.getReader().getIntValue());
                    break;
                case 44:
                    set.setName(this.reader.getReader().getValue());
                    break;
                default:
                    ShapeTagHandler.unexpectedTag(this.reader.getReader());
                    break;
            }
        }

        return set;
    }

    /**
     * The element's own name is captured first, so the loop ends at the matching end tag whether
     * the element is majorFont or minorFont. cs, ea and latin go to primaryText, secondaryText and
     * tertiaryText, and each font element adds a script entry.
     */
    private PropertyStore readMajorMinorFont() {
        PropertyStore store = new PropertyStore();
        String tag = this.reader.getReader().getLocalName();

        while (this.reader.getReader().readNextChild(tag)) {
            switch (ELEMENT_NAMES.indexOf(this.reader.getReader().getLocalName())) {
                case 1:
                    // An empty extLst has no content to skip, so the reader is left on it. The
                    // same check recurs in the other readers.
                    if (!this.reader.getReader().isEmptyElement()) {
                        ShapeTagHandler.skipUnsupported(this.reader.getReader());
                    }
                    break;
                case 37:
                    store.primaryText = this.readFontSet();
                    break;
                case 38:
                    store.secondaryText = this.readFontSet();
                    break;
                case 39:
                    store.tertiaryText = this.readFontSet();
                    break;
                case 40:
                    this.readFontScriptEntry(store);
                    break;
                default:
                    ShapeTagHandler.skipUnexpected(this.reader.getReader());
                    break;
            }
        }

        return store;
    }

    /**
     * Reads one spDef, lnDef or txDef element. Each spPr, bodyPr, lstStyle or style child creates
     * a fresh object and fills it from the stream.
     */
    private ElementContext readStyleMatrixEntry() {
        ElementContext context = new ElementContext();
        String tag = this.reader.getReader().getLocalName();

        while (this.reader.getReader().readNextChild(tag)) {
            switch (ELEMENT_NAMES.indexOf(this.reader.getReader().getLocalName())) {
                case 1:
                    if (!this.reader.getReader().isEmptyElement()) {
                        ShapeTagHandler.skipUnsupported(this.reader.getReader());
                    }
                    break;
                case 8:
                    context.setOwner(new ParseContext2());
                    DrawingXmlReader.readShapeProperties(this.reader, context.getOwner());
                    break;
                case 9:
                    context.setShape(new DocumentProperties2());
                    TextBodyReader.readBodyProperties(this.reader, context.getShape(), this.reader.getUnitMetrics());
                    break;
                case 10:
                    context.setLayout(new ElementGrid());
                    TextBodyReader.readListStyles(this.reader, context.getLayout());
                    break;
                case 11:
                    context.setFrame(StyleReader.parseStyle(this.reader.getReader(), this.reader.getUnitMetrics()));
                    break;
                default:
                    ShapeTagHandler.skipUnexpected(this.reader.getReader());
                    break;
            }
        }

        return context;
    }

    /**
     * Reads the object defaults element, and an empty one yields null. spDef, lnDef and txDef fill
     * the first, second and third slots in that fixed pairing, whatever their order in the XML.
     */
    private FontRefs readBackgroundStyles() {
        if (this.reader.getReader().isEmptyElement()) {
            return null;
        }

        FontRefs refs = new FontRefs();
        String tag = this.reader.getReader().getLocalName();

        while (this.reader.getReader().readNextChild(tag)) {
            switch (ELEMENT_NAMES.indexOf(this.reader.getReader().getLocalName())) {
                case 1:
                    if (!this.reader.getReader().isEmptyElement()) {
                        ShapeTagHandler.skipUnsupported(this.reader.getReader());
                    }
                    break;
                case 5:
                    refs.setFirst(this.readStyleMatrixEntry());
                    break;
                case 6:
                    refs.setSecond(this.readStyleMatrixEntry());
                    break;
                case 7:
                    refs.setThird(this.readStyleMatrixEntry());
                    break;
                default:
                    ShapeTagHandler.skipUnexpected(this.reader.getReader());
                    break;
            }
        }

        return refs;
    }

    private static Color3 readColorValue(ElementReader elementReader, NumberingState numbering) {
        // The slot element (a:dk1 ...) is read to its end: stopping after the color left the
        // reader inside it, and the scheme loop then ended at the slot's end tag, so every slot
        // after the first and the font and format schemes were lost.
        String tag = elementReader.getLocalName();
        Color3 color = null;
        // Only the first child is parsed as the color and any further children are skipped. A slot
        // without children returns null, so readColorScheme sets nothing for it.
        while (elementReader.readNextChild(tag)) {
            if (color == null) {
                color = ColorParser2.parseColor(elementReader, numbering);
            } else {
                ShapeTagHandler.skipUnexpected(elementReader);
            }
        }
        return color;
    }

    private void readFontScheme(Theme theme) {
        // The name attribute must be read before readNextChild moves the reader off the fontScheme
        // element.
        theme.setThemeName(this.reader.getReader().getAttribute("name", ""));

        while (this.reader.getReader().readNextChild("fontScheme")) {
            switch (ELEMENT_NAMES.indexOf(this.reader.getReader().getLocalName())) {
                case 1:
                    if (!this.reader.getReader().isEmptyElement()) {
                        ShapeTagHandler.skipUnsupported(this.reader.getReader());
                    }
                    break;
                case 35:
                    theme.setMajorFont(this.readMajorMinorFont());
                    break;
                case 36:
                    theme.setMinorFont(this.readMajorMinorFont());
                    break;
                case 37:
                case 38:
                case 39:
                case 40:
                case 41:
                case 42:
                case 43:
                case 44:
                case 45:
                default:
                    ShapeTagHandler.skipUnexpected(this.reader.getReader());
                    break;
            }
        }

    }

    private void readColorScheme(Theme theme) {
        theme.getColorScheme().setName(this.reader.getReader().getAttribute("name", ""));

        while (this.reader.getReader().readNextChild("clrScheme")) {
            Color3 color = null;
            // The slot name is captured before readColorValue moves the reader, because setColor
            // uses it afterwards to pick the slot. extLst and unknown children leave color null
            // and set nothing.
            String tag = this.reader.getReader().getLocalName();
            int idx = ELEMENT_NAMES.indexOf(this.reader.getReader().getLocalName());
            switch (idx) {
                case 1:
                    if (!this.reader.getReader().isEmptyElement()) {
                        ShapeTagHandler.skipUnsupported(this.reader.getReader());
                    }
                    break;
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 30:
                case 31:
                case 32:
                case 33:
                case 34:
                    color = readColorValue(this.reader.getReader(), this.reader.getUnitMetrics());
                    break;
                default:
                    ShapeTagHandler.skipUnexpected(this.reader.getReader());
                    break;
            }

            if (color != null) {
                theme.getColorScheme().setColor(color, ThemeColors.themeColorIndex(tag));
            }
        }

    }

    /**
     * All four style lists of the format scheme go into the theme's font scheme object. Background
     * fills use addFillStyle, fills use addLineStyle, lines use addMarker and effect styles use
     * addTextStyle.
     */
    private void readFormatScheme(Theme theme) {
        theme.getFontScheme().setName(this.reader.getReader().getAttribute("name", ""));

        while (this.reader.getReader().readNextChild("fmtScheme")) {
            switch (ELEMENT_NAMES.indexOf(this.reader.getReader().getLocalName())) {
                case 15:
                    this.loadBgFillStyles(theme.getFontScheme());
                    break;
                case 16:
                    this.readFillStyles(theme.getFontScheme());
                    break;
                case 17:
                    this.readLineStyles(theme.getFontScheme());
                    break;
                case 18:
                    this.readEffectStyles(theme.getFontScheme());
                    break;
                default:
                    ShapeTagHandler.skipUnexpected(this.reader.getReader());
                    break;
            }
        }

    }

    /**
     * The three schemes may come in any order, and each is read in full before the next one
     * starts.
     */
    private void readThemeElements(Theme theme) {
        String tag = this.reader.getReader().getLocalName();

        while (this.reader.getReader().readNextChild(tag)) {
            switch (ELEMENT_NAMES.indexOf(this.reader.getReader().getLocalName())) {
                case 1:
                    if (!this.reader.getReader().isEmptyElement()) {
                        ShapeTagHandler.skipUnsupported(this.reader.getReader());
                    }
                    break;
                case 12:
                    this.readFontScheme(theme);
                    break;
                case 13:
                    this.readColorScheme(theme);
                    break;
                case 14:
                    this.readFormatScheme(theme);
                    break;
                default:
                    ShapeTagHandler.skipUnexpected(this.reader.getReader());
                    break;
            }
        }

    }

    /**
     * Each child of the effect style list gives a new snapshot, which is added even when none of
     * its children were recognised.
     */
    private void readEffectStyles(PageStyleSet pw) {
        while (this.reader.getReader().readNextChild("effectStyleLst")) {
            ResourceSnapshot snapshot = new ResourceSnapshot();
            this.loadEffectStyle(snapshot);
            pw.addTextStyle(snapshot);
        }

    }

    /**
     * Reads from the builder's current reader without pushing a context but pops one at the end,
     * so the caller must already have pushed a context positioned on the theme element. No
     * relationships are linked, and the result is not set on the document.
     */
    static Theme readThemeOnly(AbstractBodyBuilder builder) {
        Theme theme = new Theme();
        theme.setColorMap(builder.getStyles().getRangeSet().themeFonts);
        (new ThemeReader(builder)).readTheme(theme);
        builder.popContext();
        return theme;
    }

    private void readTheme(Theme theme) {
        // The name is read while the reader is still on the theme element, before the first
        // readNextChild.
        theme.setThemeLabel(this.reader.getReader().getAttribute("name", ""));

        while (this.reader.getReader().readNextChild("theme")) {
            switch (ELEMENT_NAMES.indexOf(this.reader.getReader().getLocalName())) {
                case 0:
                    this.readThemeElements(theme);
                    break;
                case 1:
                    theme.setItems(GraphicFrameReader.read(this.reader));
                    break;
                case 2:
                    theme.setExtensions(this.readBackgroundStyles());
                    break;
                // Custom color lists and extra color schemes are skipped whole.
                case 3:
                case 4:
                    this.reader.getReader().skip();
                    break;
                default:
                    ShapeTagHandler.skipUnexpected(this.reader.getReader());
                    break;
            }
        }

    }

    private void readLineStyles(PageStyleSet pw) {
        while (this.reader.getReader().readNextChild("lnStyleLst")) {
            ChartProperties line = LineStyleParser.parseLine(this.reader);
            if (line != null) {
                pw.addMarker(line);
            }
        }

    }

    private void readFillStyles(PageStyleSet pw) {
        while (this.reader.getReader().readNextChild("fillStyleLst")) {
            LayoutBox3 fill = FillParser.parseFillEntry(this.reader);
            if (fill != null) {
                pw.addLineStyle(fill);
            }
        }

    }

    /**
     * Reads a font element's typeface and script attributes. An entry is stored only when script
     * is non-empty, keyed by the script through pair.getFirst().
     */
    private void readFontScriptEntry(PropertyStore store) {
        String name = null;
        String script = null;

        while (this.reader.getReader().moveToNextAttribute()) {
            switch (ELEMENT_NAMES.indexOf(this.reader.getReader().getLocalName())) {
                case 44:
                    name = this.reader.getReader().getValue();
                    break;
                case 45:
                    script = this.reader.getReader().getValue();
                    break;
                default:
                    ShapeTagHandler.unexpectedTag(this.reader.getReader());
                    break;
            }
        }

        if (StringUtils3.isNotEmpty(script)) {
            NamePair2 pair = new NamePair2(script, name);
            store.getEntries().put(pair.getFirst(), pair);
        }

    }

    /**
     * Resolves an internal relationship of the current source part to a part name and records the
     * existing part under the relationship id. External relationships are ignored, and so is
     * everything when the reader is not a SourceNode. A target that does not exist posts a layout
     * event naming it instead of failing.
     */
    private static void linkThemePart(Relationship rel, AbstractBodyBuilder builder, Theme theme) {
        SourceNode source = Casts.tryCast(builder.getReader(), SourceNode.class);
        if (!rel.isExternal() && source != null) {
            String partName = source.getSource().resolveRelationshipTarget(rel);
            OpcPart part = builder.getExistingResource(partName);
            if (part != null) {
                theme.getExtraParts().put(rel.getId(), part);
            } else {
                builder.postLayoutEvent(1, 9, StringUtils2.format("Theme part '{0}' is missing.", partName));
            }
        }

    }
}
