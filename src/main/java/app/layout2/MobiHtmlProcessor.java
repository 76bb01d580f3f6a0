/*
 * Converts a workbook into a Mobipocket e-book. create renders the workbook to an HTML tree,
 * rewrites each element's inline CSS into legacy HTML attributes and wrapper elements, serializes
 * the tree and writes the text as a sequence of binary records. convertElement walks the tree
 * depth first and dispatches on tag to the static helpers. Each helper reads the inline style
 * attribute before convertElement deletes it. splitIntoChunks cuts the serialized text at tag
 * boundaries and records each chunk's byte offset, so bookmarks and links can be resolved per
 * chunk before the text is rejoined and split into records.
 */
package app.layout2;

import app.core.Buffer2;
import app.core.ByteWriter;
import app.core.Color2;
import app.core.Lists;
import app.layout2.NumberFormatHelper;
import app.core.SequenceConstants;
import app.core.StringBuilders;
import app.core.StringUtils2;
import app.core.TextEncoding;
import java.util.ArrayList;
import java.util.Iterator;

final class MobiHtmlProcessor extends ConverterBase implements ObjectFactory2 {
    /**
     * Copies a td's inline background-color into a bgcolor attribute as hex; a cell without a
     * style attribute, or without that property, is left unchanged.
     */
    private static void applyTdStyle(GridBuilder node) {
        LabeledEntry styleAttr = node.getAttributes().findByName("style");
        if (styleAttr == null) {
            return;
        }
        ComputedStyle style = CssRuleParser.parseDeclarationValue(styleAttr.getValueText(), 0);
        Color2 bgColor = style.getBorderValue("background-color");
        if (bgColor != null) {
            NamedEntry2 attr = new NamedEntry2("bgcolor", OoxmlValues.toHexColor(bgColor));
            node.getAttributes().set(attr);
        }
    }

    /**
     * Every table gets border="1", whatever borders its inline style declared, since that style is
     * dropped afterwards.
     */
    private static void addTableBorder(GridBuilder node) {
        NamedEntry2 attr = new NamedEntry2("border", "1");
        node.getAttributes().set(attr);
    }

    /**
     * Numbers the li children from start, or from 1 when start is absent. An li without value gets
     * the counter and advances it; an li with value keeps it and resets the counter to the number after it.
     * Example: start="3" and three plain items give 3, 4 and 5.
     */
    private static void applyOlStart(GridBuilder node) {
        LabeledEntry startAttr = node.getAttributes().findByName("start");
        int number = 1;
        if (startAttr != null) {
            number = NumberFormatHelper.parseIntTrim(startAttr.getValueText());
        }
        Iterator<LayoutNode7> it = node.getChildNodes().iterator();
        while (it.hasNext()) {
            LayoutNode7 child = it.next();
            // Each child is cast to GridBuilder before its tag is checked; elements other than li
            // are passed over without touching the counter.
            GridBuilder li = (GridBuilder)child;
            if ("li".equals(li.getTagName())) {
                LabeledEntry valueAttr = li.getAttributes().findByName("value");
                if (valueAttr != null) {
                    number = NumberFormatHelper.parseIntTrim(valueAttr.getValueText()) + 1;
                } else {
                    NamedEntry2 added = new NamedEntry2("value", NumberFormatHelper.intToString(number));
                    li.getAttributes().set(added);
                    number++;
                }
            }
        }
    }

