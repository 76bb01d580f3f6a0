package app.layout2;

import app.core.Casts;
import app.core.Color2;
import app.layout2.NumberFormatHelper;
import app.core.StringHashMap;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;
import java.util.Iterator;

final class HtmlTagStyler extends StackedHandler
{
    /**
     * Switches in this class depend on these positions: 0 p, 1 span, 2 to 7 h1 to h6, 8 a, 9 em,
     * 10 strong. Inserting or reordering names changes every mapping.
     */
    private static final StringIndexMap2 INLINE_TAGS = new StringIndexMap2("p", "span",
                                                                            "h1", "h2", "h3", "h4", "h5", "h6", "a", "em", "strong");
    private DocumentProperties runProps;
    private RunSource paraProps;
    private RunSource listProps;
    private StringHashMap classNames;
    private StringHashMap idNames;

    /**
     * Maps the inline tags {@code a}, {@code em} and {@code strong} to their built-in style ids.
     *
     * @param tag tag name to inspect
     * @return the style id, or 12287 if the tag has none
     */
    private static int spanStyleCode(String tag) {
        // Only positions 8 to 10 have a built-in style. 12287 marks "none", and callers compare
        // against that exact value.
        switch (INLINE_TAGS.indexOf(tag)) {
        case 8:
            return 85;
        case 9:
            return 88;
        case 10:
            return 87;
        }

        return 12287;
    }

    /**
     * Maps the heading tags {@code h1} to {@code h6} to their heading level.
     *
     * @param tag tag name to inspect
     * @return the heading level, or 12287 if the tag is no heading
     */
    private static int headingLevel(String tag) {
        // Position minus one gives the level, so "h3" at position 4 gives level 3.
        switch (INLINE_TAGS.indexOf(tag)) {
        case 2:
            return 1;
        case 3:
            return 2;
        case 4:
            return 3;
        case 5:
            return 4;
        case 6:
            return 5;
        case 7:
            return 6;
        }

        return 12287;
    }

    /**
     * Finds or creates the built-in style with the given id and applies the given style sheet to it.
     *
     * @param styleId built-in style id
     * @param sheet style sheet to apply
     * @return the style node
     */
    private ElementNode findOrCreateStyle(int styleId, ComputedStyle sheet) {
        // Looks up without creating first, so initStyle runs only for a new style. An existing
        // style keeps its formatting and only gets the sheet applied on top.
        ElementNode style = tokenSource.getStyleCollection().findStyleByIdentifier(styleId, false);
        if (style == null) {
            style = tokenSource.getStyleCollection().findStyleByIdentifier(styleId, true);
            initStyle(style);
        }

        applyContent(style, sheet);
        return style;
    }

    /**
     * Locates or allocates a named style record and applies the given style sheet to it.
     *
     * @param name style name
     * @param kind target style kind (1 paragraph, 2 character)
     * @param sheet style sheet to apply
     * @return the style node, or null for an unsupported kind
     */
    private ElementNode getNamedStyle(String name, int kind, ComputedStyle sheet) {
        StringUtils3.isNotEmpty(name);
        StringHashMap names;
        // Paragraph and character styles keep separate name caches, so one class name can map to a
        // different style name for each kind.
        switch (kind) {
        case 1:
            names = classNames;
            break;

        case 2:
            names = idNames;
            break;

        default:
            return null;
        }

        // Names are matched after ASCII upper-casing, so "note" and "NOTE" share one style.
        String normalized = StringUtils2.toUpperAscii(name);
        String styleName = names.get(normalized);
        if (styleName == null) {
            ElementNode existing = tokenSource.getStyleCollection().findStyleInternal(normalized, false);
            styleName = normalized;
            int suffix = 1;
            // a style of another kind already has this name: append a number until the name is free
            while (existing != null && existing.getKind() != kind) {
                styleName = normalized + NumberFormatHelper.intToString(suffix);
                suffix++;
                existing = tokenSource.getStyleCollection().findStyleInternal(styleName, false);
            }
        }

        // Reuses a style of the right kind if one exists under the chosen name. A new one is
        // created only when none exists.
        ElementNode style = tokenSource.getStyleCollection().findStyleInternal(styleName, false);
        if (style == null) {
            // Character styles start at default level 10, paragraph styles at 0.
            style = ElementNode.create(kind, tokenSource.getStyleCollection().nextStyleIdentifier(), 4094, styleName);
            style.setBaseStyleId(kind == 2 ? 10 : 0);
            tokenSource.getStyleCollection().addStyle(style);
            initStyle(style);
            // Caches the chosen name, so later calls skip the suffix search.
            names.add(normalized, styleName);
        }

        applyContent(style, sheet);
        return style;
    }

