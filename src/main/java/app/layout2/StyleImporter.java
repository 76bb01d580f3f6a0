/*
 * Imports the children of an ODF styles element into the import context, then turns the collected
 * rules into document styles. importStyles reads each child and sends style-definition elements
 * through importStyleElement. Other children go through a name switch to per-element readers,
 * which add rules to the context's style container or set note, line-numbering and page-layout
 * settings. After the loop, applyParagraphStyles converts paragraph- and text-family rules into
 * registered styles. resolveStyleLinks then sets base styles and list kinds from parent names,
 * which relies on those styles already being registered. One name table serves both element and
 * attribute names, so every switch depends on its order.
 */
package app.layout2;

final class StyleImporter{
    
    /**
     * Positions here are the case labels for every switch in this class, for element and attribute
     * names alike: "default-style" is 0, "notes-configuration" 1, "style" 27, "list-style" 36 and
     * "num-suffix" 58. Inserting or moving a name shifts all later cases.
     */
    private static final app.core.StringIndexMap2 styleAttributeNames = new app.core.StringIndexMap2("default-style", "notes-configuration", "marker", "stroke-dash", "gradient", "linenumbering-configuration", "outline-style", "default-page-layout", "bibliography-configuration", "linearGradient", "radialGradient", "hatch", "fill-image", "opacity", "presentation-page-layout", "table-template", "page-layout-properties", "number-lines", "increment", "offset", "restart-on-page", "style-name", "number-position", "count-empty-lines", "count-in-text-boxes", "num-format", "num-letter-sync", "style", "cx", "cy", "angle", "border", "start-color", "end-color", "start-intensity", "end-intensity", "list-style", "date-style", "time-style", "number-style", "text-style", "currency-style", "percentage-style", "boolean-style", "dots1", "dots1-length", "dots2", "dots2-length", "distance", "note-class", "citation-style-name", "citation-body-style-name", "start-value", "footnotes-position", "start-numbering-at", "default-style-name", "master-page-name", "num-prefix", "num-suffix");
    
    static void importStyles(final OdtImportContext context) {
        final app.core.TokenReader odtTokenReader = context.getCurrentElement();
        while (odtTokenReader.readChildOf("styles")) {
            // style, list-style and the number-format elements are consumed by importStyleElement;
            // the name switch below is tried only when it returns false.
            if (importStyleElement(context, false)) {
                continue;
            }
            switch (StyleImporter.styleAttributeNames.indexOf(odtTokenReader.getName())) {
                // bibliography-configuration through table-template (8 to 15) are reported as
                // unsupported rather than imported.
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15: {
                    context.reportUnsupportedNode(256, true, "office:styles");
                    continue;
                }
                case 7: {
                    importPageLayout(context);
                    continue;
                }
                // outline-style builds a list style that becomes the style container's root.
                case 6: {
                    context.getStyleContainer().setRoot(ListLevelStyleReader.createListStyle(context, "outline-style", false));
                    continue;
                }
                case 1: {
                    importNoteClass(context);
                    continue;
                }
                case 3: {
                    importStrokeDash(context);
                    continue;
                }
                case 4: {
                    importGradient(context);
                    continue;
                }
                case 2: {
                    importPathElement(context);
                    continue;
                }
                case 5: {
                    importLineNumberingConfig(context);
                    continue;
                }
                // default-style goes through the same reader as style elements, with automatic set
                // to false.
                case 0: {
                    StyleImporter2.importStyle(context, false);
                    continue;
                }
                // Any other child is skipped whole.
                default: {
                    odtTokenReader.skip();
                    continue;
                }
            }
        }
        // All rules must be collected before this point, because the following passes walk the
        // container's full user-rule list.
        context.applyColumnWidths(true, false);
        applyParagraphStyles(context);
    }
    