    /**
     * For paragraphs and headings, turns inline background-color into bgcolor and text-align into
     * align. Without a style attribute on the node itself nothing happens, even if an enclosing
     * div has a background.
     */
    private static void applyBlockStyle(GridBuilder node) {
        String tag = node.getTagName();
        OoxmlValues.isParagraphOrHeading(tag);
        LabeledEntry styleAttr = node.getAttributes().findByName("style");
        if (styleAttr == null) {
            return;
        }
        ComputedStyle style = CssRuleParser.parseDeclarationValue(styleAttr.getValueText(), 0);
        Color2 bgColor = style.getBorderValue("background-color");
        if (bgColor == null) {
            // Fall back to the background of an enclosing div
            GridBuilder parent = node.getParentElement();
            // Only the direct parent is checked, and only when it is a div; the node is expected
            // to have a parent element here.
            if ("div".equals(parent.getTagName())) {
                LabeledEntry parentStyleAttr = parent.getAttributes().findByName("style");
                if (parentStyleAttr != null) {
                    bgColor = CssRuleParser.parseDeclarationValue(parentStyleAttr.getValueText(), 0).getBorderValue("background-color");
                }
            }
        }
        if (bgColor != null) {
            NamedEntry2 bgAttr = new NamedEntry2("bgcolor", OoxmlValues.toHexColor(bgColor));
            node.getAttributes().set(bgAttr);
        }
        Declaration prop = style.getProperty("text-align");
        if (prop != null) {
            NamedEntry2 alignAttr = null;
            StringValue[] alignValues = new StringValue[] {
                CssValue.CENTER,
                CssValue.JUSTIFY,
                CssValue.LEFT,
                CssValue.RIGHT
            };
            // Only the first value of text-align is compared, so any other keyword (for example
            // start) leaves the node without an align attribute.
            for (int i = 0; i < 4; i++) {
                StringValue align = alignValues[i];
                if (prop.getValue().first().isEqualTo(align)) {
                    alignAttr = new NamedEntry2("align", align.getText());
                }
            }
            if (alignAttr != null) {
                node.getAttributes().set(alignAttr);
            }
        }
    }

    /**
     * Moves color, font-family and font-size from the inline style onto a font element; if none of
     * the three is set, no font element is made.
     */
    private static void applyFontStyle(GridBuilder node) {
        LabeledEntry styleAttr = node.getAttributes().findByName("style");
        if (styleAttr == null) {
            return;
        }
        ComputedStyle style = CssRuleParser.parseDeclarationValue(styleAttr.getValueText(), 0);
        Color2 color = style.getBorderValue("color");
        Declaration fontFamily = style.getProperty("font-family");
        Declaration fontSize = style.getProperty("font-size");
        if (color == null && fontFamily == null && fontSize == null) {
            return;
        }
        // With children present the attributes go on a new font group built over all of them; a
        // childless node receives the attributes itself.
        GridBuilder fontNode = ensureChild(node, "font");
        if (color != null) {
            NamedEntry2 colorAttr = new NamedEntry2("color", OoxmlValues.toHexColor(color));
            fontNode.getAttributes().set(colorAttr);
        }
        if (fontFamily != null) {
            // The declaration's whole value, as toText renders it, becomes the face attribute.
            String family = fontFamily.getValue().toText();
            NamedEntry2 faceAttr = new NamedEntry2("face", family);
            fontNode.getAttributes().set(faceAttr);
        }
        if (fontSize != null) {
            double size = CssConverter.getFontSizeValue(fontSize.getValue());
            // Map the point size onto the HTML font size scale 1..7
            double sizeScale;
            // Each bound is exclusive: 12 falls in [11.5, 13.5) and gives size 3, while exactly
            // 8.5 already gives 2.
            if (size < 8.5) {
                sizeScale = 1.0;
            } else if (size < 11.5) {
                sizeScale = 2.0;
            } else if (size < 13.5) {
                sizeScale = 3.0;
            } else if (size < 17.5) {
                sizeScale = 4.0;
            } else if (size < 21.0) {
                sizeScale = 5.0;
            } else if (size < 23.0) {
                sizeScale = 6.0;
            } else {
                sizeScale = 7.0;
            }
            NamedEntry2 sizeAttr = new NamedEntry2("size", NumberFormatHelper.intToString((int)sizeScale));
            fontNode.getAttributes().set(sizeAttr);
        }
    }

