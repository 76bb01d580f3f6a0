package com.pelveno.converter.maker.imagetopdf.util;

import com.pelveno.converter.maker.imagetopdf.model.ItemInfo;

import d.g.b.k;
import d.g.b.z0.g4;
import d.g.b.z0.h3;

class DocumentEventHandler extends h3 {
    private ItemInfo processor;
    @Override
    public void c(g4 content, k page) {
        content.e0();
        page.n().B();
        page.n().D();
        page.n().G();
        page.n().x();
        this.processor.getSize();
        throw null;
    }
    public void process(ItemInfo item) {
        processor.getName();
        throw null;
    }

}
