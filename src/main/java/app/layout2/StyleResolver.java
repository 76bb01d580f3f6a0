/*
 * Chooses, during import, the style for the current element from the document's style collection,
 * creating styles as needed. lookAhead is the entry point: it tries the -aw-style-name
 * declaration, then the class rule with the greatest sort key, then a class attribute on p, span
 * or table, and last the h1 to h6 level or the default id passed to the constructor. createStyle
 * turns a rule's computed properties into a new style, then drops it for a compatible existing one
 * when found. finish applies computed styles to fixed ids. Types 1, 2 and 3 are paragraph,
 * character and table; 12287 means no id.
 */
package app.layout2;

import app.core.ObjectUtils;
import app.core.StringIndexMap2;
import app.core.StringUtils2;

/**
 * Picks a ElementNode for the current node and creates registry styles on demand. Results are
 * cached per rule and style type.
 */
final class StyleResolver extends StackedHandler
{
    /**
     * Index 0 to 5 of a tag or rule name maps to style ids 1 to 6, so h3 gives id 3.
     */
    private static StringIndexMap2 headingLevels = new StringIndexMap2(new String[] {"h1", "h2", "h3", "h4", "h5", "h6"});
    private StyleCache styleCache = new StyleCache();
    private int paragraphStyleId;
    private int characterStyleId;
    /**
     * Set once nextStyleIdentifier throws; from then on newStyle returns null without asking
     * again.
     */
    private boolean outOfIds;
    /**
     * Cleared at the start of each lookAhead, set only by its class-attribute branch, and returned
     * by createNode.
     */
    private ElementNode currentStyle;

    StyleResolver(HtmlFlowBuilder ownerNode, Document ownerDocument, int paragraphStyleId, int characterStyleId, StyleApplier styleApplier, CssStyleApplier cssStyleApplier)
    {
        super(ownerDocument, ownerNode, cssStyleApplier, styleApplier);
        this.paragraphStyleId = paragraphStyleId;
        this.characterStyleId = characterStyleId;
    }

    private static boolean matchesLevel(int styleId, int level)
    {
        // Callers pass a style type as level: ids 85, 87 and 88 pass only for type 2, and any
        // other id only for type 1, so 85 with type 1 gives false.
        boolean matches;
        switch (styleId)
        {
            case 85:
            case 87:
            case 88:
                matches = level == 2;
                break;
            default:
                matches = level == 1;
        }

        return matches;
    }

    private ElementNode builtinStyleFor(PathFactory2 rule, int styleType)
    {
        // Only paragraph-type requests map rule names h1 to h6 to built-in ids; other names and
        // other types give null.
        if (styleType != 1)
        {
            return null;
        }
        else
        {
            int sd;
            switch (headingLevels.indexOf(rule.getName()))
            {
                case 0:
                    sd = 1;
                    break;
                case 1:
                    sd = 2;
                    break;
                case 2:
                    sd = 3;
                    break;
                case 3:
                    sd = 4;
                    break;
                case 4:
                    sd = 5;
                    break;
                case 5:
                    sd = 6;
                    break;
                default:
                    sd = 12287;
            }

            return sd != 12287 ? this.tokenSource.getStyleCollection().findStyleByIdentifier(sd, true) : null;
        }
    }

    private ElementNode createStyle(PathFactory2 rule, int styleType)
    {
        ElementNode sr = this.builtinStyleFor(rule, styleType);
        if (sr != null)
        {
            return sr;
        }
        else
        {
            String matchName = rule.getName();
            ElementNode existing = this.tokenSource.getStyleCollection().findStyleInternal(matchName, false);
            // A same-named style of another type is not reused; instead the name gets a type
            // suffix, so a class note already used as a character style becomes note Paragraph for
            // type 1.
            if (existing != null && existing.getStyleType() != styleType)
            {
                matchName = StringUtils2.format("{0} {1}", matchName, styleSuffix(styleType));
                existing = null;
            }

            ComputedStyle cs = this.document.findClassStyle(rule);
            // With no computed style for the rule, the type's default style is used, or null for
            // types without one.
            if (cs == null)
            {
                int fallbackId = this.defaultStyleId(styleType);
                return fallbackId != 12287 ? this.tokenSource.getStyleCollection().findStyleByIdentifier(fallbackId, true) : null;
            }
            else if (cs.getCount() == 0 && existing != null)
            {
                // An empty computed style reuses a same-type style of that name without creating a
                // new one.
                return existing;
            }
            else
            {
                ElementNode newStyle = this.newStyle(matchName, styleType);
                if (newStyle == null)
                {
                    return null;
                }
                else
                {
                    // The base is set before properties are applied, and it replaces the default
                    // base that newStyle gave.
                    newStyle.setBaseStyleId(this.computeBaseStyleId(newStyle, rule));
                    this.applyProperties(newStyle, cs);

                    // Look for an existing compatible style under the name or its numbered variants to reuse instead.
                    String candidateName = matchName;
                    int i = 0;
                    ElementNode sp;
                    // The first probe is the name itself, then name_0, name_1 and so on; the loop
                    // ends at the first name with no style, or at a compatible style that is
                    // neither the new one nor linked.
                    do
                    {
                        sp = this.tokenSource.getStyleCollection().findStyleInternal(candidateName, false);
                        candidateName = StringUtils2.format("{0}_{1}", matchName, i);
                        ++i;
                    }
                    while (sp != null && (ObjectUtils.isSameObject(sp, newStyle) || sp.isLinked() || !sp.matches(newStyle)));

                    if (sp != null)
                    {
                        // A compatible style already exists, so the new one is taken out of the
                        // collection and the existing one is returned.
                        this.tokenSource.getStyleCollection().removeStyle(newStyle);
                        return sp;
                    }
                    else
                    {
                        return newStyle;
                    }
                }
            }
        }
    }

