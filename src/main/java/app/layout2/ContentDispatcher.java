package app.layout2;

import app.core.Casts;
import app.core.ObjectUtils;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.TokenReader;

final class ContentDispatcher
{
    /**
     * Case labels below use positions in this list: "p" is 0, "name" is 32, "a" is 38. Inserting
     * or reordering a name shifts every later case number.
     */
    private static final StringIndexMap2 ELEMENT_NAMES = new StringIndexMap2(
            "p", "h", "list", "table",
            "index-title", "section", "control", "tracked-changes",
            "change", "change-start", "change-end", 
            "user-field-decls", "calculation-settings", "consolidation", "content-validations",
            "database-ranges", "data-pilot-tables", "dde-links",
            "label-ranges", "named-expressions", "alphabetical-index-auto-mark-file", "dde-connection-decls",
            "numbered-paragraph", "page-sequence", "sequence-decls",
            "soft-page-break", "variable-decls",
            "annotation", "cell-range-source", "detective", "dde-source", "section-source",
            "name", "protected", "protection-key", "protection-key-digest-algorithm", "style-name",
            "id",
            "a",
            "g", "line", "connector", "rect", "circle", "ellipse", "polyline", "polygon",
            "regular-polygon", "path", "page-thumbnail",
            "measure", "caption", "scene", "custom-shape"

            );

    /**
     * True when the current element is not inline, or when a non-null parent is not a
     * HeaderFooterBuilder. processStyleFlow runs only when this is false.
     */
    private static boolean isUnhandled(OdtImportContext n, ContentNode4 i2)
    {
        return isInlineElement(n) == false || (i2 != null && i2 instanceof HeaderFooterBuilder == false);
    }

    /**
     * A true result makes pushNewStyle add a section. A document with zero sections always gets
     * true, so its first content creates one.
     */
    private static boolean canSkipStyle(OdtImportContext n, boolean hasStyle)
    {
        return n.hasMarginsFlag() || n.hasFooterFlag() || hasStyle || n.getDocument().getSections().getCount() == 0;
    }

    private static void handleIndexTitle(OdtImportContext dc2, ContentNode4 i2)
    {
        TokenReader da = dc2.getCurrentElement();

        while (da.hasNext())
        {
            // Attributes known to ELEMENT_NAMES are reported as unsupported. Any other attribute
            // is reported as unexpected.
            switch (ELEMENT_NAMES.indexOf(da.getLocalName()))
            {
            case 32: // "name":
            case 33: // "protected":
            case 34: // "protection-key":
            case 35: // "protection-key-digest-algorithm":
            case 36: // "style-name":
            case 37: // "id":
                dc2.reportUnsupportedNode(256, false, "text:index-title");
                continue;
            default:
                dc2.reportUnexpectedAttribute("text:index-title", da.getLocalName());
                continue;
            }
        }

        // Children are handled with "index-title" as the enclosing name.
        processElements(dc2, "index-title", i2);
    }

    /**
     * Returns true only when the scoped rule is a named rule found in the list context. Then any
     * of these counts: a name differing from the page layout, the columns flag, differing
     * settings, or a retained ShapeState.
     */
    private static boolean needsNewStyle(OdtImportContext dc2, StyleEntry3 l)
    {
        String pln = dc2.getPageLayoutName();
        RuleIndex si = dc2.getStyleContainer();
        String sn = dc2.getStyleName();
        boolean ff = dc2.isFirstPageFlag();
        RuleEntry se = si.lookupScoped(sn, null, ff, true);
        StyleEntry3 pl = null;
        boolean needs = false;

        if (se instanceof ElementContext2 == false)
        {
            pl = lookupStyle(dc2.getListContext(), pln);
        }

        if (hasResolvableStyle(dc2, se))
        {
            ColumnInfo ps = l.getOwner().getSettings();
            ColumnInfo pps = pl != null ? pl.getOwner().getSettings() : null;
            // Settings are compared by identity, not by equals, so equal but separate objects
            // still count as a change.
            needs = styleNameChanged(l, pln) || dc2.hasColumnsFlag() || (pps != null && ObjectUtils.isSameObject(ps, pps) == false);
            return needs || (se instanceof ShapeState && ((ShapeState)se).isRetained());
        }

        return false;
    }

    /**
     * A page break needs a new style plus either no current list (null or empty) or a first
     * section that already has styles.
     */
    private static boolean shouldBreakPage(OdtImportContext dc2, boolean needs)
    {
        return needs && (dc2.getCurrentList() == null || dc2.getCurrentList().isEmpty() ||
                dc2.getDocument().getFirstSection().getBody().getParagraphs().getCount() != 0);
    }

