/*
 * Writes a tree of Config nodes as nested HTML tables whose leaves are iframes. write starts at
 * the document's root Config, and writeTable chooses a layout by getCount2: 0 stacks the children
 * one per row, 1 places them side by side in one row. Each cell recurses into writeTable when
 * isEmpty holds and otherwise ends in writeFrame. Cell size comes from the child's weight and
 * level, a right or bottom border gives the gap between neighbouring cells, and frame settings
 * with no iframe counterpart are reported through mcw.
 */
package app.layout2;

import app.core.CoordinateCodec;
import app.core.MathUtil;
import app.core.PathUtils;
import app.core.StringUtils3;

final class TableConverter2 {
    private  MarkupTreeBuilder xmlWriter;
    private  FrameFileWriter linkResolver;
    private  FormTextControl mcw;
    private  String tableClass;
    private  String frameClass;

    TableConverter2(MarkupTreeBuilder text, FrameFileWriter linkResolver,  FormTextControl mcw,  String tableClass,  String frameClass) {
        xmlWriter = text;
        this.linkResolver = linkResolver;
        this.mcw = mcw;
        this.tableClass = tableClass;
        this.frameClass = frameClass;
    }

    /**
     * Side-by-side layout: one tr, and a td per child with its width from applyWidth and a right
     * border as the gap to the next child.
     */
    private void writeRow(Config column) {
        column.isEmpty();
        ContentCollection cells = column.getStore();
        xmlWriter.openNode("tr", 0);
        for (int i = 0; i < cells.getCount(); i++) {
            Config cell = cells.get(i);
            xmlWriter.openNode("td", 0);
            CssStyleSheet2 style = new CssStyleSheet2();
            style.addTextProperty("vertical-align", "top");
            applyWidth(cell, style);
            double cellSpacing = computeSpacing(cells, i);
            if (!MathUtil.isZero(cellSpacing)) {
                style.setBorderRight(CssValue.SOLID, new LengthValue(cellSpacing, 4));
            }
            if (style.getCount() != 0) {
                xmlWriter.addStyleReference(style.build());
            }
            if (cell.isEmpty()) {
                writeTable(cell);
            } else {
                writeFrame(cell);
            }

            // Each appendText with a tag name matches the openNode of the same tag, so the nesting
            // of tr, td and table follows the call order.
            xmlWriter.appendText("td");
        }

        xmlWriter.appendText("tr");
    }

    /**
     * Stacked layout: a tr and td per child, with its height from applyHeight and a bottom border
     * as the gap below it.
     */
    private void writeRows(Config columns) {
        columns.isEmpty();
        ContentCollection cells = columns.getStore();
        for (int i = 0; i < cells.getCount(); i++) {
            Config cell = cells.get(i);
            xmlWriter.openNode("tr", 0);
            xmlWriter.openNode("td", 0);
            CssStyleSheet2 style = new CssStyleSheet2();
            style.addTextProperty("vertical-align", "top");
            applyHeight(cell, style);
            double cellSpacing = computeSpacing(cells, i);
            if (!MathUtil.isZero(cellSpacing)) {
                style.setBorderBottom(CssValue.SOLID, new LengthValue(cellSpacing, 4));
            }
            if (style.getCount() != 0) {
                xmlWriter.addStyleReference(style.build());
            }
            if (cell.isEmpty()) {
                writeTable(cell);
            } else {
                writeFrame(cell);
            }

            xmlWriter.appendText("td");
            xmlWriter.appendText("tr");
        }
    }

