/*
 * Declares storage operations for PdfFile records: list all, and insert, delete or update one.
 */
package com.pelveno.converter.maker.imagetopdf.MyDataBase;

import com.pelveno.converter.maker.imagetopdf.model.PdfFile;

import java.util.List;

public interface PdfDao {

    public List<PdfFile> getAll();

    void insert(PdfFile model);

    int delete(PdfFile model);

    void update(PdfFile model);
}
