/*
 * Reads the tracked-changes element of an ODF text document during import. The track-changes
 * attribute turns tracking on or off, and each changed-region child becomes a ChangedRegion stored
 * by its id. A region holds deletion and insertion changes, and format changes are only reported.
 * A deletion collects the paragraphs, headings, lists and tables it removed, and both kinds of
 * change carry a creator and date from change-info. emitLastChangeInfo later copies the creator
 * and date of the last region onto a table node's run properties.
 */
package app.layout2;

import app.core.IntFormat;
import app.core.IntKeyDictionary;
import app.core.Lists;
import app.core.MapUtil;
import app.layout2.NumberFormatHelper;
import app.core.StringIndexMap2;
import app.core.TokenReader;

final class TrackedChangesReader
{
    private static PlainBlockElement readInsertion(ValueReader reader)
    {
        PlainBlockElement insertion = new PlainBlockElement();

        // Only change-info children are read into the insertion's style; any other child is
        // skipped.
        while (reader.nextChild("insertion"))
        {
            if ("change-info".equals(reader.getLocalName()))
            {
                readChangeInfo(reader, insertion);
            }
            else
            {
                reader.skip();
            }
        }

        return insertion;
    }

    private static void readFormatChange(OdtImportContext container, TrackedDeletion items)
    {
        HeaderFooterBuilder builder = new HeaderFooterBuilder(container.getDocument());
        ListReader3.readListBlock(container, builder, null);
        Lists.add(items.getItems(), builder);
    }

    private static void readOtherChange(OdtImportContext container, TrackedDeletion items)
    {
        HeaderFooterBuilder builder = new HeaderFooterBuilder(container.getDocument());
        TableConverter.convertTable(container, builder);
        Lists.add(items.getItems(), builder);
    }

    static void emitLastChangeInfo(OdtImportContext container, TableNode node)
    {
        // Takes the entry at position count-1; an empty dictionary or a null entry leaves node
        // unchanged.
        IntKeyDictionary<ChangedRegion> regions = container.getChangedRegions();
        if (regions.getCount() <= 0)
        {
            return;
        }
        else
        {
            ChangedRegion last = regions.get(regions.getCount() - 1);
            if (last == null)
            {
                return;
            }
            else
            {
                // The cast requires the last region's change to be a PlainBlockElement, as
                // readInsertion builds. Its style holds the creator as name and the parsed date as
                // value, and these are written as run property 14.
                KeyedValue info = ((PlainBlockElement)last.getChange()).getStyle();
                node.getRunPr().setProperty(14, new CloneableNode(0, info.getName(), info.getValue()));
            }
        }
    }

    private static void readParagraphChange(OdtImportContext container, String elementName, TrackedDeletion items)
    {
        StyledBox paragraph = new StyledBox(container.getDocument());
        ParagraphImporter.importElementAttributes(container, paragraph);
        // The paragraph style is looked up by the current style name in the paragraph family; if
        // none is found, importElement gets a null content style and applyParagraphSettings gets a
        // null style.
        ShapeState style = (ShapeState)container.getStyleContainer().lookupScoped(container.getStyleName(), "paragraph", container.isFirstPageFlag(), true);
        ParagraphImporter.importElement(container, paragraph, elementName, style == null ? null : style.getContentStyle(), null);
        ParagraphImporter.applyParagraphSettings(container, style, paragraph);
        ParagraphImporter.applyWrapAdjustment(paragraph);
        Lists.add(items.getItems(), paragraph);
    }

    private static void readChangeInfo(ValueReader reader, StyleHolder holder)
    {
        // A new KeyedValue replaces any earlier style on the holder, so a second change-info
        // element overwrites the first.
        holder.setStyle(new KeyedValue());

        while (true)
        {
            while (reader.nextChild("change-info"))
            {
                // Indices refer to changeElementNames: 39 is creator, stored as the name, and 40
                // is date, parsed into the value; other children are skipped.
                int index = changeElementNames.indexOf(reader.getLocalName());
                switch (index)
                {
                    case 39:
                        holder.getStyle().setName(reader.readText());
                        break;
                    case 40:
                        holder.getStyle().setValue(IntFormat.parseDateFlagless(reader.readText()));
                        break;
                    default:
                        reader.skip();
                }
            }

            return;
        }
    }