    /**
     * Depth-first rewrite: the tag handler runs first, then applyFontStyle for every element, then
     * the style attribute is removed, so anything that reads style must run before that removal.
     */
    private void convertElement(GridBuilder node) {
        String tag = node.getTagName();
        if (OoxmlValues.isParagraphOrHeading(tag))
        {
            applyBlockStyle(node);
        } else if ("ol".equals(tag)) {
            applyOlStart(node);
        } else if ("table".equals(tag)) {
            addTableBorder(node);
        } else if ("td".equals(tag)) {
            applyTdStyle(node);
        } else if ("span".equals(tag)) {
            convertSpan(node);
        } else if ("br".equals(tag)) {
            convertPageBreak(node);
        }
        applyFontStyle(node);
        node.getAttributes().removeByName("style");
        // Children are read after this node's handlers ran, so a wrapper made by ensureChild is
        // visited too and the original children are reached through it.
        for (int i = 0; i < node.getChildNodes().getCount(); i++) {
            LayoutNode7 child = node.getChildNodes().get(i);
            if (child instanceof GridBuilder) {
                convertElement((GridBuilder)child);
            }
        }
    }

    /**
     * Asks createGroup for a group called name over the child range 0 to count and returns it;
     * with no children the node itself is returned, so callers then work on the node.
     */
    private static GridBuilder ensureChild(GridBuilder node, String name) {
        HtmlChildren nodes = node.getChildNodes();
        if (nodes.getCount() > 0) {
            return nodes.createGroup(name, 0, nodes.getCount());
        }
        return node;
    }

    /**
     * Splits html into chunks that each start at a tag. Example: with '<' at 0, 5000 and 9000, no
     * cut happens at 0 or 5000; at 9000 the pending 9000 chars exceed 8192, giving chunk [0,
     * 9000); the end of text then gives [9000, length). A chunk can pass 8192 chars because the
     * cut waits for the next tag, and empty html yields one empty chunk.
     */
    private static ArrayList<NamedPair> splitIntoChunks(String html, TextEncoding enc) {
        ArrayList<NamedPair> result = new ArrayList<>();
        int start = 0;
        int ltIndex = 0;
        int part = 0;
        int partIndex = 0;
        int partBytes = 0;
        do {
            ltIndex = StringUtils2.indexOfFromMode(html, "<", start, SequenceConstants.SIX);
            int end = ltIndex >= 0 ? ltIndex : html.length();
            // Cut before a tag once the pending text exceeds 8192 chars, and at the end of the text
            if (end - part > 8192 || ltIndex < 0) {
                // end - part + part equals end, so the chunk is html from part up to end.
                String chunk = html.substring(part, end - part + part);
                Lists.addAndGetIndex(result, new NamedPair(chunk, partIndex, partBytes));
                partIndex++;
                // partBytes is taken before adding, so each pair carries the encoded byte length
                // of all earlier chunks, which is where it starts in the joined text.
                partBytes += enc.encodedLength(chunk);
                // After the final cut ltIndex is -1, but the loop ends at once, so part is not
                // read again.
                part = ltIndex;
            }
            start = ltIndex + 1;
        } while (ltIndex >= 0);
        return result;
    }

    /**
     * Shared base settings are applied first and the lines after them override padding, stylesheet
     * file name, table width, image resolution and OfficeMath export for this output.
     */
    private static void configureWriter(HtmlSaveOptions options) {
        ConverterBase.applyBaseOptions(options);
        options.setPaddingBottom(0);
        options.setCssStyleSheetFileName("");
        options.setMaxTableWidth(0);
        options.setImageResolution(2);
        options.setExportOfficeMath(false);
    }

    /**
     * Looks in the first child of node for a style element; only the first one found is removed,
     * and the break also stops the iterator right after its collection is changed.
     */
    private static void removeStyleChild(GridBuilder node) {
        GridBuilder htmlNode = (GridBuilder)node.getChildNodes().get(0);
        Iterator<LayoutNode7> it = htmlNode.getChildNodes().iterator();
        while (it.hasNext()) {
            LayoutNode7 child = it.next();
            GridBuilder childElement = (GridBuilder)child;
            if ("style".equals(childElement.getTagName())) {
                htmlNode.getChildNodes().remove(childElement);
                break;
            }
        }
    }