    /**
     * Reads the notes-configuration attributes into the document's layout helper for endnotes, or
     * into its font helper otherwise. Index 255 and size 0 are set first, so they remain when
     * num-format or start-value is absent.
     */
    private static void importNotesConfiguration(final OdtImportContext context, final String noteClass) {
        final app.core.TokenReader odtTokenReader = context.getCurrentElement();
        final boolean isEndnote = "endnote".equals(noteClass);
        final Document wordDocument = context.getDocument();
        final Locatable fontHelper = isEndnote ? wordDocument.getLayoutHelper() : wordDocument.getFontHelper();
        fontHelper.setIndex(255);
        fontHelper.setSize(0);
        odtTokenReader.moveToElement();
        while (odtTokenReader.hasNext()) {
            final String value = odtTokenReader.getValue();
            final int index = StyleImporter.styleAttributeNames.indexOf(odtTokenReader.getName());
            if (index == 25) {
                fontHelper.setIndex(NumberingFormats.findIndex(value));
            }
            else {
                switch (index) {
                    // num-letter-sync, default-style-name, master-page-name, num-prefix and
                    // num-suffix are reported as unsupported and not stored.
                    case 26:
                    case 55:
                    case 56:
                    case 57:
                    case 58: {
                        context.reportUnsupportedNode(256, false, "text:notes-configuration");
                        continue;
                    }
                    // start-value is stored plus one: a start-value of 0 gives size 1, and 4 gives
                    // 5.
                    case 52: {
                        fontHelper.setSize(odtTokenReader.getIntValue() + 1);
                        continue;
                    }
                    case 53: {
                        fontHelper.setDepth(StyleValueMapper.fontFamilyCodeFromName(value));
                        continue;
                    }
                    // note-class was already read by importNoteClass to choose this method's
                    // target, so it is accepted without a report.
                    case 49: {
                        continue;
                    }
                    // citation-style-name and citation-body-style-name both register a note style;
                    // the last argument selects which pair of style ids applyNoteStyle uses.
                    case 50: {
                        applyNoteStyle(context, value, isEndnote, false);
                        continue;
                    }
                    case 51: {
                        applyNoteStyle(context, value, isEndnote, true);
                        continue;
                    }
                    case 54: {
                        // A value of "chapter" is reported, but it is still passed on to
                        // pageRelativeFromName.
                        if ("chapter".equals(value)) {
                            context.reportUnsupported(256, "Import of 'chapter' value for 'text:notes-configuration' -> 'start-numbering-at' attribute is not supported for this format by Quillmark");
                        }
                        fontHelper.setOffset(StyleValueMapper.pageRelativeFromName(value));
                        continue;
                    }
                    default: {
                        context.reportUnexpectedAttribute("notes-configuration", odtTokenReader.getName());
                        continue;
                    }
                }
            }
        }
    }

    /**
     * Copies line-numbering attributes into the BooleanLabels that importLineNumberingConfig sets
     * as the text context just before calling this. number-lines, increment, offset and
     * restart-on-page each go to their own setter. style-name through num-letter-sync (21 to 26)
     * are reported as unsupported, and any other attribute is reported as unexpected.
     */
    private static void importLineNumbering(OdtImportContext context, String elementName) {
        final app.core.TokenReader odtTokenReader = context.getCurrentElement();
        while (odtTokenReader.hasNext()) {
            final BooleanLabels booleanLabels = context.getTextContext();
            final String value = odtTokenReader.getValue();
            switch (StyleImporter.styleAttributeNames.indexOf(odtTokenReader.getName())) {
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26: {
                    context.reportUnsupportedNode(256, false, elementName);
                    continue;
                }
                case 17: {
                    booleanLabels.setTrueValue(value);
                    continue;
                }
                case 18: {
                    booleanLabels.setFirstText(value);
                    continue;
                }
                case 19: {
                    booleanLabels.setSecondText(value);
                    continue;
                }
                case 20: {
                    booleanLabels.setFalseValue(value);
                    continue;
                }
                default: {
                    context.reportUnexpectedAttribute("linenumbering-configuration", odtTokenReader.getName());
                    continue;
                }
            }
        }
    }
    
    /**
     * Walks the configuration element's children after its attributes have been read. A
     * linenumbering-separator child is reported as unsupported, and every other child is skipped.
     */
    private static void importLineNumberSeparator(final OdtImportContext context, final String elementName) {
        final app.core.TokenReader odtTokenReader = context.getCurrentElement();
        while (odtTokenReader.readChildOf(elementName)) {
            if ("linenumbering-separator".equals(odtTokenReader.getName())) {
                context.reportUnsupportedNode(256, true, elementName);
            }
            else {
                odtTokenReader.skip();
            }
        }
    }
    
