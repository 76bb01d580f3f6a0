/*
 * Imports ODF body content into the document model. processElements walks each child of a parent
 * element and resolves the child's style name. processStyleFlow then decides whether that style
 * needs a new or copied section, and dispatchElement hands the element to its importer; when
 * nothing handles it, the subtree is skipped. Section choice reads and writes shared context
 * state: the style name, the first-page and margins flags, the breakable flag, the content-block
 * stack and the shape stack. For that reason processStyleFlow must run before dispatchElement.
 * Names are matched by their index in ELEMENT_NAMES, and "index-title" recurses back into
 * processElements for its children.
 */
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
     * The switches below match on indexOf results, so each case number is a position in this list:
     * "p" is 0, "id" is 37 and "custom-shape" is 53. Inserting or reordering an entry shifts every
     * later case.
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
     * True when isInlineElement rejects the current element, or when current is a non-null node
     * other than a HeaderFooterBuilder; in either case processStyleFlow returns current unchanged.
     */
    private static boolean isUnhandled(OdtImportContext context, ContentNode4 current)
    {
        return isInlineElement(context) == false || (current != null && current instanceof HeaderFooterBuilder == false);
    }

    /**
     * Any one of these permits a new section: the margins flag, the footer flag, a needed new
     * style, or an empty section list. With no sections yet, the first element always qualifies.
     */
    private static boolean canSkipStyle(OdtImportContext context, boolean hasStyle)
    {
        return context.hasMarginsFlag() || context.hasFooterFlag() || hasStyle || context.getDocument().getSections().getCount() == 0;
    }

    /**
     * Attributes are only reported, never applied: the six known ones as unsupported (code 256),
     * any other as unexpected. Children are then imported through processElements with
     * "index-title" as the parent name.
     */
    private static void handleIndexTitle(OdtImportContext context, ContentNode4 current)
    {
        TokenReader reader = context.getCurrentElement();

        while (reader.hasNext())
        {
            switch (ELEMENT_NAMES.indexOf(reader.getLocalName()))
            {
            case 32: // "name":
            case 33: // "protected":
            case 34: // "protection-key":
            case 35: // "protection-key-digest-algorithm":
            case 36: // "style-name":
            case 37: // "id":
                context.reportUnsupportedNode(256, false, "text:index-title");
                continue;
            default:
                context.reportUnexpectedAttribute("text:index-title", reader.getLocalName());
                continue;
            }
        }

        processElements(context, "index-title", current);
    }

    /**
     * True only when the scoped rule is a named rule that the list context can find, and one of
     * these also holds: the style's name differs from a non-null page layout name, the columns
     * flag is set, the style owner's settings are a different object from the page layout's, or
     * the rule is a retained ShapeState.
     */
    private static boolean needsNewStyle(OdtImportContext context, StyleEntry3 style)
    {
        String pageLayoutName = context.getPageLayoutName();
        RuleIndex styleContainer = context.getStyleContainer();
        String styleName = context.getStyleName();
        boolean firstPage = context.isFirstPageFlag();
        RuleEntry rule = styleContainer.lookupScoped(styleName, null, firstPage, true);
        StyleEntry3 pageLayout = null;
        boolean needs = false;

        if (rule instanceof ElementContext2 == false)
        {
            // When the page layout name is not found, lookupStyle falls back to the standard
            // style.
            pageLayout = lookupStyle(context.getListContext(), pageLayoutName);
        }

        if (hasResolvableStyle(context, rule))
        {
            ColumnInfo settings = style.getOwner().getSettings();
            ColumnInfo pageLayoutSettings = pageLayout != null ? pageLayout.getOwner().getSettings() : null;
            // Example: a style named "Body" under page layout "Landscape" makes styleNameChanged
            // true, so needs is true whatever the flags are.
            needs = styleNameChanged(style, pageLayoutName) || context.hasColumnsFlag() || (pageLayoutSettings != null && ObjectUtils.isSameObject(settings, pageLayoutSettings) == false);
            return needs || (rule instanceof ShapeState && ((ShapeState)rule).isRetained());
        }

        return false;
    }

    /**
     * Gives true, which the caller turns into 2 page columns, only when needs is set and one of
     * these holds: there is no current list, the list is empty, or the first section's body
     * already holds paragraphs.
     */
    private static boolean shouldBreakPage(OdtImportContext context, boolean needs)
    {
        return needs && (context.getCurrentList() == null || context.getCurrentList().isEmpty() ||
                context.getDocument().getFirstSection().getBody().getParagraphs().getCount() != 0);
    }

    /**
     * Precondition: the content-block stack is non-empty and its top is a FieldResult. The copy
     * takes its settings from the style owner. Frame properties from the stack top then override
     * them when the top has columns, and the copy is appended as the last section.
     */
    private static FieldResult reuseStackTop(OdtImportContext context, StyleEntry3 style)
    {
        FieldResult peek = (FieldResult)context.getContentBlocks().peek();
        FieldResult existing = (FieldResult) peek.copy(false);

        existing.getSettings().setFrom(style.getOwner().getSettings());
        copyFrameProperties(peek.getSettings(), existing.getSettings());
        context.getDocument().getSections().add(existing);
        return existing;
    }

    /**
     * Starts from the last section. When needsNewParagraph agrees, a section is chosen: a new one
     * from pushNewStyle when the content-block stack is empty, otherwise a copy of the stack top.
     * Page columns, page margins, the current style name and the breakable flag are then set on
     * it. Otherwise the last section is returned untouched.
     */
    private static FieldResult processParagraphStyle(OdtImportContext documentContext, StyleEntry3 style, ContentNode4 current)
    {
        FieldResult grandCurrent = documentContext.getDocument().getLastSection();
        
        boolean styleNeeded = needsNewStyle(documentContext, style);
        boolean canSkip = canSkipStyle(documentContext, styleNeeded);

        if (needsNewParagraph(documentContext, current, canSkip))
        {
            grandCurrent = documentContext.getContentBlocks().size() == 0 ? pushNewStyle(documentContext, style, canSkip, grandCurrent) : reuseStackTop(documentContext, style);

            ColumnInfo settings = grandCurrent.getSettings();
            settings.setPageColumns(shouldBreakPage(documentContext, styleNeeded) ? 2 : 0);

            applyPageMargins(documentContext, style, grandCurrent);

            boolean retained = false;
            RuleEntry rule = documentContext.getStyleContainer().lookupScoped(documentContext.getStyleName(), null,
                    documentContext.isFirstPageFlag(), true);

            if (rule instanceof ElementContext2 == false)
            {
                NamedRule namedRule = (NamedRule)rule;
                // A null rule sets the current style name to "Standard".
                documentContext.setCurrentStyleName(namedRule != null?namedRule.getName():"Standard");

                // A null rule fails the instanceof test, so namedRule.getName() is reached only
                // for a ShapeState.
                retained = !"Standard".equals(documentContext.getStyleName()) && 
                    rule instanceof ShapeState && StringUtils3.isNotEmpty(namedRule.getName());

                documentContext.setBreakable(retained);
            }
        }

        return grandCurrent;
    }

    /**
     * False when plName is null, so a missing page layout name never counts as a change. For
     * example, "A" against "B" gives true and "A" against "A" gives false.
     */
    private static boolean styleNameChanged(StyleEntry3 style, String plName)
    {
        return StringUtils2.equalsNullSafe(style.getName(), plName) == false && plName != null;
    }

    /**
     * Returns the section node that later content goes into. When current is already the style owner's
     * node map, nothing is rebuilt and current comes back.
     */
    static ContentNode4 processStyleFlow(OdtImportContext context, StyleEntry3 style, ContentNode4 current)
    {
        // Rebuilding also requires isUnhandled to be false, meaning an element that
        // isInlineElement accepts, with current either null or a HeaderFooterBuilder.
        if (isUnhandled(context, current) == false && (current == null || current != style.getOwner().getBody()))
        {
            FieldResult grandCurrent = processParagraphStyle(context, style, current);
            // Runs after the section is chosen, so a just-added last section can inherit its
            // geometry from the section before it.
            copyListStyleFromPrevious(context.getDocument());

            // Both flags are cleared here so that the next element's canSkipStyle and scoped
            // lookups no longer see them set.
            context.setHasMargins(false);
            context.setFirstPage(false);

            // Shapes on the shape stack that are not already under the chosen body are appended to
            // it, in stack iteration order.
            for (StyledBox shape : context.getShapeStack())
            {
                if (shape.getParentNode() != grandCurrent.getBody())
                {
                    grandCurrent.getBody().appendChild(shape);
                }
            }

            return grandCurrent.getBody();
        }

        return current;
    }

    /**
     * When canSkip is false, the existing section is kept. When it is true, the style's section
     * container is obtained from SectionReader2 and appended to the document.
     */
    private static FieldResult pushNewStyle(OdtImportContext context, StyleEntry3 style, boolean canSkip, FieldResult existing)
    {
        if (canSkip == false)
        {
            return existing;
        }
        else
        {
            FieldResult section = SectionReader2.obtainSectionContainer(style);
            context.getDocument().getSections().add(section);
            return section;
        }
    }

    /**
     * Returns the named style when the list context has it, otherwise the result of
     * getOrCreateStandard.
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

    /**
     * A zero column count on source leaves target as it is. Otherwise the column count, column
     * list, has-columns flag, breakable flag and header height are copied together.
     */
    private static void copyFrameProperties(ColumnInfo source, ColumnInfo target)
    {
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
        // styleProperties is null when the scoped lookup does not yield an ElementContext2.
        ElementContext2 styleProperties = Casts.tryCast(context.getStyleContainer().lookupScoped(style.getLabel(), null, context.isFirstPageFlag(), true), ElementContext2.class);

        PageSettings metricsData = existing.getPageSetup();

        // The original height and bottom margin are recorded before the null check, so they are
        // saved even when no style properties exist.
        metricsData.setOriginalPageHeight(metricsData.getPageHeight());
        metricsData.setOriginalBottomMargin(metricsData.getBottomMargin());

        if (styleProperties == null)
        {
            return;
        }

        DrawingState outer = styleProperties.getOuter();
        if (outer != null)
        {
            // The header area joins the top margin (2300; setMarginBottom writes that key): top
            // margin + first indent (0 when hidden) + left indent. Example: 720 + 360 + 180 = 1260.
            existing.getSettings().setMarginBottom(existing.getSettings().getTopMargin() +
                    (outer.isHidden() ? 0 : outer.getFirstIndent()) + outer.getLeftIndent());
        }

        DrawingState inner = styleProperties.getInner();
        if (inner != null)
        {
            // The footer area joins the bottom margin (2310; setMarginLeft writes that key).
            existing.getSettings().setMarginLeft(existing.getSettings().getBottomMargin() + (inner.isHidden() ? 0 : 
                inner.getFirstIndent()) + inner.getLeftIndent());
        }
    }

    static void processElements(OdtImportContext context, String unhandledElement, ContentNode4 current)
    {
        TokenReader reader = context.getCurrentElement();

        // Reads each child of unhandledElement in turn until readChildOf returns false.
        while (reader.readChildOf(unhandledElement))
        {
            // A missing style-name attribute defaults to "Standard" before normalization.
            context.setStyleName(OdfStyleUtil.normalizeName(reader.getAttribute("style-name", "Standard")));
            StyleEntry3 style = currentStyleName(context);
            // current is reassigned so that later siblings go into the section chosen for this
            // element.
            current = processStyleFlow(context, style, current);

            if (dispatchElement(context, current, style, unhandledElement) == false)
            {
                // The subtree of an unhandled element is skipped so the reader moves on to the
                // next sibling.
                reader.skip();
            }
        }
    }

    /**
     * Tries handlers in this order: the context's generic dispatch, then index names through
     * TocImporter, then the ELEMENT_NAMES switch. True means the element was consumed; false makes
     * processElements skip it.
     */
    static boolean dispatchElement(OdtImportContext context, ContentNode4 current, StyleEntry3 style, String unhandledElement)
    {
        String localName = context.getCurrentElement().getLocalName();

        if (OdtImportContext.dispatchElement(context, current, null, null, unhandledElement))
        {
            // marked as handled
            return true;
        }
        if (OdfStyleUtil.isIndexName(localName))
        {
            return TocImporter.importIndex(context, current, style, unhandledElement);
        }

        switch (ELEMENT_NAMES.indexOf(localName))
        {

        case 0: // "p": 
        case 1: // "h":
            ParagraphImporter.importParagraph(context, localName, current);
            return true;
        case 2: // "list":
            ListReader3.readListBlock(context, current, null);
            return true;
        case 3: // "table":
            TableConverter.convertTable(context, current);
            return true;
        case 4: // "index-title":
            handleIndexTitle(context, current);
            return true;
        case 5: // "section":
            SectionReader2.writeSection(context, style, current, unhandledElement);
            return true;
        case 6: // "control":
            ControlParser.parseControl(context, current, null, null);
            return true;
        case 7: // "tracked-changes":
            TrackedChangesReader.read(context);
            return true;
        case 8: // "change":
        {
            // The box is attached to current before the change is applied, so current must be non-null here.
            StyledBox box = new StyledBox(context.getDocument());
            current.appendChild(box);
            ChangeIdHandler.applyChange(context, box);
            return true;
        }
        case 9: // "change-start":
            ChangeIdHandler.addChange(context);
            return true;
        case 10: // "change-end":
            ChangeIdHandler.removeChange(context);
            return true;
        case 11: // "user-field-decls":
            UserFieldParser.parseUserFieldDecls(context);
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
            // These twenty known names are reported as unsupported under the parent name and
            // return false, so the caller skips them. Names missing from the list also return
            // false, but without a report.
            context.reportUnsupportedNode(1, true, unhandledElement);
            return false;
        }
        
        return false;
    }

    /**
     * True when canSkip is set, or when there is no current node and no pending content blocks.
     */
    private static boolean needsNewParagraph(OdtImportContext context, ContentNode4 current, boolean canSkip)
    {
        // no current node and no pending content blocks
        boolean isEmpty = current == null && context.getContentBlocks().size() == 0;

        return canSkip || isEmpty;
    }

    private static boolean hasResolvableStyle(OdtImportContext context, RuleEntry rule)
    {
        // The cast assumes that any rule which is not an ElementContext2 is a NamedRule.
        return rule != null && rule instanceof ElementContext2 == false && context.getListContext().findByName(((NamedRule)rule).getName()) != null;
    }

    /**
     * For a named rule, uses its name, or the page layout name when the lookup gives null, and
     * resolves it through lookupStyle. An ElementContext2 rule gives the standard style.
     */
    static StyleEntry3 currentStyleName(OdtImportContext context)
    {
        String name;
        RuleEntry rule = context.getStyleContainer().lookupScoped(context.getStyleName(), null, context.isFirstPageFlag(), true);

        if (rule instanceof ElementContext2 == false)
        {
            NamedRule namedRule = (NamedRule)rule;
            name = namedRule != null ? namedRule.getName() : context.getPageLayoutName();
            return lookupStyle(context.getListContext(), name);
        }
        else
        {
            return context.getListContext().getOrCreateStandard();
        }
    }

    /**
     * Accepts index names, p, h, list, table, the three change markers and the drawing shapes. "a"
     * is accepted only when reader.currentName() is "draw". Everything else returns false,
     * including section, control and the attribute names.
     */
    private static boolean isInlineElement(OdtImportContext context)
    {
        TokenReader reader = context.getCurrentElement();

        if (OdfStyleUtil.isIndexName(reader.getLocalName()))
        {
            return true;
        }
        else
        {
            switch (ELEMENT_NAMES.indexOf(reader.getLocalName()))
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
                if ("draw".equals(reader.currentName()))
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

    /**
     * Copies the right margin, width, height, bottom margin, header distance and column count from
     * the previous section's page setup.
     */
    private static void copyListStyleFromPrevious(Document document)
    {
        PageSettings pageSetup = document.getLastSection().getPageSetup();

        // Applies only when the last section's number is 0 and at least two sections exist.
        // Geometry is read from the section before it.
        if (pageSetup.getSectionNumber() == 0 && document.getSections().getCount() > 1)
        {
            // The cast assumes that the section before the last one is a FieldResult.
            FieldResult previousSection = (FieldResult)document.getLastSection().getPreviousSibling();
            PageSettings previousPageSetup = previousSection.getPageSetup();

            pageSetup.setRightMargin(previousPageSetup.getRightMargin());
            pageSetup.setPageWidth(previousPageSetup.getWidth());
            pageSetup.setPageHeight(previousPageSetup.getPageHeight());
            pageSetup.setBottomMargin(previousPageSetup.getBottomMargin());
            pageSetup.setHeaderDistance(previousPageSetup.getHeaderDistance());
            pageSetup.setColumnCount(previousPageSetup.getColumnCount());
        }
    }
}
