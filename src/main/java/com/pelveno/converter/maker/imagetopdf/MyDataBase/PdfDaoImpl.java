package com.pelveno.converter.maker.imagetopdf.MyDataBase;

import android.database.Cursor;

import androidx.room.b1.b_2;
import androidx.room.b1.c_2;
import androidx.room.e0;
import androidx.room.f0;
import androidx.room.s0;
import androidx.room.v0;

import c.u.a.k;

import com.pelveno.converter.maker.imagetopdf.model.PdfFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Same pattern as BookmarkDaoImpl, against MyPDFModel, using the fields directly.
 */
public final class PdfDaoImpl implements PdfDao {
  private final s0 database;

  private final f0<PdfFile> insertionAdapter;

  private final e0<PdfFile> deletionAdapter;

  private final e0<PdfFile> updateAdapter;

  public PdfDaoImpl(final s0 database) {
    this.database = database;
    this.insertionAdapter = new f0<PdfFile>(database) {
      @Override
      public String d() {
        // pdfId 0 becomes NULL so the id is assigned automatically; a nonzero id already in the
        // table aborts the insert.
        return "INSERT OR ABORT INTO `MyPDFModel` (`pdfid`,`path`,`page`,`isLook`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void g(final k stmt, final PdfFile entity) {
        stmt.M(1, entity.pdfId);
        if (entity.path == null) {
          stmt.i0(2);
        } else {
          stmt.p(2, entity.path);
        }
        stmt.M(3, entity.page);
        final int _tmp;
        _tmp = entity.isLook ? 1 : 0;
        stmt.M(4, _tmp);
      }
    };
    this.deletionAdapter = new e0<PdfFile>(database) {
      @Override
      public String d() {
        return "DELETE FROM `MyPDFModel` WHERE `pdfid` = ?";
      }

      @Override
      public void g(final k stmt, final PdfFile entity) {
        stmt.M(1, entity.pdfId);
      }
    };
    this.updateAdapter = new e0<PdfFile>(database) {
      @Override
      public String d() {
        // The same id is bound in SET and WHERE, so an update never moves a row to another id.
        return "UPDATE OR ABORT `MyPDFModel` SET `pdfid` = ?,`path` = ?,`page` = ?,`isLook` = ? WHERE `pdfid` = ?";
      }

      @Override
      public void g(final k stmt, final PdfFile entity) {
        stmt.M(1, entity.pdfId);
        if (entity.path == null) {
          stmt.i0(2);
        } else {
          stmt.p(2, entity.path);
        }
        stmt.M(3, entity.page);
        final int _tmp;
        _tmp = entity.isLook ? 1 : 0;
        stmt.M(4, _tmp);
        stmt.M(5, entity.pdfId);
      }
    };
  }

  public static List<Class<?>> getDependencies() {
    return Collections.emptyList();
  }

  @Override
  public void insert(final PdfFile model) {
    this.database.b();
    this.database.c();
    try {
      this.insertionAdapter.h(model);
      this.database.A();
    } finally {
      this.database.g();
    }
  }

  @Override
  public int delete(final PdfFile model) {
    int _total = 0;
    this.database.b();
    this.database.c();
    try {
      // 1 when a row with this pdfId exists, 0 otherwise.
      _total += this.deletionAdapter.h(model);
      this.database.A();
      return _total;
    } finally {
      this.database.g();
    }
  }

  @Override
  public void update(final PdfFile model) {
    this.database.b();
    this.database.c();
    try {
      this.updateAdapter.h(model);
      this.database.A();
    } finally {
      this.database.g();
    }
  }

  @Override
  public List<PdfFile> getAll() {
    final String _sql = "SELECT * FROM MyPDFModel";
    final v0 _statement = v0.f(_sql, 0);
    this.database.b();
    final Cursor _cursor = c_2.b(this.database, _statement, false, null);
    try {
      final int _cursorIndexOfPdfId = b_2.e(_cursor, "pdfid");
      final int _cursorIndexOfPath = b_2.e(_cursor, "path");
      final int _cursorIndexOfPage = b_2.e(_cursor, "page");
      final int _cursorIndexOfIsLook = b_2.e(_cursor, "isLook");
      // An empty table yields an empty list.
      final List<PdfFile> _result = new ArrayList<PdfFile>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PdfFile _item;
        _item = new PdfFile();
        _item.pdfId = _cursor.getInt(_cursorIndexOfPdfId);
        if (_cursor.isNull(_cursorIndexOfPath)) {
          _item.path = null;
        } else {
          _item.path = _cursor.getString(_cursorIndexOfPath);
        }
        _item.page = _cursor.getInt(_cursorIndexOfPage);
        final boolean _tmpIsLook;
        // Any nonzero stored value reads back as true.
        _tmpIsLook = _cursor.getInt(_cursorIndexOfIsLook) != 0;
        _item.isLook = _tmpIsLook;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