    /**
     * Turns a paragraph-family rule into a type-1 style. The rule must be a ShapeState, since it
     * is cast without a check.
     */
    private static void applyParagraphProperties(final OdtImportContext context, final NamedRule namedRule) {
        final StyleCollection styleCollection = context.getDocument().getStyleCollection();
        final ShapeState shapeState = (ShapeState)namedRule;
        final PropertySet4 insetState = shapeState.getContentStyle();
        final PropertySet4 extentState = shapeState.getParagraphProps();
        // An unnamed rule acts as the default: its content and paragraph property sets are copied
        // into the collection-wide run and paragraph properties, and no style is created or
        // registered.
        if (!app.core.StringUtils3.isNotEmpty(namedRule.getName())) {
            if (insetState != null) {
                insetState.copyAllInto(styleCollection.getRunProps());
            }
            if (extentState != null) {
                extentState.copyAllInto(styleCollection.getParagraphProps());
            }
            return;
        }
        final ElementNode style = createStyle(1, namedRule.getName(), context.getDocument());
        // A style whose identifier is 0 after createStyle is flagged as default.
        if (style.getStyleIdentifier() == 0) {
            style.setDefaultFlag(true);
        }
        if (insetState != null) {
            insetState.copyAllInto(style.getProps());
        }
        if (extentState != null) {
            extentState.copyAllInto(style.getParagraphProps());
        }
        // An angle of -1 means none. Any other value is stored as paragraph property 1280, and the
        // style is also added to the container's rule list in addition to the registration below.
        if (shapeState.getAngle() != -1) {
            style.getParagraphProps().setValue2(1280, shapeState.getAngle());
            app.core.Lists.addAndGetIndex(context.getStyleContainer().getRuleList(), style);
        }
        styleCollection.registerStyle(style, null);
    }
    
    /**
     * Handles style-definition elements and returns true when the element was consumed. list-style
     * goes to createListStyle, text-style to buildNumberFormat, number-style to buildDateFormat,
     * date-style and time-style to buildStyleFormat, and style to importStyle. Currency,
     * percentage and boolean styles are reported as unsupported. The automatic flag is passed on
     * to the readers and picks the container name used in reports.
     */
    static boolean importStyleElement(final OdtImportContext context, final boolean automatic) {
        final app.core.TokenReader odtTokenReader = context.getCurrentElement();
        switch (StyleImporter.styleAttributeNames.indexOf(odtTokenReader.getName())) {
            case 36: {
                ListLevelStyleReader.createListStyle(context, "list-style", automatic);
                return true;
            }
            case 40: {
                PatternConverter.buildNumberFormat(context, automatic);
                return true;
            }
            case 39: {
                PatternConverter.buildDateFormat(context, automatic);
                return true;
            }
            case 37:
            case 38: {
                PatternConverter.buildStyleFormat(context, automatic);
                return true;
            }
            case 41:
            case 42:
            case 43: {
                context.reportUnsupportedNode(256, true, automatic ? "office:automatic-styles" : "office:styles");
                return true;
            }
            case 27: {
                StyleImporter2.importStyle(context, automatic);
                return true;
            }
            default: {
                return false;
            }
        }
    }
    
