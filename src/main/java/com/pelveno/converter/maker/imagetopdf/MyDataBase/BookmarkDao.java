/*
 * Declares bookmark storage operations: list all rows, find one by path, and insert, delete or
 * update one.
 */
package com.pelveno.converter.maker.imagetopdf.MyDataBase;

import com.pelveno.converter.maker.imagetopdf.model.Bookmark;

import java.util.List;

public interface BookmarkDao {

    List<Bookmark> getAll();

    Bookmark findByPath(String path);

    void insert(Bookmark model);

    int delete(Bookmark model);

    void update(Bookmark model);
}
