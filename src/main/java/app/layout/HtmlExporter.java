/*
 * Writes a workbook to a stream when onData is called, by one of three paths: unpaged output
 * written by Lists; a full HTML page with one shown or hidden div per sheet plus a sheet-switching
 * script; or a paged run that prepares every sheet, writes CSS and the footer, runs LayoutPass and
 * then writes the Lists output. A RenderContext built in the constructor is shared by every writer
 * and released by onDone or dispose. The workbook's print level and its sheet count are changed
 * for the call and then put back.
 */
package app.layout;

import app.core.Color2;
import app.text.codec.DateTimeUtils;
import app.layout.text.codec.HtmlEscaper;

class HtmlExporter implements LayoutListener {
    /**
     * Shared by every writer; null once released, so a later onDone or dispose leaves it alone.
     */
    RenderContext context = null;
    private RenderOptions options;

    /**
     * docModel is used as the options when it already is a RenderOptions; otherwise it is wrapped
     * in a new one.
     */
    HtmlExporter(Context2 ctx, DocumentNode2 docModel) {
        options = ObjectLookup.castOrNull(docModel, RenderOptions.class);
        if (options == null) {
            options = new RenderOptions(docModel);
        }
        context = new RenderContext(ctx, options.model, options);
    }

    /**
     * The script shows the div 'table_' + iSh and hides the one for the previous index.
     * activeSheet must therefore be an index into context.documents, matching the ids
     * writeHtmlPage gives its sheet divs.
     */
    private void writeSheetScript(HtmlWriter output, int activeSheet) {
        output.writeLine("<script language=\"JavaScript\">");
        output.writeLine("<!--");
        output.writeLine("var activeSheetIndex = " + activeSheet + ";");
        output.writeLine("function fnSetActiveSheet(iSh)");
        output.writeLine("{");
        output.writeLine("if(activeSheetIndex == iSh) return;");
        output.writeLine("document.getElementById('table_' + iSh).style.display = \"block\";");
        output.writeLine("document.getElementById('table_' + activeSheetIndex).style.display = \"none\";");
        output.writeLine("activeSheetIndex = iSh;");
        output.writeLine("}");
        output.writeLine("//-->");
        output.writeLine("</script>");
    }

    /**
     * Builds HTML for one header or footer text from the parts the sheet's header/footer model
     * finds in it, or returns null when there are none. Kind 0 is literal text, escaped and
     * wrapped in a font tag when a font is set. Kinds 3 and 4 insert today's date and time, 5 the
     * escaped sheet name, and 6 and 7 the sheet note when present. Unknown kinds add nothing.
     */
    private String formatCellText(String cellText, Sheet doc) {
        HeaderFooterPart parts[] = doc.getHeaderFooter().findParts(cellText);
        if (parts == null || parts.length == 0) {
            return null;
        }
        StringBuilder buf = new StringBuilder();
        for (HeaderFooterPart p : parts) {
            switch (p.getKind()) {
            case 0:
                if (p.font != null) {
                    buf.append("<font style='");
                    buf.append("FONT-FAMILY: " + HtmlEscaper.escape(p.font.getFamily()) + ";");
                    buf.append("FONT-SIZE: " + NumberText.formatFixed(p.font.getSize(), 2) + "pt;");

                    // Each colour channel is masked to 0 to 255 and written as one hex byte, in
                    // red, green, blue order after the '#'.
                    buf.append("COLOR: #" + app.core.TextUtil.toHexByte(0xFF & p.font.getColor().getRed()) + app.core.TextUtil.toHexByte(0xFF & p.font.getColor().getGreen())
                            + app.core.TextUtil.toHexByte(0xFF & p.font.getColor().getBlue()) + ";");
                    buf.append("'>");
                }
                buf.append(HtmlEscaper.escape(p.getText()));
                if (p.font != null) {
                    buf.append("</font>");
                }
                continue;
            case 1:
                // Kinds 1 and 2 both write the fixed text 1.
                buf.append("1");
                continue;
            case 2:
                buf.append("1");
                continue;
            case 3:
                buf.append(DateTimeUtils.formatDate(CalendarDate.today()));
                continue;
            case 4:
                buf.append(DateTimeUtils.formatTime(CalendarDate.today()));
                continue;
            case 5:
                buf.append(HtmlEscaper.escape(doc.getName()));
                continue;
            case 6:
                if (doc.getSettings().getNote() != null) {
                    buf.append(HtmlEscaper.escape(doc.getSettings().getNote()));
                }
                continue;
            case 7:
                if (doc.getSettings().getNote() != null) {
                    buf.append(HtmlEscaper.escape(doc.getSettings().getNote()));
                }
                continue;
            default:
                continue;
            }
        }
        return BuilderResults.asString(buf);
    }

    /**
     * Writes a table with a single row and one cell per header or footer entry; a null array gives
     * an empty row.
     */
    private void writeTable(HtmlWriter output, String options[], double height, Sheet doc) {
        output.writeLine("<table>");
        output.write("<tr ");
        // The height is multiplied by 72 to give points, so a height of 0.5 becomes 36 before
        // formatting.
        output.write("height = '" + NumberText.formatNumber(height * 72) + "pt'");
        output.write(">");
        if (options != null) {
            for (int i = 0; i < options.length; i++) {
                output.write("<td>");
                output.write(formatCellText(options[i], doc));
                output.writeLine("</td>");
            }
        }
        output.writeLine("</tr>");
        output.writeLine("</table>");
    }