    /**
     * The style always holds border none, so it is always written. The title attribute comes from
     * getName and the name attribute from getLabel, each only when non-empty.
     */
    private void writeFrame(Config frame) {
        xmlWriter.openNode("iframe", 0);
        xmlWriter.addStyleAttribute("class", frameClass);
        CssStyleSheet2 st = new CssStyleSheet2();
        st.addTextProperty("border", "none");
        if (StringUtils3.isNotEmpty(frame.getName())) {
            xmlWriter.addStyleAttribute( "title", frame.getName());
        }
        if (StringUtils3.isNotEmpty(frame.getLabel())) {
            xmlWriter.addStyleAttribute("name", frame.getLabel());
        }
        if (StringUtils3.isNotEmpty(frame.getTitle())) {
            // src is written only when the title is non-empty, and holds just the file name of the
            // frame file, which is written out (or added to the resources) here.
            String s = linkResolver.writeFrameFile(frame);
            xmlWriter.addStyleAttribute("src", PathUtils.getFileName(s));
        }
        // getTotal sets both horizontal margins and getLength sets both vertical ones, converted
        // by CoordinateCodec.toUnits; a zero or negative value adds no margin.
        if (frame.getTotal() > 0) {
            st.setNumeric("margin-left", CoordinateCodec.toUnits(frame.getTotal()), 4);
            st.setNumeric("margin-right", CoordinateCodec.toUnits(frame.getTotal()), 4);
        }
        if (frame.getLength() > 0) {
            st.setNumeric("margin-top", CoordinateCodec.toUnits(frame.getLength()), 4);
            st.setNumeric("margin-bottom", CoordinateCodec.toUnits(frame.getLength()), 4);
        }
        // No-resize and a non-zero scroll type are only reported through mcw with code 0x10000000;
        // nothing is written for them.
        if (frame.isVisibleFlag()) {
            mcw.reportEvent(0x10000000, "Frame.NoResize property doesn't have a counterpart in iframe HTML element and has been ignored.");
        }
        if (frame.getStartIndex() != 0) {
            mcw.reportEvent(0x10000000, "Frame.ScrollType property doesn't have a counterpart in iframe HTML5 element and has been ignored.");
        }
        xmlWriter.addStyleReference(st.build());
        xmlWriter.appendText("iframe");
    }

    private void writeTable(Config column) {
        column.isEmpty();
        xmlWriter.openNode("table", 0);
        xmlWriter.addStyleAttribute("class", tableClass);
        // Any getCount2 value other than 0 or 1 writes an empty table element.
        switch (column.getCount2()) {
            case 0:
                writeRows(column);
                break;

            case 1:
                writeRow(column);
                break;

            default:
        }
        xmlWriter.appendText("table");
    }

    /**
     * Weight 2 sets the level as given, weights 0 and 1 set it as a number with unit code 6, and
     * any other weight leaves the height unset; applyWidth does the same for width.
     */
    private static void applyHeight(Config v, CssStyleSheet2 c) {
        switch (v.getWeight()) {
            case 2:
                c.setProperty("height", v.getLevel());
                break;

            case 0:
            case 1:
                c.setNumeric("height", v.getLevel(), 6);
                break;

            default:
        }
    }

    /**
     * The last cell gets 0, so no border follows it. Otherwise the cell's own limit is used, or
     * the next cell's limit when the cell has none, divided by 20. A limit of 60 gives a 3.0
     * border with unit code 4, and a chosen limit of 0 gives no border.
     */
    private static double computeSpacing(ContentCollection list, int i)
    {
        if (i == list.getCount() - 1) {
            return 0.0;
        } else {
            Config cell = list.get(i);
            int spec = cell.hasLimit() ? cell.getLimit() : 0;
            if (!cell.hasLimit() && ((i + 1) < list.getCount())) {
                Config nextCell = list.get(i + 1);
                if (nextCell.hasLimit()) {
                    spec = nextCell.getLimit();
                }
            }
            if (spec == 0) {
                return 0.0;
            } else {
                return (spec) / 20.0;
            }
        }
    }

    private static void applyWidth(Config viewModel, CssStyleSheet2 c) {
        switch (viewModel.getWeight()) {
            case 2:
                c.setProperty("width", viewModel.getLevel());
                break;

            case 0:
            case 1:
                c.setNumeric("width", viewModel.getLevel(), 6);
                break;

            default:
        }
    }

    /**
     * Starts from the document format's Config, the root of the tree.
     */
    final void write(Document table) {
        table.getDocumentFormat();
        writeTable(table.getDocumentFormat());
    }
}
