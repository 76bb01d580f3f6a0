/*
 * Builds a WordprocessingML package from the context's sheets, either as one table per rendered
 * page or as one whole-page picture per page. writeDocumentPart drives the flow: renderSheets
 * first decides between the two modes, then renders every page and registers each produced image
 * as a media part with its relationship and size. Afterwards the body is written, either by
 * writeTable and its row, cell and drawing helpers or by an inline picture per image. The image
 * counter and the size map are shared state, and they tie each body reference to the media part
 * written earlier.
 */
package app.layout;

import app.core.Color2;

import java.util.ArrayList;
import java.util.HashMap;

import app.layout.core.util.StringBuilderUtil;
import app.layout.TableSource;
import app.layout.graphics.util.ColorHex;
import app.layout.graphics.util.EmbeddedResources;

/**
 * Subclass of DocxPackageBuilder that fills the document, relationship and content-type parts the
 * base class writes. The image ids it hands out assume that addDefaultContentTypes has already
 * taken rId1 to rId5.
 */
class WordDocumentWriter extends DocxPackageBuilder {
    /**
     * When true, every page becomes a single EMF picture instead of a table. It starts from the
     * options and can later be switched on, but never off, by writeContentTypes.
     */
    private boolean wideTables;
    /**
     * Kept as WordOptions so the render options and the pagesAsImages flag can be read directly.
     */
    private WordOptions options;

    public WordDocumentWriter(Context2 context, Config options) {
        super(context);

        // The cast throws ClassCastException if the caller passes any Config that is not a
        // WordOptions.
        this.options = (WordOptions) options;
        wideTables = this.options.pagesAsImages;
    }

    // TABLE
    private void writeTable(XmlWriter2 xml, RunSplitter table, Sheet sheet) {
        // Overlapping runs are split before any rows are read, so the cells walked below no longer
        // overlap.
        table.splitOverlaps();

        xml.startElement("w:tbl");
        {   // TABLE_PROPERTIES
            xml.startElement("w:tblPr");
            // An auto table width, together with the fixed layout set below, makes each cell's own
            // w:tcW width decide the column sizes.
            xml.writeRaw("<w:tblW w:w=\"0\" w:type=\"auto\"/>");
            // Grid lines are only drawn when the sheet's page setup asks for printed grid lines.
            // Each edge gets a single line of size 4, which is in eighths of a point, so half a
            // point.
            if(sheet.getPageSetup().isPrintGridLines()) {
                xml.startElement("w:tblBorders");
                xml.writeRaw("<w:top w:val=\"single\" w:sz=\"4\" w:space=\"0\" w:color=\"auto\"/>");
                xml.writeRaw("<w:left w:val=\"single\" w:sz=\"4\" w:space=\"0\" w:color=\"auto\"/>");
                xml.writeRaw("<w:bottom w:val=\"single\" w:sz=\"4\" w:space=\"0\" w:color=\"auto\"/>");
                xml.writeRaw("<w:right w:val=\"single\" w:sz=\"4\" w:space=\"0\" w:color=\"auto\"/>");
                xml.writeRaw("<w:insideH w:val=\"single\" w:sz=\"4\" w:space=\"0\" w:color=\"auto\"/>");
                xml.writeRaw("<w:insideV w:val=\"single\" w:sz=\"4\" w:space=\"0\" w:color=\"auto\"/>");
                xml.endElement();
            }
            // A fixed layout stops Word from resizing columns to fit their content, so the widths
            // taken from the rendered page are kept.
            xml.writeRaw("<w:tblLayout w:type=\"fixed\"/>");
            xml.writeRaw("<w:tblLook w:val=\"04A0\" w:firstRow=\"1\" w:lastRow=\"0\" w:firstColumn=\"1\" w:lastColumn=\"0\" w:noHBand=\"0\" w:noVBand=\"1\"/>");
            xml.endElement();

            // The grid always declares two columns of 1020 twips. The real widths come from each
            // cell's tcW and gridSpan values.
            xml.startElement("w:tblGrid");
            xml.writeRaw("<w:gridCol w:w=\"1020\"/>");
            xml.writeRaw("<w:gridCol w:w=\"1020\"/>");
            xml.endElement();
        }
        // The title row is inserted at the front of this table's rows, so it is written before the
        // page content. Because writeTable runs once per section, every section gets its own title
        // row.
        addTitleRow(table);
        // Rows are written in list order. Empty rows are skipped inside writeRow.
        for(Object row : table.rows) {
            writeRow(xml, (SegmentList) row, table);
        }
        xml.endElement();
        // dirty is true only for the last page of the last sheet (see renderSheets). So a page
        // break follows every table except the final one, and no empty page is left at the end.
        if(!table.dirty) {
            xml.startElement("w:p");
            xml.startElement("w:r");
            xml.writeRaw("<w:br w:type=\"page\"/>");
            xml.endElement();
            xml.endElement();
        }
    }