    private void writeSimplePage(ByteStream output) {
        (new Lists(context, options)).writeTo(output, options);
    }

    private void writeHtmlPage(ByteStream output) {
        HtmlWriter writer = context.openWriter(output);
        // Passed to writeHead: true only for a workbook with exactly one sheet, and only when that
        // sheet is selected.
        boolean isSingleSheet = (1 == context.workbook.getSheets().getCount() && context.workbook.getSheets().get(0).isSelected());
        writer.write("<!doctype html public \"-//w3c//dtd xhtml 1.0 transitional//en\" \"http://www.w3.org/tr/xhtml1/dtd/xhtml1-transitional.dtd\">");
        writer.newLine();
        writer.writeHead( /*titleInHeader=*/true, isSingleSheet);

        writer.newLine();
        writer.openHead();
        writer.setIndent(false);
        int currIdx = 0;
        // Looks for the active sheet's position in context.documents by identity; if it is not
        // found, index 0 is used.
        Sheet activeDoc = context.workbook.getSheets().get(context.workbook.getSheets().getActiveIndex());
        for (int ii = 0; ii < context.documents.length; ii++) {
            if (context.documents[ii] == activeDoc) {
                currIdx = ii;
                break;
            }
        }
        writeSheetScript(writer, currIdx);
        writer.closeHead();
        writer.writeLine("<body link='blue' vlink='purple' bgcolor='white'>");
        writer.writeLine("<div id='" + ("section") + "'>");
        for (int ii = 0; ii < context.documents.length; ii++) {
            // A sheet is written only when the model is print-only or the sheet has content.
            // Skipped sheets leave gaps in the table_ numbering, because the ids use the documents
            // index.
            if (context.docModel.isPrintOnly() || context.documents[ii].hasContent()) {
                Sheet doc = context.documents[ii];
                writer.writeLine("<div id='" + ("table_" + ii) + "'");
                // Outside single-page mode, only the active sheet starts visible; the script shows
                // the others on demand.
                if ((ii != currIdx) && options.isSinglePage() == false) {
                    writer.write(" style='display:none'");
                }
                writer.write(" sheetName='" + HtmlEscaper.escape(doc.getName()) + "'");
                writer.write(">");
                if (options.showHeader()) {
                    writeTable(writer, doc.getHeaderFooter().headers, doc.getHeaderFooter().getHeaderHeight(), doc);
                }
                (new SheetWriter(context, ii, options)).writeSheet(writer, options);
                if (options.showFooter()) {
                    writeTable(writer, doc.getHeaderFooter().footers, doc.getHeaderFooter().getFooterHeight(), doc);
                }
                writer.writeLine("</div>");
            } else {
                continue;
            }
        }
        writer.writeLine("</div>");
        // The footer block is written only outside single-page mode.
        if (options.isSinglePage() == false) {
            writer.writeLine("<div id='" + ("footer") + "'>");
            (new FooterWriter(context)).writeFooter(writer);
            writer.writeLine("</div>");
        }

        // The style block comes after all sheet content and the footer, inside the body.
        writer.writeLine("<style>");
        writer.newLine();
        StyleWriter wr = new StyleWriter(context);
        wr.writeCss(writer);
        wr.writeExtraCss(writer);
        writer.writeLine("</style>");
        writer.writeLine("</body>");
        writer.newLine();
    }

    @Override
    public void onData(ByteStream stream) {
        // A print level of -1 is raised to 15 for this call; each of the three return paths below
        // restores the saved value.
        int oldPrintLevel = context.workbook.getSettings().printLevel;
        if (oldPrintLevel == -1) {
            context.workbook.getSettings().printLevel = 15;
        }
        // The sheet count before layout, used on the paged path to drop sheets that are added
        // while laying out.
        int oldPageCount = context.workbook.getSheets().getCount();
        // Unpaged output goes straight to Lists, without preparation or layout.
        if (!context.paged) {
            writeSimplePage(stream);
            context.workbook.getSettings().printLevel = oldPrintLevel;
            return;
        }
        if (context.docModel.html) {
            writeHtmlPage(stream);
            context.workbook.getSettings().printLevel = oldPrintLevel;
            return;
        }
        // Paged path: every sheet is prepared before CSS, footer and layout run.
        for (int i = 0; i < context.documents.length; i++) {
            (new SheetWriter(context, i, options)).prepare(options);
        }
        if (context.paged) {
            // The CSS goes to a writer bound to a fresh HyperlinkInfo, which is then registered in
            // the context's hyperlinks.
            HyperlinkInfo linkInfo = new HyperlinkInfo();
            HtmlWriter hdrWriter = context.createWriter(linkInfo);
            (new StyleWriter(context)).writeCss(hdrWriter);
            context.hyperlinks.add(linkInfo);
            new FooterWriter(context).flush();
        }
        (new LayoutPass(context)).run();
        writeSimplePage(stream);
        // Sheets appended during layout are removed again; for example, 3 sheets before and 5
        // after are cut back to 3.
        if (oldPageCount < context.workbook.getSheets().getCount()) {
            context.workbook.getSheets().truncate(oldPageCount);
        }
        context.workbook.getSettings().printLevel = oldPrintLevel;
    }

    /**
     * Releases the context and drops the options. dispose does the same, so whichever of the two
     * runs second finds context null and skips the release.
     */
    @Override
    public void onDone() {
        if (context != null) {
            context.dispose();
            context = null;
        }
        options = null;
    }

    @Override
    public void dispose() {
        if (context != null) {
            context.dispose();
            context = null;
        }
        options = null;
    }
}
