/*
 * Builds CSS for list output. createListStyle gives the list container zero margin and a left
 * padding of zero, placed by writing mode and bidi. It then adds either a list-style-image or a
 * list-style-type. applyDefaultStyle styles the label from the list label's character properties
 * and clears the reset names on that copy before merging it. When foldStyles is set it also
 * records extra -aw- properties.
 */
package app.layout2;

import app.core.StringUtils3;

final class ListStyleUtil2 {
    /**
     * Each name is passed to setSelector on the label's own sheet before it is merged into dest,
     * so these properties are handled on the copy and not on dest.
     */
    private static String[] resetPropertyNames = new String[]{
            "display",
            "border-top-style",
            "border-right-style",
            "border-bottom-style",
            "border-left-style",
            "border-top-width",
            "border-right-width",
            "border-bottom-width",
            "border-left-width",
            "border-top-color",
            "border-right-color",
            "border-bottom-color",
            "border-left-color",
            "background-color"};

    static CssStyleSheet2 createListStyle(HtmlSaveOptions options, StyledBox item, String name) {
        ListLabelAttributes info = item.getListLabel();
        CssStyleSheet2 result = new CssStyleSheet2();

        result.setMargin(0, 0, 0, 0);

        PaddingProperty2 padding = new PaddingProperty2();

        padding.setLeft(0);
        int writingMode = CssConverter.getWritingModeOf(item);
        padding.withPadding(writingMode, item.getMetrics().isBidi()).applyTo(result);

        // A non-empty image name wins. The numbering type is added only when the options have
        // header content or numbered list styles; otherwise the sheet carries no list-style
        // property.
        if (StringUtils3.isNotEmpty(name))
            result.addKeywordProperty("list-style-image", name);
        else if (options.hasHeaderContent() || options.isListStyleNumbered()) {
            NumberingType format = NumberingType.resolveType(info.getListParagraph());
            result.addTextProperty("list-style-type", format.getName());
        }

        return result;
    }

    static void applyDefaultStyle(CssStyleSheet2 dest,
                                  StyledBox item,
                                  FontMapper resolver,
                                  ColorResolver c,
                                  ParagraphLayout p,
                                  boolean textSpan,
                                  boolean foldStyles) {
        // For a text span the label styling is skipped entirely, and only the trailing-space
        // property below can be added.
        if (!textSpan) {
            ListLabelAttributes info = item.getListLabel();
            CssStyleSheet2 source = new CssStyleSheet2();

            DefaultRunStyle.applyStyle(source,
                    new CharacterProperties(info.buildProperties(true, 1), item.getDocument()),
                    3,
                    0,
                    resolver,
                    c,
                    foldStyles);

            // Runs after applyStyle has filled the sheet, so the reset names act on the properties
            // just derived from the label.
            for (String rule : resetPropertyNames) {
                source.setSelector(rule);
            }

            dest.mergeFrom(source);
            dest.setSelector("display");

            ParagraphFormat format = info.getListParagraph();

            // For symbol kinds the family is set to serif. With foldStyles the label's ascii font,
            // a bold or normal weight taken from isBoldCs, and the format name are kept as -aw-
            // properties.
            if (isSymbolFormat(format)) {
                dest.setFontFamily("serif");

                if (foldStyles) {
                    dest.addNamedProperty("-aw-font-family", item.getListLabel().getAttributeHelper().getAsciiFont());
                    dest.addTextProperty("-aw-font-weight",
                            item.getListLabel().getAttributeHelper().isBoldCs() ? "bold" : "normal");

                    dest.addNamedProperty("-aw-number-format", format.getName());
                }
            }
        }

        // Applies whether or not textSpan is set, and only when the paragraph's trailing space is
        // positive.
        if (foldStyles && p.getTrailingSpace() > 0) {
            dest.setNumeric("-aw-list-padding-sml", p.getTrailingSpace(), 4);
        }
    }

    /**
     * True only for kinds 255 and 23.
     */
    static boolean isSymbolFormat(ParagraphFormat format) {
        return format.getKind() == 255 || format.getKind() == 23;
    }
}