    // TABLE_ROW
    private void writeRow(XmlWriter2 xml, SegmentList row, RunSplitter table) {
        // A row without items produces no w:tr at all, so it never yields an empty row element.
        if(row.items.size() <= 0) {
            return;
        }
        // Widths are computed before any cell is written, because writeCell reads width and
        // spanWidth from each cell.
        row.computeWidths();
        xml.startElement("w:tr");
        {
            xml.startElement("w:trPr");
            {
                xml.startElement("w:trHeight");
                // The cast applies to spacing before the multiply, so the fraction is dropped
                // first. For example, the title row's 12.75 gives 12 * 20 = 240 twips, and the
                // exact rule then forces that height.
                xml.writeAttribute("w:val", IntParser.format((int) row.spacing * 20)); // twips conversion
                xml.writeAttribute("w:hRule", "exact");
                xml.endElement();
            }
            xml.endElement();
        }
        // A one-element array lets writeCell move the next free column forward, and the next call
        // sees the new value.
        int[] col = new int[] {0};
        for(Object cell : row.items) {
            writeCell(xml, (TableCell) cell, table, col);
        }
        xml.endElement();
    }

    // TABLE_CELL
    private void writeCell(XmlWriter2 xml, TableCell cell, RunSplitter segments, int[] col) {
        // Cells that start left of the next free column are covered by an earlier span and are
        // skipped. For example, a cell at column 0 with span 3 sets the next free column to 3, a
        // later cell at column 1 is dropped, and a cell at column 3 is written.
        if(col[0] > cell.column) {
            return;
        }
        // The next free column moves past every column this cell covers.
        col[0] = cell.column + cell.columnSpan;
        xml.startElement("w:tc");
        xml.startElement("w:tcPr");
        // Spanning cells take their width from spanWidth and add gridSpan. In that branch the end
        // tag below closes gridSpan, while in the other branch it closes tcW.
        if(cell.columnSpan > 1) {
            int width = (int)(cell.spanWidth) * 20; // twips conversion
            xml.startElement("w:tcW");
            xml.writeAttribute("w:w", IntParser.format(width));
            xml.writeAttribute("w:type", "dxa");
            xml.endElement();
            xml.startElement("w:gridSpan");
            xml.writeAttribute("w:val", IntParser.format(cell.columnSpan));
        }
        else {
            int width = (int)(cell.width) * 20; // twips conversion
            xml.startElement("w:tcW");
            xml.writeAttribute("w:w", IntParser.format(width));
            xml.writeAttribute("w:type", "dxa");
        }
        xml.endElement();

        // The masks pair with the border indexes: 1024 with 4 for top, 256 with 1 for left, 2048
        // with 8 for bottom, and 512 with 2 for right. An edge is written only when the style has
        // that flag set.
        if(cell.style != null && cell.style.hasBorders()) {
            xml.startElement("w:tcBorders");
            writeBorder(xml, cell.style, 1024, 4, "w:top");
            writeBorder(xml, cell.style, 256, 1, "w:left");
            writeBorder(xml, cell.style, 2048, 8, "w:bottom");
            writeBorder(xml, cell.style, 512, 2, "w:right");
            xml.endElement();
        }

        // A cell spanning several rows starts a vertical merge. Later pieces of the same cell are
        // marked as continued, so Word joins them to the cell above.
        if(cell.rowSpan > 1 || cell.continued) {
            xml.startElement("w:vMerge");
            xml.writeAttribute("w:val", cell.continued ? "continue" : "restart");
            xml.endElement();
        }
        {
            xml.startElement("w:vAlign");
            xml.writeAttribute("w:val", OoxmlValues.verticalAlignment(cell.verticalAlignment));
            xml.endElement();
        }
        // Shading is only written for a non-empty background, so cells without a background keep
        // the table's default.
        if(!cell.background.isEmpty()) {
            writeShading(xml, cell);
        }
        xml.endElement();
        xml.startElement("w:p");
        {
            xml.startElement("w:pPr");
            xml.startElement("w:jc");
            xml.writeAttribute("w:val", OoxmlValues.justification(cell.horizontalAlignment));
            xml.endElement();
            xml.endElement();
            xml.startElement("w:r");
            {
                xml.startElement("w:rPr");
                writeRunProperties(xml, cell);
                xml.endElement();
                // Continued cells get run properties but no text, so merged text is shown once, in
                // the first cell of the merge. Drawings anchored to the cell are then added to the
                // same run.
                if(!cell.continued) {
                    xml.startElement("w:t");
                    xml.writeText(cell.text);
                    xml.endElement();
                }
                // DRAWING
                writeDrawings(xml, cell, segments, col[0]);
                xml.endElement();
            }
        }
        xml.endElement();
        xml.endElement();
    }

