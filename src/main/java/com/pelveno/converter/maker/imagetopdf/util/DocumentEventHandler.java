/*
 * Page-event handler for OpenPDF's PdfWriter that keeps one ItemInfo. The writer calls onEndPage
 * as each page finishes, and it reads the direct content layer, the page's four edges and the
 * item's size; process reads the item's name.
 */
package com.pelveno.converter.maker.imagetopdf.util;

import com.pelveno.converter.maker.imagetopdf.model.ItemInfo;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfWriter;

class DocumentEventHandler extends PdfPageEventHelper {
    private ItemInfo itemInfo;
    @Override
    public void onEndPage(PdfWriter writer, Document document) {
        writer.getDirectContent();
        document.getPageSize().getLeft();
        document.getPageSize().getRight();
        document.getPageSize().getTop();
        document.getPageSize().getBottom();
        this.itemInfo.getSize();
        throw null;
    }
    public void process(ItemInfo item) {
        itemInfo.getName();
        throw null;
    }

}
