package com.pelveno.converter.maker.imagetopdf.util;

import com.pelveno.converter.maker.imagetopdf.model.ItemInfo;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfWriter;

class DocumentEventHandler extends PdfPageEventHelper {
    private ItemInfo processor;
    @Override
    public void onEndPage(PdfWriter content, Document page) {
        content.getDirectContent();
        page.getPageSize().getLeft();
        page.getPageSize().getRight();
        page.getPageSize().getTop();
        page.getPageSize().getBottom();
        this.processor.getSize();
        throw null;
    }
    public void process(ItemInfo item) {
        processor.getName();
        throw null;
    }

}