    // TEXT_RUN_PROPERTIES
    private void writeRunProperties(XmlWriter2 xml, TableCell cell) {
        // Font name, size, bold, italic and underline are always written. Color is written only
        // when the font has one.
        StyleFont style = cell.font;
        xml.startElement("w:rFonts");
        xml.writeAttribute("w:ascii", style.getName());
        xml.endElement();
        xml.startElement("w:sz");
        // w:sz is in half-points, so a 10 pt font becomes 20.
        xml.writeAttribute("w:val", IntParser.format(style.getSize() * 2));
        xml.endElement();
        xml.startElement("w:b");
        xml.writeAttribute("w:val", OoxmlValues.onOff(cell.font.isBold()));
        xml.endElement();
        xml.startElement("w:i");
        xml.writeAttribute("w:val", OoxmlValues.onOff(cell.font.isItalic()));
        xml.endElement();
        xml.startElement("w:u");
        xml.writeAttribute("w:val", OoxmlValues.underline(cell.font.getUnderline()));
        xml.endElement();
        if(cell.font.hasColor()) {
            xml.startElement("w:color");
            // The mask drops the alpha byte and keeps the RGB value. For example, ARGB 0xFF336699
            // becomes 0x336699 before it is turned into hex.
            xml.writeAttribute("w:val", ColorHex.toHex(cell.font.getColor().getArgb() & 0xffffff));
            xml.endElement();
        }
    }

    /**
     * Builds a bold italic 10 pt black Arial title cell from the context title and inserts it as
     * the first row of the given table. It returns early and adds nothing when the title is empty.
     */
    private void addTitleRow(RunSplitter table) {
        String title = context.getTitle(); // Context title
        if(StringUtil.isEmpty(title)) {
            return;
        }
        // Row spacing of 12.75 becomes 240 twips once writeRow truncates and converts it.
        SegmentList row = new SegmentList(0, 12.75f);
        TableCell cell = new TableCell();
        row.items.add(cell);
        CellStyle2 style = new CellStyle2(context.getSheets());
        style.getFont().setName("Arial");
        style.getFont().setSize(10);
        style.getFont().setColor(Color2.BLACK);
        style.getFont().setBold(true);
        style.getFont().setItalic(true);
        cell.text = title;
        // The title cell spans maxY - minY + 1 of the table's layout box. For example, a box from
        // 2 to 6 gives a span of 5.
        cell.columnSpan = table.layoutBox.maxY - table.layoutBox.minY + 1;
        cell.font = style.getFont();
        cell.background = Color2.TRANSPARENT;

        // Inserting at index 0 pushes all rendered rows down by one.
        table.rows.add(0, row);
    }

    /**
     * Writes namespace declarations on the root element. Page-picture mode gets a short set
     * without mc:Ignorable, and table mode gets the wider set.
     */
    private void writeNamespaces(XmlWriter2 xml) {
        if(wideTables) {
            xml.writeAttribute("xmlns:ve", "http://schemas.openxmlformats.org/markup-compatibility/2006");
            xml.writeAttribute("xmlns:o", "urn:schemas-microsoft-com:office:office");
            xml.writeAttribute("xmlns:r", "http://schemas.openxmlformats.org/officeDocument/2006/relationships");
            xml.writeAttribute("xmlns:m", "http://schemas.openxmlformats.org/officeDocument/2006/math");
            xml.writeAttribute("xmlns:v", "urn:schemas-microsoft-com:vml");
            xml.writeAttribute("xmlns:w10", "urn:schemas-microsoft-com:office:word");
            xml.writeAttribute("xmlns:wp", "http://schemas.openxmlformats.org/drawingml/2006/wordprocessingDrawing");
            xml.writeAttribute("xmlns:w", "http://schemas.openxmlformats.org/wordprocessingml/2006/main");
            xml.writeAttribute("xmlns:wne", "http://schemas.microsoft.com/office/word/2006/wordml");
            xml.writeAttribute("xmlns:w14", "http://schemas.microsoft.com/office/word/2010/wordml");
            xml.writeAttribute("xmlns:a", "http://schemas.openxmlformats.org/drawingml/2006/main");
            xml.writeAttribute("xmlns:pic", "http://schemas.openxmlformats.org/drawingml/2006/picture");
            xml.writeAttribute("xmlns:a14", "http://schemas.microsoft.com/office/drawing/2010/main");
        }
        else {
            xml.writeAttribute("xmlns:wpc", "http://schemas.microsoft.com/office/word/2010/wordprocessingCanvas");
            xml.writeAttribute("xmlns:cx", "http://schemas.microsoft.com/office/drawing/2014/chartex");
            xml.writeAttribute("xmlns:cx1", "http://schemas.microsoft.com/office/drawing/2015/9/8/chartex");
            xml.writeAttribute("xmlns:cx2", "http://schemas.microsoft.com/office/drawing/2015/10/21/chartex");
            xml.writeAttribute("xmlns:cx3", "http://schemas.microsoft.com/office/drawing/2016/5/9/chartex");
            xml.writeAttribute("xmlns:cx4", "http://schemas.microsoft.com/office/drawing/2016/5/10/chartex");
            xml.writeAttribute("xmlns:cx5", "http://schemas.microsoft.com/office/drawing/2016/5/11/chartex");
            xml.writeAttribute("xmlns:cx6", "http://schemas.microsoft.com/office/drawing/2016/5/12/chartex");
            xml.writeAttribute("xmlns:cx7", "http://schemas.microsoft.com/office/drawing/2016/5/13/chartex");
            xml.writeAttribute("xmlns:cx8", "http://schemas.microsoft.com/office/drawing/2016/5/14/chartex");
            xml.writeAttribute("xmlns:mc", "http://schemas.openxmlformats.org/markup-compatibility/2006");
            xml.writeAttribute("xmlns:aink", "http://schemas.microsoft.com/office/drawing/2016/ink");
            xml.writeAttribute("xmlns:am3d", "http://schemas.microsoft.com/office/drawing/2017/model3d");
            xml.writeAttribute("xmlns:o", "urn:schemas-microsoft-com:office:office");
            xml.writeAttribute("xmlns:r", "http://schemas.openxmlformats.org/officeDocument/2006/relationships");
            xml.writeAttribute("xmlns:m", "http://schemas.openxmlformats.org/officeDocument/2006/math");
            xml.writeAttribute("xmlns:v", "urn:schemas-microsoft-com:vml");
            xml.writeAttribute("xmlns:wp14", "http://schemas.microsoft.com/office/word/2010/wordprocessingDrawing");
            xml.writeAttribute("xmlns:wp", "http://schemas.openxmlformats.org/drawingml/2006/wordprocessingDrawing");
            xml.writeAttribute("xmlns:w10", "urn:schemas-microsoft-com:office:word");
            xml.writeAttribute("xmlns:w", "http://schemas.openxmlformats.org/wordprocessingml/2006/main");
            xml.writeAttribute("xmlns:w14", "http://schemas.microsoft.com/office/word/2010/wordml");
            xml.writeAttribute("xmlns:w15", "http://schemas.microsoft.com/office/word/2012/wordml");
            xml.writeAttribute("xmlns:w16cex", "http://schemas.microsoft.com/office/word/2018/wordml/cex");
            xml.writeAttribute("xmlns:w16cid", "http://schemas.microsoft.com/office/word/2016/wordml/cid");
            xml.writeAttribute("xmlns:w16", "http://schemas.microsoft.com/office/word/2018/wordml");
            xml.writeAttribute("xmlns:w16se", "http://schemas.microsoft.com/office/word/2015/wordml/symex");
            xml.writeAttribute("xmlns:wpg", "http://schemas.microsoft.com/office/word/2010/wordprocessingGroup");
            xml.writeAttribute("xmlns:wpi", "http://schemas.microsoft.com/office/word/2010/wordprocessingInk");
            xml.writeAttribute("xmlns:wne", "http://schemas.microsoft.com/office/word/2006/wordml");
            xml.writeAttribute("xmlns:wps", "http://schemas.microsoft.com/office/word/2010/wordprocessingShape");
            // Lists the prefixes a consumer may ignore if it does not understand them. Every
            // prefix named here is declared above in this branch.
            xml.writeAttribute("mc:Ignorable", "w14 w15 w16se w16cid w16 w16cex wp14");
        }
    }