    /**
     * A br whose inline style has page-break-before: always is replaced by an mbp:pagebreak
     * element; any other br is left in place.
     */
    private static void convertPageBreak(GridBuilder node) {
        LabeledEntry styleAttr = node.getAttributes().findByName("style");
        if (styleAttr == null) {
            return;
        }
        ComputedStyle style = CssRuleParser.parseDeclarationValue(styleAttr.getValueText(), 0);
        Declaration prop = style.getProperty("page-break-before");
        if (prop == null) {
            return;
        }
        if (!prop.getValue().first().isEqualTo(CssValue.ALWAYS)) {
            return;
        }
        GridBuilder parent = node.getParentElement();
        // The index is taken before removal so the page break lands exactly where the br was.
        int index = node.getIndexInParent();
        parent.getChildNodes().remove(node);
        GridBuilder pageBreak = new GridBuilder("mbp:pagebreak", 1);
        parent.getChildNodes().insert(index, pageBreak);
    }

    /**
     * Puts background-color on the span as bgcolor, then each matching property wraps the content
     * in one more element, each inside the previous one: bold italic gives span, b, i and then the
     * original children. A span with no children gets no wrappers, because ensureChild then
     * returns the span itself.
     */
    private static void convertSpan(GridBuilder node) {
        LabeledEntry styleAttr = node.getAttributes().findByName("style");
        if (styleAttr == null) {
            return;
        }
        ComputedStyle style = CssRuleParser.parseDeclarationValue(styleAttr.getValueText(), 0);
        Color2 bgColor = style.getBorderValue("background-color");
        if (bgColor != null) {
            NamedEntry2 bgAttr = new NamedEntry2("bgcolor", OoxmlValues.toHexColor(bgColor));
            node.getAttributes().set(bgAttr);
        }
        Declaration prop = style.getProperty("font-weight");
        if (prop != null && prop.getValue().first().isEqualTo(CssValue.BOLD)) {
            node = ensureChild(node, "b");
        }
        prop = style.getProperty("font-style");
        if (prop != null && prop.getValue().first().isEqualTo(CssValue.ITALIC)) {
            node = ensureChild(node, "i");
        }
        prop = style.getProperty("text-decoration");
        if (prop != null) {
            // Only the first text-decoration value is tested, so at most one of strike and u is
            // added.
            if (prop.getValue().first().isEqualTo(CssValue.LINE_THROUGH)) {
                node = ensureChild(node, "strike");
            }
            if (prop.getValue().first().isEqualTo(CssValue.UNDERLINE)) {
                node = ensureChild(node, "u");
            }
        }
        prop = style.getProperty("vertical-align");
        if (prop != null) {
            if (prop.getValue().first().isEqualTo(CssValue.SUB)) {
                node = ensureChild(node, "sub");
            } else if (prop.getValue().first().isEqualTo(CssValue.SUPER)) {
                node = ensureChild(node, "sup");
            }
        }
    }