    private ElementNode getOrCreateStyle(PathFactory2 rule, int styleType)
    {
        // createStyle runs only on a cache miss, and its result is stored before the isDefault
        // check below.
        ElementNode style = this.styleCache.get(rule, styleType);
        if (style == null)
        {
            style = this.createStyle(rule, styleType);
            this.styleCache.put(rule, styleType, style);
        }

        // A cached entry that StyleCache.isDefault accepts is reported to callers as no style.
        if (StyleCache.isDefault(style))
        {
            style = null;
        }

        if (style != null)
        {
            // Every style handed out is marked used.
            style.markUsed();
        }

        return style;
    }

    private ElementNode styleForElement(ViewState element, int styleType)
    {
        int ld;
        // Only paragraph requests use the heading tag: h2 gives id 2, while a div, or any
        // character request, falls to the constructor's default id for the type.
        if (styleType == 1)
        {
            switch (headingLevels.indexOf(element.getTagName()))
            {
                case 0:
                    ld = 1;
                    break;
                case 1:
                    ld = 2;
                    break;
                case 2:
                    ld = 3;
                    break;
                case 3:
                    ld = 4;
                    break;
                case 4:
                    ld = 5;
                    break;
                case 5:
                    ld = 6;
                    break;
                default:
                    ld = 12287;
            }
        }
        else
        {
            ld = 12287;
        }

        if (ld == 12287)
        {
            ld = this.defaultStyleId(styleType);
        }

        return ld != 12287 ? this.tokenSource.getStyleCollection().findStyleByIdentifier(ld, true) : null;
    }

    private int computeBaseStyleId(ElementNode style, PathFactory2 rule)
    {
        int id;
        // Table styles are always based on id 11.
        if (style.getStyleType() == 3)
        {
            id = 11;
        }
        else
        {
            ElementNode ps = null;
            CompositeName uc;
            // A composite rule made of a KeyNameRecord followed by an ExtensionFilter is based on
            // the style of its first part, which getOrCreateStyle may create on the way.
            if (rule instanceof CompositeName && (uc = (CompositeName)rule).getFirst() instanceof KeyNameRecord && uc.getSecond() instanceof ExtensionFilter)
            {
                ps = this.getOrCreateStyle(uc.getFirst(), style.getStyleType());
            }

            id = ps != null ? ps.getStyleId() : 12287;
        }

        // Without such a parent the base is the default id for the type, or 12287 for types other
        // than 1 and 2.
        if (id == 12287)
        {
            id = this.defaultStyleId(style.getStyleType());
        }

        return id;
    }

    private ElementNode styleFromAttribute(Declaration declaration, int styleType)
    {
        // CssConverter.getFontCode turns the declaration value into an id, which is kept only if
        // it suits the style type.
        int attrId = CssConverter.getFontCode(declaration.getValue());
        return matchesLevel(attrId, styleType) ? this.tokenSource.getStyleCollection().findStyleByIdentifier(attrId, true) : null;
    }

    private void applyProperties(ElementNode style, ComputedStyle computed)
    {
        // Table styles get no properties; paragraph styles get paragraph format and formatting,
        // and character styles get only formatting.
        if (style.getStyleType() == 1 || style.getStyleType() == 2)
        {
            ComputedStyle.initDefaults();
            if (style.getStyleType() == 1)
            {
                this.layout.applyInlineStyles(style.getParagraphFormat(), computed);
            }

            this.options.applyStyle(style.getFormatting(), style.getStyleType(), computed);
        }
    }

    private ElementNode newStyle(String name, int styleType)
    {
        if (this.outOfIds)
        {
            return null;
        }
        else
        {
            int id;
            try
            {
                id = this.tokenSource.getStyleCollection().nextStyleIdentifier();
            }
            catch (IllegalStateException e)
            {
                this.outOfIds = true;
                return null;
            }

            // The registry makes the name unique; the style is based on the default style of its
            // type (id 11 for a table style).
            ElementNode sr = ElementNode.create(styleType, id, 4094, this.tokenSource.getStyleCollection().uniqueStyleName(name));
            this.tokenSource.getStyleCollection().addStyle(sr);
            sr.setBaseStyleId(styleType != 3 ? this.defaultStyleId(styleType) : 11);
            return sr;
        }
    }