    // Switches to whole-page images when a sheet is rendered too small or a page spans too many columns
    private void writeContentTypes() {
        // Runs a trial layout of each sheet with the same render options as renderSheets. It stops
        // at the first sheet or page that calls for picture mode.
        for(int i = 0; i < context.getSheets().getCount(); i++) {
            Sheet sheet = context.getSheets().get(i);
            PageRenderer2 renderer = new PageRenderer2(sheet, options.renderOptions);
            final int pagesCount = renderer.getPageCount();
            // A render scale below 30 switches the whole document to pictures, even if other
            // sheets would fit.
            if(renderer.getScale() < 30) {
                wideTables = true;
                return;
            }
            for(int k = 0; k < pagesCount; k++) {
                CellRange bounds = renderer.getPageRange(k);
                // A page covering more than 25 columns, measured as end - start, also switches the
                // whole document to pictures. For example, a range from 0 to 30 does.
                if(bounds.end - bounds.start > 25) {
                    wideTables = true;
                    return;
                }
            }
        }
    }

    /**
     * Writes one cell edge from the style's border list. The mask is the style flag that says the
     * edge exists, and border is the index of that edge's line.
     */
    private void writeBorder(XmlWriter2 xml, CellStyle2 style, int mask, int border, String xmlNode) {
        // No border element is written unless the style has the flag given by mask.
        if(!style.hasFlag(mask)) {
            return;
        }
        // get(border) uses the same index values as the mask pairs in writeCell.
        BorderLine bl = style.getBorders().get(border);
        xml.startElement(xmlNode);
        xml.writeAttribute("w:val", "single");
        // The width is always 4 eighths of a point, whatever the source border's own style or
        // weight.
        int lineWidth = 4;
        xml.writeAttribute("w:sz", "" + lineWidth);
        xml.writeAttribute("w:space", "0");
        Color2 color = bl.getColor();
        // A transparent border color leaves out w:color, so Word uses its default color.
        if(!color.isTransparent()) {
            xml.writeAttribute("w:color", ColorHex.toHex(color.getArgb() & 0xffffff));
        }
        xml.endElement();
    }