    /**
     * peek leaves the stack unchanged. The top must be a FieldResult; its copy becomes a new
     * section and takes the top's frame column data.
     */
    private static FieldResult reuseStackTop(OdtImportContext n, StyleEntry3 style)
    {
        FieldResult peek = (FieldResult)n.getContentBlocks().peek();
        FieldResult existing = (FieldResult) peek.copy(false);

        existing.getSettings().setFrom(style.getOwner().getSettings());
        copyFrameProperties(peek.getSettings(), existing.getSettings());
        n.getDocument().getSections().add(existing);
        return existing;
    }

    private static FieldResult processParagraphStyle(OdtImportContext documentContext, StyleEntry3 style, ContentNode4 current)
    {
        FieldResult grandCurrent = documentContext.getDocument().getLastSection();
        
        // Computed first because canSkipStyle takes it as input.
        boolean styleNeeded = needsNewStyle(documentContext, style);
        boolean canSkip = canSkipStyle(documentContext, styleNeeded);

        if (needsNewParagraph(documentContext, current, canSkip))
        {
            // With an empty block stack a section is pushed (or the last one kept). Otherwise the
            // stack top is copied.
            grandCurrent = documentContext.getContentBlocks().size() == 0 ? pushNewStyle(documentContext, style, canSkip, grandCurrent) : reuseStackTop(documentContext, style);

            ColumnInfo psl = grandCurrent.getSettings();
            // Step 2 marks a page break, 0 marks none.
            psl.setPageColumns(shouldBreakPage(documentContext, styleNeeded) ? 2 : 0);

            applyPageMargins(documentContext, style, grandCurrent);

            boolean retained = false;
            RuleEntry se = documentContext.getStyleContainer().lookupScoped(documentContext.getStyleName(), null,
                    documentContext.isFirstPageFlag(), true);

            if (se instanceof ElementContext2 == false)
            {
                NamedRule td = (NamedRule)se;
                // A null rule falls back to "Standard".
                documentContext.setCurrentStyleName(td != null?td.getName():"Standard");

                // Only a non-Standard, non-empty name on a ShapeState makes the section breakable.
                retained = !"Standard".equals(documentContext.getStyleName()) && 
                    se instanceof ShapeState && StringUtils3.isNotEmpty(td.getName());

                documentContext.setBreakable(retained);
            }
        }

        return grandCurrent;
    }

    /**
     * A null layout name never counts as a change.
     */
    private static boolean styleNameChanged(StyleEntry3 style, String plName)
    {
        return StringUtils2.equalsNullSafe(style.getName(), plName) == false && plName != null;
    }

    /**
     * Returns the section node that later content goes into. When i2 is already the style owner's
     * node map, nothing is rebuilt and i2 comes back.
     */
    static ContentNode4 processStyleFlow(OdtImportContext n, StyleEntry3 l, ContentNode4 i2)
    {
        if (isUnhandled(n, i2) == false && (i2 == null || i2 != l.getOwner().getBody()))
        {
            FieldResult grandCurrent = processParagraphStyle(n, l, i2);
            copyListStyleFromPrevious(n.getDocument());

            // Cleared so the margins and first-page flags apply to one section only.
            n.setHasMargins(false);
            n.setFirstPage(false);

            for (StyledBox i4 : n.getShapeStack())
            {
                // Shapes already under this section are skipped so none is appended twice.
                if (i4.getParentNode() != grandCurrent.getBody())
                {
                    grandCurrent.getBody().appendChild(i4);
                }
            }

            return grandCurrent.getBody();
        }

        return i2;
    }

    private static FieldResult pushNewStyle(OdtImportContext n, StyleEntry3 style, boolean canSkip, FieldResult existing)
    {
        if (canSkip == false)
        {
            // No new section is needed, so the current last section stays.
            return existing;
        }
        else
        {
            FieldResult psl = SectionReader2.obtainSectionContainer(style);
            n.getDocument().getSections().add(psl);
            return psl;
        }
    }

    /**
     * A missing name falls back to the standard entry from getOrCreateStandard.
     */
    static StyleEntry3 lookupStyle(StyleList ctx, String plName)
    {
        if (ctx.findByName(plName) != null)
        {
            return ctx.findByName(plName);
        }
        else
        {
            return ctx.getOrCreateStandard();
        }
    }

