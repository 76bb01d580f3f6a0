/*
 * Maps PdfFile objects to rows of the MyPDFModel table, in the same way as the bookmark DAO, but
 * it reads and writes the entity's fields directly rather than through accessors. The three
 * adapters built in the constructor carry the insert, delete and update SQL, and each write runs
 * inside its own transaction. getAll copies every cursor row into a new PdfFile.
 */
package com.pelveno.converter.maker.imagetopdf.MyDataBase;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.pelveno.converter.maker.imagetopdf.model.PdfFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PdfDaoImpl implements PdfDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<PdfFile> insertionAdapter;

  private final EntityDeletionOrUpdateAdapter<PdfFile> deletionAdapter;

  private final EntityDeletionOrUpdateAdapter<PdfFile> updateAdapter;

  public PdfDaoImpl(final RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<PdfFile>(database) {
      @Override
      public String createQuery() {
        // nullif(?, 0) lets a PdfFile with pdfId 0 receive the next AUTOINCREMENT key, for example
        // 1 in an empty table; a non-zero pdfId is inserted as given and aborts on a duplicate
        // key.
        return "INSERT OR ABORT INTO `MyPDFModel` (`pdfid`,`path`,`page`,`isLook`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final PdfFile entity) {
        stmt.bindLong(1, entity.pdfId);
        if (entity.path == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, entity.path);
        }
        stmt.bindLong(3, entity.page);
        final int _tmp;
        // isLook is stored as 1 for true and 0 for false.
        _tmp = entity.isLook ? 1 : 0;
        stmt.bindLong(4, _tmp);
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<PdfFile>(database) {
      @Override
      public String createQuery() {
        // Only pdfId picks the row to delete; the other fields of the passed PdfFile are ignored.
        return "DELETE FROM `MyPDFModel` WHERE `pdfid` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final PdfFile entity) {
        stmt.bindLong(1, entity.pdfId);
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<PdfFile>(database) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `MyPDFModel` SET `pdfid` = ?,`path` = ?,`page` = ?,`isLook` = ? WHERE `pdfid` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final PdfFile entity) {
        stmt.bindLong(1, entity.pdfId);
        if (entity.path == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, entity.path);
        }
        stmt.bindLong(3, entity.page);
        final int _tmp;
        _tmp = entity.isLook ? 1 : 0;
        stmt.bindLong(4, _tmp);
        // The fifth placeholder repeats pdfId for the WHERE clause, so an update keeps the row's
        // key, and a PdfFile whose pdfId has no row updates nothing.
        stmt.bindLong(5, entity.pdfId);
      }
    };
  }

  /**
   * Empty because PdfFile needs no type converters; PDFDatabase_Impl reports this list for PdfDao.
   */
  public static List<Class<?>> getDependencies() {
    return Collections.emptyList();
  }

  @Override
  public void insert(final PdfFile model) {
    this.database.assertNotMainThread();
    this.database.beginTransaction();
    try {
      // The generated key is not stored back into model, so an entity inserted with pdfId 0 keeps
      // 0, and a later delete or update with that object targets pdfid 0, which this insert never
      // stores.
      this.insertionAdapter.insert(model);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public int delete(final PdfFile model) {
    int _total = 0;
    this.database.assertNotMainThread();
    this.database.beginTransaction();
    try {
      // Adds 1 when a row with that pdfId was removed and 0 when none existed.
      _total += this.deletionAdapter.handle(model);
      this.database.setTransactionSuccessful();
      return _total;
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void update(final PdfFile model) {
    this.database.assertNotMainThread();
    this.database.beginTransaction();
    try {
      // If UPDATE OR ABORT throws, setTransactionSuccessful is skipped and endTransaction rolls
      // the change back.
      this.updateAdapter.handle(model);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public List<PdfFile> getAll() {
    final String _sql = "SELECT * FROM MyPDFModel";
    // Pooled query with no arguments, released in finally together with the cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.database.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final int _cursorIndexOfPdfId = CursorUtil.getColumnIndexOrThrow(_cursor, "pdfid");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfPage = CursorUtil.getColumnIndexOrThrow(_cursor, "page");
      final int _cursorIndexOfIsLook = CursorUtil.getColumnIndexOrThrow(_cursor, "isLook");
      // Pre-sized to the row count; an empty table gives an empty list, not null.
      final List<PdfFile> _result = new ArrayList<PdfFile>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PdfFile _item;
        _item = new PdfFile();
        _item.pdfId = _cursor.getInt(_cursorIndexOfPdfId);
        // path is nullable in the schema, so a stored NULL becomes a Java null rather than being
        // read as a string.
        if (_cursor.isNull(_cursorIndexOfPath)) {
          _item.path = null;
        } else {
          _item.path = _cursor.getString(_cursorIndexOfPath);
        }
        _item.page = _cursor.getInt(_cursorIndexOfPage);
        final boolean _tmpIsLook;
        // Any non-zero stored value reads back as true.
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