    /**
     * Uses a clear pattern with an automatic pattern color, so only w:fill, taken from the cell
     * background, sets the visible shading.
     */
    private void writeShading(XmlWriter2 xml, TableCell cell) {
        xml.startElement("w:shd");
        xml.writeAttribute("w:val", "clear");
        xml.writeAttribute("w:color", "auto");
        // The fill string comes from ColorFormat, not from ColorHex as the font and border colors
        // do.
        xml.writeAttribute("w:fill", ColorFormat.toFillString(cell.background));
        xml.endElement();
    }

    /**
     * Writes a floating picture, anchored inside the cell, for each render setting of this section
     * whose width and height fields equal the cell's row and column. It reuses the index that
     * addImagePart gave that setting.
     */
    private void writeDrawings(XmlWriter2 xml, TableCell cell, RunSplitter segments, int col) {
        for(RenderSettings2 image : (ArrayList<RenderSettings2>) segments.items) {
            // Settings that don't match this cell are ignored here, and each matching one produces
            // its own anchor.
            if(image.width == cell.row && image.height == cell.column) {
                int index = image.index;
                String id = IntParser.format(index);
                // Image ids are offset by 5 because rId1 to rId5 are taken by the template parts.
                // Image 1 therefore points at rId6.
                String imageRId = "rId" + IntParser.format(index + 5);
                // The size string is "cx_cy" in EMUs, stored by addImagePart. Without an entry the
                // drawing is skipped rather than written without an extent.
                String ext = (String)imageSizes.get(id);
                if(ext != null) {
                    String[] exte = StringUtil.split(ext, '_');
                    String cx = exte[0];
                    String cy = exte[1];
                    xml.startElement("w:drawing");
                    xml.startElement("wp:anchor");
                    xml.writeAttribute("distT", "0");
                    xml.writeAttribute("distB", "0");
                    xml.writeAttribute("distL", "0");
                    xml.writeAttribute("distR", "0");
                    xml.writeAttribute("simplePos", "0");
                    // The z-order grows with depth. Depth 0 gives 50 and depth 2 gives 60, so
                    // deeper items sit above shallower ones.
                    xml.writeAttribute("relativeHeight", IntParser.format((image.depth + 10) * 5));
                    xml.writeAttribute("behindDoc", "0");
                    xml.writeAttribute("locked", "0");
                    xml.writeAttribute("layoutInCell", "1");
                    xml.writeAttribute("allowOverlap", "1");
                    {
                        xml.startElement("wp:simplePos");
                        xml.writeAttribute("x", "0");
                        xml.writeAttribute("y", "0");
                        xml.endElement();
                    }
                    {
                        // The offsets are rounded to EMUs and measured from the inside margin, and
                        // layoutInCell keeps the picture tied to this cell.
                        int left = NumberUtil5.toEmuRounded(image.offsetX);
                        xml.startElement("wp:positionH");
                        xml.writeAttribute("relativeFrom", "insideMargin");
                        xml.writeRaw("<wp:posOffset>" + IntParser.format(left) + "</wp:posOffset>");
                        xml.endElement();
                    }
                    {
                        int top = NumberUtil5.toEmuRounded(image.offsetY);
                        xml.startElement("wp:positionV");
                        xml.writeAttribute("relativeFrom", "insideMargin");
                        xml.writeRaw("<wp:posOffset>" + IntParser.format(top) + "</wp:posOffset>");
                        xml.endElement();
                    }
                    {
                        xml.startElement("wp:extent");
                        xml.writeAttribute("cx", cx);
                        xml.writeAttribute("cy", cy);
                        xml.endElement();
                    }
                    xml.writeRaw("<wp:effectExtent l=\"0\" t=\"0\" r=\"0\" b=\"0\"/>");
                    xml.writeRaw("<wp:wrapNone/>");
                    {
                        xml.startElement("wp:docPr");
                        xml.writeAttribute("id", id);
                        xml.writeAttribute("name", "Image" + id);
                        xml.endElement();
                    }
                    // The aspect ratio is locked, so resizing in Word keeps the stored cx:cy
                    // proportion.
                    xml.writeRaw("<wp:cNvGraphicFramePr><a:graphicFrameLocks xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\" noChangeAspect=\"1\"/></wp:cNvGraphicFramePr>");
                    {
                        xml.startElement("a:graphic");
                        xml.writeAttribute("xmlns:a", "http://schemas.openxmlformats.org/drawingml/2006/main");
                        {
                            xml.startElement("a:graphicData");
                            xml.writeAttribute("uri", "http://schemas.openxmlformats.org/drawingml/2006/picture");
                            {
                                xml.startElement("pic:pic");
                                xml.writeAttribute("xmlns:pic", "http://schemas.openxmlformats.org/drawingml/2006/picture");
                                xml.writeRaw(BuilderResults.asString(new StringBuilder().append("<pic:nvPicPr><pic:cNvPr id=\"").append(id).append("\" name=\"").append("Image ").append(id).append("\"/><pic:cNvPicPr/></pic:nvPicPr>")));
                                xml.writeRaw(BuilderResults.asString(new StringBuilder().append("<pic:blipFill><a:blip r:embed=\"").append(imageRId).append("\"/><a:stretch><a:fillRect/></a:stretch></pic:blipFill>")));
                                xml.writeRaw(BuilderResults.asString(new StringBuilder().append("<pic:spPr><a:xfrm><a:off x=\"0\" y=\"0\"/><a:ext cx=\"").append(cx).append("\" cy=\"").append(cy).append("\"/></a:xfrm><a:prstGeom prst=\"rect\"><a:avLst/></a:prstGeom></pic:spPr>")));
                                xml.endElement();
                            }
                            xml.endElement();
                        }
                        xml.endElement();
                    }
                    xml.endElement();
                    xml.endElement();
                }
            }
        }
    }