    private static void copyFrameProperties(ColumnInfo source, ColumnInfo target)
    {
        // An empty frame leaves the target's column data untouched.
        if (source.getColumnCount() == 0)
        {
            return;
        }

        target.setColumnCount(source.getColumnCount());
        target.setColumnList(source.getColumnList());
        target.setHasColumns(source.hasColumns());
        target.setBreakable(source.isBreakable());
        target.setHeaderHeight(source.getHeaderHeight());
    }

    private static void applyPageMargins(OdtImportContext context, StyleEntry3 style, FieldResult existing)
    {
        // tryCast yields null when the lookup returns anything other than an ElementContext2.
        ElementContext2 styleProperties = Casts.tryCast(context.getStyleContainer().lookupScoped(style.getLabel(), null, context.isFirstPageFlag(), true), ElementContext2.class);

        PageSettings metricsData = existing.getPageSetup();

        // The originals are recorded before the early return, so they are set even without
        // page-layout properties.
        metricsData.setOriginalPageHeight(metricsData.getPageHeight());
        metricsData.setOriginalBottomMargin(metricsData.getBottomMargin());

        if (styleProperties == null)
        {
            return;
        }

        DrawingState s = styleProperties.getOuter();
        if (s != null)
        {
            // The header area joins the top margin (2300; setMarginBottom writes that key): top
            // margin + first indent (0 when hidden) + left indent. Example: 720 + 360 + 180 = 1260.
            existing.getSettings().setMarginBottom(existing.getSettings().getTopMargin() +
                    (s.isHidden() ? 0 : s.getFirstIndent()) + s.getLeftIndent());
        }

        DrawingState s2 = styleProperties.getInner();
        if (s2 != null)
        {
            // The footer area joins the bottom margin (2310; setMarginLeft writes that key).
            existing.getSettings().setMarginLeft(existing.getSettings().getBottomMargin() + (s2.isHidden() ? 0 : 
                s2.getFirstIndent()) + s2.getLeftIndent());
        }
    }

    static void processElements(OdtImportContext n, String unhandledElement, ContentNode4 i2)
    {
        TokenReader da = n.getCurrentElement();

        while (da.readChildOf(unhandledElement))
        {
            // A missing style-name attribute means "Standard".
            n.setStyleName(OdfStyleUtil.normalizeName(da.getAttribute("style-name", "Standard")));
            StyleEntry3 s = currentStyleName(n);
            i2 = processStyleFlow(n, s, i2);

            if (dispatchElement(n, i2, s, unhandledElement) == false)
            {
                // Rejected elements are skipped whole so the loop moves on.
                da.skip();
            }
        }
    }

    static boolean dispatchElement(OdtImportContext dc2, ContentNode4 i2, StyleEntry3 l, String unhandledElement)
    {
        String cp = dc2.getCurrentElement().getLocalName();

        // Order matters: common elements first, then style paths, then the name table.
        if (OdtImportContext.dispatchElement(dc2, i2, null, null, unhandledElement))
        {
            // marked as handled
            return true;
        }
        if (OdfStyleUtil.isIndexName(cp))
        {
            return TocImporter.importIndex(dc2, i2, l, unhandledElement);
        }

        switch (ELEMENT_NAMES.indexOf(cp))
        {

        case 0: // "p": 
        case 1: // "h":
            ParagraphImporter.importParagraph(dc2, cp, i2);
            return true;
        case 2: // "list":
            ListReader3.readListBlock(dc2, i2, null);
            return true;
        case 3: // "table":
            TableConverter.convertTable(dc2, i2);
            return true;
        case 4: // "index-title":
            handleIndexTitle(dc2, i2);
            return true;
        case 5: // "section":
            SectionReader2.writeSection(dc2, l, i2, unhandledElement);
            return true;
        case 6: // "control":
            ControlParser.parseControl(dc2, i2, null, null);
            return true;
        case 7: // "tracked-changes":
            TrackedChangesReader.read(dc2);
            return true;
        case 8: // "change":
        {
            // The box is attached to i2 before the change is applied, so i2 must be non-null here.
            StyledBox i4 = new StyledBox(dc2.getDocument());
            i2.appendChild(i4);
            ChangeIdHandler.applyChange(dc2, i4);
            return true;
        }
        case 9: // "change-start":
            ChangeIdHandler.addChange(dc2);
            return true;
        case 10: // "change-end":
            ChangeIdHandler.removeChange(dc2);
            return true;
        case 11: // "user-field-decls":
            UserFieldParser.parseUserFieldDecls(dc2);
            return true;
        case 12: // "calculation-settings":
        case 13: // "consolidation":
        case 14: // "content-validations":
        case 15: // "database-ranges":
        case 16: // "data-pilot-tables":
        case 17: // "dde-links":
        case 18: // "label-ranges":
        case 19: // "named-expressions":
        case 20: // "alphabetical-index-auto-mark-file":
        case 21: // "dde-connection-decls":
        case 22: // "numbered-paragraph":
        case 23: // "page-sequence":
        case 24: // "sequence-decls":
        case 25: // "soft-page-break":
        case 26: // "variable-decls":
        case 27: // "annotation":
        case 28: // "cell-range-source":
        case 29: // "detective":
        case 30: // "dde-source":
        case 31: // "section-source":            
            // Reported under the enclosing element's name. false makes the caller skip the
            // element.
            dc2.reportUnsupportedNode(1, true, unhandledElement);
            return false;
        }
        
        // Names outside the table, and the attribute names 32–53, are not dispatched.
        return false;
    }