    /**
     * Returns true as soon as any ExtendedStyleState among the user rules lists this rule's name;
     * the scan is linear in the number of user rules.
     */
    private static boolean hasListReference(final OdtImportContext context, final NamedRule namedRule) {
        for (int i = 0; i < context.getStyleContainer().getUserCount(); ++i) {
            final RuleEntry rule = context.getStyleContainer().getUserRule(i);
            if (rule instanceof ExtendedStyleState && app.core.Casts.<ExtendedStyleState>cast(rule, ExtendedStyleState.class).getNames().contains(namedRule.getName())) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Turns a text-family rule into a type-2 style, and does nothing when a list state names the
     * rule. The rule must be a ListLevelRule, since it is cast without a check.
     */
    private static void applyTextStyle(final OdtImportContext context, final NamedRule namedRule) {
        if (hasListReference(context, namedRule)) {
            return;
        }
        final ListLevelRule levelStyle = (ListLevelRule)namedRule;
        final PropertySet4 contentStyle = levelStyle.getContentStyle();
        final StyleCollection styleCollection = context.getDocument().getStyleCollection();
        // For an unnamed rule, the content style goes to the collection's run properties and its
        // defaults to the paragraph properties. A named rule copies only its content style, and
        // its defaults are not used.
        if (!app.core.StringUtils3.isNotEmpty(namedRule.getName())) {
            if (contentStyle != null) {
                contentStyle.copyAllInto(styleCollection.getRunProps());
            }
            final PropertySet4 defaults = levelStyle.getDefaults();
            if (defaults != null) {
                defaults.copyAllInto(styleCollection.getParagraphProps());
            }
            return;
        }
        final ElementNode style = createStyle(2, namedRule.getName(), context.getDocument());
        if (contentStyle != null) {
            contentStyle.copyAllInto(style.getProps());
        }
        styleCollection.registerStyle(style, null);
    }
    
    /**
     * Builds an empty style of the given type, applies the settings that styleNameFromKey maps
     * from the name, and then sets the name itself; the style is not registered here.
     */
    private static ElementNode createStyle(final int type, final String name, final Document document) {
        final ElementNode record = ElementNode.createOfType(type);
        StyleAttributeSetter.applyStyle(StyleValueMapper.styleNameFromKey(name), document.getStyleCollection(), false, false, false, record);
        record.setName(name, false);
        return record;
    }
    
    /**
     * Registers a style for a footnote or endnote citation, based on the automatic style named in
     * the attribute. The style id is 38 for footnotes and 42 for endnotes, or 29 and 43 when
     * isCitationBody is set; for example, an endnote body gives 43.
     */
    private static void applyNoteStyle(final OdtImportContext context, final String styleName, final boolean isEndnote, final boolean isCitationBody) {
        if (!app.core.StringUtils3.isNotEmpty(styleName)) {
            return;
        }
        int styleId = isEndnote ? 42 : 38;
        if (isCitationBody) {
            styleId = (isEndnote ? 43 : 29);
        }
        // The name is normalized before the lookup, and the found rule is cast to ListLevelRule.
        // If no rule matches, nothing is registered; otherwise the found rule's name, not the
        // attribute value, becomes the style name.
        final ListLevelRule levelStyle = (ListLevelRule)context.getStyleContainer().lookupScoped(OdfStyleUtil.normalizeName(styleName), null, false, false);
        if (levelStyle != null) {
            final ElementNode record = ElementNode.create(2, context.getDocument().getStyleCollection().nextStyleIdentifier(), styleId, levelStyle.getName());
            if (levelStyle.getContentStyle() != null) {
                levelStyle.getContentStyle().copyAllInto(record.getProps());
            }
            context.getDocument().getStyleCollection().registerStyle(record, null);
        }
    }
    
    /**
     * True only when the parent exists, has the same style type, and the rule's name differs from
     * its parent name, so a rule that names itself as parent never becomes its own base.
     */
    private static boolean isStyleMatch(final ElementNode parentStyle, final ElementNode style, final NamedRule namedRule) {
        return parentStyle != null && parentStyle.getStyleType() == style.getStyleType() && !app.core.StringUtils2.equalsNullSafe(namedRule.getName(), namedRule.getParentName());
    }
    
    /**
     * A text-family rule qualifies when it is unnamed or when no style with its name exists yet. A
     * name that is already registered, for example by a paragraph rule converted earlier in the
     * same loop, is not imported again.
     */
    private static boolean isTextStyle(final OdtImportContext context, final NamedRule namedRule) {
        return "text".equals(namedRule.getFamily()) && (!app.core.StringUtils3.isNotEmpty(namedRule.getName()) || context.getDocument().getStyleCollection().findStyleInternal(namedRule.getName(), false) == null);
    }
    
    /**
     * Runs after all styles are registered, so parent lookups by name can find styles regardless
     * of the order in which rules were read.
     */
    private static void resolveStyleLinks(final OdtImportContext context) {
        final StyleCollection styleCollection = context.getDocument().getStyleCollection();
        final RuleIndex styleContainer = context.getStyleContainer();
        for (int i = 0; i < styleCollection.getCount(); ++i) {
            final ElementNode style = styleCollection.getByIndex(i);
            // Styles with identifier 0 or 65 are passed over; for the rest, the rule with the same
            // name supplies the parent name.
            if (!isUnnamedType(style.getStyleIdentifier())) {
                final RuleEntry rule = styleContainer.lookupScoped(style.getName(), null, false, false);
                if (rule instanceof NamedRule) {
                    final NamedRule namedRule = app.core.Casts.<NamedRule>cast(rule, NamedRule.class);
                    final String parentName = namedRule.getParentName();
                    if (parentName != null) {
                        if (isStyleMatch(styleCollection.findStyleInternal(parentName, false), style, namedRule)) {
                            style.setBaseStyleId(styleCollection.findStyleInternal(parentName, false).getStyleId());
                        }
                    }
                }
            }
        }
        // In this second pass, each list state takes its kind from the style id of the parent of
        // the text rule named first in its names.
        for (int j = 0; j < styleContainer.getUserCount(); ++j) {
            final ExtendedStyleState extendedStyleState = app.core.Casts.<ExtendedStyleState>cast(styleContainer.getUserRule(j), ExtendedStyleState.class);
            if (extendedStyleState != null) {
                // The first listed name decides the parent, so getNames() must not be empty. The
                // list getCurrent() names must exist, because its definition is dereferenced
                // directly.
                final NamedRule textRule = (NamedRule)styleContainer.lookupScoped((String)extendedStyleState.getNames().get(0), "text", false, false);
                if (textRule != null && textRule.getParentName() != null) {
                    final ElementNode parentStyle = styleCollection.findStyleInternal(textRule.getParentName(), false);
                    if (parentStyle != null) {
                        final StyleNode3 extent = extendedStyleState.getCurrent().resolveState();
                        // A parent with identifier 107 leaves the state's kind unchanged.
                        if (parentStyle.getStyleIdentifier() == 107) {
                            continue;
                        }
                        extent.setKind(parentStyle.getStyleId());
                    }
                }
            }
        }
    }
    
    /**
     * Paragraph and text rules are converted before resolveStyleLinks, which needs the styles they
     * register in order to set base styles.
     */
    private static void applyParagraphStyles(final OdtImportContext context) {
        for (int i = 0; i < context.getStyleContainer().getUserCount(); ++i) {
            final RuleEntry rule = context.getStyleContainer().getUserRule(i);
            if (rule instanceof NamedRule) {
                final NamedRule namedRule = app.core.Casts.<NamedRule>cast(rule, NamedRule.class);
                if ("paragraph".equals(namedRule.getFamily())) {
                    applyParagraphProperties(context, namedRule);
                }
                if (isTextStyle(context, namedRule)) {
                    applyTextStyle(context, namedRule);
                }
            }
        }
        resolveStyleLinks(context);
    }
    
    /**
     * Reads the children of notes-configuration after its attributes; continuation-notice children
     * are reported as unsupported and all others are skipped.
     */
    private static void importNoteContinuation(final OdtImportContext context) {
        final app.core.TokenReader odtTokenReader = context.getCurrentElement();
        while (odtTokenReader.readChildOf("notes-configuration")) {
            if ("note-continuation-notice-forward".equals(odtTokenReader.getName()) || "note-continuation-notice-backward".equals(odtTokenReader.getName())) {
                context.reportUnsupportedNode(256, true, "text:notes-configuration");
            }
            else {
                odtTokenReader.skip();
            }
        }
    }
    
    /**
     * The note class decides between endnote and footnote settings. When note-class is empty or
     * absent, it falls to the "" default and the element is left unread.
     */
    private static void importNoteClass(final OdtImportContext context) {
        final String noteClass = context.getCurrentElement().getStringOr("note-class", "");
        if ("".equals(noteClass)) {
            return;
        }
        importNotesConfiguration(context, noteClass);
        importNoteContinuation(context);
    }
    
    /**
     * Builds an ArrowMarker from a marker element. Each attribute is first offered to
     * parseStyleName; of the rest, only viewBox and d are stored, and others are ignored without a
     * report.
     */
    private static void importPathElement(final OdtImportContext context) {
        final ValueReader odtAttributeReader = context.getCurrentElement();
        final ArrowMarker arrowMarker = new ArrowMarker();
        while (odtAttributeReader.moveToNextAttribute()) {
            if (!OdtImportContext.parseStyleName(odtAttributeReader, arrowMarker)) {
                if ("viewBox".equals(odtAttributeReader.getName())) {
                    arrowMarker.setLabel(odtAttributeReader.getValue());
                }
                else {
                    if (!"d".equals(odtAttributeReader.getName())) {
                        continue;
                    }
                    arrowMarker.setValue(odtAttributeReader.getValue());
                }
            }
        }
        context.getStyleContainer().addRule(arrowMarker, false, false);
    }
    
    /**
     * Builds a TextSlots rule from a stroke-dash element. After style-name parsing, style fills
     * slot one, and dots1, dots1-length, dots2, dots2-length and distance fill slots two to six in
     * that order. Any other attribute is reported as unexpected.
     */
    private static void importStrokeDash(final OdtImportContext context) {
        final ValueReader odtAttributeReader = context.getCurrentElement();
        final TextSlots textSlots = new TextSlots();
        while (odtAttributeReader.moveToNextAttribute()) {
            if (!OdtImportContext.parseStyleName(odtAttributeReader, textSlots)) {
                final String value = odtAttributeReader.getValue();
                switch (StyleImporter.styleAttributeNames.indexOf(odtAttributeReader.getName())) {
                    case 27: {
                        textSlots.setSlotOne(value);
                        continue;
                    }
                    default: {
                        context.reportUnexpectedAttribute("stroke-dash", odtAttributeReader.getName());
                        continue;
                    }
                    case 44: {
                        textSlots.setSlotTwo(value);
                        continue;
                    }
                    case 45: {
                        textSlots.setSlotThree(value);
                        continue;
                    }
                    case 46: {
                        textSlots.setSlotFour(value);
                        continue;
                    }
                    case 47: {
                        textSlots.setSlotFive(value);
                        continue;
                    }
                    case 48: {
                        textSlots.setSlotSix(value);
                        continue;
                    }
                }
            }
        }
        context.getStyleContainer().addRule(textSlots, false, false);
    }
    
    /**
     * Builds a TextFormat2 rule from a gradient element by mapping style, cx, cy, angle,
     * start-color, end-color, start-intensity and end-intensity to its setters.
     */
    private static void importGradient(final OdtImportContext context) {
        final ValueReader odtAttributeReader = context.getCurrentElement();
        final TextFormat2 textFormat2 = new TextFormat2();
        while (odtAttributeReader.moveToNextAttribute()) {
            if (!OdtImportContext.parseStyleName(odtAttributeReader, textFormat2)) {
                final String value = odtAttributeReader.getValue();
                switch (StyleImporter.styleAttributeNames.indexOf(odtAttributeReader.getName())) {
                    case 27: {
                        textFormat2.setTitle(value);
                        continue;
                    }
                    case 28: {
                        textFormat2.setText(value);
                        continue;
                    }
                    case 32: {
                        textFormat2.setBackColor(value);
                        continue;
                    }
                    case 33: {
                        textFormat2.setForeColor(value);
                        continue;
                    }
                    case 34: {
                        textFormat2.setBorderStyle(value);
                        continue;
                    }
                    case 35: {
                        textFormat2.setBorderColor(value);
                        continue;
                    }
                    case 29: {
                        textFormat2.setFontFamily(value);
                        continue;
                    }
                    case 30: {
                        textFormat2.setFontSize(value);
                        continue;
                    }
                    // border is stored and is also reported as unsupported.
                    case 31: {
                        textFormat2.setLineWidth(value);
                        context.reportUnsupportedNode(256, false, "draw:gradient");
                        continue;
                    }
                    default: {
                        context.reportUnexpectedAttribute("gradient", odtAttributeReader.getName());
                        continue;
                    }
                }
            }
        }
        // The rule is added only after all attributes are read, so it is complete when stored.
        context.getStyleContainer().addRule(textFormat2, false, false);
    }
    
    /**
     * The fresh BooleanLabels must be set first, because importLineNumbering writes through
     * getTextContext; attributes are read before children.
     */
    private static void importLineNumberingConfig(final OdtImportContext context) {
        context.setTextContext(new BooleanLabels());
        importLineNumbering(context, "linenumbering-configuration");
        importLineNumberSeparator(context, "linenumbering-configuration");
    }
    
    /**
     * Reads a default-page-layout element. Each page-layout-properties child is read into one
     * shared ElementContext2, which is then set as the container's current context; other children
     * are skipped.
     */
    private static void importPageLayout(final OdtImportContext context) {
        final ElementContext2 current = new ElementContext2();
        final app.core.TokenReader odtTokenReader = context.getCurrentElement();
        while (odtTokenReader.readChildOf("default-page-layout")) {
            if (StyleImporter.styleAttributeNames.indexOf(odtTokenReader.getName()) != 16) {
                odtTokenReader.skip();
            }
            else {
                PageLayoutReader.readPageLayoutElement(context, current);
                context.getStyleContainer().setCurrent(current);
            }
        }
    }
    
    /**
     * Identifier values 0 and 65 mark the styles that resolveStyleLinks leaves without a base
     * style.
     */
    private static boolean isUnnamedType(final int kind) {
        return kind == 0 || kind == 65;
    }
}
