/*
 * Imports an ODF index element into the document. importIndex sets up a TextRecord as the
 * context's current list and derives the child tag names from the element name. It then classifies
 * the element with setIndexType, opens a section for its style, and reads its attributes and then
 * its body. Finally it places a FlaggedShape field or marks the record flagged. Only
 * table-of-content and alphabetical-index go on past classification; other index kinds are
 * reported as unsupported, but their body is still imported.
 */
package app.layout2;

import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.TokenReader;

final class TocImporter
{
    /**
     * The switches in this class use positions in this list: 0–6 are index element names, 7–14
     * index attributes and 15–20 source attributes. Reordering the list changes what each case
     * handles.
     */
    private static final StringIndexMap2 TOC_KEYWORDS = new StringIndexMap2("table-of-content",
            "alphabetical-index", "illustration-index", "table-index", "object-index",
            "user-index", "bibliography", "style-name", "name", "protected", "protection-key",
            "display", "condition", "protection-key-digest-algorithm", "id", "outline-level",
            "use-outline-level", "use-index-marks", "use-index-source-styles", "index-scope",
            "relative-tab-stop-position");

    private static void importIndexBody(OdtImportContext ctx, ContentNode4 block)
    {
        // Reads children of the index element until its end, handling the source child and
        // index-body and skipping all others.
        TokenReader rdr = ctx.getCurrentElement();
        String expectName = ctx.getCurrentList().getName();

        while (rdr.readNextChild(expectName))
        {
            if (StringUtils2.equalsNullSafe(rdr.getLocalName(), ctx.getCurrentList().getTag()))
            {
                // An alphabetical index is reported as unsupported, yet its source properties are
                // still read.
                if ("alphabetical-index".equals(expectName))
                {
                    ctx.reportUnsupportedNode(256, true, expectName);
                }

                readIndexProperties(ctx);
            }
            else if ("index-body".equals(rdr.getLocalName()))
            {
                ContentDispatcher.processElements(ctx, "index-body", block);
            }
            else
            {
                rdr.skip();
            }
        }

        // A missing style-name falls back to "Standard".
        ctx.setStyleName(OdfStyleUtil.normalizeName(ctx.getCurrentElement()
                .getAttribute("style-name", "Standard")));

        // For a record already marked done, the field shape goes into the last StyledBox of the
        // flowed content; a new box is appended when the last child is something else.
        if (ctx.getCurrentList() != null && ctx.getCurrentList().isDone())
        {
            ContentNode4 child = ContentDispatcher.processStyleFlow(ctx,
                    ContentDispatcher.currentStyleName(ctx), block);
            FlaggedShape fe = new FlaggedShape(ctx.getDocument(), new RunSource(),
                    ctx.getCurrentList().getCount(), true);
            StyledBox box = child.getLastChild() instanceof StyledBox
                    ? (StyledBox) child.getLastChild()
                    : (StyledBox) child.appendChild(new StyledBox(ctx.getDocument()));
            box.appendChild(fe);
        }
    }

    private static void openSection(OdtImportContext ctx, StyleEntry3 entry)
    {
        // The label is the normalized style-name of the index element. Without one, no section is
        // opened and nothing is pushed.
        TextRecord listInfo = ctx.getCurrentList();
        listInfo.setLabel(OdfStyleUtil.normalizeName(ctx.getCurrentElement().getAttribute("style-name", null)));

        if (!StringUtils3.isNotEmpty(listInfo.getLabel()))
            return;

        FieldResult so = SectionReader2.obtainSectionContainer(entry);
        so.getPageSetup().setSectionStart(0);

        // When the section rule has a layout, the settings become a clone of it and the previous
        // settings are copied onto that clone.
        LayoutItem defaultMargins = (LayoutItem) ctx.getStyleContainer().findRule(listInfo.getLabel(),
                "section", ctx.isFirstPageFlag());
        if (defaultMargins != null && defaultMargins.getLayout() != null)
        {
            PropertySet4 oldMargins = (PropertySet4) so.getSettings().deepClone();
            so.setSettings((ColumnInfo) defaultMargins.getLayout().deepClone());
            oldMargins.copyAllTo(so.getSettings());
        }

        // The pushed section stays current while the body is imported, and importIndex pops it.
        ctx.getContentBlocks().push(so);
        ctx.setFirstPage(true);
    }