    /**
     * Applies the given style sheet to a style node, choosing paragraph and character formatting based on its kind.
     *
     * @param style style node to populate
     * @param sheet style sheet to transcribe
     */
    private void applyContent(ElementNode style, ComputedStyle sheet) {
        // Styles of other kinds are left untouched, and so is any style when the sheet is empty.
        if ((style.getKind() == 1) || (style.getKind() == 2)) {
            if (sheet.getCount() == 0) {
                return;
            }

            if (style.getKind() == 1) {
                DocumentProperties paragraphProps = new DocumentProperties();
                layout.applyInlineStyles(new ParagraphProperties3(paragraphProps, tokenSource.getStyleCollection()), sheet);
                style.setFormats(paragraphProps, null);
            }

            // Character formatting is built for both kinds and stored on the style, for a
            // paragraph style next to the paragraph formatting set above.
            RunSource characterProps = new RunSource();
            options.applyStyle(new CharacterProperties(characterProps, tokenSource), style.getKind(), sheet);
            if (style.getKind() == 2) {
                style.setFormats(null, characterProps);
            } else {
                style.setFormats(null, characterProps);
            }
        }

    }

    /**
     * Computes the character style to apply to the current span, preferring its class name when the tag has no
     * built-in style.
     *
     * @return the style node for the current span
     */
    private ElementNode styleForCurrentNode() {
        // Order: built-in tag style, then the first class name, then the style from peekCurrent,
        // then built-in id 65.
        int code = spanStyleCode(document.currentTag().getTag());
        ElementNode style;
        if (code == 12287) {
            String[] names = document.currentTag().getNames();
            if (names.length > 0) {
                // Only the first class name counts. Every class rule whose selector equals it is
                // applied to the style in turn.
                style = getNamedStyle(names[0], 2, ComputedStyle.DEFAULT);
                Iterator<PathSet> iterator = document.getRuleSets().iterator();

                while (iterator.hasNext()) {
                    PathSet pathSet = iterator.next();
                    PathFactory2[] entries = pathSet.getEntries();

                    for (PathFactory2 entry : entries) {
                        ExtensionFilter selector = Casts.cast(entry, ExtensionFilter.class);
                        // Compares against the class name as written, not the upper-cased style
                        // name.
                        if ((selector != null) && StringUtils2.equalsNullSafe(selector.getExtension(), names[0])) {
                            applyContent(style, pathSet.getTree());
                        }
                    }
                }

                return style;
            }

            style = peekCurrent();
            if (style != null) {
                return style;
            }

            code = 65;
        }

        style = findOrCreateStyle(code, ComputedStyle.DEFAULT);
        return style;
    }

    /**
     * Computes the paragraph style to apply to the current element, using heading levels or class-based styles when
     * available.
     *
     * @return the style node
     */
    private ElementNode styleForParagraph() {
        NamedNode node = document.currentTag();
        int level = headingLevel(node.getTag());
        // Heading tags win over everything else.
        if (level != 12287) {
            return findOrCreateStyle(level, ComputedStyle.DEFAULT);
        } else if ("p".equals(node.getTag()) && !node.isLeaf() && document.isCurrentBlock()) {
            String[] names = node.getNames();
            String className;
            if (names.length > 0) {
                className = StringUtils2.toUpperAscii(names[0]);
                return "MSONORMAL".equals(className) ? findOrCreateStyle(0, ComputedStyle.DEFAULT) :
                       getNamedStyle(className, 1, ComputedStyle.DEFAULT);
            } else {
                // A "p" with no class name gets built-in style 94.
                return findOrCreateStyle(94, ComputedStyle.DEFAULT);
            }
        } else {
            return findOrCreateStyle(0, ComputedStyle.DEFAULT);
        }
    }

    /**
     * Applies the collected base formatting (paragraph styles get the "p" formatting, character styles the "span"
     * formatting) to a style node that is not flagged.
     */
    private void applyDefaults(ElementNode style) {
        // Flagged styles keep the formatting from initStyleProps and get no collected defaults.
        if (!style.isHeading()) {
            DocumentProperties paragraphProps;
            RunSource characterProps;
            switch (style.getKind()) {
            case 1:
                paragraphProps = runProps;
                characterProps = paraProps;
                break;

            case 2:
                paragraphProps = null;
                characterProps = listProps;
                break;

            default:
                return;
            }

            style.setFormats(paragraphProps, characterProps);
        }
    }

    /**
     * Writes the default paragraph and character formatting of a paragraph style, sizing the font by its level.
     */
    private static void initStyleProps(ElementNode style) {
        if (style.getKind() == 1) {
            DocumentProperties paragraphProps = new DocumentProperties();
            paragraphProps.setCellMargin(0);
            paragraphProps.setSpacingLast(100);
            paragraphProps.setItalicFlag(true);
            paragraphProps.setSpacingFirst(100);
            paragraphProps.setItalic(true);
            paragraphProps.setPictureHeight(240);
            paragraphProps.setPictureWidth(2);
            paragraphProps.setBoldFlag(false);
            paragraphProps.clearBoldFlag();
            byte size;
            // Levels 1 to 6 give 48, 36, 27, 24, 20 and 15. Any other level gives 24 through the
            // shared default.
            switch (style.getHeadingLevel()) {
            case 1:
                size = 48;
                break;

            case 2:
                size = 36;
                break;

            case 3:
                size = 27;
                break;

            case 4:
            default:
                size = 24;
                break;

            case 5:
                size = 20;
                break;

            case 6:
                size = 15;
            }

            RunSource characterProps = new RunSource();
            characterProps.setAsciiFontName("Times New Roman");
            characterProps.setHAnsiFontName("Times New Roman");
            characterProps.setCsFontName("Times New Roman");
            characterProps.setFontAscii(FontRef.ofThemeIndex(131075));
            characterProps.setIndentLeft(size);
            characterProps.setSpacingLine(size);
            characterProps.setColorAt160(Color2.TRANSPARENT);
            // Only level 1 gets the heading flag.
            if (style.getHeadingLevel() == 1) {
                characterProps.setDefaultAt220();
            }

            // Flagged styles get these extra boolean properties on top of the defaults.
            if (style.isHeading()) {
                characterProps.setValue2(60, BoolExpr.TRUE);
                characterProps.setShadow(BoolExpr.TRUE);
                characterProps.setValue2(70, BoolExpr.FALSE);
                characterProps.setValue2(260, BoolExpr.FALSE);
            }

            style.setFormats(paragraphProps, characterProps);
        }
    }