    /**
     * Registers the default extensions and the fixed template parts. It opens the template source
     * first, because every addPart call below copies from documentWriter.
     */
    @Override
    void addDefaultContentTypes() {
        ContentTypeEntry jpeg = new ContentTypeEntry(true, null, "image/jpeg", "jpeg");
        ListUtil.add(contentTypes, jpeg);
        ContentTypeEntry emf = new ContentTypeEntry(true, null, "image/emf", "emf");
        ListUtil.add(contentTypes, emf);
        ContentTypeEntry png = new ContentTypeEntry(true, null, "image/png", "png");
        ListUtil.add(contentTypes, png);
        ContentTypeEntry rels = new ContentTypeEntry(true, null, "application/vnd.openxmlformats-package.relationships+xml", "rels");
        ListUtil.add(contentTypes, rels);
        ContentTypeEntry xml = new ContentTypeEntry(true, null, "application/xml", "xml");
        ListUtil.add(contentTypes, xml);
        // The template parts are read from an embedded resource opened through TableSource.
        documentWriter = TableSource.open(EmbeddedResources.get("Aspose.Cells.dx"));
        // These five parts take rId1 to rId5 in the document relationships. That is why image
        // relationship ids start at rId6.
        addPart("word/styles.xml", "application/vnd.openxmlformats-officedocument.wordprocessingml.styles+xml", "rId1", "http://schemas.openxmlformats.org/officeDocument/2006/relationships/styles", "styles.xml");
        addPart("word/settings.xml", "application/vnd.openxmlformats-officedocument.wordprocessingml.settings+xml", "rId2", "http://schemas.openxmlformats.org/officeDocument/2006/relationships/settings", "settings.xml");
        addPart("word/webSettings.xml", "application/vnd.openxmlformats-officedocument.wordprocessingml.webSettings+xml", "rId3", "http://schemas.openxmlformats.org/officeDocument/2006/relationships/webSettings", "webSettings.xml");
        addPart("word/theme/theme1.xml", "application/vnd.openxmlformats-officedocument.theme+xml", "rId4", "http://schemas.openxmlformats.org/officeDocument/2006/relationships/theme", "theme/theme1.xml");
        addPart("word/fontTable.xml", "application/vnd.openxmlformats-officedocument.wordprocessingml.fontTable+xml", "rId5", "http://schemas.openxmlformats.org/officeDocument/2006/relationships/fontTable", "fontTable.xml");
    }

    /**
     * Copies one part unchanged from the template into the output package under the same name. It
     * then records an override content type for it and a document relationship with the given id.
     */
    void addPart(String partName, String partContentType, String rid, String relType, String target) {
        PartUtil.copyPart(documentWriter, packageWriter, partName, partName, false);
        ContentTypeEntry content = new ContentTypeEntry(false, "/" + partName, partContentType, null);
        ListUtil.add(contentTypes, content);
        Relationship rel = new Relationship(rid, relType, target, null);
        ListUtil.add(relationships, rel);
    }

    /**
     * Holds one RunSplitter per rendered page in table mode. It is filled by renderSheets, read by
     * writeDocumentPart, and cleared in onDone.
     */
    private ArrayList sections = new ArrayList();

    /**
     * The id of the next image and the base of its relationship id. It starts at 1, so after n
     * images it equals n + 1.
     */
    protected int imageCounter = 1;

    /**
     * Maps an image id string to its "cx_cy" size in EMUs. Both body writers read it to size the
     * pictures.
     */
    protected HashMap imageSizes = new HashMap();