    private static boolean needsNewParagraph(OdtImportContext n, ContentNode4 i2, boolean canSkip)
    {
        // no current node and no pending content blocks
        boolean isEmpty = i2 == null && n.getContentBlocks().size() == 0;

        return canSkip || isEmpty;
    }

    private static boolean hasResolvableStyle(OdtImportContext dc2, RuleEntry ma2)
    {
        // Anything not an ElementContext2 is cast to NamedRule.
        return ma2 != null && ma2 instanceof ElementContext2 == false && dc2.getListContext().findByName(((NamedRule)ma2).getName()) != null;
    }

    /**
     * An ElementContext2 rule maps to the standard entry. A null rule falls back to the page
     * layout name.
     */
    static StyleEntry3 currentStyleName(OdtImportContext n)
    {
        String ls;
        RuleEntry se = n.getStyleContainer().lookupScoped(n.getStyleName(), null, n.isFirstPageFlag(), true);

        if (se instanceof ElementContext2 == false)
        {
            NamedRule rm = (NamedRule)se;
            ls = rm != null ? rm.getName() : n.getPageLayoutName();
            return lookupStyle(n.getListContext(), ls);
        }
        else
        {
            return n.getListContext().getOrCreateStandard();
        }
    }

    private static boolean isInlineElement(OdtImportContext n)
    {
        TokenReader da = n.getCurrentElement();

        if (OdfStyleUtil.isIndexName(da.getLocalName()))
        {
            return true;
        }
        else
        {
            switch (ELEMENT_NAMES.indexOf(da.getLocalName()))
            {
            case 0: // "p":
            case 1: // "h":
            case 2: // "list":
            case 3: // "table":
            case 8: // "change":
            case 9: // "change-start":
            case 10: // "change-end":
                return true;
            case 38: // "a":
                // "a" counts as inline only under the "draw" name. Any other "a" is not inline.
                if ("draw".equals(da.currentName()))
                {
                    return true;
                }
                else
                {
                    return false;
                }
            case 39: // "g":
            case 40: // "line":
            case 41: // "connector":
            case 42: // "rect":
            case 43: // "circle":
            case 44: // "ellipse":
            case 45: // "polyline":
            case 46: // "polygon":
            case 47: // "regular-polygon":
            case 48: // "path":
            case 49: // "page-thumbnail":
            case 50: // "measure":
            case 51: // "caption":
            case 52: // "scene":
            case 53: // "custom-shape":
                return true;
            case 4: // "index-title":
            case 5: // "section":
            case 6: // "control":
            case 7: // "tracked-changes":
            case 32: // "name":
            case 33: // "protected":
            case 34: // "protection-key":
            case 35: // "protection-key-digest-algorithm":
            case 36: // "style-name":
            case 37: // "id":
            default:
                return false;
            }
        }
    }

    private static void copyListStyleFromPrevious(Document d)
    {
        PageSettings pl = d.getLastSection().getPageSetup();

        // Applies only when the last section's number is 0 and at least two sections exist.
        // Geometry is read from the section before it.
        if (pl.getSectionNumber() == 0 && d.getSections().getCount() > 1)
        {
            FieldResult psl = (FieldResult)d.getLastSection().getPreviousSibling();
            PageSettings plPrev = psl.getPageSetup();

            pl.setRightMargin(plPrev.getRightMargin());
            pl.setPageWidth(plPrev.getWidth());
            pl.setPageHeight(plPrev.getPageHeight());
            pl.setBottomMargin(plPrev.getBottomMargin());
            pl.setHeaderDistance(plPrev.getHeaderDistance());
            pl.setColumnCount(plPrev.getColumnCount());
        }
    }
}