    /**
     * Built-in defaults are written first and the collected "p"/"span" formatting last, so the
     * collected formatting is set after them.
     */
    private void initStyle(ElementNode style) {
        initStyleProps(style);
        applyDefaults(style);
    }

    @Override
    final ElementNode createNode() {
        // This handler builds no nodes. It only supplies styles through lookAhead.
        return null;
    }

    @Override
    final void finish() {
        // The first pass collects the "p" and "span" rules into the default fields. It must run
        // before the second pass, because creating a style calls applyDefaults, which reads those
        // fields.
        Iterator<PathSet> iterator = document.getRuleSets().iterator();

        while (iterator.hasNext()) {
            PathSet pathSet = iterator.next();
            PathFactory2[] entries = pathSet.getEntries();

            for (PathFactory2 entry : entries) {
                KeyNameRecord tagSelector = Casts.cast(entry, KeyNameRecord.class);
                if (tagSelector != null) {
                    // A "p" rule feeds the paragraph defaults here and the character defaults
                    // below through position 0.
                    if ("p".equals(tagSelector.getRawName())) {
                        layout.applyInlineStyles(new ParagraphProperties3(runProps, tokenSource.getStyleCollection()),
                                                 pathSet.getTree());
                    }

                    int tagIndex = INLINE_TAGS.indexOf(tagSelector.getRawName());
                    RunSource characterProps;
                    int kind;
                    switch (tagIndex) {
                    case 0:
                        characterProps = paraProps;
                        kind = 1;
                        break;

                    case 1:
                        characterProps = listProps;
                        kind = 2;
                        break;

                    // Tags other than "p" and "span" contribute no defaults.
                    default:
                        continue;
                    }

                    options.applyStyle(new CharacterProperties(characterProps, tokenSource), kind, pathSet.getTree());
                }
            }
        }

        // Second pass: heading rules fill built-in heading styles, bare class rules fill paragraph
        // styles, and "tag.class" rules fill a character style for "span" or a paragraph style for
        // any other tag.
        for (PathSet pathSet : document.getRuleSets()) {
            for (PathFactory2 entry : pathSet.getEntries()) {
                KeyNameRecord tagSelector = Casts.cast(entry, KeyNameRecord.class);
                if (tagSelector != null) {
                    int level = headingLevel(tagSelector.getRawName());
                    if (level != 12287) {
                        findOrCreateStyle(level, pathSet.getTree());
                    }
                } else {
                    ExtensionFilter classSelector = Casts.cast(entry, ExtensionFilter.class);
                    if (classSelector != null) {
                        getNamedStyle(classSelector.getExtension(), 1, pathSet.getTree());
                    } else {
                        CompositeName composite = Casts.cast(entry, CompositeName.class);
                        if (composite != null) {
                            KeyNameRecord tagPart = Casts.cast(composite.getFirst(), KeyNameRecord.class);
                            ExtensionFilter classPart = Casts.cast(composite.getSecond(), ExtensionFilter.class);
                            if ((tagPart != null) && (classPart != null)) {
                                int kind = "span".equals(tagPart.getRawName()) ? 2 : 1;
                                getNamedStyle(classPart.getExtension(), kind, pathSet.getTree());
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Returns the style node to apply to the current element.
     *
     * @param kind style kind (1 paragraph, 2 character)
     * @return the style node, or null for an unsupported kind
     */
    @Override
    final ElementNode lookAhead(int kind) {
        // Kind 1 asks for a paragraph style and kind 2 for a character style. Any other kind gets
        // null.
        switch (kind) {
        case 1:
            return styleForParagraph();

        case 2:
            return styleForCurrentNode();

        default:
            return null;
        }
    }

    HtmlTagStyler(Document document, HtmlFlowBuilder flowBuilder, CssStyleApplier cssApplier, StyleApplier styleApplier) {
        super(document, flowBuilder, cssApplier, styleApplier);
        runProps = new DocumentProperties();
        paraProps = new RunSource();
        listProps = new RunSource();
        classNames = new StringHashMap();
        idNames = new StringHashMap();
    }
}