    /**
     * Picks the mode first, then renders every page of every sheet. The page size, media parts and
     * sections it collects must exist before the document body is written.
     */
    void renderSheets() {
        // Must run before the loop, because the loop branches on wideTables for every page.
        writeContentTypes();
        for(int i = 0; i < context.getSheets().getCount(); i++) {
            Sheet one = context.getSheets().get(i);
            PageRenderer2 renderer = new PageRenderer2(one, options.renderOptions);
            final int pagesCount = renderer.getPageCount();
            float[] extent = new float[2];
            for(int k = 0; k < pagesCount; k++) {
                // The extent is measured only on the first page of each sheet. The page size keeps
                // the largest width and height seen across all sheets.
                if(k == 0) {
                    extent = computeExtent(renderer, options.renderOptions, 0);
                    if(extent[0] > contentWidth) {
                        contentWidth = extent[0];
                    }
                    if(extent[1] > contentHeight) {
                        contentHeight = extent[1];
                    }
                }
                // In picture mode every page of a sheet is stored at that sheet's first-page
                // extent.
                if(wideTables) {
                    ByteBuffer2 emfBuffer = new ByteBuffer2();
                    try {
                        renderer.renderEmf(k, emfBuffer);
                        addEmfImage(emfBuffer, (int) extent[0], (int) extent[1]);
                    }
                    finally {
                        emfBuffer.close();
                    }
                }
                else {
                    ByteBuffer2 imageBuffer = new ByteBuffer2();
                    try {
                        RunSplitter renderSettings = new RunSplitter(one);
                        // Only the last page of the last sheet is marked. writeTable skips the
                        // trailing page break for it.
                        renderSettings.dirty = i == context.getSheets().getCount() - 1 && k == pagesCount - 1;
                        renderer.renderPage(k, imageBuffer, renderSettings);
                        ListUtil.add(sections, renderSettings);
                        // Each image on the page becomes its own media part. addImagePart also
                        // writes the assigned index back into the setting, which writeDrawings
                        // later needs.
                        for(Object image : renderSettings.items) {
                            addImagePart((RenderSettings2) image);
                        }
                    }
                    finally {
                        imageBuffer.close();
                    }
                }
            }
        }
    }

    /**
     * Stores a rendered EMF page as the next media image, adds its image relationship, and records
     * its size in EMUs under the same id.
     */
    void addEmfImage(ByteBuffer2 image, int widthPx, int heightPx) {
        String id = IntParser.format(imageCounter);
        // The counter is read for both ids before it is increased, so the name, relationship and
        // size key all share one number.
        String imageRId = "rId" + IntParser.format(imageCounter + 5);
        imageCounter++;
        String imageName = "Image" + id + ".emf";
        BinaryPartWriter.writeEntry(packageWriter, "word/media/" + imageName, image.getBuffer(), 0, (int) image.getLength());
        Relationship rel = new Relationship(imageRId, "http://schemas.openxmlformats.org/officeDocument/2006/relationships/image", "media/" + imageName, null);
        ListUtil.add(relationships, rel);
        // The size is stored as width_height so writeDocumentPart can split it on '_'.
        imageSizes.put(id, NumberUtil5.pixelsToEmuScaled(widthPx) + "_" + NumberUtil5.pixelsToEmuScaled(heightPx));
    }

    /**
     * Saves one rendered picture as a PNG media part and gives it the next id. It writes the index
     * back into the setting, so a cell can find its picture.
     */
    void addImagePart(RenderSettings2 imageSettings) {
        ByteBuffer2 imageBuffer = new ByteBuffer2();
        try {
            // The picture is saved into memory and the buffer is rewound before its bytes are
            // copied into the package.
            imageSettings.baseSettings.save(imageBuffer, DefaultOptions.getDefault());
            imageBuffer.seek(0L, 0);
            int widthPx = imageSettings.tileWidth;
            int heightPx = imageSettings.tileHeight;
            String id = IntParser.format(imageCounter);
            String imageRId = "rId" + IntParser.format(imageCounter + 5);
            // This index, offset by 5, must match the relationship id that writeDrawings later
            // rebuilds.
            imageSettings.index = imageCounter; // this is the image index
            String ext = ".png";
            String imageName = "Image" + id + ext;
            BinaryPartWriter.writeEntry(packageWriter, "word/media/" + imageName, imageBuffer.getBuffer(), 0, (int) imageBuffer.getLength());
            Relationship rel = new Relationship(imageRId, "http://schemas.openxmlformats.org/officeDocument/2006/relationships/image", "media/" + imageName, null);
            ListUtil.add(relationships, rel);
            imageSizes.put(id, NumberUtil5.pixelsToEmuScaled(widthPx) + "_" + NumberUtil5.pixelsToEmuScaled(heightPx));
            // The counter is increased only after the part and relationship are written, so an
            // exception leaves the id unused.
            imageCounter++;
        }
        finally {
            imageBuffer.close();
        }
    }

    /**
     * The sections list is released after the base class finishes, so the rendered page data can
     * be collected.
     */
    @Override
    public void onDone() {
        super.onDone();
        sections = null;
    }

    /**
     * The package root relationship points only at word/document.xml.
     */
    @Override
    void writeRelationshipsPart() {
        writeSinglePart("_rels/.rels", "rId1", "http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument", "word/document.xml");
    }

    /**
     * Writes every relationship collected so far, template parts and images, into the document's
     * relationship part.
     */
    @Override
    void writeCorePart() {
        writePart("word/_rels/document.xml.rels", relationships);
    }