    private static TrackedDeletion readDeletion(OdtImportContext container)
    {
        ValueReader reader = container.getCurrentElement();
        TrackedDeletion items = new TrackedDeletion();

        while (reader.nextChild("deletion"))
        {
            String elementName = reader.getLocalName();
            // Index 3 is change-info, 4 and 5 are p and h, 6 is list and 7 is table; each is read
            // into a new item appended in document order, and continue passes over the skip below.
            int index = changeElementNames.indexOf(reader.getLocalName());
            switch (index)
            {
                case 3:
                    readChangeInfo(reader, items);
                    continue;
                case 4:
                case 5:
                    readParagraphChange(container, elementName, items);
                    continue;
                case 6:
                    readFormatChange(container, items);
                    continue;
                case 7:
                    readOtherChange(container, items);
                    continue;
                // Indices 8 to 38 are known element names not handled inside a deletion; they are
                // reported and then skipped, like unknown names.
                case 8: case 9: case 10: case 11: case 12: case 13: case 14: case 15:
                case 16: case 17: case 18: case 19: case 20: case 21: case 22: case 23:
                case 24: case 25: case 26: case 27: case 28: case 29: case 30: case 31:
                case 32: case 33: case 34: case 35: case 36: case 37: case 38:
                    container.reportUnsupportedNode(1, true, "text:deletion");
                    break;
                default:
                    break;
            }

            reader.skip();
        }

        return items;
    }

    private static void readChangedRegion(OdtImportContext container)
    {
        ValueReader reader = container.getCurrentElement();
        ChangedRegion region = new ChangedRegion();

        // An id attribute with either the text or the xml prefix sets the region id; when both
        // appear, the later one in attribute order wins.
        while (reader.nextAttribute())
        {
            if ("id".equals(reader.getLocalName()))
            {
                if ("text".equals(reader.getPrefix()))
                {
                    region.setId(reader.getValue());
                }

                if ("xml".equals(reader.getPrefix()))
                {
                    region.setId(reader.getValue());
                }
            }
        }

        while (reader.nextChild("changed-region"))
        {
            StyleHolder change;
            int index = changeElementNames.indexOf(reader.getLocalName());
            // Index 0 is deletion and 1 is insertion, and each is added as a change in document
            // order; format-change (2) is only reported.
            switch (index)
            {
                case 0:
                    change = readDeletion(container);
                    break;
                case 1:
                    change = readInsertion(reader);
                    break;
                case 2:
                    container.reportUnsupportedNode(1, true, "changed-region");
                    continue;
                default:
                    reader.skip();
                    continue;
            }

            region.addChange(change);
        }

        // The region is stored under its id; change-start/change-end in the text open and close it
        // (ChangeIdHandler).
        MapUtil.add(container.getChangedRegionsById(), region.getId(), region);
    }

    static void read(OdtImportContext container)
    {
        TokenReader reader = container.getCurrentElement();
        // A missing track-changes attribute defaults to "true", and any value other than exactly
        // "true" turns tracking off.
        container.getDocument().getRangeSet().trackChanges = "true".equals(reader.getAttribute("track-changes", "true"));

        while (reader.nextChild("tracked-changes"))
        {
            if ("changed-region".equals(reader.getLocalName()))
            {
                readChangedRegion(container);
            }
            else
            {
                reader.skip();
            }
        }
    }

    /**
     * Element names are looked up by position, and the switch statements above depend on this
     * order, so inserting or reordering entries shifts every index after the change.
     */
    private static final StringIndexMap2 changeElementNames = new StringIndexMap2(new String[]
            {
            "deletion", "insertion", "format-change", "change-info", "p", "h", "list", "table", "numbered-paragraph", "soft-page-break",
            "regular-polygon", "page-thumbnail", "measure", "scene", "change", "change-end", "change-start", "section", "a", "caption",
            "circle", "connector", "control", "custom-shape", "ellipse", "frame", "g", "line", "path", "polygon",
            "polyline", "rect", "alphabetical-index", "table-of-content", "illustration-index", "table-index", "object-index", "user-index",
            "bibliography", "creator", "date"
            });
}