    static boolean importIndex(OdtImportContext ctx, ContentNode4 block,
            StyleEntry3 entry, String parentName)
    {
        ctx.setCurrentList(new TextRecord());
        TextRecord listInfo = ctx.getCurrentList();

        listInfo.setName(ctx.getCurrentElement().getLocalName());
        // For "table-of-content" the tag is "table-of-content-source" and the description is
        // "table-of-content-entry-template".
        listInfo.setTag(StringUtils2.format("{0}-source", listInfo.getName()));
        listInfo.setDescription(StringUtils2.format("{0}-entry-template", listInfo.getName()));

        // A false result returns before any section is opened. For index kinds 2–6, the body has
        // already been imported by then.
        if (!setIndexType(ctx, block, parentName))
            return false;

        openSection(ctx, entry);

        // Attributes are read before the body, so a style-name attribute here replaces the label
        // that openSection set.
        readSourceProperties(ctx);
        importIndexBody(ctx, block);

        // Whenever the label is non-empty, this sets the margins flag and pops the top content
        // block.
        if (StringUtils3.isNotEmpty(listInfo.getLabel()))
        {
            ctx.setHasMargins(true);
            ctx.getContentBlocks().pop();
        }

        if (listInfo.isDone())
        {
            // With no block, the last section's body is used. The shape is appended to the
            // container's last child node of type 8, or to a new StyledBox when there is none.
            ContentNode4 container = block == null ? ctx.getDocument().getLastSection().getBody() : block;

            NodeCollection paragraphs = container.getChildNodes(8, false);
            StyledBox targetBox = paragraphs.getCount() == 0 ? new StyledBox(ctx.getDocument())
                    : (StyledBox) paragraphs.nodeAt(paragraphs.getCount() - 1);
            targetBox.appendChild(new FlaggedShape(ctx.getDocument(), new RunSource(),
                    listInfo.getCount(), true));
        }
        else
        {
            // A record that is not done is marked flagged instead of receiving a shape.
            listInfo.markFlagged();
        }

        return true;
    }

    private static boolean setIndexType(OdtImportContext ctx, ContentNode4 block, String parentName)
    {
        // A table of contents gets count 13 and group "TOC", and an alphabetical index gets count
        // 8 and group "INDEX". An unknown name returns false without a report.
        switch (TOC_KEYWORDS.indexOf(ctx.getCurrentList().getName()))
        {
            case 0:
                ctx.getCurrentList().setCount(13);
                ctx.getCurrentList().setGroup("TOC");
                return true;
            case 1:
                ctx.getCurrentList().setCount(8);
                ctx.getCurrentList().setGroup("INDEX");
                return true;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                // Other index kinds are marked done and reported, then their body is imported.
                // Because the record is done, that import also appends the field shape, and the
                // false result stops importIndex.
                ctx.getCurrentList().markDone();
                ctx.reportUnsupportedNode(1, true, parentName);
                importIndexBody(ctx, block);
                return false;
            default:
                return false;
        }
    }

    private static void readTitleProperties(OdtImportContext ctx)
    {
        TokenReader rdr = ctx.getCurrentElement();
        // Reads children of the source element. The title template, the entry template named in
        // the description and the source styles are reported as unsupported; other children are
        // skipped.
        while (rdr.readNextChild(ctx.getCurrentList().getTag()))
        {
            String st = rdr.getLocalName();

            if ("index-title-template".equals(st)
                    || StringUtils2.equalsNullSafe(st, ctx.getCurrentList().getDescription())
                    || "index-source-styles".equals(st))
            {
                ctx.reportUnsupportedNode(256, true, ctx.getCurrentList().getTag());
            }
            else
            {
                rdr.skip();
            }
        }
    }

    private static void readOutlineProperties(OdtImportContext ctx)
    {
        TokenReader rdr = ctx.getCurrentElement();

        while (rdr.moveToNextAttribute())
        {
            switch (TOC_KEYWORDS.indexOf(rdr.getLocalName()))
            {
                case 15:
                    // Appends an outline switch to the group, so "TOC" with outline-level 3
                    // becomes TOC \o "1-3".
                    ctx.getCurrentList()
                            .setGroup(StringUtils2.format("{0} \\o \"1-{1}\"", ctx.getCurrentList().getGroup(),
                                    rdr.getValue()));
                    break;
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                    // These are reported as unsupported; any attribute outside positions 15–20 is
                    // reported as unexpected.
                    ctx.reportUnsupportedNode(256, false, ctx.getCurrentList().getTag());
                    break;
                default:
                    ctx.reportUnexpectedAttribute(ctx.getCurrentList().getTag(),
                            rdr.getLocalName());
            }
        }
    }

    private static void readIndexProperties(OdtImportContext ctx)
    {
        // The source element's attributes are read before its children.
        readOutlineProperties(ctx);
        readTitleProperties(ctx);
    }

    private static void readSourceProperties(OdtImportContext ctx)
    {
        TokenReader rdr = ctx.getCurrentElement();

        while (rdr.moveToNextAttribute())
        {
            switch (TOC_KEYWORDS.indexOf(rdr.getLocalName()))
            {
                case 7:
                    // Stores the raw attribute value, not normalized the way openSection
                    // normalizes it.
                    ctx.getCurrentList().setLabel(rdr.getValue());
                    break;
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                    // These are reported as unsupported under the index name, and any other
                    // attribute is reported as unexpected.
                    ctx.reportUnsupportedNode(256, false, ctx.getCurrentList().getName());
                    break;
                default:
                    ctx.reportUnexpectedAttribute(ctx.getCurrentList().getName(),
                            rdr.getLocalName());
            }
        }
    }
}