    @Override
    public final MimeResult create(SheetCalcState wb) {
        initialize(wb);
        getContext().owner.prepare();
        // configureWriter adjusts the options that cloneOptions returns, and both the HTML writer
        // and the serializer below read those options.
        HtmlSaveOptions options = ((HtmlSaveOptions)getContext().owner).cloneOptions();
        setSaveOptions(options);
        configureWriter(getSaveOptions());
        GridBuilder htmlNode;
        ItemList12 formData = new ItemList12();
        Buffer2 fontIndex = new Buffer2();
        try {
            HtmlDocumentWriter2 writer = new HtmlDocumentWriter2(getContext().workbook, fontIndex, null, getSaveOptions(), getContext(), formData, null);
            // Rendering fills formData with the images and fonts collected further on; fontIndex
            // is released in the finally block even when rendering throws.
            writer.renderSingleNode();
            writer.writerList.size();
            htmlNode = writer.writerList.get(0).getRootNode();
            // Child 1 of the root is where body would sit; a frameset there stops the conversion
            // with an IllegalStateException.
            GridBuilder bodyNode = (GridBuilder)htmlNode.getChildNodes().get(1);
            if ("frameset".equals(bodyNode.getTagName())) {
                throw new IllegalStateException("Documents with frames aren't supported.");
            }
        } finally {
            fontIndex.release();
        }
        convertElement(htmlNode);
        removeStyleChild(htmlNode);
        // Anchors are registered on the tree before serialization, so the chunk passes below can
        // locate them in the text.
        BookmarkLinker<ElementImpl> tocMarkers = new ElementFactory(getSaveOptions());
        tocMarkers.registerLinkAnchors(htmlNode);
        String html = SerializationUtil.toXmlString(htmlNode, getSaveOptions());
        ArrayList<NamedPair> chunks = splitIntoChunks(html, getSaveOptions().getEncoding());
        for (NamedPair chunk : chunks) {
            tocMarkers.assignBookmarkPositions(chunk.getName(), chunk.getStart(), chunk.getEnd());
        }
        // A separate loop, so every chunk's bookmark positions are assigned before any chunk's
        // links are rewritten.
        for (NamedPair chunk : chunks) {
            String xml = chunk.getName();
            xml = tocMarkers.rewriteLinks(xml);
            chunk.setName(xml);
        }
        StringBuilder fullHtmlBuilder = new StringBuilder();
        for (NamedPair chunk : chunks) {
            StringBuilders.appendIfNotNull(fullHtmlBuilder, chunk.getName());
        }
        String fullHtml = fullHtmlBuilder.toString();
        // Length in encoded bytes of the text after link rewriting, used in the head table and the
        // header record.
        int totalLength = getSaveOptions().getEncoding().encodedLength(fullHtml);
        ArrayList<MobiResource> images = ConverterBase.collectImages(formData);
        ArrayList<MobiResource> fonts = ConverterBase.collectFonts(formData);
        ArrayList<BytePair> records = ConverterBase.splitTextRecords(fullHtml, getSaveOptions().getEncoding());
        HeaderWriter metas = new HeaderWriter();
        metas.writeHeader();
        HeadTableWriter phdr = new HeadTableWriter();
        phdr.writeHeadTable(totalLength);
        RenderStage exth = new RenderStage();
        exth.applyDefaults();
        setOutput(new ByteWriter(getContext().sheetData));
        // Record 0 is the header and records 1 to n hold the text, so the first record that is not
        // text sits at n + 1.
        int firstNonTextIndex = records.size() + 1;
        // Images, header and text, fonts, and three trailing records. Example: 4 text records, 2
        // images and 1 font give 11 records: header 0, text 1-4, images 5-6, font 7, then 8, 9 and
        // 10 for the three trailing records.
        setRecordCount(images.size() + firstNonTextIndex + fonts.size() + 1 + 1 + 1);
        // The header record's stream position becomes entry 0 of the offset table before anything
        // is written.
        int fdstIndex = (int)getWriter().getStream().getPosition();
        getOffsetTable().setEntry(0, fdstIndex);
        writeHeaderRecord(totalLength, records.size(), firstNonTextIndex, 6, firstNonTextIndex);
        setHeaderPosition(fdstIndex);
        writeTextRecords(records);
        // The record indices below are derived from one another in the same order as the count
        // above, so they must stay consistent with it.
        int imageStart = records.size() + 1;
        writeImageRecords(images, imageStart);
        int fontStart = imageStart + images.size();
        writeFontRecords(fonts, fontStart);
        int metaIndex = fontStart + fonts.size();
        writeFlisRecord(metas, metaIndex);
        int headTableIndex = metaIndex + 1;
        writeFcisRecord(phdr, headTableIndex);
        writeEndRecord(exth, headTableIndex + 1);
        return new MimeResult("application/x-mobipocket-ebook");
    }
}