    private ElementNode findOrCreateNamedStyle(String name, int styleType)
    {
        ElementNode sr = this.tokenSource.getStyleCollection().findStyleInternal(name, false);
        // A same-named style of another type sends the search to the suffixed name, such as intro
        // Paragraph; if that one also has the wrong type, a new style is made under the suffixed
        // name.
        if (sr != null && sr.getStyleType() != styleType)
        {
            name = StringUtils2.format("{0} {1}", name, styleSuffix(styleType));
            sr = this.tokenSource.getStyleCollection().findStyleInternal(name, false);
        }

        if (sr != null && sr.getStyleType() != styleType)
        {
            sr = null;
        }

        return sr != null ? sr : this.newStyle(name, styleType);
    }

    private int defaultStyleId(int styleType)
    {
        int styleId = 12287;
        // Types other than 1 and 2, tables included, have no default id.
        switch (styleType)
        {
            case 1:
                styleId = this.paragraphStyleId;
                break;
            case 2:
                styleId = this.characterStyleId;
        }

        return styleId;
    }

    private static String styleSuffix(int styleType)
    {
        String suffix;
        switch (styleType)
        {
            case 1:
                suffix = "Paragraph";
                break;
            case 2:
                suffix = "Character";
                break;
            case 3:
                suffix = "Table";
                break;
            default:
                suffix = "";
        }

        return suffix;
    }

    private void applyDefaultProperties(int styleId)
    {
        ComputedStyle cs = this.document.getStyleAt(styleId);
        if (cs != null)
        {
            this.applyProperties(this.tokenSource.getStyleCollection().findStyleByIdentifier(styleId, true), cs);
        }
    }

    @Override
    final ElementNode createNode()
    {
        return this.currentStyle;
    }

    @Override
    final void finish()
    {
        // Each of ids 1 to 9 that has a computed style gets it applied; the font family falls back
        // to the default font, and italic is switched off, unless the CSS set them.
        for(int i = 1; i <= 9; ++i)
        {
            ComputedStyle cs = this.document.getStyleAt(i);
            if (cs != null)
            {
                ElementNode sr = this.tokenSource.getStyleCollection().findStyleByIdentifier(i, true);
                this.applyProperties(sr, cs);
                if (cs.getProperty("font-family") == null)
                {
                    sr.getFormatting().setFontName(this.tokenSource.getRenderOptionsOrDefault().getDefaultFont().getFamily());
                }

                if (cs.getProperty("font-style") == null)
                {
                    sr.getFormatting().setItalicFlag(false);
                }
            }
        }

        // Runs after the loop, so id 1 ends at size 18.0 whatever font size its CSS gave.
        this.tokenSource.getStyleCollection().findStyleByIdentifier(1, true).getFormatting().setFontSizeFloat(18.0);
        // Ids 0, 85, 87 and 88 get their computed styles applied without the font fallbacks.
        this.applyDefaultProperties(0);
        this.applyDefaultProperties(85);
        this.applyDefaultProperties(87);
        this.applyDefaultProperties(88);
    }

    @Override
    final ElementNode lookAhead(int styleType)
    {
        PathFactory2 best = null;
        this.currentStyle = null;

        Declaration awStyle = this.document.getCurrentStyle().getProperty("-aw-style-name");
        // A usable -aw-style-name wins over class rules; if it yields no style, the search goes
        // on.
        if (awStyle != null)
        {
            ElementNode fromAttr = this.styleFromAttribute(awStyle, styleType);
            if (fromAttr != null)
            {
                return fromAttr;
            }
        }

        for (PathFactory2 pc : this.document.getClassList())
        {
            // Only a compareTo result of exactly 1 replaces the best rule, so on equal keys the
            // earlier rule stays.
            if (best == null || pc.getSortKey().compareTo(best.getSortKey()) == 1)
            {
                best = pc;
            }
        }

        if (best != null)
        {
            return this.getOrCreateStyle(best, styleType);
        }
        else
        {
            String tagName = this.document.currentTag().getTagName();
            String classNames = this.document.currentTag().getAttributeOrDefault("class", "");
            // The element path is used unless the tag is p, span or table with a non-empty class
            // attribute; in that case the whole attribute, such as a b, is used as one style name.
            if (!"p".equals(tagName) && !"span".equals(tagName) && !"table".equals(tagName) || StringUtils2.equalsNullSafe(classNames, ""))
            {
                if (styleType == 2)
                {
                    // Character requests first take the style on top of the handler's stack.
                    ElementNode stackStyle = this.peekCurrent();
                    if (stackStyle != null)
                    {
                        return stackStyle;
                    }
                }

                return this.styleForElement(this.document.currentTag(), styleType);
            }
            else
            {
                this.currentStyle = this.findOrCreateNamedStyle(classNames, styleType);
                return this.currentStyle;
            }
        }
    }
}