    /**
     * Rendering happens here, before word/document.xml is opened. The images, sizes and sections
     * must be complete before the body refers to them.
     */
    @Override
    void writeDocumentPart() {
        // This sets wideTables for good. Both the namespaces and the body branch below depend on
        // it.
        renderSheets();
        ContentTypeEntry document = new ContentTypeEntry(false, "/word/document.xml", "application/vnd.openxmlformats-officedocument.wordprocessingml.document.main+xml", null);
        ListUtil.add(contentTypes, document);
        XmlWriter2 xml = PackageWriter.openPart("word/document.xml", packageWriter, true);
        xml.writeRaw("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone = \"yes\"?>");
        xml.startElement("w:document");
        writeNamespaces(xml);
        xml.startElement("w:body");
        // Table mode writes one table per rendered page, in render order.
        if(!wideTables) {
            for(RunSplitter section : (ArrayList<RunSplitter>) sections) {
                writeTable(xml, section, section.context);
            }
        }
        else {
            // Picture mode walks ids 1 to imageCounter - 1 and writes one inline picture paragraph
            // for each id that has a stored size.
            for(int i = 1; i < imageCounter; i++) {
                String id = IntParser.format(i);
                String imageRId = "rId" + IntParser.format(i + 5);
                String ext = (String)imageSizes.get(id);
                // An id without a stored size is skipped, so a missing size never produces a
                // picture without an extent.
                if(ext != null) {
                    String[] exte = StringUtil.split(ext, '_');
                    String cx = exte[0];
                    String cy = exte[1];
                    { // DOCUMENT_BODY
                        xml.startElement("w:p");
                        xml.startElement("w:r");
                        xml.writeRaw("<w:rPr><w:noProof/></w:rPr>");
                        { // DRAWING
                            xml.startElement("w:drawing");
                            xml.startElement("wp:inline");
                            xml.writeAttribute("distT", "0");
                            xml.writeAttribute("distB", "0");
                            xml.writeAttribute("distL", "0");
                            xml.writeAttribute("distR", "0");
                            { // EXTENT
                                xml.startElement("wp:extent");
                                xml.writeAttribute("cx", cx);
                                xml.writeAttribute("cy", cy);
                                xml.endElement();
                            }
                            xml.writeRaw("<wp:effectExtent l=\"0\" t=\"0\" r=\"0\" b=\"0\"/>");
                            { // DOCUMENT_PROPERTIES
                                xml.startElement("wp:docPr");
                                xml.writeAttribute("id", id);
                                xml.writeAttribute("name", "Image" + id);
                                xml.endElement();
                            }
                            xml.writeRaw("<wp:cNvGraphicFramePr><a:graphicFrameLocks noChangeAspect=\"1\"/></wp:cNvGraphicFramePr>");
                            { // GRAPHIC
                                xml.startElement("a:graphic");
                                xml.startElement("a:graphicData");
                                xml.writeAttribute("uri", "http://schemas.openxmlformats.org/drawingml/2006/picture");
                                { // PICTURE
                                    xml.startElement("pic:pic");
                                    xml.writeRaw(BuilderResults.asString(new StringBuilder().append("<pic:nvPicPr><pic:cNvPr id=\"").append(id).append("\" name=\"").append("Image ").append(id).append("\"/><pic:cNvPicPr/></pic:nvPicPr>")));
                                    xml.writeRaw(BuilderResults.asString(new StringBuilder().append("<pic:blipFill><a:blip r:embed=\"").append(imageRId).append("\"/><a:stretch><a:fillRect/></a:stretch></pic:blipFill>")));
                                    xml.writeRaw(BuilderResults.asString(new StringBuilder().append("<pic:spPr><a:xfrm><a:off x=\"0\" y=\"0\"/><a:ext cx=\"").append(cx).append("\" cy=\"").append(cy).append("\"/></a:xfrm><a:prstGeom prst=\"rect\"><a:avLst/></a:prstGeom></pic:spPr>")));
                                    xml.endElement();
                                }
                                xml.endElement();
                            }
                            xml.endElement();
                            xml.endElement();
                        }
                        xml.endElement();
                        xml.endElement();
                        xml.endElement();
                    }
                }
            }
        }
        {
            xml.startElement("w:sectPr");
            {
                xml.startElement("w:pgSz");
                // The widest and tallest first-page extents are turned into points, then into
                // twips by multiplying by 20, and rounded by adding 0.5. For example, 612 points
                // gives 12240.
                xml.writeAttribute("w:w", ColorFormat.toDecimal((int) (NumberUtil5.ratioToPoints(contentWidth, CellReferences.getDefault()) * 20.0D + 0.5D)));
                xml.writeAttribute("w:h", ColorFormat.toDecimal((int) (NumberUtil5.ratioToPoints(contentHeight, CellReferences.getDefault()) * 20.0D + 0.5D)));
                xml.endElement();
            }
            // The margins are fixed in twips: 230 at top and left, 173 at right, and 1440 at
            // bottom.
            xml.writeRaw("<w:pgMar w:top=\"230\" w:right=\"173\" w:bottom=\"1440\" w:left=\"230\" w:header=\"720\" w:footer=\"720\" w:gutter=\"0\"/>");
            xml.writeRaw("<w:cols w:space=\"708\"/><w:docGrid w:linePitch=\"360\"/>");

            xml.endElement();
        }
        xml.endElement();
        xml.endElement();
        // The section properties, body and root are closed in that order before the part is
        // finished.
        xml.endDocument();
        xml.close();
    }
}
